/*
 * Keeps shared constants and a background Handler on a "common" thread that the static block
 * starts when the class loads; cancelRequest queues cancellations onto that thread, and the other
 * helpers build display strings.
 */
package com.valravia.student.common;

import android.os.Handler;
import android.os.HandlerThread;

import com.common.lib.http.HttpCall;

/**
 * 一些公用方法
 */
public class CommonUtils {
    
    /**
     * 女
     */
    public static final int SEX_FEMALE = 0;
    /**
     * 男
     */
    public static final int SEX_MALE = 1;
    
    /**
     * 老师
     */
    public static final int CATEGORY_TEACHER = 1;
    /**
     * 学生
     */
    public static final int CATEGORY_STUDENT = 2;
    /**
     * 其它
     */
    public static final int CATEGORY_OTHER = 3;

	// common后台线程, 放一些通用的任务
    public static Handler handler;
    
    /**
     * 缩略图后缀
     */
    public static String THUMBNAILS_SUFFIX = "@150w_150h_1e_1c";
    
    static {
	    // The thread must be started before getLooper, which blocks until its looper is ready.
	    HandlerThread hThread = new HandlerThread("common");
	    hThread.start();
	    handler = new Handler(hThread.getLooper());
	}
    
	/**
	 * 取消请求
	 */
	public static void cancelRequest(final HttpCall call) {
		// Returns at once; the cancel runs later on the common thread, skipping null or
		// already-canceled calls and only printing any exception.
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (call != null && !call.isCanceled()) {
						call.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 获取缩略图的url
	 * @param url 原始图片url
	 */
    public static String getThumbnailsUrl(String url) {
        // Plain concatenation, so "a.jpg" becomes "a.jpg@150w_150h_1e_1c".
        return url + THUMBNAILS_SUFFIX;
    }
    
    public static String getSexDisplay(int sex) {
        String sexStr;
        // The literals match SEX_FEMALE and SEX_MALE; any other value, such as 2, gives 未知.
        if (sex == 0) {
            sexStr = "女";
        } else if (sex == 1) {
            sexStr = "男";
        } else {
            sexStr = "未知";
        }
        return sexStr;
    }
}
