package com.garbelix.uirkkgrad.ringsearch

import com.ringdata.model.MusicResponse
import com.galberel.dajkar.ItemClickCallbacks
import common.activity.util.ActivityHelper

/** 列表项回调：点击时播放或停止，另一回调显示菜单 */
internal class PlaySelectedListener(private val fragment: RingFragment) : ItemClickCallbacks.Listener {
    override fun onItemClick(position: Int, bean: MusicResponse.Data) {
        // A click on the entry that is already playing stops it instead of restarting it.
        val sameAsPlaying = fragment.hotPlaylist && fragment.playingSource == position
        if (sameAsPlaying) {
            fragment.resetPlaying()
            for (item in fragment.tabId) {
                item.playing = false
            }
            fragment.mediaPrepared?.notifyDataSetChanged()
        } else {
            // Playback starts only through runWithLogin, which receives PlaySelectedAction.
            ActivityHelper.runWithLogin(
                fragment.requireActivity(),
                PlaySelectedAction(fragment, position)
            )
        }
        // Runs in both branches, whether playback stopped or was requested.
        fragment.selectPage(position)
    }

    override fun onItemLongClick(bean: MusicResponse.Data) {
        fragment.showItemMenu(bean)
    }
}
