/*
 * Builds the settings screen through the base class hooks: the view hook sets the toolbar title,
 * the listener hook wires rows to image-cache clearing, the about and profile screens and
 * browser-opened policy pages, and the data hook keeps the avatar and name in step with the
 * observed user info.
 */
package com.soltetec.qianliexianform.ui.activity

import android.content.Intent
import com.soltetec.qianliexianform.base.BaseBindingActivity
import com.soltetec.qianliexianform.databinding.ActivitySettingBinding
import com.soltetec.qianliexianform.livedata.UserInfoLiveData
import com.soltetec.qianliexianform.utils.CommonUtils
import com.soltetec.qianliexianform.utils.GlideUtils
import com.soltetec.qianliexianform.utils.databinding.ActivityDataBindingDelegate
import com.soltetec.qianliexianform.utils.tool.ToastUtils

class SettingActivity : BaseBindingActivity() {

    /**
     * The binding comes from the delegate, so all three hooks read the same instance.
     */
    private val binding: ActivitySettingBinding by ActivityDataBindingDelegate(ActivitySettingBinding::class.java, this)

    override fun initView() {
        binding.toolBar.tvTitle.text = "设置"
    }

    override fun initListener() {
        binding.llClear.setOnClickListener {
            // Cache clearing is handed to GlideUtils with this activity as context, and then a
            // short toast confirms it.
            GlideUtils.clearImageAllCache(this)
            ToastUtils.showShort("清除完成")
        }

        binding.llAbout.setOnClickListener {
            this.startActivity(Intent(this, AboutActivity::class.java))
        }

        binding.clInfo.setOnClickListener {
            this.startActivity(Intent(this, UserInfoActivity::class.java))
        }

        binding.llPrivacy.setOnClickListener {
            CommonUtils.startBrowser(
                this,
                "https://www.app-host.example/privacy_policy.html"
            )
        }

        binding.llAgreement.setOnClickListener {
            CommonUtils.startBrowser(
                this,
                "https://www.app-host.example/user_agreement.html"
            )
        }
    }

    override fun initData() {
        // Observing with this activity as lifecycle owner ties updates to its lifecycle, and each
        // new user info value refreshes both the avatar and the name.
        UserInfoLiveData.get().observe(this) {
            binding.ivAvatar.setAvatar(it.member_avatar, it.member_username)
            binding.tvName.text = it.member_username
        }
    }
}
