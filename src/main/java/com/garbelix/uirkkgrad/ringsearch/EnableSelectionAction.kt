package com.garbelix.uirkkgrad.ringsearch


/** 下载并设为铃声 */
internal class EnableSelectionAction(private val fragment: RingFragment) : Function0<Unit> {
    override fun invoke() {
        // true sets the ring after the download; DisableSelectionAction passes false.
        fragment.downloadSelectedRing(true)
    }
}
