// Stand-in for the pay SDK's answer to a third-party pay request: the UnionPay transaction
// number or the WeChat pay request, whichever channel was asked for.
package com.baijiahulian.pay.sdk.api.model;

public class ThirdPayModel {

    public Data data;

    public static class Data {
        public UnionPayResult query_unionpays;
        public WeixinResult query_weixin;
    }

    /**
     * 银联交易流水号
     */
    public static class UnionPayResult {
        public String tn;
    }

    /**
     * 微信支付请求参数
     */
    public static class WeixinResult {
        public String appid;
        public String partnerid;
        public String prepayid;
        public String packageValue;
        public String noncestr;
        public String timestamp;
        public String sign;
    }
}
