package com.common.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valravia.student.graduate.R;

/**
 * Confirm dialog with an optional title, a content text, a cancel and a confirm button and an
 * optional "don't remind" box. The setters return the dialog so calls can be chained. After a
 * button's listener has run, the dialog dismisses itself.
 */
public class AlertDialog extends Dialog implements View.OnClickListener {
    /** Type 0 is the normal dialog; type 3 draws the confirm button in the warning colour. */
    private static final int WARNING_TYPE = 3;

    /**
     * Called when a button is tapped, before the dialog dismisses itself.
     */
    public interface OnClickListener {
        void onClick(AlertDialog dialog);
    }

    private TextView mTitleView;
    private TextView mContentView;
    private TextView mCancelButton;
    private TextView mConfirmButton;
    private CheckBox mNoTipBox;
    private OnClickListener mCancelClickListener;
    private OnClickListener mConfirmClickListener;

    public AlertDialog(Context context) {
        this(context, 0);
    }

    public AlertDialog(Context context, int alertType) {
        super(context, R.style.alert_dialog);
        setContentView(R.layout.dialog_alert);
        mTitleView = (TextView) findViewById(R.id.dialog_alert_title);
        mContentView = (TextView) findViewById(R.id.dialog_alert_content);
        mCancelButton = (TextView) findViewById(R.id.dialog_alert_cancel);
        mConfirmButton = (TextView) findViewById(R.id.dialog_alert_confirm);
        mNoTipBox = (CheckBox) findViewById(R.id.dialog_alert_no_tip);
        mCancelButton.setOnClickListener(this);
        mConfirmButton.setOnClickListener(this);
        if (alertType == WARNING_TYPE) {
            mConfirmButton.setTextColor(context.getResources().getColor(R.color.dialog_warning));
        }
    }

    /**
     * A null or empty title hides the title line.
     */
    public AlertDialog setTitleText(String text) {
        mTitleView.setText(text);
        mTitleView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return this;
    }

    public AlertDialog setContentText(String text) {
        mContentView.setText(text);
        mContentView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return this;
    }

    public AlertDialog setContentGravity(int gravity) {
        mContentView.setGravity(gravity);
        return this;
    }

    public AlertDialog setCancelText(String text) {
        mCancelButton.setText(text);
        return this;
    }

    public AlertDialog setConfirmText(String text) {
        mConfirmButton.setText(text);
        return this;
    }

    public AlertDialog setCancelClickListener(OnClickListener listener) {
        mCancelClickListener = listener;
        return this;
    }

    public AlertDialog setConfirmClickListener(OnClickListener listener) {
        mConfirmClickListener = listener;
        return this;
    }

    public AlertDialog setCanceledOnTouchOutsidePanel(boolean cancel) {
        setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * Shows or hides the "don't remind" box.
     */
    public AlertDialog showNoTip(boolean show) {
        mNoTipBox.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public boolean isNoTipChecked() {
        return mNoTipBox.getVisibility() == View.VISIBLE && mNoTipBox.isChecked();
    }

    @Override
    public void onClick(View v) {
        OnClickListener listener = v == mConfirmButton ? mConfirmClickListener
                : mCancelClickListener;
        if (listener != null) {
            listener.onClick(this);
        }
        dismiss();
    }
}
