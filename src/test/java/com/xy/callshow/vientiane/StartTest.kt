/*
 * Robolectric tests of SplashActivity's start flow: the agreement dialog, the 4 s delay before
 * MainActivity, remembering consent, the refusal path and where agreement URLs come from. launch()
 * starts a ContentServer and builds the splash. tearDown stops Koin, then any server that launch
 * started.
 */
package com.xy.callshow.vientiane

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Looper
import android.view.KeyEvent
import com.garbelix.uirkkgrad.MainActivity
import com.xy.callshow.vientiane.ui.splash.SplashActivity
import common.util.core.SpUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stub.server.ContentServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * Null until launch() runs, hence the safe call in tearDown.
     */
    private var server: ContentServer? = null

    @After
    fun tearDown() {
        stopKoin()
        server?.stop()
    }

    private fun launch(): SplashActivity {
        server = startServer()
        return Robolectric.buildActivity(SplashActivity::class.java).setup().get()
    }

    private fun answer(button: Int) {
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun agreeOpensMainFourSecondsLaterAndIsRemembered() {
        val splash = launch()
        answer(DialogInterface.BUTTON_POSITIVE)
        // Trace: nothing starts at 3900 ms after agreeing, and MainActivity starts at 4000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900))
        assertNull(shadowOf(splash).peekNextStartedActivity())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        // Agreeing stores the content key under callshow_key.
        assertEquals(ContentServer.DEFAULT_KEY, SpUtils.get("callshow_key"))

        // After reset, getLatestAlertDialog stays null unless a new dialog is shown, so the null
        // below proves a second launch skips the dialog.
        ShadowAlertDialog.reset()
        val again = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000))
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)

        // Destroyed 1 s into the delay, the splash must start nothing even after 4 s more.
        val closed = Robolectric.buildActivity(SplashActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        closed.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000))
        assertNull(shadowOf(closed.get()).nextStartedActivity)
    }

    @Test
    fun disagreeClosesWithoutMainAndBackIsSwallowed() {
        val splash = launch()
        // Back is consumed (true) and does not finish the splash while the dialog is up.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertFalse(splash.isFinishing)
        answer(DialogInterface.BUTTON_NEGATIVE)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000))
        assertTrue(splash.isFinishing)
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun agreementUrlsComeFromServerUnlessChannelIsBaidu() {
        launch()
        // detailed_list_agreement is awaited as the sign that the server's URLs have been stored.
        idleUntil { SpUtils.get("detailed_list_agreement") != null }
        assertEquals(server!!.baseUrl() + "pages/privacy.html", SpUtils.get("privacy_agreement"))
        assertEquals(server!!.baseUrl() + "pages/sdk.html", SpUtils.get("sdk_list_agreement"))

        val context = RuntimeEnvironment.getApplication()
        // Changing CHANNEL in the package's meta-data makes the next splash store user_agreement
        // from a fixed address instead of the server's base URL.
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName)
            .applicationInfo!!.metaData.putString("CHANNEL", "baidu-store")
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        assertTrue(SpUtils.get("user_agreement")!!.startsWith("https://h5.acmecorp.example/"))
    }
}
