/*
 * Runs the splash screen: it stores agreement URLs, fetches account keys when none are saved, and
 * then moves to the main screen once privacy consent exists. initData drives the order. URL setup
 * comes first, then the key fetch, then the consent check. Navigation happens only through
 * scheduleJump, which posts navigateRunnable on the shared handler. onDestroy clears that handler,
 * and the back key is swallowed while the splash is showing.
 */
package com.xy.callshow.vientiane.ui.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import com.garbelix.uirkkgrad.MainActivity
import com.garbelix.uirkkgrad.badaegsg.BaseActivity
import com.core.account.AccountManager
import com.ny.key.AccountCallBack
import com.ny.key.KeyInfro
import com.xy.callshow.vientiane.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import common.util.core.ChannelUtils
import common.util.core.SpUtils
import common.privacy.core.PrivacyManager
import common.dialog.core.core.core.core.AgreementDialog
import common.network.core.ApiFactory

class SplashActivity : BaseActivity() {
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity.
     * scheduleJump posts to it and onDestroy clears it.
     */
    private val handler = Handler()
    private val navigateRunnable: Runnable = Runnable {
        startMainActivity()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing null removes every pending message, including a queued navigateRunnable. Without
        // this, a destroyed splash could still open MainActivity four seconds later.
        handler.removeCallbacksAndMessages(null)
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returning true consumes the back key so the splash cannot be dismissed. Every other key
        // falls through to the default handling.
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    fun scheduleJump() {
        // Navigation fires 4000 ms after this call. The call happens either immediately for
        // returning users or right after they agree.
        handler.postDelayed(navigateRunnable, 4000L)
    }

    fun startMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        // FLAG_ACTIVITY_CLEAR_TOP drops activities above an existing MainActivity in the task.
        // finish() removes the splash so back does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

    fun loadAccount() {
        // A null or empty "ak" triggers the fetch. The callbacks store whatever values arrive,
        // including null.
        if (SpUtils.get("ak").isNullOrEmpty()) {
            KeyInfro.getAcccount("YOUR_APP_ID", false, "acmecorp", object : AccountCallBack() {
                override fun baiduInfro(ak: String?, sk: String?) {
                    SpUtils.put("ak", ak)
                    SpUtils.put("sk", sk)
                }

                override fun callshowInfro(key: String?) {
                    SpUtils.put("callshow_key", key)
                }
            })
        }
    }

    override fun initData() {
        setupAgreementUrls()

        loadAccount()

        // Stored consent skips the dialog. Otherwise the user must agree before navigation is
        // scheduled.
        if (PrivacyManager.isAgreed()) {
            scheduleJump()
        } else {
            AgreementDialog.show(this, object : AgreementDialog.Callback {
                override fun onAgree() {
                    PrivacyManager.setAgreed(true)
                    (AccountManager.getInstance() as AccountManager).init()
                    scheduleJump()
                }

                override fun onDisagree() {
                    // Disagreeing closes the splash without ever navigating.
                    finish()
                }
            })
        }
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    fun setupAgreementUrls() {
        val channel = ChannelUtils.getChannel(this)
        // Any channel name containing "baidu" gets fixed URLs and skips the network request.
        if (channel.contains("baidu")) {
            SpUtils.put("privacy_agreement", "https://h5.acmecorp.example/protocol-config/YOUR_APP_ID/0a1dae220fca49f58f186b13333e73b4.html")
            SpUtils.put("user_agreement", "https://h5.acmecorp.example/protocol-config/YOUR_APP_ID/ba0c379411da4d1190bce6de93066f75.html")
            SpUtils.put("sdk_list_agreement", "https://h5.acmecorp.example/protocol-config/YOUR_APP_ID/422d7ea39afe448898c771c2d5652ef5.html")
            SpUtils.put("detailed_list_agreement", "https://h5.acmecorp.example/protocol-config/YOUR_APP_ID/30e43258fc7541edb9b37721a28d9364.html")
            return
        }
        // The request runs on the IO dispatcher, so the stored URLs may update after navigation
        // has already happened.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = ApiFactory(1).create().fetchProtocols()

                response.let {
                    if (it.code == 200 && it.data != null) {
                        // Only protocol types 1, 2, 7 and 8 are stored, and other types are
                        // ignored. If a type repeats, the last item wins.
                        for (item in it.data) {
                            if (item != null && item.protocolType == 1) SpUtils.put("privacy_agreement", item.protocolUrl)
                            if (item != null && item.protocolType == 2) SpUtils.put("user_agreement", item.protocolUrl)
                            if (item != null && item.protocolType == 7) SpUtils.put("sdk_list_agreement", item.protocolUrl)
                            if (item != null && item.protocolType == 8) SpUtils.put("detailed_list_agreement", item.protocolUrl)
                        }
                    }
                }
            } catch (e: Exception) {
                // keep whatever agreement URLs are already stored
            }
        }
    }
}
