/*
 * Builds the sign-up screen and sends the registration request once every check passes. The
 * privacy line gets two clickable titles. The agreement box starts checked, and its state lives
 * only in the check image's isSelected flag. On the register tap the four fields are checked in a
 * fixed order, and only the first failure is toasted. When nothing fails, register sends the
 * request: the loading view shows on subscribe and hides on either outcome.
 */
package com.soltetec.qianliexianform.ui.activity

import android.view.View
import com.soltetec.qianliexianform.R
import com.soltetec.qianliexianform.base.BaseBindingActivity
import com.soltetec.qianliexianform.databinding.ActivityRegisterBinding
import com.soltetec.qianliexianform.utils.Api
import com.soltetec.qianliexianform.utils.AppConstant
import com.soltetec.qianliexianform.utils.CommonUtils
import com.soltetec.qianliexianform.utils.CustomClickableSpan
import com.soltetec.qianliexianform.utils.RegexUtils
import com.soltetec.qianliexianform.utils.SpanUtils
import com.soltetec.qianliexianform.utils.addText
import com.soltetec.qianliexianform.utils.colorInt
import com.soltetec.qianliexianform.utils.databinding.ActivityDataBindingDelegate
import com.soltetec.qianliexianform.utils.request
import com.soltetec.qianliexianform.utils.subscribeTo
import com.soltetec.qianliexianform.utils.tool.ToastUtils
import com.soltetec.qianliexianform.utils.transformMsg

/**
 * Opened by LoginActivity's 注册. Checks the fields as LoginActivity and EditEmailPhoneActivity do,
 * sends Api.register and, once the account exists, goes back to the login screen.
 */
class RegisterActivity : BaseBindingActivity() {

    /**
     * Every lifecycle hook below reaches the layout's views through this one binding.
     */
    private val binding by ActivityDataBindingDelegate(ActivityRegisterBinding::class.java, this)

    override fun initView() {
        binding.toolBar.tvTitle.text = "注册"
        // Each bracketed title is drawn in mainColor and gets a click span that opens its page in
        // a browser; the words around them stay white40.
        SpanUtils.with(binding.tvPrivacy)
                .addText("我已阅读并同意", 12, R.color.white40)
                .addText("《隐私政策》", 12, R.color.mainColor)
                .setClickSpan(object : CustomClickableSpan(this.colorInt(R.color.mainColor), false) {
                    override fun onClick(widget: View) = CommonUtils.startBrowser(this@RegisterActivity, AppConstant.PRIVACY_URL)
                })
                .addText("和", 12, R.color.white40)
                .addText("《服务条款》", 12, R.color.mainColor)
                .setClickSpan(object : CustomClickableSpan(this.colorInt(R.color.mainColor), false) {
                    override fun onClick(widget: View) = CommonUtils.startBrowser(this@RegisterActivity, AppConstant.AGREEMENT_URL)
                })
                .create()
    }

    override fun initData() {
        // The box starts checked, so a user who never touches it passes the first check in the
        // register listener.
        binding.ivCheck.isSelected = true
        binding.ivCheck.setImageResource(R.mipmap.ic_cb_checked)
    }

    override fun initListener() {
        binding.ivCheck.setOnClickListener {
            // The flag and the image are flipped together, so the picture always matches what the
            // register check reads.
            binding.ivCheck.isSelected = !binding.ivCheck.isSelected
            binding.ivCheck.setImageResource(if (binding.ivCheck.isSelected) R.mipmap.ic_cb_checked else R.mipmap.ic_cb_uncheck)
        }
        binding.tvRegister.setOnClickListener {
            val account = binding.etAccount.text.toString()
            val psw = binding.etPsw.text.toString()
            val email = binding.etEmail.text.toString()
            val phone = binding.etPhone.text.toString()
            // Only the first failing check is reported: with the box unchecked and the account
            // empty, the toast names the box. Account and password are only tested for blankness,
            // so "  " fails but " a" passes; email and phone must match RegexUtils.
            val refusal = when {
                !binding.ivCheck.isSelected -> "请勾选同意《隐私政策》和《服务条款》"
                account.isBlank() -> "用户名为空"
                psw.isBlank() -> "密码为空"
                !RegexUtils.isEmail(email) -> "请输入正确的邮箱"
                !RegexUtils.isMobileSimple(phone) -> "请输入正确的手机号"
                else -> null
            }
            // A null refusal means every check passed.
            if (refusal != null) ToastUtils.showShort(refusal) else register(account, psw, email, phone)
        }
    }

    private fun register(account: String, psw: String, email: String, phone: String) {
        // Both the error and the success handlers hide the loading view; only success closes the
        // screen, which returns the user to the one that opened it.
        Api.register(account, psw, email, phone)
                .request()
                .transformMsg(this)
                .subscribeTo({
                    hideLoadingView()
                    ToastUtils.showShort("注册失败：${it.message}")
                }, onSubscribe = {
                    showLoadingView()
                }) {
                    hideLoadingView()
                    ToastUtils.showShort("注册成功，请登录")
                    finish()
                }
    }
}
