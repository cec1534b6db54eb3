package com.ringapp.ringtone

import android.app.Activity
import android.content.ContentValues
import android.media.RingtoneManager
import android.net.Uri
import android.provider.MediaStore
import com.download.core.DownloadHelper
import java.io.File

/**
 * Sets a downloaded ring file as the phone's default ringtone.
 */
object RingtoneHelper {

    fun setRingtone(activity: Activity, url: String?, title: String?, singer: String?, callback: Callback) {
        val path = DownloadHelper.getFilePath(url)
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DATA, path)
            put(MediaStore.MediaColumns.TITLE, title)
            put(MediaStore.Audio.AudioColumns.ARTIST, singer)
            put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true)
        }
        val uri = activity.contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values)
            ?: Uri.fromFile(File(path))
        RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, uri)
        callback.onComplete()
    }

    interface Callback {
        fun onComplete()
    }
}
