package me.add1.network.ok;

/**
 * 自动生成的R.java。不要修改！
 */
public final class R {
    public static final class string {
        public static final int app_name = 0x7f0600ae;
    }
}
