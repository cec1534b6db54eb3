/*
 * A reusable callback whose invoke does nothing.
 */
package com.garbelix.uirkkgrad.ringsearch


/** 无操作回调（可复用） */
internal object EmptyAction : Function0<Unit> {
    override fun invoke() {}
}
