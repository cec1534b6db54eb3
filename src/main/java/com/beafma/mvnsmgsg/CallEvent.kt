package com.beafma.mvnsmgsg

/**
 * A call's state change, posted on EventBus: "pickUp" when it becomes active, "hangUp" when it ends.
 */
class CallEvent(val message: String)
