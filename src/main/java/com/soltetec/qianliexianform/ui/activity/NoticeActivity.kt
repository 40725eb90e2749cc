/*
 * Builds a notification screen with two tabs, each a NoticeListFragment that requests notices of
 * one type and binds them to rows. initData creates the fragments and hands them, with titles, to
 * the tab layout and view pager. Each fragment fetches from "mynotice" using its type and the
 * current username, then fills rows through initHolder. Tapping a row opens ReviewDetailActivity
 * with the item converted to a ReviewModel. The type string set in newInstance controls both the
 * request and how initHolder chooses the text for each row.
 */
package com.soltetec.qianliexianform.ui.activity

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import com.alibaba.fastjson.JSONObject
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.soltetec.qianliexianform.R
import com.soltetec.qianliexianform.base.BaseBindingActivity
import com.soltetec.qianliexianform.base.ReviewListFragment
import com.soltetec.qianliexianform.databinding.ActivityNoticeBinding
import com.soltetec.qianliexianform.http.HttpRequest
import com.soltetec.qianliexianform.model.NoticeReply
import com.soltetec.qianliexianform.model.ReviewModel
import com.soltetec.qianliexianform.model.UserInfoModel
import com.soltetec.qianliexianform.ui.widget.UserAvatarView
import com.soltetec.qianliexianform.utils.arg
import com.soltetec.qianliexianform.utils.TimeUtils
import com.soltetec.qianliexianform.utils.UserDataHelper
import com.soltetec.qianliexianform.utils.databinding.ActivityDataBindingDelegate

import io.reactivex.Observable

class NoticeActivity : BaseBindingActivity() {
    private val binding by ActivityDataBindingDelegate<ActivityNoticeBinding>(ActivityNoticeBinding::class.java, this)

    override fun initView() {
    }

    override fun initListener() {
        binding.ivBack.setOnClickListener {
            finish()
        }
    }

    override fun initData() {
        // Titles pair with fragments by position, so the first title goes with "post" and the
        // second with "like"; keep both lists in the same order.
        val titles = arrayOf("回复", "消息")
        val fragments = arrayListOf<Fragment>(
            NoticeListFragment.newInstance("post"),
            NoticeListFragment.newInstance("like")
        )
        binding.tabLayout.setViewPager(binding.viewPager, titles, this, fragments)
    }

    class NoticeListFragment : ReviewListFragment<NoticeReply, String>() {
        /**
         * The arguments are ignored here because type is read through the arg delegate; this only
         * sets mClass to NoticeReply.
         */
        override fun getBundle(arguments: Bundle?) {
            mClass = NoticeReply::class.java
        }

        override fun getServiceData(): Observable<String> {
            // Page and page size are fixed at 1 and 10 ("ppp"), so every call asks for the same
            // first ten notices.
            return HttpRequest.post("mynotice")
                .param("username", UserDataHelper.instance.userInfo?.member_username)
                .param("type", type)
                .param("view", "mypost")
                .param("version", "1.0")
                .param("page", 1)
                .param("ppp", 10)
                .asRequest()
        }

        /**
         * Set only through newInstance and read by getServiceData and initHolder.
         */
        private var type: String by arg()
        override fun initItemLayout(): Int {
            return R.layout.adapter_notice_item
        }

        override fun onItemClick(): OnItemClickListener {
            return OnItemClickListener { adapter, view, position ->
                val item = mAdapter.getItem(position)
                // The item is serialized to JSON and parsed back as a ReviewModel, so only fields
                // whose names match carry over.
                ReviewDetailActivity.start(
                    context,
                    "",
                    item.tid,
                    JSONObject.parseObject(JSONObject.toJSONString(item), ReviewModel::class.java),
                    false
                )
            }
        }

        override fun initHolder(helper: BaseViewHolder, item: NoticeReply) {
            helper.getView<UserAvatarView>(R.id.ivAvatar).setAvatar(item.avatar, item.author)
            if (type == "post") {
                // For "post", the review text is the reply's post message, or the subject when
                // post is null.
                helper.setText(R.id.tvReview, if (item.post == null) item.subject else item.post.message)
                helper.setText(R.id.tvAction, item.content)
                helper.setText(R.id.tvUsername, item.author)
                helper.setText(R.id.tvReviewUsername, UserDataHelper.instance.userInfo?.member_username)
                // dateline is multiplied by 1000 before formatting; for example, 1700000000
                // becomes 1700000000000.
                helper.setText(R.id.tvTime, TimeUtils.formatReviewTime(item.dateline * 1000))
            } else {
                helper.setText(
                    R.id.tvReview,
                    if (item.from_idtype == "postreview") item.content else item.subject
                )
                helper.setText(
                    R.id.tvAction,
                    if (item.from_idtype == "recommend" || item.from_idtype == "postreview") "点赞了" else "收藏了"
                )
                helper.setText(R.id.tvUsername, item.author)
                helper.setText(R.id.tvReviewUsername, UserDataHelper.instance.userInfo?.member_username)
                helper.setText(R.id.tvTime, TimeUtils.formatReviewTime(item.dateline * 1000))
            }
        }

        companion object {
            fun newInstance(type: String?) = NoticeListFragment().apply {
                // A null type is stored as "", which matches no "post" check and so binds rows
                // through the else branch.
                this.type = type ?: ""
            }
        }


    }
}
