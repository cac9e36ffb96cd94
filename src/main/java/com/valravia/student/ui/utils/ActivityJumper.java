package com.valravia.student.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valravia.student.model.SpinnerModel;
import com.valravia.student.ui.activities.AboutActivity;
import com.valravia.student.ui.activities.CaptureActivity;
import com.valravia.student.ui.activities.SettingActivity;
import com.valravia.student.ui.activities.WebViewActivity;
import com.valravia.student.ui.activities.my.EditActivity;
import com.valravia.student.ui.activities.my.ExamInfoActivity;
import com.valravia.student.ui.activities.my.OrderListActivity;
import com.valravia.student.ui.activities.my.PayOrderActivity;
import com.valravia.student.ui.activities.my.PersonalInfoActivity;
import com.valravia.student.ui.activities.offline.DownloadVideoActivity;
import com.valravia.student.ui.activities.offline.OfflineCourseActivity;
import com.valravia.student.ui.activities.recommend.ClassRecommendActivity;

import java.util.ArrayList;

/**
 * Opens the app's screens. The extras each screen reads are named by the EXTRA_ constants.
 */
public class ActivityJumper {

    /** String: screen title (EditActivity, WebViewActivity). */
    public static final String EXTRA_TITLE = "title";
    /** String: page to load (WebViewActivity). */
    public static final String EXTRA_URL = "url";
    /** String: field being edited, e.g. "nickname", "sex"; may be null (EditActivity). */
    public static final String EXTRA_KEY = "key";
    /** String: current text value (EditActivity, text editing). */
    public static final String EXTRA_VALUE = "value";
    /** ArrayList&lt;SpinnerModel&gt;: options to choose from (EditActivity, list choice). */
    public static final String EXTRA_LIST = "list";
    /** EditActivity.EditCategory (Serializable): what the edit is for (EditActivity). */
    public static final String EXTRA_CATEGORY = "category";
    /** long: course number (course detail screens). */
    public static final String EXTRA_ID = "id";
    /** String: teacher number (TeacherInfoActivity). */
    public static final String EXTRA_NUMBER = "number";
    /** String: order page url, may be null (PayOrderActivity). */
    public static final String EXTRA_ORDER_URL = "order_url";
    /** String: purchase id of the order to pay (PayOrderActivity). */
    public static final String EXTRA_PURCHASE_ID = "purchase_id";

    /**
     * Starts the intent, as a new task when the context is not an activity.
     */
    public static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void intoSetting(Context context) {
        start(context, new Intent(context, SettingActivity.class));
    }

    public static void intoPersonalInfo(Context context) {
        start(context, new Intent(context, PersonalInfoActivity.class));
    }

    public static void intoClassRecommendActivity(Context context) {
        start(context, new Intent(context, ClassRecommendActivity.class));
    }

    public static void intoOrderList(Context context) {
        start(context, new Intent(context, OrderListActivity.class));
    }

    public static void intoExamInfo(Context context) {
        start(context, new Intent(context, ExamInfoActivity.class));
    }

    public static void intoOfflineCourse(Context context) {
        start(context, new Intent(context, OfflineCourseActivity.class));
    }

    public static void intoDownloadVideo(Context context) {
        start(context, new Intent(context, DownloadVideoActivity.class));
    }

    public static void intoCapture(Context context) {
        start(context, new Intent(context, CaptureActivity.class));
    }

    public static void intoAbout(Context context) {
        start(context, new Intent(context, AboutActivity.class));
    }

    /**
     * Edits a text value.
     */
    public static void intoEdit(Context context, String title, String key, String value,
                                EditActivity.EditCategory category) {
        Intent intent = new Intent(context, EditActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_KEY, key);
        intent.putExtra(EXTRA_VALUE, value);
        intent.putExtra(EXTRA_CATEGORY, category);
        start(context, intent);
    }

    /**
     * Chooses one of the options in list.
     */
    public static void intoEdit(Context context, String title, String key,
                                ArrayList<SpinnerModel> list, EditActivity.EditCategory category) {
        Intent intent = new Intent(context, EditActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_KEY, key);
        intent.putExtra(EXTRA_LIST, list);
        intent.putExtra(EXTRA_CATEGORY, category);
        start(context, intent);
    }

    public static void intoPayOrder(Context context, String orderUrl, String purchaseId) {
        intoPayOrder(context, orderUrl, purchaseId, null);
    }

    /**
     * Pays an order of the course with this number; the course's screen hears the result.
     */
    public static void intoPayOrder(Context context, String orderUrl, String purchaseId, String number) {
        Intent intent = new Intent(context, PayOrderActivity.class);
        intent.putExtra(EXTRA_ORDER_URL, orderUrl);
        intent.putExtra(EXTRA_PURCHASE_ID, purchaseId);
        intent.putExtra(EXTRA_NUMBER, number);
        start(context, intent);
    }

    /**
     * Shows a web page, e.g. the terms of use.
     */
    public static void intoClauseActivity(Context context, String title, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        start(context, intent);
    }
}
