/*
 * Process-wide static configuration filled by init: version name and code from the package, a
 * device UUID, the dev, beta or official mode, the distribution channel and the screen metrics.
 * Order matters in init: initEnvironment sets isDebug and isBeta, and getChannel reads them to
 * choose official or test default channel values. Other classes read the public fields after init.
 * getEnvironmentName supplies the suffix AppContext uses to keep settings and database files per
 * environment.
 */
package com.valravia.student.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.valravia.student.utils.ChannelUtils;
import com.valravia.student.utils.DeviceUuidFactory;
import com.common.lib.utils.SharePreferenceUtil;
import com.umeng.analytics.AnalyticsConfig;

/**
 * 程序全局配置 <br/>
 */
public class AppConfig {
    /**
     * 版本名称
     */
    public static String APP_VERSION_NAME;
    /**
     * 版本号
     */
    public static int APP_VERSION_CODE;

    /**
     * 渠道号
     */
    public static String APP_CHANNEL;
    /**
     * 渠道ID
     */
    public static String APP_CHANNEL_ID;
    /**
     * 渠道标识
     */
    public static String APP_CHANNEL_TAG;

    /**
     * 当前版本环境类型
     */
    public static String ENVIRONMENT = "official";
    /**
     * 当前版本环境类型, 通过代码标识自动识别
     */
    public static boolean isDebug;
    /**
     * 当前版本环境类型, 通过代码标识自动识别
     */
    public static boolean isBeta;
    /**
     * 该设备的UUID
     */
    public static String UUID;

    /**
     * 屏幕宽度
     */
    public static int screenWidth;
    /**
     * 屏幕高度
     */
    public static int screenHeight;
    /**
     * 屏幕密度
     */
    public static float screenDensity;

    /**
     * The three mode names; getEnvironmentName returns one of them, and initEnvironment matches
     * stored values against them.
     */
    public static final String MODE_DEV = "dev";
    public static final String MODE_BETA = "beta";
    public static final String MODE_OFFICIAL = "official";

    public static final String APP_KEY = "YOUR_APP_KEY";

    /**
     * Called from MyApplication.onCreate and again from AppContext.initialize in the main process;
     * each run recomputes every field.
     */
    public static void init(Context context) {
        getAppInfo(context);
        UUID = getUUID(context);
        initEnvironment(context);
        getChannel(context);
        /* 获取屏幕参数 */
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        screenDensity = dm.density;

        System.getProperty("line.separator");
    }

    public static String getEnvironment() {
        return ENVIRONMENT;
    }

    public static String getEnvironmentName() {
        // Debug wins over beta: with both flags true the result is dev, and with both false it is
        // official.
        return isDebug ? MODE_DEV : (isBeta ? MODE_BETA : MODE_OFFICIAL);
    }

    /**
     * 获得应用信息
     *
     * @param context
     */
    private static void getAppInfo(Context context) {
        // If the lookup fails, the trace is printed and the version fields keep their earlier
        // values, which are null and 0 on the first run.
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(),
                            PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo != null) {
            APP_VERSION_NAME = packageInfo.versionName;
            APP_VERSION_CODE = packageInfo.versionCode;
        }
    }

    /**
     * 初始化环境
     *
     * @param context
     */
    private static void initEnvironment(Context context) {
        String environment;
        // When ENVIRONMENT is official the stored preference is skipped. Otherwise run_environment
        // in the environment preferences can override the constant, which is used when nothing is
        // stored.
        if (ENVIRONMENT.equals(MODE_OFFICIAL)) {
            environment = ENVIRONMENT;
        } else {
            SharePreferenceUtil sharePreferenceUtil = new SharePreferenceUtil(
                    context, "environment");
            environment = sharePreferenceUtil.getStringValue("run_environment",
                    null);

            if (environment == null) {
                environment = ENVIRONMENT;
            }
        }
        // Null or unrecognised names fall to dev mode, e.g. a stored "test" gives isDebug true and
        // isBeta false.
        if (environment == null) {
            isDebug = true;
            isBeta = false;
        } else if (MODE_DEV.equals(environment)) {
            isDebug = true;
            isBeta = false;
        } else if (MODE_BETA.equals(environment)) {
            isDebug = false;
            isBeta = true;
        } else if (MODE_OFFICIAL.equals(environment)) {
            isDebug = false;
            isBeta = false;
        } else {
            isDebug = true;
            isBeta = false;
        }

    }

    private static void getChannel(Context context) {

        // Defaults follow the mode just resolved: official mode gets one name and ID pair, dev and
        // beta get the test pair, and the tag is the name and ID joined.
        boolean isOfficial = (!isBeta && !isDebug);
        String channel = isOfficial ? "GenShuiXue" : "Test";
        String channelId = isOfficial ? "2100012" : "240001";
        String channelTag = channel + channelId;

        SharedPreferences preferences = context.getSharedPreferences("app_setting", Context.MODE_PRIVATE);
        String savedChannel = preferences.getString("CHANNEL", null);
        // The channel read by ChannelUtils is cached under CHANNEL in app_setting on the first
        // run, so later starts reuse the stored string; commit writes synchronously.
        if (TextUtils.isEmpty(savedChannel)) {
            savedChannel = ChannelUtils.getChannel(context);
            preferences.edit().putString("CHANNEL", savedChannel).commit();
        }

        // Array positions fill the fields: [0] channel, [1] ID, [2] tag, with each missing
        // position taking its default. For example, a two-element array keeps its own ID but gets
        // the default tag. A null or empty array uses all three defaults.
        String[] channels = ChannelUtils.getChannelArray(savedChannel);
        if (channels != null && channels.length > 0) {
            APP_CHANNEL = channels[0];
            if (channels.length > 1) {
                APP_CHANNEL_ID = channels[1];
            } else {
                APP_CHANNEL_ID = channelId;
            }

            if (channels.length > 2) {
                APP_CHANNEL_TAG = channels[2];
            } else {
                APP_CHANNEL_TAG = channelTag;
            }
        } else {

            //默认渠道
            APP_CHANNEL = channel;
            APP_CHANNEL_ID = channelId;
            APP_CHANNEL_TAG = channelTag;

        }

        // The resolved channel is passed on to the analytics configuration.
        AnalyticsConfig.setChannel(APP_CHANNEL);

        Log.d("AppConfig", "AppConfig > APP_CHANNEL:" + APP_CHANNEL
                + " APP_CHANNEL_ID:" + APP_CHANNEL_ID + " APP_CHANNEL_TAG:" + APP_CHANNEL_TAG);

    }

    private static String getUUID(Context context) {
        return new DeviceUuidFactory(context).getDeviceUuid().toString();
    }

}
