package com.common.utils

import android.app.Activity
import android.view.View
import com.gyf.immersionbar.ImmersionBar

/**
 * Pads a screen's own top bar by the status bar's height and sets the status bar text colour.
 */
object StatusBarUtils {
    fun setTitleBarPadding(activity: Activity, view: View) {
        ImmersionBar.setTitleBar(activity, view)
    }

    fun setDarkText(activity: Activity, dark: Boolean) {
        ImmersionBar.with(activity).statusBarDarkFont(dark).init()
    }
}
