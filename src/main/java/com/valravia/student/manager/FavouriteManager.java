/*
 * Adds and removes course favourites. Each call builds one FavouriteListener, picks the
 * FavouriteApi request for the course type and lets the listener broadcast the outcome. Success
 * uses the server's message or, when that is empty, a fixed text for the action; failure passes
 * the error message unchanged. The listener keeps the action, type and number, so both outcomes
 * identify which course changed.
 */
package com.valravia.student.manager;

import android.os.Bundle;
import android.text.TextUtils;

import com.common.lib.common.INotifyType;
import com.valravia.student.api.FavouriteApi;
import com.valravia.student.application.AppContext;
import com.common.lib.http.HttpListener;
import com.common.lib.http.HttpResponse;
import com.common.lib.http.RequestParams;

/**
 * Course favourites. Results go out as ACTION_ADD_FAVOURITE_COURSE / ACTION_DELETE_FAVOURITE_COURSE
 * with "name" = the course type's name, "number" = the course number as a String and "message".
 */
public class FavouriteManager {

    /**
     * 课程类型: 视频课, 直播课, 组合课
     */
    public enum FavouriteCourseType {
        Video, Live, Package
    }

    private static FavouriteManager mInstance;

    /**
     * Lazily creates the single instance under the class lock.
     */
    public static synchronized FavouriteManager getInstance() {
        if (mInstance == null) {
            mInstance = new FavouriteManager();
        }
        return mInstance;
    }

    private FavouriteManager() {
    }

    public void addFavouriteCourse(FavouriteCourseType type, String number) {
        HttpListener listener = new FavouriteListener("ACTION_ADD_FAVOURITE_COURSE", type, number, "收藏成功");
        // type must not be null, because switching on a null enum throws NullPointerException; a
        // new enum constant without a case here sends no request and so no broadcast.
        switch (type) {
            case Video:
                FavouriteApi.addVideoCourseFavourite(number, listener);
                break;
            case Live:
                FavouriteApi.addLiveCourseFavourite(number, listener);
                break;
            case Package:
                FavouriteApi.addPackageCourseFavourite(number, listener);
                break;
        }
    }

    public void deleteFavouriteCourse(FavouriteCourseType type, String number) {
        // The listener has the same shape as the one for adding, so receivers of both actions read
        // the same keys.
        HttpListener listener = new FavouriteListener("ACTION_DELETE_FAVOURITE_COURSE", type, number, "已取消收藏");
        switch (type) {
            case Video:
                FavouriteApi.deleteVideoCourseFavourite(number, listener);
                break;
            case Live:
                FavouriteApi.deleteLiveCourseFavourite(number, listener);
                break;
            case Package:
                FavouriteApi.deletePackageCourseFavourite(number, listener);
                break;
        }
    }

    private static class FavouriteListener implements HttpListener {
        private final String mAction;
        private final FavouriteCourseType mType;
        private final String mNumber;
        private final String mSuccessText;

        FavouriteListener(String action, FavouriteCourseType type, String number, String successText) {
            mAction = action;
            mType = type;
            mNumber = number;
            mSuccessText = successText;
        }

        @Override
        public void onSucceed(HttpResponse result, RequestParams params) {
            // Example: an empty server message on an add sends "收藏成功"; on a delete it sends
            // "已取消收藏".
            send(INotifyType.SUCCESS, TextUtils.isEmpty(result.message) ? mSuccessText : result.message);
        }

        @Override
        public void onFailure(int code, String msg, RequestParams params) {
            send(INotifyType.FAILURE, msg);
        }

        private void send(int category, String message) {
            Bundle bundle = new Bundle();
            // The name is the enum constant's name, such as "Video" or "Package", and the number
            // is passed back exactly as the caller gave it.
            bundle.putString("name", mType.name());
            bundle.putString("number", mNumber);
            bundle.putString("message", message);
            AppContext.getBroadcast().sendBroadcast(mAction, category, bundle);
        }
    }
}
