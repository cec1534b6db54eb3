package com.garbelix.uirkkgrad.ringsearch

import kotlin.jvm.functions.Function0

/** 播放选中的铃声，并重置其他列表的播放状态 */
internal class PlaySelectedAction(
    private val fragment: RingFragment,
    private val position: Int
) : Function0<Unit> {
    override fun invoke() {
        // Tab 1 marks tabId as the playing list; PlayAndNotifyAction sets 0 instead.
        fragment.currentTab = 1
        // position must be a valid index into tabId, or this throws.
        fragment.playAudio(fragment.tabId[position].audiourl)

        // Match by id, not index, so every entry sharing the chosen id shows as playing.
        for (item in fragment.tabId) {
            item.playing = item.id == fragment.tabId[position].id
        }
        fragment.mediaPrepared?.notifyDataSetChanged()

        // Clear the other two lists so only tabId shows a playing entry.
        for (item in fragment.searchResultAdapter) {
            item.playing = false
        }
        for (item in fragment.historyAdapter) {
            item.playing = false
        }
        fragment.searchHistory?.notifyDataSetChanged()
    }
}
