/*
 * A two-tab screen lists the users the current user follows and the users who follow them. Each
 * tab is a FollowListFragment built with a style string. That string picks the request parameter,
 * the list read from the response, the user opened on a row tap and the name shown. Follow actions
 * post to "follow" and show a loading view while they run. On success they patch the tapped row's
 * mutual and specialfollow fields in place and redraw only that row. The row's button and its
 * popup menu both read those two fields, so they stay in step.
 */
package com.soltetec.qianliexianform.ui.activity

import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnSelectListener
import com.soltetec.qianliexianform.R
import com.soltetec.qianliexianform.base.BaseBindingActivity
import com.soltetec.qianliexianform.base.ReviewListFragment
import com.soltetec.qianliexianform.databinding.ActivityNoticeBinding
import com.soltetec.qianliexianform.http.HttpRequest
import com.soltetec.qianliexianform.model.FollowResponse
import com.soltetec.qianliexianform.model.FollowUser
import com.soltetec.qianliexianform.ui.widget.FollowBtnTextView
import com.soltetec.qianliexianform.ui.widget.UserAvatarView
import com.soltetec.qianliexianform.utils.CommonUtils
import com.soltetec.qianliexianform.utils.UserDataHelper
import com.soltetec.qianliexianform.utils.arg
import com.soltetec.qianliexianform.utils.databinding.ActivityDataBindingDelegate
import com.soltetec.qianliexianform.utils.gone
import com.soltetec.qianliexianform.utils.subscribeTo
import com.soltetec.qianliexianform.utils.tool.RxUtils
import com.soltetec.qianliexianform.utils.tool.ToastUtils
import com.soltetec.qianliexianform.utils.transform
import com.soltetec.qianliexianform.utils.transformMsg
import com.soltetec.qianliexianform.utils.visible
import io.reactivex.Observable

/**
 * 关注/粉丝
 */
class FollowActivity : BaseBindingActivity() {

    override fun initData() {
        binding.ivBack.setOnClickListener {
            finish()
        }
    }

    override fun initView() {
        val titles = arrayOf("关注", "粉丝")
        // Tab order must match the titles. Each string is both the style sent to the
        // server and the key getData uses to pick the list.
        val fragments = arrayListOf<Fragment>(FollowListFragment.newInstance("following"),
                FollowListFragment.newInstance("follower"))
        // The titles array and the fragments list are matched by index, so the first tab is the
        // following list and the second is the follower list.
        binding.tabLayout.setViewPager(binding.viewPager, titles, this, fragments)
    }

    override fun initListener() {
    }


    class FollowListFragment : ReviewListFragment<FollowUser, FollowResponse>() {
        /**
         * This is set only through newInstance. Every branch in the fragment compares it with
         * "following", so any other value behaves like the follower tab.
         */
        private var type : String by arg()

        companion object {
            fun newInstance(type: String) : FollowListFragment {
                val fragment = FollowListFragment()
                fragment.type = type
                return fragment
            }
        }

        override fun getServiceData(): Observable<String> {
            // page and ppp come from the base list's paging fields. fuid is the logged-in user's
            // member_uid, or null when no user info is held.
            return HttpRequest.post("follow_list")
                    .param("style", type)
                    .param("page", mCurrentPage)
                    .param("ppp", mPageSize)
                    .param("status", 0)
                    .param("fuid", UserDataHelper.getInstance().userInfo?.member_uid)
                    .asRequest()
        }

        /**
         * A response missing the chosen list gives an empty mutable list instead of null, so the
         * page is treated as empty.
         */
        override fun getData(model: FollowResponse): MutableList<FollowUser> {
            return if (type == "following") {
                model.following ?: arrayListOf()
            } else {
                model.follower ?: arrayListOf()
            }
        }

        override fun getBundle(bundle: Bundle?) {
            // The bundle is ignored. The method only records the row and page types for the base
            // list.
            mClass = FollowUser::class.java
            mPageClass = FollowResponse::class.java
        }

        @Suppress("UNCHECKED_CAST")
        fun changeFollow(follow: Int, uid: String?, special: Int, position: Int) {
            // The op is "add" when follow is 0 or special is 1, and "del" otherwise. For example,
            // choosing 特别关注 passes special 1, so the op is add with special 1. The plain follow
            // tap passes follow 0 and special 0, so the op is add and special is null.
            val op =  if (follow == 0 || special == 1) "add" else "del"
            // The response is parsed as a string map because only its "mutual" entry is read on
            // success.
            HttpRequest.post("follow")
                    .param("fuid", uid)
                    .param("special", if (special == 0)  null else special)
                    .param("op", op)
                    .asRequest()
                    .compose(RxUtils.rxTranslate2Bean(HashMap::class.java as Class<HashMap<String, String>>))
                    .transform(this)
                    .subscribeTo({
                        // On failure the loading view is hidden and the error message is toasted.
                        // The row is left unchanged.
                        hideLoadingView()
                        ToastUtils.showShort("加载失败：${it.message}")
                    }, mOnSubscribe = {
                        showLoadingView()
                    }, mOnNext = {
                        hideLoadingView()
                        val data = mAdapter.getItem(position)
                        if (special == 1) {
                            // Any non-null map marks the row as a special follow, because every
                            // check elsewhere only tests specialfollow against null.
                            data.specialfollow = HashMap<String, String>()
                        }
                        data.mutual = it["mutual"]?.toInt() ?: 0
                        mAdapter.notifyItemChanged(position)
                    })
        }

        /**
         * This sends op "del" with no special value. The reply is only checked through
         * transformMsg, and its body is never read.
         */
        fun cancelFollow(uid: String?, position: Int) {
            HttpRequest.post("follow")
                    .param("fuid", uid)
                    .param("op", "del")
                    .asRequest()
                    .transformMsg(this)
                    .subscribeTo({
                        // On failure the row keeps its old state, so the button still shows what
                        // it showed before the tap.
                        hideLoadingView()
                        ToastUtils.showShort("加载失败：${it.message}")
                    }, mOnSubscribe = {
                        showLoadingView()
                    }, mOnNext = {
                        hideLoadingView()
                        val data = mAdapter.getItem(position)
                        data.mutual = -1
                        data.specialfollow = null
                        mAdapter.notifyItemChanged(position)
                    })
        }

        @Suppress("UNCHECKED_CAST")
        fun cancelSpecialFollow(uid: String?, position: Int) {
            // Sending special 2 with op "add" removes the special follow but keeps the plain
            // follow. That is why the row's mutual is refreshed from the reply rather than reset.
            HttpRequest.post("follow")
                    .param("fuid", uid)
                    .param("special", 2)
                    .param("op", "add")
                    .asRequest()
                    .compose(RxUtils.rxTranslate2Bean(HashMap::class.java as Class<HashMap<String, String>>))
                    .transform(this)
                    .subscribeTo({
                        hideLoadingView()
                        ToastUtils.showShort("加载失败：${it.message}")
                    }, mOnSubscribe = {
                        showLoadingView()
                    }, mOnNext = {
                        hideLoadingView()
                        val data = mAdapter.getItem(position)
                        data.specialfollow = null
                        data.mutual = it["mutual"]?.toInt() ?: 0
                        mAdapter.notifyItemChanged(position)
                    })
        }

        override fun onItemClick(): com.chad.library.adapter.base.listener.OnItemClickListener? {
            return OnItemClickListener { _, _, position ->
                val data = mAdapter.getItem(position)
                // Opens the user the row shows: the followed one, or in the follower tab the follower.
                if (type == "following") UserDetailActivity.start(context, data.followuid, data.fusername)
                else UserDetailActivity.start(context, data.uid, data.username)
            }
        }

        override fun onItemChildClick(): OnItemChildClickListener? {
            // A button tap chooses one of three paths. A followed row that is not special gets the
            // 特别关注 / 取消关注 menu. A special row gets the 取消特别关注 / 取消关注 menu. A row with mutual -1
            // and no special follows directly.
            return OnItemChildClickListener { _, view, position ->
                val data = mAdapter.getItem(position)
                if (data.mutual != -1 && data.specialfollow == null) {
                    XPopup.Builder(context)
                            .atView(view)
                            .isDarkTheme(true)
                            .asAttachList(arrayOf("特别关注", "取消关注"), null, object : OnSelectListener {
                                override fun onSelect(pos: Int, text: String?) {
                                    if (pos == 0) {
                                        // The row's follow value is passed through, but with
                                        // special 1 the op is always add. All follow requests send
                                        // profile.uid, not the followuid or uid used to open a
                                        // user.
                                        this@FollowListFragment.changeFollow(data.follow, data.profile?.uid, 1, position)
                                    } else {
                                        this@FollowListFragment.cancelFollow(data.profile?.uid, position)
                                    }
                                }

                            })
                            .show()
                } else if (data.specialfollow != null) {
                    XPopup.Builder(context)
                            .atView(view)
                            .isDarkTheme(true)
                            .asAttachList(arrayOf("取消特别关注", "取消关注"), null, object : OnSelectListener {
                                override fun onSelect(pos: Int, text: String?) {
                                    if (pos == 0) {
                                        this@FollowListFragment.cancelSpecialFollow(data.profile?.uid, position)
                                    } else {
                                        this@FollowListFragment.cancelFollow(data.profile?.uid, position)
                                    }
                                }

                            })
                            .show()
                } else {
                    // Passing follow 0 and special 0 forces op "add" with no special value.
                    this@FollowListFragment.changeFollow(0, data.profile?.uid, 0, position)
                }
            }
        }

        /**
         * follow is derived from specialfollow: 1 when it is null and 2 when it is set. This
         * overwrites whatever value the server sent.
         */
        override fun doSomethingWithData(data: MutableList<FollowUser>) {
            data.forEach {
                if (it.specialfollow == null) {
                    it.follow = 1
                } else {
                    it.follow = 2
                }
            }
        }

        override fun initRecyclerView(rv: RecyclerView) {
            // Registering followView as a child click view is what routes button taps to
            // onItemChildClick instead of onItemClick.
            mAdapter.addChildClickViewIds(R.id.followView)
        }

        override fun initItemLayout(): Int {
            return R.layout.adapter_follow_user_item
        }

        /**
         * The nickname and avatar name come from fusername in the following tab and from username
         * in the follower tab. The avatar image is follow_avatar in both tabs.
         */
        override fun initHolder(holder: BaseViewHolder, item: FollowUser) {
            val avatarView = holder.getView<UserAvatarView>(R.id.ivAvatar)
            if (type == "following") {
                avatarView.setAvatar(item.follow_avatar, item.fusername)
                holder.setText(R.id.tvNickname, item.fusername)
            } else {
                holder.setText(R.id.tvNickname, item.username)
                avatarView.setAvatar(item.follow_avatar, item.username)
            }
            holder.setImageResource(R.id.ivTag, CommonUtils.getUserTag(item.profile?.grouptitle))
            val followView = holder.getView<FollowBtnTextView>(R.id.followView)
            // The button state uses the same two fields the popup logic checks. Because of this,
            // notifyItemChanged after a follow action redraws the button to match the new menu.
            followView.setFollow(item.mutual, item.specialfollow != null)
            holder.setText(R.id.tvFanNum, "粉丝" + item.follow_follower_count)
            holder.setText(R.id.tvCredits, "积分" + item.profile?.credits)
            holder.setText(R.id.tvWeifeng, "威望" + item.extcredits1)
            holder.setText(R.id.tvJinqian, "金钱" + item.extcredits2)
            val tvLastPostTitle = holder.getView<TextView>(R.id.tvLastPostTitle)
            // A null or blank recentnote hides the last-post line. Because rows are recycled, the
            // visible() branch is needed to show it again.
            if (item.recentnote.isNullOrBlank()) {
                tvLastPostTitle.gone()
            } else {
                tvLastPostTitle.visible()
                tvLastPostTitle.text = item.recentnote
            }
        }
    }

    /**
     * initData and initView read this view binding to wire the back button and the tab pager.
     */
    private val binding: ActivityNoticeBinding by ActivityDataBindingDelegate(ActivityNoticeBinding::class.java, this)
}
