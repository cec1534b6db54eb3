package com.ringapp.ringtone

import android.app.Activity
import android.content.ContentValues
import android.media.RingtoneManager
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import com.download.core.DownloadHelper
import java.io.File

/**
 * Sets a downloaded ring file as the phone's default ringtone: the file is added to the media
 * store as a ringtone and its entry becomes the default.
 */
object RingtoneHelper {

    fun setRingtone(activity: Activity, url: String?, title: String?, singer: String?, callback: Callback) {
        val file = File(DownloadHelper.getFilePath(url))
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
            put(MediaStore.MediaColumns.TITLE, title)
            put(MediaStore.MediaColumns.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension) ?: "audio/*")
            put(MediaStore.Audio.AudioColumns.ARTIST, singer)
            put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true)
        }
        val resolver = activity.contentResolver
        val uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values) ?: return
        resolver.openOutputStream(uri)?.use { output -> file.inputStream().use { it.copyTo(output) } }
        RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, uri)
        callback.onComplete()
    }

    interface Callback {
        fun onComplete()
    }
}
