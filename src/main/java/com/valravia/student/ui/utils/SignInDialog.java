/*
 * Shows a popup after a sign-in with the credits gained, the total credits and a quote. Callers
 * chain the setters and then call show(), because onCreate copies the values into the views only
 * once, on first creation. Opening applies the saved window alpha and plays the in animation.
 * Every way of closing (back key, outside touch, a tap on the content, or dismissWithAnimation)
 * plays the out animation first, and the animation's end performs the real close. mCloseFromCancel
 * records whether that close is Dialog.cancel or Dialog.dismiss.
 */
package com.valravia.student.ui.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.TextView;

import com.valravia.student.graduate.R;
import com.common.lib.dialog.OptAnimationLoader;

public class SignInDialog extends Dialog implements View.OnClickListener {

    // 签到弹窗主界面
    private View mDialogView;
    private AnimationSet mModalInAnim,mModalOutAnim; 
    private TextView obtainCreditTv,totalCreditTv,everydayQuotes; 
    private View mDashGap;
    /**
     * Saved in onCreate and reapplied in onStart.
     */
    private float windowAlpha;
    
    private String mObtainCreditStr;
    private String mTotalCreditFormat;
    private String mEverydayQuotesStr;
    
    private int mObtainCreditInt;
    private int mTotalCreditInt;
    
    // 每日箴言
    private String[] quotes;
    /**
     * Set just before the out animation starts and read when it ends, to choose between the real
     * cancel and dismiss.
     */
    private boolean mCloseFromCancel;
    
    public SignInDialog(Context context) {
        super(context, R.style.alert_dialog);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // dialog 进入动画
        mModalInAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), com.comon.lib.dialog.R.anim.dialog_in);
        // dialog 退出动画
        mModalOutAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_out);
        mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posting runs the hide and close after the animation callback has returned
                // instead of inside it.
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        mDialogView.setVisibility(View.GONE);
                        if(mCloseFromCancel){
                            // super is called directly because this class overrides cancel() to
                            // start the out animation, and calling it here would restart the
                            // animation instead of closing.
                            SignInDialog.super.cancel();
                        }else{
                            SignInDialog.super.dismiss();
                        }
                    }
                });
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        // The format string is loaded once, and the total is filled into it in onCreate.
        mTotalCreditFormat = context.getResources().getString(R.string.dialog_total_credits);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_everyday_sign_in_dialog);
        // The content frame holds the whole layout, so a tap anywhere on it reaches onClick and
        // closes the dialog.
        mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        mDialogView.setOnClickListener(this);
        obtainCreditTv = (TextView) findViewById(R.id.layout_everyday_sign_in_dialog_obtain_credit_tv);
        totalCreditTv = (TextView) findViewById(R.id.layout_everyday_sign_in_dialog_total_credit_tv);
        everydayQuotes = (TextView) findViewById(R.id.layout_everyday_sign_in_dialog_everyday_quotes_tv);
        mDashGap = findViewById(R.id.layout_everyday_sign_in_dialog_dashgap);
        // Drawing this view in a software layer keeps dashed strokes rendered as dashes, which
        // hardware acceleration may not do.
        mDashGap.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The count is wrapped in a font tag so that only the number is colored. For example, 5
        // shows as 你获得 5 学分.
        obtainCreditTv.setText(Html.fromHtml("你获得 <font color=#fc6c30>"+ mObtainCreditInt+"</font> 学分"));
        // The format gets the total as its only argument.
        totalCreditTv.setText(String.format(mTotalCreditFormat, mTotalCreditInt));
        everydayQuotes.setText(mEverydayQuotesStr);
        // 记录窗口透明度，onStart 时恢复
        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        windowAlpha = wlp.alpha;
    }

    @Override
    protected void onStart() {
        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        wlp.alpha = windowAlpha;
        getWindow().setAttributes(wlp);
        mDialogView.setVisibility(View.VISIBLE);
        mDialogView.startAnimation(mModalInAnim);
    }

    @Override
    public void cancel() {
        // Dialog routes the back key and outside touches through cancel(), so these closes also
        // animate and then end in the real cancel.
        dismissWithAnimation(true);
    }

    /**
     * Dismiss the sign in dialog
     */
    public void dismissWithAnimation() {
        dismissWithAnimation(false);
    }

    /**
     * The flag is stored before the animation starts, so onAnimationEnd reads the value for this
     * close.
     */
    private void dismissWithAnimation(boolean fromCancel) {
        mCloseFromCancel = fromCancel;
        mDialogView.startAnimation(mModalOutAnim);
    }

    @Override
    public void onClick(View v) {
        dismissWithAnimation(false);
    }

    /**
     * Each setter returns this for chaining. Its value only reaches the views if it is set before
     * the first show().
     */
    public SignInDialog setObtainCredit(int obtainCredit) {
        this.mObtainCreditInt = obtainCredit;
        return this;
    }

    public SignInDialog setTotalCredit(int totalCredit) {
        this.mTotalCreditInt = totalCredit;
        return this;
    }

    public SignInDialog setEverydayQuotes(String everydayQuotes) {
        this.mEverydayQuotesStr = everydayQuotes;
        return this;
    }
    
    
}
