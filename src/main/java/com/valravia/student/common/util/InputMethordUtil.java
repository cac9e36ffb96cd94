/*
 * Requests the soft keyboard for a given view.
 */
package com.valravia.student.common.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 输入法工具
 */
public class InputMethordUtil {

    /**
     * 为 view 弹出软键盘。context 为空（如页面已销毁）时不做任何事。
     */
    public static void showInputMethod(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Focus moves to the view first because showSoftInput expects the view that currently
            // has focus; SHOW_IMPLICIT marks the request as not coming directly from the user.
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
