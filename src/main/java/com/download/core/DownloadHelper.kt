/*
 * Downloads a ring URL into the app's rings folder on a new thread and reports progress through
 * DownloadListener. A second overload turns those callbacks into a smaller listener that is
 * answered on the main thread. The target path depends only on the URL's last path segment, so
 * getFilePath also tells RingtoneHelper where a finished file is. Bytes go to a .part file first
 * and are renamed only after the stream ends, which is why an existing target file counts as
 * complete.
 */
package com.download.core

import android.net.Uri
import com.zadpa.akdkmg.AppHolder
import common.util.core.ThreadUtils
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * Downloads ring files into the app's files, one file per URL; a file already there is not
 * fetched again.
 */
object DownloadHelper {

    /**
     * A URL ending in /a/b.mp3 maps to files/rings/b.mp3. A null URL, or one with no path segment,
     * maps to files/rings/ring. Two URLs with the same last segment share one file.
     */
    fun getFilePath(url: String?): String {
        val name = Uri.parse(url ?: "").lastPathSegment ?: "ring"
        return File(File(AppHolder.app().filesDir, "rings"), name).path
    }

    fun download(url: String?, listener: DownloadListener) {
        val file = File(getFilePath(url))
        // An existing file skips the network entirely. This callback runs on the caller's thread,
        // and no other callback follows it.
        if (file.exists()) {
            listener.onAlreadyDownload()
            return
        }
        // onPrepare also runs on the caller's thread; every later callback comes from the worker
        // thread.
        val task = DownloadTask(url, file.path)
        listener.onPrepare(task)
        Thread {
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                // Any code other than 200 is thrown here so that the single catch below reports
                // it.
                if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                    throw IllegalStateException("HTTP " + connection.responseCode)
                }
                listener.onStart(task)
                // contentLength is -1 when the server sends no length, and then progress is never
                // reported.
                val total = connection.contentLength
                val part = File(file.path + ".part")
                // Creates the rings folder on the first download.
                file.parentFile?.mkdirs()
                connection.inputStream.use { input ->
                    part.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        var done = 0L
                        while (true) {
                            val count = input.read(buffer)
                            if (count < 0) break
                            output.write(buffer, 0, count)
                            done += count
                            // Example: 4096 of 8192 bytes gives 50.0. Progress fires once per
                            // read, not once per percent.
                            if (total > 0) {
                                task.progress = done * 100f / total
                                listener.onDownloading(task)
                            }
                        }
                    }
                }
                // The file takes its final name only after the stream ends, so the exists check
                // above does not see a partial download under that name.
                part.renameTo(file)
                listener.onCompleted(task)
            } catch (e: Exception) {
                // Every failure, from a malformed or null URL to an I/O error, reports code -1
                // with the same task.
                listener.onError(task, -1)
            }
        }.start()
    }

    /** The same download, answered on the main thread with the file's path or a failure. */
    fun download(url: String?, listener: Listener) {
        // Only completion, failure and the already-downloaded case are forwarded; progress, pause
        // and cancel are dropped.
        download(url, object : DownloadListener {
            override fun onPrepare(task: DownloadTask?) {}
            override fun onStart(task: DownloadTask?) {}
            override fun onDownloading(task: DownloadTask?) {}
            override fun onCancel(task: DownloadTask?) {}
            override fun onPause(task: DownloadTask?) {}
            override fun onCompleted(task: DownloadTask?) {
                ThreadUtils.runOnUiThread { listener.onDownloaded(task?.path) }
            }
            override fun onError(task: DownloadTask?, errorCode: Int) {
                ThreadUtils.runOnUiThread { listener.onFailure() }
            }
            override fun onAlreadyDownload() {
                // This runs synchronously inside download on the caller's thread, so it is not
                // posted to the UI thread like the other two.
                listener.onDownloaded(getFilePath(url))
            }
        })
    }

    interface Listener {
        fun onDownloaded(path: String?)
        fun onFailure()
        fun onReport()
    }
}
