/*
 * Holds the unread message count. requestUnReadMsgNum asks MessageApi for the count since the last
 * read message id, stores it and broadcasts it, and getUnread_message_number hands out the stored
 * value.
 */
package com.valravia.student.manager;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.common.lib.common.INotifyType;
import com.valravia.student.api.MessageApi;
import com.valravia.student.application.AppContext;
import com.common.lib.http.HttpListener;
import com.common.lib.http.HttpResponse;
import com.common.lib.http.RequestParams;

/**
 * 消息推送与未读消息数。未读数按 UserSetting 中最后读过的消息 id 向服务器查询，结果存下并以
 * ACTION_UNREAD_MSG（SUCCESS，Bundle "count"）通知界面刷新角标。
 */
public class PushManager {

    private static PushManager mInstance;

    /**
     * volatile so that a count written in the request callback is seen by readers on other
     * threads.
     */
    private volatile int unread_message_number;

    private PushManager() {
    }

    public static synchronized PushManager getInstance() {
        if (mInstance == null) {
            mInstance = new PushManager();
        }
        return mInstance;
    }

    /**
     * 应用启动时调用。没有接入推送服务，未读数在进入主界面和读过消息后查询。
     */
    public void initPush() {
        unread_message_number = 0;
    }

    /**
     * 查询未读消息数；未登录时不查询。
     */
    public void requestUnReadMsgNum() {
        AppContext context = AppContext.getInstance();
        // Skips the request when there is no app context, no login or no user setting, leaving the
        // stored count as it was.
        if (context == null || !context.isLogon() || context.userSetting == null) {
            return;
        }
        MessageApi.getUnreadMsg(context.userSetting.getLastMessageId(), new HttpListener() {
            @Override
            public void onSucceed(HttpResponse result, RequestParams params) {
                JSONObject json = result.getResultJSONObject();
                // A result without a JSON object counts as 0 unread.
                unread_message_number = json == null ? 0 : json.getIntValue("count");
                Bundle bundle = new Bundle();
                bundle.putInt("count", unread_message_number);
                AppContext.getBroadcast().sendBroadcast("ACTION_UNREAD_MSG", INotifyType.SUCCESS, bundle);
            }

            // A failed request keeps the previous count and sends no broadcast.
            @Override
            public void onFailure(int code, String msg, RequestParams params) {
            }
        });
    }

    public int getUnread_message_number() {
        return unread_message_number;
    }
}
