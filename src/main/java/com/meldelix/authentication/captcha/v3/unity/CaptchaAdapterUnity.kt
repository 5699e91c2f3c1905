/*
 * Bridges the reCAPTCHA base adapter to Unity. Each request records a callback id, and each result
 * is sent to a named Unity GameObject as a JSON string. The constructor registers Unity's current
 * Activity so that fetching can find the Application. Each reply carries the id stored by the
 * latest call at the moment the reply is built.
 */
package com.meldelix.authentication.captcha.v3.unity

import android.util.Log

import com.google.android.recaptcha.RecaptchaErrorCode
import com.unity3d.player.UnityPlayer
import com.meldelix.authentication.captcha.v3.CaptchaActivityProvider
import com.meldelix.authentication.captcha.v3.CaptchaAdapterBase

import org.json.JSONObject

class CaptchaAdapterUnity(private val gameObjectName: String) : CaptchaAdapterBase() {
    companion object {
        const val TAG: String = "CaptchaAdapterUnity"
    }
    
    init {
        CaptchaActivityProvider.setActivity(UnityPlayer.currentActivity)
    }
    
    private var mCallbackId: String = ""
    
    override fun fetchClient(siteKey: String, callbackId: String) {
        mCallbackId = callbackId
        Log.v(TAG, "Native fetchClient is called. Callback ID: $callbackId")
        super.fetchClient(siteKey, callbackId)
    }
    
    override fun executeAction(action: String, callbackId: String) {
        mCallbackId = callbackId
        Log.v(TAG, "Native executeAction is called. Action: $action. Callback ID: $callbackId")
        super.executeAction(action, callbackId)
    }
    
    override fun onFetchClient(
        success: Boolean,
        errorCode: RecaptchaErrorCode,
        errorMessage: String,
    ) {
        // For a successful fetch with callback id "7", this sends callbackId "7", data with
        // success true, and an error object with empty error and error_message plus the code of
        // the UNKNOWN_ERROR default. The error object is sent even on success.
        sendUnityMessage(
            hashMapOf(
                Pair("callbackId", mCallbackId),
                Pair("data", hashMapOf(Pair("success", success))),
                Pair("error", hashMapOf(
                    Pair("error", errorMessage),
                    Pair("error_code", errorCode.errorCode),
                    Pair("error_message", errorMessage),
                )),
            )
        )
    }
    
    override fun onExecuteAction(
        success: Boolean,
        action: String,
        token: String,
        errorCode: RecaptchaErrorCode,
        errorMessage: String,
    ) {
        // Same shape as onFetchClient, with action and token added to data; the token is empty on
        // failure.
        sendUnityMessage(
            hashMapOf(
                Pair("callbackId", mCallbackId),
                Pair("data", hashMapOf(
                    Pair("success", success),
                    Pair("action", action),
                    Pair("token", token)
                )),
                Pair("error", hashMapOf(
                    Pair("error", errorMessage),
                    Pair("error_code", errorCode.errorCode),
                    Pair("error_message", errorMessage),
                )),
            )
        )
    }
    
    private fun sendUnityMessage(pluginCallbackResultMap: HashMap<String, Any>) {
        // JSONObject turns the nested HashMaps into nested JSON objects.
        val message: String = JSONObject(pluginCallbackResultMap).toString()
        Log.v(TAG, "Sending message to Unity. Callback ID: $mCallbackId")
        // Unity calls the InvokeCallback method on the GameObject with this name, passing the JSON
        // text.
        UnityPlayer.UnitySendMessage(gameObjectName, "InvokeCallback", message)
    }
}
