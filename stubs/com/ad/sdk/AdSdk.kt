package com.ad.sdk

import android.app.Activity

/**
 * Stand-in for the ad SDK, which is not part of this build: it shows no ad and runs the action
 * that would follow the ad at once.
 */
object AdSdk {
    fun show(activity: Activity, scene: String, action: () -> Unit) {
        action()
    }
}
