/*
 * Collects a feedback type, free text and an 11-character phone entry, then hands a
 * FeedbackRequest to FeedbackViewModel.submit and closes once the view model reports back.
 * initView wires every listener, and onFeedbackTypeChanged keeps feedbackType in step with the
 * checked radio button. onCommitClick reads that field when it builds the request. The view
 * model's submitResult stream, watched from observeData, drives onSubmitResult, which shows the
 * message and finishes the activity. A contact dialog is created on first use, kept in
 * contactDialog and reused, and its copy button puts a fixed string on the clipboard.
 */
package com.app.ui.feedback

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.data.request.FeedbackRequest
import com.app.ui.base.BaseVmActivity
import com.vksfjrafg.mmmgsgfafg.FeedbackViewModel
import com.xy.callshow.vientiane.R

import common.library.util.StringUtils
import common.util.core.ToastUtils
import common.util.core.SpUtils
import common.library.util.DeviceUtils
import com.common.utils.StatusBarUtils
import common.library.util.AppUtils

import org.koin.androidx.viewmodel.ext.android.getViewModel
import support.view.text.TextViewUtils

/**
 * 意见反馈页：选择反馈类型，填写反馈内容与手机号后提交。
 */
class FeedbackActivity : BaseVmActivity<FeedbackViewModel>() {

    /** 当前选中的反馈类型 */
    var feedbackType: Int = 1

    /**
     * Null until showContactDialog first runs; after that the same Dialog instance is kept and
     * reused, and onDialogCloseClick depends on it being assigned.
     */
    var contactDialog: Dialog? = null

    override fun getLayoutId(): Int = R.layout.activity_feedback

    override fun createViewModel(): FeedbackViewModel {
        // Koin resolves the FeedbackViewModel bound to this activity.
        return getViewModel()
    }

    override fun observeData() {
        // The observer is tied to this activity's lifecycle; every emitted message, whatever its
        // content, goes to onSubmitResult and closes the page.
        viewModel.submitResult().observe(this) { msg ->
            onSubmitResult(msg)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtils.setTitleBarPadding(this, findViewById<RelativeLayout>(R.id.rl_top))

        StatusBarUtils.setDarkText(this, true)
        // Writes true under both keys each time the page is initialised.
        SpUtils.put("isFirst", true)
        SpUtils.put("isFirst4", true)

        findViewById<TextView>(R.id.tv_title).text = "意见反馈"
        findViewById<TextView>(R.id.tv_title).setTextColor(Color.parseColor("#333436"))

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onCloseClick(it) }

        val etIdea = findViewById<EditText>(R.id.et_idea)
        etIdea.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Fires on every change while the length is 200 or more, including deletions that
                // still leave 200 or more characters, so the toast can repeat; the watcher itself
                // never shortens the text.
                if (findViewById<EditText>(R.id.et_idea).text.length >= 200) {
                    ToastUtils.show("已达到最大输入限制")
                }
            }
            override fun afterTextChanged(s: Editable) {}
        })

        val etPhone = findViewById<EditText>(R.id.et_phone)
        etPhone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {}
        })

        // Type changes arrive only through this listener; until it fires, feedbackType keeps its
        // default of 1, the same value the rb_jy branch sets.
        findViewById<RadioGroup>(R.id.rg_feedback).setOnCheckedChangeListener { group, checkedId ->
            onFeedbackTypeChanged(group, checkedId)
        }

        findViewById<ImageView>(R.id.iv_back).setImageResource(R.mipmap.ic_feedback_back)
        // A View holds a single click listener, so this replaces the one set above and the back
        // icon now calls onBackClick.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onBackClick(it) }
        findViewById<TextView>(R.id.tv_commit).setOnClickListener { onCommitClick(it) }
        findViewById<TextView>(R.id.tv_lxkf).setOnClickListener { onContactClick(it) }
    }

    override fun initData() {}

    /** RadioGroup 类型切换：记录反馈类型并高亮选中项。 */
    private fun onFeedbackTypeChanged(group: RadioGroup, checkedId: Int) {
        // Maps the checked id to a numeric type: rb_jy gives 1, rb_ts 2, rb_gz 3 and rb_qt 99.
        // Each branch colours the chosen button with feedback_checked and the other three with
        // feedback_unchecked. An unknown id leaves both the type and the colours as they were.
        return when (checkedId) {
            R.id.rb_gz -> {
                feedbackType = 3
                TextViewUtils.applyTextColor(findViewById<RadioButton>(R.id.rb_jy), resources.getColor(R.color.feedback_unchecked))
                TextViewUtils.applyTextColor(findViewById<RadioButton>(R.id.rb_ts), resources.getColor(R.color.feedback_unchecked))
                TextViewUtils.applyTextColor(findViewById<RadioButton>(R.id.rb_gz), resources.getColor(R.color.feedback_checked))
                TextViewUtils.applyTextColor(findViewById<RadioButton>(R.id.rb_qt), resources.getColor(R.color.feedback_unchecked))
            }
            R.id.rb_jy -> {
                feedbackType = 1
                TextViewUtils.applyTextColor(findViewById<RadioButton>(R.id.rb_jy), resources.getColor(R.color.feedback_checked))
                TextViewUtils.applyTextColor(findViewById<RadioButton>(R.id.rb_ts), resources.getColor(R.color.feedback_unchecked))
                TextViewUtils.applyTextColor(findViewById<RadioButton>(R.id.rb_gz), resources.getColor(R.color.feedback_unchecked))
                TextViewUtils.applyTextColor(findViewById<RadioButton>(R.id.rb_qt), resources.getColor(R.color.feedback_unchecked))
            }
            R.id.rb_ts -> {
                feedbackType = 2
                TextViewUtils.applyTextColor(findViewById<RadioButton>(R.id.rb_jy), resources.getColor(R.color.feedback_unchecked))
                TextViewUtils.applyTextColor(findViewById<RadioButton>(R.id.rb_ts), resources.getColor(R.color.feedback_checked))
                TextViewUtils.applyTextColor(findViewById<RadioButton>(R.id.rb_gz), resources.getColor(R.color.feedback_unchecked))
                TextViewUtils.applyTextColor(findViewById<RadioButton>(R.id.rb_qt), resources.getColor(R.color.feedback_unchecked))
            }
            R.id.rb_qt -> {
                feedbackType = 99
                TextViewUtils.applyTextColor(findViewById<RadioButton>(R.id.rb_jy), resources.getColor(R.color.feedback_unchecked))
                TextViewUtils.applyTextColor(findViewById<RadioButton>(R.id.rb_ts), resources.getColor(R.color.feedback_unchecked))
                TextViewUtils.applyTextColor(findViewById<RadioButton>(R.id.rb_gz), resources.getColor(R.color.feedback_unchecked))
                TextViewUtils.applyTextColor(findViewById<RadioButton>(R.id.rb_qt), resources.getColor(R.color.feedback_checked))
            }
            else -> {}
        }
    }

    private fun onSubmitResult(msg: String) {
        ToastUtils.show(msg)
        // Finishes right after the toast, so another submission needs the page to be opened again.
        finish()
    }

    /** 回退按钮 onClick（对应布局中的 back 图标）。 */
    private fun onBackClick(view: View) {
        finish()
    }

    private fun onCloseClick(view: View) {
        finish()
    }

    /** 提交反馈 onClick。 */
    private fun onCommitClick(view: View) {
        val phoneInput = findViewById<EditText>(R.id.et_phone)
        // The length is checked on the raw text, before any trimming.
        if (phoneInput.text.toString().length != 11) {
            ToastUtils.show("请输入正确的手机号码")
            return
        }

        val content = findViewById<EditText>(R.id.et_idea).text.toString().trim { it <= ' ' }
        // Trimming with it <= ' ' strips spaces and control characters from both ends. A phone
        // entry of 11 spaces passes the length check above, trims to empty and is rejected here.
        // Feedback made only of whitespace is rejected the same way.
        if (StringUtils.isBlank(content) ||
            StringUtils.isBlank(findViewById<EditText>(R.id.et_phone).text.toString().trim { it <= ' ' }) ||
            findViewById<EditText>(R.id.et_phone).text.toString().length != 11) {
            ToastUtils.show("反馈内容或者联系人不能为空")
            return
        }

        val req = FeedbackRequest()
        // A fixed source tag is sent with every request, alongside the app version and device id
        // from the utility classes.
        req.appSource = "wxldx"
        req.appVersion = AppUtils.appVersion()
        req.deviceId = DeviceUtils.deviceId()
        req.content = content

        val phone = findViewById<EditText>(R.id.et_phone).text.toString().trim { it <= ' ' }
        req.contactInformation = phone
        // Sends whichever type the radio listener stored last.
        req.feedbackType = feedbackType

        // The result comes back asynchronously through submitResult, which is observed in
        // observeData.
        viewModel.submit(req)
    }

    private fun onContactClick(view: View) {
        showContactDialog()
    }

    fun showContactDialog() {
        if (contactDialog == null) {
            // Built once with the ContactDialog style; later calls reuse this instance.
            contactDialog = Dialog(this, R.style.ContactDialog)
        }
        // The content view and both click listeners are set again on every call, so each showing
        // gets a newly inflated layout.
        contactDialog!!.setContentView(R.layout.dialog_contact)
        contactDialog!!.findViewById<View>(R.id.iv_close).setOnClickListener { onDialogCloseClick(it) }
        contactDialog!!.findViewById<View>(R.id.tv_copy).setOnClickListener { onCopyNumberClick(it) }
        contactDialog!!.setCanceledOnTouchOutside(true)
        contactDialog!!.show()
    }

    /** 复制号码 onClick。 */
    private fun onCopyNumberClick(view: View) {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Puts a fixed plain-text value on the clipboard under the label "Label", replacing the
        // current primary clip.
        val clip = ClipData.newPlainText("Label", "123456789")
        clipboard.setPrimaryClip(clip)
        Toast.makeText(application, "复制成功", Toast.LENGTH_SHORT).show()
    }

    private fun onDialogCloseClick(view: View) {
        // Reachable only from the dialog's close icon, which exists only after showContactDialog
        // has assigned contactDialog. dismiss keeps the instance so it can be shown again.
        contactDialog!!.dismiss()
    }
}
