package com.garbelix.uirkkgrad.ringsearch


/** 下载并设为铃声 */
internal class DownloadAndSetRingtoneAction(private val fragment: RingFragment) : Function0<Unit> {
    override fun invoke() {
        // true sets the ring after the download; DownloadOnlyAction passes false.
        fragment.downloadSelectedRing(true)
    }
}
