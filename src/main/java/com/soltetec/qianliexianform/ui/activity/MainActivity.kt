/*
 * Runs the main screen: three tabs in a view pager, plus an avatar that opens an END-side drawer
 * holding UserInfoFragment when the user is logged in. initData sets the avatar from the stored
 * login state. It then keeps it current by observing sign-out and user-info LiveData, and closes
 * the drawer whenever CloseDrawerLiveData emits. A device-token observer uploads the token only
 * when push is enabled and a user is logged in. Notification payloads in the MSG_BODY extra are
 * handled both at creation and in onNewIntent.
 */
package com.soltetec.qianliexianform.ui.activity

import android.content.Intent
import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import com.alibaba.fastjson.JSONObject
import com.soltetec.qianliexianform.R
import com.soltetec.qianliexianform.base.BaseBindingActivity
import com.soltetec.qianliexianform.databinding.ActivityMainBinding
import com.soltetec.qianliexianform.http.HttpRequest
import com.soltetec.qianliexianform.livedata.CloseDrawerLiveData
import com.soltetec.qianliexianform.livedata.DeviceTokenLiveData
import com.soltetec.qianliexianform.livedata.SignOutLiveData
import com.soltetec.qianliexianform.livedata.UserInfoLiveData
import com.soltetec.qianliexianform.ui.fragment.DynamicFragment
import com.soltetec.qianliexianform.ui.fragment.ForumFragment
import com.soltetec.qianliexianform.ui.fragment.HotFragment
import com.soltetec.qianliexianform.ui.fragment.UserInfoFragment
import com.soltetec.qianliexianform.utils.CommonUtils
import com.soltetec.qianliexianform.utils.DeviceUtils
import com.soltetec.qianliexianform.utils.FragmentUtils
import com.soltetec.qianliexianform.utils.SettingManager
import com.soltetec.qianliexianform.utils.UserDataHelper
import com.soltetec.qianliexianform.utils.databinding.ActivityDataBindingDelegate
import com.soltetec.qianliexianform.utils.subscribeTo
import com.soltetec.qianliexianform.utils.tool.ToastUtils
import com.soltetec.qianliexianform.utils.transformMsg
import java.util.HashMap

class MainActivity : BaseBindingActivity() {

    override fun initListener() {
        binding.ivSearch.setOnClickListener {
            startActivity(Intent(this, SearchActivity::class.java))
        }
        binding.ivAvatar.setOnClickListener {
            // A logged-out tap opens LoginActivity with needBack = true, so the login screen shows
            // its back area.
            if (UserDataHelper.getInstance().isLogin()) {
                binding.drawerLayout.openDrawer(GravityCompat.END)
            } else {
                LoginActivity.start(this, true)
            }
        }
    }

    override fun initData() {
        if (UserDataHelper.getInstance().isLogin()) {
            val userInfo = UserDataHelper.getInstance().getUserInfo()
            binding.ivAvatar.setAvatar(userInfo?.member_avatar, userInfo?.member_username)
        } else {
            // With no login, the avatar shows ic_logo_normal and an empty name. A later sign-out
            // uses ic_logo instead.
            binding.ivAvatar.setAvatar(R.mipmap.ic_logo_normal, "")
        }
        SignOutLiveData.get().observeInActivity(this) {
            binding.ivAvatar.setAvatar(R.mipmap.ic_logo, "")
        }
        // The LiveData keeps the last user after sign-out; a logged-out start must not show it.
        UserInfoLiveData.get().observe(this) {
            if (UserDataHelper.getInstance().isLogin()) binding.ivAvatar.setAvatar(it.member_avatar, it.member_username)
        }
        // The drawer is closed whenever CloseDrawerLiveData emits, whatever value it carries.
        CloseDrawerLiveData.get().observe(this) {
            binding.drawerLayout.closeDrawer(GravityCompat.END)
        }
        // UserInfoFragment is added into flUser, the container the avatar's drawer reveals.
        FragmentUtils.add(supportFragmentManager, UserInfoFragment(), R.id.flUser)
        DeviceTokenLiveData.get().observe(this) {
            // This reads the current value from the LiveData instead of using the lambda argument.
            // The upload checks run only when this observer receives a token, not when login state
            // changes later.
            val token = DeviceTokenLiveData.get().value
            if (!token.isNullOrBlank() && SettingManager.isPush()) {//开启推送才上传
                // 登录的状态才上传
                if (UserDataHelper.getInstance().isLogin()) {
                    // The upload's result is ignored because the subscriber body is empty.
                    HttpRequest.post("add_member_device")
                            .param("devicetoken", token)
                            .param("receive", 1)
                            .param("open_udid", DeviceUtils.getAndroidID())
                            .param("brand", DeviceUtils.getDeviceBrand())
                            .param("os_type", "android")
                            .asRequest()
                            .transformMsg(this)
                            .subscribeTo {

                            }
                }
            }
        }
        // Payloads are handled here when the activity is created, and in onNewIntent when an
        // existing instance receives a new intent.
        dealIntent(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        dealIntent(intent)
    }

    private fun dealIntent(intent: Intent?) {
        // A null intent, a missing extra or a blank extra is ignored.
        intent?.let {
            val extras = it.getStringExtra(MSG_BODY)
            if (!extras.isNullOrBlank()) {
                // The JSON is parsed into a map, and every key and value is converted with
                // toString. Numbers and nested objects therefore reach dealNoticeOpen as their
                // string forms.
                val obj = JSONObject.parseObject(extras, HashMap::class.java)
                val map = HashMap<String, String>()
                for (entry in obj.entries) {
                    map[entry.key.toString()] = entry.value.toString()
                }
                CommonUtils.dealNoticeOpen(this, map)
            }
        }
    }

    private val binding: ActivityMainBinding by ActivityDataBindingDelegate(ActivityMainBinding::class.java, this)
    /**
     * Time of the last "press again" prompt. Because it starts at 0, the first Back press always
     * prompts.
     */
    private var mExitTime: Long = 0L

    override fun initView() {
        val titles = arrayOf("论坛", "热门", "动态")
        // Titles and fragments are paired by index: forum, hot, dynamic.
        val fragments = arrayListOf<Fragment>(ForumFragment(), HotFragment(), DynamicFragment())
        binding.tabLayout.setViewPager(binding.viewPager, titles, this, fragments)
    }

    override fun onBackPressed() {
        // Example: a press at 10000 ms with mExitTime 0 gives a gap over 2000, so it prompts and
        // stores 10000. A press at 11500 gives 1500 and exits. A press at 12500 gives 2500 and
        // prompts again. A gap of exactly 2000 exits.
        if (System.currentTimeMillis() - mExitTime > 2 * 1000) {
            ToastUtils.showShort("再按一次退出")
            mExitTime = System.currentTimeMillis()
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        /**
         * The intent extra key whose value is the notification payload as a JSON string.
         */
        const val MSG_BODY = "msg_body"
    }
}
