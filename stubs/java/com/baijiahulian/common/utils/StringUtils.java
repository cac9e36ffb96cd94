/*
 * Stand-in for StringUtils of the outside library com.baijiahulian.common.utils, which is not
 * served by Maven Central. Only the members the app calls are here, written from its callers.
 */
package com.baijiahulian.common.utils;

import android.text.TextUtils;

public class StringUtils {

    /**
     * True for a mainland mobile number: 11 digits starting with 1, e.g. "13800000000".
     */
    public static boolean isMobileNumber(String number) {
        return !TextUtils.isEmpty(number) && number.matches("^1[0-9]{10}$");
    }
}
