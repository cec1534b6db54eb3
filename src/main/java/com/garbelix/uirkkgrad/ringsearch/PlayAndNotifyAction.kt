package com.garbelix.uirkkgrad.ringsearch


/** 播放选中的铃声，并重置其他列表的播放状态 */
internal class PlayAndNotifyAction(
    private val fragment: RingFragment,
    private val position: Int
) : Function0<Unit> {
    override fun invoke() {
        // Source 0 marks hotPlaylist as the playing list; PlaySelectedAction sets 1.
        fragment.playingSource = 0
        // position must be a valid index into hotPlaylist, or this throws.
        fragment.playUrl(fragment.hotPlaylist[position].audiourl)

        // Match by id, so entries sharing the chosen id all show as playing.
        for (item in fragment.hotPlaylist) {
            item.isPlaying = item.id == fragment.hotPlaylist[position].id
        }
        fragment.hotRingAdapter?.notifyDataSetChanged()

        // Clear searchResults and hotPreviewList so only this list shows playing.
        for (item in fragment.searchResults) {
            item.isPlaying = false
        }
        fragment.searchResultAdapter?.notifyDataSetChanged()

        for (item in fragment.hotPreviewList) {
            item.isPlaying = false
        }
    }
}
