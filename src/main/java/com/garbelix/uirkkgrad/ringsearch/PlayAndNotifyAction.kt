package com.garbelix.uirkkgrad.ringsearch

import kotlin.jvm.functions.Function0

/** 播放选中的铃声，并重置其他列表的播放状态 */
internal class PlayAndNotifyAction(
    private val fragment: RingFragment,
    private val position: Int
) : Function0<Unit> {
    override fun invoke() {
        // Tab 0 marks historyAdapter as the playing list; PlaySelectedAction sets 1.
        fragment.currentTab = 0
        // position must be a valid index into historyAdapter, or this throws.
        fragment.playAudio(fragment.historyAdapter[position].audiourl)

        // Match by id, so entries sharing the chosen id all show as playing.
        for (item in fragment.historyAdapter) {
            item.playing = item.id == fragment.historyAdapter[position].id
        }
        fragment.searchHistory?.notifyDataSetChanged()

        // Clear tabId and searchResultAdapter so only this list shows playing.
        for (item in fragment.tabId) {
            item.playing = false
        }
        fragment.mediaPrepared?.notifyDataSetChanged()

        for (item in fragment.searchResultAdapter) {
            item.playing = false
        }
    }
}
