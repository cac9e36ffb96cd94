/*
 * Application entry that runs setup only in the main process, found by matching this pid against
 * the running processes' names. There the order is resource handler, AppConfig, device info,
 * AppContext, push, payment and then resuming video downloads. Other processes of the app skip all
 * of it.
 */
package com.valravia.student.application;

import android.app.ActivityManager;
import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.baijiahulian.pay.sdk.BJPay;
import com.valravia.student.common.DeviceInfo;
import com.valravia.student.manager.PushManager;
import com.valravia.student.manager.VideoDownloadManager;

import me.add1.resource.ResourceHandler;

public class MyApplication extends MultiDexApplication {
    public static final String PROCESS_MAIN = "com.valravia.student.graduate";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Setup runs only when this process's name equals PROCESS_MAIN.
        if (getCurProcessName().equals(PROCESS_MAIN)) {
            new ResourceHandler.Builder().enableBitmapCache().setHttpType(1).build(this);
            // AppConfig.init comes before anything that reads the mode or channel; initPay reads
            // the mode through getEnvironmentName.
            AppConfig.init(this);
            DeviceInfo.init(this);
            AppContext.initialize(this);
            PushManager.getInstance().initPush();
            this.initPay();
            VideoDownloadManager.getInstance().resumeDownload();
        }
    }

    /**
     * get current process name
     */
    public String getCurProcessName() {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) getSystemService
                (Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }


    private void initPay() {
        //支付初始化设置
        if ("official".equals(AppConfig.getEnvironmentName())) {
            BJPay.setPayDeploy(BJPay.EnvironmentType.TYPE_ONLINE);//线上
        } else if ("beta".equals(AppConfig.getEnvironmentName())) {
            BJPay.setPayDeploy(BJPay.EnvironmentType.TYPE_BETA);//预发布
        } else {
            BJPay.setPayDeploy(BJPay.EnvironmentType.TYPE_TEST);//测试
        }
        try {
            // The user agent is a fixed prefix plus the app version name; errors in this lookup or
            // in SDK setup are printed and skipped.
            String userAgent = "-KaoYanBuLuo-" + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;//UA使用应用版本名
            BJPay.registerAppType(BJPay.AppType.APP_POSTGRADUATE, "YOUR_PAY_APP_ID", userAgent);
            BJPay.init(this);
            System.out.print("---------初始化支付sdk");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
