package com.garbelix.uirkkgrad.ringsearch


/** 仅下载铃声 */
internal class DownloadOnlyAction(private val fragment: RingFragment) : Function0<Unit> {
    override fun invoke() {
        // false only downloads; DownloadAndSetRingtoneAction passes true.
        fragment.downloadSelectedRing(false)
    }
}
