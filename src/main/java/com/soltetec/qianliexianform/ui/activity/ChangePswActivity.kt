/*
 * Lets the user change their password. The confirm button reads the old, new and repeated
 * passwords, checks them locally and only then posts an update request. The checks run in order
 * and stop at the first failure with a toast, so at most one message appears per tap. While the
 * request runs, a loading view is shown. Failure hides it and shows the error message; success
 * hides it, confirms and closes the activity.
 */
package com.soltetec.qianliexianform.ui.activity

import com.soltetec.qianliexianform.base.BaseBindingActivity
import com.soltetec.qianliexianform.databinding.ActivityChangePswBinding
import com.soltetec.qianliexianform.http.HttpRequest
import com.soltetec.qianliexianform.utils.databinding.ActivityDataBindingDelegate
import com.soltetec.qianliexianform.utils.subscribeTo
import com.soltetec.qianliexianform.utils.transformMsg
import com.soltetec.qianliexianform.utils.tool.ToastUtils

class ChangePswActivity : BaseBindingActivity() {

    private val binding by ActivityDataBindingDelegate(ActivityChangePswBinding::class.java, this)

    override fun initData() {

    }

    override fun initView() {
        binding.toolBar.tvTitle.text = "修改密码"
    }

    override fun initListener() {
        binding.tvConfirm.setOnClickListener {
            val oldPsw = binding.etOldPsw.text.toString()
            val newPsw = binding.etNewPsw.text.toString()
            val repeatNewPsw = binding.etRepeatNewPsw.text.toString()

            // Blank means empty or whitespace only, so "   " is rejected. The repeat needs no
            // blank check of its own, because it can pass the equality check only by matching a
            // non-blank new password.
            if (oldPsw.isBlank()) {
                ToastUtils.showShort("请输入旧密码")
                return@setOnClickListener
            }
            if (newPsw.isBlank()) {
                ToastUtils.showShort("请输入新密码")
                return@setOnClickListener
            }
            // The comparison is exact and case- and space-sensitive, so "abc" and "abc " differ
            // and stop here.
            if (newPsw != repeatNewPsw) {
                ToastUtils.showShort("密码不一致")
                return@setOnClickListener
            }

            // The update endpoint receives username, email and phone as empty strings alongside
            // the new and old passwords.
            HttpRequest.post("updateUserInfo")
                    .param("username", "")
                    .param("email", "")
                    .param("phone", "")
                    .param("newpw", newPsw)
                    .param("oldpw", oldPsw)
                    .asRequest()
                    .transformMsg(this)
                    .subscribeTo(onError = {
                        hideLoadingView()
                        ToastUtils.showShort("修改失败：${it.message}")
                    }, onSubscribe = {
                        showLoadingView()
                    }) {
                        hideLoadingView()
                        ToastUtils.showShort("密码修改成功")
                        // finish runs only on success, so after a failure the screen stays open
                        // with the entered values for another try.
                        finish()
                    }
        }
    }
}
