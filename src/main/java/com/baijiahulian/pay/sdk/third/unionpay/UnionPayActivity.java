/*
 * Runs one bank-card payment for a purchase. launch puts the purchase id and price into the
 * intent. onCreate asks the server through PayApi.payForThird for a unionpay transaction and hands
 * the returned tn to the plugin through UPPayAssistEx.startPayByJAR. The plugin's answer returns
 * in onActivityResult as a pay_result string, which is mapped onto the base class's success,
 * cancel or error result before the screen finishes.
 */
package com.baijiahulian.pay.sdk.third.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.baijiahulian.pay.sdk.BJPay;
import com.baijiahulian.pay.sdk.api.Constants;
import com.baijiahulian.pay.sdk.api.PayApi;
import com.baijiahulian.pay.sdk.api.model.ThirdPayModel;
import com.baijiahulian.pay.sdk.api.utils.AbsHttpResponse;
import com.baijiahulian.pay.sdk.api.utils.HttpResponseError;
import com.baijiahulian.pay.sdk.third.ThirdPayActivity;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

/**
 * 中国银联
 */
public class UnionPayActivity extends ThirdPayActivity {

    private final static String TAG = UnionPayActivity.class.getSimpleName();

    private static final String INTENT_IN_LONG_PURCHASE_ID = "purchase_id";
    private static final String INTENT_IN_FLOAT_PRICE = "price";

    @Override
    public String getTAG() {
        return TAG;
    }

    /**
     * Starts this screen for a result, so the caller gets the payment outcome in its own
     * onActivityResult under requestCode; onCreate reads back the two extras written here.
     */
    public static void launch(Activity activity, long purchaseId, float price, final int requestCode) {
        Intent intent = new Intent(activity, UnionPayActivity.class);
        intent.putExtra(INTENT_IN_LONG_PURCHASE_ID, purchaseId);
        intent.putExtra(INTENT_IN_FLOAT_PRICE, price);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras read as 0, so a screen started without launch requests purchase 0 at
        // price 0.
        long purchaseId = getIntent().getLongExtra(INTENT_IN_LONG_PURCHASE_ID, 0);
        float price = getIntent().getFloatExtra(INTENT_IN_FLOAT_PRICE, 0);

        PayApi.payForThird(this, purchaseId, price, "unionpay", -1, new AbsHttpResponse<ThirdPayModel>() {

            @Override
            public void onSuccess(@NonNull ThirdPayModel result, int localRequestCode) {
                // If the response has no unionpay block, or its tn is null or empty, the result is
                // error code 2003000001 with an empty message, and the plugin is never started.
                if (result.data.query_unionpays == null
                        || TextUtils.isEmpty(result.data.query_unionpays.tn)) {
                    setErrorResult(2003000001, "");
                    return;
                }
                // 测试环境使用"01"，线上环境使用"00"
                String mode = "00";
                if (Constants.ENVIRONMENT_TYPE == BJPay.EnvironmentType.TYPE_TEST) {
                    mode = "01";
                }
                // The plugin runs as its own activity, and its outcome is delivered later to
                // onActivityResult below.
                UPPayAssistEx.startPayByJAR(UnionPayActivity.this, PayActivity.class, null, null, result.data.query_unionpays.tn, mode);
            }

            @Override
            public void onFailed(@NonNull HttpResponseError error, int localRequestCode) {
                setErrorResult(error.getCode(), error.getReason());
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null result intent is reported as error -1 with reason failed, and the screen finishes
        // at once.
        if (data == null) {
            setErrorResult(-1, "failed");
            finish();
            return;
        }
        String payResult = data.getExtras().getString("pay_result");

        // An empty value gives 1003023008. Matching ignores case, so SUCCESS and success both
        // succeed. Any value other than success, fail or cancel sets no result here before
        // finishing.
        if (TextUtils.isEmpty(payResult)) {
            setErrorResult(1003023008, "return null");
        } else if (payResult.equalsIgnoreCase("success")) {
            setSuccessResult();
        } else if (payResult.equalsIgnoreCase("fail")) {
            setErrorResult(-1, "");
        } else if (payResult.equalsIgnoreCase("cancel")) {
            setCancelResult();
        }
        finish();
    }
}
