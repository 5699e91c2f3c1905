package com.meldelix.authentication.captcha.v3.unity;

public final class R {
	private R() {
        /* Empty class to prevent instantiation */
    }

}
