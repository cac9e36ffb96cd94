/*
 * Provides a static front end for collecting analytics events and reporting them. initSDK must run
 * first: it stores the context and appInfo that initSystemInfo and getDb read, registers a network
 * listener that flushes MessageManager when connectivity returns, sets the upload url and report
 * mode, and sends messages already stored in the database. Page lifecycle calls are forwarded to
 * ActivityStatistics, keyed by the page's simple class name and hex hashCode. onEvent builds a
 * Message and queues it in MessageManager, and startTimeTask runs periodic uploads from local
 * storage. release undoes all of this and clears the static state, so initSDK has to be called
 * again afterwards.
 */
package com.valravia.hubble.sdk;

import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.valravia.hubble.sdk.api.ServerAPI;
import com.valravia.hubble.sdk.mananger.MessageManager;
import com.valravia.hubble.sdk.model.AppInfo;
import com.valravia.hubble.sdk.model.LogLevel;
import com.valravia.hubble.sdk.model.Message;
import com.valravia.hubble.sdk.model.ReportMode;
import com.valravia.hubble.sdk.model.SystemInfo;
import com.valravia.hubble.sdk.statistics.ActivityStatistics;
import com.valravia.hubble.sdk.utils.Logger;
import com.valravia.hubble.sdk.utils.NetworkUtil;
import com.valravia.hubble.sdk.utils.TimeTask;
import com.valravia.plugins.database.DbUtils;

import java.util.HashMap;

/**
 *  hubble数据采集sdk
 *  
 *  使用方法：
 *  0、SDK使用前，调用HubbleStatisticsSDK.initSDK(Context context, AppInfo appInfo, ReportMode reportMode)方法进行初始化操作
 *  1、在onCreate()方法中调用HubbleStatisticsSDK.onCreate(Context context, String sku, boolean isAutoSend)，并在onDestroy()方法中调用HubbleStatisticsSDK.onDestroy(Context context)方法
 *  2、在onResume()方法中调用HubbleStatisticsSDK.onResume(Context context)，并在onPause()方法中调用HubbleStatisticsSDK.onPause(Context context)方法
 *  3、在需要埋点的地方调用HubbleStatisticsSDK.onEvent(Context context, String eventType, String eventId, String eventTag, HashMap <String, String> param)方法
 *  4、HubbleStatisticsSDK类中不提供在Application中自动配置功能，建议在Application中的onCreate方法中手动配置
 */
public class HubbleStatisticsSDK {
    /**
     * Set by initSDK and read by getContext, initSystemInfo and getDb; release clears it. Being
     * static, it keeps whatever Context was passed alive until release.
     */
    private static Context context;
    /**
     * A single mutable object shared with the caller; the setUserId, setCityId, setLongitude and
     * setLatitude setters write straight into its fields. It is null before initSDK and after
     * release, which those setters check and log.
     */
    private static AppInfo appInfo;
    private static SystemInfo systemInfo;
    /**
     * Created lazily by getDb and closed and cleared by release.
     */
    private static DbUtils db;
    /**
     * Created on the first startTimeTask, reused across stop and start, and dropped only by
     * release.
     */
    private static TimeTask timeTask;

    private static final String DB_NAME = "hubble_db";
    private static final int DB_VERSION = 1;

    /**
     * 单位秒，默认5s
     */
    private static int delayCount = 5;
    /**
     * Batch size read through getReportCount; default 5, and the setter applies no range check.
     */
    private static int reportCount = 5;
    /**
     * Registered by both initSDK overloads and unregistered by release. On any state change it
     * sends only when NetworkUtil reports a connection.
     */
    private static NetworkUtil.OnNetworkStateChange onNetworkStateChange = new NetworkUtil.OnNetworkStateChange() {
        @Override
        public void onNetworkStateChange() {
            if (NetworkUtil.isConnected()) {
                MessageManager.getInstance().sendMessage();
            }
        }
    };


    /**
     * 初始化sdk，使用sdk之前，必须要调用这个方法，最好在Application中调用，越早越好
     * @param context Context
     * @param url 上报地址
     * @param appInfo appInfo
     * @param reportMode 上报方式(单条上报或批量上报)
     */
    public static void initSDK(Context context, String url, AppInfo appInfo, ReportMode reportMode) {
        // Both fields are assigned before initSystemInfo because it reads the context and
        // appInfo.deviceId.
        HubbleStatisticsSDK.context = context;
        HubbleStatisticsSDK.appInfo = appInfo;
        initSystemInfo();
        NetworkUtil.registerNetworkReceiver(onNetworkStateChange);
        MessageManager.getInstance().setUrl(url);
        MessageManager.getInstance().setReportMode(reportMode);
        // Called after url and mode are set, so messages stored by an earlier run are sent to the
        // configured endpoint in the configured mode.
        MessageManager.getInstance().sendMessageByDatabase();
    }
    /**
     * 初始化sdk，使用sdk之前，必须要调用这个方法，最好在Application中调用，越早越好
     * @param context Context
     * @param appInfo appInfo
     * @param reportMode 上报方式(单条上报或批量上报)
     */
    public static void initSDK(Context context, AppInfo appInfo, ReportMode reportMode) {
        HubbleStatisticsSDK.context = context;
        HubbleStatisticsSDK.appInfo = appInfo;
        initSystemInfo();
        NetworkUtil.registerNetworkReceiver(onNetworkStateChange);
        String url;
        // environment 0 selects the production endpoint; any other value, for example 1, selects
        // the test endpoint.
        if (appInfo.environment == 0) {
            url = "http://report.example/batch_event.gif"; // 线上环境
        } else {
            url = "http://test-report.example/batch_event.gif"; // 测试环境
        }
        MessageManager.getInstance().setUrl(url);
        MessageManager.getInstance().setReportMode(reportMode);
        MessageManager.getInstance().sendMessageByDatabase();
    }

    /**
     * hubble SDK初始化结束后，主动开启从本地数据取数据上报的机制
     * （建议在用户进入app授权过sdk所需权限以后立即调用）
     */
    public static void startTimeTask() {
        // Repeated calls reuse the same instance and call start on it again.
        if (timeTask == null) {
            timeTask = new TimeTask();
        }
        timeTask.start();
    }

    /**
     * hubble SDK stop
     * （建议在用户退出app前调用）
     */
    public static void stopTimeTask() {
        // Does nothing if startTimeTask was never called or release already dropped the task.
        if (timeTask != null) {
            timeTask.stop();
        }
    }

    /**
     * 设置自动取数上报的时间间隔，单位分钟
     * @param interval Interval
     */
    public static void setTimeTaskInterval(int interval) {
        // The static interval is set first so that the restart below picks it up; a task that is
        // stopped only uses the new interval on its next start.
        TimeTask.setInterval(interval);
        if (timeTask != null && timeTask.isWorking()) {
            timeTask.stop();
            timeTask.start();
        }
    }

    /**
     * # 获取context
     * @return context
     */
    public static Context getContext() {
        return context;
    }

    /**
     * # 获取appInfo
     * @return appInfo
     */
    public static AppInfo getAppInfo() {
        return appInfo;
    }

    /**
     * 设置用户id
     * @param userId User ID
     */
    public static void setUserId(String userId) {
        if (appInfo != null) {
            appInfo.userId = userId;
        } else {
            Logger.e("appInfo is null!");
        }
    }

    /**
     * 设置城市id
     * @param cityId City ID
     */
    public static void setCityId(String cityId) {
        if (appInfo != null) {
            appInfo.cityId = cityId;
        } else {
            Logger.e("appInfo is null!");
        }
    }

    /**
     * 获取systemInfo
     * @return systemInfo
     */
    public static SystemInfo getSystemInfo() {
        return systemInfo;
    }

    /**
     * 获取DbUtils的实例
     * @return DbUtils
     */
    public static DbUtils getDb() {
        // Double-checked creation under the class lock. It needs context to be set by initSDK
        // first. The upgrade callback is empty, so raising DB_VERSION runs no migration step here.
        if (db == null) {
            synchronized (HubbleStatisticsSDK.class) {
                if (db == null) {
                    // 创建数据库
                    db = DbUtils.create(context, DB_NAME, DB_VERSION, new DbUtils.DbUpgradeListener() {
                        @Override
                        public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {

                        }
                    });
                }
            }
        }
        return db;
    }

    /**
     * 设置log模式
     * @param logLevel 调试模式：LogLevel.LEVEL_LONG(默认关闭)；发布模式：LogLevel.LEVEL_CLOSE(默认关闭)
     */
    public static void setDebug(LogLevel logLevel) {
        Logger.setDebug(logLevel);
    }

    /**
     * 设置是否监测多个Activity的埋点数据（默认为false）
     * 注意：因Activity生命周期会相互交叉，在多Activity切换的时候不要使用这个参数
     * @param isMultipleActivity 是否监测多个Activity的埋点数据
     */
    public static void setMultipleActivity(boolean isMultipleActivity) {
        ActivityStatistics.setMultipleActivity(isMultipleActivity);
    }

    /**
     * 设置是否限制网络上报（设置完请马上调用startTimeTask()方法）
     * @param isRestrict 是否限制数据上报(默认false)
     */
    public static void setRestrictNetwork(boolean isRestrict) {
        NetworkUtil.setRestrictNetwork(isRestrict);
    }

    /**
     * 设置可以上报的网络（需调用setRestrictNetwork(true)方法才有效）
     * @param type 网络类型
     */
    public static void setReportNetwork(int type) {
        NetworkUtil.setNetworkType(type);
    }

    /**
     * 设置数据上报的方式
     * @param reportMode 数据上报方式
     */
    public static void setReportMode(ReportMode reportMode) {
        MessageManager.getInstance().setReportMode(reportMode);
    }

    /**
     * 单位秒，默认5s
     * @param delayCount delayCount
     */
    public static void setDelayCount(int delayCount) {
        // Stored as given, with no range check; getDelayCount returns it.
        HubbleStatisticsSDK.delayCount = delayCount;
    }

    /**
     * 返回给服务器用的时间差
     * @return return delay time difference
     */
    public static int getDelayCount() {
        return delayCount;
    }

    /**
     * 设置经度
     * @param longitude longitude
     */
    public static void setLongitude(String longitude) {
        if (appInfo != null) {
            appInfo.longitude = longitude;
        } else {
            Logger.e("appInfo is null!");
        }
    }

    /**
     * 设置纬度
     * @param latitude latitude
     */
    public static void setLatitude(String latitude) {
        if (appInfo != null) {
            appInfo.latitude = latitude;
        } else {
            Logger.e("appInfo is null!");
        }
    }

    /**
     * 外部设置使用的变量,用来设置批量发送的数据量.默认是5条
     * @param reportCount report Count
     */
    public static void setReportCount(int reportCount) {
        HubbleStatisticsSDK.reportCount = reportCount;
    }

    /**
     * 获取批量上传的数据量
     * @return report Count
     */
    public static int getReportCount() {
        return reportCount;
    }

    /**
     * 页面创建时调用
     * @param context 当前Activity
     * @param sku 当前页面url
     * @param isAutoSend Active 是否自动发送(页面跳转是自动发生jumppage页面跳转事件,该次跳转数据是否自动完成发送给server)
     */
    public static void onCreate(Context context, String sku, boolean isAutoSend) {
        if (context != null) {
            // The page key is the simple class name plus the hashCode in hex; for example, a
            // hashCode of 255 gives ff. Two live instances of the same Activity class are
            // therefore tracked separately, and the same context must be passed to every later
            // lifecycle call for the keys to match.
            ActivityStatistics.onCreate(context.getClass().getSimpleName(), Integer.toHexString(context.hashCode()), sku, isAutoSend);
        } else {
            Logger.e("context is null!");
        }
    }

    /**
     * 以hashCode标识Fragment实例
     * @param fragment 当前Fragment
     * @param sku 当前页面url
     * @param isAutoSend Active 是否自动发送(页面跳转是自动发生jumppage页面跳转事件,该次跳转数据是否自动完成发送给server)
     */
    public static void onCreate(Fragment fragment, String sku, boolean isAutoSend) {
        if (fragment != null) {
            // Fragments are keyed the same way as Activities, using the support-library Fragment.
            ActivityStatistics.onCreate(fragment.getClass().getSimpleName(), Integer.toHexString(fragment.hashCode()), sku, isAutoSend);
        } else {
            Logger.e("fragment is null!");
        }
    }

    /**
     * # 启动模式为singleTop的页面，通过点击通知栏消息唤出，这种情况可能不走Activity的生命周期
     * @param context 当前Activity
     * @param sku 当前页面url
     * @param isAutoSend Active 是否自动发送(页面跳转是自动发生jumppage页面跳转事件,该次跳转数据是否自动完成发送给server)
     */
    public static void onNewIntent(Context context, String sku, boolean isAutoSend) {
        if (context != null) {
            // Covers a page that is brought back without going through onCreate, using the same
            // key scheme so later onResume and onPause calls match.
            ActivityStatistics.onNewIntent(context.getClass().getSimpleName(), Integer.toHexString(context.hashCode()), sku, isAutoSend);
        } else {
            Logger.e("context is null!");
        }
    }

    /**
     * 页面onResume时调用
     * @param context 当前Activity
     */
    public static void onResume(Context context) {
        if (context != null) {
            ActivityStatistics.onResume(context.getClass().getSimpleName(), Integer.toHexString(context.hashCode()));
        } else {
            Logger.e("context is null!");
        }
    }

    /**
     * 以hashCode标识Fragment实例
     * @param fragment 当前Fragment
     */
    public static void onResume(Fragment fragment) {
        if (fragment != null) {
            ActivityStatistics.onResume(fragment.getClass().getSimpleName(), Integer.toHexString(fragment.hashCode()));
        } else {
            Logger.e("fragment is null!");
        }
    }

    /**
     * 页面onPause时调用
     * @param context 当前Activity
     */
    public static void onPause(Context context) {
        if (context != null) {
            ActivityStatistics.onPause(context.getClass().getSimpleName(), Integer.toHexString(context.hashCode()));
        } else {
            Logger.e("context is null!");
        }
    }

    /**
     * 以hashCode标识Fragment实例
     * @param fragment 当前Fragment
     */
    public static void onPause(Fragment fragment) {
        if (fragment != null) {
            ActivityStatistics.onPause(fragment.getClass().getSimpleName(), Integer.toHexString(fragment.hashCode()));
        } else {
            Logger.e("fragment is null!");
        }
    }

    /**
     * 页面onStop时调用
     * @param context 当前Activity
     */
    public static void onStop(Context context) {
        if (context != null) {
            ActivityStatistics.onStop(context.getClass().getSimpleName(), Integer.toHexString(context.hashCode()));
        } else {
            Logger.e("context is null!");
        }
    }

    /**
     * 以hashCode标识Fragment实例
     * @param fragment 当前Fragment
     */
    public static void onStop(Fragment fragment) {
        if (fragment != null) {
            ActivityStatistics.onStop(fragment.getClass().getSimpleName(), Integer.toHexString(fragment.hashCode()));
        } else {
            Logger.e("fragment is null!");
        }
    }

    /**
     * 页面onDestroy时调用
     * @param context 当前Activity
     */
    public static void onDestroy(Context context) {
        if (context != null) {
            ActivityStatistics.onDestroy(context.getClass().getSimpleName(), Integer.toHexString(context.hashCode()));
        } else {
            Logger.e("context is null!");
        }
    }

    /**
     * 以hashCode标识Fragment实例
     * @param fragment 当前Fragment
     */
    public static void onDestroy(Fragment fragment) {
        if (fragment != null) {
            ActivityStatistics.onDestroy(fragment.getClass().getSimpleName(), Integer.toHexString(fragment.hashCode()));
        } else {
            Logger.e("fragment is null!");
        }
    }

    /**
     * 提供主动上报页面跳转数据的接口，用于某些特殊情况通过其他回调才能拿到pageUrl的情况，
     * 比如webView的shouldOverrideUrlLoading方法
     * @param context 当前Activity
     * @param sku 当前页面url
     * @param pageType 页面类型
     * @param pageUrl 页面url
     */
    public static void initiativeReportJumpStatistics(Context context, String sku, String pageType, String pageUrl) {
        if (context != null) {
            // Reports a jump at a moment the caller chooses rather than from a lifecycle callback,
            // under the same class-name and hashCode key.
            ActivityStatistics.initiativeReport(context.getClass().getSimpleName(), Integer.toHexString(context.hashCode()), sku, pageType, pageUrl);
        } else {
            Logger.e("context is null!");
        }
    }

    /**
     * 提供主动上报页面跳转数据的接口，用于某些特殊情况通过其他回调才能拿到pageUrl的情况，
     * 比如webView的shouldOverrideUrlLoading方法
     * @param fragment 当前Fragment
     * @param sku 当前页面url
     * @param pageType 页面类型
     * @param pageUrl 页面url
     */
    public static void initiativeReportJumpStatistics(Fragment fragment, String sku, String pageType, String pageUrl) {
        if (fragment != null) {
            ActivityStatistics.initiativeReport(fragment.getClass().getSimpleName(), Integer.toHexString(fragment.hashCode()), sku, pageType, pageUrl);
        } else {
            Logger.e("fragment is null!");
        }
    }

    /**
     * 这是点击或者行为时期回调接口
     * @param context 上下文
     * @param eventType 事件类型
     * @param eventId 事件id
     * @param eventTag 事件Tag
     * @param param 参数
     */
    public static void onEvent(Context context, String eventType, String eventId, String eventTag, HashMap<String, String> param) {
        // Validation comes first. An empty or null eventType or eventId throws, whereas the
        // lifecycle methods only log a null argument.
        if (TextUtils.isEmpty(eventType) || TextUtils.isEmpty(eventId)) {
            throw new IllegalArgumentException("eventType or eventId is null!");
        }

        // A null map is replaced by a new one. A non-null map belongs to the caller and is changed
        // in place, with its class, event_id and event_tag keys overwritten.
        if (param == null) {
            param = new HashMap<>();
        }
        param.put("class", context.getClass().getSimpleName());
        param.put("event_id", eventId);
        // A null or empty tag is stored as an empty string, so the key is always present.
        param.put("event_tag", TextUtils.isEmpty(eventTag) ? "" : eventTag);

        Message message = new Message();
        message.setEventType(eventType);
        message.setParam(param);

        // MessageManager decides, according to its report mode, whether this message is sent alone
        // or batched.
        MessageManager.getInstance().addMessage(message);
    }

    /**
     * 这是点击或者行为时期回调接口
     * @param fragment 当前Fragment
     * @param eventType 事件类型
     * @param eventId 事件id
     * @param eventTag 事件Tag
     * @param param 参数
     */
    public static void onEvent(Fragment fragment, String eventType, String eventId, String eventTag, HashMap<String, String> param) {
        if (TextUtils.isEmpty(eventType) || TextUtils.isEmpty(eventId)) {
            throw new IllegalArgumentException("eventType or eventId is null!");
        }

        if (param == null) {
            param = new HashMap<>();
        }
        param.put("class", fragment.getClass().getSimpleName());
        param.put("event_id", eventId);
        param.put("event_tag", TextUtils.isEmpty(eventTag) ? "" : eventTag);

        Message message = new Message();
        message.setEventType(eventType);
        message.setParam(param);

        MessageManager.getInstance().addMessage(message);
    }

    /**
     * 内存释放的方法
     */
    public static void release() {
        // Each component is released first, then the timer is stopped and dropped, and finally the
        // static fields are cleared and the database is closed.
        ServerAPI.release();
        ActivityStatistics.release();
        MessageManager.release();
        NetworkUtil.unregisterNetworkReceiver();

        if (timeTask != null) {
            timeTask.stop();
            timeTask = null;
        }

        context = null;
        appInfo = null;
        systemInfo = null;
        // The database is closed only if getDb ever created it.
        if (db != null) {
            db.close();
        }
        db = null;
    }

    /**
     * 初始化系统信息并且缓存
     */
    private static void initSystemInfo() {
        // A new SystemInfo is built on every initSDK call, replacing any earlier one.
        systemInfo = new SystemInfo();
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // Screen width and height are the default display's pixel dimensions, stored as strings.
        wm.getDefaultDisplay().getMetrics(dm);
        systemInfo.deviceWidth = String.valueOf(dm.widthPixels);
        systemInfo.deviceHeight = String.valueOf(dm.heightPixels);
        systemInfo.version = android.os.Build.VERSION.RELEASE;
        // A deviceId supplied in appInfo takes precedence. Otherwise the telephony lookup runs
        // only below Android M, so on M and later deviceId and Operator keep whatever value
        // SystemInfo was constructed with.
        if (!TextUtils.isEmpty(appInfo.deviceId)) {
            systemInfo.deviceId = appInfo.deviceId;
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                systemInfo.Operator = telephonyManager.getNetworkOperatorName(); // 运营商信息
                systemInfo.deviceId = telephonyManager.getDeviceId(); // 设备
            }
        }
        Logger.d("systemInfo=" + systemInfo);
    }

    /**
     * 可上报的网络类型，按位组合
     */
    public static class Network {
        /**
         * Each constant is a distinct bit, so they can be combined with bitwise OR: REPORT_3G |
         * REPORT_WIFI is 2 + 8 = 10.
         */
        public static final int REPORT_2G = 1; // 上报模式(2G) 二进制0001
        public static final int REPORT_3G = 2; // 上报模式(3G) 二进制0010
        public static final int REPORT_4G = 4; // 上报模式(4G) 二进制0100
        public static final int REPORT_WIFI = 8; // 上报模式(WIFI) 二进制1000
        /**
         * 15 is 1 | 2 | 4 | 8, so every network bit is set.
         */
        public static final int REPORT_ALL = 15; // 上报模式(所有网络) 二进制1111
    }
}
