package com.garbelix.uirkkgrad.ringsearch

import com.ringdata.model.MusicResponse
import com.galberel.dajkar.RingAdapter
import common.activity.util.ActivityHelper

/** 列表项回调：点击时播放或停止，另一回调显示菜单 */
internal class PlayAndNotifyListener(private val fragment: RingFragment) : RingAdapter.Listener {
    override fun onItemClick(position: Int, bean: MusicResponse.Data) {
        // Progress is hidden on every click, before either branch runs.
        fragment.setProgressVisible(false)
        // mediaPlayer equal to position means this entry is already playing, so the click stops
        // it.
        val clickedPlaying = fragment.hotPlaylist && fragment.mediaPlayer == position
        if (clickedPlaying) {
            fragment.resetPlaying()
            for (item in fragment.historyAdapter) {
                item.playing = false
            }
            fragment.searchHistory?.notifyDataSetChanged()
        } else {
            // Playback starts only through runWithLogin, which receives PlayAndNotifyAction.
            ActivityHelper.runWithLogin(
                fragment.requireActivity(),
                PlayAndNotifyAction(fragment, position)
            )
        }

        // Runs in both branches, after the stop or the play request.
        fragment.onSearchPlayed(position)
    }

    override fun onItemLongClick(bean: MusicResponse.Data) {
        fragment.showItemMenu(bean)
    }
}
