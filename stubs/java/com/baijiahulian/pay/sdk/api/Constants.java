// Stand-in for the pay SDK's settings holder: the environment chosen through
// BJPay.setPayDeploy and the WeChat app id that the WeChat channel registers.
package com.baijiahulian.pay.sdk.api;

import com.baijiahulian.pay.sdk.BJPay;

public class Constants {
    public static BJPay.EnvironmentType ENVIRONMENT_TYPE = BJPay.EnvironmentType.TYPE_ONLINE;

    /**
     * 微信支付的 appid，由服务器下发后记下
     */
    public static String APP_ID;
}
