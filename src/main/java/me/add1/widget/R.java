package me.add1.widget;

/**
 * 自动生成R.java。不要修改！
 */
public final class R {

    public static final class string {

        public static final int app_name = 0x7f0600ae; // 应用名称
    }
}
