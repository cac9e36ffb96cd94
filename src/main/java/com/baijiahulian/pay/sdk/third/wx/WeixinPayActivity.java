/*
 * Runs one WeChat payment for a purchase. onCreate first checks through a throwaway IWXAPI that
 * the app is installed and supports the API. It then registers a local broadcast receiver and asks
 * the server through PayApi.payForThird for weixinpay parameters, which it copies into a PayReq
 * sent through msgApi. The payment outcome comes back as a local broadcast with code and msg
 * extras, which MyBroadcastReceiver maps onto the base class's results. The static
 * Constants.APP_ID is shared across payments: it is read at start and overwritten with whatever
 * app id the server returns.
 */
package com.baijiahulian.pay.sdk.third.wx;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.baijiahulian.pay.sdk.R;
import com.baijiahulian.pay.sdk.api.Constants;
import com.baijiahulian.pay.sdk.api.PayApi;
import com.baijiahulian.pay.sdk.api.model.ThirdPayModel;
import com.baijiahulian.pay.sdk.api.utils.AbsHttpResponse;
import com.baijiahulian.pay.sdk.api.utils.HttpResponseError;
import com.baijiahulian.pay.sdk.third.ThirdPayActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付
 */

public class WeixinPayActivity extends ThirdPayActivity {

    /**
     * Stays null until an app id is known; it is created either from the cached Constants.APP_ID
     * in onCreate or from the server's appid in onSuccess.
     */
    private IWXAPI msgApi = null;

    /**
     * Assigned only after both installation checks pass, so it is still null when onCreate
     * returned early; onDestroy uses that to decide whether to unregister.
     */
    private MyBroadcastReceiver mResultBroadcastReceiver;
    private LocalBroadcastManager mLocalBroadcastManager;

    private final static String TAG = WeixinPayActivity.class.getSimpleName();


    private static final String INTENT_IN_LONG_PURCHASE_ID = "purchase_id";
    private static final String INTENT_IN_FLOAT_PRICE = "price";

    @Override
    public String getTAG() {
        return TAG;
    }

    /**
     * Starts this screen for a result; onCreate reads back the two extras, and missing ones
     * default to 0.
     */
    public static void launch(Activity activity, long purchaseId, float price, final int requestCode) {
        Intent intent = new Intent(activity, WeixinPayActivity.class);
        intent.putExtra(INTENT_IN_LONG_PURCHASE_ID, purchaseId);
        intent.putExtra(INTENT_IN_FLOAT_PRICE, price);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long purchaseId = getIntent().getLongExtra(INTENT_IN_LONG_PURCHASE_ID, 0);
        float price = getIntent().getFloatExtra(INTENT_IN_FLOAT_PRICE, 0);

        //先判断是否安装了微信
        IWXAPI api = WXAPIFactory.createWXAPI(this, null);
        // Both checks return before the receiver is registered, so an early exit leaves nothing to
        // unregister.
        if (!api.isWXAppInstalled()) {
            setErrorResult(1003023015, getString(R.string.pay_sdk_pay_wx_not_installed));
            return;
        }

        if (!api.isWXAppSupportAPI()) {
            setErrorResult(1003023016, getString(R.string.pay_sdk_pay_wx_api_not_support));
            return;
        }

        // The receiver is registered before the server request is made, so that the result
        // broadcast cannot arrive before anything is listening for it.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        mResultBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.baijiahulian.pay.wxpay");
        mLocalBroadcastManager.registerReceiver(mResultBroadcastReceiver, intentFilter);

        // When an earlier payment already cached an app id, the app is registered up front;
        // otherwise registration waits for the server's appid.
        if (!TextUtils.isEmpty(Constants.APP_ID)) {
            String appId = Constants.APP_ID;
            msgApi = WXAPIFactory.createWXAPI(this, appId);
            msgApi.registerApp(appId);
        }

        PayApi.payForThird(this, purchaseId, price, "weixinpay", -1, new AbsHttpResponse<ThirdPayModel>() {

            @Override
            public void onSuccess(@NonNull ThirdPayModel result, int localRequestCode) {
                ThirdPayModel.WeixinResult weixin = result.data.query_weixin;
                if (weixin == null) {
                    // A response without the weixin block gives 1003023008 with the server-error
                    // message, and no request is sent.
                    setErrorResult(1003023008, getString(R.string.pay_sdk_server_api_error));
                } else {
                    // 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
                    if (msgApi == null || !TextUtils.equals(weixin.appid, Constants.APP_ID)) {
                        Constants.APP_ID = weixin.appid;
                        msgApi = WXAPIFactory.createWXAPI(WeixinPayActivity.this, weixin.appid);
                        msgApi.registerApp(weixin.appid);
                    }
                    // All seven fields are copied unchanged from the server response, and the
                    // request goes out through msgApi, which is registered under the same appid.
                    PayReq req = new PayReq();
                    req.appId = weixin.appid;
                    req.partnerId = weixin.partnerid;
                    req.prepayId = weixin.prepayid;
                    req.packageValue = weixin.packageValue;
                    req.nonceStr = weixin.noncestr;
                    req.timeStamp = weixin.timestamp;
                    req.sign = weixin.sign;
                    msgApi.sendReq(req);
                }

            }

            @Override
            public void onFailed(@NonNull HttpResponseError error, int localRequestCode) {
                setErrorResult(error.getCode(), error.getReason());
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates; the WeChat result does not come through here but through the broadcast.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A screen left before any result came still holds its receiver; it is dropped here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mResultBroadcastReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(mResultBroadcastReceiver);
        }
    }

    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without a code extra reads as -1 and falls to the default branch as
            // error -1 carrying msg.
            int errCode = intent.getIntExtra("code", -1);
            String errMsg = intent.getStringExtra("msg");
            // Unregistering on the first broadcast means only one result is handled per screen.
            mLocalBroadcastManager.unregisterReceiver(mResultBroadcastReceiver);
            // 取值见微信SDK的BaseResp.ErrCode
            switch (errCode) {
                case 0:
                    setSuccessResult();
                    break;
                case -2:
                    setCancelResult();
                    break;
                // -5 is reported with the same code and message as the API-support check in
                // onCreate.
                case -5:
                    setErrorResult(1003023016, getString(R.string.pay_sdk_pay_wx_api_not_support));
                    break;
                default:
                    setErrorResult(-1, errMsg);
                    break;
            }
        }
    }
}
