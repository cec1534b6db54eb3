/*
 * Shows one ranking list of ringtones, loaded page by page from a remote API, and plays previews
 * through one shared MediaPlayer. From each row the user can download the ringtone, set it as the
 * ringtone, or open a ring back tone page for it. initView wires the list and the pull gestures,
 * and initData starts the first load. Each gesture changes page and then reaches fetchDataList,
 * which fills dataList and installs the row click handling. Setting a ringtone is a fixed chain:
 * showRingOptions stores currentItem, then downloadAudio, the permission requests, setRingtone and
 * showSetRingDialog all read that same currentItem.
 */
package com.garbelix.uirkkgrad.ringsearch

import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import common.util.core.SpUtils
import com.ringapp.helper.ActivityHelper
import com.garbelix.uirkkgrad.badaegsg.BaseActivity
import com.ringapp.util.ClickHelper
import common.util.core.Logger
import common.util.core.NetworkUtils
import com.common.utils.StatusBarUtils
import common.util.core.ThreadUtils
import common.util.core.ToastUtils
import com.download.core.DownloadHelper
import com.download.core.DownloadListener
import com.download.core.DownloadTask
import com.ringapp.ringtone.RingtoneHelper
import com.feature.ui.web.WebLauncher
import com.ringapp.bean.MusicResponse
import common.network.core.ApiFactory
import com.galberel.dajkar.RingtoneAdapter
import com.ringapp.dialog.CallShowDialog
import com.ringui.dialog.RingOptionDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.xy.callshow.vientiane.R
import java.io.IOException
import java.util.HashMap
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Implements OnCompletionListener so that playUrl can register the activity as the player's
 * completion callback.
 */
class RankingActivity : BaseActivity(), MediaPlayer.OnCompletionListener {
    private var adapter: RingtoneAdapter? = null
    private var dataList: MutableList<MusicResponse.Data> = mutableListOf()

    /**
     * Comes from the "subid" extra. fetchDataList unwraps it with !!, so a missing extra throws
     * inside the request and shows the no-network layout.
     */
    private var subId: String? = null
    private var name: String? = ""
    /**
     * Zero-based page index, sent as "px". fetchDataList treats 0 as a refresh that replaces the
     * list, and any other value as a load more that appends.
     */
    private var page: Int = 0

    // Request code for the write-settings permission request
    private val writeSettingsRequestCode = 10001
    private var currentItem: MusicResponse.Data? = null // Current item selected for ring setting
    /**
     * -1 means no row has been tapped yet. After a refresh shortens the list it can point past the
     * end, which onCompletion tolerates.
     */
    private var playingPosition = -1 // The position of the currently playing item
    private var mediaPlayer: MediaPlayer? = null
    private var paused = false // Whether the user paused playback
    private var preparing = false // Whether the audio resources are being prepared.
    private var dataListJob: Job? = null // Job of the refresh or load-more request
    private var rankJob: Job? = null
    override fun getLayoutId(): Int = R.layout.activity_ranking
    override fun initView(savedInstanceState: Bundle?) {
        SpUtils.put("isFirst", true)
        SpUtils.put("isFirst2", true)
        StatusBarUtils.setTitleBarPadding(this, findViewById<RelativeLayout>(R.id.rl_classify_top))
        StatusBarUtils.setDarkText(this, true)
        subId = this.intent.getStringExtra("subid")
        name = this.intent.getStringExtra("name")
        mediaPlayer = MediaPlayer()
        // Picks the top bar background by matching the name extra against four fixed ranking
        // names. A null name or any other name keeps the background from the layout.
        when (name) {
            "最热榜" -> findViewById<RelativeLayout>(R.id.rl_classify_top).setBackgroundResource(R.mipmap.ic_rank_zr)
            "飙升榜" -> findViewById<RelativeLayout>(R.id.rl_classify_top).setBackgroundResource(R.mipmap.ic_rank_bs)
            "最新榜" -> findViewById<RelativeLayout>(R.id.rl_classify_top).setBackgroundResource(R.mipmap.ic_rank_zx)
            "人气榜" -> findViewById<RelativeLayout>(R.id.rl_classify_top).setBackgroundResource(R.mipmap.ic_rank_rq)
        }
        findViewById<RecyclerView>(R.id.rcv_video).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = RingtoneAdapter()
        findViewById<RecyclerView>(R.id.rcv_video).adapter = adapter
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        // Retry passes true, so a tap while still offline also shows a toast, unlike the silent
        // check from initData.
        ClickHelper.bind(findViewById<TextView>(R.id.tv_try_again), object : ClickHelper.OnClickListener {
            override fun onClick() {
                showNetworkState(true) // Retry and report when still offline
            }
        })
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            // Pull down to refresh
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // The reset must come before loading, so that fetchDataList replaces the list and
                // ends the refresh indicator.
                page = 0
                checkNetworkAndLoad()
            }

            // Pull up to load more
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Incremented before the request. For example, the first pull-up after the initial
                // page sends px=1 and appends its rows.
                page++
                checkNetworkAndLoad()
            }
        })
    }

    /**
     * Callback when enabling write settings ringtone permissions
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the result of the write-settings screen opened by requestWriteSettings is handled
        // here. Other request codes go only to super.
        if (requestCode == writeSettingsRequestCode) {
            // Checked again because the user can leave the system settings screen without
            // granting. In that case the permission dialog is shown instead.
            if (Settings.System.canWrite(this)) {
                // Set ringtone permissions granted successfully
                setRingtone()
            } else {
                showPermissionDialog()
            }
        }
    }

    override fun initData() {
        showNetworkState()
    }

    override fun onCompletion(mp: MediaPlayer?) {
        // Clears the playing mark of the item last tapped, so the list shows it as stopped.
        // onPause also calls this to reuse the same reset. A refresh may have shortened the list
        // past that position, and then there is no mark to clear.
        dataList.getOrNull(playingPosition)?.isPlaying = false
        adapter?.notifyDataSetChanged()
    }

    /**
     * After setting permissions, continue to set ringtones
     */
    fun setRingtone() {
        // Passes the url, title and singer of currentItem, which showRingOptions stored. When
        // RingtoneHelper reports completion, the confirmation dialog follows.
        RingtoneHelper.setRingtone(
            this@RankingActivity,
            currentItem?.audiourl,
            currentItem?.title,
            currentItem?.singer,
            object : RingtoneHelper.Callback {
                override fun onComplete() {
                    this@RankingActivity.showSetRingDialog()
                }
            }
        )
    }

    /**
     * Change the display status of the network
     *
     * @param needToast Whether to pop up the toast
     */
    fun showNetworkState(needToast: Boolean? = false) {
        // Both branches hide the download overlay. The online branch always starts fetchDataList
        // with the current page.
        if (NetworkUtils.isConnected()) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
            fetchDataList()
        } else {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
            // needToast is nullable. initData passes the default false, and the retry button
            // passes true.
            if (needToast!!) Toast.makeText(this@RankingActivity, "请检查网络是否连接!", Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * MediaPlayer prepare listener
     */
    private val onPreparedListener = MediaPlayer.OnPreparedListener {
        // preparing is cleared before start, so pausePlayer stops skipping its work once playback
        // has begun.
        preparing = false
        mediaPlayer?.start()
    }

    /**
     * Refresh or get more data
     */
    fun fetchDataList() {
        // Runs on the main dispatcher, so the suspend API call returns its result to the UI thread
        // for the view updates. The job is stored so that onDestroy can cancel it.
        dataListJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                // Request keys: "a" holds a stored preference value, "id" the subId, "px" the page
                // and "ps" a page size of 20. "tc" is a random UUID without its four dashes, so 32
                // hex characters.
                val params: MutableMap<String, Any> = HashMap()
                params["a"] = SpUtils.getString("callshow_key")
                params["id"] = subId!!
                params["px"] = page
                params["ps"] = 20
                params["tc"] = UUID.randomUUID().toString().replace("-", "")
                val response = ApiFactory(2).create().getDataList(params)
                // The matching indicator is ended before the null check, so a response without
                // data still stops the spinner.
                if (page == 0) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                } else {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                }
                if (response.data == null) return@launch
                // A short page counts as the last one. For example, 13 rows disable load more.
                // Exactly 20 rows keep it enabled, so the next request may return nothing.
                if (response.data!!.size < 20) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(false)
                } else {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(true)
                }
                if (page == 0) { // Refresh
                    // A refresh replaces the list object itself. Load more appends to that same
                    // object, which the adapter shows, so it only needs a redraw.
                    dataList = response.data as MutableList<MusicResponse.Data>
                    adapter?.setNewData(dataList)
                } else { // Get more
                    dataList.addAll(response.data as MutableList<MusicResponse.Data>)
                    adapter?.notifyDataSetChanged()
                }
                // Item click handling
                adapter?.listener = object : RingtoneAdapter.OnItemClickListener {
                    override fun onPlayClick(position: Int, bean: MusicResponse.Data) {
                        paused = false
                        // Tapping the row that is playing pauses it and clears every row's mark.
                        if (isMediaPlaying && playingPosition == position) { // Tapping the playing item pauses it
                            pausePlayer()
                            for (d in dataList) d.isPlaying = false
                            adapter?.notifyDataSetChanged()
                        } else {
                            // Request permissions before playing
                            ActivityHelper.requestPermissions(this@RankingActivity) {
                                playUrl(dataList[position].audiourl)
                                for (d in dataList) d.isPlaying = d.id == dataList[position].id
                                adapter?.notifyDataSetChanged()
                            }
                        }
                        // Stored right away, even if the permission callback has not run yet.
                        playingPosition = position
                    }

                    override fun onSetClick(bean: MusicResponse.Data) {
                        showRingOptions(bean)
                    }
                }
            } catch (e: Exception) {
                // Reached on any exception, including a missing subId or a failed call. It ends
                // the matching indicator and swaps the list for the no-network layout.
                if (page == 0) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                } else {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                }
                findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
            }
        }
    }

    /**
     * Download or set ringtone
     */
    fun showRingOptions(data: MusicResponse.Data) {
        // Kept for the steps that follow asynchronously: the download, setRingtone, and the path
        // saved by showSetRingDialog.
        currentItem = data
        val dialog = RingOptionDialog(this@RankingActivity, data)
        dialog.setOnOptionClickListener(object : RingOptionDialog.OnOptionClickListener {
            override fun onDownload() {
                // Download only
                ActivityHelper.showRingDialog(this@RankingActivity, "ring3", true, 1) {
                    downloadAudio(false)
                }
            }

            override fun onSetRingtone() {
                // Download, then set as ringtone
                ActivityHelper.showRingDialog(this@RankingActivity, "ring3", true, 1) {
                    // true makes a finished or already present download continue into the
                    // permission and write-settings chain.
                    downloadAudio(true)
                }
            }

            override fun onSetColorRing() {
                // Open the ring back tone page for this item
                ActivityHelper.requestPermissions(this@RankingActivity) {
                    WebLauncher.open(
                        this@RankingActivity,
                        "https://iring.diyring.cc/friend/YOUR_PARTNER_ID?wno=" + data.id, "设置彩铃"
                    )
                }
            }
        })
        dialog.show()
    }

    /**
     * Request ringtone setting permission (required for Android M and above)
     */
    fun requestWriteSettings() {
        // On M and above, if the app cannot yet write system settings, it opens this package's
        // settings screen and waits for onActivityResult. Otherwise it sets the ringtone directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this)) {
                val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                intent.data = Uri.parse("package:$packageName")
                startActivityForResult(intent, writeSettingsRequestCode)
            } else {
                // Set ringtone permissions are granted
                setRingtone()
            }
        }
    }

    /**
     * Request permissions, then the write-settings permission
     */
    fun requestPermissionsThenWriteSettings() {
        // Runtime permissions come first, and only their callback moves on to the write-settings
        // check.
        ActivityHelper.requestPermissions(this) {
            requestWriteSettings()
        }
    }

    /**
     * Show the dialog after the ringtone was set; confirming stores the ring file
     */
    fun showSetRingDialog() {
        val dialog = CallShowDialog(this)
        dialog.setListener(object : CallShowDialog.Listener {
            override fun onConfirm() {
                // Saves, under "CallShowRing", the local path that DownloadHelper maps from
                // currentItem's url. This happens only when the user confirms.
                SpUtils.put("CallShowRing", DownloadHelper.getFilePath(currentItem?.audiourl))
            }
        })
        dialog.show()
    }

    /**
     * Check if the user is playing
     */
    private val isMediaPlaying: Boolean
        /**
         * False after onDestroy nulls the player, so later checks never touch a released instance.
         */
        private get() = mediaPlayer != null && mediaPlayer!!.isPlaying

    /**
     * Check if the media is preparing
     */
    private val isPreparingAudio: Boolean
        /**
         * True from prepareAsync in playUrl until onPreparedListener runs.
         */
        private get() = mediaPlayer != null && preparing

    /**
     * Pause the music player
     */
    fun pausePlayer() {
        // Returns early while the player is preparing or not playing, so pause is called only
        // while playback is running.
        if (isPreparingAudio) return
        if (!isMediaPlaying) return
        mediaPlayer?.pause()
    }

    /**
     * Download
     */
    fun downloadAudio(setRing: Boolean) {
        // The callbacks that touch views post to the UI thread because the download library may
        // call them on another thread. onAlreadyDownload does not post.
        DownloadHelper.download(
            currentItem?.audiourl,
            object : DownloadListener {
                override fun onStart(task: DownloadTask?) {
                    Logger.d("download onStart")
                    ThreadUtils.runOnUiThread {
                        findViewById<LinearLayout>(R.id.ll_download).visibility = View.VISIBLE
                    }
                }

                override fun onCancel(task: DownloadTask?) {
                    Logger.d("download onCancel")
                    ThreadUtils.runOnUiThread {
                        findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                    }
                }

                override fun onError(task: DownloadTask?, cause: Int) {
                    Logger.d("download onError")
                    ThreadUtils.runOnUiThread {
                        // A toast appears only when the device is offline. Other failures just
                        // hide the overlay.
                        if (!NetworkUtils.isConnected()) {
                            Toast.makeText(this@RankingActivity, "网络连接异常！", Toast.LENGTH_LONG)
                                .show()
                        }
                        findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                    }
                }

                override fun onDownloading(task: DownloadTask?) {
                    Logger.d("download onDownloading")
                    ThreadUtils.runOnUiThread {
                        // Progress is truncated to an integer. For example, 42.7 shows as "42%".
                        findViewById<TextView>(R.id.tv_load_percent).text =
                            "${task?.progress?.toInt()}%"
                    }
                }

                override fun onPause(task: DownloadTask?) {
                    Logger.d("download onPause")
                    ThreadUtils.runOnUiThread {
                        findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                    }
                }

                override fun onPrepare(task: DownloadTask?) {
                    Logger.d("download onPrepare")
                }

                override fun onCompleted(task: DownloadTask?) {
                    Logger.d("download onCompleted")
                    ThreadUtils.runOnUiThread {
                        findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                        // setRing picks the path: continue to the permission chain to set the
                        // ringtone, or just report success.
                        if (setRing) {
                            requestPermissionsThenWriteSettings()
                        } else {
                            ToastUtils.show("下载成功")
                        }
                    }
                }

                override fun onAlreadyDownload() {
                    Logger.d("download onAlreadyDownload")
                    // A file that is already present skips the overlay and takes the same branch
                    // as onCompleted.
                    if (setRing) requestPermissionsThenWriteSettings() else ToastUtils.show("已下载")
                }
            })
    }

    /**
     * Play music by url of music
     */
    private fun playUrl(url: String?) {
        try {
            // reset returns the player to its idle state, so a new data source can be set even
            // while another track is playing.
            mediaPlayer?.reset()
            mediaPlayer?.setDataSource(url)
            mediaPlayer?.prepareAsync()
            // Marks the player as preparing until onPreparedListener clears the flag and starts
            // playback.
            preparing = true
            mediaPlayer?.setOnPreparedListener(onPreparedListener)
            mediaPlayer?.setOnCompletionListener(this)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * 显示请授权提示框
     */
    fun showPermissionDialog() {
        // Shown from onActivityResult when write-settings access is still not granted after
        // returning from the settings screen.
        val dialog = CallShowDialog(this, 1)
        dialog.setListener(object : CallShowDialog.Listener {
            override fun onConfirm() {
            }
        })
        dialog.show()
    }

    /**
     * Check the network and load the data
     */
    private fun checkNetworkAndLoad() {
        // Same visibility switch as showNetworkState, but without a toast. The pull gestures use
        // it after changing page.
        if (NetworkUtils.isConnected()) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
            fetchDataList()
        } else {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
        }
    }

    /**
     * Pauses first, then releases and nulls the player. isMediaPlaying reads false afterwards, and
     * cancelling the jobs stops fetchDataList from updating views after the page is gone.
     */
    override fun onDestroy() {
        if (isMediaPlaying) {
            pausePlayer()
        }
        // Released whatever its state, so a track still preparing cannot start after the page is gone.
        mediaPlayer?.release()
        mediaPlayer = null
        rankJob?.cancel()
        dataListJob?.cancel()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Leaving the page pauses playback and reuses onCompletion to clear the row's playing
        // mark.
        if (isMediaPlaying && !paused) {
            pausePlayer()
            onCompletion(mediaPlayer)
        }
    }
}
