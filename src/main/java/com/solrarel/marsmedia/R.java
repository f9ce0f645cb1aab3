package com.solrarel.marsmedia;

public final class R {
    public static final class string {
        public static final int mobileSdkKey = 2131099743;
        public static final int mobileSdkSendDataPermission = 2131099744;
    }
}
