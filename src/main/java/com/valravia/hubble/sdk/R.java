package com.valravia.hubble.sdk;

/**
 * 自定义资源文件
 */
public final class R {

    public final static class string {

        /**
         * 应用名称
         */
        public static final int app_name = 0x7f0600ae;
    }

}
