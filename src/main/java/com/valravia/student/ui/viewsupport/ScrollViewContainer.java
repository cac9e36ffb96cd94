package com.valravia.student.ui.viewsupport;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds two pages of its own size, one above the other: the first child (a scrolling view) and
 * the second (the picture-and-text detail). Pulling up past the end of the first page brings up
 * the second, pulling down at the top of the second goes back.
 */
public class ScrollViewContainer extends ViewGroup {

    private int mMoveLen;
    private boolean mShowBottom;
    private boolean mDragging;
    private float mLastY;
    private OnBottomShowListener mBottomShowListener;

    public ScrollViewContainer(Context context) {
        super(context);
    }

    public ScrollViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBottomShowListener(OnBottomShowListener listener) {
        mBottomShowListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        int top = mDragging ? mMoveLen : (mShowBottom ? -height : 0);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, top + i * height, r - l, top + (i + 1) * height);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (getChildCount() < 2) {
            return super.dispatchTouchEvent(ev);
        }
        int height = getHeight();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                mMoveLen = mShowBottom ? -height : 0;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mLastY;
                mLastY = ev.getY();
                // The first page moves up only once it cannot scroll further down, the second
                // page moves down only once it is scrolled to its top.
                boolean pull = mShowBottom ? mDragging || (dy > 0 && !getChildAt(1).canScrollVertically(-1))
                        : mDragging || (dy < 0 && !getChildAt(0).canScrollVertically(1));
                if (pull) {
                    if (!mDragging) {
                        mDragging = true;
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                    mMoveLen = (int) Math.max(-height, Math.min(0, mMoveLen + dy));
                    requestLayout();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // A quarter of the height is enough to switch pages.
                    boolean showBottom = mShowBottom ? mMoveLen < -height * 3 / 4 : mMoveLen < -height / 4;
                    if (showBottom != mShowBottom) {
                        mShowBottom = showBottom;
                        if (mBottomShowListener != null) {
                            mBottomShowListener.onShow(mShowBottom);
                        }
                    }
                    requestLayout();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface OnBottomShowListener {
        /**
         * @param bottomShown true when the second page is shown
         */
        void onShow(boolean bottomShown);
    }
}
