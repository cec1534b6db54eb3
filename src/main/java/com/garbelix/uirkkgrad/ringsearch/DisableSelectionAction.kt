package com.garbelix.uirkkgrad.ringsearch


/** 仅下载铃声 */
internal class DisableSelectionAction(private val fragment: RingFragment) : Function0<Unit> {
    override fun invoke() {
        // false only downloads; EnableSelectionAction passes true.
        fragment.downloadSelectedRing(false)
    }
}
