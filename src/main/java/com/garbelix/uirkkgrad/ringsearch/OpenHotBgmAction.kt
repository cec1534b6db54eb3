package com.garbelix.uirkkgrad.ringsearch

import android.content.Intent
import kotlin.jvm.functions.Function0

/** 打开近期热门BGM列表 */
internal class OpenHotBgmAction(private val fragment: RingFragment) : Function0<Unit> {
    override fun invoke() {
        // requireActivity throws when detached; the "name" extra carries the list label.
        val intent = Intent(fragment.requireActivity(), HotBgmActivity::class.java).apply {
            putExtra("name", "近期热门BGM")
        }
        fragment.startActivity(intent)
    }
}
