/*
 * Runs the block at once on the main thread; otherwise it posts the block to the main looper,
 * which runs it later.
 */
package common.util.core

import android.os.Handler
import android.os.Looper

object ThreadUtils {
    private val mainHandler = Handler(Looper.getMainLooper())

    fun runOnUiThread(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
    }
}
