package com.ringapp.helper

import android.Manifest
import androidx.activity.ComponentActivity
import com.ad.sdk.AdSdk
import com.tbruyelle.rxpermissions2.RxPermissions
import common.util.core.ToastUtils

/**
 * Gates a ring action: the runtime permission first, and the ad scenes that open a screen or set
 * a ring.
 */
object ActivityHelper {

    /** Asks for the audio permission, then runs [action] once it is granted. */
    fun requestPermissions(activity: ComponentActivity, action: () -> Unit) {
        RxPermissions(activity).requestEach(Manifest.permission.READ_MEDIA_AUDIO).subscribe { permission ->
            if (permission.granted) action() else ToastUtils.show("请授予权限后重试")
        }
    }

    /** The ad scene before a ring is downloaded or set. */
    fun showRingDialog(activity: ComponentActivity, scene: String, show: Boolean, type: Int, action: () -> Unit) {
        AdSdk.show(activity, scene, action)
    }

    /** The ad scene before a screen opens or a list reloads. */
    fun showOpenAction(activity: ComponentActivity, action: () -> Unit) {
        AdSdk.show(activity, "open", action)
    }
}
