package com.common.lib;

public final class R {
    public R() {
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131230737;
        public static final int activity_vertical_margin = 2131230788;

        public dimen() {
        }
    }
}
