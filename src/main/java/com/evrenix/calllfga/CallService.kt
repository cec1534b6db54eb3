/*
 * In-call service that tracks the current call. Each added call is stored in CallPresenter's
 * shared field, watched for state changes and opened in the call screen as incoming or outgoing.
 * Active and disconnected states become EventBus CallEvents, and the shared field is cleared when
 * its call is removed.
 */
package com.evrenix.calllfga

import android.telecom.Call
import android.telecom.InCallService
import callshow.call.core.CallPresenter
import com.beafma.mvnsmgsg.CallEvent
import com.evrenix.calllfga.CallConstants.CallType
import org.greenrobot.eventbus.EventBus

/**
 * The app's in-call service: keeps each new call for [CallPresenter], opens the call screen and
 * posts the call's state changes.
 */
class CallService : InCallService() {

    /**
     * One callback object is shared by all calls; only the active and disconnected states post
     * events.
     */
    private val callback = object : Call.Callback() {
        override fun onStateChanged(call: Call, state: Int) {
            when (state) {
                Call.STATE_ACTIVE -> EventBus.getDefault().post(CallEvent("pickUp"))
                Call.STATE_DISCONNECTED -> EventBus.getDefault().post(CallEvent("hangUp"))
            }
        }
    }

    override fun onCallAdded(call: Call) {
        super.onCallAdded(call)
        CallPresenter.call = call
        call.registerCallback(callback)
        // A call that is ringing when added counts as incoming; any other state, such as dialing,
        // counts as outgoing.
        val type = if (call.state == Call.STATE_RINGING) CallType.CALL_IN else CallType.CALL_OUT
        // The number is the handle's scheme-specific part, so tel:10086 gives 10086. It is null
        // when the call has no details or handle.
        CallActivity.start(this, call.details?.handle?.schemeSpecificPart, type)
    }

    override fun onCallRemoved(call: Call) {
        super.onCallRemoved(call)
        call.unregisterCallback(callback)
        // The field is cleared only if it still holds this call, so removing an older call leaves
        // a newer one in place.
        if (CallPresenter.call == call) CallPresenter.call = null
    }
}
