package com.garbelix.uirkkgrad.ringsearch

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.xy.callshow.vientiane.R
import lib.common.core.Logger
import lib.common.core.ThreadUtils
import lib.common.core.NetworkUtils
import lib.common.core.ToastUtils
import lib.download.core.DownloadListener
import lib.download.core.DownloadTask

/**
 * Drives the download panel of AudioListActivity. Every view change is posted through
 * ThreadUtils.runOnMain, since Android views must be touched only on the main thread.
 */
class DownloadCallback(
    private val openAfterDownload: Boolean,
    private val activity: AudioListActivity,
) : DownloadListener {
    /**
     * No progress panel is shown here. With openAfterDownload it ends the same way as a completed
     * download.
     */
    override fun onAlreadyDownloaded() {
        Logger.log("download onAlreadyDownload")
        if (openAfterDownload) {
            AudioListActivity.checkPermissionThen(activity)
        } else {
            ToastUtils.show("已下载")
        }
    }

    override fun onPrepare(downloadTask: DownloadTask?) {
        Logger.log("download onPrepare")
    }

    override fun onCancel(downloadTask: DownloadTask?) {
        Logger.log("download onCancel")
        // Cancel, pause, error and completion all hide the same panel, so it stays visible only
        // between onStart and one of these.
        ThreadUtils.runOnMain { hideDownloadOnCancel(activity) }
    }

    override fun onStart(downloadTask: DownloadTask?) {
        Logger.log("download onStart")
        ThreadUtils.runOnMain { showDownloadProgress(activity) }
    }

    override fun onCompleted(downloadTask: DownloadTask?) {
        Logger.log("download onCompleted")
        ThreadUtils.runOnMain { onDownloadCompleted(activity, openAfterDownload) }
    }

    override fun onError(downloadTask: DownloadTask?, errorCode: Int) {
        Logger.log("download onError")
        ThreadUtils.runOnMain { onDownloadError(activity) }
    }

    override fun onDownloading(downloadTask: DownloadTask?) {
        Logger.log("download onDownloading")
        ThreadUtils.runOnMain { updateDownloadPercent(activity, downloadTask) }
    }

    override fun onPause(downloadTask: DownloadTask?) {
        Logger.log("download onPause")
        ThreadUtils.runOnMain { hideDownloadOnPause(activity) }
    }

    private fun updateDownloadPercent(activity: AudioListActivity, downloadTask: DownloadTask?) {
        // toInt truncates the fraction: a progress of 42.7 shows as "42%".
        activity.findViewById<TextView>(R.id.tv_load_percent).text = "${downloadTask?.progress?.toInt()}%"
    }

    private fun hideDownloadOnCancel(activity: AudioListActivity) {
        activity.findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
    }

    private fun onDownloadCompleted(activity: AudioListActivity, openAfterDownload: Boolean) {
        activity.findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
        if (openAfterDownload) {
            AudioListActivity.checkPermissionThen(activity)
        } else {
            ToastUtils.show("下载成功")
        }
    }

    private fun hideDownloadOnPause(activity: AudioListActivity) {
        activity.findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
    }

    private fun showDownloadProgress(activity: AudioListActivity) {
        activity.findViewById<LinearLayout>(R.id.ll_download).visibility = View.VISIBLE
    }

    private fun onDownloadError(activity: AudioListActivity) {
        // The offline toast appears only when no network is available. The panel is hidden on
        // every error either way.
        if (!NetworkUtils.isNetworkAvailable()) {
            Toast.makeText(activity, "网络连接异常！", Toast.LENGTH_LONG).show()
        }
        activity.findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
    }

}
