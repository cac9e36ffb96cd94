/*
 * Titled panel with a grid of subject cards and a "more" link, each opening a url taken from the
 * SubjectModel given to setData. setData keeps the model, shows its title and hands its list to
 * the inner adapter, whose initView fills each card's image, title and subtitle. Both the card
 * clicks and the more link read mModel for their url or for the subject id sent with the analytics
 * event, so they rely on setData having run first.
 */
package com.valravia.student.ui.viewsupport;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valravia.student.common.action.ActionUtil;
import com.valravia.student.graduate.R;
import com.valravia.student.model.SubjectModel;
import com.valravia.student.utils.ImageUtil;
import com.common.lib.appcompat.AbstractAdapter;
import com.common.lib.utils.DipPixUtil;
import com.umeng.analytics.MobclickAgent;

public class SubjectPanelLayout extends FrameLayout implements View.OnClickListener{
    private ContainerGridView gridView;
    private TextView nameView;
    private TextView moreView;
    private MyAdapter adapter;
    /**
     * Set only by setData and read by both click paths.
     */
    private SubjectModel mModel;

    public SubjectPanelLayout(Context context) {
        super(context);
        init();
    }

    public SubjectPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SubjectPanelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }



    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.layout_subject_panel, this);
        gridView = (ContainerGridView) findViewById(R.id.layout_subject_panel_gridview);
        nameView = (TextView) findViewById(R.id.layout_subject_panel_name);
        moreView = (TextView) findViewById(R.id.layout_subject_panel_more);
        // The panel acts as the click listener for the more link, and onClick filters on that
        // view.
        moreView.setOnClickListener(this);
        adapter = new MyAdapter(getContext());
        gridView.setAdapter(adapter);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               // The card's item is read from its view tag, not from position; the event carries
               // the panel's subject id, not the card's.
               SubjectModel.SubjectItem model = (SubjectModel.SubjectItem)view.getTag();
               ActionUtil.sendToTarget(getContext(), model.url);
               MobclickAgent.onEvent(getContext(), "HomePageTab_TeacherCardClick", String.valueOf(mModel.subject_id));
            }
        });
    }

    public void setData(SubjectModel model){
        this.mModel = model;
        nameView.setText(model.title);
        adapter.setData(model.list);
        // Notifying after setData redraws the grid with the new model's cards.
        adapter.notifyDataSetChanged();
    }

    public class MyAdapter extends AbstractAdapter<SubjectModel.SubjectItem> {

        public MyAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.layout_subject_panel_item;
        }

        @Override
        public void initView(int position, View convertView, SubjectModel.SubjectItem bean) {
            ResourceImageView imageView = (ResourceImageView) convertView.findViewById(R.id.layout_subject_panel_item_image);
            TextView textView = (TextView) convertView.findViewById(R.id.layout_subject_panel_item_text);
            TextView subtextView = (TextView) convertView.findViewById(R.id.layout_subject_panel_item_subtext);
            // Card images are requested at 160 by 100 dp converted to pixels, e.g. 480 by 300 at
            // density 3.
            imageView.setImageUrl(ImageUtil.handleImageUrl(bean.pic_url, DipPixUtil.dip2px(mContext, 160), DipPixUtil.dip2px(mContext, 100)));
            textView.setText(bean.title);
            subtextView.setText(bean.sub_title);
        }
    }

    @Override
    public void onClick(View v) {
        // Only moreView is registered with this listener, so this branch handles every call; the
        // panel itself has no click handler.
        if (v.equals(moreView)) {
            ActionUtil.sendToTarget(getContext(), mModel.more_url);
            MobclickAgent.onEvent(getContext(), "HomePageTab_MoreTeacherClick", String.valueOf(mModel.subject_id));
        }
    }
}
