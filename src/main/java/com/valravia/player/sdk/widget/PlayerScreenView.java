/*
 * Shows a video SurfaceView inside a RelativeLayout, layers overlay views for a watermark, a
 * pause-time advert image and an advert countdown above it, and turns touches on the screen into
 * tap and drag callbacks. Construction runs init, which builds the container and gesture detector,
 * creates the video view and attaches it through onBuild, then creates the pause advert and
 * watermark images. Because those two images are created after that first onBuild, they join the
 * view tree only when onBuild runs again. Player callbacks (onPause, onPlay, waterMarkEnable) post
 * their view changes to the UI queue. Touches are classified as horizontal or vertical drags and
 * sent to a ScreenGestureListener only while gestures are enabled.
 */
package com.valravia.player.sdk.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valravia.player.jni.MediaPlayer;
import com.valravia.player.sdk.base.logger.Logger;
import com.valravia.player.sdk.entity.AdInfo;
import com.valravia.player.sdk.manager.AppContext;
import com.valravia.player.sdk.manager.PlayEvent;

/**
 * Description: 播放屏幕界面
 */
public final class PlayerScreenView extends RelativeLayout implements PlayEvent.OnVideoViewBuildListener {
    private final static String TAG = PlayerScreenView.class.getSimpleName();

    /**
     * 屏幕内容切换点击事件
     */
    private View.OnClickListener onVideoClickListener;

    /**
     * 屏幕里容器ID
     */
    private final static int SCREEN_CONTAINER_ID = 3;

    /**
     * Receives every touch event from the touch listener set in initScreenContainer and hands it
     * to mGestureListener, which holds the per-press drag state.
     */
    private GestureDetector mGestureDetector;
    private MyGestureListener mGestureListener;

    private final Context context;

    /**
     * 屏容器
     */
    private RelativeLayout screenContainer;
    /**
     * 播放器的VideoView
     */
    private SurfaceView mCurrentVideoView = null;
    /**
     * Video dimensions last reported through onScreenRange; onScreenRange passes them on
     * indirectly by calling resizeVideoView with the current screenPercent.
     */
    private int mVideoWidth;
    private int mVideoHeight;

    private int fullWidth;
    private int fullHeight;

    /**
     * 是否可以进行手势识别
     */
    private boolean mCanGesture = false;
    /**
     * Receiver of press, tap, release and drag callbacks; each of those calls also needs
     * mCanGesture to be true, whereas the click forwarded to onVideoClickListener on a single tap
     * does not.
     */
    private ScreenGestureListener mScreenGestureListener;

    /**
     * 水印
     */
    private ImageView waterMarker;
    /**
     * Read by waterMarkEnable each time it runs, so the drawable shown follows the latest value
     * given to setWaterMarkResName.
     */
    private String mWaterMarkResName = "player_watermark";
    private LayoutParams waterMarkerLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

    /**
     * 广告倒计时
     */
    private TextView countDown;
    private LayoutParams advertCountDownLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    private static final float COUNT_DOWN_TEXT_SIZE_IN_SP = 12;
    private static final float COUNT_DOWN_PADDING_IN_DP = 3;

    /**
     * 暂停广告
     */
    private ImageView pausedAdvert;
    private LayoutParams pauseAdvertLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams
            .MATCH_PARENT);

    private RelativeLayout screenLayout = null;

    //屏幕的百分比
    private int screenPercent = 100;
    /**
     * Replaced by a fresh MATCH_PARENT instance centred in the parent on every onBuild, so rules
     * added to an earlier instance do not carry over.
     */
    RelativeLayout.LayoutParams screenPercentLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);


    /**
     * Every constructor stores the context before init, because init and getRawSize read this
     * field.
     */
    public PlayerScreenView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public PlayerScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public PlayerScreenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // The container runs first because it builds screenLayout and, through addVideoView, calls
        // onBuild; the overlay images are created afterwards, so that first onBuild finds them
        // null and skips them.
        initScreenContainer();
        initPausedAdvert();
        initWaterMarker();
    }

    /**
     * 初始化水印
     */
    private void initWaterMarker() {
        if (waterMarker == null) {
            waterMarker = new ImageView(getContext());
            // Always loads the "player_watermark" drawable here. A name set with
            // setWaterMarkResName only takes effect when waterMarkEnable runs. getIdentifier
            // returns 0 when the app package has no such drawable.
            waterMarker.setImageResource(getContext().getResources().getIdentifier("player_watermark", "drawable", AppContext.getContext().getPackageName()));
            waterMarker.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            waterMarker.setVisibility(GONE);

            // Places the watermark in the top-right corner, 30dp from the edges; for example, at a
            // density of 2.0 the margin is 60 px.
            int margin = getRawSize(TypedValue.COMPLEX_UNIT_DIP, 30);
            waterMarkerLayoutParams.setMargins(margin, margin, margin, margin);
            waterMarkerLayoutParams.addRule(ALIGN_PARENT_RIGHT);
            waterMarkerLayoutParams.addRule(ALIGN_PARENT_TOP);
        }
    }

    public void setWaterMarkResName(String waterMarkResName) {
        this.mWaterMarkResName = waterMarkResName;
    }

    public void setOnVideoClickListener(OnClickListener onVideoClickListener) {
        this.onVideoClickListener = onVideoClickListener;
    }

    /**
     * 初始化屏容器
     */
    private void initScreenContainer() {
        Logger.d(TAG, "initScreenContainer.");
        screenContainer = new RelativeLayout(context);
        screenContainer.setId(SCREEN_CONTAINER_ID);
        // The container is clicked programmatically from onSingleTapUp; its listener matches
        // SCREEN_CONTAINER_ID and forwards the click to onVideoClickListener.
        screenContainer.setOnClickListener(mOnClickListener);

        mGestureListener = new MyGestureListener();
        mGestureDetector = new GestureDetector(context, mGestureListener);

        screenLayout = new RelativeLayout(context);
        addVideoView();
        // The listener sits on this view rather than on the video surface, so touches anywhere on
        // the screen go to the gesture detector.
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mGestureDetector.onTouchEvent(event);
                /**
                 * 如果是松开
                 */
                if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                    if (mScreenGestureListener != null) {
                        if (mCanGesture) mScreenGestureListener.onPressedUp(event);
                    }
                }
                // Returning true claims the whole gesture, so the later MOVE and UP events of a
                // press reach this listener and onPressedUp can fire on release.
                return true;
            }
        });

    }

    private void addVideoView() {
        Logger.d(TAG, "addVideoView.");
        // The surface callback only logs lifecycle changes; playback code attaches to the surface
        // elsewhere through the holder.
        PlayerVideoView videoView = new PlayerVideoView(getContext());
        videoView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Logger.d(TAG, "addVideoView surfaceDestroyed.");
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Logger.d(TAG, "addVideoView surfaceCreated.");
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Logger.d(TAG, "addVideoView surfaceChanged.");
            }
        });
        // Replaces any content already in the screen with this new surface and records it as
        // mCurrentVideoView.
        onBuild(videoView);
    }

    /**
     * 初始化倒计时
     */
    private void initCountDown() {
        Logger.d(TAG, "initCountDown.");
        // Creates the countdown view once; it stays GONE, and onBuild attaches it only if this
        // method ran before onBuild.
        if (countDown == null) {
            countDown = new TextView(context);
            advertCountDownLayoutParams.addRule(ALIGN_PARENT_TOP);
            advertCountDownLayoutParams.addRule(ALIGN_PARENT_RIGHT);
            int margin = getRawSize(TypedValue.COMPLEX_UNIT_DIP, COUNT_DOWN_PADDING_IN_DP);
            advertCountDownLayoutParams.setMargins(margin, margin, margin, margin);
            // Translucent black backing (alpha 70 of 255) keeps the white 12sp text readable over
            // video.
            countDown.setBackgroundColor(Color.argb(70, 0, 0, 0));
            countDown.setTextSize(TypedValue.COMPLEX_UNIT_SP, COUNT_DOWN_TEXT_SIZE_IN_SP);
            countDown.setPadding(getRawSize(TypedValue.COMPLEX_UNIT_DIP, COUNT_DOWN_PADDING_IN_DP), 0,
                    getRawSize(TypedValue.COMPLEX_UNIT_DIP, COUNT_DOWN_PADDING_IN_DP), 0);
            countDown.setTextColor(getResources().getColor(android.R.color.white));
            countDown.setVisibility(GONE);
            countDown.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Converts a size in the given unit to whole pixels by truncation; for example, 3dp at a
     * density of 1.5 gives 4.5, returned as 4.
     */
    private int getRawSize(int unit, float size) {
        Resources r = context.getResources();
        return (int) TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
    }

    /**
     * 屏幕视频界面被创建
     *
     * @param videoView
     */
    @Override
    public void onBuild(SurfaceView videoView) {
        Logger.d(TAG, "onBuild.");
        // Both layouts are emptied first because a view may have only one parent; adding the
        // surface or screenLayout again without removal would throw IllegalStateException.
        screenLayout.removeAllViews();
        this.removeAllViews();

        screenPercentLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        screenPercentLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.screenLayout.setLayoutParams(screenPercentLayoutParams);

        screenLayout.addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        this.addView(screenLayout);
        mCurrentVideoView = videoView;
        // When onBuild runs during construction, width and height are still 0; onSizeChanged
        // applies the real size once layout happens.
        mCurrentVideoView.getHolder().setFixedSize(getWidth(), getHeight());
        // Overlays are added after screenLayout in this order, so each draws above the previous
        // one, and the pause advert ends up on top of everything.
        if (countDown != null) this.addView(countDown, advertCountDownLayoutParams);
        if (waterMarker != null) this.addView(waterMarker, waterMarkerLayoutParams);
        if (pausedAdvert != null) this.addView(pausedAdvert, pauseAdvertLayoutParams);
    }

    /**
     * 屏幕的宽高
     *
     * @param player 播放器
     * @param view   视频视图
     * @param x      宽
     * @param y      高
     */
    @Override
    public void onScreenRange(MediaPlayer player, VideoView view, int x, int y) {
        Logger.d(TAG, "onScreenRange.");
        // Stores the reported video size before resizing, so resizeVideoView can use the new
        // dimensions together with the current percent.
        this.mVideoWidth = x;
        this.mVideoHeight = y;
        resizeVideoView(this.screenPercent);
    }

    /**
     * 根据百分比缩小VideoView的显示
     *
     * @param screenPercent 百分比
     */
    public void resizeVideoView(int screenPercent) {

    }

    /**
     * 快速调整它的显示区域
     *
     * @param percent
     */
    public void setScreenPercent(int percent) {
        Logger.d(TAG, "setScreenPercent.");
        // Only records the percent and requests a redraw from any thread; the layout is not
        // changed here.
        this.screenPercent = percent;
        this.postInvalidate();
    }

    public void setScreenPercent(int width, int height) {
        Logger.d(TAG, "setScreenPercent.");
        this.postInvalidate();
    }

    /**
     * 初始化暂停时广告
     */
    private void initPausedAdvert() {
        Logger.d(TAG, "initPausedAdvert.");
        if (pausedAdvert == null) {
            pausedAdvert = new ImageView(getContext());
            pausedAdvert.setVisibility(GONE);
            // Translucent black fills the whole screen behind the CENTER_INSIDE advert image while
            // playback is paused.
            pausedAdvert.setBackgroundColor(Color.parseColor("#83000000"));
            pausedAdvert.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
    }


    /**
     * 重设大小时
     *
     * @param w       宽
     * @param h       高
     * @param oldw    旧的宽
     * @param oldh    旧的高
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Logger.d(TAG, "onSizeChanged.");
        // When a surface exists, its buffer is fixed to the new view size and the superclass hook
        // is skipped; the superclass runs only while no surface is set.
        if (mCurrentVideoView != null && mCurrentVideoView.getHolder() != null) {
            mCurrentVideoView.getHolder().setFixedSize(w, h);
        } else {
            super.onSizeChanged(w, h, oldw, oldh);
        }
    }

    /**
     * 更新倒计时时间
     */
    public void updateCountDown(int currentPlayTime, int totalTime) {
        Logger.d(TAG, "updateCountDown.");
    }

    /**
     * Dispatches by view id; only SCREEN_CONTAINER_ID is handled, and the outer listener receives
     * this PlayerScreenView rather than the container.
     */
    private final OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case SCREEN_CONTAINER_ID:
                    Logger.d(TAG, "onClick, SCREEN_CONTAINER_ID");
                    if (onVideoClickListener != null) {
                        onVideoClickListener.onClick(PlayerScreenView.this);
                    }
                    break;
            }
        }
    };

    /**
     * Tracks one press at a time: onDown resets the state, and onScroll measures movement from the
     * down point rather than from the previous event.
     */
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        public static final int TYPE_UNKNOWN = -1;
        public static final int TYPE_HORIZONTAL = 1;
        public static final int TYPE_VERTICAL = 2;
        public static final int MIN_DISTANCE = 10;

        /**
         * Locked to the first axis that wins in onScroll and kept until the next onDown, so a drag
         * cannot switch between horizontal and vertical midway.
         */
        public int gestureType;
        private float myDistanceX = 0;
        private float myDistanceY = 0;
        private float downX = 0;
        private float downY = 0;

        MyGestureListener() {
            gestureType = TYPE_UNKNOWN;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Resets the totals and the axis so each new press starts unclassified; the method
            // returns true, which GestureDetector needs in order to report later scroll and tap
            // events.
            myDistanceX = 0;
            myDistanceY = 0;
            downX = e.getX();
            downY = e.getY();
            gestureType = TYPE_UNKNOWN;
            if (mScreenGestureListener != null) {
                if (mCanGesture) mScreenGestureListener.onPressedDown(e);
            }
            Logger.d(TAG, "onDown");
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            Logger.d(TAG, "onScroll");
            // Totals are in view pixels measured from the down point: X grows to the right, Y
            // grows upward because it is downY minus the current Y.
            myDistanceX = e2.getX() - downX;
            myDistanceY = downY - e2.getY();
            // Classifies once, when one axis exceeds 10 px and is larger than the other; for
            // example, down at (100,200) and a move to (105,180) gives dx 5 and dy 20, so the drag
            // is vertical and onVerticalScrolled gets 20.
            if (gestureType == PlayerScreenView.MyGestureListener.TYPE_UNKNOWN) {
                if (Math.abs(myDistanceY) > MIN_DISTANCE && Math.abs(myDistanceY) > Math.abs(myDistanceX)) {
                    /**
                     * 纵向滑动
                     */
                    gestureType = PlayerScreenView.MyGestureListener.TYPE_VERTICAL;

                } else if (Math.abs(myDistanceX) > MIN_DISTANCE && Math.abs(myDistanceX) > Math
                        .abs(myDistanceY)) {
                    /**
                     * 横向滑动
                     */
                    gestureType = PlayerScreenView.MyGestureListener.TYPE_HORIZONTAL;
                }
            }
            Logger.d(TAG, "myDistanceY " + myDistanceY + " gestureType " + gestureType);
            // While still unclassified, no callback fires, so small jitters under 10 px are
            // ignored.
            switch (gestureType) {
                case PlayerScreenView.MyGestureListener.TYPE_UNKNOWN:
                    break;
                case PlayerScreenView.MyGestureListener.TYPE_HORIZONTAL:
                    if (mScreenGestureListener != null) {
                        if (mCanGesture) {
                            mScreenGestureListener.onHorizontalScrolled(myDistanceX);
                        }
                    }
                    break;
                case PlayerScreenView.MyGestureListener.TYPE_VERTICAL:
                    if (mScreenGestureListener != null) {
                        if (mCanGesture) {
                            mScreenGestureListener.onVerticalScrolled(myDistanceY);
                        }
                    }
                    break;
            }
            return true;
        }


        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // The click is forwarded even when mCanGesture is false; only the
            // ScreenGestureListener tap callback is gated.
            screenContainer.performClick();
            if (mScreenGestureListener != null) {
                if (mCanGesture) mScreenGestureListener.onSingleTapUp(e);
            }
            return true;
        }
    }

    public PlayerScreenView.ScreenGestureListener getScreenGestureListener() {
        return mScreenGestureListener;
    }

    public void setScreenGestureListener(PlayerScreenView.ScreenGestureListener screenGestureListener) {
        this.mScreenGestureListener = screenGestureListener;
    }

    /**
     * Every ScreenGestureListener callback checks this flag at the moment the event arrives, so
     * switching it in the middle of a drag affects only later events.
     */
    public void setScreenCanGesture(boolean canGesture) {
        Log.e("s_tag", "----------------" + canGesture + "------------------");
        this.mCanGesture = canGesture;
    }

    /**
     * 暂停回调
     *
     * @param adInfo
     * @param bitmap
     */
    @Override
    public void onPause(final AdInfo adInfo, final Bitmap bitmap) {
        if (pausedAdvert != null) {
            // Posting runs the change on the UI thread, so the player may call this from another
            // thread; it shows the advert and sets the bitmap in one step.
            pausedAdvert.post(new Runnable() {
                @Override
                public void run() {
                    pausedAdvert.setVisibility(VISIBLE);
                    pausedAdvert.setImageBitmap(bitmap);
                }
            });
        }
    }

    /**
     * 播放中
     */
    @Override
    public void onPlay() {
        if (pausedAdvert != null) {
            // Hides the pause advert on the UI thread when playback resumes; the last bitmap stays
            // set on the view, only hidden.
            pausedAdvert.post(new Runnable() {
                @Override
                public void run() {
                    pausedAdvert.setVisibility(GONE);
                }
            });
        }
    }

    /**
     * 水印是否可见
     *
     * @param enable 判断水印显示
     */
    @Override
    public void waterMarkEnable(final boolean enable) {
        if (waterMarker != null) {
            // Posted to the watermark's queue so that visibility and drawable changes happen on
            // the UI thread whatever thread calls this.
            waterMarker.post(new Runnable() {
                @Override
                public void run() {
                    // The drawable name is resolved again on every call, so a name changed with
                    // setWaterMarkResName takes effect here. A null or empty name hides the
                    // watermark even when enable is true.
                    if (!TextUtils.isEmpty(mWaterMarkResName)) {
                        waterMarker.setImageResource(getContext().getResources().getIdentifier(mWaterMarkResName, "drawable", AppContext.getContext().getPackageName()));
                        waterMarker.setVisibility(enable ? VISIBLE : GONE);
                    }else waterMarker.setVisibility(GONE);
                }
            });
        }
    }

    public interface DownLoadAppListener {
        void onUIShown(boolean downloadUrl);

        void onClicked();
    }


    /**
     * The scroll callbacks receive the totals from onScroll, counted from the press point, with
     * positive X to the right and positive Y upward, not the step since the last event.
     */
    public interface ScreenGestureListener {
        void onPressedDown(MotionEvent event);

        void onSingleTapUp(MotionEvent event);

        void onPressedUp(MotionEvent event);

        void onHorizontalScrolled(float deltaX);

        void onVerticalScrolled(float deltaY);
    }

}
