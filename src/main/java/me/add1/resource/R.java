package me.add1.resource;

/**
 * 自动产生R.java文件，修改无效。
 */
public final class R {

    public final static class string {

        public static final int app_name = 0x7f0600ae; // 应用名称
    }
}
