/*
 * Card view that inflates a recommendation layout, lets callers set its title text, and opens the
 * class recommendation screen when tapped.
 */
package com.valravia.student.ui.viewsupport;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valravia.student.graduate.R;
import com.valravia.student.ui.utils.ActivityJumper;

public class ClassRecommendLayout extends FrameLayout {

    private TextView titleView;
    private Context mContext;

    public ClassRecommendLayout(Context context) {
        super(context);
        init(context);
    }

    public ClassRecommendLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ClassRecommendLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * All three constructors share this setup. The layout is inflated into this frame itself, so
     * the title lookup must come after inflation.
     */
    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(getContext()).inflate(R.layout.layou_class_recommend, this);
        titleView = (TextView) findViewById(R.id.layout_class_recommend_ky_tv);
        // The listener is on the whole frame, so a tap anywhere on the card starts the jump, using
        // the context passed to the constructor.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityJumper.intoClassRecommendActivity(mContext);
            }
        });
    }

    public void setTitleName(String titleName) {
        titleView.setText(titleName);
    }
}
