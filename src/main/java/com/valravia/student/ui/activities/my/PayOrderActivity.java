/*
 * Takes an order's purchase id from the intent and shows it. On a tap it hands the id to the
 * payment SDK's WeChat or UnionPay activity with request code REQUEST_PAY. When that activity
 * returns, onActivityResult turns the outcome into one broadcast and closes this page, so every
 * payment attempt ends the screen whatever its result.
 */
package com.valravia.student.ui.activities.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baijiahulian.pay.sdk.third.ThirdPayActivity;
import com.baijiahulian.pay.sdk.third.unionpay.UnionPayActivity;
import com.baijiahulian.pay.sdk.third.wx.WeixinPayActivity;
import com.common.lib.common.INotifyType;
import com.valravia.student.application.AppContext;
import com.valravia.student.graduate.R;
import com.valravia.student.ui.activities.BaseActivity;
import com.valravia.student.ui.utils.ActivityJumper;
import com.common.lib.navigation.NavBarLayout;

/**
 * 支付订单：选择微信或银联，由支付 SDK 的渠道页面完成支付。结果以 "ACTION_ORDER_LIST" 发出：
 * 支付成功 SUCCESS，失败或取消 FAILURE 并带 "message"；两者都带课程编号 "number"（从订单列表支付时未知，为空串）。
 */
public class PayOrderActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Lets onActivityResult ignore results that belong to other requests.
     */
    private static final int REQUEST_PAY = 1;

    /**
     * Kept as the raw string from the intent; it is shown as is and parsed only when a channel is
     * chosen.
     */
    private String mPurchaseId;
    private TextView mNumber;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay_order;
    }

    @Override
    protected void initBundleExtra() {
        mPurchaseId = getIntent().getStringExtra(ActivityJumper.EXTRA_PURCHASE_ID);
    }

    @Override
    protected void findViewById() {
        mNumber = (TextView) findViewById(R.id.activity_pay_order_number);
        findViewById(R.id.activity_pay_order_weixin).setOnClickListener(this);
        findViewById(R.id.activity_pay_order_unionpay).setOnClickListener(this);
    }

    @Override
    protected void initTitle(NavBarLayout navBarLayout) {
        navBarLayout.setHomeAsUp(this);
        navBarLayout.setTitle(R.string.pay_order_title);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mNumber.setText(getString(R.string.pay_order_number, mPurchaseId));
    }

    @Override
    public void onClick(View v) {
        // 支付 SDK 以 long 表示订单号，无法解析时为 0，由 SDK 报错
        long purchaseId = 0;
        // isDigitsOnly rejects signs and separators, so "12345" becomes 12345, while "-5" or "12
        // 345" leave purchaseId at 0.
        if (!TextUtils.isEmpty(mPurchaseId) && TextUtils.isDigitsOnly(mPurchaseId)) {
            purchaseId = Long.parseLong(mPurchaseId);
        }
        switch (v.getId()) {
        case R.id.activity_pay_order_weixin:
            WeixinPayActivity.launch(this, purchaseId, 0, REQUEST_PAY);
            break;
        case R.id.activity_pay_order_unionpay:
            UnionPayActivity.launch(this, purchaseId, 0, REQUEST_PAY);
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PAY) {
            return;
        }
        Bundle bundle = new Bundle();
        // The course number comes from this activity's own launch intent, not from the SDK result.
        String number = getIntent().getStringExtra(ActivityJumper.EXTRA_NUMBER);
        bundle.putString("number", number == null ? "" : number);
        if (resultCode == Activity.RESULT_OK) {
            AppContext.getBroadcast().sendBroadcast("ACTION_ORDER_LIST", INotifyType.SUCCESS, bundle);
        } else {
            // When the SDK returns no Intent, the message is null.
            bundle.putString("message", data == null ? null : data.getStringExtra(ThirdPayActivity.EXTRA_MSG));
            AppContext.getBroadcast().sendBroadcast("ACTION_ORDER_LIST", INotifyType.FAILURE, bundle);
        }
        // finish runs for success, failure and cancel alike.
        finish();
    }
}
