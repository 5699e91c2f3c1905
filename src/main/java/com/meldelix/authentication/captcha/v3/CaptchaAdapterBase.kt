/*
 * Wraps the reCAPTCHA client in two asynchronous steps that report back through abstract
 * callbacks. fetchClient runs on an IO coroutine, takes the Application from the Activity held by
 * CaptchaActivityProvider, builds the client for a site key and reports through onFetchClient.
 * executeAction must follow a successful fetch, because it uses the stored client to run a custom
 * action. It then reports either the token or the error through onExecuteAction. Both callbacks
 * run on the IO coroutine rather than on the caller's thread.
 */
package com.meldelix.authentication.captcha.v3

import android.util.Log

import com.google.android.recaptcha.Recaptcha
import com.google.android.recaptcha.RecaptchaAction
import com.google.android.recaptcha.RecaptchaClient
import com.google.android.recaptcha.RecaptchaErrorCode
import com.google.android.recaptcha.RecaptchaException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

abstract class CaptchaAdapterBase {
    companion object {
        const val TAG: String = "CaptchaAdapterBase"
    }
    
    private val recaptchaScope: CoroutineScope = CoroutineScope(Dispatchers.IO)
    private lateinit var recaptchaClient: RecaptchaClient
    /**
     * Set only after the client is stored, so a failed fetch leaves it false and a later
     * fetchClient tries again. It is volatile so that launches on other IO threads see the update.
     */
    @Volatile
    private var fetchedClient = false
    
    open fun fetchClient(siteKey: String, callbackId: String = "") {
        recaptchaScope.launch {
            // Fetched once; a later call is still answered, so every call gets its callback.
            if (fetchedClient) {
                onFetchClient(true)
                return@launch
            }
            try {
                val application = CaptchaActivityProvider.getActivity()?.application
                // Null when no Activity is left in the provider because it has been collected.
                if (application == null) {
                    Log.e(TAG, "Application is null")
                    onFetchClient(false, RecaptchaErrorCode.INTERNAL_ERROR, "Null Application")
                    return@launch
                }
                recaptchaClient = Recaptcha.fetchClient(
                    application = application,
                    siteKey = siteKey
                )
                fetchedClient = true
                Log.v(TAG, "Fetched reCaptcha Client")
                onFetchClient(true)
            } catch (e: RecaptchaException) {
                Log.e(TAG, e.errorMessage)
                onFetchClient(false, e.errorCode, e.errorMessage)
            }
        }
    }
    
    abstract fun onFetchClient(success: Boolean, errorCode: RecaptchaErrorCode = RecaptchaErrorCode.UNKNOWN_ERROR, errorMessage: String = "")
    
    open fun executeAction(action: String, callbackId: String = "") {
        recaptchaScope.launch {
            // execute returns a Result: success passes the token to onExecuteAction, and
            // exceptionOrNull is null on success, so the error branch runs only on failure.
            recaptchaClient.execute(RecaptchaAction.custom(action))
                .onSuccess { token ->
                    Log.v(TAG, "Executed Recaptcha Action: $action")
                    onExecuteAction(true, action, token)
                }
                .exceptionOrNull()?.run {
                    if (this is RecaptchaException) {
                        onExecuteAction(false, action, "", errorCode, errorMessage)
                        Log.e(TAG, errorMessage)
                    } else {
                        // Failures that are not RecaptchaException are reported as UNKNOWN_ERROR
                        // with the exception message, or with empty text if it has none.
                        onExecuteAction(false, action, "", RecaptchaErrorCode.UNKNOWN_ERROR, message ?: "")
                        Log.e(TAG, message ?: "")
                    }
                }
        }
    }
    
    abstract fun onExecuteAction(success: Boolean, action: String, token: String, errorCode: RecaptchaErrorCode = RecaptchaErrorCode.UNKNOWN_ERROR, errorMessage: String = "")
}
