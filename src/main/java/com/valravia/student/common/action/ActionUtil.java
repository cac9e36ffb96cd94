/*
 * Routes a link string to a screen. It trims and parses the link and sends http and https links to
 * the web screen, with the trimmed link as EXTRA_URL. For the app scheme it picks a target from
 * the host and path, then reads the query parameters that target needs. Each branch that starts a
 * screen returns at once; a branch whose checks fail falls through to the shared error log at the
 * end, so unknown and malformed app links are both only logged.
 */
package com.valravia.student.common.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.valravia.student.common.ActivityHelper;
import com.valravia.student.ui.activities.WebViewActivity;
import com.valravia.student.ui.activities.detail.GroupCourseDetailActivity;
import com.valravia.student.ui.activities.detail.LiveCourseDetailActivity;
import com.valravia.student.ui.activities.detail.VideoCourseDetailActivity;
import com.valravia.student.ui.utils.ActivityJumper;
import com.common.lib.utils.Logger;

/**
 * Opens the screen a link names. App links use the scheme "graduate":
 * <ul>
 * <li>graduate://course/video?id=12, graduate://course/live?id=12, graduate://course/group?id=12:
 * course detail, long extra "id";</li>
 * <li>graduate://teacher?number=T: teacher info;</li>
 * <li>graduate://order/pay?purchase_id=P (optional order_url, and number: the course): pay an order;</li>
 * <li>graduate://recommend: recommend a class.</li>
 * </ul>
 * http and https links open in the web screen. Null, empty and unknown links do nothing.
 */
public class ActionUtil {

    public static final String SCHEME = "graduate";

    public static void sendToTarget(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url.trim());
        String scheme = uri.getScheme();
        // The scheme is compared ignoring case, while the host and path below are compared
        // exactly.
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra(ActivityJumper.EXTRA_URL, url.trim());
            ActivityJumper.start(context, intent);
            return;
        }
        if (!SCHEME.equalsIgnoreCase(scheme)) {
            Logger.e("ActionUtil", "unknown link " + url);
            return;
        }
        String host = uri.getHost();
        String path = uri.getPath() == null ? "" : uri.getPath();
        if ("course".equals(host)) {
            Class<?> target = null;
            if ("/video".equals(path)) {
                target = VideoCourseDetailActivity.class;
            } else if ("/live".equals(path)) {
                target = LiveCourseDetailActivity.class;
            } else if ("/group".equals(path)) {
                target = GroupCourseDetailActivity.class;
            }
            long id = parseLong(uri.getQueryParameter("id"));
            if (target != null && id > 0) {
                Intent intent = new Intent(context, target);
                intent.putExtra(ActivityJumper.EXTRA_ID, id);
                ActivityJumper.start(context, intent);
                return;
            }
        } else if ("teacher".equals(host)) {
            String number = uri.getQueryParameter("number");
            if (!TextUtils.isEmpty(number)) {
                ActivityJumper.start(context, ActivityHelper.getTeacherInfoIntent(context, number));
                return;
            }
        } else if ("order".equals(host) && "/pay".equals(path)) {
            String purchaseId = uri.getQueryParameter("purchase_id");
            if (!TextUtils.isEmpty(purchaseId)) {
                // order_url and number may be absent and are then passed as null; only purchase_id
                // is required.
                ActivityJumper.intoPayOrder(context, uri.getQueryParameter("order_url"), purchaseId,
                        uri.getQueryParameter("number"));
                return;
            }
        } else if ("recommend".equals(host)) {
            ActivityJumper.intoClassRecommendActivity(context);
            return;
        }
        Logger.e("ActionUtil", "unknown link " + url);
    }

    /**
     * Returns 0 for null or non-numeric text, since Long.parseLong throws NumberFormatException
     * for both; callers treat 0 as no id.
     */
    private static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
