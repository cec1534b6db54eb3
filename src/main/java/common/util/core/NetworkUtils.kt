/*
 * Reports connectivity from the ConnectivityManager's active network; with no active network, the
 * null check makes it false.
 */
package common.util.core

import android.content.Context
import android.net.ConnectivityManager
import com.zadpa.akdkmg.AppHolder

object NetworkUtils {
    fun isConnected(): Boolean {
        val manager = AppHolder.app().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
