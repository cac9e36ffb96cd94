/*
 * Grid of subject entries, each with an icon and a title, that opens the entry's url on tap.
 * setData hands a list or an array to the inner adapter and asks the grid to redraw, and the
 * adapter's initView fills each cell from its SubjectItem. The click handler reads the item back
 * from the tapped view's tag and logs the subject id with the analytics event.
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
import com.valravia.student.model.SubjectItem;
import com.valravia.student.utils.ImageUtil;
import com.common.lib.appcompat.AbstractAdapter;
import com.common.lib.utils.DipPixUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SubjectLayout extends FrameLayout{
    private ContainerGridView gridView;
    private MyAdapter adapter;
    public SubjectLayout(Context context) {
        super(context);
        init();
    }

    public SubjectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SubjectLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }



    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.layout_subject, this);

        gridView = (ContainerGridView) findViewById(R.id.layout_subject_gridview);
        adapter = new MyAdapter(getContext());
        gridView.setAdapter(adapter);
        // A transparent selector removes the default press highlight from the grid cells.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               // The cast needs each cell's tag to hold its SubjectItem; position is not used to
               // look the item up.
               SubjectItem model = (SubjectItem)view.getTag();
               ActionUtil.sendToTarget(getContext(), model.url);
               MobclickAgent.onEvent(getContext(), "HomePageTab_CourseClassificationClick", String.valueOf(model.subject_id));
            }
        });
    }

    public void setData(List<SubjectItem> list){
        adapter.setData(list);
        // Both overloads notify after setting data so the grid rebuilds its cells from the new
        // items.
        adapter.notifyDataSetChanged();
    }
    public void setData(SubjectItem[] array){
        adapter.setData(array);
        adapter.notifyDataSetChanged();
    }

    /**
     * Inner, non-static adapter; mContext comes from AbstractAdapter and the cell layout from
     * getLayoutId.
     */
    public class MyAdapter extends AbstractAdapter<SubjectItem> {

        public MyAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.layout_subject_item;
        }

        @Override
        public void initView(int position, View convertView, SubjectItem bean) {
            ResourceImageView imageView = (ResourceImageView) convertView.findViewById(R.id.layout_subject_item_image);
            TextView textView = (TextView) convertView.findViewById(R.id.layout_subject_item_text);
            // The image url is passed through ImageUtil.handleImageUrl with a 50 by 50 dp size
            // converted to pixels, e.g. 150 by 150 on a device with density 3.
            imageView.setImageUrl(ImageUtil.handleImageUrl(bean.pic_url, DipPixUtil.dip2px(mContext, 50), DipPixUtil.dip2px(mContext, 50)));
            textView.setText(bean.title);
        }
    }


}
