/*
 * Lets the user change either their phone number or their email, depending on the boolean "phone"
 * extra that start puts into the launching intent. initView reads that flag to relabel the form
 * and set the input type, then opens the soft keyboard on the field after a 300 ms timer. On
 * confirm, initListener reads the flag again to validate the input and send updateUserInfo. On
 * success, it patches the cached user info and closes the screen.
 */
package com.soltetec.qianliexianform.ui.activity

import android.content.Context
import android.content.Intent
import android.text.InputType
import androidx.core.os.bundleOf
import com.soltetec.qianliexianform.base.BaseBindingActivity
import com.soltetec.qianliexianform.databinding.ActivityEditEmailPhoneBinding
import com.soltetec.qianliexianform.http.HttpRequest
import com.soltetec.qianliexianform.livedata.UserInfoLiveData
import com.soltetec.qianliexianform.utils.RegexUtils
import com.soltetec.qianliexianform.utils.UserDataHelper
import com.soltetec.qianliexianform.utils.databinding.ActivityDataBindingDelegate
import com.soltetec.qianliexianform.utils.subscribeTo
import com.soltetec.qianliexianform.utils.transform
import com.soltetec.qianliexianform.utils.transformMsg
import com.soltetec.qianliexianform.utils.tool.KeyboardUtils
import com.soltetec.qianliexianform.utils.tool.ToastUtils
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

class EditEmailPhoneActivity : BaseBindingActivity() {
    companion object {
        fun start(context: Context, phone: Boolean) {
            Intent(context, EditEmailPhoneActivity::class.java).apply {
                // The "phone" key must match the key read in initView and initListener; when the
                // extra is missing, both default to false, which means email mode.
                putExtras(bundleOf("phone" to phone))
            }.run {
                context.startActivity(this)
            }
        }
    }
    private val binding by ActivityDataBindingDelegate<ActivityEditEmailPhoneBinding>(ActivityEditEmailPhoneBinding::class.java, this)
    override fun initListener() {
        binding.tvConfirm.setOnClickListener {
            val phone = intent.getBooleanExtra("phone",false)
            val input = binding.editText.text.toString()
            // The check depends on the mode; input that fails it sends no request and only shows
            // the matching error toast.
            if (if(phone) RegexUtils.isMobileSimple(input) else RegexUtils.isEmail(input)) {
                // Only the field being edited carries the input; username and the other contact
                // field are sent as empty strings.
                val request = HttpRequest.post("updateUserInfo")
                    .param("username", "")
                    .param("email", if(phone) "" else input)
                    .param("phone", if(phone) input else "")
                    .asRequest()
                request.transformMsg(this)
                    .subscribeTo(doOnSubscribe = {
                        showLoadingView()
                    }, doOnNext = {
                        hideLoadingView()
                        ToastUtils.showShort("修改成功")
                        val userInfo = UserDataHelper.getInstance().userInfo
                        if (phone) userInfo?.phone = input
                        else userInfo?.email = input
                        if (userInfo != null) UserDataHelper.getInstance().updateUserInfo(userInfo)
                        finish()
                    }, doOnError = {
                        hideLoadingView()
                    })
            } else {
                ToastUtils.showShort(if(phone) "请输入正确的手机号" else "请输入正确的邮箱")
            }
        }
    }

    override fun initView() {
        // The soft keyboard is requested on the input 300 ms after setup rather than at once.
        Observable.timer(300,TimeUnit.MILLISECONDS)
            .transform(this)
            .subscribeTo(doOnNext = {
                KeyboardUtils.showSoftInput(binding.editText)
            })
        if (intent.getBooleanExtra("phone",false)) {
            binding.textView.text = "手机号"
            binding.editText.hint = "请输入手机号"
            binding.toolBar.tvTitle.text = "修改手机号"
            // Only phone mode changes the input type; email mode keeps the layout's default.
            binding.editText.inputType = InputType.TYPE_CLASS_PHONE
        } else {
            binding.textView.text = "邮箱"
            binding.editText.hint = "请输入邮箱"
            binding.toolBar.tvTitle.text = "修改邮箱"
        }
    }

    override fun initData() {
    }
}
