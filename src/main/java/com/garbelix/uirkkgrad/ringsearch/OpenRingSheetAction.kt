/*
 * Starts AudioListActivity from the fragment with no extras; requireContext throws if the fragment
 * is detached.
 */
package com.garbelix.uirkkgrad.ringsearch

import android.content.Intent

/** 打开铃声列表页面 */
internal class OpenRingSheetAction(private val fragment: RingFragment) : Function0<Unit> {
    override fun invoke() {
        fragment.startActivity(Intent(fragment.requireContext(), AudioListActivity::class.java))
    }
}
