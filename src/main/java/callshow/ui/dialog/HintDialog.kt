/*
 * Permission rationale dialog. show builds it with the generic text, setType can then swap in the
 * SMS text, and the positive button calls the listener.
 */
package callshow.ui.dialog

import android.app.Activity
import android.app.AlertDialog

/**
 * Explains why a permission is asked for before Android asks; type 1 is the SMS permission.
 */
class HintDialog(private val activity: Activity) {

    private var listener: Listener? = null
    private var dialog: AlertDialog? = null

    fun setOnConfirm(listener: Listener) {
        this.listener = listener
    }

    /**
     * Each call replaces the stored dialog. If setType runs before show, there is no dialog to
     * change and it does nothing.
     */
    fun show() {
        dialog = AlertDialog.Builder(activity)
            .setTitle("权限说明")
            .setMessage(message(0))
            .setPositiveButton("同意") { _, _ -> listener?.onGranted() }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * Any type other than 1 gives the generic text.
     */
    fun setType(type: Int) {
        dialog?.setMessage(message(type))
    }

    private fun message(type: Int) =
        if (type == 1) "短信权限用于来电时快捷回复短信，是否授权？" else "该功能需要您授予相关权限，是否授权？"

    abstract class Listener {
        abstract fun onGranted()
    }
}
