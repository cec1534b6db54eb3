/*
 * Same behaviour as OpenHotBgmAction: starts RankingActivity with subid set to categoryId.
 */
package com.garbelix.uirkkgrad.ringsearch

import android.content.Intent

/** 打开近期热门BGM列表 */
internal class OpenHotBgmAction2(private val fragment: RingFragment) : Function0<Unit> {
    override fun invoke() {
        // requireActivity throws when the fragment has no activity.
        val intent = Intent(fragment.requireActivity(), RankingActivity::class.java).apply {
            putExtra("subid", fragment.categoryId)
            putExtra("name", "近期热门BGM")
        }
        fragment.startActivity(intent)
    }
}
