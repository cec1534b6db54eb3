package com.umeng.analytics

import android.content.Context
import android.util.Log

/**
 * Stand-in for Umeng analytics (not served): events are only logged.
 */
object MobclickAgent {
    fun onEvent(context: Context, eventId: String) {
        Log.d("MobclickAgent", "event $eventId")
    }
}
