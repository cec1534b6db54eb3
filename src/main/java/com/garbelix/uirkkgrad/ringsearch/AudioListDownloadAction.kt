/*
 * Downloads the current ring without setting it, by calling downloadRing(false).
 */
package com.garbelix.uirkkgrad.ringsearch

/** 下载铃声 */
internal class AudioListDownloadAction(private val activity: AudioListActivity) : () -> Unit {
    override fun invoke() {
        activity.downloadRing(false)
    }
}
