package me.add1.network;

/**
 * 自动生成的R.java。不要修改！
 */
public final class R {
    public static final class drawable {
        public static final int ic_launcher = 0x7f0200d3;
    }
    public static final class string {
        public static final int app_name = 0x7f0600ae;
    }
}
