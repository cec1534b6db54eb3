package com.download.core

/**
 * Callbacks of one download. All but [onAlreadyDownload] arrive on the download thread.
 */
interface DownloadListener {
    fun onPrepare(task: DownloadTask?)
    fun onStart(task: DownloadTask?)
    fun onDownloading(task: DownloadTask?)
    fun onCompleted(task: DownloadTask?)
    fun onError(task: DownloadTask?, errorCode: Int)
    fun onCancel(task: DownloadTask?)
    fun onPause(task: DownloadTask?)
    fun onAlreadyDownload()
}
