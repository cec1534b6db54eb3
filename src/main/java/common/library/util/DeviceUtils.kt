/*
 * Returns the device's Settings.Secure ANDROID_ID, or "" when the lookup gives null.
 */
package common.library.util

import android.provider.Settings
import com.zadpa.akdkmg.AppHolder

/**
 * Device facts sent with requests.
 */
object DeviceUtils {
    fun deviceId(): String =
        Settings.Secure.getString(AppHolder.app().contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
