/*
 * Scans a QR code and opens what it points to. onResume starts the scanner unless a parse is
 * pending, onPause stops it, and a decoded text goes to QrcodeApi.getParse. A non-empty "url" in
 * the answer is opened through ActionUtil; otherwise, or on failure, a toast is shown. The screen
 * finishes after any answer, so each visit handles one code.
 */
package com.valravia.student.ui.activities;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.valravia.device.QrCodeScanner;
import com.valravia.student.api.QrcodeApi;
import com.valravia.student.common.action.ActionUtil;
import com.valravia.student.graduate.R;
import com.common.lib.http.HttpListener;
import com.common.lib.http.HttpResponse;
import com.common.lib.http.RequestParams;
import com.common.lib.navigation.NavBarLayout;
import com.common.lib.utils.ToastUtils;

/**
 * 扫一扫: the scanner hands back the code's text, QrcodeApi.getParse turns it into a link
 * (result "url") and ActionUtil opens it.
 */
public class CaptureActivity extends BaseActivity {

    private QrCodeScanner mScanner;
    /**
     * Set once a decoded text is sent and never cleared, because the screen finishes when the
     * answer comes; it keeps onResume from restarting the scanner while the request is pending.
     */
    private boolean mParsing;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_capture;
    }

    @Override
    protected void initBundleExtra() {
    }

    @Override
    protected void findViewById() {
    }

    @Override
    protected void initTitle(NavBarLayout navBarLayout) {
        navBarLayout.setHomeAsUp(this);
        navBarLayout.setTitle(R.string.capture_title);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Created in initData, which runs inside onCreate and so before the first onResume uses
        // it.
        mScanner = new QrCodeScanner(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!mParsing) {
            mScanner.start(new QrCodeScanner.Callback() {
                @Override
                public void onDecoded(String text) {
                    parse(text);
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mScanner.stop();
    }

    private void parse(String text) {
        mParsing = true;
        showProgressDialog(true);
        QrcodeApi.getParse(text, new HttpListener() {
            @Override
            public void onSucceed(HttpResponse result, RequestParams params) {
                JSONObject object = result.getResultJSONObject();
                // A missing result object or key gives null, which the branch below treats like an
                // empty link.
                final String url = object == null ? null : object.getString("url");
                // The toast, navigation and finish are posted with runOnUiThread, so they run on
                // the main thread whatever thread delivers the answer.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        if (TextUtils.isEmpty(url)) {
                            ToastUtils.showShortToast(CaptureActivity.this, R.string.capture_parse_failed);
                        } else {
                            ActionUtil.sendToTarget(CaptureActivity.this, url);
                        }
                        finish();
                    }
                });
            }

            @Override
            public void onFailure(int code, final String msg, RequestParams params) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        // Shows the server's message, or the generic parse-failed text when it is
                        // empty.
                        ToastUtils.showShortToast(CaptureActivity.this,
                                TextUtils.isEmpty(msg) ? getString(R.string.capture_parse_failed) : msg);
                        finish();
                    }
                });
            }
        });
    }
}
