package com.valravia.player.widget.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valravia.player.R;
import com.valravia.player.sdk.LoadFailure;

/**
 * The error hint over the video, with one button: retry when the failure can be reloaded, else
 * a plain acknowledgement.
 */
public class PlayerHintLayout extends LinearLayout {
    private TextView mText;
    private Button mButton;

    public PlayerHintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_playersdk_player_hint, this);
        mText = (TextView) findViewById(R.id.layout_playersdk_player_hint_text);
        mButton = (Button) findViewById(R.id.layout_playersdk_player_hint_btn);
    }

    /**
     * @param msg    the hint; when null, the failure's own text
     * @param reload whether the button retries
     */
    public void show(String msg, LoadFailure failure, boolean reload) {
        if (msg == null && failure == LoadFailure.PREVIOUS_NOT_EXIST) {
            msg = getContext().getString(R.string.alert_loading_error_no_previous);
        } else if (msg == null && failure == LoadFailure.NEXT_NOT_EXIST) {
            msg = getContext().getString(R.string.alert_loading_error_no_next);
        }
        mText.setText(msg);
        mButton.setText(reload ? "重试" : "知道了");
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void setClickListener(OnClickListener listener) {
        mButton.setOnClickListener(listener);
    }
}
