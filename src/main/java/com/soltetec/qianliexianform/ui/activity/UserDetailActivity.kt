/*
 * Shows another user's profile and lets the current user follow, special-follow or unfollow them.
 * initData calls getUserInfo, which reads the target uid and username from the launch intent and
 * posts the profile request, and then mounts a dynamic list fragment for that uid. The follow and
 * mutual fields hold the relation state. The profile response seeds them, each successful follow
 * request rewrites them, and the click listener reads them to pick between a direct follow and a
 * popup menu. Each request shows the loading view on subscribe and hides it on success or error.
 */
package com.soltetec.qianliexianform.ui.activity

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.core.os.bundleOf
import com.alibaba.fastjson.JSONObject
import com.lxj.xpopup.XPopup
import com.soltetec.qianliexianform.R
import com.soltetec.qianliexianform.base.BaseBindingActivity
import com.soltetec.qianliexianform.databinding.ActivityUserDetailBinding
import com.soltetec.qianliexianform.http.HttpRequest
import com.soltetec.qianliexianform.model.UserInfoDetail
import com.soltetec.qianliexianform.ui.fragment.DynamicFragment
import com.soltetec.qianliexianform.utils.CommonUtils
import com.soltetec.qianliexianform.utils.FragmentUtils
import com.soltetec.qianliexianform.utils.UserDataHelper
import com.soltetec.qianliexianform.utils.databinding.ActivityDataBindingDelegate
import com.soltetec.qianliexianform.utils.subscribeTo
import com.soltetec.qianliexianform.utils.tool.RxUtils
import com.soltetec.qianliexianform.utils.tool.ToastUtils
import com.soltetec.qianliexianform.utils.transform
import com.soltetec.qianliexianform.utils.transformMsg

class UserDetailActivity : BaseBindingActivity() {
    private val binding: ActivityUserDetailBinding by ActivityDataBindingDelegate(ActivityUserDetailBinding::class.java, this)

    /**
     * Relation code: 0 after unfollowing, 1 after a plain follow, and 2 after changeFollow with
     * special 1. Only the value 2 turns on setFollow's second flag.
     */
    private var follow = 0
    /**
     * Comes from the server's mutual field, or is 0 when the follow response lacks it.
     * cancelFollow sets -1, and the click listener uses that value to follow again without showing
     * a menu.
     */
    private var mutual = 0
    /**
     * Filled from the intent in getUserInfo, so it is null until initData runs.
     */
    var uid: String? = null

    companion object {
        /**
         * Does nothing for a null context. The extras keys must match the ones read in
         * getUserInfo.
         */
        fun start(context: Context?, uid: String?, username: String?) {
            if (context != null) {
                val intent = Intent(context, UserDetailActivity::class.java)
                intent.putExtras(
                    bundleOf(
                        "uid" to uid,
                        "username" to username
                    )
                )
                context.startActivity(intent)
            }
        }
    }

    /**
     * 关注
     */
    fun changeFollow(uid: String?, special: Int) {
        // HashMap::class.java only yields a raw class, so the cast to the String-typed map is
        // unchecked. The op is add whenever nothing is followed yet or special is 1, and del
        // otherwise. A special of 0 is sent as null.
        @Suppress("UNCHECKED_CAST")
        val request = HttpRequest.post("follow")
            .param("fuid", uid)
            .param("special", if (special == 0) null else special)
            .param("op", if (follow == 0 || special == 1) "add" else "del")
            .asRequest()
            .compose(RxUtils.rxTranslate2Bean(HashMap::class.java as Class<HashMap<String, String>>))

        // On success the local state is advanced without being read back from the server. Special
        // 1 gives 2; otherwise 1 toggles to 0 and any other value to 1. For example, follow 0 with
        // special 0 sends add and ends at 1.
        request.transform(this).subscribeTo(
            onError = {
                hideLoadingView()
                ToastUtils.showShort("加载失败：${it.message}")
            },
            onSubscribe = { showLoadingView() },
            onNext = {
                hideLoadingView()
                follow = if (special == 1) 2 else if (follow == 1) 0 else 1
                mutual = it["mutual"]?.toInt() ?: 0
                binding.followView.setFollow(mutual, follow == 2)
            }
        )
    }

    /**
     * 取消关注
     */
    fun cancelFollow(uid: String?) {
        // Uses transformMsg and ignores the body. follow goes to 0 and mutual is forced to -1
        // instead of being read from the response.
        HttpRequest.post("follow")
            .param("fuid", uid).param("op", "del").asRequest().transformMsg(this)
            .subscribeTo(
                onError = {
                    hideLoadingView()
                    ToastUtils.showShort("加载失败：${it.message}")
                },
                onSubscribe = { showLoadingView() },
                onNext = {
                    hideLoadingView()
                    follow = 0
                    mutual = -1
                    binding.followView.setFollow(mutual, follow == 2)
                }
            )
    }

    /**
     * 取消特别关注
     */
    fun cancelSpecialFollow(uid: String?) {
        // Sends special 2 with op add. On success follow becomes 1, a plain follow, and mutual is
        // taken from the response as in changeFollow.
        @Suppress("UNCHECKED_CAST")
        val request = HttpRequest.post("follow")
            .param("fuid", uid)
            .param("special", 2)
            .param("op", "add")
            .asRequest()
            .compose(RxUtils.rxTranslate2Bean(HashMap::class.java as Class<HashMap<String, String>>))

        request.transform(this).subscribeTo(
            onError = {
                hideLoadingView()
                ToastUtils.showShort("加载失败：${it.message}")
            },
            onSubscribe = { showLoadingView() },
            onNext = {
                hideLoadingView()
                follow = 1
                mutual = it["mutual"]?.toInt() ?: 0
                binding.followView.setFollow(mutual, follow == 2)
            }
        )
    }

    override fun initListener() {
        // follow 2 opens a menu to drop special status or unfollow. Otherwise, mutual -1 follows
        // directly via changeFollow(uid, 0), which sends add when follow is 0. Every other state
        // opens a menu offering special follow or unfollow.
        binding.followView.setOnClickListener { v: View? ->
            if (mutual == -1 || follow == 2) {
                if (follow == 2) {
                    XPopup.Builder(this)
                        .atView(binding.followView) // 依附于所点击的View，内部会自动判断在上方或者下方显示
                        .isDarkTheme(true) //设置为夜色主题
                        .asAttachList(
                            arrayOf("取消特别关注", "取消关注"),
                            null
                        ) { position, text ->
                            if (position == 0) {
                                cancelSpecialFollow(uid)
                            } else {
                                cancelFollow(uid)
                            }
                        }
                        .show()
                } else changeFollow(uid, 0)
            } else {
                XPopup.Builder(this)
                    .atView(binding.followView) // 依附于所点击的View，内部会自动判断在上方或者下方显示
                    .isDarkTheme(true) //设置为夜色主题
                    .asAttachList(
                        arrayOf("特别关注", "取消关注"),
                        null
                    ) { position, text ->
                        if (position == 0) {
                            changeFollow(uid, 1)
                        } else {
                            cancelFollow(uid)
                        }
                    }
                    .show()
            }
        }
    }

    override fun initView() {

    }

    /**
     * getUserInfo assigns uid from the intent before its request runs, so the fragment added next
     * receives that uid. Swapping these two calls would pass null.
     */
    override fun initData() {
        getUserInfo()
        FragmentUtils.add(
            supportFragmentManager,
            DynamicFragment.DynamicListFragment.newInstance("", uid), R.id.flContainer
        )
    }


    private fun getUserInfo() {
        uid = intent.getStringExtra("uid")
        val username = intent.getStringExtra("username")
        val observable = HttpRequest.post("profile")
            .param("checkuid", uid)
            .param("checkusername", username)
            .param("my_uid", UserDataHelper.getInstance().userInfo?.member_uid)
            .asRequest().compose(RxUtils.rxTranslate2Bean(JSONObject::class.java))
            .map {
                // If the info object or its space field is missing, this line throws, and RxJava
                // routes the exception to onError.
                JSONObject.parseObject((it["info"] as JSONObject)["space"].toString(), UserInfoDetail::class.java)
            }
        // The profile values overwrite follow and mutual, so the click listener starts from the
        // server's state.
        observable.transform(this).subscribeTo(
            onError = {
                hideLoadingView()
                ToastUtils.showShort("加载失败：${it.message}")
            },
            onSubscribe = { showLoadingView() },
            onNext = {
                hideLoadingView()
                binding.tvName.text = it.username
                binding.tvFollowNum.text = it.following.toString()
                binding.tvFanNum.text = it.follower.toString()
                binding.followView.setFollow(it.mutual, it.followed == 2)
                binding.ivAvatar.setAvatar(it.avatar, it.username)
                binding.ivTag.setImageResource(CommonUtils.getUserTag(it.group?.grouptitle))
                follow = it.followed
                mutual = it.mutual
            }
        )
    }
}
