/*
 * Shows the total and free space of the filesystem that holds the app's save directory, and sizes
 * a bar from the free fraction. Construction inflates the layout, finds the two labels and the
 * bar's layout params, resolves the path and calls refresh. refresh can be called again later to
 * re-read the numbers with StatFs and update the labels and the bar.
 */
package com.valravia.student.ui.viewsupport;

import android.content.Context;
import android.os.Build;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valravia.student.application.AppContext;
import com.valravia.student.common.DeviceInfo;
import com.valravia.student.graduate.R;
import com.valravia.student.utils.StorageUtil;

/**
 * 手机内置存储器空间
 */
public class StorageSpaceBar extends FrameLayout {

    private TextView mTotal;
    private TextView mSurplus;

    private String mStoragePath;
    private long mBlockSize;
    private long mTotalCount;
    private long mSurplusCount;

    private ViewGroup.MarginLayoutParams mPercentLayoutParams;

    public StorageSpaceBar(Context context) {
        super(context);

        init();
    }

    public StorageSpaceBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public StorageSpaceBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    public void refresh() {
        fetchSize();

        // Both byte counts are block size times block count, e.g. 4096-byte blocks times 1,000,000
        // blocks gives 4,096,000,000 bytes.
        long total = mBlockSize * mTotalCount;
        long surplus = mBlockSize * mSurplusCount;

        mTotal.setText("总空间" + formatSize(total));
        mSurplus.setText("剩余" + formatSize(surplus));


        // The free fraction scales DeviceInfo.WT into the bar's right margin; with 16 GB free of
        // 64 GB the margin is 0.25 of WT.
        int rightMargin = (int) ((surplus * 1.0 / total) * DeviceInfo.WT);
        // Layout is requested only when the margin changes, so repeated refresh calls with the
        // same figures cost no layout pass.
        if (mPercentLayoutParams.rightMargin != rightMargin) {
            mPercentLayoutParams.rightMargin = rightMargin;
            requestLayout();
        }
    }


    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_storage_space, this);

        initView();
        // The path must be set before refresh, since fetchSize reads it.
        initPath();

        refresh();
    }

    private void initView() {
        mTotal = (TextView) findViewById(R.id.layout_storage_space_total);
        mSurplus = (TextView) findViewById(R.id.layout_storage_space_surplus);

        mPercentLayoutParams = (ViewGroup.MarginLayoutParams) findViewById(R.id.layout_storage_space_percent).getLayoutParams();
    }

    private void initPath() {
        mStoragePath = StorageUtil.getSaveDirectory(AppContext.getInstance());
    }

    private void fetchSize() {
        StatFs stat = new StatFs(mStoragePath);
        // API 18 added the long getters; older releases use the int ones, whose values are widened
        // into the long fields.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mBlockSize = stat.getBlockSizeLong();
            mTotalCount = stat.getBlockCountLong();
            mSurplusCount = stat.getAvailableBlocksLong();
        } else {
            mBlockSize = stat.getBlockSize();
            mTotalCount = stat.getBlockCount();
            mSurplusCount = stat.getAvailableBlocks();
        }
    }

    private String formatSize(long size){
        return Formatter.formatFileSize(getContext(), size);
    }

}
