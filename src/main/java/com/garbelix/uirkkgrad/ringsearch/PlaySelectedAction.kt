package com.garbelix.uirkkgrad.ringsearch


/** 播放选中的铃声，并重置其他列表的播放状态 */
internal class PlaySelectedAction(
    private val fragment: RingFragment,
    private val position: Int
) : Function0<Unit> {
    override fun invoke() {
        // Source 1 marks searchResults as the playing list; PlayAndNotifyAction sets 0 instead.
        fragment.playingSource = 1
        // position must be a valid index into searchResults, or this throws.
        fragment.playUrl(fragment.searchResults[position].audiourl)

        // Match by id, not index, so every entry sharing the chosen id shows as playing.
        for (item in fragment.searchResults) {
            item.isPlaying = item.id == fragment.searchResults[position].id
        }
        fragment.searchResultAdapter?.notifyDataSetChanged()

        // Clear the other two lists so only searchResults shows a playing entry.
        for (item in fragment.hotPreviewList) {
            item.isPlaying = false
        }
        for (item in fragment.hotPlaylist) {
            item.isPlaying = false
        }
        fragment.hotRingAdapter?.notifyDataSetChanged()
    }
}
