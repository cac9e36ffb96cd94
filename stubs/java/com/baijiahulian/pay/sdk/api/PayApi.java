// Stand-in for the pay SDK's billing service. It hands out a pay request for the chosen channel
// (a UnionPay transaction number or a WeChat prepay request named after the purchase) and never
// takes a payment itself: the channel stand-ins answer unpaid, so no order becomes paid.
package com.baijiahulian.pay.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baijiahulian.pay.sdk.api.model.ThirdPayModel;
import com.baijiahulian.pay.sdk.api.utils.AbsHttpResponse;
import com.baijiahulian.pay.sdk.api.utils.HttpResponseError;

public class PayApi {

    /**
     * 向第三方渠道下单，结果在主线程回调
     *
     * @param type "unionpay" 或 "weixinpay"
     */
    public static void payForThird(Context context, final long purchaseId, float price,
            final String type, final int requestCode, final AbsHttpResponse<ThirdPayModel> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (purchaseId <= 0) {
                    callback.onFailed(new HttpResponseError(2003000001, "订单不存在"), requestCode);
                    return;
                }
                ThirdPayModel model = new ThirdPayModel();
                model.data = new ThirdPayModel.Data();
                if ("unionpay".equals(type)) {
                    model.data.query_unionpays = new ThirdPayModel.UnionPayResult();
                    model.data.query_unionpays.tn = String.valueOf(purchaseId);
                } else if ("weixinpay".equals(type)) {
                    ThirdPayModel.WeixinResult weixin = new ThirdPayModel.WeixinResult();
                    weixin.appid = Constants.APP_ID;
                    weixin.prepayid = String.valueOf(purchaseId);
                    weixin.timestamp = String.valueOf(System.currentTimeMillis() / 1000);
                    model.data.query_weixin = weixin;
                }
                callback.onSuccess(model, requestCode);
            }
        });
    }
}
