package com.garbelix.uirkkgrad.ringsearch

import common.notify.util.CompletionNotifier

/** 空的完成回调 */
internal class EmptyCompleteCallback : CompletionNotifier.Callback {
    /**
     * Completion needs no follow-up here.
     */
    override fun onComplete() {}
}
