/*
 * Handles taps on searchResults rows. A tap on the row that is already playing pauses playback and
 * clears every isPlaying flag in searchResults. Any other tap hands a PlaySelectedAction to
 * ActivityHelper.requestPermissions. The options tap opens showRingOptions for the bean.
 */
package com.garbelix.uirkkgrad.ringsearch

import com.ringapp.bean.MusicResponse
import com.galberel.dajkar.RingtoneAdapter
import com.ringapp.helper.ActivityHelper

/** 列表项回调：点击时播放或停止，另一回调显示菜单 */
internal class PlaySelectedListener(private val fragment: RingFragment) : RingtoneAdapter.OnItemClickListener {
    override fun onPlayClick(position: Int, bean: MusicResponse.Data) {
        val sameAsPlaying = fragment.isMediaPlaying && fragment.searchResultPlayIndex == position
        if (sameAsPlaying) {
            fragment.pausePlayback()
            for (item in fragment.searchResults) {
                item.isPlaying = false
            }
            fragment.searchResultAdapter?.notifyDataSetChanged()
        } else {
            // Playback starts only through requestPermissions, which receives PlaySelectedAction.
            ActivityHelper.requestPermissions(
                fragment.requireActivity(),
                PlaySelectedAction(fragment, position)
            )
        }
        // Set after either branch, so the next tap is compared against this position, even when
        // this tap paused.
        fragment.searchResultPlayIndex = position
    }

    override fun onSetClick(bean: MusicResponse.Data) {
        fragment.showRingOptions(bean)
    }
}
