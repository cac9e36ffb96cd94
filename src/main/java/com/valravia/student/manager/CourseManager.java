/*
 * Sends course requests through CourseApi and turns each answer into a broadcast on AppContext's
 * broadcaster. Every request gets a listener built from an action name, the key for the course
 * number and the number itself. The listener's read step converts the response into a
 * Serializable, and onSucceed chooses the bundle key from that value's type. Model requests share
 * ModelListener, which parses the result into a given class, while the section list and course add
 * requests supply their own read step. A read that throws or yields null is sent as a FAILURE, so
 * receivers see one broadcast per answered request.
 */
package com.valravia.student.manager;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.common.lib.common.INotifyType;
import com.valravia.student.api.CourseApi;
import com.valravia.student.application.AppContext;
import com.valravia.student.model.GroupCourseDetailModel;
import com.valravia.student.model.LiveCourseDetailResult;
import com.valravia.student.model.LiveSection;
import com.valravia.student.model.VideoCourseDetailResult;
import com.valravia.student.model.VideoInfoResult;
import com.common.lib.http.HttpListener;
import com.common.lib.http.HttpResponse;
import com.common.lib.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Course requests. Each result goes out as a broadcast: SUCCESS with the model, FAILURE with
 * "message". The course number is keyed as its receivers read it: "id" for the live, group, video
 * info and replay actions, "number" for the others.
 */
public class CourseManager {
    private static final int SUCCESS = INotifyType.SUCCESS;
    private static final int FAILURE = INotifyType.FAILURE;

    private static CourseManager mInstance;

    /**
     * Lazily creates the one instance; synchronized so that two first callers cannot each build
     * one.
     */
    public static synchronized CourseManager getInstance() {
        if (mInstance == null) {
            mInstance = new CourseManager();
        }
        return mInstance;
    }

    private CourseManager() {
    }

    /**
     * 视频课详情 -> ACTION_VIDEO_COURSE_DETAIL {number, model}
     */
    public void fetchVideoCourseDetail(long number) {
        CourseApi.fetchVideoCourseDetail(number,
                new ModelListener("ACTION_VIDEO_COURSE_DETAIL", "number", number, VideoCourseDetailResult.class));
    }

    /**
     * 视频播放信息 -> ACTION_VIDEO_INFO {id, model}. The player thread waits for this broadcast,
     * so it is sent on every outcome.
     */
    public void fetchVideoInfo(long number, long sectionId, int videoType) {
        ModelListener listener = new ModelListener("ACTION_VIDEO_INFO", "id", number, VideoInfoResult.class);
        // A synchronous exception from CourseApi becomes a FAILURE with code -1 and the
        // exception's message, so the waiting player thread is not left without a broadcast.
        try {
            CourseApi.fetchVideoInfo(number, sectionId, videoType, listener);
        } catch (Exception e) {
            listener.onFailure(-1, e.getMessage(), null);
        }
    }

    /**
     * 直播课回放信息 -> ACTION_REPLAY_INFO {id, model}, sent on every outcome like the video info.
     */
    public void fetchReplayInfo(long number, long scheduleId) {
        ModelListener listener = new ModelListener("ACTION_REPLAY_INFO", "id", number, VideoInfoResult.class);
        try {
            CourseApi.fetchReplayInfo(number, scheduleId, listener);
        } catch (Exception e) {
            listener.onFailure(-1, e.getMessage(), null);
        }
    }

    /**
     * 直播课详情 -> ACTION_LIVE_COURSE_DETAIL {id, model}
     */
    public void fetchLiveCourseDetail(long number) {
        CourseApi.fetchLiveCourseDetail(number,
                new ModelListener("ACTION_LIVE_COURSE_DETAIL", "id", number, LiveCourseDetailResult.class));
    }

    /**
     * 组课详情 -> ACTION_GROUP_COURSE_DETAIL {id, model}
     */
    public void fetchGroupCourseDetail(long number) {
        CourseApi.fetchGroupCourseDetail(number,
                new ModelListener("ACTION_GROUP_COURSE_DETAIL", "id", number, GroupCourseDetailModel.class));
    }

    /**
     * 直播课课表 -> ACTION_LIVE_COURSE_SECTION {number, list}
     */
    public void fetchLiveCourseSection(final long number) {
        CourseApi.fetchLiveCourseSection(number, new ResultListener("ACTION_LIVE_COURSE_SECTION", "number", number) {
            @Override
            Serializable read(HttpResponse response) {
                // If the result has no JSON object, the NullPointerException here is caught in
                // onSucceed and reported as a failure; a missing "list" array instead gives a
                // SUCCESS with an empty list.
                JSONArray array = response.getResultJSONObject().getJSONArray("list");
                ArrayList<LiveSection> list = new ArrayList<>();
                if (array != null) {
                    list.addAll(JSON.parseArray(array.toJSONString(), LiveSection.class));
                }
                return list;
            }
        });
    }

    /**
     * 添加免费课程 -> ACTION_COURSE_ADD {number, message}
     */
    public void addCourse(long number) {
        CourseApi.addCourse(number, new ResultListener("ACTION_COURSE_ADD", "number", number) {
            @Override
            Serializable read(HttpResponse response) {
                // Never null, so the add always broadcasts SUCCESS with the server's message, or
                // with an empty one.
                return response.message == null ? "" : response.message;
            }
        });
    }

    /**
     * Reads the result into a Serializable and broadcasts it under "model" (or "list"); a result
     * that cannot be read is reported as a failure.
     */
    private abstract static class ResultListener implements HttpListener {
        final String action;
        final String numberKey;
        final long number;

        ResultListener(String action, String numberKey, long number) {
            this.action = action;
            this.numberKey = numberKey;
            this.number = number;
        }

        abstract Serializable read(HttpResponse response);

        @Override
        public void onSucceed(HttpResponse response, RequestParams params) {
            Serializable value;
            try {
                // Any exception from read, parsing errors included, is treated like a null value.
                value = read(response);
            } catch (Exception e) {
                value = null;
            }
            if (value == null) {
                // Parse failures use code -1001, distinct from the -1 used for exceptions thrown
                // while sending.
                onFailure(-1001, "数据解析错误!", params);
                return;
            }
            Bundle bundle = newBundle();
            // The value's type picks the key: an ArrayList goes under "list", a String under
            // "message" and anything else under "model"; a model that is itself an ArrayList would
            // therefore land under "list".
            if (value instanceof ArrayList) {
                bundle.putSerializable("list", value);
            } else if (value instanceof String) {
                bundle.putString("message", (String) value);
            } else {
                bundle.putSerializable("model", value);
            }
            AppContext.getBroadcast().sendBroadcast(action, SUCCESS, bundle);
        }

        @Override
        public void onFailure(int code, String msg, RequestParams params) {
            Bundle bundle = newBundle();
            // Failures carry "code" and "message" beside the course number; msg can be null, for
            // example when an exception had no message.
            bundle.putInt("code", code);
            bundle.putString("message", msg);
            AppContext.getBroadcast().sendBroadcast(action, FAILURE, bundle);
        }

        private Bundle newBundle() {
            Bundle bundle = new Bundle();
            // Both outcomes carry the course number under the listener's key, so a receiver can
            // match the broadcast to the course it asked about.
            bundle.putLong(numberKey, number);
            return bundle;
        }
    }

    private static class ModelListener extends ResultListener {
        private final Class<? extends Serializable> mClass;

        ModelListener(String action, String numberKey, long number, Class<? extends Serializable> cls) {
            super(action, numberKey, number);
            mClass = cls;
        }

        @Override
        Serializable read(HttpResponse response) {
            // A null result makes onSucceed report the parse failure.
            return response.getResult(mClass);
        }
    }
}
