/*
 * Starts AudioListActivity from the fragment's context; requireContext throws if the fragment is
 * not attached.
 */
package com.garbelix.uirkkgrad.ringsearch

import android.content.Intent

class OpenRingListAction(private val fragment: RingFragment) : () -> Unit {
    override fun invoke() {
        fragment.startActivity(Intent(fragment.requireContext(), AudioListActivity::class.java))
    }
}
