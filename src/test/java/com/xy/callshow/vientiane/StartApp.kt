/*
 * Launches the app the way a user would and prints what the main screen shows. The server port
 * comes from the callshow.server.port property, and its base URL is stored under server_url before
 * anything starts. After the agreement is accepted, the splash's started intent is what builds
 * MainActivity. The output is every visible text, box hints in brackets, then the hot row count.
 */
package com.xy.callshow.vientiane

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garbelix.uirkkgrad.MainActivity
import com.xy.callshow.vientiane.ui.splash.SplashActivity
import common.util.core.SpUtils
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stub.server.ContentServer
import java.time.Duration

/**
 * The app's start on its Android host, Robolectric: the content server stand-in starts, the
 * launcher opens the splash, the user agrees, and 4 s later the main screen's ring tab is printed.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        // Integer.getInteger yields 0 when the property is unset, which picks a free port.
        val server = ContentServer(Integer.getInteger("callshow.server.port", 0), ContentServer.DEFAULT_KEY).start()
        SpUtils.put("server_url", server.baseUrl())
        installProviders()
        println("content server: " + server.baseUrl())
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000))
        // Building from the splash's started intent runs MainActivity with exactly the intent the
        // splash sent.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        val hotList = main.findViewById<RecyclerView>(R.id.rcv_hot_ring)
        // Printing waits for at least one hot row, which arrives from the server on another
        // thread.
        idleUntil { (hotList.adapter?.itemCount ?: 0) > 0 }
        print(main, hotList)
        server.stop()
        stopKoin()
    }

    private fun print(activity: Activity, hotList: RecyclerView) {
        println("== " + activity.javaClass.simpleName + " ==")
        printTexts(activity.window.decorView)
        println("hot list rows: " + hotList.adapter?.itemCount)
    }

    private fun printTexts(view: View) {
        // isShown is false when this view or any ancestor is not visible, so whole hidden subtrees
        // are skipped.
        if (!view.isShown) return
        if (view is EditText) println("[" + view.hint + "]")
        else if (view is TextView && view.text.isNotEmpty()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
