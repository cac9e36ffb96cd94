/*
 * Shows the one download that the download manager reports as its display item, with its title, a
 * progress bar and the number of downloads, and hides itself when there is none. Construction
 * inflates the layout, binds the child views, fills them from the manager and registers for the
 * offline-download broadcasts. onReceive then updates the title, progress or count as each action
 * arrives. The receiver lives from init, or from a re-attach, until detach. A tap records an
 * analytics event and opens the download screen, and every real visibility change is reported to
 * an optional listener.
 */
package com.valravia.student.ui.viewsupport;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valravia.student.graduate.R;
import com.valravia.student.manager.VideoDownloadManager;
import com.valravia.student.model.VideoDownloadItem;
import com.valravia.student.ui.utils.ActivityJumper;
import com.common.lib.appcompat.IAppContext;
import com.common.lib.broadcast.DataBroadcast;
import com.umeng.analytics.MobclickAgent;

/**
 * 正在下载
 */
public class OfflineDownloadingView extends FrameLayout implements DataBroadcast.DataBroadcasterListener, View.OnClickListener{

    private TextView mTitle;
    private TextView mCount;
    private ProgressBar mProgressBar;

    /**
     * Non-null exactly while registered; unregisterReceiver clears it so the attach check knows to
     * register again.
     */
    private BroadcastReceiver mReceiver;
    private OnVisibilityChange mOnVisibilityChange;

    public OfflineDownloadingView(Context context) {
        super(context);

        init();
    }

    public OfflineDownloadingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public OfflineDownloadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public OfflineDownloadingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attached again after a detach: listens again. The first attach finds init's receiver.
        if (mReceiver == null) {
            registerReceiver();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        unregisterReceiver();
    }

    @Override
    public void onReceive(String action, int resultCode, Bundle bundle) {

        // START only reloads from the manager when the view is hidden, so a hidden view reappears
        // for the new task; the bundle's title is then written either way.
        if ("ACTION_OFFLINE_DOWNLOAD_START".equals(action)) {
            if (getVisibility() != VISIBLE) {
                refreshDisplay();
            }
            mTitle.setText(bundle.getString("title"));
        } else if ("ACTION_OFFLINE_DOWNLOAD_PROGRESS".equals(action)) {
            // Bytes done and total bytes as sent with the broadcast; updateProgress turns them
            // into a percent.
            long downloadSize = bundle.getLong("size");
            long fileSize = bundle.getLong("total");
            updateProgress(downloadSize, fileSize);
        } else if ("ACTION_OFFLINE_DOWNLOAD_COMPLETE".equals(action)
                || "ACTION_OFFLINE_DOWNLOAD_DELETE_TASK".equals(action)) {

            // A finished or removed task can change which item is displayed, or leave none, so the
            // view is reloaded from the manager rather than from the bundle.
            refreshDisplay();
            mCount.setText(String.valueOf(VideoDownloadManager.getInstance().getDownloadCount()));
        } else if ("ACTION_OFFLINE_DOWNLOAD_ADD_TASK".equals(action)) {

            // Adding a task changes only the count; the displayed item and its progress stay as
            // they are.
            mCount.setText(String.valueOf(VideoDownloadManager.getInstance().getDownloadCount()));
        }
    }

    public void setOnVisibilityChange(OnVisibilityChange listener) {
        mOnVisibilityChange = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        // Only a real change reaches the listener and the parent, so repeated refreshDisplay calls
        // that keep the same state report nothing.
        if (getVisibility() != visibility) {
            if (mOnVisibilityChange != null) {
                // The listener runs before super, so during the callback getVisibility still
                // returns the old value.
                mOnVisibilityChange.onVisibilityChange(visibility);
            }

            super.setVisibility(visibility);
        }
    }

    @Override
    public void onClick(View v) {
        // Only this view registers this listener, so the check passes for each tap on it.
        if (v.equals(this)) {
            MobclickAgent.onEvent(getContext(), "PageMineTab_LessonDownloadPageDownloading");

            ActivityJumper.intoDownloadVideo(getContext());
        }
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_offline_downloading, this);

        // findView must run before refreshDisplay, which writes to mTitle and the progress bar.
        // During construction mOnVisibilityChange is still null, so the first show or hide is not
        // reported.
        findView();

        refreshDisplay();

        registerReceiver();
    }

    private void findView() {

        mTitle = (TextView) findViewById(R.id.layout_offline_downloading_course_title);
        mCount = (TextView) findViewById(R.id.layout_offline_downloading_count);
        mProgressBar = (ProgressBar) findViewById(R.id.layout_offline_downloading_progress);

        setOnClickListener(this);

        mCount.setText(String.valueOf(VideoDownloadManager.getInstance().getDownloadCount()));
    }

    private void refreshDisplay() {
        VideoDownloadItem item = VideoDownloadManager.getInstance().getDisplayItem();
        if (item != null) {
            //有任务
            mTitle.setText(item.title);
            setVisibility(View.VISIBLE);

            updateProgress(item.downloadSize, item.fileSize);
        } else {
            setVisibility(View.GONE);
        }
    }

    private void updateProgress(long downloadSize, long fileSize) {
        // Progress is written only while VISIBLE. refreshDisplay shows the view before it calls
        // this, so a view shown from GONE gets its progress.
        if (getVisibility() == View.VISIBLE) {
            // Computed in double so the division keeps its fraction, e.g. 512 of 2048 bytes gives
            // 0.25 * 100 = 25.
            int progress = (int) ((downloadSize * 1.0 / fileSize) * 100);
            mProgressBar.setProgress(progress);
        }
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_OFFLINE_DOWNLOAD_START");
        intentFilter.addAction("ACTION_OFFLINE_DOWNLOAD_PROGRESS");
        intentFilter.addAction("ACTION_OFFLINE_DOWNLOAD_COMPLETE");
        intentFilter.addAction("ACTION_OFFLINE_DOWNLOAD_DELETE_TASK");
        intentFilter.addAction("ACTION_OFFLINE_DOWNLOAD_ADD_TASK");

        // The receiver wraps this listener and is kept so onDetachedFromWindow can unregister it.
        // Registration happens in init, and again on an attach after a detach.
        mReceiver = IAppContext.getBroadcast().getReceiver(this);

        IAppContext.getBroadcast().registerReceiver(mReceiver, intentFilter);
    }

    private void unregisterReceiver() {
        // Guarded so a second detach, or one with no registration, does nothing.
        if (mReceiver != null) {

            IAppContext.getBroadcast().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }



    public interface OnVisibilityChange{
        void onVisibilityChange(int visibility);
    }
}
