// Stand-in for the reCAPTCHA Enterprise SDK (com.google.android.recaptcha), not the service: it
// knows the one site key and the token that the run sets, fetches a client for that key and answers
// each action with that token; an unknown key, or no token set, fails as the SDK reports failures.
package com.google.android.recaptcha

import android.app.Application

object Recaptcha {
    /** The site key the stand-in service knows; set by the run. */
    @JvmStatic @Volatile var siteKey: String? = null

    /** The token each executed action gets; set by the run. */
    @JvmStatic @Volatile var token: String? = null

    suspend fun fetchClient(application: Application, siteKey: String): RecaptchaClient {
        if (siteKey != Recaptcha.siteKey) {
            throw RecaptchaException(RecaptchaErrorCode.INVALID_SITEKEY, "Unknown site key: $siteKey")
        }
        return RecaptchaClient()
    }
}

class RecaptchaClient internal constructor() {
    suspend fun execute(action: RecaptchaAction): Result<String> {
        val answer = Recaptcha.token
            ?: return Result.failure(RecaptchaException(RecaptchaErrorCode.NETWORK_ERROR, "No answer for action ${action.action}"))
        return Result.success(answer)
    }
}

class RecaptchaAction private constructor(val action: String) {
    companion object {
        fun custom(customAction: String): RecaptchaAction = RecaptchaAction(customAction)
    }
}

enum class RecaptchaErrorCode(val errorCode: Int) {
    UNKNOWN_ERROR(0),
    INTERNAL_ERROR(1),
    NETWORK_ERROR(2),
    INVALID_SITEKEY(3),
}

class RecaptchaException(val errorCode: RecaptchaErrorCode, val errorMessage: String) : Exception(errorMessage)
