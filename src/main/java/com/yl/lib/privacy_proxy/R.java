package com.yl.lib.privacy_proxy;

public final class R {

    private R() {
    }

    public static final class id {
        public static final int action_bar_container = 0x76060000;
        public static final int bottom = 0x76060005;
        public static final int container = 0x7606000A;
        public static final int left = 0x7606005D;
        public static final int none = 0x76060063;
        public static final int right = 0x7606007C;
        public static final int scrollView = 0x76060082;
        public static final int top = 0x7606008D;

        private id() {
        }
    }
}
