/*
 * Banner that shows a news model's picture and cycles its item titles upward one at a time,
 * opening the title on screen when tapped. setFocusItem fills the first two titles and, unless the
 * data came from cache, starts the shared outToUp animation on the first container. Each animation
 * end moves the titles forward one slot and starts the animation again, so the loop runs until a
 * later setFocusItem drops the listener. nextIndex is shared by that loop and by the click
 * handler, which uses it to find the item being shown.
 */
package com.valravia.student.ui.viewsupport;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valravia.student.common.action.ActionUtil;
import com.valravia.student.graduate.R;
import com.valravia.student.model.NewsModel;
import com.umeng.analytics.MobclickAgent;

public class ScrollTextView extends FrameLayout{
    private TextView containerText3;
    private TextView containerText1;
    private TextView containerText2;
    private NetworkImageView imageView;
    private LinearLayout container1Layout;
    private LinearLayout container2Layout;
    private Animation outToUp;
    /**
     * Index of the title queued to appear next; the title on screen is the one before it, wrapping
     * to the last item at 0.
     */
    private int nextIndex = 0;
    public ScrollTextView(Context context) {
        super(context);

        init();
    }

    public ScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public ScrollTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }


    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.layout_scroll_textview, this);
        container1Layout = (LinearLayout) findViewById(R.id.fragment_person_homepage_container1);
        container2Layout = (LinearLayout) findViewById(R.id.fragment_person_homepage_container2);
        imageView = (NetworkImageView) findViewById(R.id.layout_scroll_textview_image);
        containerText3 = (TextView) findViewById(R.id.fragment_person_homepage_container_txt3);
        containerText1 = (TextView) findViewById(R.id.fragment_person_homepage_container_txt1);
        containerText2 = (TextView) findViewById(R.id.fragment_person_homepage_container_txt2);
        outToUp = AnimationUtils.loadAnimation(getContext(), R.anim.scroll_up);
        imageView.setAspectRatio(3.5f);
    }

    public void setFocusItem(final NewsModel focusModel, boolean isCache){


        // Stops any loop left from an earlier model. outToUp is shared, and its listener is
        // replaced below; it is dropped first, so the end that clearing reports restarts nothing.
        outToUp.setAnimationListener(null);
        container1Layout.clearAnimation();
        imageView.setImageUrl(focusModel.pic_url);
        // An empty list sets no titles and no click handler; the picture is still updated.
        if (focusModel.list.size() > 0) {
            // Reset so a new model starts from its first item, whatever the old loop left behind.
            nextIndex = 0;
            containerText1.setText(focusModel.list.get(0).title);
            if (focusModel.list.size()>1 ) {
                nextIndex++;
                containerText2.setText(focusModel.list.get(1).title);
                containerText3.setText(focusModel.list.get(1).title);
                // Cached data gets static titles only: the first item in text1, the second in
                // text2 and text3, with no scrolling.
                if (!isCache) {
                    // Without fill-after the container snaps back to its start position at each
                    // end, so the next run starts from the same place.
                    outToUp.setFillAfter(false);
                    outToUp.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            container1Layout.setVisibility(VISIBLE);
                            container2Layout.setVisibility(INVISIBLE);
                            if(focusModel.list.size() <= nextIndex){
                                nextIndex = 0;
                            }
                            // Trace with titles A, B, C: the first start writes B here, and the
                            // start after that writes C.
                            containerText3.setText(focusModel.list.get(nextIndex).title);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            container1Layout.setVisibility(INVISIBLE);
                            container2Layout.setVisibility(VISIBLE);
                            // Trace with A, B, C: the first end puts B into text1, moves nextIndex
                            // to 2 and puts C into text2; the next end puts C into text1, wraps
                            // nextIndex to 0 and puts A into text2, so the cycle repeats.
                            containerText1.setText(focusModel.list.get(nextIndex).title);
                            nextIndex++;
                            if(focusModel.list.size() <= nextIndex){
                                nextIndex = 0;
                            }
                            containerText2.setText(focusModel.list.get(nextIndex).title);
                            // Each run is restarted from its own end callback, which keeps the
                            // titles cycling.
                            container1Layout.startAnimation(outToUp);
                        }
                    });
                    container1Layout.startAnimation(outToUp);
                }
            }
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewsModel.NewsItem currentItem;
                    // nextIndex - 1 is the title now on screen. For example, with 3 items nextIndex = 0 maps to
                    // item 2 and nextIndex = 2 maps to item 1.
                    if(nextIndex == 0)
                        currentItem = focusModel.list.get(focusModel.list.size()-1);
                    else
                        currentItem = focusModel.list.get(nextIndex-1);
                    // Opens the item's url through ActionUtil, then records the click for
                    // analytics.
                    ActionUtil.sendToTarget(getContext(), currentItem.url);
                    MobclickAgent.onEvent(getContext(), "HomePageTab_InformationClick");
                }
            });

        }


    }
}
