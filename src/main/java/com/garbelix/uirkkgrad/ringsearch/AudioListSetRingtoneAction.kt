/*
 * Downloads the current ring and sets it as the ringtone, by calling downloadRing(true).
 */
package com.garbelix.uirkkgrad.ringsearch

/** 下载并设为铃声 */
internal class AudioListSetRingtoneAction(private val activity: AudioListActivity) : () -> Unit {
    override fun invoke() {
        activity.downloadRing(true)
    }
}
