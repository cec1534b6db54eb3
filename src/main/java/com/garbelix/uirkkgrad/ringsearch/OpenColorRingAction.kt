package com.garbelix.uirkkgrad.ringsearch

import com.ringapp.bean.MusicResponse
import com.feature.ui.web.WebLauncher

/** 设置彩铃：打开该铃声的彩铃页面 */
internal class OpenColorRingAction(
    private val fragment: RingFragment,
    private val bean: MusicResponse.Data
) : Function0<Unit> {
    override fun invoke() {
        // bean.id fills the wno query parameter of the page address; requireContext throws when
        // detached.
        WebLauncher.open(
            fragment.requireContext(),
            "https://iring.diyring.cc/friend/FRIEND_ID?wno=${bean.id}",
            "设置彩铃"
        )
    }
}
