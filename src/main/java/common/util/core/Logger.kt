/*
 * Writes debug or info lines under one tag; a null message logs "null".
 */
package common.util.core

import android.util.Log

object Logger {
    private const val TAG = "callshow"

    fun d(msg: String?) {
        Log.d(TAG, msg.toString())
    }

    fun i(msg: String?) {
        Log.i(TAG, msg.toString())
    }
}
