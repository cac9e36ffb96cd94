/*
 * Lists the download tasks held by VideoDownloadManager and sends the user's actions back to it: a
 * tap pauses or resumes a row, the delete button removes a task after a confirmation, and two
 * buttons act on all tasks. The screen never edits the list itself. It reloads the list from
 * getTasks in refresh whenever one of the download broadcasts arrives, and for progress broadcasts
 * it only redraws the rows it already has.
 */
package com.valravia.student.ui.activities.offline;

import android.content.IntentFilter;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valravia.student.graduate.R;
import com.valravia.student.manager.VideoDownloadManager;
import com.valravia.student.model.VideoDownloadItem;
import com.valravia.student.ui.activities.BaseActivity;
import com.common.lib.appcompat.AbstractAdapter;
import com.common.lib.dialog.AlertDialog;
import com.common.lib.navigation.NavBarLayout;

/**
 * 下载任务: the unfinished downloads. A tap pauses a running or waiting task and resumes a paused
 * or failed one; each row can be deleted, and all tasks started or paused at once.
 */
public class DownloadVideoActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private ListView mListView;
    /**
     * Shown by refresh when the manager has no tasks; it is toggled by hand instead of through
     * setEmptyView.
     */
    private View mEmptyText;
    private TaskAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_download_video;
    }

    @Override
    protected void initBundleExtra() {
    }

    @Override
    protected void findViewById() {
        mListView = (ListView) findViewById(R.id.activity_download_video_list);
        mEmptyText = findViewById(R.id.activity_download_video_empty);
        findViewById(R.id.activity_download_video_all_start).setOnClickListener(this);
        findViewById(R.id.activity_download_video_all_pause).setOnClickListener(this);
        // The refresh call in initData fills this adapter.
        mAdapter = new TaskAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void initTitle(NavBarLayout navBarLayout) {
        navBarLayout.setHomeAsUp(this);
        navBarLayout.setTitle(getString(R.string.offline_download_title));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The first fill reads the tasks directly; later changes arrive as broadcasts.
        refresh();
    }

    @Override
    public void setBroadcastFilter(IntentFilter filter) {
        filter.addAction("ACTION_OFFLINE_DOWNLOAD_START");
        filter.addAction("ACTION_OFFLINE_DOWNLOAD_PROGRESS");
        filter.addAction("ACTION_OFFLINE_DOWNLOAD_COMPLETE");
        filter.addAction("ACTION_OFFLINE_DOWNLOAD_ADD_TASK");
        filter.addAction("ACTION_OFFLINE_DOWNLOAD_DELETE_TASK");
        filter.addAction("ACTION_OFFLINE_DOWNLOAD_STATE_CHANGE");
    }

    @Override
    public void onReceive(String action, int category, Bundle bundle) {
        if ("ACTION_OFFLINE_DOWNLOAD_PROGRESS".equals(action)) {
            // The rows hold the manager's own items, which already carry the new size.
            mAdapter.notifyDataSetChanged();
        } else {
            // Start, completion, new, deleted and state-changed tasks can change which rows exist,
            // so the whole list is read again.
            refresh();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_download_video_all_start:
                // No row is redrawn here; the list changes only through refresh or the broadcasts
                // handled in onReceive.
                VideoDownloadManager.getInstance().resumeDownload();
                break;
            case R.id.activity_download_video_all_pause:
                VideoDownloadManager.getInstance().allPause();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VideoDownloadItem item = mAdapter.getItem(position);
        // Paused and failed tasks resume; any other state, whether downloading, waiting or
        // unknown, is paused.
        if (item.state == VideoDownloadItem.STATE_PAUSE || item.state == VideoDownloadItem.STATE_ERROR) {
            VideoDownloadManager.getInstance().resumeTask(item);
        } else {
            VideoDownloadManager.getInstance().pauseTask(item);
        }
    }

    private void refresh() {
        mAdapter.setData(VideoDownloadManager.getInstance().getTasks());
        // The redraw is needed even when the same list object comes back, so the rows show its
        // current state.
        mAdapter.notifyDataSetChanged();
        mEmptyText.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void confirmDelete(final VideoDownloadItem item) {
        // The task is deleted only after confirmation; cancel leaves it untouched.
        new AlertDialog(this, 3)
                .setContentText(getString(R.string.offline_delete_confirm))
                .setCancelText(getString(R.string.cancel))
                .setConfirmText(getString(R.string.ok))
                .setConfirmClickListener(new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(AlertDialog dialog) {
                        VideoDownloadManager.getInstance().deleteTask(item);
                    }
                })
                .show();
    }

    private class TaskAdapter extends AbstractAdapter<VideoDownloadItem> {

        TaskAdapter() {
            super(DownloadVideoActivity.this);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_download_video;
        }

        @Override
        public void initView(int position, View convertView, final VideoDownloadItem item) {
            ((TextView) convertView.findViewById(R.id.item_download_video_title)).setText(item.title);
            ((TextView) convertView.findViewById(R.id.item_download_video_course)).setText(item.courseTitle);
            ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.item_download_video_progress);
            // Percent done, guarded against a zero size: 3,000 of 12,000 bytes gives 300,000 /
            // 12,000 = 25, and a task with fileSize 0 shows 0.
            progressBar.setProgress(item.fileSize > 0 ? (int) (item.downloadSize * 100 / item.fileSize) : 0);
            ((TextView) convertView.findViewById(R.id.item_download_video_size)).setText(
                    Formatter.formatFileSize(mContext, item.downloadSize) + "/"
                            + Formatter.formatFileSize(mContext, item.fileSize));
            int stateText;
            switch (item.state) {
                case VideoDownloadItem.STATE_DOWNLOADING:
                    stateText = R.string.offline_state_downloading;
                    break;
                case VideoDownloadItem.STATE_PAUSE:
                    stateText = R.string.offline_state_pause;
                    break;
                case VideoDownloadItem.STATE_ERROR:
                    stateText = R.string.offline_state_error;
                    break;
                // Any state not listed above, including a waiting task, is labeled as waiting.
                default:
                    stateText = R.string.offline_state_wait;
                    break;
            }
            ((TextView) convertView.findViewById(R.id.item_download_video_state)).setText(stateText);
            // The listener is set on every bind because a recycled row would otherwise delete the
            // item it showed before.
            convertView.findViewById(R.id.item_download_video_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDelete(item);
                }
            });
        }
    }
}
