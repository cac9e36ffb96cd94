package com.valravia.student.ui.viewsupport;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valravia.student.graduate.R;

/**
 * Title bar of the course detail screens: back, and the collect and share buttons, which stay
 * hidden until setCollectIcon and showShare.
 */
public class DetailTitleLayout extends FrameLayout implements View.OnClickListener {

    private TextView mCollect;
    private View mShare;
    private OnTitleClickListener mListener;

    public DetailTitleLayout(Context context) {
        super(context);
        init();
    }

    public DetailTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_detail_title, this);
        findViewById(R.id.layout_detail_title_back).setOnClickListener(this);
        mCollect = (TextView) findViewById(R.id.layout_detail_title_collect);
        mShare = findViewById(R.id.layout_detail_title_share);
        mCollect.setOnClickListener(this);
        mShare.setOnClickListener(this);
    }

    public void showShare() {
        mShare.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the collect button (收藏) with the given background and icon; 0 leaves either one empty.
     */
    public void setCollectIcon(int backgroundRes, int imageRes) {
        mCollect.setBackgroundResource(backgroundRes);
        mCollect.setCompoundDrawablesWithIntrinsicBounds(imageRes, 0, 0, 0);
        mCollect.setVisibility(View.VISIBLE);
    }

    public void setOnTitleClickListener(OnTitleClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_detail_title_back:
                // Without a listener that handles it, back closes the screen.
                if ((mListener == null || !mListener.onBackClick()) && getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
                break;
            case R.id.layout_detail_title_share:
                if (mListener != null) {
                    mListener.onShareClick();
                }
                break;
            case R.id.layout_detail_title_collect:
                if (mListener != null) {
                    mListener.onCollectClick();
                }
                break;
        }
    }

    public interface OnTitleClickListener {
        /**
         * @return true when the click is handled, false to close the screen
         */
        boolean onBackClick();

        void onShareClick();

        void onCollectClick();
    }
}
