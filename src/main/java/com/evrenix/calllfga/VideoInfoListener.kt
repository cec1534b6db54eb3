/*
 * Makes the call video's background transparent once the first frame renders, so no black backdrop
 * stays visible.
 */
package com.evrenix.calllfga

import android.graphics.Color
import android.media.MediaPlayer
import android.widget.VideoView
import com.xy.callshow.vientiane.R

/**
 * 视频首帧渲染监听
 */
class VideoInfoListener(private val listenerActivity: CallActivity) : MediaPlayer.OnInfoListener {
    override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
// 视频开始播放，隐藏黑色背景
            listenerActivity.findViewById<VideoView?>(R.id.videoView)!!.setBackgroundColor(Color.TRANSPARENT)
        }
        // Returns true for every info event, not only the first-frame event.
        return true
    }
}
