package com.baidu.simeji.common.util;

public final class R {
    public static final class raw {
        public static final int server = 2131099648;
    }

    public final static class string {
        public static final int app_name = 2131165202;
    }
}
