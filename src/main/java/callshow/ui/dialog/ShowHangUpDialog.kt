/*
 * Lists fixed quick replies. Tapping one sends it by SMS to the given number and confirms with a
 * toast; cancel sends nothing.
 */
package callshow.ui.dialog

import android.app.Activity
import android.app.AlertDialog
import android.telephony.SmsManager
import android.widget.Toast

/**
 * Quick replies to the caller: the chosen one is sent as an SMS.
 */
class ShowHangUpDialog(private val activity: Activity, private val phone: String?) {

    /**
     * No sent or delivery intents are passed, so the toast only follows the send call and does not
     * report delivery.
     */
    fun show() {
        AlertDialog.Builder(activity)
            .setTitle("短信回复")
            .setItems(REPLIES) { _, which ->
                SmsManager.getDefault().sendTextMessage(phone, null, REPLIES[which], null, null)
                Toast.makeText(activity, "短信已发送", Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    companion object {
        /**
         * The tapped item's index picks the text to send, so the list order and the sent text
         * always match.
         */
        private val REPLIES = arrayOf("我正在开会，稍后回电", "现在不方便接听，稍后联系你", "有事请发短信给我")
    }
}
