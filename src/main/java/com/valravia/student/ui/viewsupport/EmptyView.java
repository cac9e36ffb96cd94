package com.valravia.student.ui.viewsupport;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valravia.student.graduate.R;

/**
 * Cover for a screen's content while it loads (a progress wheel) or when there is nothing to show
 * (a text and a retry button). It takes the taps while shown, so the content under it gets none.
 */
public class EmptyView extends FrameLayout {
    private View mProgress;
    private View mEmptyLayout;
    private TextView mInstructionText;
    private Button mButton;

    public EmptyView(Context context) {
        super(context);
        init();
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_empty, this);
        mProgress = findViewById(R.id.view_empty_progress);
        mEmptyLayout = findViewById(R.id.view_empty_layout);
        mInstructionText = (TextView) findViewById(R.id.view_empty_text);
        mButton = (Button) findViewById(R.id.view_empty_button);
        setBackgroundColor(getResources().getColor(R.color.background));
        setClickable(true);
    }

    public void showProgress() {
        mEmptyLayout.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
    }

    public void showEmpty() {
        mProgress.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void setEmptyLayoutInstructionText(String text) {
        mInstructionText.setText(text);
    }

    public void setEmptyLayoutButtonText(String text) {
        mButton.setText(text);
    }

    /**
     * Sets the retry button's handler; the button shows only while one is set.
     */
    public void setOnButtonClickListener(OnClickListener listener) {
        mButton.setOnClickListener(listener);
        mButton.setVisibility(listener == null ? View.GONE : View.VISIBLE);
    }
}
