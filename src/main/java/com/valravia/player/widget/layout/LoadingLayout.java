/*
 * Fills four text lines and a spinner from one show call and hides the whole panel with hide. Each
 * line is shown or hidden on its own, from whether its text is empty.
 */
package com.valravia.player.widget.layout;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valravia.player.R;

/**
 * The loading view over the video: a spinner, a hint, the buffering speed and percent, and the
 * title of what is loading.
 */
public class LoadingLayout extends LinearLayout {
    private TextView mHint;
    private TextView mPercent;
    private TextView mSpeed;
    private TextView mSubject;

    /**
     * Inflates the loader layout into this view, so the four lines are its children. They are
     * found once here and reused by every show.
     */
    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_playersdk_loader, this);
        mHint = (TextView) findViewById(R.id.layout_playersdk_loader_hint);
        mPercent = (TextView) findViewById(R.id.layout_playersdk_loader_persent);
        mSpeed = (TextView) findViewById(R.id.layout_playersdk_loader_buffer_size);
        mSubject = (TextView) findViewById(R.id.layout_playersdk_loader_subject);
    }

    /**
     * A null text hides its line.
     */
    public void show(String text, String speed, String percent, String title) {
        setText(mHint, text);
        setText(mSpeed, speed);
        setText(mPercent, percent);
        setText(mSubject, title);
        // The panel becomes visible even when all four texts are empty, leaving only the spinner.
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so an empty string hides its line just
     * as null does.
     */
    private static void setText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
