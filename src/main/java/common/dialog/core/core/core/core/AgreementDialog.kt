package common.dialog.core.core.core.core

import android.app.Activity
import android.app.AlertDialog

/**
 * The first-run agreement: the user agrees to the user agreement and privacy policy, or leaves.
 */
object AgreementDialog {

    fun show(activity: Activity, callback: Callback) {
        AlertDialog.Builder(activity)
            .setTitle("用户协议与隐私政策")
            .setMessage("请您阅读并同意《用户协议》和《隐私政策》后开始使用。")
            .setCancelable(false)
            .setPositiveButton("同意") { _, _ -> callback.onAgree() }
            .setNegativeButton("不同意") { _, _ -> callback.onDisagree() }
            .show()
    }

    interface Callback {
        fun onAgree()
        fun onDisagree()
    }
}
