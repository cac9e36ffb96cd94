// Stand-in for the pay SDK's base of its channel screens (WeChat, UnionPay): each channel screen
// ends by handing its outcome to the screen that launched it.
package com.baijiahulian.pay.sdk.third;

import android.app.Activity;
import android.content.Intent;

/**
 * 第三方支付页面的基类。结果：RESULT_OK 支付成功，RESULT_CANCELED 取消，
 * RESULT_ERROR 失败（extra "code"、"msg"）。
 */
public abstract class ThirdPayActivity extends Activity {

    public static final int RESULT_ERROR = RESULT_FIRST_USER;
    public static final String EXTRA_CODE = "code";
    public static final String EXTRA_MSG = "msg";

    public abstract String getTAG();

    protected void setSuccessResult() {
        setResult(RESULT_OK);
        finish();
    }

    protected void setCancelResult() {
        setResult(RESULT_CANCELED);
        finish();
    }

    protected void setErrorResult(int code, String msg) {
        Intent data = new Intent();
        data.putExtra(EXTRA_CODE, code);
        data.putExtra(EXTRA_MSG, msg);
        setResult(RESULT_ERROR, data);
        finish();
    }
}
