package com.valravia.student.ui.viewsupport;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Image view for a network image (setImageUrl) that can keep a fixed aspect ratio: with a ratio
 * set, its height is its measured width divided by the ratio.
 */
public class NetworkImageView extends ResourceImageView {
    private float mAspectRatio;

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param ratio width / height; 0 or less measures as a plain image view
     */
    public void setAspectRatio(float ratio) {
        mAspectRatio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mAspectRatio > 0) {
            int width = getMeasuredWidth();
            setMeasuredDimension(width, (int) (width / mAspectRatio));
        }
    }
}
