package com.ringapp.dialog

import android.app.Activity
import android.app.AlertDialog

/**
 * Tip after a ring step: type 0 tells that the ringtone is set and offers it for the call screen,
 * type 1 asks for the write-settings permission.
 */
class CallShowDialog(private val activity: Activity, private val type: Int = 0) {

    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun show() {
        val message = if (type == 1) "设置铃声需要开启修改系统设置权限，请在设置中授权" else "铃声设置成功，是否同时设为来电秀铃声？"
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton("确定") { _, _ -> listener?.onConfirm() }
            .setNegativeButton("取消", null)
            .show()
    }

    interface Listener {
        fun onConfirm()
    }
}
