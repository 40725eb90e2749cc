/*
 * Runs the login screen: the agreement checkbox must be selected and both fields must be non-blank
 * before doLogin sends the account, password and device token. On success it stores the returned
 * user and replaces itself with MainActivity. The agreement state lives only in
 * ivCheck.isSelected, which initData sets to true and each tap flips. initView builds the
 * agreement sentence with two tappable titles that open pages in a browser. start passes the
 * needBack extra that initData reads to decide whether the toolbar's back area is shown.
 */
package com.soltetec.qianliexianform.ui.activity

import android.content.Context
import android.content.Intent
import android.view.View
import com.soltetec.qianliexianform.R
import com.soltetec.qianliexianform.base.BaseBindingActivity
import com.soltetec.qianliexianform.databinding.ActivityLoginBinding
import com.soltetec.qianliexianform.livedata.DeviceTokenLiveData
import com.soltetec.qianliexianform.model.UserInfoModel
import com.soltetec.qianliexianform.utils.Api
import com.soltetec.qianliexianform.utils.CommonUtils
import com.soltetec.qianliexianform.utils.CustomClickableSpan
import com.soltetec.qianliexianform.utils.SpanUtils
import com.soltetec.qianliexianform.utils.UserDataHelper
import com.soltetec.qianliexianform.utils.addText
import com.soltetec.qianliexianform.utils.colorInt
import com.soltetec.qianliexianform.utils.databinding.ActivityDataBindingDelegate
import com.soltetec.qianliexianform.utils.invisible
import com.soltetec.qianliexianform.utils.request
import com.soltetec.qianliexianform.utils.subscribeTo
import com.soltetec.qianliexianform.utils.tool.RxUtils
import com.soltetec.qianliexianform.utils.tool.ToastUtils
import com.soltetec.qianliexianform.utils.transform

class LoginActivity : BaseBindingActivity() {

    override fun initListener() {
        binding.tvForget.setOnClickListener {
            CommonUtils.startBrowser(this, "https://www.forum.example/member.php?mod=logging&action=login")
        }
        binding.tvFind.setOnClickListener {
            CommonUtils.startBrowser(this, "https://www.forum.example/retrieve.php")
        }
        binding.ivCheck.setOnClickListener {
            // isSelected is the only agreement state that tvLogin checks; the icon is swapped here
            // to match it.
            binding.ivCheck.isSelected = !binding.ivCheck.isSelected
            if (binding.ivCheck.isSelected) {
                binding.ivCheck.setImageResource(R.mipmap.ic_cb_checked)
            } else {
                binding.ivCheck.setImageResource(R.mipmap.ic_cb_uncheck)
            }
        }
        binding.tvLogin.setOnClickListener {
            // The checks run in a fixed order: agreement, then account, then password. Only the
            // first one that fails shows a toast, and the click then returns without a request.
            if (!binding.ivCheck.isSelected) {
                ToastUtils.showShort("请勾选同意《隐私政策》和《服务条款》")
                return@setOnClickListener
            }
            val account = binding.etPhone.text.toString()
            val psw = binding.etPsw.text.toString()
            // isBlank rejects input made only of whitespace, but the values passed to doLogin are
            // sent untrimmed.
            if (account.isBlank()) {
                ToastUtils.showShort("用户名为空")
                return@setOnClickListener
            }
            if (psw.isBlank()) {
                ToastUtils.showShort("密码为空")
                return@setOnClickListener
            }
            doLogin(account, psw)
        }
        binding.tvRegister.setOnClickListener {
            startActivity(Intent(this, RegisterActivity::class.java))
        }
    }

    private fun doLogin(account: String, psw: String) {
        // When no device token has been posted yet, an empty string is sent, so login never waits
        // for the token.
        Api.login(account, psw, DeviceTokenLiveData.get().value ?: "")
                .request()
                .compose(RxUtils.rxTranslate2Bean(UserInfoModel::class.java))
                .transform(this)
                .subscribeTo({
                    // The loading view shown in onSubscribe is hidden on failure too, so a failed
                    // request never leaves it on screen.
                    hideLoadingView()
                    ToastUtils.showShort("登录失败：${it.message}")
                }, onSubscribe = {
                    showLoadingView()
                }) {
                    hideLoadingView()
                    // The user is stored before MainActivity starts, so that activity's isLogin
                    // checks in initData read the new login.
                    UserDataHelper.getInstance().updateUserInfo(it)
                    ToastUtils.showShort("登录成功")
                    // The activity finishes before MainActivity is started, so Back from
                    // MainActivity does not return to this screen.
                    finish()
                    startActivity(Intent(this, MainActivity::class.java))
                }
    }

    private val binding: ActivityLoginBinding by ActivityDataBindingDelegate(ActivityLoginBinding::class.java, this)

    override fun initData() {
        // needBack defaults to false. invisible hides the back area but keeps its layout space.
        if (!intent.getBooleanExtra("needBack", false)) {
            binding.toolBar.frameLayout.invisible()
        }
        // The agreement checkbox starts out selected.
        binding.ivCheck.isSelected = true
    }

    override fun initView() {
        // Text pieces are appended in order at size 12. The two bracketed titles use mainColor and
        // get click handlers that open the privacy or terms page in a browser.
        SpanUtils.with(binding.tvPrivacy)
                .addText("我已阅读并同意", 12, R.color.white40)
                .addText("《隐私政策》", 12, R.color.mainColor)
                .setClickSpan(
                        object : CustomClickableSpan(this.colorInt(R.color.mainColor), false) {
                            override fun onClick(widget: View) {
                                CommonUtils.startBrowser(this@LoginActivity, "https://www.forum.example/privacy_policy.html")
                            }
                        }
                )
                .addText("和", 12, R.color.white40)
                .addText("《服务条款》", 12, R.color.mainColor)
                .setClickSpan(
                        object : CustomClickableSpan(this.colorInt(R.color.mainColor), false) {
                            override fun onClick(widget: View) {
                                CommonUtils.startBrowser(this@LoginActivity, "https://www.forum.example/user_agreement.html")
                            }
                        }
                )
                .create()
    }

    companion object {

        /**
         * needBack = true is what LoginActivity.initData needs to keep the toolbar's back area
         * visible.
         */
        fun start(context: Context, needBack: Boolean) {
            val intent = Intent(context, LoginActivity::class.java)
            intent.putExtra("needBack", needBack)
            context.startActivity(intent)
        }

    }
}
