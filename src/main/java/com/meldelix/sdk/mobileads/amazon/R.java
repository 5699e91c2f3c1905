package com.meldelix.sdk.mobileads.amazon;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    private R() {}

    public static final class string {
        public static final int app_name = 0x7f130035;

        private string() {}
    }

    public static final class style {
        public static final int NoWindow = 0x7f140169;
        public static final int Theme_AppCompat = 0x7f140299;

        private style() {}
    }

}
