package com.garbelix.uirkkgrad.ringsearch

import kotlin.jvm.functions.Function0

/** 进入多选模式 */
internal class EnableSelectionAction(private val fragment: RingFragment) : Function0<Unit> {
    override fun invoke() {
        // true turns multi-select on; DisableSelectionAction passes false.
        fragment.setSelectionMode(true)
    }
}
