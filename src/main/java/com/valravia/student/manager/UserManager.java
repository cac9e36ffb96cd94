/*
 * Sends user requests and reports each outcome as a broadcast through ResultListener, whose
 * default success sends an empty bundle and whose failure sends the message. Requests that return
 * data override onSucceed: the info update stores the returned user before broadcasting, and the
 * portrait upload sends its own bundle. The instance registers with ManagerPool when created, and
 * release clears it so the next getInstance builds and registers a fresh one.
 */
package com.valravia.student.manager;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.common.lib.common.INotifyType;
import com.valravia.student.api.StorageApi;
import com.valravia.student.api.UserApi;
import com.valravia.student.application.AppContext;
import com.valravia.student.model.UserAccount;
import com.common.lib.common.ManagerPool;
import com.common.lib.http.HttpListener;
import com.common.lib.http.HttpResponse;
import com.common.lib.http.RequestParams;

/**
 * 用户相关操作：个人信息、头像、免打扰设置。结果以广播通知界面：成功 SUCCESS，失败 FAILURE
 * （Bundle 中 "message" 为错误信息）。
 */
public class UserManager implements ManagerPool.IManager {

    private static UserManager mInstance;

    private UserManager() {
    }

    public static synchronized UserManager getInstance() {
        if (mInstance == null) {
            mInstance = new UserManager();
            // Registration happens only when a new instance is made, so each instance is
            // registered once.
            ManagerPool.register(mInstance);
        }
        return mInstance;
    }

    /**
     * 登出时由 ManagerPool 调用，下一个用户使用新的实例
     */
    @Override
    public void release() {
        // Locks on the class, the same lock getInstance uses, so clearing cannot interleave with
        // creating.
        synchronized (UserManager.class) {
            mInstance = null;
        }
    }

    /**
     * 修改免打扰，结果为 ACTION_SETTING_UPDATE_NO_DISTURB
     *
     * @param value 1 开启，0 关闭
     */
    public void updateNoDisturb(int value) {
        UserApi.updateNoDisturb(value, new ResultListener("ACTION_SETTING_UPDATE_NO_DISTURB"));
    }

    /**
     * 登录后获取设置，服务器的 no_disturb 存入 UserSetting
     */
    public void fetchSetting() {
        UserApi.fetchSetting(new HttpListener() {
            @Override
            public void onSucceed(HttpResponse result, RequestParams params) {
                JSONObject json = result.getResultJSONObject();
                AppContext context = AppContext.getInstance();
                // The stored setting changes only when no_disturb is present; a failed request
                // leaves it as it is.
                if (json != null && json.containsKey("no_disturb") && context.userSetting != null) {
                    context.userSetting.setNoDisturb(json.getIntValue("no_disturb"));
                }
            }

            @Override
            public void onFailure(int code, String msg, RequestParams params) {
            }
        });
    }

    /**
     * 修改一项个人信息。服务器返回修改后的用户，更新并保存 AppContext.userAccount 后发出
     * ACTION_USER_UPDATE_INFO。
     *
     * @param key   nickname、sex、avatar（图片 id）等
     * @param value 新值
     */
    public void updateUserInfo(String key, String value) {
        UserApi.updateUserInfo(key, value, new ResultListener("ACTION_USER_UPDATE_INFO") {
            @Override
            public void onSucceed(HttpResponse result, RequestParams params) {
                JSONObject json = result.getResultJSONObject();
                // The response may hold the user directly or wrapped under "user"; both forms are
                // parsed the same way.
                if (json != null && json.containsKey("user")) {
                    json = json.getJSONObject("user");
                }
                if (json != null) {
                    AppContext context = AppContext.getInstance();
                    UserAccount account = result.parse(json, UserAccount.class);
                    // The parsed account replaces the in-memory one and is also handed to
                    // commonSetting.
                    context.userAccount = account;
                    context.commonSetting.setUserAccount(account);
                }
                // Success is broadcast even when the response had no JSON and the account was left
                // unchanged.
                super.onSucceed(result, params);
            }
        });
    }

    /**
     * 上传头像，成功后 ACTION_USER_UPLOAD_PORTRAIT 带服务器存储的图片 id（int "id"）
     *
     * @param path 本地图片路径
     */
    public void uploadPortrait(String path) {
        StorageApi.uploadImage(path, 0, new ResultListener("ACTION_USER_UPLOAD_PORTRAIT") {
            @Override
            public void onSucceed(HttpResponse result, RequestParams params) {
                JSONObject json = result.getResultJSONObject();
                Bundle bundle = new Bundle();
                // This override does not call super, so the bundle holds "id" and "url" instead of
                // being empty; a result without JSON gives id 0 and url null.
                bundle.putInt("id", json == null ? 0 : json.getIntValue("id"));
                bundle.putString("url", json == null ? null : json.getString("url"));
                AppContext.getBroadcast().sendBroadcast(action, INotifyType.SUCCESS, bundle);
            }
        });
    }

    /**
     * 把请求结果转成广播：成功 SUCCESS，失败 FAILURE 并带 "message"
     */
    public static class ResultListener implements HttpListener {
        protected final String action;

        public ResultListener(String action) {
            this.action = action;
        }

        @Override
        public void onSucceed(HttpResponse result, RequestParams params) {
            // The success bundle is empty, so receivers of the default listener get only the
            // category.
            AppContext.getBroadcast().sendBroadcast(action, INotifyType.SUCCESS, new Bundle());
        }

        @Override
        public void onFailure(int code, String msg, RequestParams params) {
            Bundle bundle = new Bundle();
            bundle.putString("message", msg);
            AppContext.getBroadcast().sendBroadcast(action, INotifyType.FAILURE, bundle);
        }
    }
}
