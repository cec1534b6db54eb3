/*
 * A zero-argument callback whose invoke does nothing, for slots that need a handler.
 */
package com.garbelix.uirkkgrad.ringsearch

object NoopAction : () -> Unit {
    override fun invoke() {
    }
}
