/*
 * HttpListener base that moves both outcomes onto the given activity's UI thread and dismisses its
 * progress dialog first. Subclasses implement only the one-argument onSucceed, while a failure
 * shows the server's message as a toast.
 */
package com.valravia.student.ui.activities.logon;

import com.valravia.student.ui.activities.BaseActivity;
import com.common.lib.http.HttpListener;
import com.common.lib.http.HttpResponse;
import com.common.lib.http.RequestParams;
import com.common.lib.utils.ToastUtils;

/**
 * 在界面线程处理结果；失败时提示服务器信息
 */
abstract class UiListener implements HttpListener {

    private final BaseActivity activity;

    UiListener(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs on the UI thread after the progress dialog is gone; the request params are not passed
     * on.
     */
    abstract void onSucceed(HttpResponse result);

    @Override
    public void onSucceed(final HttpResponse result, RequestParams params) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.dismissProgressDialog();
                onSucceed(result);
            }
        });
    }

    @Override
    public void onFailure(int code, final String msg, RequestParams params) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.dismissProgressDialog();
                ToastUtils.showShortToast(activity, msg);
            }
        });
    }
}
