/*
 * Runs when a keyword TextView is tapped. It copies the keyword at index into the fragment's
 * searchText and the ring_r field, and records it in the search history. It then refreshes the
 * history list, sets the retry target to "flow", pauses any playing media and asks the fragment to
 * update its results.
 */
package com.garbelix.uirkkgrad.ringsearch

import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ringapp.bean.KeywordResponse
import com.xy.callshow.vientiane.R

import kotlin.jvm.internal.Ref

class KeywordClickAction(
    private val fragment: RingFragment,
    // Shared reference to the keyword bean, read anew on every click
    private val keyword: Ref.ObjectRef<KeywordResponse>,
    private val index: Int
) : (TextView) -> Unit {
    override fun invoke(textView: TextView) {
        fragment.hideKeyboard()
        // data must be non-null and hold an entry at index, otherwise this line throws before
        // searchText changes.
        fragment.searchText = keyword.element.data!![index]
        fragment.requireView().findViewById<EditText>(R.id.ring_r).setText(
            Editable.Factory.getInstance()
                .newEditable(keyword.element.data!![index])
        )
        fragment.searchHistory!!.add(keyword.element.data!![index])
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
        // Unlike RefreshHistoryAction, this path leaves searchPage as it is.
        fragment.retryTarget = "flow"
        if (fragment.isMediaPlaying) {
            fragment.pausePlayback()
        }
        fragment.updateSearchResultView()
    }
}
