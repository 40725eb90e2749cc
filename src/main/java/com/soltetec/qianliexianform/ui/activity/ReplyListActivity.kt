/*
 * Shows one post and the list of replies that quote it, and lets the user reply, like, edit,
 * delete, block or report from that list. The activity hosts a nested fragment, built from the
 * intent's "pid" extra, which pages through replies and hands the first page's top post back
 * through OnLoadDataListener. The activity holds the reply target in currReviewModel and currPid.
 * The bottom-bar tap sets them to the top post, and a row's reply button sets them to that row.
 * The send button and the full-screen reply both read them. After a successful send, or an OK
 * result from the full-screen reply, the activity calls the fragment's startRefresh. Each row
 * renders its message as HTML in a WebView; all rows share one JavaScript bridge and one pair of
 * clients.
 */
package com.soltetec.qianliexianform.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.util.SmartGlideImageLoader
import com.soltetec.qianliexianform.MyApplication
import com.soltetec.qianliexianform.R
import com.soltetec.qianliexianform.base.BaseBindingActivity
import com.soltetec.qianliexianform.base.ReviewListFragment
import com.soltetec.qianliexianform.databinding.ActivityReplyListBinding
import com.soltetec.qianliexianform.http.API
import com.soltetec.qianliexianform.http.ApiException
import com.soltetec.qianliexianform.http.Http
import com.soltetec.qianliexianform.http.HttpRequest
import com.soltetec.qianliexianform.http.HttpUtils
import com.soltetec.qianliexianform.http.ServerException
import com.soltetec.qianliexianform.listener.ImageClickJSBridge
import com.soltetec.qianliexianform.listener.OnReplyClickListener
import com.soltetec.qianliexianform.model.ReplyResponse
import com.soltetec.qianliexianform.model.ResponseModel
import com.soltetec.qianliexianform.model.ReviewModel
import com.soltetec.qianliexianform.ui.widget.UserAvatarView
import com.soltetec.qianliexianform.utils.AppConstant
import com.soltetec.qianliexianform.utils.CommonUtils
import com.soltetec.qianliexianform.utils.FileUtils
import com.soltetec.qianliexianform.utils.FragmentUtils
import com.soltetec.qianliexianform.utils.LogUtils
import com.soltetec.qianliexianform.utils.TimeUtils
import com.soltetec.qianliexianform.utils.UserDataHelper
import com.soltetec.qianliexianform.utils.arg
import com.soltetec.qianliexianform.utils.databinding.ActivityDataBindingDelegate
import com.soltetec.qianliexianform.utils.gone
import com.soltetec.qianliexianform.utils.invisible
import com.soltetec.qianliexianform.utils.subscribeTo
import com.soltetec.qianliexianform.utils.textColor
import com.soltetec.qianliexianform.utils.tool.KeyboardUtils
import com.soltetec.qianliexianform.utils.tool.ToastUtils
import com.soltetec.qianliexianform.utils.transform
import com.soltetec.qianliexianform.utils.transformMsg
import com.soltetec.qianliexianform.utils.visible
import com.soltetec.qianliexianform.livedata.BlockUserLiveData
import io.reactivex.Observable
import java.net.URLEncoder
import java.util.regex.Pattern

/**
 * Screen for the quote list of one post. The post id arrives as the "pid" extra written by start.
 */
class ReplyListActivity : BaseBindingActivity() {
    private val binding by ActivityDataBindingDelegate(ActivityReplyListBinding::class.java, this)
    /**
     * Created in initView. Send success and onActivityResult reach it through safe calls, so they
     * do nothing before initView runs.
     */
    private var fragment: ReplyListFragment? = null
    /**
     * Post being replied to. Set to the top post by the bottom-bar tap, or to a row by
     * onReplyClicked. Until either happens it is null, and a send goes out with null tid, pid and
     * author fields.
     */
    private var currReviewModel: ReviewModel? = null
    /**
     * Filled by onLoadReview when page 1 arrives with a post. It stays null if the bottom bar is
     * tapped before that.
     */
    private var topReviewModel: ReviewModel? = null
    /**
     * Post id passed to the full-screen reply; it falls back to "" there when null.
     */
    private var currPid: String? = null

    /**
     * Wires the keyboard-driven bottom bar, the full-screen button, the reply entry and the send
     * button.
     */
    override fun initListener() {
        KeyboardUtils.registerSoftInputChangedListener(this) {
            // The listener receives the reported soft-input height. Above 100 the edit row
            // replaces the action row, and at 100 or below the action row returns.
            if (it > 100) {
                binding.reply.llBottom.gone()
                binding.reply.llEdit.visible()
            } else {
                binding.reply.llBottom.visible()
                binding.reply.llEdit.gone()
            }
        }
        binding.reply.ivFullReply.setOnClickListener {
            goFullReview()
        }
        binding.reply.llReview.setOnClickListener {
            // Logged-in users get the top post as reply target, the intent pid, an emptied box and
            // the keyboard. Others are sent to login.
            if (UserDataHelper.getInstance().isLogin) {
                currPid = intent.getStringExtra("pid")
                binding.reply.etContent.setText("")
                binding.reply.etContent.requestFocus()
                currReviewModel = topReviewModel
                KeyboardUtils.showSoftInput(binding.reply.etContent)
            } else LoginActivity.start(this, true)
        }
        binding.reply.ivSend.setOnClickListener {
            val content = binding.reply.etContent.text.toString()
            // Blank or whitespace-only text is dropped without any message.
            if (content.isBlank())
                return@setOnClickListener
            val userInfo = UserDataHelper.getInstance().userInfo
            val model = currReviewModel
            // Builds the quoted header as author, current time and quote text. A quote over 50
            // characters is cut to its first 50 plus "...", so an 80-character quote becomes 53
            // characters. A quote of exactly 50 characters is kept whole.
            val repquote = if ((model?.for_quote?.length ?: 0) > 50) String.format(
                "%s 回复与 %s\n%s",
                model?.author ?: "",
                TimeUtils.formatTime4(System.currentTimeMillis()),
                (model?.for_quote?.substring(0, 50) ?: "") + "..."
            ) else
                String.format(
                    "%s 回复与 %s\n%s",
                    model?.author ?: "",
                    TimeUtils.formatTime4(System.currentTimeMillis()),
                    model?.for_quote ?: ""
                )
            // Without stored user info nothing is sent, and only a toast is shown.
            if (userInfo != null) {
                // Sends with htmlOn 0, an empty attachment field and reply 1, so the target's pid
                // is included in the request.
                sendReply(
                    userInfo.member_uid,
                    userInfo.member_username,
                    model?.tid,
                    0,
                    userInfo.auth,
                    userInfo.authkey,
                    userInfo.formhash,
                    content,
                    "",
                    repquote,
                    model?.authorid,
                    model?.pid,
                    model?.username,
                    model?.avatar,
                    model?.dbdateline?.toString(),
                    model?.for_quote,
                    1
                )
            } else {
                ToastUtils.showShort("Send failed:not login")
            }
        }
    }

    /**
     * Posts a reply through the Http service and turns the parsed messageval into
     * refresh-and-clear or a toast. The keyboard is hidden first, so the loading view is not
     * covered.
     */
    private fun sendReply(
        uid: String?, username: String?, tid: String?, htmlOn: Int, auth: String?, authkey: String?, formhash: String?, content: String,
        userFile: String?, repquote: String?, authorId: String?, pid: String?, authorUsername: String?, authorAvatar: String?, authorTime: String?,
        authorContent: String?, reply: Int
    ) {
        KeyboardUtils.hideSoftInput(this)
        // Only "\n" is turned into "<br>" before URL encoding. For example, "a\nb" is sent as the
        // encoded form of "a<br>b".
        val matcher = Pattern.compile("\n").matcher(content)
        // The extra token is the current Unix time in seconds followed by HttpUtils.md5 of a fixed
        // string. The pid argument is sent only when reply is non-zero, otherwise null.
        Http.getService().reply(
            API.BASE_URL, "sendreply", username, uid, tid, htmlOn, auth, authkey, formhash, "", "yes", "",
            URLEncoder.encode(matcher.replaceAll("<br>"), "UTF-8"), "", userFile, repquote, authorId,
            "${System.currentTimeMillis() / 1000}" + HttpUtils.md5("27"),
            if (reply == 0) null else pid, reply, 1
        ).map {
            // The raw response string is parsed into ResponseModel before transform, so a parse
            // failure reaches the error callback below.
            JSON.parseObject(it, ResponseModel::class.java)
        }.transform(this)
            .subscribeTo({
                // Error path: the loading view is removed, and the exception message is shown
                // after a fixed prefix.
                hideLoadingView()
                ToastUtils.showShort("评论失败：" + it.message)
            }, onSubscribe = {
                showLoadingView()
            }, onSuccess = {
                hideLoadingView()
                if (it.message.messageval == "post_reply_succeed") {
                    // On "post_reply_succeed" the list reloads and the draft is cleared. Flood
                    // control, text too short and any other code each produce their own toast.
                    fragment?.startRefresh()
                    binding.reply.etContent.setText("")
                    KeyboardUtils.hideSoftInput(binding.reply.etContent)
                } else if (it.message.messageval == "post_flood_ctrl") {
                    ToastUtils.showShort("发送过快，请稍后再试")
                } else if (it.message.messageval == "post_message_tooshort") {
                    ToastUtils.showShort("内容太短")
                } else {
                    ToastUtils.showShort("评论失败：" + it.message.messageval)
                }
            })
    }

    /**
     * Opens the full-screen editor with the current draft, reply target and a quote header. It
     * uses the same 50-character cut as the send button, but with an English header format.
     */
    private fun goFullReview() {
        val model = currReviewModel
        val repquote = if ((model?.for_quote?.length ?: 0) > 50) String.format(
            "%s replied at %s\n%s",
            model?.author ?: "",
            TimeUtils.formatTime4(System.currentTimeMillis()),
            (model?.for_quote?.substring(0, 50) ?: "") + "..."
        ) else
            String.format(
                "%s replied at %s\n%s",
                model?.author ?: "",
                TimeUtils.formatTime4(System.currentTimeMillis()),
                model?.for_quote ?: ""
            )
        // The draft text travels with the editor, and onActivityResult clears it only when the
        // editor returns OK on request 1.
        FullReplyActivity.start(
            this,
            binding.reply.etContent.text.toString(),
            this.currPid ?: "",
            model,
            repquote,
            1, 1
        )
    }

    // The full-screen reply above comes back here (request 1), as it does to the thread's detail.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request code or a cancelled result leaves both the list and the draft
        // untouched.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            fragment?.startRefresh()
            binding.reply.etContent.setText("")
        }
    }

    /**
     * Hides the page controls, sets the title, and builds the fragment for the intent pid, or ""
     * when it is absent. Listeners are set before the fragment is added, so the first load can
     * already report the top post.
     */
    override fun initView() {
        binding.reply.ivNextPage.gone()
        binding.reply.ivPrePage.gone()
        binding.reply.tvPageInfo.gone()
        binding.toolBar.tvTitle.text = "引用详情"
        // The intent pid is read again here and in the bottom-bar tap, so both use the same id.
        fragment = ReplyListFragment.newInstance(intent.getStringExtra("pid") ?: "")
        fragment!!.setListener(object : OnReplyClickListener {
            // y is the on-screen top of the tapped row's divider. After a 500 ms delay that lets
            // the keyboard open, the list scrolls by y minus the container's on-screen top. With
            // the divider at 1200 and the container at 200, the scroll is 1000 px, which brings
            // the divider to the container's top.
            override fun onReplyClicked(y: Int, model: ReviewModel?) {
                currPid = model?.pid
                currReviewModel = model
                binding.reply.etContent.requestFocus()
                KeyboardUtils.showSoftInput(binding.reply.etContent)
                binding.reply.etContent.postDelayed({
                    val loc = IntArray(2)
                    binding.container.getLocationOnScreen(loc)
                    LogUtils.logD("container y: " + loc[1])
                    fragment!!.recyclerViewScroll(loc[1], y)
                }, 500)
            }

            override fun onMoreActionClicked(model: ReviewModel?, view: View, position: Int) {
            }

            override fun goSingleReview(pid: String) {
            }
        }, object : ReplyListFragment.OnLoadDataListener {
            // Called only for page 1 when the response carries a post, before its dateline is
            // formatted.
            override fun onLoadReview(model: ReviewModel) {
                topReviewModel = model
            }
        })
        FragmentUtils.add(supportFragmentManager, fragment!!, R.id.flContainer)
    }

    override fun initData() {
    }

    /**
     * Paged list of replies quoting one post, with the post itself as a distinct top row on page
     * 1.
     */
    class ReplyListFragment : ReviewListFragment<ReviewModel, ReplyResponse>() {

        /**
         * Set by newInstance before the fragment is added, and sent as the request's "pid".
         */
        private var pid: String by arg()
        private var listener: OnReplyClickListener? = null
        private var reviewListener: OnLoadDataListener? = null
        private var popupMenu: PopupMenu? = null

        /**
         * Both listeners must be set before the first load, or the top post is never reported to
         * the activity.
         */
        fun setListener(listener: OnReplyClickListener, reviewListener: OnLoadDataListener) {
            this.listener = listener
            this.reviewListener = reviewListener
        }

        /**
         * Scrolls by editY minus y; a positive difference moves the content up.
         */
        fun recyclerViewScroll(y: Int, editY: Int) {
            mRecyclerView.scrollBy(0, editY - y)
        }

        override fun enableMultiAdapter(): Boolean {
            return true
        }

        /**
         * Page number and page size come from the base list's current paging state.
         */
        override fun getServiceData(): Observable<String> {
            return HttpRequest.post("get_comment_quote_list")
                    .param("pid", pid)
                    .param("page", mCurrentPage)
                    .param("pagelimit", mPageSize)
                    .asRequest()
        }

        /**
         * On page 1 with a post present, the post is tagged TOP_TYPE, reported, given a formatted
         * dateline from add_time in seconds times 1000, and placed first. Quote entries are tagged
         * REVIEW_TYPE. A null quote_list adds nothing, so page 1 may hold only the post, and later
         * pages hold quotes only.
         */
        override fun getData(model: ReplyResponse): List<ReviewModel> {
            val list = arrayListOf<ReviewModel>()
            val post = model.post
            if (mCurrentPage == 1 && post != null) {
                post.setItemType(TOP_TYPE)
                this.reviewListener?.onLoadReview(post)
                post.dateline = TimeUtils.formatReviewTime(post.add_time * 1000)
                list.add(post)
            }
            model.quote_list?.forEach {
                it.setItemType(REVIEW_TYPE)
            }
            list.addAll(model.quote_list ?: arrayListOf())
            return list
        }


        /**
         * Uses the type stored on the item, or 1 when the item is null.
         */
        override fun initItemType(t: ReviewModel?): Int {
            return t?.itemType ?: 1
        }

        /**
         * Maps each item type to its row layout; the top row uses a separate WebView layout.
         */
        override fun registerItemType(multiTypeDelegate: BaseMultiTypeDelegate<ReviewModel>) {
            multiTypeDelegate.addItemType(TOP_TYPE, R.layout.adapter_reply_top_webview_item)
            multiTypeDelegate.addItemType(REVIEW_TYPE, R.layout.adapter_reply_item)
        }

        override fun doSomethingWithData(list: List<ReviewModel>) {
        }

        /**
         * Sends a "support" vote for the row's post. On "thread_poll_succeed" it sets status to 1
         * and, since status is then 1, adds one to support before redrawing that row.
         * "noreply_voted_error" shows the already-liked toast, and any other code shows the
         * server's messagestr.
         */
        private fun doLike(model: ReviewModel, position: Int) {
            HttpRequest.post("postreview")
                    .param("tid", model.tid ?: "")
                    .param("pid", model.pid ?: "")
                    .param("do", "support")
                    .asRequest()
                    .map {
                        JSON.parseObject(it, ResponseModel::class.java)
                    }
                    .transform(this)
                    .subscribe({
                        // RxJava subscribe here takes onNext, onError, onComplete and onSubscribe
                        // in order. The last one shows the loading view before the request starts.
                        hideLoadingView()
                        if (it.message.messageval == "thread_poll_succeed") {
                            model.status = 1
                            if (model.status == 1) model.support += 1 else model.support -= 1
                            mAdapter.notifyItemChanged(position)
                        } else if (it.message.messageval == "noreply_voted_error") {
                            ToastUtils.showShort("你已经点赞过了")
                        } else {
                            ToastUtils.showShort(it.message.messagestr)
                        }
                    }, {
                        // Errors are mapped through ApiException.handleException, so the toast
                        // shows its message rather than the raw throwable's.
                        val ex = ApiException.handleException(it)
                        hideLoadingView()
                        ToastUtils.showShort("点赞失败：" + ex.message)
                        if (it is ServerException) {
                            ex
                        }
                    }, {

                    }) {
                        showLoadingView()
                    }
        }

        /**
         * Reacts only to the child views registered in initRecyclerView. The row model is read
         * from the adapter at the clicked position.
         */
        override fun onItemChildClick(): OnItemChildClickListener? {
            return OnItemChildClickListener { adapter, view, position ->
                val model = mAdapter.getItem(position)
                when (view.id) {
                    R.id.llLike -> {
                        doLike(model, position)
                    }
                    R.id.llReview -> {
                        // The divider must belong to a bound, visible row; getViewByPosition
                        // returning null here throws. Its screen y is what onReplyClicked uses to
                        // scroll.
                        val line = mAdapter.getViewByPosition(position, R.id.line)!!
                        val loc = IntArray(2)
                        line.getLocationOnScreen(loc)
                        listener?.onReplyClicked(loc[1], model)
                    }
                    R.id.ivMore -> {
                        openPopMenu(model, view, position)
                    }
                }
            }
        }

        /**
         * Builds the row's action menu. Edit and delete show only when the logged-in uid equals
         * the row's author id, and block and report show only when they differ. When no user is
         * stored, the uid side is null.
         */
        private fun openPopMenu(model: ReviewModel?, view: View, position: Int) {
            val userInfo = UserDataHelper.getInstance().userInfo
            popupMenu = PopupMenu(context, view)
            popupMenu!!.inflate(R.menu.review_more_action_menu)
            popupMenu?.menu?.findItem(R.id.edit)
                    ?.setVisible(UserDataHelper.getInstance().userInfo?.member_uid == model?.authorid)
            popupMenu?.menu?.findItem(R.id.delete)
                    ?.setVisible(UserDataHelper.getInstance().userInfo?.member_uid == model?.authorid)
            popupMenu?.menu?.findItem(R.id.block)
                    ?.setVisible(userInfo?.member_uid != model?.authorid)
            popupMenu?.menu?.findItem(R.id.report)
                    ?.setVisible(userInfo?.member_uid != model?.authorid)
            popupMenu!!.setOnMenuItemClickListener {
                when (it.itemId) {
                    // Blocks the row's author. If that author also wrote the first item, the
                    // position is posted to BlockUserLiveData and the activity closes. Otherwise
                    // every row by that author is removed by rebuilding the adapter list.
                    R.id.block ->
                        HttpRequest.post("add_user_shield")
                                .param("shield_uid", model?.authorid)
                                .param("type", "add")
                                .asRequest()
                                .transformMsg(this)
                                .subscribeTo({
                                    hideLoadingView()
                                    ToastUtils.showShort("屏蔽失败：" + it.message)
                                }, onSubscribe = {
                                    showLoadingView()
                                }, onSuccess = {
                                    hideLoadingView()
                                    if (model?.authorid == mAdapter.getItemOrNull(0)?.authorid) {
                                        //finish掉自己
                                        BlockUserLiveData.get().value = position
                                        activity?.finish()
                                    } else {
                                        val temp = arrayListOf<ReviewModel>()
                                        mAdapter.data.forEach {
                                            if (it.authorid != model?.authorid) temp.add(it)
                                        }
                                        mAdapter.setList(temp)
                                    }
                                })
                    // Asks for confirmation first and then deletes the post by pid. On success it
                    // removes the row at the position captured when the menu opened.
                    R.id.delete ->
                        XPopup.Builder(context)
                                .isDarkTheme(true)
                                .asConfirm("提示", "确定删除吗？") {
                                    HttpRequest.post("post_del")
                                            .param("id", model?.pid)
                                            .param("type", "post")
                                            .asRequest()
                                            .transformMsg(this)
                                            .subscribeTo({
                                                hideLoadingView()
                                                ToastUtils.showShort("删除失败：" + it.message)
                                            }, onSubscribe = {
                                                showLoadingView()
                                            }, onSuccess = {
                                                hideLoadingView()
                                                ToastUtils.showShort("删除成功")
                                                mAdapter.removeAt(position)
                                            })
                                }.show()
                    // Reporting needs a stored user; otherwise login opens. pid, tid and fid are
                    // passed as they are, even if null.
                    R.id.report ->
                        context?.run {
                            if (userInfo != null) {
                                ReportReviewActivity.start(this, model?.pid, model?.tid, model?.fid)
                            } else LoginActivity.start(this, true)
                        }
                    // Opens the editor from this fragment with request code 3, which
                    // onActivityResult handles. The last argument is false for position 0, the top
                    // post, and true for every other row.
                    R.id.edit -> {
                        model?.run {
                            if (position == 0) {
                                EditReviewActivity.start(
                                    this@ReplyListFragment,
                                    model.pid,
                                    model.tid,
                                    3,
                                    false
                                )
                            } else {
                                EditReviewActivity.start(
                                    this@ReplyListFragment,
                                    model.pid,
                                    model.tid,
                                    3,
                                    true
                                )
                            }
                        }
                    }
                    else -> return@setOnMenuItemClickListener false
                }
                // Returning true marks the item as handled; unknown ids return false above.
                return@setOnMenuItemClickListener true
            }
            popupMenu!!.show()
        }

        /**
         * Registers which child views route clicks to onItemChildClick.
         */
        override fun initRecyclerView(recyclerView: RecyclerView) {
            mAdapter.addChildClickViewIds(R.id.ivMore, R.id.llLike, R.id.llReview)
        }

        /**
         * The layout comes from registerItemType because the multi-type adapter is enabled, so no
         * single item layout is given.
         */
        override fun initItemLayout(): Int {
            return -1
        }

        /**
         * Sets the classes that the base list uses to parse items and each page response.
         */
        override fun getBundle(arguments: Bundle?) {
            mClass = ReviewModel::class.java
            mPageClass = ReplyResponse::class.java
        }

        /**
         * Request 3 with an OK result reloads the list after an edit; other codes are ignored.
         */
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            if (resultCode == Activity.RESULT_OK) {
                when (requestCode) {
                    3 -> {
                        //编辑评论
                        refreshData()
                    }
                }
            }
        }

        /**
         * Binds both row types. Both layouts must therefore contain the avatar, text, like,
         * reply-count and WebView ids.
         */
        override fun initHolder(helper: BaseViewHolder, item: ReviewModel) {
            helper.getView<UserAvatarView>(R.id.ivAvatar).setAvatar(item.avatar, item.author)
            helper.setText(R.id.tvNickname, item.author)
                .setImageResource(R.id.ivTag, CommonUtils.getUserTag(item.grouptitle ?: ""))
                .setText(R.id.tvTime, item.dateline)
            val webView = helper.getView<WebView>(R.id.webView)
            webView.setBackgroundColor(Color.TRANSPARENT)
            webView.isHorizontalScrollBarEnabled = false
            webView.isVerticalScrollBarEnabled = false
            // The message's newlines become "<br>" and the result is rendered in the row's WebView
            // at 17 px.
            val matcher = Pattern.compile("\n").matcher(item.message)
            val html = matcher.replaceAll("<br>")
            setHtml(webView, html, 17)
            val ivLike = helper.getView<ImageView>(R.id.ivLike)
            val tvLikeNum = helper.getView<TextView>(R.id.tvLikeNum)
            // A zero like count is made invisible and keeps its space, while a zero reply count
            // below is fully gone.
            if (item.support == 0) tvLikeNum.invisible() else {
                tvLikeNum.visible()
                tvLikeNum.text = item.support.toString()
            }
            if (item.status == 1) {
                ivLike.setImageResource(R.mipmap.ic_liked)
                tvLikeNum.textColor(R.color.mainColor)
            } else {
                ivLike.setImageResource(R.mipmap.ic_do_like)
                tvLikeNum.textColor(R.color.white40)
            }
            val tvReplyNum = helper.getView<TextView>(R.id.tvReplyNum)
            if (item.replies == 0) tvReplyNum.gone() else {
                tvReplyNum.visible()
                tvReplyNum.text = item.replies.toString()
            }
            // Only the top row gets the total quote count, taken from its replies field.
            if (item.itemType == TOP_TYPE) {
                helper.setText(R.id.tvReplyCount, "共" + item.replies + "次引用")
            }
        }

        //渲染webview
        private fun setHtml(webView: WebView, html: String, textSize: Int) {
            // Reconfigures the WebView, then loads style, click script and message as one string
            // with a null base URL. The page therefore has no origin for relative links.
            setUpWebView(webView)
            val style =
                "<style>img{width: 100%;display: block;}a:link{color: #007AFF;}body{margin:0px;padding:0px;font-size:" + textSize.toString() + "px;line-height:21px;}*{background:rgba(255,255,255,0);color:rgba(255,255,255,0.70)}</style>"
            // The click script is read from the ClickEvent.js asset once and cached in
            // AppConstant. Later rows reuse the cached text.
            if (AppConstant.CLICK_EVENT_JS.isBlank()) {
                val inputStream = resources.assets.open("ClickEvent.js")
                AppConstant.CLICK_EVENT_JS = FileUtils.inputStream2String(inputStream, "utf-8")
            }
            val clickEventScript = AppConstant.CLICK_EVENT_JS
            val content = String.format("%s%s%s", style, clickEventScript, html)
            webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null)
            webView.isFocusable = true
            webView.isFocusableInTouchMode = true
        }

        /**
         * Applies the shared bridge, clients and settings to one WebView. The bridge and clients
         * are created on the first call and reused for every later row.
         */
        private fun setUpWebView(webView: WebView) {
            webView.isHorizontalFadingEdgeEnabled = false
            webView.isVerticalFadingEdgeEnabled = false
            webView.overScrollMode = WebView.OVER_SCROLL_NEVER
            // Every touch requests focus. Returning true on ACTION_MOVE consumes drag events, so
            // the WebView itself does not scroll while taps still reach it.
            webView.setOnTouchListener { v, event ->
                v.requestFocus()
                return@setOnTouchListener event.action == MotionEvent.ACTION_MOVE
            }
            // 与js交互
            if (jsBridge == null) {
                // One bridge per fragment handles image, avatar and review clicks from every row's
                // page, exposed to scripts as "OpenImageBridge".
                jsBridge = ImageClickJSBridge()
                jsBridge!!.setListener(object : ImageClickJSBridge.OnImageClickListener {
                    override fun onReviewClick(pid: String?) {
                        if (!pid.isNullOrBlank()) {
                        }
                    }

                    override fun onAvatarClick(uid: String?) {
                        // An avatar tap only prompts login when nobody is logged in; for a
                        // logged-in user it does nothing.
                        if (uid != null && !UserDataHelper.getInstance().isLogin) {
                            context?.let { LoginActivity.start(it, true) }
                        }
                    }

                    // Each entry is "id,refer,url", and entries without exactly three fields are
                    // skipped. For example, with ["null,null,a.jpg","5,1,b.jpg"], tapping b.jpg
                    // finds index 2, so currPosition is 1 and refer "1" leads to no action.
                    override fun onImageClick(array: Array<String>, url: String) {
                        var isFind = false
                        var index = 0
                        for (item in array) {
                            index++
                            val strings = item.split(",").toTypedArray()
                            if (strings.size == 3) {
                                if (url == strings[2]) {
                                    isFind = true
                                    break
                                }
                            }
                        }
                        // index counts entries from 1, so subtracting 1 gives the array slot. -1
                        // means the url matched nothing, and nothing is shown.
                        val currPosition = if (isFind) index - 1 else -1
                        if (currPosition < 0)
                            return
                        val datas = array[currPosition].split(",").toTypedArray()
                        if (datas.size != 3)
                            return
                        val refer = datas[1]
                        val id = datas[0]
                        when {
                            // The gallery collects only entries whose id and refer are both
                            // "null". If only one of them is "null", the tapped url is not in the
                            // list and position stays 0, the first image. In the example above,
                            // tapping a.jpg gives images [a.jpg] at position 0.
                            id == "null" || refer == "null" -> {
                                val images: MutableList<String> = ArrayList()
                                for (item in array) {
                                    val strings = item.split(",").toTypedArray()
                                    if (strings.size == 3) {
                                        if (strings[0] == "null" && strings[1] == "null")
                                            images.add(strings[2])
                                    }
                                }
                                var position = 0
                                for (i in images.indices) {
                                    if (images[i] == url) {
                                        position = i
                                        break
                                    }
                                }
                                if (images.size == 1) {
                                    toImageShow(images, position)
                                } else {
                                    toImageShow(images, position)
                                }
                            }
                            refer == "1" -> {
                            }
                            refer == "2" -> {
                            }
                            refer == "3" -> {
                            }
                        }
                    }
                })
            }
            if (chromeClient == null) {
                chromeClient = MyWebChromeClient()
            }
            if (webviewClient == null) {
                webviewClient = MyWebViewClient()
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // On API 19 and above this turns off remote debugging for all WebViews in the
                // process, not just this one.
                WebView.setWebContentsDebuggingEnabled(false)
            }
            webView.setWebChromeClient(chromeClient)
            webviewClient?.let { webView.setWebViewClient(it) }
            jsBridge?.let { webView.addJavascriptInterface(it, "OpenImageBridge") }
            val settings = webView.settings
            // JavaScript must stay enabled, or the click script and bridge never run.
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            //是否支持webview缩放倍数（无效）
            settings.setSupportZoom(false)
            //设置适应Html的layout方式
            settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            //利用webview缩小显示页面，缩小至屏幕大小
            settings.loadWithOverviewMode = true
            // Cached resources are used even when stale, and the network is tried only when
            // nothing is cached.
            settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        }

        /**
         * A single image opens the single viewer, and any other count opens the paged viewer at
         * position. A null list shows nothing.
         */
        private fun toImageShow(images: List<String>?, position: Int) {
            if (images != null) {
                if (images.size == 1) {
                    XPopup.Builder(context)
                        .asImageViewer(null, images[0], SmartGlideImageLoader())
                        .show()
                } else {
                    XPopup.Builder(context)
                        .asImageViewer(
                            null,
                            position,
                            images,
                            null,
                            SmartGlideImageLoader()
                        )
                        .show()
                }
            }
        }

        /**
         * Shared by all rows and created lazily in setUpWebView.
         */
        private var jsBridge: ImageClickJSBridge? = null
        private var chromeClient: WebChromeClient? = null

        private var webviewClient: WebViewClient? = null

        private inner class MyWebViewClient : WebViewClient() {
            /**
             * Every link navigation in a row opens the external browser with the application
             * context. Returning true stops the WebView from loading it.
             */
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                CommonUtils.startBrowser(MyApplication.context, url)
                return true
            }
        }

        inner class MyWebChromeClient : WebChromeClient() {
        }

        companion object {
            /**
             * Both values differ from the fallback 1 that initItemType returns for a null item.
             */
            private const val TOP_TYPE = 100
            private const val REVIEW_TYPE = 200

            /**
             * Sets pid before the fragment is attached, so getServiceData can read it on the first
             * load.
             */
            fun newInstance(pid: String): ReplyListFragment {
                val fragment = ReplyListFragment()
                fragment.pid = pid
                return fragment
            }
        }

        /**
         * Lets the activity learn which post heads the list, to use as its default reply target.
         */
        interface OnLoadDataListener {
            fun onLoadReview(model: ReviewModel)
        }
    }

    companion object {
        /**
         * A null context is ignored. Otherwise pid is stored as the "pid" extra that initView and
         * the bottom-bar tap read back.
         */
        fun start(context: Context?, pid: String) {
            if (context != null) {
                val intent = Intent(context, ReplyListActivity::class.java)
                intent.putExtras(bundleOf("pid" to pid))
                context.startActivity(intent)
            }
        }
    }
}
