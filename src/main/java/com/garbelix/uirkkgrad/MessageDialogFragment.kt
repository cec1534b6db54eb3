/*
 * Dialog that shows one message string chosen by resource id. messageResId must be set before the
 * view is created, because onViewCreated reads it once to fill tvMessage.
 */
package com.garbelix.uirkkgrad

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.xy.callshow.vientiane.R
import kotlinx.android.synthetic.main.dialog_message_layout.*

/**
 * 消息弹窗
 */
class MessageDialogFragment : DialogFragment() {

    var messageResId: Int? = null // 为空时显示默认字符串

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // 加载布局
        val view = inflater.inflate(R.layout.dialog_message_layout, container, false)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 设置消息文本
        val messageTextView = tvMessage
        // When messageResId is null the elvis operator falls back to the default string, so
        // message is never null and the let below always runs.
        val message = messageResId ?: R.string.sure_set_ring_tone // 获取默认字符串
        messageTextView.text = (message?.let { getString(it) }).toString()

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
