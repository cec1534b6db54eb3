/*
 * Robolectric tests of the rank-list screen with four short lists and of the single-ranking screen
 * with paging, run against a ContentServer whose ring ids start at 1001. They cover loading,
 * paging, the offline panel, one MediaPlayer shared across lists with its play mark, downloads
 * into filesDir/rings, and the ringtone, write-settings and colour-ring options. Every player that
 * gets created is recorded, so players.single() also checks that the screens never create a second
 * one.
 */
package com.xy.callshow.vientiane

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.content.DialogInterface
import android.content.Intent
import android.media.RingtoneManager
import android.net.ConnectivityManager
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.galberel.dajkar.RingtoneAdapter
import com.garbelix.uirkkgrad.ringsearch.AudioListActivity
import com.garbelix.uirkkgrad.ringsearch.RankingActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import common.util.core.SpUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.ShadowMediaPlayer.State
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import stub.server.ContentServer
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RankingTest {
    private lateinit var server: ContentServer
    private val app = RuntimeEnvironment.getApplication()
    private val players = mutableListOf<ShadowMediaPlayer>()

    @Before
    fun setUp() {
        server = startServer()
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
        // Every data source reports a 60,000 ms duration and no preparation delay, so playback
        // starts at once and completes after 60 s of looper time.
        ShadowMediaPlayer.setMediaInfoProvider { MediaInfo(60_000, 0) }
        // Keeps each created player's shadow in creation order.
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
    }

    @After
    fun tearDown() {
        stopKoin()
        server.stop()
    }

    /**
     * subid 315497 with the name 最热榜 is the pair the hot list's more link sends.
     */
    private fun rankingScreen() = Robolectric.buildActivity(RankingActivity::class.java,
        Intent(app, RankingActivity::class.java).putExtra("subid", "315497").putExtra("name", "最热榜")).setup()

    private fun ranking(): RankingActivity = rankingScreen().get()

    private fun rankLists() = Robolectric.buildActivity(AudioListActivity::class.java).setup().get()

    private fun Activity.list(id: Int = R.id.rcv_video) = findViewById<RecyclerView>(id)
    /**
     * Rows are identified by the adapter's data ids, read as strings such as "1001".
     */
    private fun RecyclerView.ids() = (adapter as RingtoneAdapter).data.map { it.id }
    /**
     * Only laid-out rows have a view holder, and an off-screen position fails the !!, so rows
     * further down are scrolled to before they are tapped.
     */
    private fun RecyclerView.row(i: Int): View = findViewHolderForAdapterPosition(i)!!.itemView
    private fun RecyclerView.icon(i: Int) = shadowOf(row(i).findViewById<ImageView>(R.id.ivPlay).drawable).createdFromResId
    private fun RecyclerView.icons() = listOf(icon(0), icon(1))
    /**
     * The stop icon marks the row that is playing; every other row shows play.
     */
    private val stop = R.mipmap.ic_gq_on_stop
    private val play = R.mipmap.ic_gq_on_play
    /**
     * Streaming source for a ring id, e.g. 1001 gives the server's files/1001.wav.
     */
    private fun url(id: Any?) = DataSource.toDataSource(server.baseUrl() + "files/$id.wav")
    private fun played() = players.single().dataSource
    /**
     * Where a downloaded ring is saved, e.g. filesDir/rings/1001.wav.
     */
    private fun ringFile(id: Any?) = File(app.filesDir, "rings/$id.wav")

    /** Taps, then runs the main looper 1 s on, past the double-tap guard. */
    private fun tap(view: View) {
        view.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    private fun RecyclerView.tap(i: Int, id: Int) = tap(row(i).findViewById(id))

    /**
     * Clicks item i of the latest list dialog; in the ring options, 0 downloads, 1 sets the
     * ringtone and 2 sets the colour ring.
     */
    private fun option(i: Int) = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i)

    private fun loaded() = ranking().also { a -> idleUntil { a.list().ids().size == 20 } }

    @Test
    fun rankListsShowThreeRowsEachAndMoreOpensRanking() {
        val screen = rankLists()
        val lists = listOf(R.id.rcv_hot_ring, R.id.rcv_hdy_ring, R.id.rcv_new_ring, R.id.rcv_lx_ring)
        idleUntil { lists.all { screen.list(it).ids().size == 3 } }
        val more = mapOf(R.id.tv_hot_song to ("315497" to "最热榜"), R.id.tv_dy_song to ("317133" to "飙升榜"),
            R.id.tv_new_song to ("310301" to "最新榜"), R.id.tv_lx_song to ("317137" to "人气榜"))
        // Each more link opens RankingActivity with its list's subid and name extras.
        for ((id, extras) in more) {
            tap(screen.findViewById(id))
            val next = shadowOf(screen).nextStartedActivity
            assertEquals(RankingActivity::class.java.name, next.component!!.className)
            assertEquals(extras, next.getStringExtra("subid") to next.getStringExtra("name"))
        }
    }

    /**
     * Reads a private SmartRefreshLayout field by its declared name through reflection.
     */
    private fun SmartRefreshLayout.field(name: String) =
        SmartRefreshLayout::class.java.getDeclaredField(name).apply { isAccessible = true }.get(this)

    @Test
    fun rankingShowsTwentyRowsThenLoadMoreAddsTheLastFive() {
        val screen = loaded()
        // This subid gives the header the ic_rank_zr background.
        assertEquals(R.mipmap.ic_rank_zr, shadowOf(screen.findViewById<View>(R.id.rl_classify_top).background).createdFromResId)
        assertEquals((1001..1020).map { "$it" }, screen.list().ids())
        val refresh = screen.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        assertEquals(true, refresh.field("mEnableLoadMore"))
        // No footer in the layout, so autoLoadMore() does nothing: call the pull-up listener itself.
        (refresh.field("mLoadMoreListener") as OnLoadMoreListener).onLoadMore(refresh)
        idleUntil { screen.list().ids().size > 20 }
        // The second page brings five rows, 1021 to 1025, after which load-more is switched off.
        assertEquals((1001..1025).map { "$it" }, screen.list().ids())
        assertEquals(false, refresh.field("mEnableLoadMore"))
    }

    @Test
    fun offlineShowsPanelAndTryAgainLoadsOnceOnline() {
        val manager = app.getSystemService(ConnectivityManager::class.java)
        // The current network info is kept so it can be restored; null makes the app see no
        // connection.
        val (connectivity, network) = shadowOf(manager) to manager.activeNetworkInfo
        connectivity.setActiveNetworkInfo(null)
        val screen = ranking()
        val panel = screen.findViewById<View>(R.id.ll_no_network)
        assertEquals(View.VISIBLE, panel.visibility)
        // While offline, try-again only shows a toast and loads nothing.
        tap(screen.findViewById(R.id.tv_try_again))
        assertEquals("请检查网络是否连接!", ShadowToast.getTextOfLatestToast())

        connectivity.setActiveNetworkInfo(network)
        // Once the network is back, the same button loads the page and hides the panel.
        tap(screen.findViewById(R.id.tv_try_again))
        idleUntil { screen.list().ids().size == 20 }
        assertEquals(View.GONE, panel.visibility)
    }

    @Test
    fun playButtonPlaysPausesAndMovesTheMark() {
        val list = loaded().list()
        // The first play creates the one player, which streams row 0's url, and row 0's icon turns
        // to stop.
        list.tap(0, R.id.iv_play)
        val player = players.single()
        assertEquals(url(1001) to State.STARTED, player.dataSource to player.state)
        assertEquals(listOf(stop, play), list.icons())

        // A second tap on the playing row pauses the same player rather than stopping it.
        list.tap(0, R.id.iv_play)
        assertEquals(State.PAUSED, player.state)
        assertEquals(play, list.icon(0))

        // Another row reuses the player with a new source, and the mark moves to that row.
        list.tap(1, R.id.iv_play)
        assertEquals(url(1002), player.dataSource)
        assertEquals(listOf(play, stop), list.icons())
    }

    @Test
    fun rankListDownloadPlaysTheFileAndLxPlayButtonMarksItsRow() {
        val screen = rankLists()
        val (hot, lx) = screen.list(R.id.rcv_hot_ring) to screen.list(R.id.rcv_lx_ring)
        idleUntil { hot.ids().size == 3 && lx.ids().size == 3 }
        // Tapping a row opens the option dialog; the download then plays the saved file, not the
        // url.
        tap(hot.row(0))
        option(0)
        idleUntil { players.single().state == State.STARTED }
        val file = ringFile(hot.ids()[0])
        assertTrue(file.length() > 0)
        assertEquals(DataSource.toDataSource(file.path), played())
        assertEquals(stop, hot.icon(0))

        // The lx list shares the player, so playing there clears the hot list's mark.
        lx.tap(0, R.id.iv_play)
        assertEquals(url(lx.ids()[0]), played())
        assertEquals(stop, lx.icon(0))
        assertEquals(play, hot.icon(0))

        tap(hot.row(1))
        option(0)
        // Downloading another row plays its file, and only that row keeps the stop icon across
        // both lists.
        idleUntil { played() == DataSource.toDataSource(ringFile(hot.ids()[1]).path) }
        assertEquals(listOf(play, stop, play), listOf(hot.icon(0), hot.icon(1), lx.icon(0)))
    }

    @Test
    fun leavingRankListsReleasesThePlayerAndALateDownloadChangesNothing() {
        val screen = Robolectric.buildActivity(AudioListActivity::class.java).setup()
        val (hot, lx) = screen.get().list(R.id.rcv_hot_ring) to screen.get().list(R.id.rcv_lx_ring)
        idleUntil { hot.ids().size == 3 && lx.ids().size == 3 }
        lx.tap(0, R.id.iv_play)
        tap(hot.row(1))
        option(0)
        val file = ringFile(hot.ids()[1])
        // Waits up to 300 times 20 ms, 6 s, for the download file to appear, then 200 ms more; the
        // idle after destroy runs any completion still queued.
        repeat(300) { if (!file.exists()) Thread.sleep(20) }
        Thread.sleep(200)
        screen.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
        // The player is released, and the late download created no second player.
        assertEquals(State.END, players.single().state)
    }

    @Test
    fun refreshAfterPlayingALaterPageThenLeavingReleasesThePlayer() {
        val screen = rankingScreen()
        val list = screen.get().list()
        idleUntil { list.ids().size == 20 }
        val refresh = screen.get().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        (refresh.field("mLoadMoreListener") as OnLoadMoreListener).onLoadMore(refresh)
        idleUntil { list.ids().size == 25 }
        // Row 22 must be scrolled into view before it has a holder.
        list.scrollToPosition(22)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        list.tap(22, R.id.iv_play)
        // Position 22 holds id 1023, since ids start at 1001.
        assertEquals(url(1023) to State.STARTED, played() to players.single().state)
        (refresh.field("mRefreshListener") as OnRefreshListener).onRefresh(refresh)
        // The refresh reloads only the first page, so the playing row 1023 is no longer listed.
        idleUntil { list.ids().size == 20 }
        // 61 s of looper time passes the 60 s duration set in setUp, so the player runs to
        // completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertEquals(State.PLAYBACK_COMPLETED, players.single().state)

        list.scrollToPosition(0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        list.tap(0, R.id.iv_play)
        screen.pause().stop().destroy()
        assertEquals(State.END, players.single().state)
    }

    @Test
    fun downloadSavesTheFileOnceThenSaysAlreadyDownloaded() {
        loaded().list().tap(0, R.id.iv_set)
        // Option 0 downloads row 0's ring, id 1001, to its file.
        option(0)
        idleUntil { ShadowToast.getTextOfLatestToast() == "下载成功" }
        assertTrue(ringFile(1001).length() > 0)
        // Downloading the same row a second time only reports that it is already there.
        option(0)
        assertEquals("已下载", ShadowToast.getTextOfLatestToast())
    }

    /**
     * Sets the WRITE_SETTINGS app-op for this app's uid, which decides whether the app may write
     * system settings.
     */
    private fun writeSettings(mode: Int) = shadowOf(app.getSystemService(AppOpsManager::class.java))
        .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.packageName, mode)

    /**
     * The current default ringtone URI; the tests expect null before one is set.
     */
    private fun ringtone() = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE)

    @Test
    fun setRingtoneSetsDefaultAndConfirmStoresTheCallShowRing() {
        writeSettings(AppOpsManager.MODE_ALLOWED)
        loaded().list().tap(1, R.id.iv_set)
        option(1)
        idleUntil { ringtone() != null }
        // The ringtone's content matches row 1's downloaded file byte for byte.
        val copied = app.contentResolver.openInputStream(ringtone()!!)!!.use { it.readBytes() }
        assertTrue(ringFile(1002).readBytes().contentEquals(copied))
        val tip = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("铃声设置成功，是否同时设为来电秀铃声？", shadowOf(tip).message)
        // Confirming the tip stores the file path under CallShowRing.
        tap(tip.getButton(DialogInterface.BUTTON_POSITIVE))
        assertEquals(ringFile(1002).path, SpUtils.getString("CallShowRing"))
    }

    @Test
    fun setRingtoneWithoutWriteSettingsAsksTheSystemThenShowsTheTip() {
        writeSettings(AppOpsManager.MODE_ERRORED)
        val screen = loaded().also { it.list().tap(0, R.id.iv_set) }
        option(1)
        // Without the permission, the app starts the system settings screen for a result instead
        // of setting the ringtone.
        idleUntil { shadowOf(screen).peekNextStartedActivityForResult() != null }
        val asked = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS to "package:${app.packageName}", asked.action to asked.dataString)
        shadowOf(screen).receiveResult(asked, Activity.RESULT_CANCELED, null) // came back still refused
        // A refused result shows the explanation dialog and leaves the default ringtone unset.
        assertEquals("设置铃声需要开启修改系统设置权限，请在设置中授权", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        assertEquals(null, ringtone())
    }

    @Test
    fun colourRingOpensAChooserForTheRingPage() {
        val screen = loaded().also { it.list().tap(2, R.id.iv_set) }
        option(2)
        // The chooser may start later, so the test polls for it.
        idleUntil { shadowOf(screen).peekNextStartedActivity() != null }
        val chooser = shadowOf(screen).nextStartedActivity
        val page = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_CHOOSER to Intent.ACTION_VIEW, chooser.action to page.action)
        // The wrapped page's data ends with row 2's id, 1003, as its wno parameter.
        assertTrue(page.dataString!!.endsWith("wno=1003"))
    }
}
