/*
 * Shows one forum thread as a paged list of posts, with a bottom bar for liking, favoriting and
 * replying and an inline reply box. The activity builds the nested ReviewFragment from its intent
 * extras and registers listeners on it. The fragment loads pages, and from page 1 reports the
 * thread counts, the top post and the paging state back through those listeners. Like and favorite
 * changes made in either class are copied into the other, and row 0 is redrawn. Unsent reply text
 * is kept as a draft per post id; the handlers in initListener use the lateinit fragment, which
 * only initData assigns.
 */
package com.soltetec.qianliexianform.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnSelectListener
import com.lxj.xpopup.util.SmartGlideImageLoader
import com.soltetec.qianliexianform.MyApplication
import com.soltetec.qianliexianform.R
import com.soltetec.qianliexianform.base.BaseBindingActivity
import com.soltetec.qianliexianform.base.ReviewListFragment
import com.soltetec.qianliexianform.databinding.ActivityReviewDetailBinding
import com.soltetec.qianliexianform.http.API
import com.soltetec.qianliexianform.http.ApiException
import com.soltetec.qianliexianform.http.Http
import com.soltetec.qianliexianform.http.HttpRequest
import com.soltetec.qianliexianform.http.HttpUtils
import com.soltetec.qianliexianform.listener.ImageClickJSBridge
import com.soltetec.qianliexianform.listener.OnReplyClickListener
import com.soltetec.qianliexianform.listener.ReviewStatusListener
import com.soltetec.qianliexianform.listener.ShowTitleListener
import com.soltetec.qianliexianform.model.ResponseModel
import com.soltetec.qianliexianform.model.ReviewDetailPageModel
import com.soltetec.qianliexianform.model.ReviewModel
import com.soltetec.qianliexianform.model.UserInfoModel
import com.soltetec.qianliexianform.ui.widget.UserAvatarView
import com.soltetec.qianliexianform.utils.AppConstant
import com.soltetec.qianliexianform.utils.CommonUtils
import com.soltetec.qianliexianform.utils.FileUtils
import com.soltetec.qianliexianform.utils.FragmentUtils
import com.soltetec.qianliexianform.utils.GlideUtils
import com.soltetec.qianliexianform.utils.LogUtils
import com.soltetec.qianliexianform.utils.RegexUtils
import com.soltetec.qianliexianform.utils.ReviewRecordUtils
import com.soltetec.qianliexianform.utils.TimeUtils
import com.soltetec.qianliexianform.utils.UserDataHelper
import com.soltetec.qianliexianform.utils.databinding.ActivityDataBindingDelegate
import com.soltetec.qianliexianform.utils.gone
import com.soltetec.qianliexianform.utils.invisible
import com.soltetec.qianliexianform.utils.subscribeTo
import com.soltetec.qianliexianform.utils.textColor
import com.soltetec.qianliexianform.utils.transform
import com.soltetec.qianliexianform.utils.transformMsg
import com.soltetec.qianliexianform.utils.visible
import com.soltetec.qianliexianform.utils.tool.KeyboardUtils
import com.soltetec.qianliexianform.utils.tool.ToastUtils
import io.reactivex.Observable
import java.net.URLEncoder
import java.util.regex.Pattern
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ReviewDetailActivity : BaseBindingActivity()
{

    /**
     * Binding for the activity layout, created by the delegate from the binding class; every
     * widget lookup below goes through it.
     */
    private val binding by ActivityDataBindingDelegate(ActivityReviewDetailBinding::class.java, this)

    /**
     * Post id that keys the draft records and marks the reply target. Each reply entry point sets
     * it to the top post or to the tapped reply before the keyboard opens, and saveContent and
     * setRecordReview read it.
     */
    private var currPid: String? = ""
    /**
     * Reply being answered while isReplyTo is true; the send button and goFullReview use it in
     * place of topReviewModel to build the quote and the target ids.
     */
    private var currReviewModel:ReviewModel? = null
    /**
     * Thread counts and flags copied from the fragment through ReviewStatusListener. doLike and
     * doCollect here change them and write them back into the fragment. likeStatus is tested
     * against 1 and favoriteStatus against 0, so any nonzero favorite value counts as favorited.
     */
    private var replyCount=0
    private var likeCount=0
    private var favoriteCount = 0
    private var favoriteStatus = 0
    private var likeStatus = 0
    /**
     * Assigned only in initData; any click handler that runs before that assignment would throw on
     * first access.
     */
    lateinit var fragment: ReviewFragment
    /**
     * Null means not logged in; like, collect and report ask for login instead. It is read again
     * in onResume.
     */
    private var userInfo: UserInfoModel? = null
    /**
     * First post of page 1, set by setOriginReviewModel. It stays null until that page arrives, so
     * the like button and the toolbar menu guard or pass nulls until then.
     */
    var topReviewModel: ReviewModel? = null
    /**
     * True when the inline box answers a single reply (quote built, reply flag 1); false when it
     * answers the thread itself.
     */
    private var isReplyTo = false


    /**
     * Sets up the toolbar overflow button. The popup is built anew on every tap, so item
     * visibility follows the current userInfo and topReviewModel: the thread author gets edit and
     * delete, anyone else gets report and block. Share is not toggled here, so its menu resource
     * decides whether it shows.
     */
    override fun initView()
    {
        binding.toolBar.ivRight.setImageResource(R.mipmap.ic_white_more)
        binding.toolBar.llRight.setOnClickListener {
            val menu = PopupMenu(this, binding.toolBar.llRight)
            menu.inflate(R.menu.review_more_action_menu)
            menu.menu?.findItem(R.id.edit)?.isVisible = userInfo?.member_uid == topReviewModel?.authorid
            menu.menu?.findItem(R.id.delete)?.isVisible = userInfo?.member_uid == topReviewModel?.authorid
            menu.menu?.findItem(R.id.report)?.isVisible = userInfo?.member_uid != topReviewModel?.authorid
            menu.menu?.findItem(R.id.block)?.isVisible = userInfo?.member_uid != topReviewModel?.authorid
            menu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem): Boolean {
                    when (item.getItemId()) {
                        R.id.edit -> {
                            if (topReviewModel != null) {
                                EditReviewActivity.start(this@ReviewDetailActivity, topReviewModel?.pid,topReviewModel?.tid,2)
                            }
                            return true
                        }
                        R.id.delete -> {
                            XPopup.Builder(this@ReviewDetailActivity).isDarkTheme(true)
                                .asConfirm("提示", "确定删除吗？") {
                                    // Deletes the whole thread, sending its tid with type
                                    // "thread". Loading shows on subscribe; on success the screen
                                    // closes, since the thread it shows is gone, and errors go to
                                    // ReviewDeleteErrorHandler.
                                    HttpRequest.post("post_del")
                                        .param("id", topReviewModel?.tid)
                                        .param("type", "thread")
                                        .asRequest()
                                        .transformMsg(this@ReviewDetailActivity)
                                        .subscribeTo(onError = ReviewDeleteErrorHandler(this@ReviewDetailActivity), onSubscribe = {
                                            showLoadingView()
                                        }) {
                                            hideLoadingView()
                                            ToastUtils.showShort("删除帖子成功")
                                            finish()
                                        }
                                }
                                .show()
                            return true
                        }
                        R.id.report -> {
                            // Reporting needs a login; without one the login screen opens instead
                            // of the report screen.
                            if(userInfo!=null)
                            {
                                ReportReviewActivity.start(this@ReviewDetailActivity, topReviewModel?.pid,topReviewModel?.tid,topReviewModel?.fid)
                            }
                            else
                            {
                                LoginActivity.start(this@ReviewDetailActivity,true)
                            }
                            return true
                        }
                        R.id.block -> {
                            // Adds the thread author to the user's shield list. On success a toast
                            // shows, then BlockSuccessHandler is built with this activity and
                            // called with the response.
                            HttpRequest.post("add_user_shield")
                                .param("shield_uid", topReviewModel?.authorid)
                                .param("type", "add")
                                .asRequest()
                                .transformMsg(this@ReviewDetailActivity)
                                .subscribeTo(onError = BlockErrorHandler(this@ReviewDetailActivity), onSubscribe = {
                                    showLoadingView()
                                }) {
                                    ToastUtils.showShort("已拉黑")
                                    BlockSuccessHandler(this@ReviewDetailActivity)(it)
                                }
                            return true
                        }
                        R.id.share -> {
                            // Sends a plain-text ACTION_SEND holding a thread link built from
                            // topReviewModel.tid, wrapped in a chooser; if starting the chooser
                            // throws, only a toast is shown.
                            val shareIntent = Intent()
                            shareIntent.action = Intent.ACTION_SEND
                            shareIntent.type = "text/plain"
                            shareIntent.putExtra(
                                Intent.EXTRA_TEXT,
                                "https://forum.example/forum.php?mod=viewthread&tid=" + topReviewModel?.tid
                            )
                            try {
                                startActivity(Intent.createChooser(shareIntent, "分享"))
                            } catch (e: Exception) {
                                ToastUtils.showShort("分享失败，链接已复制")
                            }
                            return true
                        }
                        else->return false
                    }
                }
            })
            // Shown only after every item's visibility and the click listener are set, so the
            // first display already reflects them.
            menu.show()
        }
    }

    /**
     * Reads the login state and the intent extras, creates the list fragment and places it in
     * reviewContainer, then wires the four listener channels the fragment reports through. When
     * the "review" extra is true it also opens the inline box for a thread reply. The "page" and
     * "position" extras default to 0, which the fragment treats as no jump.
     */
    override fun initData()
    {
        userInfo = UserDataHelper.getInstance().userInfo
        id = intent.getStringExtra("id")
        binding.toolBar.tvTitle.text = intent.getStringExtra("title")
        // The title starts hidden; the fragment's ShowTitleListener calls reveal and hide it as
        // the list scrolls.
        binding.toolBar.tvTitle.gone()
        fragment = ReviewFragment.newInstance(
            id,
            intent.getSerializableExtra("data") as ReviewModel?,
            intent.getIntExtra("page", 0),
            intent.getIntExtra("position", 0)
        )
        // Adds the fragment before its setters run; the listeners are only used once data arrives,
        // so this order is enough.
        FragmentUtils.add(supportFragmentManager, fragment, R.id.reviewContainer)
        // Called by the fragment's getData on page 1 and after its own like or favorite succeeds.
        // It copies the values into the activity's fields and redraws the bottom bar; clBtn only
        // becomes visible once this has run at least once.
        fragment.setReviewStatusListener(object : ReviewStatusListener {
            override fun reviewStatus(
                replyCount: Int,
                likeCount: Int,
                favoriteCount: Int,
                likeStatus: Int,
                favoriteStatus: Int
            ) {
                this@ReviewDetailActivity.replyCount = replyCount
                this@ReviewDetailActivity.likeCount = likeCount
                this@ReviewDetailActivity.favoriteCount = favoriteCount
                this@ReviewDetailActivity.likeStatus = likeStatus
                this@ReviewDetailActivity.favoriteStatus = favoriteStatus
                binding.clBtn.visible()
                // Zero replies hide the count with gone, zero likes use invisible so the bar keeps
                // its width, and zero favorites just blank the text. For example, likeCount 3
                // shows "3", and likeCount 0 hides it but keeps its space.
                if(replyCount == 0)
                {
                    binding.tvReplyNum.gone()
                }
                else
                {
                    binding.tvReplyNum.visible()
                    binding.tvReplyNum.text = replyCount.toString()
                }
                if(likeCount == 0)
                {
                    binding.tvLikeNum.invisible()
                }
                else
                {
                    binding.tvLikeNum.visible()
                    binding.tvLikeNum.text = likeCount.toString()
                }
                if(likeStatus == 1)
                {
                    binding.ivLike.setImageResource(R.mipmap.ic_liked)
                    binding.tvLikeNum.textColor(R.color.mainColor)
                }
                else
                {
                    binding.ivLike.setImageResource(R.mipmap.ic_do_like)
                    binding.tvLikeNum.textColor(R.color.white40)
                }
                if (favoriteStatus != 0) {
                    binding.ivCollect.setImageResource(R.mipmap.ic_collected)
                    binding.tvCollectNum.textColor(R.color.mainColor)
                } else {
                    binding.ivCollect.setImageResource(R.mipmap.ic_gray_collect)
                    binding.tvCollectNum.textColor(R.color.white40)
                }
                if (favoriteCount == 0) {
                    binding.tvCollectNum.text = ""
                } else {
                    binding.tvCollectNum.text = favoriteCount.toString()
                }
            }
        })

        fragment.setShowTitleListener(object : ShowTitleListener {
            override fun showTitle()
            {
                // Visibility is only changed when it differs, so repeated scroll callbacks do not
                // re-apply the same state.
                if(binding.toolBar.tvTitle.visibility == View.GONE)
                {
                    binding.toolBar.tvTitle.visible()
                }
            }

            override fun hideTitle()
            {
                if(binding.toolBar.tvTitle.visibility == View.VISIBLE)
                {
                    binding.toolBar.tvTitle.gone()

                }
            }

            // Hides the bottom bar while the list moves one way and brings it back on the other,
            // giving the posts more room.
            override fun scrollUp() {
                binding.llBottom.gone()
            }

            override fun scrollDown() {
                binding.llBottom.visible()
            }
        })
        // Reply, menu and single-post events raised by rows of the list arrive here.
        fragment.setReplyListener(object : OnReplyClickListener {
            override fun onReplyClicked(y: Int, model: ReviewModel?)
            {
                // item type 4 is the thread's top post
                val isTop = model!=null&&model.itemType == 4
                //回复用户
                if(!isTop)
                {
                    // Reply to a single post: the target is stored, then the drafts saved under
                    // its pid decide the editor. A non-blank html draft goes to the full editor.
                    // Otherwise the inline box opens, and the keyboard callback loads any text
                    // draft through setRecordReview.
                    isReplyTo = true
                    currPid = model?.pid
                    currReviewModel = model
                    val htmlDraft = ReviewRecordUtils.get().getReviewRecord(currPid, "html")
                    if(htmlDraft!=null&&!htmlDraft.content.isNullOrBlank())
                    {
                        goFullReview()
                    }
                    else
                    {
                        val textDraft = ReviewRecordUtils.get().getReviewRecord(currPid, "text")
                        if(textDraft==null)
                        {
                            binding.etContent.requestFocus()
                            KeyboardUtils.showSoftInput(binding.etContent)
                            // Waits 500 ms after asking for the keyboard, then scrolls the list by
                            // the tapped row's screen y minus the container's top. For example, a
                            // row divider at y 1400 and a container top at 900 scroll the list up
                            // by 500 px.
                            binding.etContent.postDelayed({
                                val location = IntArray(2)
                                binding.container.getLocationOnScreen(location)
                                LogUtils.logD("container y: " + location[1])
                                fragment.recyclerViewScroll(location[1], y)
                            }, 500L)
                        }
                        else if(textDraft.type=="html")
                        {
                            goFullReview()
                        }
                        else
                        {
                            binding.etContent.requestFocus()
                            KeyboardUtils.showSoftInput(binding.etContent)
                            binding.etContent.postDelayed({
                                val location = IntArray(2)
                                binding.container.getLocationOnScreen(location)
                                LogUtils.logD("container y: " + location[1])
                                fragment.recyclerViewScroll(location[1], y)
                            }, 500L)
                        }
                    }

                }
                //回复主题
                else if(model?.itemType == 4)
                {
                    // Reply to the thread: the top post's pid keys the draft. A non-blank html
                    // draft or a draft of another type opens the full editor; a "text" draft
                    // refills the box with the cursor at its end; with no draft the box is
                    // cleared.
                    currPid = topReviewModel?.pid
                    val htmlDraft = ReviewRecordUtils.get().getReviewRecord(currPid, "html")
                    if(htmlDraft!=null&&!htmlDraft.content.isNullOrBlank())
                    {
                        goFullReview()
                    }
                    else
                    {
                        val textDraft = ReviewRecordUtils.get().getReviewRecord(currPid, "text")
                        if(textDraft!=null)
                        {
                            if(textDraft.type=="text")
                            {
                                binding.etContent.setText(textDraft.content)
                                binding.etContent.setSelection(textDraft.content.length)
                                binding.etContent.requestFocus()
                                KeyboardUtils.showSoftInput(binding.etContent)
                                isReplyTo = false
                            }
                            else
                            {
                                goFullReview()
                            }

                        }
                        else
                        {
                            isReplyTo = false
                            binding.etContent.setText("")
                            binding.etContent.requestFocus()
                            KeyboardUtils.showSoftInput(binding.etContent)
                        }

                    }

                }
            }

            // Row overflow taps open the per-post menu, which keeps the tapped position for
            // deletes and blocks.
            override fun onMoreActionClicked(model: ReviewModel?, view: View, position: Int)
            {
                openPopMenu(model,view,position)
            }
            override fun goSingleReview(pid: String)
            {

            }
        })
        // The fragment reports the top post and the paging state through this listener.
        fragment.setReviewCountListener(object : SetReviewInfoListener {
            override fun setReviewCount(count:String)
            {

            }

            // Stores the top post and sets the toolbar title to its subject. When the post has
            // invisible == 1 and the current user wrote it, the overflow button is removed
            // entirely; otherwise the button is shown.
            override fun setOriginReviewModel(model: ReviewModel?) {
                topReviewModel = model
                binding.toolBar.tvTitle.setText(topReviewModel?.subject)
                if (this@ReviewDetailActivity.topReviewModel?.invisible == 1) {
                    val authorId =
                        this@ReviewDetailActivity.topReviewModel?.authorid
                    val userId = UserDataHelper.getInstance().userInfo?.member_uid
                    if (authorId == userId) {
                        binding.toolBar.ivRight.gone()
                        binding.toolBar.llRight.gone()
                    }
                    else
                    {
                        binding.toolBar.ivRight.visible()
                    }
                }
                else
                {
                    binding.toolBar.ivRight.visible()
                }
            }

            override fun setPageInfo(totalPage: Int, currPage: Int) {
                // The first matching branch wins. Total 0 hides all paging controls; total 1 shows
                // both arrows disabled; page 1 of 5 disables only "previous"; 5 of 5 disables only
                // "next"; 3 of 5 enables both.
                when
                {
                    totalPage == 0 ->
                    {
                        binding.ivPrePage.invisible()
                        binding.ivNextPage.invisible()
                        binding.tvPageInfo.invisible()
                    }
                    totalPage == 1 ->
                    {
                        binding.ivPrePage.isEnabled = false
                        binding.ivNextPage.isEnabled = false
                        binding.tvPageInfo.visible()
                        binding.ivPrePage.visible()
                        binding.ivNextPage.visible()
                    }
                    currPage == 1 ->
                    {
                        binding.ivPrePage.isEnabled = false
                        binding.ivNextPage.isEnabled = true
                        binding.tvPageInfo.visible()
                        binding.ivPrePage.visible()
                        binding.ivNextPage.visible()
                    }
                    currPage == totalPage ->
                    {
                        binding.ivPrePage.isEnabled = true
                        binding.ivNextPage.isEnabled = false
                        binding.tvPageInfo.visible()
                        binding.ivPrePage.visible()
                        binding.ivNextPage.visible()
                    }
                    else ->
                    {
                        binding.ivPrePage.isEnabled = true
                        binding.ivNextPage.isEnabled = true
                        binding.tvPageInfo.visible()
                        binding.ivPrePage.visible()
                        binding.ivNextPage.visible()

                    }

                }
                // Shows the page as current/total, for example "3/5".
                binding.tvPageInfo.text = String.format("%s/%s", currPage, totalPage)

            }
        })

        // Opened with review = true: after 300 ms, posted on the input view, the box is cleared
        // and focused for a thread reply.
        if(intent.getBooleanExtra("review",false))
        {
            binding.etContent.postDelayed({
                isReplyTo = false
                binding.etContent.setText("")
                binding.etContent.requestFocus()
                KeyboardUtils.showSoftInput(binding.etContent)

            },300)
        }


    }
    private var editPosition = -1
    /**
     * Per-post menu with the same four actions as the toolbar menu, but applied to the tapped
     * row's model. Visibility compares the row author with the current user; delete and block also
     * use the adapter position captured when the menu opened.
     */
    private fun openPopMenu(model: ReviewModel?, view: View, position: Int)
    {
        popupMenu = PopupMenu(this, view)
        popupMenu?.inflate(R.menu.review_more_action_menu)
        val userId = UserDataHelper.getInstance().userInfo?.member_uid
        popupMenu?.menu?.findItem(R.id.edit)?.isVisible = userId == model?.authorid
        popupMenu?.menu?.findItem(R.id.delete)?.isVisible = userInfo?.member_uid == model?.authorid
        popupMenu?.menu?.findItem(R.id.report)?.isVisible = userInfo?.member_uid != model?.authorid
        popupMenu?.menu?.findItem(R.id.block)?.isVisible = userInfo?.member_uid != model?.authorid
        popupMenu?.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                when (item.getItemId()) {
                    R.id.edit -> {
                        if(model!=null)
                        {
                            // The position is passed on as a boolean, false for row 0 and true for
                            // any other row.
                            if(position==0)
                            {
                                EditReviewActivity.start(this@ReviewDetailActivity,model.pid,model.tid,3,false)
                            }
                            else
                            {
                                EditReviewActivity.start(this@ReviewDetailActivity,model.pid,model.tid,3,true)
                            }
                            this@ReviewDetailActivity.editPosition = position
                        }

                        return true
                    }
                    R.id.delete -> {
                        XPopup.Builder(this@ReviewDetailActivity).isDarkTheme(true)
                            .asConfirm("提示", "确定删除吗？") {
                                // Deletes one post by pid with type "post"; on success the row at
                                // the captured position is removed locally instead of reloading
                                // the page.
                                HttpRequest.post("post_del")
                                    .param("id", model?.pid)
                                    .param("type", "post")
                                    .asRequest()
                                    .transformMsg(this@ReviewDetailActivity)
                                    .subscribeTo(onError = PopMenuDeleteErrorHandler(this@ReviewDetailActivity), onSubscribe = {
                                        showLoadingView()
                                    }) {
                                        hideLoadingView()
                                        ToastUtils.showShort("删除回复成功")
                                        fragment.removeItem(position)
                                    }
                            }
                            .show()
                        return true
                    }
                    R.id.report -> {
                        if(userInfo!=null)
                        {
                            ReportReviewActivity.start(this@ReviewDetailActivity, model?.pid,model?.tid,model?.fid)
                        }
                        else
                        {
                            LoginActivity.start(this@ReviewDetailActivity,true)
                        }
                        return true
                    }
                    R.id.block -> {
                        // Shields the row's author; on success BlockOrRemovePostHandler is built
                        // with the captured position and model and called with the response.
                        HttpRequest.post("add_user_shield")
                            .param("shield_uid", model?.authorid)
                            .param("type", "add")
                            .asRequest()
                            .transformMsg(this@ReviewDetailActivity)
                            .subscribeTo(onError = PopMenuBlockErrorHandler(this@ReviewDetailActivity), onSubscribe = {
                                showLoadingView()
                            }) {
                                ToastUtils.showShort("已拉黑")
                                BlockOrRemovePostHandler(this@ReviewDetailActivity, position, model)(it)
                            }

                        return true
                    }
                    else->return false
                }
            }
        })
        // The menu is kept in popupMenu, and each open replaces the one before.
        popupMenu?.show()
    }
    private var popupMenu:PopupMenu? = null
    private var id: String? = ""

    /**
     * Saves the box's current text, even an empty string, as the "text" draft under currPid. It
     * runs when the keyboard closes and again in onDestroy.
     */
    private fun saveContent()
    {
        val content = binding.etContent.text.toString()
        ReviewRecordUtils.get().saveReviewRecord(currPid,"text",content)
    }

    /**
     * Click handlers for the bottom bar, the inline editor, the toolbar back button and the paging
     * controls, plus the keyboard-height listener that switches between bottom bar and editor.
     */
    override fun initListener()
    {
        // Same draft resolution as a thread reply from the list: html draft leads to the full
        // editor, "text" draft refills the box, no draft clears it. A login is required first.
        binding.llCurrReview.setOnClickListener{
            if(userInfo==null)
            {
                LoginActivity.start(this,true)
            }
            else
            {
                currPid = topReviewModel?.pid
                val htmlDraft = ReviewRecordUtils.get().getReviewRecord(currPid, "html")
                if(htmlDraft!=null&&!htmlDraft.content.isNullOrBlank())
                {
                    goFullReview()
                }
                else
                {
                    val textDraft = ReviewRecordUtils.get().getReviewRecord(currPid, "text")
                    if(textDraft!=null)
                    {
                        if(textDraft.type=="text")
                        {
                            binding.etContent.setText(textDraft.content)
                            binding.etContent.setSelection(textDraft.content.length)
                            binding.etContent.requestFocus()
                            KeyboardUtils.showSoftInput(binding.etContent)
                            isReplyTo = false
                        }
                        else
                        {
                            goFullReview()
                        }

                    }
                    else
                    {
                        isReplyTo = false
                        binding.etContent.setText("")
                        binding.etContent.requestFocus()
                        KeyboardUtils.showSoftInput(binding.etContent)
                    }

                }
            }
        }
        // The action follows the current state: "del" when liked and "add" otherwise. A tap before
        // the top post has loaded does nothing.
        binding.llLike.setOnClickListener {
           if(userInfo!=null)
           {
               val status = if (likeStatus == 1) "del" else "add"
               if(topReviewModel!=null)
               {
                   doLike(topReviewModel!!,status)
               }
           }
            else
           {
               LoginActivity.start(this,true)
           }
        }

        // The current favoriteStatus goes to doCollect, which turns it into "add" or "del".
        binding.llCollect.setOnClickListener {
            if (userInfo!=null) {
                doCollect(topReviewModel?.tid, favoriteStatus,topReviewModel?.subject)
            }
            else
            {
                LoginActivity.start(this,true)
            }
        }

        // A keyboard height above 100 px counts as open, so small inset changes do not toggle the
        // bars. Opening swaps the bottom bar for the editor and loads the draft for currPid;
        // closing swaps back and saves the text. Each entry point sets currPid before showing the
        // keyboard so the right draft loads.
        KeyboardUtils.registerSoftInputChangedListener(this) { height ->
            if (height > 100)
            {
                binding.llBottom.gone()
                binding.llEdit.visible()
                setRecordReview()
            }
            else
            {
                binding.llBottom.visible()
                binding.llEdit.gone()
                saveContent()
            }
        }

        // Hands the current text to the full editor through goFullReview.
        binding.ivFullReply.setOnClickListener { goFullReview() }
        // Sends the inline text; blank input does nothing. For a reply to a single post it builds
        // a quote header of author and send time, followed by the quoted text cut at 50
        // characters. For example, an 80-character quote keeps its first 50 characters plus "...",
        // and a 30-character quote is kept whole.
        binding.ivSend.setOnClickListener {
            val content = binding.etContent.text.toString()
            if(content.isBlank())
            {
                return@setOnClickListener
            }
            val userInfo = UserDataHelper.getInstance().userInfo

            var model = topReviewModel
            var repquote = ""
            var reply = 0
            if(isReplyTo)
            {
                //回复用户
                model = currReviewModel
                reply = 1
                val quoteLength = model?. for_quote?.length ?: 0
                repquote = if (quoteLength > 50) {
                    val quote = model?. for_quote?.substring(0, 50) ?: ""
                    val author = model?. author ?: ""
                    String.format(
                        "%s 回复与 %s\n%s",
                        author,
                        TimeUtils.formatTime4(System.currentTimeMillis()),
                        "$quote..."
                    )
                } else {
                    val author = model?. author ?: ""
                    val quote = model?. for_quote ?: ""
                    String.format(
                        "%s 回复与 %s\n%s",
                        author,
                        TimeUtils.formatTime4(System.currentTimeMillis()),
                        quote
                    )
                }
            }
            // The login is read again here from UserDataHelper instead of the cached field;
            // without a user nothing is sent.
            if(userInfo!=null)
            {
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
                    reply
                )
            }
            else
            {
                ToastUtils.showShort("Send failed:not login")
            }

        }

        // Same draft resolution as llCurrReview, but the login check uses UserDataHelper.isLogin
        // instead of the cached userInfo.
        binding.llReview.setOnClickListener {
            if(!UserDataHelper.getInstance().isLogin)
            {
                LoginActivity.start(this,true)
            }
            else
            {
                currPid = topReviewModel?.pid
                val htmlDraft = ReviewRecordUtils.get().getReviewRecord(currPid, "html")
                if(htmlDraft!=null&&!htmlDraft.content.isNullOrBlank())
                {
                    goFullReview()
                }
                else
                {
                    val textDraft = ReviewRecordUtils.get().getReviewRecord(currPid, "text")
                    if(textDraft!=null)
                    {
                        if(textDraft.type=="text")
                        {
                            binding.etContent.setText(textDraft.content)
                            binding.etContent.setSelection(textDraft.content.length)
                            binding.etContent.requestFocus()
                            KeyboardUtils.showSoftInput(binding.etContent)
                            isReplyTo = false
                        }
                        else
                        {
                            goFullReview()
                        }

                    }
                    else
                    {
                        isReplyTo = false
                        binding.etContent.setText("")
                        binding.etContent.requestFocus()
                        KeyboardUtils.showSoftInput(binding.etContent)
                    }

                }
            }
        }
        // The keyboard is hidden before finishing so it does not stay up over the previous screen.
        binding.toolBar.llBack.setOnClickListener {
            KeyboardUtils.hideSoftInput(this)
            finish()
        }
        // Prev and next use the fragment's currPage; setPageInfo disables the arrows on the first
        // and last page, so disabled arrows get no clicks.
        binding.ivPrePage.setOnClickListener { fragment.loadPrePageData() }
        binding.ivNextPage.setOnClickListener { fragment.loadNextPageData() }
        // Offers a bottom list of every page, titled from 1 to the total. Choices are 0-based, so
        // the second entry loads page 2. A single-page thread opens no picker, and the list height
        // is capped at a third of the screen.
        binding.tvPageInfo.setOnClickListener {
            if(fragment.getTotalPage() == 1)
            {
                return@setOnClickListener
            }
            val pageTitles = ArrayList<String>(fragment.getTotalPage())
            for (i in 1..fragment.getTotalPage())
            {
                pageTitles.add(String.format("第%s页", i.toString()))
            }
            XPopup.Builder(this)
                .maxHeight(CommonUtils.getScreenHeight()/3)
                .isDarkTheme(true).asBottomList(
                    "",
                    pageTitles.toTypedArray()
                ) { position, text -> fragment.loadPageData(position+1) }
                .show()
        }

    }

    /**
     * Toggles the thread favorite: a nonzero status sends "del", zero sends "add". On success the
     * status flips and the count moves by one, for example 4 unfavorited becomes 5 favorited, or 5
     * favorited becomes 4. The bar is redrawn and the new values are pushed into the fragment.
     */
    private fun doCollect(tid: String?, favorite: Int, name: String?)
    {
        HttpRequest.post("common_favorite")
            .param("id", tid)
            .param("type", "tid")
            .param("name", name ?: "")
            .param("operation", if (favorite != 0) "del" else "add")
            .asRequest()
            .transformMsg(this)
            .subscribeTo(onError = {
                hideLoadingView()
                ToastUtils.showShort("收藏失败:" + it.message)
            }, onSubscribe = {
                showLoadingView()
            }) {
                hideLoadingView()
                if(favorite!=0)
                {
                    favoriteStatus = 0
                    favoriteCount--
                }
                else
                {
                    favoriteStatus = 1
                    favoriteCount++
                }
                if(favoriteStatus != 0)
                {
                    binding.ivCollect.setImageResource(R.mipmap.ic_collected)
                    binding.tvCollectNum.textColor(R.color.mainColor)
                }
                else
                {
                    binding.ivCollect.setImageResource(R.mipmap.ic_gray_collect)
                    binding.tvCollectNum.textColor(R.color.white40)
                }
                if(favoriteCount == 0)
                {
                    binding.tvCollectNum.text=""
                }

                else
                {
                    binding.tvCollectNum.text = favoriteCount.toString()

                }
                // The top post's row shows and sends from the fragment's copy.
                fragment.favoriteStatus = favoriteStatus
                fragment.favoriteCount = favoriteCount
                fragment.mAdapter.notifyItemChanged(0)
            }

    }

    /**
     * Likes or unlikes the thread's top post. The raw response is parsed with fastjson into
     * ResponseModel. On "recommend_succeed" the model and likeStatus follow the action and
     * likeCount moves by one, so 1 with "del" becomes 0 and the number hides.
     * "recommend_duplicate" is ignored silently, and any other code shows the server's message.
     */
    private fun doLike(model: ReviewModel, action: String)
    {
        HttpRequest.post("postreview")
            .param("tid", model.tid ?: "")
            .param("pid", model.pid ?: "")
            .param("do", action)
            .asRequest()
            .map { p ->  JSON.parseObject(p, ResponseModel::class.java) }
            .transform(this)
            .subscribe({ response ->
                    hideLoadingView()
                    // The server's result comes as a message code string, not an HTTP status, so
                    // success is told apart by comparing codes.
                    val code = response.message.messageval
                    if("recommend_succeed"==code)
                    {
                        if(action == "del")
                        {
                            model.status = 0
                            likeStatus = 0
                        }
                        else
                        {
                            model.status = 1
                            likeStatus = 1
                        }
                        if(likeStatus == 1)
                        {
                            likeCount++
                        }
                        else
                        {
                            likeCount--
                        }
                        if(likeCount == 0)
                        {
                            binding.tvLikeNum.invisible()
                        }
                        else
                        {
                            binding.tvLikeNum.visible()
                            binding.tvLikeNum.text=likeCount.toString()
                        }

                        if(likeStatus == 1)
                        {
                            binding.ivLike.setImageResource(R.mipmap.ic_liked)
                            binding.tvLikeNum.textColor(R.color.mainColor)
                        }
                        else
                        {
                            binding.ivLike.setImageResource(R.mipmap.ic_do_like)
                            binding.tvLikeNum.textColor(R.color.white40)
                        }
                        // The top post's row shows and sends from the fragment's copy.
                        fragment.likeStatus = likeStatus
                        fragment.likeCount = likeCount
                        fragment.mAdapter.notifyItemChanged(0)
                    }
                    else if("recommend_duplicate"!=code)
                    {
                        ToastUtils.showShort(response.message.messagestr)

                    }

                },{err->
                    val error = ApiException.handleException(err)
                    // The subscribe call takes next, error, complete and subscribe handlers in
                    // that order; loading is shown from the subscribe handler and hidden in both
                    // the next and error paths.
                    hideLoadingView()
                    ToastUtils.showShort("加载失败："+error.message)
                }, {}, { disposable ->
                    showLoadingView()

                })


    }
    /**
     * Posts a reply through the reply service. The text has its newlines turned into br tags and
     * is then URL-encoded as UTF-8. The post id is sent only when reply is nonzero and null
     * otherwise, and the time argument is the current epoch seconds followed by HttpUtils.md5 of a
     * fixed string.
     */
    private fun sendReply(uid:String?,username:String?,tid:String?,htmlOn:Int,auth:String?,authkey:String?,formhash:String?,content:String, userFile:String,repquote:String?, authorId:String?,pid:String?,authorUsername:String?,authorAvatar:String?, authorTime:String?,authorContent:String?,reply:Int)
    {
        KeyboardUtils.hideSoftInput(this)
        // Example: "a\nb" becomes "a<br>b" and then "a%3Cbr%3Eb" after encoding.
        val lineBreaks = Pattern.compile("\n").matcher(content)
        Http.getService()
            .reply(
                API.BASE_URL, "sendreply",username,uid,tid, htmlOn,auth, authkey, formhash,"","yes","",
                URLEncoder.encode(lineBreaks.replaceAll("<br>"), "UTF-8"), "",userFile,
                repquote, authorId,(System.currentTimeMillis() / 1000).toString() + HttpUtils.md5("27"),if(reply == 0) null else pid,reply,1
            )
            .map { result: String -> JSON.parseObject(result, ResponseModel::class.java) }
            .transform(this)
            .subscribeTo(onError = {
                hideLoadingView()
                ToastUtils.showShort("评论失败：" + it.message)
            }, onSubscribe = {
                showLoadingView()
            }) { model: ResponseModel ->
                hideLoadingView()
                // Picks the outcome from the message code: success drops the draft for currPid,
                // reloads the page the new reply lands on, and clears the box. Flood control and
                // too-short get their own toasts, and any other code is shown as is.
                when {
                    "post_reply_succeed" == model.message.messageval -> {
                        ReviewRecordUtils.get().deleteReviewRecord(currPid)
                        fragment.reloadAfterPage()
                        binding.etContent.setText("")
                        KeyboardUtils.hideSoftInput(binding.etContent)
                    }
                    "post_flood_ctrl" == model.message.messageval -> {
                        ToastUtils.showShort("发送过快，请稍后再试")
                    }
                    "post_message_tooshort" == model.message.messageval -> {
                        ToastUtils.showShort("内容太短")
                    }
                    else -> {
                        ToastUtils.showShort("评论失败：" + model.message.messageval)
                    }
                }
            }

    }

    /**
     * Fills the box from the "text" draft for currPid with the cursor at its end, or clears it
     * when there is none. It runs each time the keyboard opens, so leftover text from another
     * target is replaced.
     */
    private fun setRecordReview() {
        val reviewRecord = ReviewRecordUtils.get().getReviewRecord(currPid, "text")
        if (reviewRecord == null) {
            binding.etContent.setText("")
        } else {
            binding.etContent.setText(reviewRecord.content)
            binding.etContent.setSelection(reviewRecord.content.length)
        }

    }

    /**
     * Opens the full reply editor with the box's current text and currPid, falling back to an
     * empty string. Reply target, reply flag and quote header follow the same rules as the send
     * button, including the 50-character quote cut, but the header format string differs from the
     * inline one.
     */
    private fun goFullReview() {
        var model = topReviewModel
        var reply = 0
        var repquote = ""
        if(isReplyTo)
        {
            model = currReviewModel
            reply = 1
            val quoteLength = model?. for_quote?.length ?:0
            repquote = if(quoteLength>50)
            {
                val quote = model?. for_quote?.substring(0,50) ?:""
                val author = model?. author ?:""
                String.format("%s replied at %s\n%s",author,TimeUtils.formatTime4(System.currentTimeMillis()), "$quote...")
            }
            else
            {
                val author = model?. author ?:""
                val quote = model?. for_quote ?:""
                String.format("%s replied at %s\n%s",author,TimeUtils.formatTime4(System.currentTimeMillis()),quote)
            }

        }
        FullReplyActivity.start(
            this,
            binding.etContent.text.toString(),
            currPid ?: "",
            model,
            repquote,reply,
            1
        )

    }

    override fun onResume() {
        super.onResume()
        // Read again on each return, so a login made from this screen counts.
        userInfo = UserDataHelper.getInstance().userInfo
    }

    /**
     * Only RESULT_OK is acted on. Code 1 reloads the page the new post lands on and clears the
     * box; code 2 reloads without clearing; code 3 restarts the list from the first page. Other
     * codes do nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode==1&&resultCode==Activity.RESULT_OK)
        {
            fragment.reloadAfterPage()
            binding.etContent.setText("")
            KeyboardUtils.hideSoftInput(this)
        }
        else if(requestCode==2&&resultCode==Activity.RESULT_OK)
        {
            fragment.reloadAfterPage()
            KeyboardUtils.hideSoftInput(this)
        }
        else if(requestCode==3&&resultCode==Activity.RESULT_OK)
        {
            data?.getStringExtra("message")
            fragment.startRefresh()
        }
    }

    override fun onDestroy()
    {
        // Saved before super.onDestroy so unsent inline text is kept under currPid for the next
        // visit.
        saveContent()
        super.onDestroy()
    }

    companion object {
        /**
         * Opens a thread by id, showing a toast instead when the id is null or blank. The review
         * flag makes initData open the inline box; no page or position is set, so the fragment
         * loads normally.
         */
        fun start(context: Context?, title:String,id: String?,data:ReviewModel?,review:Boolean = false)
        {
            if(id.isNullOrBlank())
            {
                ToastUtils.showShort("无法加载帖子")
                return
            }
            val intent = Intent(context, ReviewDetailActivity::class.java)
            intent.putExtra("id", id)
            intent.putExtra("data",data)
            intent.putExtra("title",title)
            intent.putExtra("review",review)
            // A null context makes the safe call skip startActivity, so nothing opens.
            context?.startActivity(intent)
        }

        /**
         * Opens a thread at a given page, then scrolls to a given row once it has loaded; the
         * review flag is always false on this path.
         */
        fun start(context: Context?, title:String?,id: String?,data:ReviewModel?,page:Int,position:Int)
        {
            if(id.isNullOrBlank())
            {
                ToastUtils.showShort("无法加载帖子")
                return
            }
            val intent = Intent(context, ReviewDetailActivity::class.java)
            intent.putExtra("id", id)
            intent.putExtra("data",data)
            intent.putExtra("title",title)
            intent.putExtra("review",false)
            intent.putExtra("page", page)
            intent.putExtra("position", position)
            context?.startActivity(intent)
        }
    }

    /**
     * Paged list of a thread's posts built on ReviewListFragment with a multi-type adapter: the
     * top post, plain-text rows, web rows and rows with quotes. It holds the thread-level counts
     * and filters (sort order, author only), renders post bodies in WebViews with an injected
     * click script, and reports counts, the top post and paging to the activity through listeners.
     */
    class ReviewFragment : ReviewListFragment<ReviewModel, ReviewDetailPageModel>() {
        private var data: ReviewModel? = null
        private var id: String? = null
        private var userInfo:UserInfoModel? = null
        /**
         * Null selects the first sort option and "1" the second; sent as ordertype. With "1",
         * reloadAfterPage restarts from page 1 instead of jumping to the last page.
         */
        var sort: String? = null
        private var listener:OnReplyClickListener? = null
        private var replyCount = 0
        /**
         * Public so the activity can write its like and favorite changes here before redrawing row
         * 0; initHolder reads these, not the post's own counters, for the top post.
         */
        var likeCount = 0
        var likeStatus = 0
        var favoriteCount = 0
        var favoriteStatus = 0
        internal var showTitleListener: ShowTitleListener?  = null
        /**
         * A nonzero page from the arguments asks for a one-time jump to position after the first
         * load; onLoadComplete resets it to 0.
         */
        private var page = 0
        private var position = 0
        /**
         * Null lists every post; set to the thread author's id, the request returns only that
         * author's posts.
         */
        private var authorid: String? = null
        /**
         * Set by reloadAfterPage and cleared by onLoadComplete after it scrolls to the last row.
         */
        private var isNeedScrollEnd = false
        private var reviewStatusListener: ReviewStatusListener? =null
        internal var setReviewInfoListener:SetReviewInfoListener? = null
        fun setReviewStatusListener(reviewStatusListener: ReviewStatusListener)
        {
            this.reviewStatusListener = reviewStatusListener
        }


        fun removeItem(position: Int)
        {
            mAdapter.removeAt(position)
        }

        /**
         * Rebuilds the adapter's list without any post whose authorid equals uid and replaces the
         * data in one setList. For example, rows by authors A, B, A filtered for A leave only B.
         */
        fun removePostByUid(uid:String?)
        {
            val list =ArrayList<ReviewModel>()
            mAdapter.data.forEach(){model->
                if(model.authorid!=uid)
                {
                    list.add(model)
                }
            }
            mAdapter.setList(list)
        }

        fun setShowTitleListener(showTitleListener: ShowTitleListener)
        {
            this.showTitleListener = showTitleListener
        }

        fun setReplyListener(listener:OnReplyClickListener)
        {
            this.listener = listener
        }

        fun setReviewCountListener(listener:SetReviewInfoListener)
        {
            this.setReviewInfoListener = listener
        }

        /**
         * Request for one page: thread id, the base class's current page and page size, the
         * optional author filter and the sort order.
         */
        override fun getServiceData(): Observable<String>
        {
            return HttpRequest.post("viewthread2")
                .param("tid", id)
                .param("page", mCurrentPage)
                .param("ppp", mPageSize)
                .param("authorid", authorid)
                .param("ordertype", sort)
                .asRequest()
        }

        /**
         * Scrolls by editY minus y; a positive result moves the content up. With the container at
         * 900 and the tapped row at 1400 it scrolls 500 px.
         */
        fun recyclerViewScroll(y: Int, editY: Int)
        {
            mRecyclerView.scrollBy(0, editY - y)
        }
        private var totalPage = 0
        fun getTotalPage():Int
        {
            return totalPage
        }

        /**
         * After a new post: reversed order restarts from page 1. Otherwise the last known page is
         * loaded and the list scrolls to its end, so with totalPage 4 page 4 is fetched and the
         * newest row is shown.
         */
        fun reloadAfterPage() {
            if(sort == "1")
            {
                this.startRefresh()
            }
            else
            {
                isNeedScrollEnd = true
                mCurrentPage = totalPage
                loadExactPageData(mCurrentPage)
            }
        }

        var currPage =1
        /**
         * Replaces a row's message only when the new one is non-blank, then redraws that row; a
         * null item leaves everything unchanged.
         */
        fun updateItem(msg:String?,editPosition:Int)
        {
            val item = mAdapter.getItem(editPosition)
            if(item!=null)
            {
                if(!msg.isNullOrBlank())
                {
                    item.message = msg
                }
                mAdapter.notifyItemChanged(editPosition)
            }
        }



        /**
         * Prev, next and pick all go through the base's refreshPageData with an absolute page
         * number.
         */
        fun loadPrePageData()
        {
            refreshPageData(currPage-1)
        }

        fun loadNextPageData()
        {
            refreshPageData(currPage+1)
        }

        fun loadPageData(page:Int)
        {
            refreshPageData(page)
        }

        /**
         * Likes one row. "support" replies go to LikeResponseConsumer. Other actions handle
         * "recommend_succeed" here: the row's status becomes 1, and only "add" raises the thread's
         * like state and tells the activity. The row is then redrawn; duplicates are ignored, and
         * other codes show the server's message.
         */
        private fun doLike(model:ReviewModel,position:Int,action:String) {
            HttpRequest.post("postreview")
                .param("tid", model.tid ?: "")
                .param("pid", model.pid ?: "")
                .param("do", action)
                .asRequest()
                .map { p ->  JSON.parseObject(p, ResponseModel::class.java) }
                .transform(this)
                .subscribe({ response ->
                    // A reply like is answered with thread_poll_succeed, which LikeResponseConsumer takes.
                    if (action == "support") return@subscribe LikeResponseConsumer(action, model, this, position).accept(response)
                    val code = response.message.messageval
                    if ("recommend_succeed" == code) {
                        model.status = 1
                        if (action == "add") {
                            likeStatus = 1
                            likeCount++
                            reviewStatusListener?.reviewStatus(replyCount, likeCount, favoriteCount, likeStatus, favoriteStatus)
                        }
                        mAdapter.notifyItemChanged(position)
                    } else if ("recommend_duplicate" != code) {
                        ToastUtils.showShort(response.message.messagestr)
                    }
                }, { err ->
                    ToastUtils.showShort("加载失败：" + ApiException.handleException(err).message)
                }, {}, {})

        }

        /**
         * Favorite toggle started from the top post row: flips the status, moves the count by one,
         * redraws row 0, then reports all counts so the activity's bar matches.
         */
        private fun doCollect(tid: String?, favorite: Int, name: String?)
        {
            HttpRequest.post("common_favorite")
                .param("id", tid)
                .param("type", "tid")
                .param("name", name ?: "")
                .param("operation", if (favorite != 0) "del" else "add")
                .asRequest()
                .transformMsg(this)
                .subscribeTo(onError = {
                    hideLoadingView()
                    ToastUtils.showShort("收藏失败:" + it.message)
                }, onSubscribe = {
                    showLoadingView()
                }) {
                    hideLoadingView()
                    if (favorite != 0) {
                        favoriteStatus = 0
                        favoriteCount--
                    } else {
                        favoriteStatus = 1
                        favoriteCount++
                    }
                    mAdapter.notifyItemChanged(0)
                    // The bottom bar shows and sends from the activity's copy of the state.
                    reviewStatusListener?.reviewStatus(replyCount, likeCount, favoriteCount, likeStatus, favoriteStatus)
                }
        }

        override fun isOpenLoadMore(): Boolean {
            return true
        }

        override fun isNeedLoadDataAuto(): Boolean = false

        /**
         * Dispatches clicks on the child views registered in initRecyclerView, by view id, for the
         * row at the given adapter position.
         */
        override fun onItemChildClick(): OnItemChildClickListener?
        {
            return OnItemChildClickListener { adapter, view, position ->
                val item = mAdapter.getItem(position)
                when (view.id) {
                    R.id.tvCurrReviewNum->{
                        ReplyListActivity.start(context,item.pid)
                    }
                    R.id.ivMore-> {
                        listener?.onMoreActionClicked(item,view,position)

                    }
                    // Measures the screen y of the row's divider and passes it with the row to the
                    // activity. After the keyboard opens, the activity scrolls the list by that y
                    // minus the container's top.
                    R.id.llReview-> {
                        //回复用户
                        if(userInfo==null)
                        {
                            context?.let { ctx -> LoginActivity.start(ctx, true) }
                        }
                        else
                        {
                            val line= mAdapter. getViewByPosition(position, R.id.line)
                            val location = IntArray(2)
                            line!!.getLocationOnScreen(location)
                            listener?.onReplyClicked(location[1],item)
                            LogUtils.logD("x"+location[0]+" y"+location[1])

                        }
                    }
                    R.id.ivAvatar-> {
                        if(userInfo!=null)
                        {
                            UserDetailActivity.start(context,item.authorid,item.author)
                        }
                        else
                        {
                            context?.let { ctx -> LoginActivity.start(ctx, true) }
                        }
                    }
                    // Row likes only add: the top post uses the thread "add" action and every
                    // other row uses "support"; there is no unlike from a row.
                    R.id.llLike-> {
                        if(userInfo!=null)
                        {
                            if (item != null) {
                                if (item.itemType == 4) {
                                    doLike(item, position, "add")
                                } else {
                                    doLike(item, position, "support")
                                }
                            }
                        }
                        else
                        {
                            context?.let { ctx -> LoginActivity.start(ctx, true) }
                        }

                    }
                    // Uses the fragment's favoriteStatus and the subject of the model passed in
                    // the arguments, not the row's.
                    R.id.llCollect-> {
                        if (userInfo!=null) {
                            doCollect(item.tid, favoriteStatus,data?.subject)
                        }
                        else
                        {
                            context?.let { ctx -> LoginActivity.start(ctx, true) }
                        }
                    }
                    // Tapping a quote block opens the reply list of the quoted post.
                    R.id.relativeLayout-> {
                        ReplyListActivity.start(context,item.quote.pid)
                    }
                }
            }
        }

        /**
         * Gives the base the model classes to parse rows and pages. A nonzero page makes it the
         * first page loaded and keeps the row to scroll to; id and data come from the bundle built
         * by newInstance.
         */
        override fun getBundle(arguments: Bundle?) {
            mClass = ReviewModel::class.java
            mPageClass = ReviewDetailPageModel::class.java
            page = arguments?.getInt("page", 0) ?: 0
            if (page != 0) {
                mCurrentPage = page
                position = arguments?.getInt("position", 0) ?: 0
            }
            userInfo = UserDataHelper.getInstance().userInfo
            if (arguments != null) {
                id = arguments.getString("id")
                data = arguments.getSerializable("data") as? ReviewModel
            }
        }

        override fun onResume() {
            super.onResume()
            userInfo = UserDataHelper.getInstance().userInfo
        }

        /**
         * Returns -1; the layouts for this list are registered per item type in registerItemType.
         */
        override fun initItemLayout(): Int {
            return -1
        }

        // item types: 1 plain text, 2 web content, 3 with quotes, 4 top post
        override fun doSomethingWithData(list: MutableList<ReviewModel>?) {
            // Tags each row with the page it came from and picks its layout. A single quote gives
            // type 3; no quote and an empty quote list give type 2, with bare links wrapped in
            // anchors unless the message is already html; a quote list also gives type 3.
            // Afterwards the first row of page 1 becomes type 4, the top post.
            list?.forEach {model->
                model.page = mCurrentPage
                if(model.quote!=null)
                {
                    model.itemType = 3
                }
                else if(model.quote_list.isNullOrEmpty())
                {
                    model.itemType = 2
                    val message = model.message
                    if(model.message_type!="html"&& RegexUtils.hasUrl(message))
                    {
                        model.message = replaceURL(message)
                    }
                }
                else
                {
                    model.itemType = 3
                }


            }
            if(mCurrentPage == 1&& !list.isNullOrEmpty())
            {
                list[0].itemType = 4
            }
        }

        override fun enableMultiAdapter(): Boolean
        {
            return true
        }

        /**
         * Rows keep the type set in doSomethingWithData; a null model falls back to type 1.
         */
        override fun initItemType(t: ReviewModel?): Int
        {
            return t?.itemType ?:1

        }



        override fun registerItemType(multiTypeDelegate: BaseMultiTypeDelegate<ReviewModel>)
        {
            multiTypeDelegate.addItemType(4,R.layout.adapter_review_top_webview_item)
            multiTypeDelegate.addItemType(1,R.layout.adapter_review_detail_item)
            multiTypeDelegate.addItemType(2,R.layout.adapter_review_webview_item)
            multiTypeDelegate.addItemType(3,R.layout.adapter_special_review_item)


        }

        /**
         * Page a row was loaded on, as tagged in doSomethingWithData; 0 for a null row.
         */
        override fun getCurrPage(t: ReviewModel?): Int
        {
            return t?.page ?: 0
        }

        override fun initRecyclerView(recyclerView: RecyclerView) {
            // Shows the title and the bottom bar as the list scrolls, and the page of the rows in view.
            recyclerView.addOnScrollListener(ReviewScrollListener(Ref.IntRef(), this, Ref.IntRef(), Ref.BooleanRef().apply { element = true }))
            // Only the ids registered here produce onItemChildClick events.
            mAdapter.addChildClickViewIds(
                R.id.llLike,
                R.id.llReview,
                R.id.ivAvatar,
                R.id.ivMore,
                R.id.llCollect,
                R.id.relativeLayout,
                R.id.tvCurrReviewNum
            )
        }


        /**
         * Both scrolls wait 300 ms so the new rows are laid out. The end scroll follows a reply
         * reload; the position scroll runs only for the first load opened with a page, since page
         * is then set to 0.
         */
        override fun onLoadComplete() {
            if(isNeedScrollEnd)
            {
                mRecyclerView.postDelayed({
                    val manager =
                        mRecyclerView.layoutManager as LinearLayoutManager
                    manager.scrollToPositionWithOffset(mAdapter.data.size-1,0)
                    isNeedScrollEnd = false
                },300)



            }
            if (page != 0)
            {
                mRecyclerView.postDelayed({
                    val manager =
                        mRecyclerView.layoutManager as LinearLayoutManager
                    manager.scrollToPositionWithOffset(position, 0)
                    page = 0
                }, 300)
            }
        }

        override fun initHolder(helper: BaseViewHolder, item: ReviewModel) {
            val constraintLayout = helper.getView<ConstraintLayout>(R.id.clContainer)
            // Row 0 is always clear; after that even positions get a faint white tint and odd ones
            // stay clear, so position 2 is tinted and 3 is not.
            if(helper.absoluteAdapterPosition==0)
            {
                constraintLayout.setBackgroundColor(Color.TRANSPARENT)
            }
            else if(helper.absoluteAdapterPosition%2==0)
            {
                constraintLayout.setBackgroundColor(Color.parseColor("#0DFFFFFF"))

            }
            else
            {
                constraintLayout.setBackgroundColor(Color.TRANSPARENT)

            }
            val avatar = helper.getView<UserAvatarView>(R.id.ivAvatar)
            val nickname = helper.getView<TextView>(R.id.tvNickname)
            val time = helper.getView<TextView>(R.id.tvTime)
            val ivLike = helper.getView<ImageView>(R.id.ivLike)
            val tvLike = helper.getView<TextView>(R.id.tvLikeNum)
            val ivReview = helper.getView<ImageView>(R.id.ivReview)
            val tvReplyNum = helper.getView<TextView>(R.id.tvReplyNum)

            val ivMore = helper.getView<ImageView>(R.id.ivMore)
            val ivTag = helper.getView<ImageView>(R.id.ivTag)
            // The tag icon comes from CommonUtils, mapped from the author's group title.
            ivTag.setImageResource(CommonUtils.getUserTag(item.grouptitle))
            if(item.replies == 0)
            {
                tvReplyNum.gone()
            }
            else
            {
                tvReplyNum.visible()
                tvReplyNum.setText(item.replies.toString())
            }
            avatar.setAvatar(item.avatar, item.author)
            nickname.maxLines = 999
            nickname.text = item.author
            // dbdateline is in seconds and is multiplied by 1000 for the millisecond formatter;
            // the floor number #position comes first.
            time.text = "#${item.position} "+TimeUtils.formatReviewTime(item.dbdateline*1000)
            nickname.maxLines = 1
            tvLike.text = item.postreview.support.toString()
            val message: String = item.message
            when(item.itemType)
            {
                // Top post: favorite state, sort label and popup, all/author tabs, a 17-px web
                // body and the thread title. Likes and replies show the thread-level values kept
                // in this fragment instead of the post's postreview.
                4->{
                    val tvCollectNum = helper.getView<TextView>(R.id.tvCollectNum)
                    val ivCollect = helper.getView<ImageView>(R.id.ivCollect)
                    if (favoriteStatus != 0) {
                        ivCollect.setImageResource(R.mipmap.ic_collected)
                        tvCollectNum.textColor(R.color.mainColor)
                    } else {
                        ivCollect.setImageResource(R.mipmap.ic_gray_collect)
                        tvCollectNum.textColor(R.color.white40)
                    }
                    if (favoriteCount == 0) {
                        tvCollectNum.text = ""
                    } else {
                        tvCollectNum.text = favoriteCount.toString()
                    }

                    val tvSort = helper.getView<TextView>(R.id.tvSort)
                    // The label follows the sort field: null shows the first option and any other
                    // value the second.
                    if (sort == null) {
                        tvSort.text = "正序"
                    } else {
                        tvSort.text = "倒序"
                    }
                    // Picking the first option clears the sort and the second sets "1"; either way
                    // the list reloads from the start.
                    tvSort.setOnClickListener {
                        XPopup.Builder(context)
                            .atView(tvSort)
                            .isDarkTheme(true)
                            .asAttachList(arrayOf("正序", "倒序"), null, object :
                                OnSelectListener {
                                override fun onSelect(position: Int, text: String) {
                                    tvSort.text = text
                                    if (position == 0) {
                                        sort = null
                                    } else {
                                        sort = "1"
                                    }
                                    refreshData()
                                }
                            }).show()
                    }
                    val tvAll = helper.getView<TextView>(R.id.tvAll)
                    val tvAuthor = helper.getView<TextView>(R.id.tvAuthor)
                    // Acts only while an author filter is set: it clears the filter and reloads
                    // all posts.
                    tvAll.setOnClickListener {
                        if(authorid!=null)
                        {
                            authorid = null
                            refreshData()
                            if (authorid.isNullOrBlank()) {
                                tvAll.isSelected = true
                                tvAuthor.isSelected = false
                                tvAll.textColor(R.color.white80)
                                tvAuthor.textColor(R.color.white40)
                            } else {
                                tvAll.isSelected = false
                                tvAuthor.isSelected = true
                                tvAuthor.textColor(R.color.white80)
                                tvAll.textColor(R.color.white40)
                            }
                        }

                    }
                    // Acts only with no filter: it filters by the author of the model passed in
                    // the arguments and reloads. If that author id is null or blank, the tabs keep
                    // the "all" look.
                    tvAuthor.setOnClickListener {
                        if(authorid==null)
                        {
                            authorid = data?.authorid
                            refreshData()
                            if (authorid.isNullOrBlank()) {
                                tvAll.isSelected = true
                                tvAuthor.isSelected = false
                                tvAll.textColor(R.color.white80)
                                tvAuthor.textColor(R.color.white40)
                            } else {
                                tvAll.isSelected = false
                                tvAuthor.isSelected = true
                                tvAuthor.textColor(R.color.white80)
                                tvAll.textColor(R.color.white40)
                            }

                        }
                    }

                    // Reapplied on every bind, so the tab look always matches authorid, also for
                    // recycled rows.
                    if (authorid.isNullOrBlank()) {
                        tvAll.isSelected = true
                        tvAuthor.isSelected = false
                        tvAll.textColor(R.color.white80)
                        tvAuthor.textColor(R.color.white40)
                    } else {
                        tvAll.isSelected = false
                        tvAuthor.isSelected = true
                        tvAuthor.textColor(R.color.white80)
                        tvAll.textColor(R.color.white40)
                    }

                    val webView = helper.getView<WebView>(R.id.webView)
                    webView.setBackgroundColor(Color.TRANSPARENT)
                    webView.setHorizontalScrollBarEnabled(false)
                    webView.setVerticalScrollBarEnabled(false)
                    // Newlines become br tags because the body is shown as HTML, where bare
                    // newlines would collapse.
                    val content = Pattern.compile("\n").matcher(
                        message
                    ).replaceAll("<br>")
                    setHtml(webView, content, 17)
                    helper.getView<TextView>(R.id.tvTitle).text = item.subject
                    if (likeCount == 0) {
                        tvLike.invisible()
                    } else {
                        tvLike.visible()
                        tvLike.text = likeCount.toString()
                    }
                    if(likeStatus == 1)
                    {
                        ivLike.setImageResource(R.mipmap.ic_liked)
                        tvLike.textColor(R.color.mainColor)
                    }
                    else
                    {
                        ivLike.setImageResource(R.mipmap.ic_do_like)
                        tvLike.textColor(R.color.white40)
                    }
                    if(replyCount == 0)
                    {
                        tvReplyNum.gone()
                    }
                    else
                    {
                        tvReplyNum.visible()
                        tvReplyNum.text = replyCount.toString()
                    }
                }
                // Plain TextView rendering through Html.fromHtml after the same newline
                // conversion; likes come from the row's own postreview counters.
                1->{
                    helper.setText(R.id.tvContent, Html.fromHtml(Pattern.compile("\n").matcher(
                        message
                    ).replaceAll("<br>")))
                    if(item.postreview.support == 0)
                    {
                        tvLike.invisible()
                    }
                    else
                    {
                        tvLike.visible()
                        tvLike.text = item.postreview.support.toString()

                    }
                    if(item.postreview.support_status == 1)
                    {
                        ivLike.setImageResource(R.mipmap.ic_liked)
                        tvLike.textColor(R.color.mainColor)
                    }
                    else
                    {
                        ivLike.setImageResource(R.mipmap.ic_do_like)
                        tvLike.textColor(R.color.white40)
                    }
                }
                // Web row with a 15-px body, given the message as is; like count and color follow
                // the post's support and support_status.
                2->{
                    val webView = helper.getView<WebView>(R.id.webView)
                    webView.setBackgroundColor(Color.TRANSPARENT)
                    webView.setHorizontalScrollBarEnabled(false)
                    webView.setVerticalScrollBarEnabled(false)
                    setHtml(webView, message, 15)
                    if(item.postreview.support == 0)
                    {
                        tvLike.invisible()
                    }
                    else
                    {
                        tvLike.visible()
                        tvLike.text = item.postreview.support.toString()
                    }
                    if(item.postreview.support_status == 1)
                    {
                        ivLike.setImageResource(R.mipmap.ic_liked)
                        tvLike.textColor(R.color.mainColor)
                    }
                    else
                    {
                        ivLike.setImageResource(R.mipmap.ic_do_like)
                        tvLike.textColor(R.color.white40)
                    }
                }
                // Like type 2, plus the single-quote block and the nested list of quoting replies.
                3->{
                    val webView = helper.getView<WebView>(R.id.webView)
                    webView.setBackgroundColor(Color.TRANSPARENT)
                    webView.setHorizontalScrollBarEnabled(false)
                    webView.setVerticalScrollBarEnabled(false)
                    setHtml(webView, message, 15)
                    if(item.postreview.support == 0)
                    {
                        tvLike.invisible()
                    }
                    else
                    {
                        tvLike.visible()
                        tvLike.text = item.postreview.support.toString()
                    }
                    if(item.postreview.support_status == 1)
                    {
                        ivLike.setImageResource(R.mipmap.ic_liked)
                        tvLike.textColor(R.color.mainColor)
                    }
                    else
                    {
                        ivLike.setImageResource(R.mipmap.ic_do_like)
                        tvLike.textColor(R.color.white40)
                    }
                    val relativeLayout = helper.getView<RelativeLayout>(R.id.relativeLayout)
                    if(item.quote==null)
                    {
                        relativeLayout.gone()
                    }
                    else
                    {
                        relativeLayout.visible()
                        val quote = item.quote
                        helper.getView<UserAvatarView>(R.id.ivReviewAvatar).setAvatar(quote.avatar,quote.author)
                        helper.setText(R.id.tvReviewNickname,quote.author)
                        helper.setText(R.id.tvReviewTime," ·#"+quote.position+" " +quote.dateline)
                        helper.setText(R.id.tvReviewContent,quote.message)
                        val tvReviewReplyNum = helper.getView<TextView>(R.id.tvReviewReplyNum)
                        // A quote with exactly one reply hides the link; any other count shows how
                        // often it was quoted.
                        if(quote.replies == 1)
                        {
                            tvReviewReplyNum.gone()
                        }
                        else
                        {
                            tvReviewReplyNum.visible()
                            tvReviewReplyNum.setText("引用"+quote.replies+"次 >>")
                        }

                    }
                    val tvCurrReviewNum = helper.getView<TextView>(R.id.tvCurrReviewNum)

                    val llReviewList = helper.getView<LinearLayout>(R.id.llReviewList)
                    // Cleared first because holders are reused, so children added by an earlier
                    // bind would otherwise stay and pile up.
                    llReviewList.removeAllViews()
                    if(item.quote_list.isNullOrEmpty())
                    {
                        llReviewList.gone()
                        tvCurrReviewNum.gone()
                    }
                    else
                    {
                        llReviewList.visible()
                        // More than three replies shows an "all N" link, for example 5 replies
                        // shows 5; three or fewer hide it.
                        if(item.replies>3)
                        {
                            tvCurrReviewNum.setText("全部${item.replies}条引用 >>")
                            tvCurrReviewNum.visible()

                        }
                        else
                        {
                            tvCurrReviewNum.gone()

                        }

                        // Each nested quote inflates its own child view without attaching it, then
                        // adds it, with a round avatar loaded at 40 and the app logo as fallback.
                        item.quote_list.forEach {
                            val childView = LayoutInflater.from(context)
                                .inflate(R.layout.review_child_item_layout, llReviewList,false)
                            val ivAvatar = childView.findViewById<ImageView>(R.id.ivAvatar)

                            val tvNickname = childView.findViewById<TextView>(R.id.tvNickname)
                            val tvTime = childView.findViewById<TextView>(R.id.tvTime)
                            val tvContent = childView.findViewById<TextView>(R.id.tvContent)
                            GlideUtils.loadWithCircle(context,it.avatar,ivAvatar,40,R.mipmap.ic_logo)
                            tvNickname.text = it.author
                            tvTime.text = " ·#"+it.position+" " +it.dateline
                            tvContent.text = it.message
                            llReviewList.addView(childView)
                        }
                    }

                }
            }
        }

        private fun replaceURL(text: String):String
        {
            val urlRegex = "((http|ftp|https)://)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?"
            val stringBuffer = StringBuffer()
            val matcher = Pattern.compile(urlRegex).matcher(text)
            while(matcher.find())
            {
                val group = matcher.group()
                matcher.appendReplacement(stringBuffer,"<a href=\"${group}\">${group}</a>")
            }
            matcher.appendTail(stringBuffer)
            return stringBuffer.toString()

        }


        /**
         * Keeps the page just loaded in currPage for the arrows and sends the total, 0 when
         * missing, to the activity's paging bar.
         */
        override fun setPageInfo(pageModel: ReviewDetailPageModel?)
        {
            currPage = mCurrentPage
            setReviewInfoListener?.setPageInfo(pageModel?.variables?.totalPage ?:0,mCurrentPage)
        }

        /**
         * On page 1 the first post gets the thread subject and goes to the activity as the top
         * post. The thread's reply, like and favorite counts and the favid flag are stored and
         * reported. totalPage is refreshed on every page, and a missing postlist becomes an empty
         * list.
         */
        override fun getData(pageModel: ReviewDetailPageModel): MutableList<ReviewModel> {
            if(mCurrentPage ==1)
            {
                val size = pageModel.variables?.postlist?.size ?: 0
                if(size>0)
                {
                    val reviewModel = pageModel.variables?.postlist?.get(0)
                    reviewModel?.subject = pageModel.variables?.thread?.subject
                    setReviewInfoListener?.setOriginReviewModel(reviewModel)
                }
                pageModel.variables?.thread?.let {
                    replyCount = it.allreplies
                    likeCount = it.recommends
                    likeStatus = it.recommend
                    favoriteCount = it.favtimes
                    if(!authorid.isNullOrBlank())
                    {

                    }
                }
                favoriteStatus = pageModel.variables?.favid ?:0
                reviewStatusListener?.reviewStatus(replyCount,likeCount,favoriteCount,likeStatus,favoriteStatus)
            }

            totalPage = pageModel.variables?.totalPage ?:0
            return pageModel.variables?.postlist ?: ArrayList()
        }

        override fun onFirstLoadComplete() {
        }

        /**
         * One image opens a single viewer; several open a pager at the given index. Null input
         * shows nothing.
         */
        fun toImageShow(images: List<String>?, position: Int) {
            if (images != null) {
                if (images.size == 1) {
                    XPopup.Builder(context)
                        .asImageViewer(null,images[0], SmartGlideImageLoader())
                        .show()
                } else {
                    XPopup.Builder(context)
                        .asImageViewer(null, position, images, null, SmartGlideImageLoader())
                        .show()

                }
            }
        }

        /**
         * Configures the WebView, then loads one document made of a style block (transparent
         * background, 70% white text, full-width images and the given font size), the click script
         * and the post HTML. The script is read from assets once and cached in
         * AppConstant.CLICK_EVENT_JS.
         */
        private fun setHtml(webView: WebView, html: String, textSize: Int)
        {
            setUpWebView(webView)
            var style = "<style>img{width: 100%;display: block;}a:link{color: #007AFF;}body{margin:0px;padding:0px;font-size:${textSize}px;line-height:21px;}*{background:rgba(255,255,255,0);color:rgba(255,255,255,0.70)}</style>"
            if (AppConstant.CLICK_EVENT_JS.isBlank()) {
                val input = resources.assets.open("ClickEvent.js")
                AppConstant.CLICK_EVENT_JS = FileUtils.inputStream2String(input, "utf-8")
            }
            webView.loadDataWithBaseURL(
                null,
                String.format("%s%s%s", style, AppConstant.CLICK_EVENT_JS, html),
                "text/html",
                "utf-8",
                null
            )
            webView.isFocusable = true
            webView.isFocusableInTouchMode = true
        }

        private var jsBridge: ImageClickJSBridge? = null
        /**
         * Shared setup for every post WebView. One bridge, one chrome client and one view client
         * are created per fragment and reused for all rows; the bridge is exposed to page script
         * as OpenImageBridge. Drag (MOVE) events are consumed by the touch listener, so the
         * WebView does not scroll its own content; other events pass through.
         */
        private fun setUpWebView(webView: WebView)
        {
            webView.setHorizontalFadingEdgeEnabled(false)
            webView.setVerticalFadingEdgeEnabled(false)
            webView.overScrollMode = View.OVER_SCROLL_NEVER
            webView.setOnTouchListener { v, event ->
                v.requestFocus()
                event.action == MotionEvent.ACTION_MOVE
            }
            if (jsBridge == null) {
                jsBridge = ImageClickJSBridge()
                jsBridge!!.setListener(object:ImageClickJSBridge.OnImageClickListener{
                    override fun onImageClick(imageUrls: Array<String>, url: String)
                    {
                        // Each entry is split on commas into at most three parts, and the last
                        // part is kept as the URL: "a,b,u" gives "u" and "a,u" gives "u". The
                        // clicked URL's index picks the start image, and the viewer is launched on
                        // the main thread because bridge calls come in on a background thread.
                        val stringList = imageUrls.map { it.split(",", limit = 3).last() }
                        val index = stringList.indexOf(url)
                        lifecycleScope.launch(Dispatchers.Main) {
                            toImageShow(stringList, index)
                        }

                    }

                    override fun onReviewClick(pid: String?)
                    {
                        // Blank post ids are dropped before being forwarded to the activity's
                        // goSingleReview.
                        if(pid.isNullOrBlank())
                        {
                            return
                        }
                        listener?.goSingleReview(pid)
                    }

                    override fun onAvatarClick(uid: String?)
                    {
                        if(uid!=null)
                        {
                            if(userInfo==null)
                            {
                                context?.let { ctx -> LoginActivity.start(ctx, true) }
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
            WebView.setWebContentsDebuggingEnabled(false)
            }
            webView.webChromeClient = chromeClient
            if (webviewClient != null) {
                webView.webViewClient = webviewClient!!
            }
            if (jsBridge != null) {
                webView.addJavascriptInterface(jsBridge!!, "OpenImageBridge")
            }
            webView.settings.javaScriptEnabled = true
            webView.settings.domStorageEnabled = true
            webView.settings.setSupportZoom(false)
            webView.settings.layoutAlgorithm =
                WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            webView.settings.loadWithOverviewMode = true
            // Cached resources are used when present even if expired, falling back to the network.
            webView.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        }

        private var chromeClient: WebChromeClient?= null
        private var webviewClient: WebViewClient? = null


        /**
         * Returning true keeps the WebView on the post content instead of loading the tapped page
         * in place.
         */
        private inner class MyWebViewClient : WebViewClient() {
            public override fun shouldOverrideUrlLoading(
                view: WebView,
                url: String
            ): Boolean {
                // links are opened in the external browser
                CommonUtils.startBrowser(MyApplication.context,url)
                return true
            }
        }

        inner class MyWebChromeClient : WebChromeClient()

        companion object {
            /**
             * Packs the arguments read back in getBundle; page 0 means open normally.
             */
            fun newInstance(
                id: String?,
                data:ReviewModel?,
                page:Int,
                position:Int
            ): ReviewFragment {
                val fragment = ReviewFragment()
                val args = Bundle()
                args.putString("id", id)
                args.putSerializable("data",data)
                args.putInt("page", page)
                args.putInt("position", position)
                fragment.arguments = args
                return fragment
            }
        }
    }

    /**
     * Implemented inline in the activity's initData; the fragment calls it from getData and
     * setPageInfo with the top post and the paging numbers.
     */
    interface SetReviewInfoListener
    {
        fun setReviewCount(count:String)
        fun setOriginReviewModel(model:ReviewModel?)
        fun setPageInfo(totalPage:Int,currPage:Int)

    }


}
