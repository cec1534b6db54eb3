/*
 * Shows the welcome layout through BaseActivity, with no view setup or data loading of its own.
 */
package com.garbelix.uirkkgrad

import android.os.Bundle
import com.garbelix.uirkkgrad.badaegsg.BaseActivity
import com.xy.callshow.vientiane.R

/**
 * 欢迎页面
 */
class WelcomeActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.ac_welcome
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initData() {
    }
}
