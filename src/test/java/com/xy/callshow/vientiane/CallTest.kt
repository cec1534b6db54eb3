/*
 * Robolectric tests of the call screen: a Call built by reflection is handed to CallService, whose
 * started intent opens CallActivity, and the tests drive buttons, call states and the main
 * looper's clock. A dynamic proxy implements the in-call adapter interface and records which
 * adapter methods each action reaches. Every test starts a ContentServer; afterwards it destroys
 * any open screen, stops the server and stops Koin.
 */
package com.xy.callshow.vientiane

import android.Manifest.permission.SEND_SMS
import android.app.AlertDialog
import android.app.NotificationManager
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.media.AudioManager
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.telecom.Call
import android.telecom.InCallAdapter
import android.telecom.Phone
import android.telephony.SmsManager
import android.view.View
import android.widget.TextView
import com.android.internal.telecom.IInCallAdapter
import com.evrenix.calllfga.CallActivity
import com.evrenix.calllfga.CallConstants.CallType
import com.evrenix.calllfga.CallService
import org.greenrobot.eventbus.EventBus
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
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter.from
import stub.server.ContentServer
import java.lang.reflect.Proxy
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CallTest {
    private lateinit var server: ContentServer
    private lateinit var call: Call
    private var screen: ActivityController<CallActivity>? = null
    private val telecom = mutableListOf<String>() // InCallAdapter methods the call used

    @Before
    fun setUp() {
        server = startServer()
    }

    @After
    fun tearDown() {
        screen?.destroy() // unregisters the screen from the EventBus singleton
        server.stop()
        // Each test's Application.onCreate calls startKoin, which fails if the previous test's
        // Koin is still running.
        stopKoin()
    }

    /** Hands the service a ringing call from 13800138000; returns the intent it started. */
    private fun ring(): Intent {
        // Every adapter call only appends its method name and returns null, so a test can assert
        // the exact calls, e.g. listOf("answerCall").
        val adapter = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IInCallAdapter::class.java)) { _, m, _ ->
            telecom += m.name; null
        } as IInCallAdapter
        // Call's constructor is hidden, so it is invoked by reflection with no Phone, id "c1" and
        // the recording adapter.
        call = ReflectionHelpers.callConstructor(Call::class.java, from(Phone::class.java, null),
            from(String::class.java, "c1"), from(InCallAdapter::class.java, InCallAdapter(adapter)),
            from(String::class.java, "pkg"), from(Int::class.javaPrimitiveType, 35))
        val details = Shadow.newInstanceOf(Call.Details::class.java)
        // The handle is set directly on the details object so that the call reports the tel:
        // number the screen shows.
        ReflectionHelpers.setField(details, "mHandle", Uri.parse("tel:13800138000"))
        shadowOf(call).setDetails(details)
        shadowOf(call).setState(Call.STATE_RINGING)
        // setupService runs onCreate; after onCallAdded, nextStartedActivity returns the intent
        // the service started without launching it.
        val service = Robolectric.setupService(CallService::class.java)
        service.onCallAdded(call)
        return shadowOf(service).nextStartedActivity
    }

    private fun open(intent: Intent): CallActivity =
        Robolectric.buildActivity(CallActivity::class.java, intent).also { screen = it }.setup().get()

    private fun CallActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Setting the state alone notifies no one; triggerStateChanged runs the registered callbacks
     * so the screen reacts.
     */
    private fun state(state: Int) {
        shadowOf(call).setState(state)
        shadowOf(call).triggerStateChanged(state)
    }

    private fun idleSeconds(s: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s))

    private fun latestDialog() = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

    /** Taps the latest dialog's confirm button; its handler runs through the main looper. */
    private fun confirm() {
        latestDialog().getButton(BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun incomingCallOpensScreenWithNumberAndLocation() {
        val intent = ring()
        assertEquals(CallActivity::class.java.name, intent.component!!.className)
        assertEquals(CallType.CALL_IN, intent.getSerializableExtra("type"))
        val activity = open(intent)
        // The eleven-digit number is split 3-4-4 with dashes, e.g. 13800138000 becomes
        // 138-0013-8000.
        assertEquals("138-0013-8000", activity.text(R.id.tv_call_number))
        assertEquals("来电", activity.text(R.id.tv_call_number_label))
        // The location arrives later from the server, so the test polls until the label matches
        // instead of checking once.
        idleUntil { activity.text(R.id.tv_call_loc) == "北京北京 中国移动" }
    }

    @Test
    fun answerStartsTimerUntilCallDisconnects() {
        val activity = open(ring())
        activity.findViewById<View>(R.id.iv_phone_pick_up).performClick()
        // Answering reaches the telecom adapter exactly once and calls nothing else on it.
        assertEquals(listOf("answerCall"), telecom)
        state(Call.STATE_ACTIVE)
        // Each second of looper time adds one to the timer label: 00:01 after 1 s and 00:02 after
        // 2 s.
        idleSeconds(1)
        assertEquals("通话中：00:01", activity.text(R.id.tv_call_number_label))
        idleSeconds(1)
        assertEquals("通话中：00:02", activity.text(R.id.tv_call_number_label))
        state(Call.STATE_DISCONNECTED)
        // Three more seconds after the disconnect leave 00:02 in place, which shows that the timer
        // stopped.
        idleSeconds(3)
        assertEquals("通话中：00:02", activity.text(R.id.tv_call_number_label))
    }

    @Test
    fun activeCallScreenStopsItsTimerWhenClosed() {
        val app = RuntimeEnvironment.getApplication()
        // Opening with CALL_ACTIVE and a phone extra starts the timer with no telecom Call at all.
        val activity = open(Intent(app, CallActivity::class.java).putExtra("type", CallType.CALL_ACTIVE).putExtra("phone", "13800138000"))
        idleSeconds(2)
        assertEquals("通话中：00:02", activity.text(R.id.tv_call_number_label))
        screen!!.pause().stop().destroy()
        screen = null
        // Two seconds after destroy, no notification may remain and the activity must be gone from
        // the EventBus.
        idleSeconds(2)
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.size)
        assertFalse(EventBus.getDefault().isRegistered(activity))
    }

    @Test
    fun hangUpButtonRejectsRingingCallAndCloses() {
        val activity = open(ring())
        activity.findViewById<View>(R.id.iv_phone_hang_up).performClick()
        // A ringing call is rejected through the adapter, with no other adapter call, and the
        // screen finishes.
        assertEquals(listOf("rejectCall"), telecom)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun smsWithPermissionSendsChosenReply() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SEND_SMS)
        val activity = open(ring())
        activity.findViewById<View>(R.id.tv_sms).performClick()
        // Item 1 is the second canned reply; it is sent straight to the caller's number.
        shadowOf(latestDialog()).clickOnItem(1)
        val sms = shadowOf(SmsManager.getDefault()).lastSentTextMessageParams
        assertEquals("13800138000", sms.destinationAddress)
        assertEquals("现在不方便接听，稍后联系你", sms.text)
    }

    @Test
    fun smsRefusedOffersAppSettings() {
        val activity = open(ring())
        activity.findViewById<View>(R.id.tv_sms).performClick()
        confirm() // hint dialog
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(SEND_SMS), asked.requestedPermissions.toList())
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PERMISSION_DENIED))
        // Lets any work posted by the result handler run before the next dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        confirm() // go-to-settings dialog
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The settings screen opens on this app's own details page, addressed by a package: URI.
        assertEquals("package:com.xy.callshow.vientiane", settings.dataString)
    }

    @Test
    fun dialIntentPlacesCallThroughSystemDialer() {
        // A dial intent opens the screen with no Call and hides the ll_call_1 panel.
        val activity = open(Intent(Intent.ACTION_DIAL, Uri.parse("tel:10086")))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ll_call_1).visibility)
        activity.findViewById<View>(R.id.iv_phone_pick_up).performClick()
        val placed = shadowOf(activity).nextStartedActivity
        // Pick-up places the call by handing ACTION_CALL with the same tel: URI to the system,
        // then finishes.
        assertEquals(Intent.ACTION_CALL, placed.action)
        assertEquals("tel:10086", placed.dataString)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun speakerButtonTogglesSpeakerphone() {
        val activity = open(ring())
        val audio = activity.getSystemService(AudioManager::class.java)
        activity.findViewById<View>(R.id.tv_ysq).performClick()
        assertTrue(audio.isSpeakerphoneOn)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)) // ClickHelper's debounce
        // The idle moves the clock by exactly 500 ms, ClickHelper's INTERVAL; its check is now -
        // last >= INTERVAL, so this tap is not dropped.
        activity.findViewById<View>(R.id.tv_ysq).performClick()
        assertEquals(false, audio.isSpeakerphoneOn)
    }
}
