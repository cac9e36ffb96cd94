// Stand-in for the UnionPay plugin's launcher: it opens the plugin screen for the transaction
// number, whose answer comes back to the caller's onActivityResult as "pay_result".
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

    public static final int REQUEST_CODE = 10;

    public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId,
            String sysProvider, String tn, String mode) {
        Intent intent = new Intent(activity, payActivity);
        intent.putExtra("tn", tn);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
