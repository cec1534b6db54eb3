/*
 * Opens the color ring web page for this ring in a browser chooser.
 */
package com.garbelix.uirkkgrad.ringsearch

import com.feature.ui.web.WebLauncher
import com.ringapp.bean.MusicResponse

/** 设置彩铃：打开该铃声的彩铃页面 */
internal class AudioListColorRingAction(
    private val activity: AudioListActivity,
    private val data: MusicResponse.Data?
) : () -> Unit {
    override fun invoke() {
        // The ring's id goes into the wno query parameter of the page address.
        WebLauncher.open(activity, "https://iring.diyring.cc/friend/YOUR_PARTNER_ID?wno=" + data?.id, "设置彩铃")
    }
}
