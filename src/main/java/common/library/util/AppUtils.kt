/*
 * Reads the installed app's versionName, returning "" when it is null.
 */
package common.library.util

import com.zadpa.akdkmg.AppHolder

object AppUtils {
    fun appVersion(): String {
        val app = AppHolder.app()
        return app.packageManager.getPackageInfo(app.packageName, 0).versionName ?: ""
    }
}
