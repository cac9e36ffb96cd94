package com.common.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valravia.student.graduate.R;

import java.util.List;

/**
 * Dialog with one tappable row per string. A tap reports the row's index to the listener and
 * dismisses the dialog, which can then be shown again.
 */
public class ListDialog extends Dialog {

    /**
     * Called with the index of the tapped row, before the dialog dismisses itself.
     */
    public interface OnClickListener {
        void onClick(ListDialog dialog, int which);
    }

    private LinearLayout mListLayout;
    private OnClickListener mListener;

    /**
     * @param type 0, the plain list, is the only type
     */
    public ListDialog(Context context, int type) {
        super(context, R.style.alert_dialog);
        setContentView(R.layout.dialog_list);
        setCanceledOnTouchOutside(true);
        mListLayout = (LinearLayout) findViewById(R.id.dialog_list_layout);
    }

    public ListDialog setList(List<String> list) {
        mListLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < list.size(); i++) {
            final int which = i;
            TextView row = (TextView) inflater.inflate(R.layout.dialog_list_item, mListLayout,
                    false);
            row.setText(list.get(i));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onClick(ListDialog.this, which);
                    }
                    dismiss();
                }
            });
            mListLayout.addView(row);
        }
        return this;
    }

    public ListDialog setConfirmClickListener(OnClickListener listener) {
        mListener = listener;
        return this;
    }
}
