/*
 * Mine tab fragment: once its view exists, the feedback entry opens FeedbackActivity.
 */
package com.app.ui.feedback

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.xy.callshow.vientiane.R

/**
 * The Mine tab; its entry opens the feedback screen.
 */
class MineFragment : Fragment(R.layout.fragment_mine) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bound here because the view must exist for findViewById. The id must be in
        // fragment_mine, or setting the listener throws.
        view.findViewById<View>(R.id.tv_feedback).setOnClickListener {
            startActivity(Intent(requireContext(), FeedbackActivity::class.java))
        }
    }
}
