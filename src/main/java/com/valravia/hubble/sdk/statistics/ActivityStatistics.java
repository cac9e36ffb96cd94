package com.valravia.hubble.sdk.statistics;

import com.valravia.hubble.sdk.mananger.MessageManager;
import com.valravia.hubble.sdk.model.Message;
import com.valravia.hubble.sdk.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Page statistics. A page is keyed by class name and hash. Its creation with isAutoSend reports a
 * page jump (event type "2": class, sku, refer = the sku of the page shown before); each
 * resume-to-pause span reports a page view (event type "1": class, sku, duration in ms). Unless
 * multiple pages are tracked, only the page resumed last reports its view.
 */
public class ActivityStatistics {
    private static final String EVENT_PAGE_VIEW = "1";
    private static final String EVENT_JUMP_PAGE = "2";

    private static final Map<String, Page> pages = new HashMap<>();
    private static boolean multipleActivity;
    private static String currentKey;
    private static String lastSku;

    private static class Page {
        String cls;
        String sku;
        long resumeTime;
    }

    public static synchronized void setMultipleActivity(boolean isMultipleActivity) {
        multipleActivity = isMultipleActivity;
    }

    public static synchronized void onCreate(String cls, String hash, String sku, boolean isAutoSend) {
        Page page = new Page();
        page.cls = cls;
        page.sku = sku;
        pages.put(cls + hash, page);
        if (isAutoSend) {
            HashMap<String, String> param = new HashMap<>();
            param.put("class", cls);
            param.put("sku", sku == null ? "" : sku);
            param.put("refer", lastSku == null ? "" : lastSku);
            report(EVENT_JUMP_PAGE, param);
        }
    }

    public static void onNewIntent(String cls, String hash, String sku, boolean isAutoSend) {
        onCreate(cls, hash, sku, isAutoSend);
    }

    public static synchronized void onResume(String cls, String hash) {
        Page page = pages.get(cls + hash);
        if (page == null) {
            Logger.e(cls + " resumed without onCreate");
            return;
        }
        page.resumeTime = System.currentTimeMillis();
        currentKey = cls + hash;
        lastSku = page.sku;
    }

    public static synchronized void onPause(String cls, String hash) {
        String key = cls + hash;
        Page page = pages.get(key);
        if (page == null || page.resumeTime == 0 || (!multipleActivity && !key.equals(currentKey))) {
            return;
        }
        HashMap<String, String> param = new HashMap<>();
        param.put("class", cls);
        param.put("sku", page.sku == null ? "" : page.sku);
        param.put("duration", String.valueOf(System.currentTimeMillis() - page.resumeTime));
        page.resumeTime = 0;
        report(EVENT_PAGE_VIEW, param);
    }

    public static void onStop(String cls, String hash) {
        // The view was reported at pause; nothing is left to report.
    }

    public static synchronized void onDestroy(String cls, String hash) {
        pages.remove(cls + hash);
        if ((cls + hash).equals(currentKey)) {
            currentKey = null;
        }
    }

    /**
     * Reports a page jump that the lifecycle could not see, such as a link opened in a web view.
     */
    public static synchronized void initiativeReport(String cls, String hash, String sku, String pageType, String pageUrl) {
        HashMap<String, String> param = new HashMap<>();
        param.put("class", cls);
        param.put("sku", sku == null ? "" : sku);
        param.put("refer", lastSku == null ? "" : lastSku);
        param.put("page_type", pageType == null ? "" : pageType);
        param.put("page_url", pageUrl == null ? "" : pageUrl);
        report(EVENT_JUMP_PAGE, param);
    }

    public static synchronized void release() {
        pages.clear();
        currentKey = null;
        lastSku = null;
    }

    private static void report(String eventType, HashMap<String, String> param) {
        Message message = new Message();
        message.setEventType(eventType);
        message.setParam(param);
        MessageManager.getInstance().addMessage(message);
    }
}
