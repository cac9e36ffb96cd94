/*
 * Displays video frames that the player hands over as bitmaps, drawing them straight onto the
 * view's surface. When the player reports a new video size, onVideoSizeChanged records it and
 * updateDisplayParams fits it into the layout size. The fitted size is aligned to multiples of 32
 * and 16, and the surface buffer is then fixed to it. The last drawn bitmap and its source
 * rectangle are kept, so each resize can repaint the current frame at once. mLayoutWidth,
 * mLayoutHeight, mMeasuredWidth and mMeasuredHeight come from VideoView and are shared by the
 * fitting and drawing steps.
 */
package com.valravia.player.sdk.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.valravia.player.sdk.base.logger.Logger;
import com.valravia.player.sdk.player.BasePlayer;

/**
 * Description: 视频界面，用做展示视频
 */
public final class PlayerVideoView extends VideoView implements BasePlayer.OnVideoSizeChangedListener, BasePlayer.OnRenderVideoFrameListener {
    /**
     * Draws each frame itself onto its surface through lockCanvas, scaled to mMeasuredWidth x
     * mMeasuredHeight.
     */
    private static final String TAG = PlayerVideoView.class.getSimpleName();
    private SurfaceHolder mSurfaceHolder;
    /**
     * Last frame drawn and its source rectangle, set only after a successful lockCanvas and reused
     * to repaint after a size change.
     */
    private Bitmap mBitmap;
    private Rect mRect;

    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    /**
     * Keeps its previous value while the video size is zero.
     */
    private double mVideoAspectRatio = 0;

    public PlayerVideoView(Context context) {
        super(context);
        init(context);
    }

    public PlayerVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlayerVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Called by every constructor; zero sizes make updateDisplayParams skip fitting until
     * onVideoSizeChanged supplies a real size.
     */
    private void init(Context context) {
        mVideoWidth = 0;
        mVideoHeight = 0;

        // 获得句柄，并传递类型
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
        // 确保可获得焦点

        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        mSurfaceHolder = getHolder();
    }

    @Override
    public void onRenderVideoFrame(Bitmap bitmap, Rect rect) {
        if (mSurfaceHolder != null) {
            try {
                // lockCanvas returns null while the surface is unavailable. The frame is then
                // dropped and not kept.
                Canvas canvas = mSurfaceHolder.lockCanvas();
                if (canvas != null) {
                    // 绘制视频帧
                    if (bitmap != null && !bitmap.isRecycled()) {
                        // A null rect makes Canvas draw the whole bitmap, stretched to the fitted
                        // size.
                        canvas.drawBitmap(bitmap, rect, new Rect(0, 0, mMeasuredWidth, mMeasuredHeight), null);
                    }
                    mSurfaceHolder.unlockCanvasAndPost(canvas);

                    // 保存bitmap和rect数据
                    mBitmap = bitmap;
                    mRect = rect;
                }
            } catch (SurfaceHolder.BadSurfaceTypeException ex) {
                // Only this exception is caught; any other failure from locking or drawing
                // propagates to the caller.
                Logger.d(TAG, ex.toString());
            }
        }
    }

    @Override
    public void onVideoSizeChanged(BasePlayer bp, int width, int height) {
        Logger.d(TAG, "onVideoSizeChanged, width:" + width + ", height:" + height);
        // The size is read from the player; the width and height arguments are only logged.
        mVideoWidth = bp.getVideoWidth();
        mVideoHeight = bp.getVideoHeight();
        updateDisplayParams();
    }

    @Override
    protected void updateDisplayParams() {
        // Without a positive size no ratio is computed, which also keeps the divisions below from
        // dividing by zero; the last frame is only redrawn.
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            mVideoAspectRatio = 1.0 * mVideoWidth / mVideoHeight;
            updateLogicVideoSize();
        } else {
            if (mBitmap != null && !mBitmap.isRecycled()) {
                onRenderVideoFrame(mBitmap, mRect);
            }
        }
    }

    /**
     * 按一定的原则选择分辨率的调整倍数
     *
     * @return
     */
    private boolean updateLogicVideoSize() {
        Logger.d(TAG, "updateLogicVideoSize");

        // Double division, so a zero layout height yields infinity or NaN rather than an
        // exception.
        double screenAspectRatio = 1.0 * mLayoutWidth / mLayoutHeight;
        int tempLogicVideoWidth = mLayoutWidth;
        int tempLogicVideoHeight = mLayoutHeight;

        // Cross-multiplied to compare ratios exactly in integers. A 1280x720 video in a 1920x1080
        // layout gives 1920x1080.
        if (mVideoWidth * tempLogicVideoHeight == tempLogicVideoWidth * mVideoHeight) {
            // 假如是相等，则等比例缩放 默认是以窗口最大化显示窗口大小
            tempLogicVideoWidth = tempLogicVideoWidth / 32 * 32;// 宽变成32的倍数
            tempLogicVideoHeight = mVideoHeight * tempLogicVideoWidth / mVideoWidth;// 等比例缩放，得到相应的高
        } else if (screenAspectRatio > mVideoAspectRatio) {
            // 假如屏幕的宽高比，大于视频的宽高比，则以高度为最大值
            tempLogicVideoHeight = tempLogicVideoHeight / 16 * 16;//高度变成16的倍数
            // Example: a 1440x1080 video in a 1920x1080 layout gives height 1072 (1080 rounded
            // down to a multiple of 16) and width 1440*1072/1080 = 1429 in integer arithmetic.
            tempLogicVideoWidth = mVideoWidth * tempLogicVideoHeight / mVideoHeight;//根据屏幕的比例来得到视频的显示宽度
            int remainder = tempLogicVideoWidth % 32;

            // Rounds the width up to the next multiple of 32, so 1429 (remainder 21) becomes 1440.
            tempLogicVideoWidth = (tempLogicVideoWidth / 32 + (remainder == 0 ? 0 : 1)) * 32;
            // Rounding up can pass the layout width; stepping back one 32-pixel block brings it
            // back within the layout.
            if (tempLogicVideoWidth > mLayoutWidth) {
                tempLogicVideoWidth = tempLogicVideoWidth - 32;
            }
        } else {
            // 假如屏幕的宽高比，小于视频的宽高比，则以宽度度为最大值
            tempLogicVideoWidth = tempLogicVideoWidth / 32 * 32;//宽度变成32的倍数
            // Example: a 1920x1080 video in a 1080x1920 layout gives width 1056 (1080 rounded down
            // to a multiple of 32) and height 1080*1056/1920 = 594.
            tempLogicVideoHeight = mVideoHeight * tempLogicVideoWidth / mVideoWidth;
        }

        boolean changed = false;
        // The fitted size is stored only when it differs, and the result reports whether it did.
        if (tempLogicVideoWidth != mMeasuredWidth || tempLogicVideoHeight != mMeasuredHeight) {
            mMeasuredWidth = tempLogicVideoWidth;
            mMeasuredHeight = tempLogicVideoHeight;
            changed = true;
        }

        Logger.d(TAG, "videoWidth:" + mVideoWidth + ", videoHeight:" + mVideoHeight + ", mMeasuredWidth:" + mMeasuredWidth + ", mMeasuredHeight:" + mMeasuredHeight + ", targetVideoWidth:" + tempLogicVideoWidth + ", targetVideoHeight:" + tempLogicVideoHeight);

        if (mSurfaceHolder != null) {
            // The buffer and the draw rectangle in onRenderVideoFrame use the same values, so
            // frames fill the buffer exactly.
            mSurfaceHolder.setFixedSize(mMeasuredWidth, mMeasuredHeight);
        }

        // Repaints the kept frame at the new size, since no new frame may arrive while playback is
        // paused.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            onRenderVideoFrame(mBitmap, mRect);
        }

        return changed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Passes touches straight to the parent class; focus in touch mode was enabled in init.
        return super.onTouchEvent(event);
    }
}
