package com.download.core

/**
 * One ring file download: where it comes from, where it goes and how far it got, in percent.
 */
class DownloadTask(val url: String?, val path: String) {
    var progress: Float = 0f
}
