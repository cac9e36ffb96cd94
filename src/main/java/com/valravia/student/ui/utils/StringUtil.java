/*
 * Formats prices for display, either as plain free text or as a SpannableString with a larger
 * integer part.
 */
package com.valravia.student.ui.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import java.util.Locale;

/**
 * 字符串格式化工具
 */
public class StringUtil {

    /**
     * 价格显示：0 显示"免费"；否则为 "￥" + 金额，"￥"和小数部分用小号字，整数部分用大号字。
     * 例如 99.5 显示为 "￥99.50"，99 显示为 "￥99"。
     *
     * @param price     价格（元）
     * @param smallSize 小号字大小（px）
     * @param bigSize   大号字大小（px）
     */
    public static CharSequence priceFormat(float price, int smallSize, int bigSize) {
        if (price == 0) {
            return "免费";
        }
        // Whole amounts print without decimals; other amounts print two places in Locale.US, so
        // the separator is '.' as the indexOf below expects.
        String number = price == (long) price ? String.valueOf((long) price)
                : String.format(Locale.US, "%.2f", price);
        String text = "￥" + number;
        int dot = text.indexOf('.');
        // The integer digits run from after the sign to the dot: "￥99.50" has its dot at 3, giving
        // 0-1 small, 1-3 big and 3-6 small; "￥99" has no dot, ends at 3, and gets no third span.
        int integerEnd = dot < 0 ? text.length() : dot;
        SpannableString span = new SpannableString(text);
        span.setSpan(new AbsoluteSizeSpan(smallSize), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan(bigSize), 1, integerEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (integerEnd < text.length()) {
            span.setSpan(new AbsoluteSizeSpan(smallSize), integerEnd, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }
}
