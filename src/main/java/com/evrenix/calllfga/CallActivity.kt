/*
 * Shows a full-screen call screen over the lock screen for one phone number, in one of four
 * states: incoming (CALL_IN), outgoing (CALL_OUT), active (CALL_ACTIVE) or a dial-out prompt
 * (CALL_MAKE). The number and state come either from a "scheme:number" intent URI or from the
 * extras that start writes. initView sets up the window and buttons, and then initData picks the
 * layout for the state. Answering, hanging up and dialing go through CallPresenter. The activity
 * reacts to EventBus CallEvent messages "pickUp" and "hangUp": the first starts the one-second
 * timer on callHandler, and the second releases the call. onDestroy always ends in releaseCall,
 * which clears the timer and unregisters from EventBus.
 */
package com.evrenix.calllfga

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.VideoView
import androidx.annotation.RequiresApi
import callshow.call.core.CallPresenter
import callshow.call.core.TimeUtils
import com.ringapp.util.ClickHelper
import callshow.common.util.PermissionUtils
import common.util.core.Logger
import common.util.core.SpUtils
import common.network.core.ApiFactory
import callshow.service.notify.showCallNotification
import callshow.ui.dialog.HintDialog
import callshow.ui.dialog.ShowHangUpDialog
import callshow.ui.dialog.PermissionDeniedDialog
import com.beafma.mvnsmgsg.CallEvent
import com.garbelix.uirkkgrad.badaegsg.BaseActivity
import com.evrenix.calllfga.CallConstants.CallType
import com.tbruyelle.rxpermissions2.RxPermissions
import com.xy.callshow.vientiane.R
import com.zadpa.akdkmg.AppHolder
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlinx.coroutines.Job
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.HashMap

/**
 * 通话Activity
 */
@RequiresApi(Build.VERSION_CODES.M) class CallActivity : BaseActivity() {

    /**
     * The number is shown formatted and is used for dialing, the SMS dialog, notifications and the
     * address lookup. It stays null when neither the URI nor the "phone" extra supplies it.
     */
    private var phoneNumber: String? = null
    /**
     * Selects both the layout in initData and what the pick-up button does. It is not changed when
     * a "pickUp" event arrives.
     */
    private var callType: CallType? = null
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Tracks the state of toggleMute. It only flips when that branch finishes without an
     * exception.
     */
    private var isSilenced = false
    /**
     * The speaker button flips this flag before enableSpeakerphone or disableSpeakerphone runs,
     * whether or not their AudioManager calls succeed.
     */
    private var isSpeakerOn = false // 默认听筒模式（非免提）
    /**
     * enableSpeakerphone reads the voice-call stream volume into this field, and
     * disableSpeakerphone writes it back.
     */
    private var savedVolume: Int = 0
    /**
     * Elapsed seconds of the active call. callHandler increments it and releaseCall resets it to
     * 0.
     */
    private var callTime = 0
    private var smsDeniedDialog: PermissionDeniedDialog? = null
    /**
     * Kept so that onDestroy can cancel a lookup that is still running.
     */
    private var phoneLookupJob: Job? = null
    private var presenter: CallPresenter? = null
    /**
     * Created once on first use and then reused. Each requestSmsPermission call replaces its
     * confirm listener.
     */
    private var smsHintDialog: HintDialog? = null
    /**
     * A main-thread timer driven by message 100. showCallActive posts the first message, and each
     * handled message posts the next one a second later. For example, after three ticks callTime
     * is 3 and the label shows TimeUtils.formatTime(3).
     */
    private val callHandler = Handler(Looper.getMainLooper()) {
        if (it.what == 100) {
            // Dropping any other queued 100 before reposting keeps at most one tick pending.
            // Without it, calling showCallActive twice would make the timer count twice per
            // second.
            it.target.removeMessages(100)
            callTime++
            findViewById<TextView>(R.id.tv_call_number_label)?.text =
                "通话中：${TimeUtils.formatTime(callTime)}"

            // Runs every second with the elapsed seconds, so whatever showCallNotification shows is kept
            // in step with the on-screen timer.
            showCallNotification(AppHolder.app(), 2, phoneNumber, callTime)

            // The timer keeps running until releaseCall removes all messages.
            it.target.sendEmptyMessageDelayed(100, 1000)
        }
        return@Handler true
    }
    /**
     * The SMS button checks this list before it opens the SMS dialog.
     */
    private val smsPermissions=arrayOf("android.permission.SEND_SMS")

    override fun getLayoutId() = R.layout.act_calls_two

    override fun initView(p0: Bundle?) {
        Log.e("call show", "initView " + intent.data)
        //注册事件总线
        EventBus.getDefault().register(this)
        presenter = CallPresenter(this)

        if (intent != null) {
            if (intent.data != null) {
                // For example, data "tel:12345" splits into ["tel", "12345"], so element 1 is the
                // number.
                val dataString = intent?.data?.toString()!!
                val dataStrings = dataString.split(":")
                if (dataStrings.isNotEmpty()) {
                    phoneNumber = dataStrings[1]
                    // Any launch through a URI is treated as a dial-out prompt, whatever the
                    // scheme.
                    callType = CallType.CALL_MAKE
                }
            } else {
                // These keys match the extras written by start. start never writes "time", so
                // callTime starts at 0 unless another caller supplies it.
                phoneNumber = intent.getStringExtra("phone")
                // Reads back the CallType that start stored as a Serializable extra.
                callType = intent.getSerializableExtra("type") as CallType?;
                callTime = intent.getIntExtra("time", 0)
            }
        }

        // 隐藏导航栏（沉浸式）
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        // 点亮屏幕
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // 保持屏幕常亮 + 设置锁屏时显示
        setWindowFlags()
        // Makes the VideoView fill its container before any video is loaded.
        setVideoLayout()

        /**
         * 提供接听按钮视图
         */

        val ivPhonePickUp=findViewById<ImageView>(R.id.iv_phone_pick_up)
        // In CALL_MAKE this hands the number to the system ACTION_CALL dialer and closes. For
        // every other type it answers through the presenter.
        ClickHelper.bind(ivPhonePickUp, object : ClickHelper.OnClickListener {
            override fun onClick() {
                if (callType == CallType.CALL_MAKE) {
                    // 拨号判断视图
                    val callIntent=Intent(Intent.ACTION_CALL)
                    callIntent .data = Uri.parse("tel:$phoneNumber")
                    startActivity(callIntent)
                    // onPause would also finish a CALL_MAKE screen, but finishing here closes it
                    // right away.
                    finish()
                } else
                {
                    pickUpCall()
                }
            }
        })

        /**
         * 提供挂断按钮点击事件
         */
        val ivPhoneHangUp=findViewById<ImageView>(R.id.iv_phone_hang_up)
        // Only asks the presenter to hang up. The timer stops when the "hangUp" event arrives.
        ClickHelper.bind(ivPhoneHangUp, object : ClickHelper.OnClickListener {
            override fun onClick() {
                hangUpCall()
            }
        })

        // Mutes or unmutes the ringtone video's player, not the call audio.
        findViewById<TextView>(R.id.tv_voice).setOnClickListener {
            toggleMute(this@CallActivity, it)
        }
//        短信
        val tvSms=findViewById<TextView>(R.id.tv_sms)
        ClickHelper.bind(tvSms, object : ClickHelper.OnClickListener {
            override fun onClick() {
                // 发短信
                if(PermissionUtils.hasPermissions(smsPermissions,this@CallActivity)){
                    ShowHangUpDialog(this@CallActivity, phoneNumber).show()
                }else{
//            如果没有权限
                    requestSmsPermission()
                }
            }
        })
        /**
         * 免提点击事件
         */
        val tvYsq=findViewById<TextView>(R.id.tv_ysq)
        ClickHelper.bind(tvYsq, object : ClickHelper.OnClickListener {
            override fun onClick() {
                Logger.d("call voice ${isSpeakerOn}")
                if (!isSpeakerOn) {
                    isSpeakerOn = true
                    enableSpeakerphone()
                } else {
                    isSpeakerOn = false
                    disableSpeakerphone()
                }
            }
        })
    }

    override fun initData() {
        // Numbers that are 11 characters long are split with hyphens. Any other value is shown
        // unchanged.
        findViewById<TextView>(R.id.tv_call_number).text = formatPhone(phoneNumber)

        if (callType == CallType.CALL_IN) {
            findViewById<TextView>(R.id.tv_call_number_label).text = "来电"
            // 播放视频
            setupVideoPlayback()
            // The incoming branch passes 1 to showCallNotification, the outgoing branch passes 3,
            // and callHandler passes 2 during an active call.
            showCallNotification(AppHolder.app(), 1, phoneNumber)
        } else if (callType == CallType.CALL_OUT) {
            findViewById<TextView>(R.id.tv_call_number_label).text = "呼叫中···"
            hideVideo()
            //     开始拨号
            presenter!!.start()
            showCallNotification(AppHolder.app(), 3, phoneNumber)
        } else if (callType == CallType.CALL_ACTIVE) {
            showCallActive()
        } else if (callType == CallType.CALL_MAKE) {
            setupCallMakeLayout()
        }

        // The address lookup runs for every call type, but only when a number is known.
        if (phoneNumber != null) {
            lookupPhoneAddress()
        }
    }

    /**
     * The dial-out prompt hides the video, mute, speaker and ll_call_1 views.
     */
    private fun setupCallMakeLayout() {
        findViewById<RelativeLayout>(R.id.rl_video).visibility = View.GONE
        findViewById<TextView>(R.id.tv_voice).visibility = View.GONE
        // 开启免提
        findViewById<TextView>(R.id.tv_ysq).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_call_1).visibility = View.GONE
    }

    /**
     * 格式化电话号码，添加连字符
     * 11 位号码按 3-4-4 规则拆分
     */
    private fun formatPhone(phone: String?): String? {
        var phone = phone
        // A null, empty or non-11-character value falls through and is returned unchanged.
        if (!TextUtils.isEmpty(phone) && phone!!.length == 11) {
            // For example, "12345678901" becomes "123-4567-8901", because substring(7) takes the
            // last four digits.
            phone = phone.substring(0, 3) + "-" + phone.substring(3, 7) + "-" + phone.substring(7)
        }
        return phone
    }

//挂断电话
    private fun hangUpCall() {
        presenter!!.hangUp()
    }
// 播放视频
    private fun setupVideoPlayback() {
        // 视频地址
        val videoSavePath = SpUtils.getString("CallPhoneVideo")
        Logger.i("videoSavePath $videoSavePath")
        // Playback only happens when a path is stored under "CallPhoneVideo". Otherwise the video
        // container stays hidden.
        if (TextUtils.isEmpty(videoSavePath)) {
            findViewById<RelativeLayout>(R.id.rl_video).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.rl_video).visibility = View.VISIBLE
            findViewById<VideoView>(R.id.videoView).setVideoPath(videoSavePath)
            findViewById<VideoView>(R.id.videoView).start()
        }
        findViewById<TextView>(R.id.tv_bh).visibility = View.GONE
        // 隐藏免提按钮
        findViewById<TextView>(R.id.tv_ysq).visibility = View.GONE
        // The incoming layout shows ll_call_3 and hides tv_bh and the speaker button. hideVideo
        // reverses the speaker and ll_call_3 changes.
        findViewById<LinearLayout>(R.id.ll_call_3).visibility = View.VISIBLE
        // Runs once the video is prepared. It keeps the player for toggleMute, loops it, and
        // attaches VideoInfoListener so the background is cleared on the first frame.
        findViewById<VideoView>(R.id.videoView).setOnPreparedListener { mp ->
            mediaPlayer = mp
            mp?.start()
            mp?.setLooping(true)
            // mediaPlayer is only assigned once the video is prepared. Until then toggleMute hits
            // a null player, and its catch leaves the state unchanged.
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer!!.setVolume(1f, 1f)
            }
            val videoInfoListener = VideoInfoListener(this@CallActivity)
            mp!!.setOnInfoListener(videoInfoListener)
        }
    }
// 查询号码归属地
    private fun lookupPhoneAddress() {
        // Runs on the main dispatcher, so the label can be set directly. Any exception is
        // swallowed and leaves the location label unchanged.
        phoneLookupJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val params: MutableMap<String, Any> = HashMap()
                params["number"] = phoneNumber!!
                val response = ApiFactory(3).create().lookupPhone(params)
                if (response.data != null) {
                    // For example, province "Guangdong", city "Shenzhen" and sp "Mobile" give
                    // "GuangdongShenzhen Mobile". A null field appears as the text "null" in the
                    // template.
                    findViewById<TextView>(R.id.tv_call_loc).text =
                        "${response.data?.province}${response.data?.city} ${response.data?.sp}"
                }
            } catch (e: Exception) {
            }
        }
    }
// 视频铺满父布局
    private fun setVideoLayout() {
        // MATCH_PARENT together with the four ALIGN_PARENT rules pins every edge, so the video
        // fills its parent.
        val layoutParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        findViewById<VideoView?>(R.id.videoView)!!.layoutParams = layoutParams
    }
// 开启扬声器
    private fun enableSpeakerphone() {
        try {
            val top = resources.getDrawable(R.mipmap.ic_mhgb_o)
            top.setBounds(0, 0, top.minimumWidth, top.minimumHeight)
            findViewById<TextView>(R.id.tv_ysq).setCompoundDrawables(null, top, null, null)
            findViewById<TextView>(R.id.tv_ysq).setCompoundDrawablePadding(4)

//            播放音量设置

            val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // Switches the audio mode to in-call before any speaker or volume change.
            audioManager.setMode(AudioManager.MODE_IN_CALL)
            // Saved before the volume is raised, so that disableSpeakerphone can restore it. The
            // value is overwritten each time this method runs, even when the speaker is already
            // on.
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)
            // 若未开启免提，则开启免提并把通话音量调到最大
            if (!audioManager.isSpeakerphoneOn()) {
                audioManager.setMode(AudioManager.MODE_IN_CALL)
                audioManager.setSpeakerphoneOn(true)
                // 开启免提
                // 设置最大音量（STREAM_VOICE_CALL 流对应通话音量）
                val maxVoiceVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)
                audioManager.setStreamVolume(
                    AudioManager.STREAM_VOICE_CALL, maxVoiceVolume, 0
                ) // 0表示无提示音
            }
        } catch (_: Exception) {
        }
    }
//关闭扬声器
    private fun disableSpeakerphone() {
        try {
            val top: Drawable = resources.getDrawable(R.mipmap.ic_mhgb)
            top.setBounds(0, 0, top.minimumWidth, top.minimumHeight)
            findViewById<TextView>(R.id.tv_ysq).setCompoundDrawables(null, top, null, null)
            findViewById<TextView>(R.id.tv_ysq).setCompoundDrawablePadding(4)
            val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
            // The saved volume is only restored when the speaker was really on. Otherwise nothing
            // changes in audio.
            if (audioManager.isSpeakerphoneOn) { // 避免重复操作
                audioManager.isSpeakerphoneOn = false

                audioManager.setStreamVolume(
                    AudioManager.STREAM_VOICE_CALL, savedVolume, 0
                )
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Its action button sends the user to PermissionUtils.requestPermission, and its cancel does
     * nothing.
     */
    fun showSmsDeniedDialog() {
        smsDeniedDialog = PermissionDeniedDialog(this, 1)
        smsDeniedDialog!!.setListener(object : PermissionDeniedDialog.Listener() {
            override fun onAction() {
                PermissionUtils.requestPermission(this@CallActivity)
            }

            override fun cancel() {
            }
        })
        // 显示弹窗
        smsDeniedDialog!!.show()
    }
// 申请短信权限
    @SuppressLint("CheckResult")
    fun requestSmsPermission() {
        // The explanatory hint appears only while "isSMS" is unset. After that, a missing
        // permission goes straight to the denied dialog without asking RxPermissions again.
        if (!SpUtils.getBoolean("isSMS")) {
            if (smsHintDialog == null) smsHintDialog = HintDialog(this)
            smsHintDialog!!.setOnConfirm(object : HintDialog.Listener() {
                override fun onGranted() {
                    // The flag is stored before the result is known, so a denial also counts as
                    // having asked.
                    SpUtils.put("isSMS", true)
                    val rxPermissions = RxPermissions(this@CallActivity)
                    // requestEach emits one result per permission name, and only SEND_SMS is
                    // requested here.
                    rxPermissions.requestEach("android.permission.SEND_SMS").subscribe { permission ->  // 动态申请短信权限
                        if (permission.granted) {
                            ShowHangUpDialog(this@CallActivity, phoneNumber).show()
                        } else {
                            showSmsDeniedDialog()
                        }
                    }
                }
            })
            smsHintDialog!!.show()
            smsHintDialog!!.setType(1)
        } else {

            if (PermissionUtils.hasPermissions(smsPermissions, this)) {
                ShowHangUpDialog(this, phoneNumber).show()
            } else {
                showSmsDeniedDialog()
            }
        }
    }

    /**
     * Delivered on the main thread. Messages other than "pickUp" and "hangUp" are only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) fun onEvent(event: CallEvent) {
        Log.e("call show", "event value " + event.message)

        if(event.message=="pickUp"){
            // Switches to the active UI and starts the timer, but leaves callType as it was.
            showCallActive()
        } else if(event.message=="hangUp"){
            // Stops the timer and unregisters. releaseCall itself does not close the screen.
            releaseCall()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        Log.e("call show", "onDestroy")

        // An active call also releases the presenter. Every type goes through releaseCall, which
        // stops the timer and unregisters from EventBus.
        if (callType == CallType.CALL_ACTIVE) {
            intent = null;callType = null
            presenter!!.release()
            releaseCall()
        } else {
            releaseCall()
        }

//        取消归属地查询
        if (phoneLookupJob != null) {
            // Cancelling the job keeps the lookup from setting a view after the activity is gone.
            phoneLookupJob!!.cancel()
        }

    }



    /**
     * The new intent is only logged. getIntent() still returns the launch intent, so its extras
     * are never read.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Log.e("call show","onNewIntent")
    }

    override fun onPause() {
        super.onPause()

        // A dial-out prompt closes whenever it loses focus, for example when the system dialer
        // opens.
        if(callType== CallType.CALL_MAKE){
            if(!isFinishing){
                finish()
            }
        }
    }

    /**
     * When the player is still null because the video is not prepared, the exception skips the
     * icon, the label and the flag, so nothing changes.
     */
    private fun toggleMute(activity: CallActivity, view: View) {
        try {
            if (!activity.isSilenced) {
                // 切换为静默（播放静音）
                if (activity.mediaPlayer!!.isPlaying) {
                    // The volume only changes while the video is playing. The icon and label
                    // switch either way.
                    activity.mediaPlayer!!.setVolume(0f, 0f) // 视频静音
                }
                val drawable = activity.resources.getDrawable(R.mipmap.ic_mute)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                activity.findViewById<TextView?>(R.id.tv_voice)!!
                    .setCompoundDrawables(null, drawable, null, null)
                activity.findViewById<TextView?>(R.id.tv_voice)!!.setCompoundDrawablePadding(4)
                activity.findViewById<TextView?>(R.id.tv_voice)!!.setText("取消静音")
                activity.isSilenced = true
            } else {
                // 恢复播放声音
                if (activity.mediaPlayer!!.isPlaying) {
                    activity.mediaPlayer!!.setVolume(1f, 1f)
                }
                val drawable = activity.resources.getDrawable(R.mipmap.ic_mhjy)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                activity.findViewById<TextView?>(R.id.tv_voice)!!
                    .setCompoundDrawables(null, drawable, null, null)
                activity.findViewById<TextView?>(R.id.tv_voice)!!.setCompoundDrawablePadding(4)
                activity.findViewById<TextView?>(R.id.tv_voice)!!.setText("静音")
                activity.isSilenced = false
            }
        } catch (_: Exception) {
        }
    }


    /**
     * Used for both hang-up and destroy, so the handler and EventBus registration are torn down in
     * one place.
     */
    private fun releaseCall() {
        // 移除所有消息（包括延迟消息）
        callHandler.removeCallbacksAndMessages(null)

        // Resets the elapsed time so that a later showCallActive counts from zero.
        callTime = 0;
        EventBus.getDefault().unregister(this)
    }

//接听
    fun pickUpCall() {
        presenter!!.answer()
    }

    private fun showCallActive() {
        hideVideo()
        // The first tick comes one second later, so the label keeps its previous text until then.
        callHandler.sendEmptyMessageDelayed(100, 1000)
    }

    // 隐藏视频
    private fun hideVideo() {
        // stopPlayback is only called when the video is playing. The container is hidden in either
        // case.
        if (findViewById<VideoView>(R.id.videoView).isPlaying) {
            findViewById<VideoView>(R.id.videoView).stopPlayback()
        }
        findViewById<RelativeLayout>(R.id.rl_video).visibility = View.GONE
        findViewById<TextView>(R.id.tv_ysq).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_call_3).visibility = View.GONE
    }
    /**
     * 保持屏幕常亮 + 锁屏时显示 + 点亮屏幕 + 全屏
     */
    fun setWindowFlags() {
        // The mask and the value are the same, so all four flags are set and every other window
        // flag is left as it was.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_FULLSCREEN or
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_FULLSCREEN or
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
    }

    companion object {
        /**
         * FLAG_ACTIVITY_NEW_TASK is needed because context may not be an Activity. No URI is set,
         * so initView takes the extras branch.
         */
        fun start(context: Context, phone: String?, type: CallType?) {
            val intent = Intent(context, CallActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("type", type)
            intent.putExtra("phone", phone)
            context.startActivity(intent)
        }

    }


}
