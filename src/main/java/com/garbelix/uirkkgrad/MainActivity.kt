/*
 * Hosts three bottom tabs, each showing one lazily created fragment in contentLayout. initView
 * creates the ring fragment and selects it by default. Each tab click hides every existing
 * fragment, resets all tab styles, logs an analytics event, then shows or adds its own fragment
 * and highlights its tab, all in one transaction. The fragment fields and the tabs' selected flags
 * are the shared state, and back presses use a two-second window before finishing.
 */
package com.garbelix.uirkkgrad

import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.widget.Toast
import androidx.fragment.app.FragmentTransaction
import com.gyf.immersionbar.ImmersionBar
import com.garbelix.uirkkgrad.badaegsg.BaseActivity
import com.garbelix.uirkkgrad.hoemkgs.HomeFragment
import com.app.ui.feedback.MineFragment
import com.garbelix.uirkkgrad.ringsearch.RingFragment
import com.umeng.analytics.MobclickAgent
import com.xy.callshow.vientiane.R
import kotlinx.android.synthetic.main.ac_main.*

/**
 * 主界面，底部三个 Tab 切换 Fragment.
 */
class MainActivity : BaseActivity() {

    // A null field means that fragment has not been added yet, and tab clicks use this to choose
    // between add and show.
    private var ringFragment: RingFragment? = null
    private var homeFragment: HomeFragment? = null
    private var mineFragment: MineFragment? = null

    private val handler = Handler()
    // Starting at zero means the first press always takes the toast branch, since the current time
    // is far above 2000 ms.
    private var lastBackPressTime: Long = 0 // 上次按下返回键的时间

    override fun getLayoutId(): Int {
        return R.layout.ac_main
    }

    override fun initData() {

    }

//双击返回键退出
    override fun onBackPressed() {

        val clickTime = System.currentTimeMillis()

        // Example: presses at 10000 ms and 11500 ms are 1500 ms apart, so the second finishes; a
        // press at 12500 ms instead is 2500 ms after the first, so the toast shows again and the
        // window restarts.
        if (clickTime - lastBackPressTime > 2000) {
            // 第一次按下返回键或者距离上次按下的时间大于2秒，提示用户再次按下退出程序
            Toast.makeText(this, "请再按一次退出程序", Toast.LENGTH_SHORT).show()
            lastBackPressTime = clickTime
        } else {
            // 两次按下的时间差小于2秒，退出应用程序
            finish()
        }
    }
        override fun initView(savedInstanceState: Bundle?) {

        // Must run before selectDefaultTab, which adds ringFragment with a non-null assertion.
        if (ringFragment == null) {
            ringFragment = RingFragment()
        }
        selectDefaultTab()
        ll_one.setOnClickListener {
            // A tap on the tab that is already selected does nothing, so the visible fragment is
            // not hidden and shown again.
            if (ll_one.isSelected) return@setOnClickListener
            val transaction = supportFragmentManager.beginTransaction()
            // Hiding everything first, in the same transaction, leaves only the fragment shown or
            // added below visible after commit.
            hideFragments(transaction)
            resetTabs()
            MobclickAgent.onEvent(this, "tax")
            ImmersionBar.with(this).statusBarDarkFont(true).init()
            if (ringFragment == null) {
                ringFragment = RingFragment()
                transaction.add(R.id.contentLayout, ringFragment!!)
            } else {
                transaction.show(ringFragment!!)
            }
            tv_one.setTextColor(resources.getColor(R.color.white))
            iv_one.setImageResource(R.mipmap.ic_gq_tax_on)
            ll_one.isSelected = true
            transaction.commit()
        }
        // The second and third tabs follow the same steps with their own fragment, icon and event
        // name.
        ll_two.setOnClickListener {
            if (ll_two.isSelected) return@setOnClickListener
            val transaction = supportFragmentManager.beginTransaction()
            hideFragments(transaction)
            resetTabs()
            MobclickAgent.onEvent(this, "home")
            ImmersionBar.with(this).statusBarDarkFont(true).init()
            if (homeFragment == null) {
                homeFragment = HomeFragment()
                transaction.add(R.id.contentLayout, homeFragment!!)
            } else {
                transaction.show(homeFragment!!)
            }
            tv_two.setTextColor(resources.getColor(R.color.white))
            iv_two.setImageResource(R.mipmap.ic_gq_home_on)
            ll_two.isSelected = true
            transaction.commit()
        }
        ll_three.setOnClickListener {
            if (ll_three.isSelected) return@setOnClickListener
            val transaction = supportFragmentManager.beginTransaction()
            hideFragments(transaction)
            resetTabs()
            MobclickAgent.onEvent(this, "mine")
            ImmersionBar.with(this).statusBarDarkFont(true).init()
            if (mineFragment == null) {
                mineFragment = MineFragment()
                transaction.add(R.id.contentLayout, mineFragment!!)
            } else {
                transaction.show(mineFragment!!)
            }
            tv_three.setTextColor(resources.getColor(R.color.white))
            iv_three.setImageResource(R.mipmap.ic_gq_mine_on)
            ll_three.isSelected = true
            transaction.commit()
        }
    }

    // 隐藏所有 Fragment
    private fun hideFragments(transaction: FragmentTransaction?) {
        // Fragments that were never created are skipped, and every caller passes a freshly begun
        // transaction.
        ringFragment?.let { transaction?.hide(it) }
        homeFragment?.let { transaction?.hide(it) }
        mineFragment?.let { transaction?.hide(it) }
    }

    // 重置导航栏状态
    private fun resetTabs() {
        // Clearing the flags lets a tab that was selected before respond to taps again, since each
        // click handler returns early while its own tab is selected.
        ll_one.isSelected = false
        ll_two.isSelected = false
        ll_three.isSelected = false

        // 重置文本颜色和图标状态
        tv_one.setTextColor(resources.getColor(R.color.ef_tv_qs))
        tv_two.setTextColor(resources.getColor(R.color.ef_tv_qs))
        tv_three.setTextColor(resources.getColor(R.color.ef_tv_qs))

        iv_one.setImageResource(R.mipmap.ic_gq_tax_off)
        iv_two.setImageResource(R.mipmap.ic_gq_home_off)
        iv_three.setImageResource(R.mipmap.ic_gq_mine_off)
    }
    // 默认选中第一个 Tab
    private fun selectDefaultTab() {
        val immersionBar = ImmersionBar.with(this)
        immersionBar.statusBarDarkFont(true)
        immersionBar.init()
        val transaction = supportFragmentManager.beginTransaction()
        // Adds without hiding anything, so it only works when called once, before any tab click
        // has added another fragment.
        transaction.add(R.id.contentLayout, ringFragment!!).commit()
        tv_one.setTextColor(resources.getColor(R.color.white))
        iv_one.setImageResource(R.mipmap.ic_gq_tax_on)
        ll_one.isSelected = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Fragments are not restored: initView adds the tabs afresh, so restored ones would overlap.
        super.onCreate(null)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return super.onKeyUp(keyCode, event)
    }
}
