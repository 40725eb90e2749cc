/*
 * Shows the signed-in user's profile in a panel and routes taps from it to other screens. initView
 * seeds the push switch from SettingManager. The switch listener set in initListener saves the new
 * choice and may register the device with the server. Each navigation row starts its activity and
 * then posts true to the shared CloseDrawerLiveData. initData observes UserInfoLiveData, so the
 * avatar, name and tag follow each later user-info update rather than a one-time read. If
 * initListener has already run when initView changes isChecked, the listener fires and saves and
 * posts as if the user had toggled it.
 */
package com.soltetec.qianliexianform.ui.fragment

import android.content.Intent
import androidx.lifecycle.Observer
import com.soltetec.qianliexianform.R
import com.soltetec.qianliexianform.base.BaseBindingFragment
import com.soltetec.qianliexianform.databinding.FragmentUserInfoBinding
import com.soltetec.qianliexianform.http.HttpRequest
import com.soltetec.qianliexianform.livedata.CloseDrawerLiveData
import com.soltetec.qianliexianform.livedata.DeviceTokenLiveData
import com.soltetec.qianliexianform.livedata.UserInfoLiveData
import com.soltetec.qianliexianform.ui.activity.CollectActivity
import com.soltetec.qianliexianform.ui.activity.FollowActivity
import com.soltetec.qianliexianform.ui.activity.MineDynamicActivity
import com.soltetec.qianliexianform.ui.activity.NoticeActivity
import com.soltetec.qianliexianform.ui.activity.SettingActivity
import com.soltetec.qianliexianform.utils.CommonUtils
import com.soltetec.qianliexianform.utils.DeviceUtils
import com.soltetec.qianliexianform.utils.SettingManager
import com.soltetec.qianliexianform.utils.UserDataHelper
import com.soltetec.qianliexianform.utils.databinding.FragmentBindingDelegate
import com.soltetec.qianliexianform.utils.subscribeTo
import com.soltetec.qianliexianform.utils.transformMsg

class UserInfoFragment : BaseBindingFragment(R.layout.fragment_user_info) {
    private val binding by FragmentBindingDelegate(FragmentUserInfoBinding::class.java, this)
    override fun initListener() {
        // The preference is saved first and without conditions, so the local setting changes even
        // when no request is sent.
        binding.switchTuisong.setOnCheckedChangeListener { buttonView, isChecked ->
            SettingManager.savePush(isChecked)
            // A null or blank device token skips the whole block, so the server is told nothing
            // until a token exists.
            DeviceTokenLiveData.get().value?.takeIf { it.isNotBlank() }?.let {
                // A device that is not logged in only gets the local setting; the server record is
                // left as it was.
                if (UserDataHelper.instance.isLogin()) {
                    // receive carries the switch state as 1 or 0, so turning the switch off sends
                    // receive=0 with the same token and device fields; the loading view covers the
                    // request while it runs.
                    HttpRequest.post("add_member_device")
                        .param("devicetoken", it)
                        .param("receive", if (isChecked) 1 else 0)
                        .param("open_udid", DeviceUtils.getAndroidID())
                        .param("brand", DeviceUtils.getDeviceBrand())
                        .param("os_type", "android")
                        .asRequest()
                        .transformMsg(this)
                        .subscribeTo(showLoading = {
                            showLoadingView()
                        } , hideLoading = {
                            hideLoadingView()
                        })
                }
            }
        }
        binding.llDynamic.setOnClickListener {
            context?.run {
                startActivity(Intent(this, MineDynamicActivity::class.java))
            }
            // The close signal is posted even when context is null and no activity was started.
            CloseDrawerLiveData.get().value = true
        }
        binding.llFollow.setOnClickListener {
            context?.run {
                startActivity(Intent(this, FollowActivity::class.java))
            }
            CloseDrawerLiveData.get().value = true
        }
        binding.clInfo.setOnClickListener {
            context?.run {
                startActivity(Intent(this, SettingActivity::class.java))
            }
            CloseDrawerLiveData.get().value = true
        }

        binding.llCollect.setOnClickListener {
            context?.run {
                startActivity(Intent(this, CollectActivity::class.java))
            }
            CloseDrawerLiveData.get().value = true
        }
        binding.llNotice.setOnClickListener {
            context?.run {
                startActivity(Intent(this, NoticeActivity::class.java))
            }
            CloseDrawerLiveData.get().value = true
        }
        binding.llProblem.setOnClickListener {
            // This row opens an external browser and, unlike the other rows, does not post to
            // CloseDrawerLiveData.
            CommonUtils.startBrowser(context, "https://www.help-site.example/faq.html")
        }
    }

    override fun initView() {
        binding.switchTuisong.isChecked = SettingManager.isPush()
    }

    override fun initData() {
        binding.ivAvatar.run {
            // The observer is tied to this fragment's lifecycle, and each emission rewrites all
            // three views from the same user object.
            UserInfoLiveData.get().observe(this@UserInfoFragment, Observer {
                binding.ivAvatar.setAvatar(it.member_avatar, it.member_username)
                binding.tvName.text = it.member_username
                // CommonUtils.getUserTag maps the group title to a drawable resource for the tag
                // icon.
                binding.ivTag.setImageResource(CommonUtils.getUserTag(it.grouptitle))
            })

        }
    }

}
