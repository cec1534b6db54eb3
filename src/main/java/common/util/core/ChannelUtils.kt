package common.util.core

import android.content.Context
import android.content.pm.PackageManager

/**
 * The distribution channel, read from the manifest's CHANNEL meta-data.
 */
object ChannelUtils {
    fun getChannel(context: Context): String {
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        return info.metaData?.getString("CHANNEL") ?: ""
    }
}
