package com.garbelix.uirkkgrad.ringsearch

import android.content.Intent

/**
 * Opens RankingActivity on the 317133 column with a fixed "name" extra; requireActivity throws if the fragment is
 * detached.
 */
class FavoriteSongOpenAction(private val fragment: RingFragment) : () -> Unit {
    override fun invoke() {
        val intent = Intent(fragment.requireActivity(), RankingActivity::class.java)
        intent.putExtra("subid", fragment.extraColumnId)
        intent.putExtra("name", "抖音收藏热歌")
        fragment.startActivity(intent)
    }
}
