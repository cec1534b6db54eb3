/*
 * Shows one ring's title above three choices in a system list dialog and passes the tapped
 * position to the listener set beforehand: 0 downloads, 1 sets the ringtone and 2 sets the colour
 * ring.
 */
package com.ringui.dialog

import android.app.Activity
import android.app.AlertDialog
import com.ringapp.bean.MusicResponse

/**
 * The options of one ring: download, set as ringtone, set as colour ring.
 */
class RingOptionDialog(private val activity: Activity, private val data: MusicResponse.Data?) {

    /**
     * Null until set; with no listener, a tap closes the dialog and does nothing else.
     */
    private var listener: OnOptionClickListener? = null

    fun setOnOptionClickListener(listener: OnOptionClickListener) {
        this.listener = listener
    }

    fun show() {
        AlertDialog.Builder(activity)
            .setTitle(data?.title)
            .setItems(arrayOf("下载", "设为铃声", "设置彩铃")) { _, which ->
                when (which) {
                    0 -> listener?.onDownload()
                    1 -> listener?.onSetRingtone()
                    2 -> listener?.onSetColorRing()
                }
            }
            .show()
    }

    interface OnOptionClickListener {
        fun onDownload()
        fun onSetRingtone()
        fun onSetColorRing()
    }
}
