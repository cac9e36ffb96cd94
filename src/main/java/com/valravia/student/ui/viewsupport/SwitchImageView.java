/*
 * On/off switch drawn as a background image that toggles on tap. A tap first asks the optional
 * listener's click, which can veto the toggle by returning true. Any state change, whether from a
 * tap or from setOpen, goes through change, which swaps the background and then calls the
 * listener's after with the new state.
 */
package com.valravia.student.ui.viewsupport;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valravia.student.graduate.R;

/**
 * 开关
 */
public class SwitchImageView extends View implements View.OnClickListener{

    public interface OnCheckedChangeListener{
        boolean click(boolean curr);
        void after(boolean curr);
    }

    /**
     * Starts false, so init's change draws the off image; the listener is still null then, so
     * after is not called.
     */
    private boolean isOpen;

    private OnCheckedChangeListener mOnCheckedChangeListener;

    public SwitchImageView(Context context) {
        super(context);

        init();
    }

    public SwitchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public SwitchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener){
        this.mOnCheckedChangeListener = listener;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        // Setting the current value again does nothing and does not call after.
        if (isOpen != open) {
            this.isOpen = open;
            change();
        }
    }

    @Override
    public void onClick(View v) {
        if(this.mOnCheckedChangeListener != null){
            // A true return cancels the toggle; false flips the state and redraws.
            if (!mOnCheckedChangeListener.click(isOpen)) {
                this.isOpen = !this.isOpen;
                change();
            }
        }else{
            this.isOpen = !this.isOpen;
            change();
        }
    }

    private void init(){

        setOnClickListener(this);
        change();
    }

    private void change(){


        if(isOpen){
            setBackgroundResource(R.drawable.ic_switch_open);
        }else{
            setBackgroundResource(R.drawable.ic_switch_turnoff);
        }
        if(this.mOnCheckedChangeListener != null){
            mOnCheckedChangeListener.after(isOpen);
        }
    }

}
