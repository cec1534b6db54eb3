/*
 * Handles play and set taps on rows of the Lx list, keeping playback state in AudioListActivity
 * through its static accessors. A tap on the row that is already playing pauses playback and
 * clears the Lx play flags. Any other tap clears the flags of the hot, Dy and new lists, then
 * after permissions plays the tapped row and marks it as playing.
 */
package com.garbelix.uirkkgrad.ringsearch

import com.ringapp.bean.MusicResponse
import com.galberel.dajkar.RingtoneAdapter
import com.ringapp.helper.ActivityHelper

class PlaylistItemListener(
    private val activity: AudioListActivity,
) : RingtoneAdapter.OnItemClickListener {
    override fun onPlayClick(index: Int, item: MusicResponse.Data) {
        AudioListActivity.setUserPaused(activity, false)
        // Playback only pauses when the tapped index matches the stored Lx index, so tapping
        // another row while audio plays switches tracks.
        if (AudioListActivity.isPlaying(activity)
            && AudioListActivity.getLxIndex(activity) == index
        ) {
            AudioListActivity.pausePlayback(activity)
            AudioListActivity.getLxList(activity).forEach {
                it.isPlaying = false
            }
            AudioListActivity.getLxAdapter(activity)?.notifyDataSetChanged()
        } else {
            AudioListActivity.getHotList(activity).forEach {
                it.isPlaying = false
            }
            AudioListActivity.getDyList(activity).forEach {
                it.isPlaying = false
            }
            AudioListActivity.getNewList(activity).forEach {
                it.isPlaying = false
            }
            AudioListActivity.getHotAdapter(activity)?.notifyDataSetChanged()
            AudioListActivity.getDyAdapter(activity)?.notifyDataSetChanged()
            AudioListActivity.getNewAdapter(activity)?.notifyDataSetChanged()
            // Playback waits for the permission request. index is read from the list only then,
            // so it must still be in range.
            ActivityHelper.requestPermissions(activity) {
                AudioListActivity.playUrl(activity, AudioListActivity.getLxList(activity)[index].audiourl)
                AudioListActivity.getLxList(activity).forEach {
                    // Matching is by id, so every row sharing the tapped id is flagged.
                    it.isPlaying = it.id == AudioListActivity.getLxList(activity)[index].id
                }
                AudioListActivity.getLxAdapter(activity)?.notifyDataSetChanged()
            }
        }
        // These are set at once, before the permission callback has run.
        AudioListActivity.setPlayType(activity, 5)
        AudioListActivity.setLxIndex(activity, index)
    }

    override fun onSetClick(item: MusicResponse.Data) {
        AudioListActivity.selectRing(activity, item)
    }

}
