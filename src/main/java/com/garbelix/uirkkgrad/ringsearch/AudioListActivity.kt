/*
 * Shows four short ringtone preview lists and lets the user play, download or set one of them as a
 * ring. initData starts a column request. When it succeeds, the four list ids are filled in and
 * fetchListPreviews loads three items into each list's adapter. Tapping a row records its list
 * (playType) and position and opens the option dialog through selectRing, which stores the item in
 * ringData. The chosen action downloads the file through DownloadCallback. A finished download
 * either enters the write-settings permission flow or plays the file through the one shared
 * MediaPlayer. Each row's playing mark is kept in its item's isPlaying flag, which these steps set
 * and clear.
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
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garbelix.uirkkgrad.badaegsg.BaseActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.ringapp.bean.CategoryResponse.Data.Col
import com.ringapp.bean.MusicResponse.Data
import com.galberel.dajkar.RingtoneAdapter
import com.xy.callshow.vientiane.R
import com.download.core.DownloadHelper
import com.ringapp.ringtone.RingtoneHelper
import common.network.core.ApiFactory
import com.ringapp.helper.ActivityHelper
import common.util.core.SpUtils
import com.common.utils.StatusBarUtils
import com.ringapp.util.ClickHelper
import com.ringui.dialog.RingOptionDialog
import com.ringapp.dialog.CallShowDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.UUID

/**
 * Shows four short ringtone lists (hot, dy, new, lx) and plays a tapped item through one shared
 * MediaPlayer; the activity is its completion listener.
 */
class AudioListActivity : BaseActivity(), MediaPlayer.OnCompletionListener {
    /**
     * Each list is replaced wholesale by its preview request and handed to the matching adapter as
     * the same object, so flipping an item's isPlaying flag and notifying the adapter is how a
     * row's playing mark changes.
     */
    private var hotList: MutableList<Data> = ArrayList()
    private var dyList: MutableList<Data> = ArrayList()
    private var newList: MutableList<Data> = ArrayList()
    private var lxList: MutableList<Data> = ArrayList()

    /**
     * Only the column request and the hot preview request are kept, so onDestroy can cancel just
     * these two.
     */
    private var columnsJob: Job? = null
    private var hotListJob: Job? = null

    /**
     * Row position of the last tapped item in each list, -1 until a row is tapped; read together
     * with playType to find the row whose playing mark is set or cleared.
     */
    private var hotIndex = -1
    private var dyIndex = -1
    private var newIndex = -1
    private var lxIndex = -1

    /**
     * Which list the last tapped row came from: 2 hot, 3 dy, 4 new, 5 lx, -1 before any tap.
     * onCompletion, DownloadCallback and the tap listeners all branch on these codes.
     */
    private var playType = -1

    /**
     * Created in initView, so they are non-null for the activity's life; data and click listeners
     * are attached only when each preview request returns.
     */
    private var hotAdapter: RingtoneAdapter? = null
    private var dyAdapter: RingtoneAdapter? = null
    private var newAdapter: RingtoneAdapter? = null
    private var lxAdapter:  RingtoneAdapter? = null



    /**
     * Each of the four sections repeats one pattern: a vertical LinearLayoutManager, a fresh
     * RingtoneAdapter, and a click on the section title that opens RankingActivity with that
     * list's subid and a display name.
     */
    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtils.setTitleBarPadding(this, findViewById<RelativeLayout>(R.id.rl_list_top))
        StatusBarUtils.setDarkText(this,true)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        // The single player is created here and reused for every preview; playUrl resets it before
        // each new source.
        mediaPlayer = MediaPlayer()
        findViewById<RecyclerView>(R.id.rcv_hot_ring).setLayoutManager(
            LinearLayoutManager(
                this,
                LinearLayoutManager.VERTICAL,
                false
            )
        )
        hotAdapter = RingtoneAdapter()
        findViewById<RecyclerView>(R.id.rcv_hot_ring).adapter = hotAdapter
        ClickHelper.bind(
            findViewById<TextView>(R.id.tv_hot_song),
            object : ClickHelper.OnClickListener {
                override fun onClick() {
                    val intent = Intent(this@AudioListActivity, RankingActivity::class.java)
                    // hotSubId is filled in by fetchColumns(), so a tap before that request finishes
                    // passes a null subid.
                    intent.putExtra("subid", hotSubId)
                    intent.putExtra("name", "最热榜")
                    startActivity(intent)
                }
            })

        findViewById<RecyclerView>(R.id.rcv_hdy_ring).setLayoutManager(
            LinearLayoutManager(
                this,
                LinearLayoutManager.VERTICAL,
                false
            )
        )
        dyAdapter = RingtoneAdapter()
        findViewById<RecyclerView>(R.id.rcv_hdy_ring).adapter = dyAdapter
        ClickHelper.bind(
            findViewById<TextView>(R.id.tv_dy_song),
            object : ClickHelper.OnClickListener {
                override fun onClick() {
                    val intent = Intent(this@AudioListActivity, RankingActivity::class.java)
                    // dySubId, newSubId and lxSubId are likewise null until fetchColumns() has
                    // matched their columns.
                    intent.putExtra("subid", dySubId)
                    intent.putExtra("name", "飙升榜")
                    startActivity(intent)
                }
            })

        findViewById<RecyclerView>(R.id.rcv_new_ring).setLayoutManager(
            LinearLayoutManager(
                this,
                LinearLayoutManager.VERTICAL,
                false
            )
        )
        newAdapter = RingtoneAdapter()
        findViewById<RecyclerView>(R.id.rcv_new_ring).adapter = newAdapter
        ClickHelper.bind(
            findViewById<TextView>(R.id.tv_new_song),
            object : ClickHelper.OnClickListener {
                override fun onClick() {
                    val intent = Intent(this@AudioListActivity, RankingActivity::class.java)
                    intent.putExtra("subid", newSubId)
                    intent.putExtra("name", "最新榜")
                    startActivity(intent)
                }
            })

        findViewById<RecyclerView>(R.id.rcv_lx_ring).setLayoutManager(
            LinearLayoutManager(
                this,
                LinearLayoutManager.VERTICAL,
                false
            )
        )
        lxAdapter = RingtoneAdapter()
        findViewById<RecyclerView>(R.id.rcv_lx_ring).adapter = lxAdapter
        ClickHelper.bind(
            findViewById<TextView>(R.id.tv_lx_song),
            object : ClickHelper.OnClickListener {
                override fun onClick() {
                    val intent = Intent(this@AudioListActivity, RankingActivity::class.java)
                    intent.putExtra("subid", lxSubId)
                    intent.putExtra("name", "人气榜")
                    startActivity(intent)
                }
            })
    }

    /**
     * Set only through the companion's setUserPaused; while true, onPause leaves the player alone.
     */
    private var userPaused = false

    /**
     * Loading starts with the column request; the four preview requests run only after it
     * succeeds.
     */
    override fun initData() {
        fetchColumns()
    }

    /**
     * The player is released whatever its state. Only the jobs held in columnsJob and
     * hotListJob are cancelled here; the other list requests are not stored anywhere.
     */
    public override fun onDestroy() {
        // Pausing first goes through pausePlayback, which does nothing while the player is still
        // preparing or not playing.
        if (isPlaying) {
            pausePlayback()
        }
        mediaPlayer?.release()
        mediaPlayer = null
        if (columnsJob != null) {
            columnsJob!!.cancel()
        }
        if (hotListJob != null) {
            hotListJob!!.cancel()
        }
        super.onDestroy()
    }

    /**
     * Leaving the screen stops a preview unless the user paused it. Calling onCompletion by hand
     * then clears the row's playing mark, the same way a finished clip does.
     */
    public override fun onPause() {
        super.onPause()
        if (isPlaying && !userPaused) {
            pausePlayback()
            onCompletion(mediaPlayer)
        }
    }

    /**
     * Clears the playing mark of the row named by playType and its index. With playType -1 no
     * branch matches and nothing changes. Example: after the third new row played, playType 4 and
     * newIndex 2 clear newList[2].
     */
    override fun onCompletion(mp: MediaPlayer?) {
        when (playType) {
            2 -> {
                hotList.get(hotIndex).isPlaying = false
                hotAdapter?.notifyDataSetChanged()
            }

            3 -> {
                dyList.get(dyIndex).isPlaying = false
                dyAdapter?.notifyDataSetChanged()
            }

            4 -> {
                newList.get(newIndex).isPlaying = false
                newAdapter?.notifyDataSetChanged()
            }

            5 -> {
                lxList.get(lxIndex).isPlaying = false
                lxAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Request code for the system write-settings screen launched in
     * requestWriteSettingsPermission; onActivityResult matches on it.
     */
    private val writeSettingsRequestCode = 10001
    /**
     * Runs after the user returns from the write-settings screen. The permission is checked again:
     * the ring is set if access is granted, otherwise the permission dialog (variant 1) is shown.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == this.writeSettingsRequestCode) {
            if (Settings.System.canWrite(this)) {
                setAsRingtone()
            } else {
                showPermissionDialog()
            }
        }
    }


    /**
     * Confirming the dialog stores the local file path of the ring chosen by selectRing().
     */
    private fun showSetRingDialog(){
        CallShowDialog(this).apply {
            setListener(object : CallShowDialog.Listener {
                override fun onConfirm() {
                    val data = ringData
                    SpUtils.put(
                        "CallShowRing",
                        DownloadHelper.getFilePath(data?.audiourl)
                    )
                }
            })
        }.show()
    }

    /**
     * Its confirm callback is empty, so this dialog only informs the user that write-settings
     * access is missing.
     */
    private fun showPermissionDialog(){
        CallShowDialog(this, 1).apply {
            setListener(object : CallShowDialog.Listener {
                override fun onConfirm() {
                }
            })
        }.show()
    }

    /**
     * Passes the chosen ring's url, title and singer to RingtoneHelper. On completion, the user is
     * asked whether to also store the file as the call-show ring. ringData must already have been
     * set by selectRing().
     */
    private fun setAsRingtone() {
        RingtoneHelper.setRingtone(this,ringData?.audiourl,ringData?.title,ringData?.singer,
            object : RingtoneHelper.Callback{
                override fun onComplete() {
                    showSetRingDialog()
                }
            })
    }

    /**
     * The ring picked in the last selectRing() call; the download, ringtone and call-show steps
     * all read it rather than taking the item as an argument.
     */
    private var ringData: Data? = null
    /**
     * Runtime permissions are requested first, and the callback passed here moves on to the
     * write-settings check.
     */
    private fun requestPermissionsThenWriteSettings() {
        ActivityHelper.requestPermissions(this) {
            requestWriteSettingsPermission()
        }
    }

    /**
     * On API levels below 23 neither branch runs, so nothing is set. From 23 on, an app without
     * write-settings access is sent to the system screen for this package, and the result comes
     * back through onActivityResult.
     */
    private fun requestWriteSettingsPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 检查权限
            if (Settings.System.canWrite(this)) {
                // 已经有权限，直接设置
                setAsRingtone()
            } else {
                // 权限被拒绝，跳转到设置页面请求权限
                val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                intent.data = Uri.parse("package:" + getPackageName())
                startActivityForResult(intent, writeSettingsRequestCode)
            }
        }
    }

    // true from prepareAsync() until the player reports it is prepared
    private var preparing = false

    /**
     * setAsRingtone chooses between setting the ring (permission flow) and playing it once the file is
     * downloaded.
     */
    fun downloadRing(setAsRingtone:Boolean) {
        // The callback holds only a weak reference to the activity, so a download that finishes
        // after the activity is gone reaches it only if it has not yet been collected.
        DownloadHelper.download(ringData?.audiourl, DownloadCallback(setAsRingtone,this))
    }

    /**
     * True only while a prepareAsync() call has not yet reached preparedListener; false once the
     * player is released, since mediaPlayer is then null.
     */
    private val isPreparing: Boolean
        get() {
        if (mediaPlayer != null && preparing) {
            return true
        }
        return false
    }
    /**
     * Order matters: reset() returns the player to idle so a new source can be set even
     * mid-playback, then prepareAsync() prepares without blocking and preparedListener starts
     * playback. An IOException from setDataSource is printed, and preparing is then not set.
     */
    fun playUrl(url: String?) {
        try {
            mediaPlayer?.reset()
            mediaPlayer?.setDataSource(url)
            mediaPlayer?.prepareAsync()
            preparing = true
            mediaPlayer?.setOnPreparedListener(preparedListener)
            mediaPlayer?.setOnCompletionListener(this)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Can be read after onDestroy has released the player; it then reports false.
     */
    val isPlaying: Boolean
        get() {
            if (mediaPlayer != null) {
                if (mediaPlayer!!.isPlaying) {
                    return true
                }
                return false
            }
            return false
        }

    /**
     * Returns early while preparing or when nothing is playing, so pause() is reached only on a
     * running player.
     */
    fun pausePlayback() {
        if (isPreparing) {
            return
        }
        if (!isPlaying) {
            return
        }
        mediaPlayer?.pause()
    }
    /**
     * Playback starts only when preparation finishes; preparing is cleared first.
     */
    private val preparedListener = MediaPlayer.OnPreparedListener {
        preparing = false
        mediaPlayer?.start()
    }

    /**
     * Column ids found by fetchColumns(); each stays null if the response has no column with its
     * id. They feed both the preview requests and the RankingActivity extras.
     */
    private var hotSubId: String? = null
    private var dySubId: String? = null
    private var newSubId: String? = null
    private var lxSubId: String? = null

    private var mediaPlayer: MediaPlayer? = null

    private fun fetchColumns() {
        // Launched on the main dispatcher, so the fields and adapters below are updated on the UI
        // thread.
        columnsJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val params: MutableMap<String, Any> = HashMap()
                // Every request here uses the same parameter shape: a key read from preferences,
                // an id, px, ps and a fresh tc. tc is a random UUID with its four dashes removed,
                // so it is 32 hex characters.
                params["a"] = SpUtils.getString("callshow_key")
                params["id"] = "324821"
                params["px"] = 0
                params["ps"] = 20
                params["tc"] = UUID.randomUUID().toString().replace("-", "")
                val ringInfoResponse = ApiFactory(2).create().getRingInfo(params)
                // A null data or cols leaves every subid null and skips the preview requests
                // entirely.
                if (ringInfoResponse.data?.cols != null) {
                    val columns = ringInfoResponse.data?.cols!!
                        .filter { data: Col -> !data.name.equals("轮播图") }
                    // A column whose id equals one of the four literals stores that same id; any
                    // other column is skipped. Example: a column with id 315497 sets hotSubId to
                    // 315497.
                    for (datum in columns) {
                        when (datum.id) {
                            "310301" -> newSubId = datum.id
                            "315497" -> hotSubId = datum.id
                            "317133" -> dySubId = datum.id
                            "317137" -> lxSubId = datum.id
                        }
                    }
                    // Called only here, after the subids are filled, because each preview request
                    // dereferences its subid.
                    fetchListPreviews()
                }
            } catch (e: Exception) {
                // request failures are ignored
            }
        }
    }

    /**
     * Starts four independent requests on the main dispatcher, each asking for three items (ps =
     * 3) of one list. They finish in any order, and a failure or null data in one leaves only that
     * section empty.
     */
    fun fetchListPreviews() {

        // Only this job is kept; the other three are launched without a stored handle.
        hotListJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val params: MutableMap<String, Any> = HashMap()
                params["a"] = SpUtils.getString("callshow_key")
                // If fetchColumns() found no matching column, this !! throws inside the try and the hot
                // list stays empty.
                params["id"] = hotSubId!!
                params["px"] = 0
                params["ps"] = 3
                params["tc"] = UUID.randomUUID().toString().replace("-", "")
                val response = ApiFactory(2).create().getDataList(params)
                if (response.data == null) {
                    return@launch
                }

                // The list is replaced, not filled, and the adapter gets the same object, so later
                // isPlaying changes on its items show after notifyDataSetChanged. Tap listeners
                // are attached only here, so no row reaches selectRing() before data exists.
                hotList = response.data as MutableList<Data>
                hotAdapter?.setNewData(hotList)
                hotAdapter?.setOnItemClickListener(HotItemListener(this@AudioListActivity))

            } catch (e: Exception) {
                // request failures are ignored
            }
        }

        CoroutineScope(Dispatchers.Main).launch {
            try {
                val params: MutableMap<String, Any> = HashMap()
                params["a"] = SpUtils.getString("callshow_key")
                // As with the hot request, a null dySubId throws inside this try and the section
                // stays empty.
                params["id"] = dySubId!!
                params["px"] = 0
                params["ps"] = 3
                params["tc"] = UUID.randomUUID().toString().replace("-", "")
                val response = ApiFactory(2).create().getDataList(params)
                if (response.data == null) {
                    return@launch
                }

                dyList = response.data as MutableList<Data>
                dyAdapter?.setNewData(dyList)
                dyAdapter?.setOnItemClickListener(DyItemListener(this@AudioListActivity))

            } catch (e: Exception) {
                // request failures are ignored
            }
        }

        CoroutineScope(Dispatchers.Main).launch {
            try {
                val params: MutableMap<String, Any> = HashMap()
                params["a"] = SpUtils.getString("callshow_key")
                params["id"] = newSubId!!
                params["px"] = 0
                params["ps"] = 3
                params["tc"] = UUID.randomUUID().toString().replace("-", "")
                val response = ApiFactory(2).create().getDataList(params)
                if (response.data == null) {
                    return@launch
                }

                newList = response.data as MutableList<Data>
                newAdapter?.setNewData(newList)
                newAdapter?.setOnItemClickListener(NewItemListener(this@AudioListActivity))

            } catch (e: Exception) {
                // request failures are ignored
            }
        }

        CoroutineScope(Dispatchers.Main).launch {
            try {
                val params: MutableMap<String, Any> = HashMap()
                params["a"] = SpUtils.getString("callshow_key")
                params["id"] = lxSubId!!
                params["px"] = 0
                params["ps"] = 3
                params["tc"] = UUID.randomUUID().toString().replace("-", "")
                val response = ApiFactory(2).create().getDataList(params)
                if (response.data == null) {
                    return@launch
                }

                lxList = response.data as MutableList<Data>
                lxAdapter?.setNewData(lxList)
                lxAdapter?.setOnItemClickListener(LxItemListener(this@AudioListActivity))
                // Only the lx adapter also gets this extra listener.
                lxAdapter?.listener = PlaylistItemListener(this@AudioListActivity)

            } catch (e: Exception) {
                // request failures are ignored
            }
        }
    }

    /**
     * Holds the activity weakly; once it has been collected, get() returns null and the tap is
     * ignored. The Dy, New and Lx listeners follow the same shape with playType 3, 4 and 5.
     */
    internal class HotItemListener(activity: AudioListActivity) :
        OnItemClickListener {
        private val weakReference: WeakReference<AudioListActivity>?

        init {
            weakReference = WeakReference<AudioListActivity>(activity)
        }

        override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            val activity = weakReference!!.get()
            if (activity != null) {
                // selectRing only shows the dialog, so the index and playType assigned right after
                // it are in place before any option leads to a download callback.
                activity.selectRing(activity.hotList.get(position))
                activity.hotIndex = position
                activity.playType = 2
            }
        }
    }

    internal class DyItemListener(activity: AudioListActivity) :
        OnItemClickListener {
        private val weakReference: WeakReference<AudioListActivity>?

        init {
            weakReference = WeakReference<AudioListActivity>(activity)
        }

        override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            val activity = weakReference!!.get()
            if (activity != null) {
                activity.selectRing(activity.dyList.get(position))
                activity.dyIndex = position
                activity.playType = 3
            }
        }
    }

    internal class NewItemListener(activity: AudioListActivity) :
        OnItemClickListener {
        private val weakReference: WeakReference<AudioListActivity>?

        init {
            weakReference = WeakReference<AudioListActivity>(activity)
        }

        override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            val activity = weakReference!!.get()
            if (activity != null) {
                activity.selectRing(activity.newList.get(position))
                activity.newIndex = position
                activity.playType = 4
            }
        }
    }

    /**
     * setAsRingtone decides what a finished download leads to: the permission flow for setting the
     * ring, or playback of the downloaded file.
     */
    internal class DownloadCallback(
        private val setAsRingtone:Boolean,
        activity: AudioListActivity
    ) : DownloadHelper.Listener {
        private val weakReference: WeakReference<AudioListActivity>?

        init {
            weakReference = WeakReference<AudioListActivity>(activity)
        }

        override fun onDownloaded(path: String?) {
            val activity = weakReference!!.get()
            if (activity != null) {
                // The current playback is paused, and every row's playing mark cleared, before
                // either a ring setting or a new ring playing begins. The player is gone once the
                // activity is destroyed.
                activity.mediaPlayer?.pause()
                (activity.hotList + activity.dyList + activity.newList + activity.lxList).forEach { it.isPlaying = false }
                listOf(activity.hotAdapter, activity.dyAdapter, activity.newAdapter, activity.lxAdapter).forEach { it?.notifyDataSetChanged() }
                // Setting a ring goes through the permission requests instead of
                // playing the file.
                if (setAsRingtone){
                    activity.requestPermissionsThenWriteSettings()
                }else{
                    // Marks the tapped row as playing before playback starts. Example: tapping the
                    // second hot row set hotIndex 1 and playType 2, so hotList[1] is marked and
                    // the hot adapter redrawn.
                    if (activity.playType == 2) {
                        activity.hotList.get(activity.hotIndex).isPlaying = true
                        activity.hotAdapter!!.notifyDataSetChanged()
                    } else if (activity.playType == 3) {
                        activity.dyList.get(activity.dyIndex).isPlaying = true
                        activity.dyAdapter!!.notifyDataSetChanged()
                    } else if (activity.playType == 4) {
                        activity.newList.get(activity.newIndex).isPlaying = true
                        activity.newAdapter!!.notifyDataSetChanged()
                    } else if (activity.playType == 5) {
                        activity.lxList.get(activity.lxIndex).isPlaying = true
                        activity.lxAdapter!!.notifyDataSetChanged()
                    }
                    // path is the downloaded local file handed to the shared player.
                    activity.playUrl(path)
                }

            }
        }

        /**
         * Acts only if a preview is currently playing: it is paused and the mark for the current
         * playType row is cleared. With nothing playing, the failure leaves the lists as they are.
         */
        override fun onFailure() {
            val activity = weakReference!!.get()
            if (activity != null) {
                if (activity.isPlaying) {
                    activity.pausePlayback()
                    if (activity.playType == 2) {
                        activity.hotList.get(activity.hotIndex).isPlaying = false
                        activity.hotAdapter!!.notifyDataSetChanged()
                    } else if (activity.playType == 3) {
                        activity.dyList.get(activity.dyIndex).isPlaying = false
                        activity.dyAdapter!!.notifyDataSetChanged()
                    } else if (activity.playType == 4) {
                        activity.newList.get(activity.newIndex).isPlaying = false
                        activity.newAdapter!!.notifyDataSetChanged()
                    } else if (activity.playType == 5) {
                        activity.lxList.get(activity.lxIndex).isPlaying = false
                        activity.lxAdapter!!.notifyDataSetChanged()
                    }
                }
            }
        }

        /**
         * Stores the local path for ringData's url under the same preference key that
         * showSetRingDialog writes, or an empty string if the activity is gone.
         */
        override fun onReport() {
            val activity = weakReference!!.get()
            SpUtils.put(
                "CallShowRing",
                if (activity != null) DownloadHelper.getFilePath(activity.ringData?.audiourl) else ""
            )
        }
    }

    internal class LxItemListener(activity: AudioListActivity) :
        OnItemClickListener {
        private val weakReference: WeakReference<AudioListActivity>?

        init {
            weakReference = WeakReference<AudioListActivity>(activity)
        }

        override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            val activity = weakReference!!.get()
            if (activity != null) {
                activity.selectRing(activity.lxList.get(position))
                activity.lxIndex = position
                activity.playType = 5
            }
        }
    }

    /**
     * ringData is set before the dialog opens, because every option and the download callback read
     * it later. Download and set-ringtone both go through ActivityHelper.showRingDialog with the
     * same arguments and differ only in the action object. The colour-ring option goes through a
     * permission request carrying the tapped item.
     */
    fun selectRing(data: Data?) {
        this.ringData = data
        var ringOptionsDialog =  RingOptionDialog(this,data)
        ringOptionsDialog.setOnOptionClickListener(object : RingOptionDialog.OnOptionClickListener{
            override fun onDownload() {
                ActivityHelper.showRingDialog(this@AudioListActivity, "ring3",true,1,AudioListDownloadAction(this@AudioListActivity))
            }

            override fun onSetRingtone() {
                ActivityHelper.showRingDialog(this@AudioListActivity, "ring3",true,1,AudioListSetRingtoneAction(this@AudioListActivity))
            }

            override fun onSetColorRing() {
                ActivityHelper.requestPermissions(this@AudioListActivity,AudioListColorRingAction(this@AudioListActivity,data))
            }

        })
        ringOptionsDialog.show()
    }

    public override fun getLayoutId(): Int {
        return R.layout.activity_audio_list
    }

    /** Members that the top-level list listeners reach. */
    companion object {
        /**
         * Each helper forwards to one private member, giving code outside the class read and write
         * access to the playback state and to the four lists and adapters.
         */
        fun setUserPaused(activity: AudioListActivity, paused: Boolean) { activity.userPaused = paused }
        fun isPlaying(activity: AudioListActivity) = activity.isPlaying
        fun pausePlayback(activity: AudioListActivity) = activity.pausePlayback()
        fun playUrl(activity: AudioListActivity, url: String?) = activity.playUrl(url)
        fun selectRing(activity: AudioListActivity, data: Data?) = activity.selectRing(data)
        fun requestPermissionsThenWriteSettings(activity: AudioListActivity) = activity.requestPermissionsThenWriteSettings()
        fun getLxIndex(activity: AudioListActivity) = activity.lxIndex
        fun setLxIndex(activity: AudioListActivity, index: Int) { activity.lxIndex = index }
        fun setPlayType(activity: AudioListActivity, type: Int) { activity.playType = type }
        fun getHotList(activity: AudioListActivity) = activity.hotList
        fun getDyList(activity: AudioListActivity) = activity.dyList
        fun getNewList(activity: AudioListActivity) = activity.newList
        fun getLxList(activity: AudioListActivity) = activity.lxList
        fun getHotAdapter(activity: AudioListActivity) = activity.hotAdapter
        fun getDyAdapter(activity: AudioListActivity) = activity.dyAdapter
        fun getNewAdapter(activity: AudioListActivity) = activity.newAdapter
        fun getLxAdapter(activity: AudioListActivity) = activity.lxAdapter
    }
}
