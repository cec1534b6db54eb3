/*
 * Posts each download callback to the UI thread through ThreadUtils.runOnUiThread, where it shows,
 * hides or updates ll_download and tv_load_percent on the fragment's view. Start shows the panel,
 * progress writes a percentage, and cancel, pause, error and completion hide the panel. Completion
 * and an already-downloaded file end in the same branch on setAsRingtone:
 * requestPermissionsThenWriteSettings or a toast. Each helper looks the view up on every call, so
 * no view reference is kept between callbacks.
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
import com.download.core.DownloadTask
import com.download.core.DownloadListener

/**
 * Drives the ll_download panel from download callbacks while the fragment's view exists; later
 * callbacks change nothing. setAsRingtone chooses between setting the
 * file as the ringtone and showing a toast once the file exists.
 */
class RingDownloadListener(
    private val setAsRingtone: Boolean,
    private val fragment: RingFragment
) : DownloadListener {
    /**
     * Receives no task and, unlike the other callbacks, acts directly on the calling thread; it
     * leaves the panel untouched.
     */
    override fun onAlreadyDownload() {
        Logger.d("download onAlreadyDownload")
        if (setAsRingtone) {
            fragment.requestPermissionsThenWriteSettings()
        } else {
            ToastUtils.show("已下载")
        }
    }

    override fun onPrepare(task: DownloadTask?) {
        Logger.d("download onPrepare")
    }

    override fun onCancel(task: DownloadTask?) {
        Logger.d("download onCancel")
        ThreadUtils.runOnUiThread {
            hideDownloadPanel(fragment)
        }
    }

    override fun onStart(task: DownloadTask?) {
        Logger.d("download onStart")
        ThreadUtils.runOnUiThread {
            showDownloadPanel(fragment)
        }
    }

    override fun onCompleted(task: DownloadTask?) {
        Logger.d("download onCompleted")
        ThreadUtils.runOnUiThread {
            onDownloadDone(fragment, setAsRingtone)
        }
    }

    /**
     * The error code s is not used. The helper decides from connectivity alone whether to show a
     * toast.
     */
    override fun onError(task: DownloadTask?, s: Int) {
        Logger.d("download onError")
        ThreadUtils.runOnUiThread {
            showNetworkError(fragment)
        }
    }

    override fun onDownloading(task: DownloadTask?) {
        Logger.d("download onDownloading")
        ThreadUtils.runOnUiThread {
            updatePercent(fragment, task)
        }
    }

    override fun onPause(task: DownloadTask?) {
        Logger.d("download onPause")
        ThreadUtils.runOnUiThread {
            hideDownloadPanelOnPause(fragment)
        }
    }

    /**
     * When task or progress is null, the text becomes "null%". For a Float or Double progress,
     * toInt drops the fraction, so 42.7 shows as "42%".
     */
    private fun updatePercent(fragment: RingFragment, task: DownloadTask?) {
        fragment.view?.findViewById<TextView>(R.id.tv_load_percent)?.text =
            (task?.progress?.toInt()).toString() + "%"
    }

    /**
     * Used by onCancel; it does nothing when the fragment has no view.
     */
    private fun hideDownloadPanel(fragment: RingFragment) {
        fragment.view?.findViewById<LinearLayout>(R.id.ll_download)?.visibility =
            View.GONE
    }

    /**
     * The panel is hidden before the ringtone step or the toast, whichever setAsRingtone selects.
     * Neither follows once the view is gone.
     */
    private fun onDownloadDone(fragment: RingFragment, setAsRingtone: Boolean) {
        val view = fragment.view ?: return
        view.findViewById<LinearLayout>(R.id.ll_download).visibility =
            View.GONE
        if (setAsRingtone) {
            fragment.requestPermissionsThenWriteSettings()
        } else {
            ToastUtils.show("下载成功")
        }
    }

    /**
     * Has the same effect as hideDownloadPanel, kept separate for the pause callback.
     */
    private fun hideDownloadPanelOnPause(fragment: RingFragment) {
        fragment.view?.findViewById<LinearLayout>(R.id.ll_download)?.visibility =
            View.GONE
    }

    private fun showDownloadPanel(fragment: RingFragment) {
        fragment.view?.findViewById<LinearLayout>(R.id.ll_download)?.visibility =
            View.VISIBLE
    }

    /**
     * The toast appears only when NetworkUtils reports no connection, and the panel is hidden
     * either way. Neither happens once the fragment's view is gone.
     */
    private fun showNetworkError(fragment: RingFragment) {
        val view = fragment.view ?: return
        if (!NetworkUtils.isConnected()) {
            Toast.makeText(fragment.requireContext(), "网络连接异常！", Toast.LENGTH_LONG).show()
        }
        view.findViewById<LinearLayout>(R.id.ll_download).visibility =
            View.GONE
    }
}
