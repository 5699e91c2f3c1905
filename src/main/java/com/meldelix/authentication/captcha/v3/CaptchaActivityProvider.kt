/*
 * Keeps one shared weak reference to an Activity, so other code can reach it without keeping it
 * alive.
 */
package com.meldelix.authentication.captcha.v3

import android.app.Activity

import java.lang.ref.WeakReference

class CaptchaActivityProvider {
    companion object {
        private lateinit var activityRef: WeakReference<Activity>

        /**
         * setActivity must be called first, or reading the lateinit field throws; returns null
         * once the Activity has been garbage collected.
         */
        fun getActivity(): Activity? {
            return activityRef.get()
        }

        fun setActivity(activity: Activity) {
            activityRef = WeakReference(activity)
        }
    }
}
