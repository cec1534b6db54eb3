/*
 * Opens the ranking screen for the fragment's category, titled as the hottest list.
 */
package com.garbelix.uirkkgrad.ringsearch

import android.content.Intent

/** 打开最热榜 */
internal class OpenHotSongAction(private val fragment: RingFragment) : Function0<Unit> {
    override fun invoke() {
        val intent = Intent(fragment.requireActivity(), RankingActivity::class.java).apply {
            // The category id goes under subid and the list title under name.
            putExtra("subid", fragment.categoryId)
            putExtra("name", "最热榜")
        }
        fragment.startActivity(intent)
    }
}
