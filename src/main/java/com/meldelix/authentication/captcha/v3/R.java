package com.meldelix.authentication.captcha.v3;

public final class R {

	private R() {
        /* Empty class to prevent instantiation */
    }
}
