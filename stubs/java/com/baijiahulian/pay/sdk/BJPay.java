// Stand-in for the bundled pay SDK's entry point (BJPay). The billing service is not rebuilt:
// this keeps the deploy and app settings it is given, and no call here makes an order paid.
package com.baijiahulian.pay.sdk;

import android.content.Context;

import com.baijiahulian.pay.sdk.api.Constants;

/**
 * 支付 SDK 入口：环境、应用类型与初始化
 */
public class BJPay {

    /**
     * 支付服务的部署环境
     */
    public enum EnvironmentType {
        TYPE_ONLINE, TYPE_BETA, TYPE_TEST
    }

    /**
     * 接入支付的应用
     */
    public enum AppType {
        APP_POSTGRADUATE
    }

    private static AppType sAppType;
    private static String sAppId;
    private static String sUserAgent;
    private static Context sContext;

    public static void setPayDeploy(EnvironmentType type) {
        Constants.ENVIRONMENT_TYPE = type;
    }

    public static void registerAppType(AppType type, String appId, String userAgent) {
        sAppType = type;
        sAppId = appId;
        sUserAgent = userAgent;
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }
}
