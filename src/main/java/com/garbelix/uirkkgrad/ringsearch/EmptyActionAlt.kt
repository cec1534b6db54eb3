/*
 * A second callback whose invoke does nothing, matching EmptyAction.
 */
package com.garbelix.uirkkgrad.ringsearch


/** 无操作回调 */
internal object EmptyActionAlt : Function0<Unit> {
    override fun invoke() {}
}
