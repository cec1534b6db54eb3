package com.garbelix.uirkkgrad.ringsearch

import com.ringapp.bean.MusicResponse
import com.galberel.dajkar.RingtoneAdapter
import com.ringapp.helper.ActivityHelper

/** 列表项回调：点击时播放或停止，另一回调显示菜单 */
internal class PlayAndNotifyListener(private val fragment: RingFragment) : RingtoneAdapter.OnItemClickListener {
    override fun onPlayClick(position: Int, bean: MusicResponse.Data) {
        // userPaused is cleared on every click, before either branch runs.
        fragment.userPaused = false
        // hotPlayIndex equal to position means this entry is already playing, so the click stops
        // it.
        val clickedPlaying = fragment.isMediaPlaying && fragment.hotPlayIndex == position
        if (clickedPlaying) {
            fragment.pausePlayback()
            for (item in fragment.hotPlaylist) {
                item.isPlaying = false
            }
            fragment.hotRingAdapter?.notifyDataSetChanged()
        } else {
            // Playback starts only through requestPermissions, which receives PlayAndNotifyAction.
            ActivityHelper.requestPermissions(
                fragment.requireActivity(),
                PlayAndNotifyAction(fragment, position)
            )
        }

        // Runs in both branches, after the stop or the play request.
        fragment.hotPlayIndex = position
    }

    override fun onSetClick(bean: MusicResponse.Data) {
        fragment.showRingOptions(bean)
    }
}
