package callshow.call.core

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.telecom.Call
import android.telecom.VideoProfile
import callshow.service.notify.CALL_NOTIFICATION_ID

/**
 * Acts on the call that the in-call service keeps.
 */
class CallPresenter(private val activity: Activity) {

    fun answer() {
        call?.answer(VideoProfile.STATE_AUDIO_ONLY)
    }

    /** Rejects a ringing call, ends any other, and closes the call screen. */
    fun hangUp() {
        val current = call
        if (current != null) {
            if (current.state == Call.STATE_RINGING) current.reject(false, null) else current.disconnect()
        }
        release()
        activity.finish()
    }

    /** Takes a held outgoing call off hold so that dialing goes on. */
    fun start() {
        if (call?.state == Call.STATE_HOLDING) call?.unhold()
    }

    fun release() {
        val manager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.cancel(CALL_NOTIFICATION_ID)
    }

    companion object {
        var call: Call? = null
    }
}
