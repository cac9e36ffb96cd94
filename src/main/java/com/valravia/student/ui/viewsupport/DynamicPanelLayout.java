/*
 * Inflates a panel with a title, a "more" view and a row container, then fills the container from
 * a list of items. setData inflates one row per item and tags the row with that item. One click
 * listener serves the "more" view and every row. A "more" tap passes nameUrl to
 * ActionUtil.sendToTarget, and a row tap passes the url of the item in the row's tag. nameUrl
 * holds whatever setNameUrl last stored and starts out null.
 */
package com.valravia.student.ui.viewsupport;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valravia.student.common.action.ActionUtil;
import com.valravia.student.graduate.R;
import com.valravia.student.model.DynamicModel;

import java.util.List;

/**
 * Titled panel of dynamic entries. The title row's "more" and each entry open their urls.
 */
public class DynamicPanelLayout extends FrameLayout implements View.OnClickListener {

    private TextView nameView;
    private TextView moreView;
    private LinearLayout container;
    /**
     * Target of the "more" tap. It is read at click time, so setNameUrl can come before or after
     * setData.
     */
    private String nameUrl;

    public DynamicPanelLayout(Context context) {
        super(context);
        init();
    }

    public DynamicPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_dynamic_panel, this);
        nameView = (TextView) findViewById(R.id.layout_dynamic_panel_name);
        moreView = (TextView) findViewById(R.id.layout_dynamic_panel_more);
        container = (LinearLayout) findViewById(R.id.layout_dynamic_panel_container);
        moreView.setOnClickListener(this);
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    public void setNameUrl(String url) {
        nameUrl = url;
    }

    /**
     * Replaces the entries with one row per item.
     */
    public void setData(List<DynamicModel.DynamicItem> list) {
        // Clearing first makes each call replace the rows instead of appending to them.
        container.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (DynamicModel.DynamicItem item : list) {
            // Passing the container as parent with attachToRoot false gives the row the
            // container's layout params without attaching it. addView below does the attaching.
            View row = inflater.inflate(R.layout.layout_dynamic_panel_item, container, false);
            ((TextView) row.findViewById(R.id.layout_dynamic_panel_item_title)).setText(item.title);
            ((TextView) row.findViewById(R.id.layout_dynamic_panel_item_time)).setText(item.time);
            // The tag carries the item to onClick, so there is no per-row listener and no index
            // lookup.
            row.setTag(item);
            row.setOnClickListener(this);
            container.addView(row);
        }
    }

    @Override
    public void onClick(View v) {
        // The "more" view is matched by identity. Rows are recognised by their DynamicItem tag,
        // and a view with neither is ignored.
        if (v == moreView) {
            ActionUtil.sendToTarget(getContext(), nameUrl);
        } else if (v.getTag() instanceof DynamicModel.DynamicItem) {
            ActionUtil.sendToTarget(getContext(), ((DynamicModel.DynamicItem) v.getTag()).url);
        }
    }
}
