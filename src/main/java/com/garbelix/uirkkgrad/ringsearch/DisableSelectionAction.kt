package com.garbelix.uirkkgrad.ringsearch

import kotlin.jvm.functions.Function0

/** 退出多选模式 */
internal class DisableSelectionAction(private val fragment: RingFragment) : Function0<Unit> {
    override fun invoke() {
        // false turns multi-select off; EnableSelectionAction passes true.
        fragment.setSelectionMode(false)
    }
}
