package common.privacy.core

import common.util.core.DownloadListener

/**
 * Whether the user agreed to the privacy policy, kept in the store.
 */
object PrivacyManager {
    private const val KEY = "privacy_agreed"

    fun isAgreed(): Boolean = DownloadListener.getBoolean(KEY)

    fun setAgreed(agreed: Boolean) {
        DownloadListener.put(KEY, agreed)
    }
}
