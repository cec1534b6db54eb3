package common.privacy.core

import common.util.core.SpUtils

/**
 * Whether the user agreed to the privacy policy, kept in the store.
 */
object PrivacyManager {
    private const val KEY = "privacy_agreed"

    fun isAgreed(): Boolean = SpUtils.getBoolean(KEY)

    fun setAgreed(agreed: Boolean) {
        SpUtils.put(KEY, agreed)
    }
}
