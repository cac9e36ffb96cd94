/*
 * Device stand-in: the camera and its QR-code decoder. No camera is opened and no frame is
 * decoded. The "scanned" text is the capture screen's intent extra EXTRA_TEXT. It is handed back
 * on the main thread, as a decoder does after a frame; with no text, nothing is ever decoded.
 */
package com.valravia.device;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class QrCodeScanner {

    /** Intent extra of the capture screen holding the text to hand back. */
    public static final String EXTRA_TEXT = "scan_text";

    public interface Callback {
        void onDecoded(String text);
    }

    private final Activity mActivity;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mPending;

    public QrCodeScanner(Activity activity) {
        mActivity = activity;
    }

    /**
     * Starts "scanning"; callback gets the decoded text.
     */
    public void start(final Callback callback) {
        stop();
        final String decoded = mActivity.getIntent().getStringExtra(EXTRA_TEXT);
        if (decoded == null) {
            return;
        }
        mPending = new Runnable() {
            @Override
            public void run() {
                mPending = null;
                callback.onDecoded(decoded);
            }
        };
        mHandler.post(mPending);
    }

    public void stop() {
        if (mPending != null) {
            mHandler.removeCallbacks(mPending);
            mPending = null;
        }
    }
}
