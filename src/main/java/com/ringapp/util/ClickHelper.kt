package com.ringapp.util

import android.os.SystemClock
import android.view.View

/**
 * Click listener that ignores taps on the same view within [INTERVAL] ms of the last one.
 */
object ClickHelper {
    private const val INTERVAL = 500L

    fun bind(view: View, listener: OnClickListener) {
        var last = 0L
        view.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            if (last == 0L || now - last >= INTERVAL) {
                last = now
                listener.onClick()
            }
        }
    }

    fun interface OnClickListener {
        fun onClick()
    }
}
