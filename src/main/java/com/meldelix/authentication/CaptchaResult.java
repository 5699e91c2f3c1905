package com.meldelix.authentication;

/**
 * Outcome of one captcha, handed to ICaptchaListener.onCaptchaFinished: the token of a completed
 * captcha, or the code and message of a failed one (-1 internal failure or expiry, -2 network
 * error, -3 user cancel).
 */
public class CaptchaResult {

    private final boolean success;
    private final String token;
    private final int errorCode;
    private final String errorMessage;

    private CaptchaResult(boolean success, String token, int errorCode, String errorMessage) {
        this.success = success;
        this.token = token;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public static CaptchaResult CreateCompletedCaptchaResult(String token) {
        return new CaptchaResult(true, token, 0, null);
    }

    public static CaptchaResult CreateFailedCaptchaResult(int errorCode, String errorMessage) {
        return new CaptchaResult(false, null, errorCode, errorMessage);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getToken() {
        return token;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
