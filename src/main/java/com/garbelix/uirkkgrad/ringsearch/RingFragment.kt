/*
 * Shows a ringtone screen with an auto-advancing banner, a paged hot list, tag chips and keyword
 * search with saved history, and previews tracks through one shared MediaPlayer. onViewCreated
 * builds the player, the adapters and the click bindings that the load paths use. loadData runs
 * updateRingListView, which loads the category columns (banner items and category ids) and the
 * tags; the columns request then starts loadHotList once categoryId is known. Tag and history taps
 * go through applySearch to updateSearchResultView and loadSearchList, while the two
 * SmartRefreshLayouts move hotPage, searchPage and retryTarget. playingSource with its three
 * indexes, mediaPreparing and selectedRing are shared by the playback callbacks, the lifecycle
 * hooks and the download, write-settings and call-show steps.
 */
package com.garbelix.uirkkgrad.ringsearch

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.provider.Settings
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.galberel.dajkar.HistoryAdapter
import com.galberel.dajkar.RingtoneAdapter
import com.ringapp.bean.CategoryResponse
import com.ringapp.bean.MusicResponse
import com.ringapp.dialog.CallShowDialog
import com.ringui.dialog.RingOptionDialog
import com.download.core.DownloadHelper
import com.ringapp.helper.ActivityHelper
import com.squareup.picasso.Picasso
import common.network.core.ApiFactory
import com.ringapp.ringtone.RingtoneHelper
import common.transform.rounded.RoundedTransformation
import com.ringapp.ui.base.BaseFragment
import com.ringapp.util.ClickHelper
import common.util.core.SpUtils
import common.util.core.Logger
import common.util.core.NetworkUtils
import com.common.utils.StatusBarUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.umeng.analytics.MobclickAgent
import com.xy.callshow.vientiane.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import java.io.IOException
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.UUID
import java.net.SocketTimeoutException

import javax.net.ssl.SSLHandshakeException

/**
 * 铃声 Fragment：搜索、历史、热门和轮播图。
 */
class RingFragment : BaseFragment(), MediaPlayer.OnCompletionListener {

    /**
     * The banner auto-advance task. It is kept in a field so that initBanner and onDestroyView can
     * remove this exact instance from handler before a new one is posted.
     */
    var pageSwitcher: Runnable? = null
    /**
     * Items of the column named "轮播图", set by loadCategoryColumns. BannerAdapter takes the page
     * position modulo this list's size, so an empty list makes instantiateItem throw.
     */
    var bannerColumns: List<CategoryResponse.Data.Col>? = null
    /**
     * Set by loadCategoryColumns when a column with id "315497" is present. loadHotList
     * dereferences it with !!, and updateHotRingView falls back to the full reload while it is
     * null or empty.
     */
    var categoryId: String? = null
    /**
     * The one player shared by the hot list, the search results and the previews. It is created in
     * onViewCreated and released and nulled in onDestroyView.
     */
    var mediaPlayer: MediaPlayer? = null
    /**
     * True from prepareAsync in playUrl until preparedListener runs. pausePlayback reads it
     * through isMediaPreparing.
     */
    var mediaPreparing = false
    var hotRingAdapter: RingtoneAdapter? = null
    var searchResultAdapter: RingtoneAdapter? = null
    /**
     * On hot page 0 this field is replaced by the response list, and the same object is handed to
     * hotRingAdapter. Later pages are appended to it, so the adapter shows them after
     * notifyDataSetChanged.
     */
    var hotPlaylist: MutableList<MusicResponse.Data> = ArrayList<MusicResponse.Data>()
    /**
     * Filled by the 3-item request in loadHotList. A null response leaves the previous contents in
     * place.
     */
    var hotPreviewList: MutableList<MusicResponse.Data> = ArrayList<MusicResponse.Data>()
    /**
     * Read by the retry button. "ring" maps to updateRingListView, while "search", "flow",
     * "history" and "editText" map to updateSearchResultView. Any other value makes the retry do
     * nothing.
     */
    var retryTarget: String = "ring"
    /**
     * Zero-based page sent as "px" for the hot list. At 0 the list is replaced and finishRefresh
     * is called; above 0 the page is appended and finishLoadMore is called.
     */
    var hotPage = 0
    /**
     * Zero-based page sent as "px" for search. It is reset to 0 by applySearch, by the search
     * refresh and by clearing the search box.
     */
    var searchPage = 0
    /**
     * Created in onViewCreated before any of the history callbacks that dereference it with !!.
     */
    var searchHistory: SearchHistory? = null
    var historyAdapter: HistoryAdapter? = null
    /**
     * The ring picked in showRingOptions. The download, setSelectedAsRingtone and
     * showRingCallshowDialog all read its audiourl, so it must be set before any of them run.
     */
    var selectedRing: MusicResponse.Data? = null
    var searchResults: MutableList<MusicResponse.Data> = ArrayList<MusicResponse.Data>()
    /**
     * Shared by startActivityForResult in requestWriteSettings and by the check in
     * onActivityResult, so the two must stay equal.
     */
    val writeSettingsRequestCode = 10000
    /**
     * -1 means no row. onCompletion indexes the list that matches playingSource with the matching
     * one of these three fields.
     */
    var hotPlayIndex = -1
    var searchResultPlayIndex = -1
    var hotPreviewPlayIndex = -1
    var userPaused = false
    /**
     * The query sent as "w". loadSearchList dereferences it with !!, so it must be set before a
     * search load starts.
     */
    var searchText: String? = null
    var playingSource = 0
    /**
     * Posts the banner page switches on the thread that created the fragment. onDestroyView clears
     * everything queued on it.
     */
    var handler = Handler()
    /**
     * This and the two fields below are set by loadCategoryColumns when a column with the matching
     * fixed id is present; otherwise they keep their earlier value.
     */
    var tabId: String? = null
    var extraColumnId: String? = null
    var songId: String? = null

    /**
     * resultCode is not checked. canWrite is queried again, so the outcome depends only on whether
     * the permission is now granted.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == this.writeSettingsRequestCode) {
            // canWrite exists from API 23, and requestWriteSettings only starts this request on M
            // or later, so this branch is reached only there.
            if (Settings.System.canWrite(requireActivity())) {
                setSelectedAsRingtone()
            } else {
                showPermissionDialog()
            }
        }
    }

    /**
     * playingSource decides which list holds the playing row. 0 is hotPlaylist with hotPlayIndex,
     * 1 is searchResults with searchResultPlayIndex, and 2 is hotPreviewList with hotPreviewPlayIndex. The
     * matching index must be in range whenever this runs, including the direct calls from onPause
     * and onHiddenChanged. Source 2 gets no adapter refresh here.
     */
    override fun onCompletion(player: MediaPlayer?) {
        Logger.d("MediaPlayer onCompletion")
        when (playingSource) {
            0 -> {
                hotPlaylist[hotPlayIndex].isPlaying = false
                hotRingAdapter?.notifyDataSetChanged()
            }

            1 -> {
                searchResults[searchResultPlayIndex].isPlaying = false
                searchResultAdapter?.notifyDataSetChanged()
            }

            2 -> hotPreviewList[hotPreviewPlayIndex].isPlaying = false
        }
    }

    override fun onDestroyView() {
        // Paused before release so that the playing state is ended first. pausePlayback does
        // nothing while a prepare is still running.
        if (this.isMediaPlaying) {
            this.pausePlayback()
        }
        // Released whatever its state, so a prepare still running cannot start audio later.
        mediaPlayer?.release()
        // Nulling the field makes isMediaPlaying and isMediaPreparing return false from here on,
        // and it makes preparedListener skip start.
        mediaPlayer = null
        pageSwitcher?.let { handler.removeCallbacks(it) }
        // The null token removes every pending callback and message on handler, which also covers
        // any banner switch queued after the line above.
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        Logger.d("ringFragment onHiddenChanged $hidden")
        // When the fragment is hidden, a playing preview is paused and onCompletion clears its row
        // flag as if the track had ended. exitSearch then restores the main list.
        if (hidden) {
            if (this.isMediaPlaying) {
                this.pausePlayback()
                this.onCompletion(mediaPlayer)
            }
            exitSearch()
        }
    }

    override fun onPause() {
        super.onPause()
        Logger.d("ringFragment onPause")
        // Unlike onHiddenChanged, this keeps the search state. It only stops playback that
        // userPaused does not mark, and it clears the row flag through onCompletion.
        if (mediaPlayer != null && mediaPlayer!!.isPlaying) {
            if (!userPaused) {
                pausePlayback()
                onCompletion(mediaPlayer)
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Shows the hot-list container yc1 when online, or the no-network panel when offline, and
     * hides the search containers. Clearing the box fires the TextWatcher, which sets searchPage
     * to 0 and searchText to "".
     */
    fun exitSearch() {
        if (NetworkUtils.isConnected()) {
            (this.getView(R.id.yc1) as SmartRefreshLayout).visibility = View.VISIBLE
            (this.getView(R.id.yc2) as RelativeLayout).visibility = View.GONE
            (this.getView(R.id.yc3) as NestedScrollView).visibility = View.GONE
            (this.getView(R.id.refreshLayout2) as SmartRefreshLayout?)?.visibility = View.GONE
            (this.getView(R.id.ll_no_network) as LinearLayout).visibility = View.GONE
        } else {
            (this.getView(R.id.yc1) as SmartRefreshLayout).visibility = View.GONE
            (this.getView(R.id.yc2) as RelativeLayout).visibility = View.GONE
            (this.getView(R.id.yc3) as NestedScrollView).visibility = View.GONE
            (this.getView(R.id.refreshLayout2) as SmartRefreshLayout?)?.visibility = View.GONE
            (this.getView(R.id.ll_no_network) as LinearLayout).visibility = View.VISIBLE
        }
        (this.getView(R.id.ring_r) as EditText).setText("")
        this.hideKeyboard()
        // Only playback that started from the search results is stopped here. Every search row
        // flag is cleared, rather than one index, so no row stays marked as playing.
        if (this.playingSource == 1 && this.isMediaPlaying) {
            this.pausePlayback()
            for (datum in searchResults) {
                datum.isPlaying = false
            }
            searchResultAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Reached from onActivityResult when write-settings permission is still missing after the
     * system screen returns.
     */
    fun showPermissionDialog() {
        val dialog = CallShowDialog(requireActivity(), 1)
        dialog.setListener(EmptyCompleteCallback())
        dialog.show()
    }

    /**
     * requestWriteSettings is passed as the follow-up step to ActivityHelper.requestPermissions.
     */
    fun requestPermissionsThenWriteSettings() {
        ActivityHelper.requestPermissions(
            requireActivity(),
            { this.requestWriteSettings() })
    }


    val isMediaPlaying: Boolean
        get() = mediaPlayer != null && mediaPlayer!!.isPlaying

    /**
     * Stores data as selectedRing before the dialog opens, because the later steps read the field,
     * not this parameter. Set ringtone and download go through showRingDialog with different
     * actions; color ring goes through a permission request.
     */
    fun showRingOptions(data: MusicResponse.Data?) {
        this.selectedRing = data
        val dialog = RingOptionDialog(requireActivity(), data)
        dialog.setOnOptionClickListener(object : RingOptionDialog.OnOptionClickListener {
            override fun onSetRingtone() {
                ActivityHelper.showRingDialog(
                    requireActivity(),
                    "ring3",
                    true,
                    1,
                    DownloadAndSetRingtoneAction(this@RingFragment)
                )
            }

            override fun onDownload() {
                ActivityHelper.showRingDialog(
                    requireActivity(),
                    "ring3",
                    true,
                    1,
                    DownloadOnlyAction(this@RingFragment)
                )
            }

            override fun onSetColorRing() {
                ActivityHelper.requestPermissions(
                    requireActivity(),
                    OpenColorRingAction(this@RingFragment, data!!)
                )
            }
        })
        dialog.show()
    }

    fun hideKeyboard() {
        // The decor view's window token identifies the window whose soft keyboard is hidden. The
        // flag 0 adds no extra conditions.
        val v = requireActivity().window.peekDecorView()
        val imm =
            requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm!!.hideSoftInputFromWindow(v.windowToken, 0)
    }

    /**
     * The setAsRingtone flag is passed on to RingDownloadListener, and the url comes from
     * selectedRing, so showRingOptions must have run first.
     */
    fun downloadSelectedRing(setAsRingtone: Boolean) {
        DownloadHelper.download(selectedRing?.audiourl, RingDownloadListener(setAsRingtone, this))
    }

    /**
     * On API levels below M this does nothing. On M and later it sets the ringtone at once if
     * writing is allowed; otherwise it opens the system write-settings screen and continues in
     * onActivityResult.
     */
    fun requestWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(requireActivity())) {
                setSelectedAsRingtone()
            } else {
                val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                // The "package:<name>" URI points the settings screen at this app's own entry.
                intent.setData(Uri.parse("package:" + requireActivity().packageName))
                startActivityForResult(intent, this.writeSettingsRequestCode)
            }
        }
    }

    fun loadSearchList() {
        // Runs on the main dispatcher, so the view updates after the request need no thread
        // switch.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                (this@RingFragment.getView(R.id.re_ring_sslb) as RecyclerView).layoutManager =
                    LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
                val map: MutableMap<String, Any> = HashMap()
                // The request map holds "a" from SpUtils "callshow_key", "w" as the query, "px" as
                // the page and "ps" as the page size of 20.
                map["a"] = SpUtils.getString("callshow_key")
                map["w"] = searchText!!
                map["px"] = searchPage
                map["ps"] = 20
                // A UUID string is 36 characters with 4 dashes, so "tc" is a new 32-character hex
                // value for each request.
                map["tc"] = UUID.randomUUID().toString().replace("-", "")
                val data = ApiFactory(2).create().searchKeywords(map)
                val refresh = this@RingFragment.getView(R.id.refreshLayout2) as SmartRefreshLayout?
                if (this@RingFragment.searchPage == 0) refresh?.finishRefresh()
                else refresh?.finishLoadMore()
                // The empty-result message is shown only for page 0. On a later page, a null list
                // reaches the !! below and ends in the catch block.
                if (this@RingFragment.searchPage == 0 && data.data == null) {
                    this@RingFragment.getView(R.id.refreshLayout2)?.visibility = View.VISIBLE
                    (this@RingFragment.getView(R.id.re_ring_sslb) as View).visibility = View.GONE
                    (this@RingFragment.getView(R.id.wss) as View).visibility = View.VISIBLE
                    (this@RingFragment.getView(R.id.wss) as TextView).text =
                        "未搜索到" + this@RingFragment.searchText + "铃声"
                    return@launch
                }
                Logger.d("get search list " + data.data?.size)
                // A page shorter than the page size of 20 is taken as the last one. For example,
                // 20 rows keep load more on, while 13 rows turn it off.
                if (data.data!!.size < 20) {
                    (this@RingFragment.getView(R.id.refreshLayout2) as SmartRefreshLayout?)?.setEnableLoadMore(false)
                } else {
                    (this@RingFragment.getView(R.id.refreshLayout2) as SmartRefreshLayout?)?.setEnableLoadMore(true)
                }
                if (this@RingFragment.searchPage == 0) {
                    // Page 0 swaps in the response list object and gives that same object to the
                    // adapter, so later addAll calls on searchResults appear after
                    // notifyDataSetChanged. The cast assumes the response list is mutable.
                    this@RingFragment.searchResults = data.data as MutableList<MusicResponse.Data>
                    searchResultAdapter?.setNewData(this@RingFragment.searchResults)
                } else {
                    this@RingFragment.searchResults.addAll(data.data as MutableList<MusicResponse.Data>)
                    searchResultAdapter?.notifyDataSetChanged()
                }
                // The item listener is set again after every page, whether the page was a first
                // load or an append.
                searchResultAdapter?.listener = PlaySelectedListener(this@RingFragment)
            } catch (e: Exception) {
                // The indicator is finished on failure too, so the refresh or load-more spinner
                // stops.
                val refresh = this@RingFragment.getView(R.id.refreshLayout2) as SmartRefreshLayout?
                if (this@RingFragment.searchPage == 0) refresh?.finishRefresh()
                else refresh?.finishLoadMore()
                showNetworkError(e)
            }
        }
    }

    /**
     * While mediaPreparing is true, prepareAsync has not finished. MediaPlayer does not allow pause
     * in the preparing state, so nothing is done.
     */
    fun pausePlayback() {
        if (isMediaPreparing) {
            return
        }
        if (!this.isMediaPlaying) {
            return
        }
        mediaPlayer?.pause()
    }

    fun showNetworkError(e: Exception?) {
        // Only these two exception types switch to the no-network panel. Any other exception,
        // including a NullPointerException from a !! above, leaves the screen as it is.
        if (e is SocketTimeoutException || e is SSLHandshakeException) {
            (this.getView(R.id.yc1) as SmartRefreshLayout).visibility = View.GONE
            (this.getView(R.id.yc2) as RelativeLayout).visibility = View.GONE
            (this.getView(R.id.yc3) as NestedScrollView).visibility = View.GONE
            (this.getView(R.id.refreshLayout2) as SmartRefreshLayout?)?.visibility = View.GONE
            (this.getView(R.id.ll_no_network) as LinearLayout).visibility = View.VISIBLE
        }
    }

    fun playUrl(str: String?) {
        try {
            // reset puts the player back in the idle state, which setDataSource requires, even
            // while another track is playing or preparing.
            mediaPlayer?.reset()
            mediaPlayer?.setDataSource(str)
            // prepareAsync returns at once; playback begins later in preparedListener.
            mediaPlayer?.prepareAsync()
            // mediaPreparing is cleared in preparedListener.
            mediaPreparing = true
            // The listeners are set after prepareAsync but still before any callback. MediaPlayer
            // delivers them through the looper of the creating thread, and that thread is busy
            // running this method.
            mediaPlayer?.setOnPreparedListener(preparedListener)
            mediaPlayer?.setOnCompletionListener(this)
        } catch (e: IOException) {
            // Only IOException is caught. Other exceptions from setDataSource or prepareAsync
            // propagate to the caller.
            e.printStackTrace()
        }
    }

    fun initBanner() {
        val vpager: ViewPager = this.getView(R.id.vpager) as ViewPager
        // A fresh adapter is set on each call, so a repeated loadCategoryColumns shows the new
        // bannerColumns from page 0.
        vpager.setAdapter(BannerAdapter())
        vpager.setCurrentItem(0)
        // The old task is removed before a new one is posted, so repeated calls keep a single
        // switch cycle running every 3000 ms.
        pageSwitcher?.let { handler.removeCallbacks(it) }
        pageSwitcher = Runnable { this.switchPage() }
        handler.postDelayed(pageSwitcher!!, 3000L)
    }

    /**
     * This reposts itself, so the cycle continues until the callbacks are removed in
     * onDestroyView or by the next initBanner.
     */
    private fun switchPage() {
        val vpager: ViewPager = this.getView(R.id.vpager) as ViewPager
        // getCount is Int.MAX_VALUE, so the next page is always available in practice. The adapter
        // wraps it onto bannerColumns by modulo.
        vpager.setCurrentItem(vpager.getCurrentItem() + 1)
        handler.postDelayed(pageSwitcher!!, 3000L)
    }

    fun showRingCallshowDialog() {
        val dialog = CallShowDialog(requireActivity())
        dialog.setListener(object : CallShowDialog.Listener {
            override fun onConfirm() {
                // On confirm, this stores the path that DownloadHelper.getFilePath gives for
                // selectedRing's audiourl under "CallShowRing".
                SpUtils.put("CallShowRing", DownloadHelper.getFilePath(selectedRing?.audiourl))
            }
        })
        dialog.show()
    }

    fun loadFlowTags() {
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val map: MutableMap<String, Any> = HashMap()
                map["a"] = SpUtils.getString("callshow_key")
                map["tc"] = UUID.randomUUID().toString().replace("-", "")
                val response = ApiFactory(2).create().loadTags(map)
                (this@RingFragment.getView(R.id.fl_jishenyiqu) as FlowTagLayout).removeAllViews()
                // A null tag list throws here and goes to showNetworkError, which leaves the
                // screen unchanged for that exception.
                val data = response.data!!
                for (i in data.indices) {
                    val inflate: View = LayoutInflater.from(requireActivity()).inflate(R.layout.item_flow_tag, null, false)
                    val tv = inflate.findViewById(R.id.drawable_border) as TextView?
                    tv!!.text = data[i]
                    (this@RingFragment.getView(R.id.fl_jishenyiqu) as FlowTagLayout).addView(inflate)
                    // Each loop pass has its own i, so every tag's click runs applySearch with its
                    // own text.
                    ClickHelper.bind(tv) {
                        this@RingFragment.applySearch(data[i])
                    }
                }
            } catch (e: Exception) {
                showNetworkError(e)
            }
        }
    }

    /**
     * Puts the name in the search box and records it in history. It then shows history newest
     * first and opens the search view on page 0 for this query.
     */
    fun applySearch(name: String?) {
        (this.getView(R.id.ring_r) as EditText).setText(Editable.Factory.getInstance()
            .newEditable(name))
        // A new query starts again from page 0.
        this.searchPage = 0
        this.searchText = name
        // searchHistory must exist here, which onViewCreated ensures before any history or tag
        // click can arrive.
        searchHistory!!.add(name)
        val history = searchHistory!!.history
        // The list returned by history is reversed in place before the adapter gets it, giving the
        // newest-first order that onViewCreated gets with asReversed.
        Collections.reverse(history)
        historyAdapter?.setNewData(history)
        historyAdapter?.notifyDataSetChanged()
        // "history" is one of the retry targets that the retry button maps to a search retry.
        retryTarget = "history"
        // Any playing preview is paused before the results change under it.
        if (isMediaPlaying) {
            pausePlayback()
        }
        updateSearchResultView()
    }

    override fun onViewCreated() {
        // Stores "isFirst2" as true each time the view is created.
        SpUtils.put("isFirst2", true)
        StatusBarUtils.setTitleBarPadding(
            requireActivity(),
            this.getView(R.id.rl_new_ring_top) as RelativeLayout
        )
        // Created here because playUrl, pausePlayback and the lifecycle hooks all act through this
        // field.
        mediaPlayer = MediaPlayer()
        (this.getView(R.id.rcv_hot_ring) as RecyclerView).layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        hotRingAdapter = RingtoneAdapter()
        (this.getView(R.id.rcv_hot_ring) as RecyclerView).adapter = hotRingAdapter
        (this.getView(R.id.re_ring_sslb) as RecyclerView).layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        searchResultAdapter = RingtoneAdapter()
        (this.getView(R.id.re_ring_sslb) as RecyclerView).adapter = searchResultAdapter
        // Each of these entry views opens its own action object through
        // ActivityHelper.showOpenAction and passes the fragment to it.
        ClickHelper.bind((this.getView(R.id.fl_ring_list) as View), object : ClickHelper.OnClickListener {
            override fun onClick() {
                ActivityHelper.showOpenAction(
                    requireActivity(),
                    OpenRingListAction(this@RingFragment)
                )
            }
        })
        ClickHelper.bind((this.getView(R.id.fl_ring_sheet) as View), object : ClickHelper.OnClickListener {
            override fun onClick() {
                ActivityHelper.showOpenAction(
                    requireActivity(),
                    OpenRingSheetAction(this@RingFragment)
                )
            }
        })
        ClickHelper.bind((this.getView(R.id.rl_ring_hot) as View), object : ClickHelper.OnClickListener {
            override fun onClick() {
                ActivityHelper.showOpenAction(
                    requireActivity(),
                    OpenHotBgmAction(this@RingFragment)
                )
            }
        })
        ClickHelper.bind((this.getView(R.id.rl_ring_wh) as View), object : ClickHelper.OnClickListener {
            override fun onClick() {
                ActivityHelper.showOpenAction(
                    requireActivity(),
                    OpenHotBgmAction2(this@RingFragment)
                )
            }
        })
        ClickHelper.bind((this.getView(R.id.rl_ring_dy) as View), object : ClickHelper.OnClickListener {
            override fun onClick() {
                ActivityHelper.showOpenAction(
                    requireActivity(),
                    FavoriteSongOpenAction(this@RingFragment)
                )
            }
        })
        ClickHelper.bind((this.getView(R.id.tv_hot_song) as View), object : ClickHelper.OnClickListener {
            override fun onClick() {
                ActivityHelper.showOpenAction(
                    requireActivity(),
                    OpenHotSongAction(this@RingFragment)
                )
            }
        })
        // The retry button repeats whichever load last set retryTarget.
        ClickHelper.bind((this.getView(R.id.tv_try_again) as View), object : ClickHelper.OnClickListener {
            override fun onClick() {
                // retryTarget decides which load is retried. showToast is true, so a retry while
                // still offline shows the network toast.
                when (retryTarget) {
                    "search", "flow", "history", "editText" -> this@RingFragment.updateSearchResultView(
                        true
                    )

                    "ring" -> this@RingFragment.updateRingListView(true)
                }
            }
        })
        (this.getView(R.id.yc1) as SmartRefreshLayout?)?.setOnRefreshLoadMoreListener(object :
            OnRefreshLoadMoreListener {//设置 加载刷新

            // Load more moves to the next hot page before loading, so loadHotList appends it and
            // finishes the load-more indicator.
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                ActivityHelper.showOpenAction(requireActivity(), NoopAction)
                hotPage++
                retryTarget = "ring"
                this@RingFragment.updateHotRingView()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                ActivityHelper.showOpenAction(requireActivity(), NoopActionAlt)
                // A refresh goes back to page 0, which replaces hotPlaylist, so a playing preview
                // is paused first.
                hotPage = 0
                retryTarget = "ring"
                if (isMediaPlaying) {
                    this@RingFragment.pausePlayback()
                }
                this@RingFragment.updateHotRingView()
            }
        })

        (this.getView(R.id.refreshLayout2) as SmartRefreshLayout?)?.setOnRefreshLoadMoreListener(object :
            OnRefreshLoadMoreListener {//设置 加载刷新
            // Search load more moves to the next page, and loadSearchList appends it to
            // searchResults.
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                ActivityHelper.showOpenAction(requireActivity(), EmptyAction)
                searchPage++
                retryTarget = "search"
                this@RingFragment.updateSearchResultView()
            }


            override fun onRefresh(refreshLayout: RefreshLayout) {
                ActivityHelper.showOpenAction(requireActivity(), EmptyActionAlt)
                // A search refresh reloads page 0 of the same searchText and pauses any playing
                // preview before the list is replaced.
                searchPage = 0
                retryTarget = "search"
                if (isMediaPlaying) {
                    this@RingFragment.pausePlayback()
                }
                this@RingFragment.updateSearchResultView()
            }
        })


        ClickHelper.bind((this.getView(R.id.tv_cancel)) as View, object : ClickHelper.OnClickListener {
            override fun onClick() {
                MobclickAgent.onEvent(requireActivity(), "qx")
                // After cancel, a retry goes back to the full list load instead of the search.
                retryTarget = "ring"
                this@RingFragment.exitSearch()
            }
        })
        searchHistory = SearchHistory()
        historyAdapter = HistoryAdapter().apply {
            setDeleteListener(object : HistoryAdapter.DeleteListener {
                // remove returns the entries left. When none remain, ll_no_search_history is
                // hidden and the adapter keeps its rows; otherwise the adapter gets the remaining
                // list.
                override fun onDelete(name: String) {
                    Logger.d("delete name $name")
                    val remaining = searchHistory!!.remove(name)
                    if (remaining.size <= 0) {
                        (this@RingFragment.getView(R.id.ll_no_search_history) as View).visibility = View.GONE
                        return
                    }
                    (this@RingFragment.getView(R.id.ll_no_search_history) as View).visibility = View.VISIBLE
                    historyAdapter?.setNewData(remaining)
                    historyAdapter?.notifyDataSetChanged()
                }
            })
        }
        // Any exception thrown in this block is ignored, and setup continues with the
        // clear-history binding below.
        try {
            (this.getView(R.id.re_ring_ssls) as RecyclerView).layoutManager =
                LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
            val history = searchHistory!!.history
            if (history.size <= 0) {
                (this.getView(R.id.ll_no_search_history) as View).visibility = View.GONE
            } else {
                (this.getView(R.id.ll_no_search_history) as View).visibility = View.VISIBLE
            }
            (this.getView(R.id.re_ring_ssls) as RecyclerView).adapter = historyAdapter
            // asReversed is a reversed view of history, so the newest entry is shown at position
            // 0.
            historyAdapter?.setNewData(history.asReversed())
            historyAdapter?.setOnItemClickListener(OnItemClickListener { adapter1: BaseQuickAdapter<*, *>, view: View, position: Int ->
                // 历史记录按倒序展示
                val list = searchHistory!!.history
                // The click handler reverses history into display order so that position picks the
                // tapped row. For example, stored [a, b, c] is shown as c, b, a, and a tap at
                // position 0 gives c.
                Collections.reverse(list)
                this@RingFragment.applySearch(list[position].toString())
            })
        } catch (ignored: Exception) {
        }
        ClickHelper.bind(this.getView(R.id.ll_ring_qkls) as LinearLayout) {
            // After clear, the visibility of ll_no_search_history follows the size that is left.
            // The adapter is updated only when entries remain.
            searchHistory!!.clear()
            val history = searchHistory!!.history
            if (history.size <= 0) {
                (this@RingFragment.getView(R.id.ll_no_search_history) as View).visibility = View.GONE
            } else {
                (this@RingFragment.getView(R.id.ll_no_search_history) as View).visibility =
                    View.VISIBLE
                historyAdapter?.setNewData(history)
                historyAdapter?.notifyDataSetChanged()
            }
        }
        (this.getView(R.id.ring_r) as EditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {
                val editText = (this@RingFragment.getView(R.id.ring_r) as EditText)
                val editable = editText.getText()
                // An empty box resets paging and the query, so the next search starts from
                // page 0.
                if (editable.length == 0) {
                    searchPage = 0
                    searchText = ""
                }
            }

            override fun afterTextChanged(editable: Editable) {
            }
        })
        (this.getView(R.id.ring_r) as EditText).setOnEditorActionListener(TextView.OnEditorActionListener { v: TextView?, actionId: Int, event: KeyEvent? ->
            this.onSearchAction(
                actionId
            )
        })
    }

    /**
     * Returns false for any action other than search, and for an empty box after a toast, so the
     * editor handles those itself. It returns true once a search is accepted.
     */
    fun onSearchAction(actionId: Int): Boolean {
        if (actionId != EditorInfo.IME_ACTION_SEARCH) {
            return false
        }
        val editText = (this.getView(R.id.ring_r) as EditText)
        val editable = editText.getText()
        if (editable.length <= 0) {
            Toast.makeText(requireContext(), "搜索内容不能为空！", Toast.LENGTH_SHORT).show()
            return false
        }
        this.hideKeyboard()
        // The text is trimmed, so a box holding only spaces passes the length check above but
        // gives an empty searchText and opens no action.
        searchText = (this.getView(R.id.ring_r) as EditText).getText().toString().trim()
        (this.getView(R.id.ring_r) as EditText).setSelection((this.getView(R.id.ring_r) as EditText).getText().length)
        if (!TextUtils.isEmpty(searchText)) {
            // The search itself is handed to RefreshHistoryAction through showOpenAction.
            ActivityHelper.showOpenAction(requireActivity(), RefreshHistoryAction(this))
        }
        return true
    }


    /**
     * Two requests go out for the same category and page: 3 items into hotPreviewList and 10 into
     * the hot list. Their completion order is not fixed.
     */
    fun loadHotList() {
        // First request: the page of 3 items for hotPreviewList. It touches no indicator and no
        // adapter.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val map: MutableMap<String, Any> = HashMap()
                map["a"] = SpUtils.getString("callshow_key")
                // A null categoryId throws here. The exception goes to showNetworkError, which
                // leaves the screen unchanged for it.
                map["id"] = categoryId!!
                map["px"] = hotPage
                map["ps"] = 3
                map["tc"] = UUID.randomUUID().toString().replace("-", "")
                val response = ApiFactory(2).create().getDataList(map)
                // A null response keeps the previous preview list.
                if (response.data == null) return@launch
                hotPreviewList = response.data as MutableList<MusicResponse.Data>
            } catch (e: Exception) {
                showNetworkError(e)
            }
        }
        // Second request: the page of 10 items for the hot list, which drives the yc1 indicator
        // and hotRingAdapter.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val map: MutableMap<String, Any> = HashMap()
                map["a"] = SpUtils.getString("callshow_key")
                map["id"] = categoryId!!
                map["px"] = hotPage
                map["ps"] = 10
                map["tc"] = UUID.randomUUID().toString().replace("-", "")
                val response = ApiFactory(2).create().getDataList(map)
                val refresh = this@RingFragment.getView(R.id.yc1) as SmartRefreshLayout?
                if (this@RingFragment.hotPage == 0) refresh?.finishRefresh()
                else refresh?.finishLoadMore()
                // A null list still finishes the indicator above but leaves hotPlaylist and load
                // more as they were.
                if (response.data == null) return@launch
                // Fewer than 10 rows turns load more off. A full page of 10 keeps it on even if it
                // was the last page, and the next load then returns fewer rows.
                if (response.data!!.size < 10) {
                    (this@RingFragment.getView(R.id.yc1) as SmartRefreshLayout?)?.setEnableLoadMore(false)
                } else {
                    (this@RingFragment.getView(R.id.yc1) as SmartRefreshLayout?)?.setEnableLoadMore(true)
                }
                if (this@RingFragment.hotPage == 0) {
                    this@RingFragment.hotPlaylist = response.data as MutableList<MusicResponse.Data>
                    hotRingAdapter?.setNewData(this@RingFragment.hotPlaylist)
                } else {
                    this@RingFragment.hotPlaylist.addAll(response.data as MutableList<MusicResponse.Data>)
                    // The adapter shows hotPlaylist itself, so the appended page only needs a redraw.
                    hotRingAdapter?.notifyDataSetChanged()
                }
                // The item listener is set again after every page.
                hotRingAdapter?.listener = PlayAndNotifyListener(this@RingFragment)
            } catch (e: Exception) {
                // Failures also finish whichever indicator started the load.
                val refresh = this@RingFragment.getView(R.id.yc1) as SmartRefreshLayout?
                if (this@RingFragment.hotPage == 0) refresh?.finishRefresh()
                else refresh?.finishLoadMore()
                showNetworkError(e)
            }
        }
    }

    /**
     * Reached once writing system settings is allowed. It passes selectedRing's url, title and
     * singer, and it opens the call-show dialog when RingtoneHelper reports completion.
     */
    fun setSelectedAsRingtone() {
        RingtoneHelper.setRingtone(
            requireActivity(),
            selectedRing?.audiourl,
            selectedRing?.title,
            selectedRing?.singer,
            object : RingtoneHelper.Callback {
                override fun onComplete() {
                    showRingCallshowDialog()
                }
            })
    }

    /**
     * Reloads only the hot list when online. showToast is nullable but dereferenced with !!, so
     * callers must pass a non-null value or rely on the default false.
     */
    fun updateHotRingView(showToast: Boolean? = false) {
        if (NetworkUtils.isConnected()) {
            (this.getView(R.id.yc1) as SmartRefreshLayout).visibility = View.VISIBLE
            (this.getView(R.id.yc2) as RelativeLayout).visibility = View.GONE
            (this.getView(R.id.yc3) as NestedScrollView).visibility = View.GONE
            (this.getView(R.id.refreshLayout2) as SmartRefreshLayout?)?.visibility = View.GONE
            (this.getView(R.id.ll_no_network) as LinearLayout).visibility = View.GONE
            // Until loadCategoryColumns has found categoryId, a hot refresh falls back to the full
            // reload.
            if (categoryId.isNullOrEmpty()) {
                updateRingListView()
            } else {
                loadHotList()
            }

        } else {
            (this.getView(R.id.yc1) as SmartRefreshLayout).visibility = View.GONE
            (this.getView(R.id.yc2) as RelativeLayout).visibility = View.GONE
            (this.getView(R.id.yc3) as NestedScrollView).visibility = View.GONE
            (this.getView(R.id.refreshLayout2) as SmartRefreshLayout?)?.visibility = View.GONE
            (this.getView(R.id.ll_no_network) as LinearLayout).visibility = View.VISIBLE
            // Offline, the pending refresh or load-more indicator is still finished so that it
            // does not keep spinning.
            if (hotPage == 0) {
                (this.getView(R.id.yc1) as SmartRefreshLayout?)?.finishRefresh()
            } else {
                (this.getView(R.id.yc1) as SmartRefreshLayout?)?.finishLoadMore()
            }
            if (showToast!!) {
                Toast.makeText(requireContext(), "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    // 播放器已创建且仍在准备中
    val isMediaPreparing: Boolean
        get() = this.mediaPlayer != null && this.mediaPreparing


    /**
     * This loads a fixed category at page 0 with size 20. The column named "轮播图" must be present:
     * banner[0] throws if it is missing, which ends in catch before loadHotList runs.
     */
    fun loadCategoryColumns() {
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val map: MutableMap<String, Any> = HashMap()
                map["a"] = SpUtils.getString("callshow_key")
                map["id"] = "324821"
                map["px"] = 0
                map["ps"] = 20
                map["tc"] = UUID.randomUUID().toString().replace("-", "")
                val response = ApiFactory(2).create().getRingInfo(map)
                // With no cols, nothing else happens: no banner, no ids and no hot list.
                if (response.data?.cols != null) {
                    val banner = response.data?.cols!!.filter { it.name == "轮播图" }
                    // The first matching column's cols become the banner items; the cast assumes
                    // they are a list.
                    bannerColumns = banner[0].cols as List<CategoryResponse.Data.Col>
                    initBanner()
                    val data =
                        response.data?.cols!!.filter { it.name != "轮播图" }
                    for (datum in data) {
                        when (datum.id) {
                            "310301" -> tabId = datum.id
                            "315497" -> categoryId = datum.id
                            "317133" -> extraColumnId = datum.id
                            "317137" -> songId = datum.id
                        }
                    }
                    // Started after the ids are set, so loadHotList can read categoryId.
                    loadHotList()
                }

            } catch (e: Exception) {
                showNetworkError(e)
            }
        }
    }

    /**
     * Full reload: the category columns and the tags are loaded in separate coroutines, and the
     * column request then triggers the hot list.
     */
    fun updateRingListView(showToast: Boolean? = false) {
        if (NetworkUtils.isConnected()) {
            (this.getView(R.id.yc1) as SmartRefreshLayout).visibility = View.VISIBLE
            (this.getView(R.id.yc2) as RelativeLayout).visibility = View.GONE
            (this.getView(R.id.yc3) as NestedScrollView).visibility = View.GONE
            (this.getView(R.id.refreshLayout2) as SmartRefreshLayout?)?.visibility = View.GONE
            (this.getView(R.id.ll_no_network) as LinearLayout).visibility = View.GONE
            // Both loads run concurrently, and their completion order is not fixed.
            loadCategoryColumns()
            loadFlowTags()
        } else {
            (this.getView(R.id.yc1) as SmartRefreshLayout).visibility = View.GONE
            (this.getView(R.id.yc2) as RelativeLayout).visibility = View.GONE
            (this.getView(R.id.yc3) as NestedScrollView).visibility = View.GONE
            (this.getView(R.id.refreshLayout2) as SmartRefreshLayout?)?.visibility = View.GONE
            (this.getView(R.id.ll_no_network) as LinearLayout).visibility = View.VISIBLE
            if (showToast!!) {
                Toast.makeText(requireContext(), "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * The first load takes the same path as the retry button's "ring" target, without a toast.
     */
    override fun loadData() {
        updateRingListView()
    }

    /**
     * Shows the search container yc2 with refreshLayout2 when online. The result list is shown
     * again and the wss message hidden, so an earlier empty result does not stay on screen.
     * Offline, the no-network panel is shown and a toast is raised only when showToast is true.
     */
    fun updateSearchResultView(showToast: Boolean? = false) {
        if (NetworkUtils.isConnected()) {
            (this.getView(R.id.yc1) as SmartRefreshLayout).visibility = View.GONE
            (this.getView(R.id.yc2) as RelativeLayout).visibility = View.VISIBLE
            (this.getView(R.id.yc3) as NestedScrollView).visibility = View.GONE
            (this.getView(R.id.refreshLayout2) as SmartRefreshLayout?)?.visibility = View.VISIBLE
            (this.getView(R.id.re_ring_sslb) as RecyclerView).visibility = View.VISIBLE
            (this.getView(R.id.wss) as TextView).visibility = View.GONE
            (this.getView(R.id.ll_no_network) as LinearLayout).visibility = View.GONE
            loadSearchList()
        } else {
            (this.getView(R.id.yc1) as SmartRefreshLayout).visibility = View.GONE
            (this.getView(R.id.yc2) as RelativeLayout).visibility = View.GONE
            (this.getView(R.id.yc3) as NestedScrollView).visibility = View.GONE
            (this.getView(R.id.refreshLayout2) as SmartRefreshLayout?)?.visibility = View.GONE
            (this.getView(R.id.ll_no_network) as LinearLayout).visibility = View.VISIBLE
            if (showToast!!) {
                Toast.makeText(requireContext(), "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun getLayoutId(): Int {
        // Gives BaseFragment the layout to inflate for this fragment.
        return R.layout.dialog_ring_share_menu
    }

    /**
     * Looks up a child of the fragment's root view by id. It returns null when there is no view or
     * the id is absent, and then the non-null casts at the call sites throw.
     */
    fun getView(id: Int): View? {
        return this.view?.findViewById<View?>(id)
    }

    /**
     * Clears mediaPreparing, then starts playback through the field rather than the callback's
     * player. After onDestroyView has nulled the field, start is skipped.
     */
    val preparedListener = MediaPlayer.OnPreparedListener { player: MediaPlayer? ->
        mediaPreparing = false
        mediaPlayer?.start()
    }

    inner class BannerAdapter : PagerAdapter() {
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // instantiateItem returns the page's ImageView itself, so identity is enough to match
            // a page to its view.
            return view == `object`
        }


        override fun getCount(): Int {
            // The huge count keeps auto-advance and swiping from reaching an end; positions are
            // wrapped by modulo in instantiateItem.
            return Int.MAX_VALUE
        }

        /**
         * Builds one ImageView per page. It is added to the container only when bannerColumns is
         * set and the item's simg is not empty.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val imageView = ImageView(requireActivity())
            if (bannerColumns != null) {
                // For example, with 4 banner items, position 9 shows item 9 % 4 = 1.
                val pos = position % bannerColumns!!.size // 轮播图位置
                val url = bannerColumns!![pos].simg // 获取地址
                if (!TextUtils.isEmpty(url)) {
                    val request = Picasso.get().load(url)
                    request.transform(RoundedTransformation(12))
                    request.into(imageView)
                    imageView.scaleType = ImageView.ScaleType.FIT_XY
                    container.addView(imageView) // 添加图片
                }
            }
            return imageView
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // Removes the ImageView that instantiateItem returned for this page.
            container.removeView(`object` as View)
        }
    }
}
