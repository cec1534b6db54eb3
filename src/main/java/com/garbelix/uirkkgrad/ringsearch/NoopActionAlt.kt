/*
 * A second callback with an empty invoke, behaving the same as NoopAction.
 */
package com.garbelix.uirkkgrad.ringsearch

object NoopActionAlt : () -> Unit {
    override fun invoke() {
    }
}
