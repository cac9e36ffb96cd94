/*
 * Subject panel with a title, a "more" link and a two-column grid of course cards. setData stores
 * the model, sets the title and passes the item list to the inner adapter. A tap on a card sends
 * that item's URL to ActionUtil.sendToTarget. A tap on the more link sends the model's more_url
 * there instead. The adapter fills each card with a sized image, labels and a price text coloured
 * by whether the course is free.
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

public class SubjectQualityorFreeLayout extends FrameLayout implements View.OnClickListener {

    private ContainerGridView gridView;
    private TextView nameView;
    private TextView moreView;
    private MyAdapter adapter;
    private SubjectModel mModel;

    public SubjectQualityorFreeLayout(Context context) {
        super(context);
        init();
    }

    public SubjectQualityorFreeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SubjectQualityorFreeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_subject_panel, this);
        gridView = (ContainerGridView)findViewById(R.id.layout_subject_panel_gridview);
        nameView = (TextView)findViewById(R.id.layout_subject_panel_name);
        moreView = (TextView)findViewById(R.id.layout_subject_panel_more);
        moreView.setOnClickListener(this);

        adapter = new MyAdapter(getContext());
        gridView.setNumColumns(2);
        gridView.setAdapter(adapter);
        // A transparent selector hides the grid's default press highlight.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read from the tapped view's tag, not looked up by position. This
                // only works if each card view carries its SubjectItem as its tag.
                SubjectModel.SubjectItem item = (SubjectModel.SubjectItem) view.getTag();
                ActionUtil.sendToTarget(getContext(), item.url);
            }
        });
    }

    /**
     * Must be called before the more link is tapped, because onClick reads mModel.more_url.
     */
    public void setData(SubjectModel model) {
        mModel = model;
        nameView.setText(model.title);
        adapter.setData(model.list);
        // Notifies the adapter after the data is replaced, so the grid redraws with the new list.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Only moreView is registered with this listener, and the check keeps any other caller
        // from opening the more link.
        if(v.equals(moreView)) {
            ActionUtil.sendToTarget(getContext(), mModel.more_url);
        }
    }

    /**
     * Binds one SubjectItem into each grid cell, using the item layout returned by getLayoutId.
     */
    public class MyAdapter extends AbstractAdapter<SubjectModel.SubjectItem> {

        public MyAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {

            return R.layout.layout_subject_quality_free_layout_item;
        }

        @Override
        public void initView(final int position, View convertView, SubjectModel.SubjectItem item) {
            ResourceImageView imageView = (ResourceImageView) convertView.findViewById(R.id.layout_subject_quality_free_layout_item_image);
            TextView labelTv = (TextView) convertView.findViewById(R.id.layout_subject_quality_free_layout_item_course_label);
            TextView titleTv = (TextView) convertView.findViewById(R.id.layout_subject_quality_free_layout_item_title_tv);
            TextView studentCountTv = (TextView) convertView.findViewById(R.id.layout_subject_quality_free_layout_item_student_count_tv);
            TextView coursePriceTextView = (TextView) convertView.findViewById(R.id.layout_subject_quality_free_layout_item_price_tv);
            // Requests an image sized for a 172 by 97 dp card, converted to pixels for the current
            // screen.
            imageView.setImageUrl(ImageUtil.handleImageUrl(item.pic_url, DipPixUtil.dip2px(mContext, 172.0F), DipPixUtil.dip2px(mContext, 97.0F)));
            titleTv.setText(item.title);
            labelTv.setText(item.course_type_name);
            studentCountTv.setText(item.student_count);
            String price = item.price;
            // Parses the price text to choose how it is shown. A numeric zero shows the free label
            // in green. Any other number shows in orange with a yuan sign, printed as a double, so
            // "99" becomes ￥99.0.
            try{
                final double doublePrice = Double.parseDouble(price);
                if (doublePrice == 0) {
                    coursePriceTextView.setText("免费");
                    coursePriceTextView.setTextColor(getResources().getColor(R.color.ns_green));
                } else {
                    coursePriceTextView.setText("￥" + doublePrice);
                    coursePriceTextView.setTextColor(getResources().getColor(R.color.ns_orange_600));
                }
            }catch(Exception ex){
                coursePriceTextView.setText("￥" + price);
                coursePriceTextView.setTextColor(getResources().getColor(R.color.ns_orange_600));
            }
        }
    }
}
