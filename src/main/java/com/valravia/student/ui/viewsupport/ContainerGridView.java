package com.valravia.student.ui.viewsupport;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView measured to the full height of its rows, so it can sit inside a ScrollView.
 */
public class ContainerGridView extends GridView {

    public ContainerGridView(Context context) {
        super(context);
    }

    public ContainerGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
