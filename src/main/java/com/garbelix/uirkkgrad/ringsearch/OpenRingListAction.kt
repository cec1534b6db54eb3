package com.garbelix.uirkkgrad.ringsearch

import android.content.Intent

/**
 * Opens AudioListActivity; requireContext throws if the fragment is detached.
 */
class OpenRingListAction(private val fragment: RingFragment) : () -> Unit {
    override fun invoke() {
        val intent = Intent(fragment.requireContext(), AudioListActivity::class.java)
        fragment.startActivity(intent)
    }
}
