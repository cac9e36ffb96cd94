/*
 * Singleton application context that owns the login session: the common and per-user settings, the
 * common and per-user databases, the current UserAccount and the isLogon flag. initialize builds
 * it once, then runs AppConfig.init and the statistics SDK setup. initSetting and initDB restore a
 * saved user whose uid is above 0. onLogon and onLogoff switch the session at runtime. Per-user
 * stores are named from uid and environment, such as user_<uid>_setting_<env> and
 * DB_<uid>_<env>.db, which keeps accounts and environments apart.
 */
package com.valravia.student.application;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.common.lib.common.INotifyType;
import com.valravia.hubble.sdk.HubbleStatisticsSDK;
import com.valravia.hubble.sdk.model.AppInfo;
import com.valravia.hubble.sdk.model.DevicePlatform;
import com.valravia.hubble.sdk.model.ReportMode;
import com.valravia.student.common.ServiceApi;
import com.valravia.student.common.image.ImageLoaderInitializer;
import com.valravia.student.manager.OfflineVideoManager;
import com.valravia.student.manager.UserManager;
import com.valravia.student.manager.VideoDownloadManager;
import com.valravia.student.model.UserAccount;
import com.valravia.student.setting.CommonSetting;
import com.valravia.student.setting.UserSetting;
import com.common.lib.appcompat.IAppContext;
import com.common.lib.common.ManagerPool;
import com.common.lib.database.DbUtils;
import com.common.lib.http.period.AgePeriodManager;
import com.common.lib.utils.Logger;

public class AppContext extends IAppContext {
    public final String TAG = AppContext.class.getSimpleName();

    /**
     * Null until initialize runs, so getInstance returns null before then.
     */
    private static AppContext mInstance;

    private boolean isLogon;

    public CommonSetting commonSetting;
    public UserSetting userSetting;

    public DbUtils commonDB;
    public DbUtils userDB;

    public UserAccount userAccount;

    private AppContext(Context context) {
        super(context);
    }

    public static AppContext getInstance() {
        return mInstance;
    }

    public static void initialize(Context context) {
        // The second null check inside the class lock stops two racing callers from building two
        // instances; AppConfig.init and initHubble run only on the call that creates it.
        if (mInstance == null) {
            synchronized (AppContext.class) {
                if (mInstance == null) {
                    mInstance = new AppContext(context);
                    AppConfig.init(context);
                    mInstance.initHubble();
                }
            }
        }
    }

    @Override
    protected boolean showLog() {
        return true;
    }

    @Override
    protected void initSetting() {
        // The file name carries the environment, e.g. common_setting_official, so each mode keeps
        // its own stored account and token.
        commonSetting = new CommonSetting(this, "common_setting_"
                + AppConfig.getEnvironmentName());
        userAccount = commonSetting.getUserAccount();

        // A stored account with uid > 0 counts as a saved login: its token goes to ServiceApi, and
        // per-user settings and age-period storage open just as onLogon opens them after a fresh
        // login.
        if (userAccount != null && userAccount.uid > 0) {
            ServiceApi.getInstance().setAuthToken(commonSetting.getAuthToken());

            long id = userAccount.uid;
            userSetting = new UserSetting(this, "user_" + id + "_setting_"
                    + AppConfig.getEnvironmentName());
            AgePeriodManager.initialize(this,"age_period_" + id + "_"
                    + AppConfig.getEnvironmentName());
        }
    }

    public Application getApplication() {
        return (Application) context;
    }

    @Override
    protected void initDB() {
        try {
            // commonDB is created once and kept; userDB opens for a saved user, and otherwise any
            // open one is closed.
            if (commonDB == null) {
                commonDB = DbUtils.create(this, "DB.db");
            }
            if (userAccount != null && userAccount.uid > 0) {
                userDB = DbUtils.create(this, "DB_" + userAccount.uid + "_"
                        + AppConfig.getEnvironmentName() + ".db");
                userDB.configAllowTransaction(true);
            } else if (userDB != null) {
                userDB.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void init() {
        ImageLoaderInitializer.initialize(this);
    }

    @Override
    protected void asyncInit() {
        // isLogon is true whenever commonSetting returned an account object.
        if (userAccount != null)
            isLogon = true;
        else
            isLogon = false;
    }

    /**
     * 登录后，设置一下cookies
     */
    @SuppressWarnings("deprecation")
    public void setupCookies() {
        final String DEFAULT_HOST = ".tutorhub.example";
        final String AUTH_TOKEN_KEY = "AUTH_TOKEN";
        // Writes a single AUTH_TOKEN cookie for the web host from the token in commonSetting, so
        // the token must be saved there first. API 21 and up flushes CookieManager; older versions
        // sync through CookieSyncManager.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(DEFAULT_HOST, AUTH_TOKEN_KEY + "="
                + commonSetting.getAuthToken());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager.createInstance(getApplicationContext());
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * 登出后，清除一下cookies
     */
    @SuppressWarnings("deprecation")
    public void removeCookies() {
        // Removes every cookie, not only AUTH_TOKEN.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    /**
     * 判断是否登操作
     */
    public boolean checkUserSetting() {
        // True only while per-user settings exist, that is after a restored or fresh login and
        // before onLogoff.
        if (userSetting != null)
            return true;
        else
            return false;
    }

    public boolean checkUser() {
        // Unlike isLogon, this reads the account fresh from commonSetting and accepts any nonzero
        // uid.
        UserAccount account = commonSetting.getUserAccount();
        if (account != null && account.uid != 0)
            return true;
        return false;
    }

    @Override
    public void release() {
        if (userDB != null) {
            userDB.close();
        }

        if (commonDB != null) {
            commonDB.close();
        }

    }

    public boolean isLogon() {
        return isLogon;
    }

    public void onLogon(String token, UserAccount account) {
        // account must be non-null, since its uid names the per-user settings, database and
        // age-period storage. ServiceApi receives the token before fetchSetting runs at the end.
        isLogon = true;
        ServiceApi.getInstance().setAuthToken(token);
        userAccount = account;
        userSetting = new UserSetting(this, "user_" + userAccount.uid
                + "_setting_" + AppConfig.getEnvironmentName());
        userDB = DbUtils.create(this, "DB_" + userAccount.uid + "_"
                + AppConfig.getEnvironmentName() + ".db");
        userDB.configAllowTransaction(true);
        AgePeriodManager.initialize(this,"age_period_" + userAccount.uid + "_"
                + AppConfig.getEnvironmentName());
        // Saving the account and phone lets initSetting restore this user on the next start.
        commonSetting.setUserAccount(userAccount);
        commonSetting.setLastLogonPhone(userAccount.mobileNumber);

        setupCookies();
        UserManager.getInstance().fetchSetting();
    }

    public void onLogoff(boolean notify) {
        Logger.d("onLogoff");
        // The broadcast goes out before any state is cleared; its receivers run later on the main
        // thread, when the state below is already cleared.
        getBroadcast().sendBroadcast("ACTION_LOGOFF",
                INotifyType.NOTIFY);
        isLogon = false;
        ServiceApi.getInstance().setAuthToken(null);
        // With token, account, uid and uuid deleted, the next start's initSetting finds no saved
        // user.
        commonSetting.delete(CommonSetting.AUTH_TOKEN);
        commonSetting.delete(CommonSetting.USER_ACCOUNT);
        commonSetting.delete(CommonSetting.UID);
        commonSetting.delete(CommonSetting.UUID);
        removeCookies();
        if (userDB != null) {
            userDB.close();
            userDB = null;
        }
        // No user is left: checkUserSetting reads logged off, and no user settings are used.
        userSetting = null;
        userAccount = null;
        // Pooled managers are released and downloads paused before the download managers
        // themselves are released.
        ManagerPool.release();
        VideoDownloadManager.getInstance().allPause();
        releaseManager();
    }

    private void releaseManager() {
        OfflineVideoManager.releaseManager();
        VideoDownloadManager.releaseManager();
    }

    /**
     * Copies channel, version and device ID from AppConfig, which is why initialize calls this
     * after AppConfig.init; reports go out in delayed mode.
     */
    private void initHubble() {
        AppInfo appinfo = new AppInfo();
        appinfo.channel = AppConfig.APP_CHANNEL;
        appinfo.userRole = "student";
        appinfo.version = AppConfig.APP_VERSION_NAME;
        appinfo.devicePlatform = DevicePlatform.AndroidPhone;
        appinfo.type = "kaoyan";
        // 0: 线上, 1: 测试
        appinfo.environment = AppConfig.isBeta || AppConfig.isDebug ? 1 : 0;
        appinfo.deviceId = AppConfig.UUID;
        HubbleStatisticsSDK.initSDK(context, appinfo, ReportMode.delay);
    }
}
