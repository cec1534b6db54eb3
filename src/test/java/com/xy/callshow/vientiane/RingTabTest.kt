/*
 * Robolectric tests that drive the ring tab (RingFragment) inside MainActivity against a
 * ContentServer started fresh for every test. setUp starts the server and makes every
 * ShadowMediaPlayer source report 60 s of audio. It then builds the activity and waits for the
 * first 10 hot rows. tearDown stops Koin and the server, in that order, so the next test begins
 * clean. The small helpers find views, count adapter rows and advance the paused main looper's
 * clock. The shared idleUntil polls between looper runs, because server replies arrive on other
 * threads.
 */
package com.xy.callshow.vientiane

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.media.RingtoneManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.galberel.dajkar.HistoryAdapter
import com.garbelix.uirkkgrad.MainActivity
import com.garbelix.uirkkgrad.ringsearch.AudioListActivity
import com.garbelix.uirkkgrad.ringsearch.FlowTagLayout
import com.garbelix.uirkkgrad.ringsearch.RankingActivity
import com.garbelix.uirkkgrad.ringsearch.RingFragment
import com.garbelix.uirkkgrad.ringsearch.SearchHistory
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import common.util.core.SpUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.State
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import stub.server.ContentServer
import java.io.File
import java.io.IOException
import java.net.SocketTimeoutException
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RingTabTest {
    private lateinit var server: ContentServer
    private lateinit var screen: ActivityController<MainActivity>
    private lateinit var main: MainActivity
    /**
     * Looked up anew on each use through the current main, so it follows the activity that
     * replaces main in the history test; first throws if no RingFragment is attached.
     */
    private val fragment get() = main.supportFragmentManager.fragments.first { it is RingFragment } as RingFragment

    private fun <T : View> view(id: Int): T = main.findViewById(id)
    private fun count(id: Int) = view<RecyclerView>(id).adapter!!.itemCount
    private fun shown(id: Int) = view<View>(id).visibility == View.VISIBLE
    /**
     * idleFor moves the main looper's clock forward by ms and runs every task due by then; with ms
     * = 0 it runs only what is already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, so the !!
     * makes the test fail there.
     */
    private fun row(list: Int, position: Int) = view<RecyclerView>(list).findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * Advances 600 ms of looper time before the click and 50 ms after it, so clicks in a row are
     * spaced out in simulated time and work posted by the click has run.
     */
    private fun tap(id: Int) {
        idle(600)
        view<View>(id).performClick()
        idle(50)
    }

    /**
     * Fires IME_ACTION_SEARCH on the box, as the keyboard's search key would; idle() runs only
     * main-thread work, so callers wait for results with idleUntil.
     */
    private fun search(text: String) {
        view<EditText>(R.id.ring_r).setText(text)
        view<EditText>(R.id.ring_r).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idle()
    }

    /**
     * A null active network is how "no connection" is modelled; online means a connected Wi-Fi
     * network.
     */
    private fun setOnline(online: Boolean) {
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(manager).setActiveNetworkInfo(
            if (online) ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) else null
        )
    }

    /**
     * Calls SmartRefreshLayout's private load-more listener directly instead of scrolling to the
     * bottom, so this depends on the field name mLoadMoreListener.
     */
    private fun loadMore(refresh: SmartRefreshLayout) =
        ReflectionHelpers.getField<OnLoadMoreListener>(refresh, "mLoadMoreListener").onLoadMore(refresh)

    @Before
    fun setUp() {
        server = startServer()
        // Each data source reports a 60,000 ms duration with no preparation delay, so prepare
        // completes at once.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        main = screen.get()
        // The hot list's first page holds 10 rows; every test starts from that state.
        idleUntil { count(R.id.rcv_hot_ring) == 10 }
    }

    @After
    fun tearDown() {
        // Koin's context is global to the JVM; stopping it lets the next test's activity start it
        // again.
        stopKoin()
        server.stop()
    }

    @Test
    fun bannersAdvanceAndHotListPagesUntilShortPage() {
        assertEquals(0, view<ViewPager>(R.id.vpager).currentItem)
        // After 3000 ms of looper time the banner pager has moved from page 0 to page 1.
        idle(3000)
        assertEquals(1, view<ViewPager>(R.id.vpager).currentItem)
        assertEquals(7, view<FlowTagLayout>(R.id.fl_jishenyiqu).childCount)

        val refresh = view<SmartRefreshLayout>(R.id.yc1)
        // Paging trace: the first load-more adds a full page of 10 (10 → 20) and load-more stays
        // enabled. The second adds only 5 (20 → 25), and a page shorter than 10 turns load-more
        // off.
        loadMore(refresh)
        idleUntil { count(R.id.rcv_hot_ring) == 20 }
        assertTrue(ReflectionHelpers.getField<Boolean>(refresh, "mEnableLoadMore"))
        loadMore(refresh)
        idleUntil { count(R.id.rcv_hot_ring) == 25 }
        assertFalse(ReflectionHelpers.getField<Boolean>(refresh, "mEnableLoadMore"))
    }

    @Test
    fun entryButtonsOpenRankListsWithTheirColumns() {
        tap(R.id.fl_ring_sheet)
        // nextStartedActivity removes the intent it returns, so each tap's intent is checked in
        // order.
        assertEquals(AudioListActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        tap(R.id.rl_ring_dy)
        val dy = shadowOf(main).nextStartedActivity
        assertEquals(RankingActivity::class.java.name, dy.component!!.className)
        assertEquals("317133", dy.getStringExtra("subid"))
        tap(R.id.tv_hot_song)
        val hot = shadowOf(main).nextStartedActivity
        assertEquals("315497" to "最热榜", hot.getStringExtra("subid") to hot.getStringExtra("name"))
    }

    @Test
    fun searchByKeywordTagAndEmptyBox() {
        // An empty box yields only a toast, with no request and no change of panel.
        search("")
        assertEquals("搜索内容不能为空！", ShadowToast.getTextOfLatestToast())
        search("钢琴")
        // Results show in yc2 while the hot panel yc1 is hidden.
        idleUntil { shown(R.id.yc2) && count(R.id.re_ring_sslb) == 2 }
        assertFalse(shown(R.id.yc1))
        // A query with no hits shows wss, whose message includes the query text.
        search("没有这首")
        idleUntil { shown(R.id.wss) }
        assertEquals("未搜索到没有这首铃声", view<TextView>(R.id.wss).text)
        // Cancelling returns to the hot panel and clears the box.
        tap(R.id.tv_cancel)
        assertTrue(shown(R.id.yc1) && !shown(R.id.yc2))
        assertEquals("", view<EditText>(R.id.ring_r).text.toString())

        // Tapping a tag searches with the tag's text, which is also written into the box.
        view<FlowTagLayout>(R.id.fl_jishenyiqu).getChildAt(0).performClick()
        idleUntil { shown(R.id.yc2) && count(R.id.re_ring_sslb) > 0 }
        assertEquals("钢琴", view<EditText>(R.id.ring_r).text.toString())
    }

    @Test
    fun searchLoadsMoreOnceAndANewQueryStartsFromTheFirstPage() {
        // The first page for this query holds 20 rows; one load-more adds a single row (20 → 21).
        search("小")
        idleUntil { count(R.id.re_ring_sslb) == 20 }
        loadMore(view(R.id.refreshLayout2))
        idleUntil { count(R.id.re_ring_sslb) != 20 }
        assertEquals(21, count(R.id.re_ring_sslb))
        // A new query replaces the list with exactly its own first page rather than appending to
        // the 21 rows.
        search("钢琴")
        idleUntil { count(R.id.re_ring_sslb) != 21 }
        assertEquals(listOf("1003", "1039"), fragment.searchResults.map { it.id })
    }

    @Test
    fun historyNewestFirstTapDeleteClearAndKept() {
        // SearchHistory is stored outside the activity, so entries added here are loaded by the
        // activity built next, newest first.
        SearchHistory().apply { add("风"); add("云") }
        // Replacing main makes view() and fragment use this new activity rather than the one from
        // setUp.
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        assertEquals(listOf("云", "风"), (view<RecyclerView>(R.id.re_ring_ssls).adapter as HistoryAdapter).data)
        row(R.id.re_ring_ssls, 1).performClick()
        assertEquals("风", view<EditText>(R.id.ring_r).text.toString())
        tap(R.id.tv_cancel)
        // Clears the history, so the searches that follow start from an empty list.
        tap(R.id.ll_ring_qkls)

        search("海")
        search("雨")
        tap(R.id.tv_cancel)
        val adapter = view<RecyclerView>(R.id.re_ring_ssls).adapter as HistoryAdapter
        assertEquals(listOf("雨", "海"), adapter.data)
        // ll_no_search_history is shown while the history is non-empty and hidden once it empties.
        assertTrue(shown(R.id.ll_no_search_history))

        // Searching an older entry moves it to the front: ["雨", "海"] becomes ["海", "雨"].
        row(R.id.re_ring_ssls, 1).performClick()
        idle()
        assertEquals("海", view<EditText>(R.id.ring_r).text.toString())
        assertEquals(listOf("海", "雨"), adapter.data)
        tap(R.id.tv_cancel)

        // Deleting a row updates both the adapter and storage, as a new SearchHistory reads back
        // only ["海"].
        row(R.id.re_ring_ssls, 1).findViewById<View>(R.id.iv_delete).performClick()
        idle()
        assertEquals(listOf("海"), adapter.data)
        assertEquals(listOf("海"), SearchHistory().history)
        row(R.id.re_ring_ssls, 0).findViewById<View>(R.id.iv_delete).performClick()
        assertFalse(shown(R.id.ll_no_search_history))

        // Clearing after a new search leaves nothing in storage.
        search("鸟")
        tap(R.id.ll_ring_qkls)
        assertFalse(shown(R.id.ll_no_search_history))
        assertEquals(emptyList<String>(), SearchHistory().history)
    }

    @Test
    fun offlinePanelRetryFollowsCurrentTabAndOnlyTimeoutsSwitchToIt() {
        setOnline(false)
        // While offline, retry shows the no-network panel in place of the hot panel, plus a toast.
        view<View>(R.id.tv_try_again).performClick()
        assertTrue(shown(R.id.ll_no_network) && !shown(R.id.yc1))
        assertEquals("请检查网络是否连接!", ShadowToast.getTextOfLatestToast())

        setOnline(true)
        idle(1000)
        // Setting retryTarget to "search" makes retry rerun searchText and show the results panel.
        fragment.retryTarget = "search"
        fragment.searchText = "海"
        view<View>(R.id.tv_try_again).performClick()
        assertTrue(shown(R.id.yc2) && !shown(R.id.ll_no_network))
        idle(1000)
        // Setting retryTarget to "ring" makes retry go back to the hot panel.
        fragment.retryTarget = "ring"
        view<View>(R.id.tv_try_again).performClick()
        assertTrue(shown(R.id.yc1) && !shown(R.id.yc2))

        // Only a SocketTimeoutException switches to the no-network panel; other IOExceptions leave
        // the hot panel shown.
        fragment.showNetworkError(IOException("reset"))
        assertTrue(shown(R.id.yc1))
        fragment.showNetworkError(SocketTimeoutException("timeout"))
        assertTrue(shown(R.id.ll_no_network) && !shown(R.id.yc1))
    }

    @Test
    fun hotAndSearchRowsPlayWithStopIconAndSecondTapPauses() {
        // Granted up front so playing does not stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
        // The click target is iv_play, while the icon checked is ivPlay, which shows the stop
        // image while playing.
        row(R.id.rcv_hot_ring, 0).findViewById<View>(R.id.iv_play).performClick()
        idle()
        assertTrue(fragment.mediaPlayer!!.isPlaying)
        val icon = row(R.id.rcv_hot_ring, 0).findViewById<ImageView>(R.id.ivPlay)
        assertEquals(R.mipmap.ic_gq_on_stop, shadowOf(icon.drawable).createdFromResId)

        idle(1000)
        // A second tap on the same row pauses playback and restores the play image.
        row(R.id.rcv_hot_ring, 0).findViewById<View>(R.id.iv_play).performClick()
        idle()
        assertFalse(fragment.mediaPlayer!!.isPlaying)
        assertEquals(R.mipmap.ic_gq_on_play, shadowOf(row(R.id.rcv_hot_ring, 0).findViewById<ImageView>(R.id.ivPlay).drawable).createdFromResId)

        search("钢琴")
        idleUntil { count(R.id.re_ring_sslb) == 2 }
        idle(50)
        // Playing search row 1 sets playingSource to 1 and flags only that result as playing.
        row(R.id.re_ring_sslb, 1).findViewById<View>(R.id.iv_play).performClick()
        idle(50)
        assertTrue(fragment.mediaPlayer!!.isPlaying)
        assertEquals(1, fragment.playingSource)
        assertEquals(listOf(false, true), fragment.searchResults.map { it.isPlaying })
        assertEquals(R.mipmap.ic_gq_on_stop, shadowOf(row(R.id.re_ring_sslb, 1).findViewById<ImageView>(R.id.ivPlay).drawable).createdFromResId)
    }

    @Test
    fun leavingReleasesThePlayerAndLateDownloadCallbacksChangeNothing() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
        row(R.id.rcv_hot_ring, 0).findViewById<View>(R.id.iv_play).performClick()
        idle()
        val player = fragment.mediaPlayer!!
        assertTrue(player.isPlaying)
        // Starts a download of hot row 1 (menu item 0) while row 0 is still playing.
        row(R.id.rcv_hot_ring, 1).findViewById<View>(R.id.iv_set).performClick()
        idle(1000)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        val file = File(RuntimeEnvironment.getApplication().filesDir, "rings/1002.wav")
        // Waits up to 300 × 20 ms for the worker thread to write the file, then 200 ms more. The
        // download's completion is then posted after teardown and runs in the final idle().
        repeat(300) { if (!file.exists()) Thread.sleep(20) }
        Thread.sleep(200)
        screen.pause().stop().destroy()
        idle()
        // Destroying the activity must release the player (State.END), even with the download's
        // late completion handled afterwards.
        assertEquals(State.END, shadowOf(player).state)
    }

    /**
     * Opens the iv_set menu of hot row 0 and picks an item: 0 downloads, 1 sets the ringtone, 2
     * opens the colour-ring page.
     */
    private fun option(item: Int) {
        row(R.id.rcv_hot_ring, 0).findViewById<View>(R.id.iv_set).performClick()
        idle(1000)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item)
        idle()
    }

    @Test
    fun ringOptionsDownloadSetRingtoneAndColourRing() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
        option(0)
        idleUntil { ShadowToast.getTextOfLatestToast() == "下载成功" }
        val file = File(app.filesDir, "rings/1001.wav")
        // More than a bare 44-byte WAV header, so audio data was written to rings/<id>.wav.
        assertTrue(file.length() > 44)
        assertFalse(shown(R.id.ll_download))
        option(0)
        // A second download of the same ring only reports that it already exists.
        assertEquals("已下载", ShadowToast.getTextOfLatestToast())

        option(1)
        idle()
        // Setting the ringtone changes the system default right away; confirming the follow-up
        // dialog then stores the file path under CallShowRing.
        assertTrue(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE) != null)
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(file.path, SpUtils.get("CallShowRing"))

        option(2)
        val chooser = shadowOf(main).nextStartedActivity
        val page = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The colour-ring page is wrapped in a chooser; its URI carries the ring id as wno.
        assertTrue(page.dataString!!.endsWith("wno=1001"))
    }
}
