package com.meldelix.sdk.mobileads;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    private R() {}

    public static final class anim {
        public static final int fade_in = 0x7f010020;
        public static final int fade_out = 0x7f010021;
        public static final int timer_rotate = 0x7f010042;

        private anim() {}
    }

    public static final class drawable {
        public static final int btn_close_off = 0x7f0800dd;
        public static final int btn_close_on = 0x7f0800de;
        public static final int progress_color = 0x7f0802b4;
        public static final int round_shape_button = 0x7f0802b5;
        public static final int timer_circle = 0x7f08036e;

        private drawable() {}
    }

    public static final class id {
        public static final int powerBar = 0x7f0a0395;
        public static final int redirectButton = 0x7f0a03aa;
        public static final int timerAnimationLayout = 0x7f0a0442;
        public static final int timerAnimationView = 0x7f0a0443;
        public static final int timerLabel = 0x7f0a0444;

        private id() {}
    }

    public static final class layout {
        public static final int power_bar = 0x7f0d00f8;
        public static final int redirect = 0x7f0d010a;
        public static final int timer = 0x7f0d0144;

        private layout() {}
    }

    public static final class raw {
        public static final int keep = 0x7f120005;
        public static final int w2e_congrats = 0x7f12000b;
        public static final int w2e_congrats_default = 0x7f12000c;

        private raw() {}
    }

    public static final class string {
        public static final int app_name = 0x7f130035;

        private string() {}
    }

}
