/*
 * A CallShowDialog.Listener whose onConfirm does nothing when the user confirms.
 */
package com.garbelix.uirkkgrad.ringsearch

import com.ringapp.dialog.CallShowDialog

/** 空的完成回调 */
internal class EmptyCompleteCallback : CallShowDialog.Listener {
    override fun onConfirm() {}
}
