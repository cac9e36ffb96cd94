/*
 * Pairs a display name with a dialling code, and is Serializable so it can be stored or passed as
 * a whole.
 */
package com.valravia.student.model;

import java.io.Serializable;

/**
 * 国家/地区及其电话区号。text 为显示名称（如"中国"），code 为区号（如"86"）。
 */
public class CountryItem implements Serializable {
    public String text;
    public String code;

    /**
     * Leaves both fields null; callers fill them in afterwards.
     */
    public CountryItem() {
    }

    public CountryItem(String text, String code) {
        this.text = text;
        this.code = code;
    }

    /**
     * 默认国家：中国，区号86
     */
    public static CountryItem newDefaultInstance() {
        // Builds a fresh object on each call, so a caller may change it without touching anyone
        // else's default.
        return new CountryItem("中国", "86");
    }
}
