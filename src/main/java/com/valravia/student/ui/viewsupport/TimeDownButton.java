/*
 * Counts seconds down on the button by posting a Runnable on the view every 1000 ms. startUp drops
 * any pending tick, sets the count, shows it and posts the first tick. Each tick decrements the
 * count and either reposts itself or, at zero or below, calls finishTimedown. cancelTimedown uses
 * that same finishing path. While the count runs, clicks are swallowed; otherwise they reach the
 * listener's onClick. Detaching from the window drops the pending tick.
 */
package com.valravia.student.ui.viewsupport;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * 倒计时按钮（获取验证码）。点击交给 TimeDownButtonListener.onClick；startUp(n) 开始 n 秒倒计时，
 * 倒计时中按 timingText（含一个 %d）显示剩余秒数，结束后显示 timingFinishedText。
 */
public class TimeDownButton extends Button implements View.OnClickListener {

    /**
     * onShouldTimedown: 倒计时开始；onFinishedTimedown: 倒计时结束或被取消；onClick: 按钮被点击。
     */
    public interface TimeDownButtonListener {
        void onShouldTimedown(View v);

        void onFinishedTimedown(View v);

        void onClick(View v);
    }

    /**
     * Formatted with one int, so the text needs exactly one %d. The default "%ds" shows 60 as
     * "60s".
     */
    private String mTimingText = "%ds";
    private String mTimingFinishedText;
    private TimeDownButtonListener mListener;
    private int mRemain;
    private boolean isTiming;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // startUp(3) shows "3s", then "2s" after one second and "1s" after two. At three
            // seconds mRemain reaches 0 and the countdown finishes.
            mRemain--;
            if (mRemain <= 0) {
                finishTimedown();
            } else {
                setText(String.format(mTimingText, mRemain));
                postDelayed(this, 1000);
            }
        }
    };

    public TimeDownButton(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public TimeDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public TimeDownButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(this);
    }

    public void setTimingText(String timingText) {
        mTimingText = timingText;
    }

    public void setTimingFinishedText(String finishedText) {
        mTimingFinishedText = finishedText;
    }

    public void setTimeDownListener(TimeDownButtonListener listener) {
        mListener = listener;
    }

    public boolean isTiming() {
        return isTiming;
    }

    /**
     * 开始倒计时
     *
     * @param seconds 秒数
     */
    public void startUp(int seconds) {
        // Removing the pending tick keeps a restart from running two chains, which would count
        // down twice per second.
        removeCallbacks(mTick);
        isTiming = true;
        mRemain = seconds;
        if (mListener != null) {
            mListener.onShouldTimedown(this);
        }
        setText(String.format(mTimingText, mRemain));
        // With 0 or a negative count, the text shows that number and the first tick finishes one
        // second later.
        postDelayed(mTick, 1000);
    }

    /**
     * 取消正在进行的倒计时，按钮恢复为结束状态；没有倒计时时不做任何事。
     */
    public void cancelTimedown() {
        if (isTiming) {
            finishTimedown();
        }
    }

    private void finishTimedown() {
        removeCallbacks(mTick);
        isTiming = false;
        // Without a finished text the last count stays on the button, e.g. "1s".
        if (mTimingFinishedText != null) {
            setText(mTimingFinishedText);
        }
        if (mListener != null) {
            mListener.onFinishedTimedown(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps during the countdown are ignored.
        if (!isTiming && mListener != null) {
            mListener.onClick(v);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only the pending tick is dropped. isTiming and the text stay as they were, and
        // onFinishedTimedown is not called.
        removeCallbacks(mTick);
        super.onDetachedFromWindow();
    }
}
