/*
 * Call types passed to the call screen; CallService picks either CALL_IN or CALL_OUT.
 */
package com.evrenix.calllfga

object CallConstants {
    enum class CallType { CALL_IN, CALL_OUT, CALL_ACTIVE, CALL_MAKE }
}
