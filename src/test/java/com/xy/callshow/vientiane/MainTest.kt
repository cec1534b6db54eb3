/*
 * Robolectric tests of MainActivity's bottom tabs, its two-press exit and the layouts of
 * WelcomeActivity and MessageDialogFragment. launch starts a ContentServer before the activity,
 * and tearDown stops Koin and the server after each test.
 */
package com.xy.callshow.vientiane

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.app.ui.feedback.MineFragment
import com.garbelix.uirkkgrad.MainActivity
import com.garbelix.uirkkgrad.MessageDialogFragment
import com.garbelix.uirkkgrad.WelcomeActivity
import com.garbelix.uirkkgrad.hoemkgs.HomeFragment
import com.garbelix.uirkkgrad.ringsearch.RingFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stub.server.ContentServer

@RunWith(RobolectricTestRunner::class)
class MainTest {
    private var server: ContentServer? = null

    @After
    fun tearDown() {
        stopKoin()
        server?.stop()
    }

    private fun launch(): MainActivity {
        server = startServer()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * Lists the classes of the fragments visible in contentLayout, so a hidden or duplicate
     * fragment changes the result.
     */
    private fun FragmentActivity.shown() =
        supportFragmentManager.fragments.filter { it.id == R.id.contentLayout && !it.isHidden }.map { it.javaClass }

    @Test
    fun tabsShowTheirFragmentAndHideTheOthers() {
        val main = launch()
        assertEquals(listOf(RingFragment::class.java), main.shown())
        main.findViewById<View>(R.id.ll_two).performClick()
        // Each idle lets the fragment transaction from a tab click commit before the fragments are
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(HomeFragment::class.java), main.shown())
        main.findViewById<View>(R.id.ll_three).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(MineFragment::class.java), main.shown())
        assertTrue(main.findViewById<View>(R.id.ll_three).isSelected)
        // A second, separate activity is recreated; after recreation exactly one RingFragment must
        // be visible, so restored fragments are not doubled.
        val rotated = Robolectric.buildActivity(MainActivity::class.java).setup()
        rotated.recreate()
        assertEquals(listOf(RingFragment::class.java), rotated.get().shown())
        // The first activity is untouched by that; it switches back and clears ll_three's
        // selection.
        main.findViewById<View>(R.id.ll_one).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(RingFragment::class.java), main.shown())
        assertFalse(main.findViewById<View>(R.id.ll_three).isSelected)
    }

    @Test
    fun secondBackWithinTwoSecondsExits() {
        val main = launch()
        main.onBackPressed()
        assertEquals("请再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        // Thread.sleep passes real time only; 2.1 s after the first press, the next press counts
        // as a new first press, and one more press right after it exits.
        Thread.sleep(2100)
        main.onBackPressed()
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun welcomeAndMessageDialogOpenWithTheirLayouts() {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        assertNotNull(welcome.findViewById(R.id.tv_welcome))

        val dialog = MessageDialogFragment()
        // show commits the dialog's fragment transaction asynchronously, so the looper is idled
        // before the view is read.
        dialog.show(welcome.supportFragmentManager, "message")
        shadowOf(Looper.getMainLooper()).idle()
        // With no message set, the dialog shows sure_set_ring_tone.
        assertEquals(welcome.getString(R.string.sure_set_ring_tone), dialog.requireView().findViewById<TextView>(R.id.tvMessage).text)

        // A messageResId given before showing replaces the default text.
        val given = MessageDialogFragment().apply { messageResId = R.string.app_name }
        given.show(welcome.supportFragmentManager, "given")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(welcome.getString(R.string.app_name), given.requireView().findViewById<TextView>(R.id.tvMessage).text)
    }
}
