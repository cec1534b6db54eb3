/*
 * Tells the user a permission was refused. The positive button calls the listener's onAction and
 * the negative button its cancel. With no listener set, both buttons just close the dialog.
 */
package callshow.ui.dialog

import android.app.Activity
import android.app.AlertDialog

/**
 * Tells that a permission was refused and offers the app's settings page (type 1: SMS).
 */
class PermissionDeniedDialog(private val activity: Activity, private val type: Int) {

    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun show() {
        // The type is fixed at construction. Only 1 names SMS; any other value names a generic
        // permission.
        val what = if (type == 1) "短信" else "相关"
        AlertDialog.Builder(activity)
            .setMessage("您已拒绝${what}权限，请前往设置中开启")
            .setPositiveButton("去设置") { _, _ -> listener?.onAction() }
            .setNegativeButton("取消") { _, _ -> listener?.cancel() }
            .show()
    }

    abstract class Listener {
        abstract fun onAction()
        abstract fun cancel()
    }
}
