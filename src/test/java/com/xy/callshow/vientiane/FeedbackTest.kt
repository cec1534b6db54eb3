/*
 * Robolectric tests of the feedback screen, from the Mine tab's entry point through validation,
 * type colours, the contact dialog and submission to a ContentServer whose received feedbacks are
 * read back. open starts the server, so server stays null until then and tearDown checks for that;
 * Koin is stopped after every test.
 */
package com.xy.callshow.vientiane

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import com.app.ui.feedback.FeedbackActivity
import com.garbelix.uirkkgrad.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stub.server.ContentServer

@RunWith(RobolectricTestRunner::class)
class FeedbackTest {
    private var server: ContentServer? = null

    @After
    fun tearDown() {
        stopKoin()
        server?.stop()
    }

    private fun open(intent: Intent? = null): FeedbackActivity {
        server = startServer()
        return Robolectric.buildActivity(FeedbackActivity::class.java, intent).setup().get()
    }

    private fun FeedbackActivity.fill(idea: String, phone: String) {
        findViewById<EditText>(R.id.et_idea).setText(idea)
        findViewById<EditText>(R.id.et_phone).setText(phone)
    }

    private fun FeedbackActivity.tap(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun mineTabOpensFeedbackWhichSubmitsToServerToastsAndCloses() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // ll_three switches to the Mine tab; the idle lets the fragment transaction commit before
        // tv_feedback is looked up.
        main.findViewById<View>(R.id.ll_three).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        main.findViewById<View>(R.id.tv_feedback).performClick()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(FeedbackActivity::class.java.name, next.component!!.className)

        val screen = open(next)
        screen.findViewById<RadioButton>(R.id.rb_gz).isChecked = true
        screen.fill("来电秀无法显示", "13800138000")
        screen.tap(R.id.tv_commit)
        // The screen finishes only after the request completes, so the test polls for it.
        idleUntil { screen.isFinishing }

        // single() fails unless exactly one feedback reached the server; choosing rb_gz sends
        // feedbackType 3.
        val sent = server!!.feedbacks().single()
        assertEquals("来电秀无法显示", sent["content"])
        assertEquals("13800138000", sent["contactInformation"])
        assertEquals(3L, sent["feedbackType"])
        assertEquals("wxldx", sent["appSource"])
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun invalidInputIsToastedAndNotSent() {
        val screen = open()
        // A ten-digit phone number fails the format check before anything is sent.
        screen.fill("内容", "1380013800")
        screen.tap(R.id.tv_commit)
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())

        // Whitespace-only content counts as empty, even with a valid phone number.
        screen.fill("   ", "13800138000")
        screen.tap(R.id.tv_commit)
        assertEquals("反馈内容或者联系人不能为空", ShadowToast.getTextOfLatestToast())

        // Typing 200 characters raises the limit toast on its own, with no tap on commit.
        screen.fill("字".repeat(200), "")
        assertEquals("已达到最大输入限制", ShadowToast.getTextOfLatestToast())
        Thread.sleep(300) // a stray request would have landed and closed the screen by now
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(server!!.feedbacks().isEmpty())
        assertTrue(!screen.isFinishing)
    }

    @Test
    fun checkedTypeGetsHighlightColour() {
        val screen = open()
        screen.findViewById<RadioButton>(R.id.rb_ts).isChecked = true
        val res = screen.resources
        // Checking one type button recolours it and leaves the other buttons in the unchecked
        // colour.
        assertEquals(res.getColor(R.color.feedback_checked), screen.findViewById<RadioButton>(R.id.rb_ts).currentTextColor)
        assertEquals(res.getColor(R.color.feedback_unchecked), screen.findViewById<RadioButton>(R.id.rb_jy).currentTextColor)
    }

    @Test
    fun contactDialogCopiesNumber() {
        val screen = open()
        screen.tap(R.id.tv_lxkf)
        // The copy button belongs to the dialog's view, so it is found on the latest dialog and
        // not on the screen.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_copy).performClick()
        val clipboard = screen.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("123456789", clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun serverFailureIsToastedAndScreenCloses() {
        val screen = open()
        // Stopping the server first makes the request fail, so the toast carries the same prefix
        // that FeedbackViewModel's catch builds, and the screen still closes.
        server!!.stop()
        screen.fill("内容", "13800138000")
        screen.tap(R.id.tv_commit)
        idleUntil { screen.isFinishing }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("提交失败："))
    }
}
