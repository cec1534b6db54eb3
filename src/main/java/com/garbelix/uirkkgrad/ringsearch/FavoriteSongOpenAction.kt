package com.garbelix.uirkkgrad.ringsearch

import android.content.Intent

/**
 * Opens HotBgmActivity with a fixed "name" extra; requireActivity throws if the fragment is
 * detached.
 */
class FavoriteSongOpenAction(private val fragment: RingFragment) : () -> Unit {
    override fun invoke() {
        val intent = Intent(fragment.requireActivity(), HotBgmActivity::class.java)
        intent.putExtra("name", "抖音收藏热歌")
        fragment.startActivity(intent)
    }
}
