/*
 * Turns download-library lifecycle callbacks into changes on the activity's ll_download panel and
 * its percent label. Each callback logs and then posts a private helper to the UI thread: start
 * shows the panel, progress updates the label, and cancel, pause, error and completion hide it.
 * setAsRingtone is fixed at construction and decides whether a finished or already present
 * download leads to the ringtone-permission step or to a toast.
 */
package com.garbelix.uirkkgrad.ringsearch

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.xy.callshow.vientiane.R
import common.util.core.Logger
import common.util.core.ThreadUtils
import common.util.core.NetworkUtils
import common.util.core.ToastUtils
import com.download.core.DownloadListener
import com.download.core.DownloadTask

/**
 * Drives the download panel of AudioListActivity. Every view change is posted through
 * ThreadUtils.runOnUiThread, since Android views must be touched only on the main thread.
 */
class DownloadCallback(
    private val setAsRingtone: Boolean,
    private val activity: AudioListActivity,
) : DownloadListener {
    /**
     * No progress panel is shown here. With setAsRingtone it ends the same way as a completed
     * download.
     */
    override fun onAlreadyDownload() {
        // This callback touches no views, so it is not posted through runOnUiThread.
        Logger.d("download onAlreadyDownload")
        if (setAsRingtone) {
            AudioListActivity.requestPermissionsThenWriteSettings(activity)
        } else {
            ToastUtils.show("已下载")
        }
    }

    override fun onPrepare(downloadTask: DownloadTask?) {
        // The panel is left as it is until onStart shows it.
        Logger.d("download onPrepare")
    }

    override fun onCancel(downloadTask: DownloadTask?) {
        Logger.d("download onCancel")
        ThreadUtils.runOnUiThread { hideDownloadOnCancel(activity) }
    }

    override fun onStart(downloadTask: DownloadTask?) {
        Logger.d("download onStart")
        ThreadUtils.runOnUiThread { showDownloadProgress(activity) }
    }

    override fun onCompleted(downloadTask: DownloadTask?) {
        Logger.d("download onCompleted")
        ThreadUtils.runOnUiThread { onDownloadCompleted(activity, setAsRingtone) }
    }

    /**
     * errorCode is not read, so every error is handled the same way.
     */
    override fun onError(downloadTask: DownloadTask?, errorCode: Int) {
        Logger.d("download onError")
        ThreadUtils.runOnUiThread { onDownloadError(activity) }
    }

    override fun onDownloading(downloadTask: DownloadTask?) {
        Logger.d("download onDownloading")
        ThreadUtils.runOnUiThread { updateDownloadPercent(activity, downloadTask) }
    }

    override fun onPause(downloadTask: DownloadTask?) {
        Logger.d("download onPause")
        ThreadUtils.runOnUiThread { hideDownloadOnPause(activity) }
    }

    private fun updateDownloadPercent(activity: AudioListActivity, downloadTask: DownloadTask?) {
        // toInt() drops any fraction, so a progress of 42.9 shows as 42%.
        activity.findViewById<TextView>(R.id.tv_load_percent).text = "${downloadTask?.progress?.toInt()}%"
    }

    private fun hideDownloadOnCancel(activity: AudioListActivity) {
        // Only the panel is hidden, and the label keeps its last percent until the next
        // onDownloading.
        activity.findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
    }

    private fun onDownloadCompleted(activity: AudioListActivity, setAsRingtone: Boolean) {
        // The panel is hidden first, whichever ending follows.
        activity.findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
        if (setAsRingtone) {
            AudioListActivity.requestPermissionsThenWriteSettings(activity)
        } else {
            ToastUtils.show("下载成功")
        }
    }

    private fun hideDownloadOnPause(activity: AudioListActivity) {
        activity.findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
    }

    private fun showDownloadProgress(activity: AudioListActivity) {
        // The label still shows the previous text until the first onDownloading.
        activity.findViewById<LinearLayout>(R.id.ll_download).visibility = View.VISIBLE
    }

    private fun onDownloadError(activity: AudioListActivity) {
        // The toast appears only when there is no connection; any other error just hides the
        // panel.
        if (!NetworkUtils.isConnected()) {
            Toast.makeText(activity, "网络连接异常！", Toast.LENGTH_LONG).show()
        }
        activity.findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
    }

}
