/*
 * Runs a search for the fragment's current searchText. It adds the text to history, refreshes the
 * history list view and sets the retry target to "editText". It then pauses any playing media,
 * restarts at page 0 and updates the results.
 */
package com.garbelix.uirkkgrad.ringsearch

import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.xy.callshow.vientiane.R

class RefreshHistoryAction(private val fragment: RingFragment) : () -> Unit {
    override fun invoke() {
        // Both searchHistory and searchText must be non-null here, or the !! throws.
        fragment.searchHistory!!.add(fragment.searchText!!)
        val history = fragment.searchHistory!!.history
        // With no entries, ll_no_search_history is hidden. Otherwise it is shown, and the list is
        // reversed, passed to historyAdapter and the adapter is reattached to re_ring_ssls.
        if (history.size <= 0) {
            fragment.requireView().findViewById<LinearLayout>(R.id.ll_no_search_history)
                .visibility = View.GONE
        } else {
            fragment.requireView().findViewById<LinearLayout>(R.id.ll_no_search_history)
                .visibility = View.VISIBLE
            history.reverse()
            fragment.historyAdapter?.setNewData(history)
            fragment.historyAdapter?.notifyDataSetChanged()
            fragment.requireView().findViewById<RecyclerView>(R.id.re_ring_ssls)
                .adapter = fragment.historyAdapter
        }
        fragment.retryTarget = "editText"
        if (fragment.isMediaPlaying) {
            fragment.pausePlayback()
        }
        // A new query starts again from page 0.
        fragment.searchPage = 0
        fragment.updateSearchResultView()
    }
}
