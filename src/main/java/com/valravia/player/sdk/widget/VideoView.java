package com.valravia.player.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Base of the video surfaces. It fills the space its parent gives; mLayoutWidth/mLayoutHeight keep
 * that space and subclasses fit the picture into it (mMeasuredWidth/mMeasuredHeight) in
 * updateDisplayParams.
 */
public class VideoView extends SurfaceView {
    protected int mMeasuredWidth;
    protected int mMeasuredHeight;
    protected int mLayoutWidth;
    protected int mLayoutHeight;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        if (width != mLayoutWidth || height != mLayoutHeight) {
            mLayoutWidth = width;
            mLayoutHeight = height;
            if (mMeasuredWidth == 0 || mMeasuredHeight == 0) {
                mMeasuredWidth = width;
                mMeasuredHeight = height;
            }
            if (width > 0 && height > 0) {
                updateDisplayParams();
            }
        }
    }

    /**
     * The layout size changed; fit the picture again.
     */
    protected void updateDisplayParams() {
    }
}
