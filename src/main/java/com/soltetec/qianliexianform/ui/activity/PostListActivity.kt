/*
 * Shows one forum's list of threads with paging, sorting and actions on each thread. The activity
 * fills its collapsing header with the forum title, description, icon and a threads/posts counter.
 * These come from intent extras or, when no icon was passed, from a "get_forum_fid" request. The
 * nested ReviewFragment pages through "get_threadlist_by_fid", turns each thread's HTML into a row
 * type and image list, and handles like, collect, image viewing and sort changes itself. The two
 * talk through OnReplyClickListener and SetReviewInfoListener: the fragment reports page numbers
 * and more-button taps, and the activity drives the page bar, the edit/delete/block/report menu
 * and reloads after the send or edit screens return. Every activity control reaches the list only
 * through the fragment field that initData fills.
 */
package com.soltetec.qianliexianform.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.ImageViewerPopupView
import com.lxj.xpopup.interfaces.OnSrcViewUpdateListener
import com.lxj.xpopup.util.SmartGlideImageLoader
import com.soltetec.qianliexianform.R
import com.soltetec.qianliexianform.base.BaseBindingActivity
import com.soltetec.qianliexianform.base.ReviewListFragment
import com.soltetec.qianliexianform.databinding.ActivityPostListBinding
import com.soltetec.qianliexianform.databinding.PostListTopLayoutBinding
import com.soltetec.qianliexianform.http.HttpRequest
import com.soltetec.qianliexianform.listener.OnReplyClickListener
import com.soltetec.qianliexianform.livedata.BlockUserLiveData
import com.soltetec.qianliexianform.model.FormInfoResponse
import com.soltetec.qianliexianform.model.ResponseModel
import com.soltetec.qianliexianform.model.ReviewModel
import com.soltetec.qianliexianform.model.ReviewPageModel
import com.soltetec.qianliexianform.model.UserInfoModel
import com.soltetec.qianliexianform.ui.SquareImageView
import com.soltetec.qianliexianform.ui.widget.UserAvatarView
import com.soltetec.qianliexianform.utils.CommonUtils
import com.soltetec.qianliexianform.utils.FragmentUtils
import com.soltetec.qianliexianform.utils.GlideUtils
import com.soltetec.qianliexianform.utils.SpanUtils
import com.soltetec.qianliexianform.utils.UserDataHelper
import com.soltetec.qianliexianform.utils.addText
import com.soltetec.qianliexianform.utils.checkIndexLegal
import com.soltetec.qianliexianform.utils.dp2Px
import com.soltetec.qianliexianform.utils.gone
import com.soltetec.qianliexianform.utils.invisible
import com.soltetec.qianliexianform.utils.subscribeTo
import com.soltetec.qianliexianform.utils.textColor
import com.soltetec.qianliexianform.utils.transform
import com.soltetec.qianliexianform.utils.transformMsg
import com.soltetec.qianliexianform.utils.visible
import com.soltetec.qianliexianform.utils.databinding.ActivityDataBindingDelegate
import com.soltetec.qianliexianform.utils.tool.KeyboardUtils
import com.soltetec.qianliexianform.utils.tool.RxUtils
import com.soltetec.qianliexianform.utils.tool.ToastUtils
import io.reactivex.Observable
import org.jsoup.Jsoup

/**
 * Hosts the forum header, the bottom reply and page bar, and one ReviewFragment placed in
 * reviewContainer.
 */
class PostListActivity : BaseBindingActivity() {
    private val binding by ActivityDataBindingDelegate(ActivityPostListBinding::class.java, this)
    /**
     * Forum id from the "id" extra; passed to SendReviewActivity and, through newInstance, sent as
     * the fid of the thread list request.
     */
    private var id: String? = ""
    /**
     * Adapter position of the thread last sent to EditReviewActivity from the more menu; -1 until
     * an edit starts.
     */
    private var editPosition = -1
    private var postTitle = ""
    /**
     * The list fragment; null until initData creates or recovers it, so every control that goes
     * through fragment?. does nothing before then.
     */
    var fragment: ReviewFragment? = null
    private var lastClickTime: Long = 0
    private var favorite = 0
    private var popupMenu: PopupMenu? = null
    /**
     * Snapshot of the current user; null means not logged in, which sends review, post and report
     * taps to LoginActivity instead. Read in initData and again in onResume.
     */
    private var userInfo: UserInfoModel? = null

    /**
     * Wires the header, reply bar and toolbar controls. Paging and scroll actions are forwarded to
     * the fragment, and the two listener objects let the fragment call back into this screen.
     */
    override fun initListener() {
        // Writing a new thread needs a login. When logged in, SendReviewActivity opens with the
        // forum id and 1, the same number onActivityResult checks before it reloads the list.
        binding.ivReview.setOnClickListener {
            if (userInfo == null) {
                LoginActivity.start(this,true)
            }else {
                SendReviewActivity.start(this, id, 1)
            }
        }
        // Same login gate as the floating review button, reached from the bottom reply bar.
        binding.reply.llReview.setOnClickListener {
            if (userInfo == null) {
                LoginActivity.start(this,true)
            }else {
                SendReviewActivity.start(this, id, 1)
            }
        }
        // Steps one page back or forward from the fragment's currPage; setPageInfo disables these
        // buttons at the first and last page.
        binding.reply.ivPrePage.setOnClickListener {
            fragment?.loadPrePageData()
        }
        binding.reply.ivNextPage.setOnClickListener {
            fragment?.loadNextPageData()
        }
        // Opens a bottom list with one entry per page so the user can jump straight to a page;
        // nothing opens when there is exactly one page.
        binding.reply.tvPageInfo.setOnClickListener {
            if (fragment?.totalPage == 1)return@setOnClickListener
            val list = ArrayList<String>()
            var index = 1
            // Labels are 1-based. With totalPage 3 the list reads "1 page", "2 page", "3 page",
            // and picking position 2 loads page 3. When fragment is null or totalPage is 0 the
            // list is empty.
            for (i in 0 until (fragment?.totalPage ?: 0)) {
                list.add(String.format("%s page", index))
                index++
            }
            XPopup.Builder(this)
                .maxHeight(CommonUtils.getScreenHeight() / 3)
                .asBottomList("", list.toTypedArray()) { position, text ->
                    fragment?.loadPageData(position + 1)
                }.show()
        }
        // Reply taps focus the input and show the keyboard; more-button taps open the thread
        // action menu for that row.
        fragment?.setReplyListener(object : OnReplyClickListener {
            override fun onReplyClicked(editY: Int, model: ReviewModel) {
                binding.reply.etContent.requestFocus()
                KeyboardUtils.showSoftInput(binding.reply.etContent)
                // After 500 ms the container's top on screen is measured and passed with the
                // tapped row's y to recyclerViewScroll, which scrolls the list by their
                // difference.
                binding.reply.etContent.postDelayed({
                    val onScreen = IntArray(2)
                    binding.container.getLocationOnScreen(onScreen)
                    fragment?.recyclerViewScroll(onScreen[1],editY)
                }, 500)
            }

            override fun onMoreActionClicked(model: ReviewModel?, view: View, position: Int) {
                openPopMenu(model, view, position)
            }

            override fun goSingleReview(pid: String) {
            }

        })
        // Only setPageInfo does work here; the count and favorite callbacks are left empty.
        fragment?.setReviewCountListener(object : SetReviewInfoListener {
            // Sets visibility and enabled state of the page bar. Example: totalPage 5 with
            // currPage 1 reaches the third branch, so previous is disabled, next is enabled and
            // the label reads "1/5". With totalPage 0 the whole bar becomes invisible but keeps
            // its space, and the label text below is still set.
            override fun setPageInfo(totalPage: Int, currPage: Int) {
                if (totalPage == 0) {
                    binding.reply.run {
                        ivPrePage.invisible()
                        ivNextPage.invisible()
                        tvPageInfo.invisible()
                    }
                } else if (totalPage == 1) {
                    binding.reply.run {
                        ivPrePage.isEnabled = false
                        ivNextPage.isEnabled = false
                        tvPageInfo.visible()
                        ivPrePage.visible()
                        ivNextPage.visible()
                    }
                } else if (currPage == 1) {
                    binding.reply.run {
                        ivPrePage.isEnabled = false
                        ivNextPage.isEnabled = true
                        tvPageInfo.visible()
                        ivPrePage.visible()
                        ivNextPage.visible()
                    }
                } else if (currPage == totalPage) {
                    binding.reply.run {
                        ivPrePage.isEnabled = true
                        ivNextPage.isEnabled = false
                        tvPageInfo.visible()
                        ivPrePage.visible()
                        ivNextPage.visible()
                    }
                } else {
                    binding.reply.run {
                        ivPrePage.isEnabled = true
                        ivNextPage.isEnabled = true
                        tvPageInfo.visible()
                        ivPrePage.visible()
                        ivNextPage.visible()
                    }
                }
                // Shown as current/total, e.g. "3/7".
                binding.reply.tvPageInfo.text = String.format("%s/%s", currPage, totalPage)
            }

            override fun setFavoriteStatus(favorite: Int) {

            }

            override fun setReviewCount(count: String) {

            }

        })
        // The toolbar's up arrow closes the screen.
        binding.toolBar.setNavigationOnClickListener {
            finish()
        }
        // a double tap on the toolbar scrolls the list back to the top
        binding.toolBar.setOnClickListener {
            if (System.currentTimeMillis() - lastClickTime < 350){
                fragment?.scrollToTop()
                binding.appBarLayout.setExpanded(true)
            }
            lastClickTime = System.currentTimeMillis()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        return super.onCreateOptionsMenu(menu)
    }

    companion object {
        /**
         * Builds the Intent whose extras initData, initView and ReviewFragment.newInstance read
         * back. id, title, rules, desc and icon may be null; postNum and threadNum are ints, read
         * back with a default of 0.
         */
        fun start(
            context: Context?,
            id: String?,
            title: String?,
            rules: String?,
            desc: String?,
            icon: String?,
            postNum: Int,
            threadNum: Int
        ) {
            context?.startActivity(Intent(context, PostListActivity::class.java).apply {
                putExtra("id", id)
                putExtra("title", title)
                putExtra("rules", rules)
                putExtra("desc", desc)
                putExtra("icon", icon)
                putExtra("postNum", postNum)
                putExtra("threadNum", threadNum)
            })
        }
    }

    /**
     * Builds a new PopupMenu for the tapped row each time, shows only the actions that fit the
     * row's author and runs the chosen one. position is the adapter position passed in by the
     * fragment's child click handler.
     */
    private fun openPopMenu(model: ReviewModel?, view: View, position: Int) {
        popupMenu = PopupMenu(this, view)
        popupMenu?.run {
            inflate(R.menu.review_more_action_menu)
            // Edit and delete show only when the logged-in user wrote the thread; block and report
            // show for everyone else. When nobody is logged in, member_uid is null, so for any
            // thread with an author id only block and report appear.
            menu.findItem(com.soltetec.qianliexianform.R.id.edit)?.isVisible = userInfo?.member_uid == model?.authorid
            menu.findItem(com.soltetec.qianliexianform.R.id.delete)?.isVisible = userInfo?.member_uid == model?.authorid
            menu.findItem(com.soltetec.qianliexianform.R.id.block)?.isVisible = userInfo?.member_uid != model?.authorid
            menu.findItem(com.soltetec.qianliexianform.R.id.report)?.isVisible = userInfo?.member_uid != model?.authorid
            setOnMenuItemClickListener {
                when (it.itemId) {

                    // Remembers the position and opens the editor with the thread's pid and tid
                    // and the number 2, which onActivityResult answers with a reload.
                    com.soltetec.qianliexianform.R.id.edit -> {
                        model?.run {
                            EditReviewActivity.start(this@PostListActivity, pid, tid, 2)
                            editPosition = position
                        }
                    }

                    // Asks for confirmation first; the delete request runs only from the dialog's
                    // confirm callback.
                    com.soltetec.qianliexianform.R.id.delete -> {
                        XPopup.Builder(this@PostListActivity)
                            .isDarkTheme(true)
                            .asConfirm("提示", "确定删除吗？") {
                                // Deletes the whole thread by tid. Only the reply
                                // "delete_thread_single_success" removes the row locally; any
                                // other reply shows a failure toast, and errors go to
                                // PostDeleteErrorHandler.
                                HttpRequest.post("post_del")
                                    .param("id", model?.tid)
                                    .param("type", "thread")
                                    .asRequest()
                                    .transformMsg(this@PostListActivity)
                                    .subscribeTo(onError = PostDeleteErrorHandler(this@PostListActivity), onStart = {
                                        showLoadingView()
                                    }, onSuccess = {
                                        hideLoadingView()
                                        if (it == "delete_thread_single_success"){
                                            fragment?.removeItem(position)
                                            ToastUtils.showShort("帖子删除成功")
                                        }else {
                                            ToastUtils.showShort("帖子删除失败")
                                        }
                                    })
                            }
                            .show()
                    }

                    // Blocks the thread's author. The server's reply string picks the toast, and a
                    // reply outside the four listed values shows nothing.
                    com.soltetec.qianliexianform.R.id.block -> {
                        HttpRequest.post("add_user_shield")
                            .param("shield_uid", model?.authorid)
                            .param("type", "add")
                            .asRequest()
                            .transformMsg(this@PostListActivity)
                            .subscribeTo(onError = PostHideErrorHandler(this@PostListActivity), onStart = {
                                showLoadingView()
                            }, onSuccess = {
                                hideLoadingView()
                                if (it == "add_shieldmember_success") {
                                    ToastUtils.showShort("拉黑成功")
                                    // On success the author's threads leave this list at once.
                                    // Posting to BlockUserLiveData also makes observers such as
                                    // this fragment (see getBundle) refresh from the server.
                                    fragment?.removePostByUid(model?.authorid)
                                    BlockUserLiveData.get().postValue(1)
                                } else if (it == "shield_mymember_fail") {
                                    ToastUtils.showShort("拉黑失败")
                                } else if (it == "not_loggedin") {
                                    ToastUtils.showShort("操作失败，请重新登录")
                                } else if (it == "not_open_shield") {
                                    ToastUtils.showShort("屏蔽功能已关闭")
                                }
                            })
                    }

                    // Reporting also needs a login; the row's pid, tid and fid go to
                    // ReportReviewActivity.
                    com.soltetec.qianliexianform.R.id.report -> {
                        if (userInfo != null) {
                            ReportReviewActivity.start(this@PostListActivity, model?.pid, model?.tid, model?.fid)
                        } else {
                            LoginActivity.start(this@PostListActivity,true)
                        }
                    }

                    else -> return@setOnMenuItemClickListener false
                }
                // Any handled item consumes the click; unknown ids already returned false above.
                return@setOnMenuItemClickListener true
            }
            show()
        }
    }

    /**
     * Sets up the collapsing toolbar, reads title, desc and id from the extras and puts one
     * ReviewFragment into reviewContainer.
     */
    override fun initData() {
        setSupportActionBar(binding.toolBar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The expanded title is transparent, so only the collapsed toolbar shows the title text;
        // the large header shows it through tvTitle instead.
        binding.collapsingToolbarLayout.setExpandedTitleColor(Color.TRANSPARENT)
        binding.collapsingToolbarLayout.setCollapsedTitleTextColor(Color.WHITE)
        binding.collapsingToolbarLayout.setExpandedTitleTypeface(Typeface.DEFAULT_BOLD)
        binding.collapsingToolbarLayout.setCollapsedTitleTypeface(Typeface.DEFAULT_BOLD)
        postTitle = intent.getStringExtra("title") ?: ""
        binding.collapsingToolbarLayout.title = postTitle
        // Read before the fragment is created; onResume reads it again on each return to the
        // screen.
        userInfo = UserDataHelper.getInstance().userInfo
        id = intent.getStringExtra("id")
        binding.tvTitle.text = postTitle
        binding.tvDesc.text = intent.getStringExtra("desc") ?: ""
        // On recreation a fragment may already exist under ReviewFragment's simple class name as
        // tag. It is reused and added again; otherwise a new one is built from the extras, as on a
        // first start.
        if (savedInstanceState != null) {
            fragment =
                supportFragmentManager.findFragmentByTag(ReviewFragment::class.java.simpleName) as? ReviewFragment
            if (fragment != null) {
                FragmentUtils.add(
                    supportFragmentManager,
                    fragment!!,
                    com.soltetec.qianliexianform.R.id.reviewContainer
                )
            } else {
                fragment = ReviewFragment.newInstance(
                    id,
                    intent.getStringExtra("rules"),
                    intent.getIntExtra("postNum", 0)
                )
                FragmentUtils.add(
                    supportFragmentManager,
                    fragment!!,
                    com.soltetec.qianliexianform.R.id.reviewContainer
                )
            }
        } else {
            // First start: rules and postNum only feed the fragment's header row, while id drives
            // its requests.
            fragment = ReviewFragment.newInstance(
                id,
                intent.getStringExtra("rules"),
                intent.getIntExtra("postNum", 0)
            )
            FragmentUtils.add(
                supportFragmentManager,
                fragment!!,
                com.soltetec.qianliexianform.R.id.reviewContainer
            )
        }
        // Label of the bottom bar's input entry.
        binding.reply.tvReview.text = "Post"
    }

    /**
     * Fills the forum counter and icons. A blank or missing "icon" extra means the caller had no
     * forum details, so they come from "get_forum_fid". Otherwise title and desc were already set
     * in initData, and only the counter and icons are filled from the extras.
     */
    override fun initView() {
        val icon = intent.getStringExtra("icon")
        if (icon.isNullOrBlank()) {
            // no forum info was passed in, so load it from the server
            HttpRequest.post("get_forum_fid")
                .param("fid", intent.getStringExtra("id"))
                .asRequest()
                .compose(RxUtils.rxTranslate2Bean(FormInfoResponse::class.java))
                .transform(this)
                .subscribeTo(onSuccess = {

                    if (it.forum?.posts == 0) {
                        // The counter is hidden when the forum reports zero posts.
                        binding.tvNum.gone()
                    } else {
                        // Threads in bold main color, then "/posts" in a dimmer color: 12 threads
                        // and 340 posts render as "12/340".
                        SpanUtils.with(binding.tvNum)
                            .addText("${it.forum?.threads}", 12, R.color.mainColor).setBold()
                            .addText("/${it.forum?.posts}", 12, R.color.white30)
                            .create()
                    }

                    binding.tvTitle.text = it.forum?.name

                    binding.tvDesc.text = it.forum?.description
                    GlideUtils.load(this, it.forum?.icon, binding.ivIcon)
                    GlideUtils.load(this, it.forum?.icon, binding.ivBigIcon)
                })
        } else {
            val postNum = intent.getIntExtra("postNum", 0)
            val threadNum = intent.getIntExtra("threadNum", 0)
            if (postNum == 0) {
                binding.tvNum.gone()
            } else {
                SpanUtils.with(binding.tvNum)
                    .addText("${threadNum}", 12, R.color.mainColor).setBold()
                    .addText("/${postNum}", 12, R.color.white30)
                    .create()
            }

            // Both icon views load the same URL from the extra.
            GlideUtils.load(this, intent.getStringExtra("icon"), binding.ivIcon)
            GlideUtils.load(this, intent.getStringExtra("icon"), binding.ivBigIcon)
        }
    }

    /**
     * Thread list with paging, sort order and row actions, built on ReviewListFragment. Pages are
     * requested in getServiceData, unwrapped in getData, prepared row by row in
     * doSomethingWithData and bound in initHolder. Positions passed to notifyItemChanged and
     * getViewByPosition are shifted by one for the header view added in initRecyclerView.
     */
    class ReviewFragment : ReviewListFragment<ReviewModel, ReviewPageModel>() {
        /**
         * Sent as "sort", together with orderId as "order". changeOrder sets both; they start at
         * order 0, descending, which matches the header's initial label.
         */
        private var sort = "desc"
        private var bbsId = 2
        private var boxType = 1
        private var orderId = 0
        private var sortPopup: PopupMenu? = null
        private var uid = ""
        private var isMusicType = false
        private var listener: OnReplyClickListener? = null
        private var setReviewInfoListener: SetReviewInfoListener? = null
        /**
         * Page the user is looking at. setPageInfo sets it to the page just loaded, and the scroll
         * listener sets it to the page of the last fully visible row; previous and next step from
         * it.
         */
        private var currPage = 1
        /**
         * Page count of the last loaded response, set in getData; the activity reads it for the
         * page picker.
         */
        var totalPage = 0
            private set
        /**
         * Forum id from the arguments, sent as "fid".
         */
        private var id: String? = null
        fun setReplyListener(listener: OnReplyClickListener) {
            this.listener = listener
        }

        fun setReviewCountListener(listener: SetReviewInfoListener) {
            setReviewInfoListener = listener
        }

        fun removeItem(position: Int) {
            mAdapter.removeAt(position)
        }

        /**
         * Keeps only threads whose authorid differs from uid and replaces the adapter list with
         * them; pages not loaded yet are untouched until the next load.
         */
        fun removePostByUid(uid: String?) {
            val list = ArrayList<ReviewModel>()
            mAdapter.data.forEach {
                if (it.authorid != uid) {
                    list.add(it)
                }
            }
            mAdapter.setList(list)
        }

        /**
         * Each row carries the page it came from, stamped in doSomethingWithData.
         */
        override fun getCurrPage(t: ReviewModel): Int {
            return t.page
        }

        /**
         * Requests one page: mCurrentPage and mPageSize come from the base class, and orderId and
         * sort come from changeOrder.
         */
        override fun getServiceData(): Observable<String> {
            return HttpRequest.post("get_threadlist_by_fid")
                .param("fid", id)
                .param("page", mCurrentPage)
                .param("tpp", mPageSize)
                .param("order", orderId.toString())
                .param("sort", sort)
                .asRequest()
        }

        /**
         * Prepares each row of a freshly loaded page before binding. It stamps the page number
         * and, for HTML messages, splits the img tags into grid images and alt items and picks the
         * row type. Non-HTML messages always become type 1, the text row.
         */
        override fun doSomethingWithData(list: List<ReviewModel>?) {
            // A new first page starts at the top of the list.
            if (mCurrentPage == 1) {
                mRecyclerView.scrollToPosition(0)
            }
            if (list != null) {
                for (item in list) {
                    item.page = mCurrentPage
                    if (item.message_type == "html") {
                        var firstImageHasAid: Boolean
                        // Images with an aid attribute count as post images; images without one go
                        // into altImages and are left out of the grid. Only the first image
                        // decides whether the post counts as an image post: if it lacks an aid,
                        // firstImageHasAid becomes false and the row falls back to altItemType,
                        // even when later images have an aid.
                        val doc = Jsoup.parseBodyFragment(item.message)
                        val elements = doc.body().select("img")
                        // Starts true, so a message with no img tags is judged only by its empty
                        // images list below.
                        firstImageHasAid = true
                        for ((index, ele) in elements.withIndex()) {
                            if (ele.attr("aid").isNullOrEmpty()) {
                                if (index == 0) {
                                    firstImageHasAid = false
                                }
                                // altImages, images and originImages are created lazily, so each
                                // stays null when no tag of its kind exists.
                                if (item.altImages == null) {
                                    item.altImages = ArrayList()
                                }
                                item.altImages?.add(
                                    ReviewModel.AltTypeItem(
                                        ele.attr("type"),
                                        ele.attr("src"),
                                        ele.attr("videoid")
                                    )
                                )
                                continue
                            } else {
                                if (index == 0) {
                                    firstImageHasAid = true
                                }
                            }
                            if (item.images == null) {
                                item.images = ArrayList()
                            }
                            if (item.originImages == null) {
                                item.originImages = ArrayList()
                            }
                            // A missing w or h attribute gives 0; a width of 0 later makes the
                            // single-image row skip its aspect sizing.
                            val width = if (ele.attr("w").isNullOrBlank()) 0 else ele.attr("w").toInt()
                            val height = if (ele.attr("h").isNullOrBlank()) 0 else ele.attr("h").toInt()
                            // ImageModel takes the height before the width
                            item.images?.add(
                                ReviewModel.ImageModel(
                                    ele.attr("data-src"),
                                    height,
                                    width
                                ), )
                            // The src of each grid image, in the same order as images, is what the
                            // full-screen viewer opens.
                            item.originImages?.add(ele.attr("src"))
                        }
                        // Two img tags with aid give two images and type 200, the two-image
                        // layout. Four with aid give type 100, the three-image layout with a "+1"
                        // label. A first tag without aid sends the row to altItemType, whatever
                        // follows it.
                        if (item.images.isNullOrEmpty() || !firstImageHasAid) {
                            item.itemType = altItemType(item)
                        } else {
                            item.itemType = when (item.images?.size) {
                                0 -> 1
                                1 -> 300
                                2 -> 200
                                else -> 100
                            }
                        }
                    } else {
                        item.itemType = 1
                    }
                }
            }
        }

        /**
         * Takes the type from the first alt item: "1" or "2" give 400, "3" gives 500, and anything
         * else, or no alt items, gives 1.
         */
        private fun altItemType(model: ReviewModel): Int {
            return if (model.altImages.isNullOrEmpty())
                1
            else {
                when (model.altImages?.get(0)?.type) {
                    "1", "2" -> 400
                    "3" -> 500
                    else -> 1
                }
            }
        }

        /**
         * Reports the count ("0" when null) and keeps totalPage for the page picker and scroll
         * listener before handing the rows to the base class.
         */
        override fun getData(model: ReviewPageModel): MutableList<ReviewModel> {
            setReviewInfoListener?.setReviewCount(model.count ?: "0")
            totalPage = (model.totalPage)
            return model.list
        }

        /**
         * After a page loads, currPage jumps to it and the activity's page bar is updated; a null
         * page reports 0 pages, which hides the bar.
         */
        override fun setPageInfo(page: ReviewPageModel?) {
            currPage = mCurrentPage
            setReviewInfoListener?.setPageInfo(page?.totalPage ?: 0, mCurrentPage)
        }

        /**
         * Sets the classes the base class parses into and reads the forum id. The
         * BlockUserLiveData observer refreshes the list whenever a block is posted, including one
         * from this screen's more menu.
         */
        override fun getBundle(arguments: Bundle?) {
            mClass = ReviewModel::class.java
            mPageClass = ReviewPageModel::class.java
            if (arguments != null) {
                id = arguments.getString("id")
            }
            BlockUserLiveData.get().observeInFragment(this, {
                startRefresh()
            })
        }

        /**
         * A tap on a row opens the thread detail with its subject, tid and the row model.
         */
        override fun onItemClick(): OnItemClickListener? {
            return OnItemClickListener { adapter, view, position ->
                mAdapter.getItem(position)?.run {
                    ReviewDetailActivity.start(context, subject, tid, this)
                }
            }
        }

        /**
         * Row type set in doSomethingWithData, 1 when missing.
         */
        override fun initItemType(t: ReviewModel?): Int {
            return t?.itemType ?: 1
        }

        override fun initItemLayout(): Int {
            return -1

        }

        /**
         * These are the only types that doSomethingWithData and altItemType assign: 1 is the text
         * row, 100 three images, 200 two images, 300 one image.
         */
        override fun registerItemType(multiTypeDelegate: BaseMultiTypeDelegate<ReviewModel>) {
            multiTypeDelegate.addItemType(1, R.layout.adapter_review_item)
                .addItemType(100, R.layout.adapter_three_image_review_item)
                .addItemType(300, R.layout.adapter_single_image_review_item)
                .addItemType(200, R.layout.adapter_two_image_review_item)
                // Alt items (400, 500) show as text rows.
                .addItemType(400, R.layout.adapter_review_item)
                .addItemType(500, R.layout.adapter_review_item)
        }

        override fun isOpenLoadMore(): Boolean {
            return true
        }

        override fun enableMultiAdapter(): Boolean {
            return true
        }

        /**
         * Adds a scroll listener that keeps the page bar in step with scrolling, registers the
         * child views that reach onItemChildClick, and adds the header with the post count, rules
         * and sort control.
         */
        override fun initRecyclerView(recyclerView: RecyclerView) {
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Takes the last fully visible row; if there is no item at that index, the
                    // item just before it is tried.
                    val lastPosition =
                        (recyclerView.layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition()
                    var tempModel = mAdapter.getItemOrNull(lastPosition)
                    if (tempModel == null && checkIndexLegal(lastPosition - 1,mAdapter.data)) {
                        tempModel = mAdapter.getItem(lastPosition - 1)
                    }
                    // Rows stamped with page 0 leave currPage unchanged. Example: scrolling until
                    // rows from page 3 fill the bottom makes currPage 3, and the bar reads "3/"
                    // followed by totalPage.
                    if ((tempModel?.page
                            ?: 0) != 0
                    ) currPage = tempModel?.page ?: 0
                    // Called on every scroll event, even when currPage did not change.
                    setReviewInfoListener?.setPageInfo(totalPage, currPage)
                }
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                }
            })
            // Only taps on these ids reach onItemChildClick.
            mAdapter.addChildClickViewIds(
                com.soltetec.qianliexianform.R.id.llLike,
                com.soltetec.qianliexianform.R.id.llReview,
                com.soltetec.qianliexianform.R.id.ivAvatar,
                com.soltetec.qianliexianform.R.id.ivMore,
                com.soltetec.qianliexianform.R.id.imageViewOne,
                com.soltetec.qianliexianform.R.id.imageViewTwo,
                com.soltetec.qianliexianform.R.id.imageViewThree,
                com.soltetec.qianliexianform.R.id.llCollect,
            )
            // Inflated against the RecyclerView's parent without attaching, then added as the
            // adapter header, which is why row positions elsewhere are offset by one.
            val header = PostListTopLayoutBinding
                .inflate(LayoutInflater.from(context), mRecyclerView.parent as ViewGroup, false)
                .apply {
                    val postNum = arguments?.getInt("postNum", 0)
                    val rules = arguments?.getString("rules")
                    this.tvPostNum.text = "${postNum}帖子"
                    this.tvRules.text = rules
                    // The starting label matches the default order 0, descending, and is the same
                    // label the lastReview menu item sets.
                    this@apply.tvSort.text = "最后更新"
                    llSort.setOnClickListener {
                        showSortPopup(this.llSort, this@apply.tvSort)
                    }
                }
            mAdapter.addHeaderView(header.root)
        }

        /**
         * Binds one row. Author, time, counters, like and collect state and content are bound for
         * every type, then images only for types 100, 200 and 300; types 1, 400 and 500 get just
         * the shared parts.
         */
        override fun initHolder(helper: BaseViewHolder, item: ReviewModel) {
            val ivAvatar = helper.getView<UserAvatarView>(R.id.ivAvatar)
            val tvNickname = helper.getView<TextView>(R.id.tvNickname)
            val tvTime = helper.getView<TextView>(R.id.tvTime)
            val ivLike = helper.getView<ImageView>(R.id.ivLike)
            val tvLikeNum = helper.getView<TextView>(R.id.tvLikeNum)
            val tvTitle = helper.getView<TextView>(R.id.tvTitle)
            val ivMore = helper.getView<ImageView>(R.id.ivMore)
            // For rows with displayorder -1 the more button is hidden when the current user is the
            // author; every other row shows it.
            if (item.displayorder == -1) {
                if (UserDataHelper.getInstance().userInfo?.member_uid == item.authorid) {
                    ivMore.gone()
                } else {
                    ivMore.visible()
                }
            } else {
                ivMore.visible()
            }
            val tvReplyNum = helper.getView<TextView>(R.id.tvReplyNum)
            // Zero counts use invisible rather than gone, so the icons keep their positions.
            if (item.replies == 0) {
                tvReplyNum.invisible()
            } else {
                tvReplyNum.visible()
                tvReplyNum.text = item.replies.toString()
            }
            if (item.recommends == 0) {
                tvLikeNum.invisible()
            } else {
                tvLikeNum.visible()
                tvLikeNum.text = item.recommends.toString()
            }
            tvTitle.text = item.subject
            ivAvatar.setAvatar(item.avatar, item.author)
            tvNickname.maxLines = 999
            tvNickname.text = item.author
            tvTime.text = item.dateline
            tvNickname.maxLines = 1
            // status 1 marks a thread the user liked and favorite 1 one they collected; each picks
            // the icon and counter color, and doLike and doCollect flip these fields.
            if (item.status == 1) {
                ivLike.setImageResource(R.mipmap.ic_liked)
                tvLikeNum.textColor(R.color.mainColor)
            } else {
                ivLike.setImageResource(R.mipmap.ic_do_like)
                tvLikeNum.textColor(R.color.white40)
            }
            val ivCollect = helper.getView<ImageView>(R.id.ivCollect)
            val tvCollectNum = helper.getView<TextView>(R.id.tvCollectNum)
            if (item.favorite == 1) {
                ivCollect.setImageResource(R.mipmap.ic_collected)
                tvCollectNum.textColor(R.color.mainColor)
            } else {
                ivCollect.setImageResource(R.mipmap.ic_gray_collect)
                tvCollectNum.textColor(R.color.white40)
            }
            // A zero favorite count shows an empty label rather than "0".
            if (item.favtimes == 0) {
                tvCollectNum.text = ""
            } else {
                tvCollectNum.text = item.favtimes.toString()
            }
            val tvContent = helper.getView<TextView>(R.id.tvContent)
            if (item.content.isNullOrEmpty()) {
                tvContent.gone()
            } else {
                tvContent.visible()
                // Drops the ending newline, with a carriage return before it, when the text has at
                // least two characters, e.g. "text\r\n" and "text\n" become "text". The trimmed
                // value is written back to item.content.
                if (item.content.endsWith("\n")
                    && item.content.length - 2 <= item.content.length
                    && item.content.length - 2 >= 0
                ) {
                    item.content = item.content.removeSuffix("\n").removeSuffix("\r")
                }
                tvContent.text = item.content
            }
            // Only the image layouts need extra binding; each branch relies on the type chosen in
            // doSomethingWithData.
            when (item.itemType) {
                100 -> {
                    val imageViewOne = helper.getView<SquareImageView>(R.id.imageViewOne)
                    val imageViewTwo = helper.getView<SquareImageView>(R.id.imageViewTwo)
                    val imageViewThree = helper.getView<SquareImageView>(R.id.imageViewThree)
                    val cover = helper.getView<View>(R.id.view)
                    val tvLeftNum = helper.getView<TextView>(R.id.tvLeftNum)
                    // Fewer than three images hide all grid views and the extra-count label.
                    if (item.images != null && item.images.size >= 3) {
                        imageViewOne.visible()
                        imageViewTwo.visible()
                        imageViewThree.visible()
                        val first = item.images[0]
                        val second = item.images[1]
                        val third = item.images[2]
                        GlideUtils.loadWithCornerOriginSize(context, first.url, imageViewOne, 5, first.width, first.height)
                        GlideUtils.loadWithCornerOriginSize(context, second.url, imageViewTwo, 5, second.width, second.height)
                        GlideUtils.loadWithCornerOriginSize(context, third.url, imageViewThree, 5, third.width, third.height)
                        // show how many images are left beyond the first three
                        if (item.images.size > 3) {
                            cover.visible()
                            tvLeftNum.visible()
                            // For example, five images show the first three and a "+2" label.
                            tvLeftNum.text = String.format("+%s", item.images.size - 3)
                        } else {
                            cover.gone()
                            tvLeftNum.gone()
                        }
                    } else {
                        imageViewOne.gone()
                        imageViewTwo.gone()
                        imageViewThree.gone()
                        cover.gone()
                        tvLeftNum.gone()
                    }
                }
                200 -> {
                    val imageViewOne = helper.getView<SquareImageView>(R.id.imageViewOne)
                    val imageViewTwo = helper.getView<SquareImageView>(R.id.imageViewTwo)
                    if (item.images != null && item.images.size >= 2) {
                        imageViewOne.visible()
                        imageViewTwo.visible()
                        val first = item.images[0]
                        val second = item.images[1]
                        GlideUtils.loadWithCornerOriginSize(context, first.url, imageViewOne, 5, first.width, first.height)
                        GlideUtils.loadWithCornerOriginSize(context, second.url, imageViewTwo, 5, second.width, second.height)
                    } else {
                        imageViewOne.gone()
                        imageViewTwo.gone()
                    }
                }
                300 -> {
                    val imageViewOne = helper.getView<AppCompatImageView>(R.id.imageViewOne)
                    // images is used without a null check for type 300, because that type is only
                    // assigned when images has exactly one entry.
                    if (item.images.size > 0) {
                        imageViewOne.visible()
                        val width = item.images[0].width
                        val height = item.images[0].height
                        // Without a width from the w attribute, the view keeps its layout size and
                        // the image loads with rounded corners only.
                        if (width == 0) {
                            GlideUtils.loadWithCorner(context, item.images[0].url, imageViewOne, 5)
                        } else {
                            // very long or very wide images get a square box, others keep their ratio
                            val layoutParams = imageViewOne.layoutParams
                            // Wide: 800x600 passes 400 <= 600, so the box is 150 dp wide and 150
                            // dp * 600 / 800 high; 1000x300 fails 500 <= 300 and gets a 200 dp
                            // square. Tall images mirror this: 300x1000 fails 500 <= 300 and also
                            // gets the square. Integer division rounds the height down.
                            if (width >= height) {
                                if (width / 2 <= height) {
                                    layoutParams.width = dp2Px(150)
                                    layoutParams.height = layoutParams.width * height / width
                                } else {
                                    layoutParams.width = dp2Px(200)
                                    layoutParams.height = dp2Px(200)
                                }
                            } else if (height / 2 <= width) {
                                layoutParams.width = dp2Px(150)
                                layoutParams.height = layoutParams.width * height / width
                            } else {
                                layoutParams.width = dp2Px(200)
                                layoutParams.height = dp2Px(200)
                            }
                            imageViewOne.layoutParams = layoutParams
                            GlideUtils.loadWithCornerOriginSize(context, item.images[0].url, imageViewOne, 5, width, height)
                        }
                    } else {
                        imageViewOne.gone()
                    }
                }
            }
        }

        override fun setEmptyLayoutId(): Int {
            return R.layout.review_empty_layout
        }

        /**
         * Dispatches taps on the registered child views. Like and collect need isLogin, the reply
         * button needs a non-null userInfo, the avatar opens the user page, the more button goes
         * to the activity's listener, and the three grid images open the viewer at index 0, 1 or
         * 2.
         */
        override fun onItemChildClick(): OnItemChildClickListener? {
            return OnItemChildClickListener { adapter, view, position ->
                val item = mAdapter.getItem(position)
                if (item != null) {
                    when (view.id) {
                        R.id.llLike -> {
                            if (UserDataHelper.getInstance().isLogin) {
                                doLike(item, position, item.status)

                            } else {
                                context?.let { LoginActivity.start(it,true) }
                            }
                        }

                        R.id.llReview -> {
                            if (UserDataHelper.getInstance().userInfo == null) {
                                context?.let {
                                    LoginActivity.start(it,true)
                                }
                            } else{
                                ReviewDetailActivity.start(
                                    context,
                                    item.subject,
                                    item.tid,
                                    item,
                                    true
                                )
                            }
                        }

                        R.id.ivAvatar -> {
                            UserDetailActivity.start(context, item.authorid, item.author)
                        }

                        R.id.ivMore -> {
                            listener?.onMoreActionClicked(item, view, position)
                        }

                        R.id.imageViewOne -> {
                            toImageShow(0, view, item.originImages, position)
                        }

                        R.id.imageViewTwo -> {
                            toImageShow(1, view, item.originImages, position)
                        }

                        R.id.imageViewThree -> {
                            toImageShow(2, view, item.originImages, position)
                        }

                        R.id.imageView -> {
                            when (item.altImages?.firstOrNull()?.type) {
                                "1", "2", "3" -> {
                                }
                            }
                        }

                        R.id.llCollect -> {
                            if (UserDataHelper.getInstance().isLogin){
                                doCollect(item.tid, item.favorite, item.subject,position)
                            }else {
                                context?.let { LoginActivity.start(it,true) }
                            }
                        }

                    }
                }
            }
        }

        /**
         * Toggles the collect state: favorite 1 sends operation "del", anything else sends "add".
         * On success the row flips locally, e.g. favorite 1 with favtimes 4 becomes favorite 0
         * with favtimes 3, without reloading the page.
         */
        private fun doCollect(id: String?, favorite: Int, name: String?, position: Int) {
            HttpRequest.post("common_favorite")
                .param("id", id)
                .param("type", "tid")
                .param("name", name ?: "")
                .param("operation", if (favorite == 1) "del" else "add")
                .asRequest()
                .transformMsg(this@ReviewFragment)
                .subscribeTo(onError = {
                    hideLoadingView()
                    ToastUtils.showShort("收藏失败:" + it.message)
                }, onStart = {
                    showLoadingView()
                }, onSuccess = {
                    hideLoadingView()
                    val item = mAdapter.getItem(position)
                    if (favorite == 1) {
                        // The row is looked up again by position when the response arrives, so the
                        // change lands on whatever item holds that position at that moment.
                        item.favorite = 0
                        item.favtimes -= 1
                    } else {
                        item.favorite = 1
                        item.favtimes += 1
                    }
                    // +1 skips the header view
                    mAdapter.notifyItemChanged(position + 1)
                })
        }

        /**
         * A single image opens a plain viewer from the tapped view. Otherwise the gallery opens at
         * position, and the source-view callback maps gallery index 0, 1 or 2 to imageViewOne,
         * imageViewTwo or imageViewThree of the same row (adapterPosition + 1 for the header) so
         * the viewer's source view matches the thumbnail in view; indexes 3 and up are not mapped.
         */
        private fun toImageShow(position: Int, view: View?, images: List<String>?, adapterPosition: Int) {
            if (images != null && images.size == 1) {
                XPopup.Builder(context)
                    .asImageViewer(view as? ImageView?, images[0],SmartGlideImageLoader())
                    .show()
            } else {
                // The gallery is built from an ImageView, so a null view opens nothing.
                if (view == null)return
                XPopup.Builder(context)
                    .asImageViewer(view as ImageView, position, images,object : OnSrcViewUpdateListener{
                        override fun onSrcViewUpdate(popupView: ImageViewerPopupView, position: Int) {
                            when(position){
                                0 -> {
                                    val currItem = mAdapter.getViewByPosition(adapterPosition + 1, R.id.imageViewOne) as ImageView
                                    popupView.updateSrcView(currItem)
                                }
                                1 -> {
                                    val currItem = mAdapter.getViewByPosition(adapterPosition + 1, R.id.imageViewTwo) as ImageView
                                    popupView.updateSrcView(currItem)
                                }
                                2 -> {
                                    val currItem = mAdapter.getViewByPosition(adapterPosition + 1, R.id.imageViewThree) as ImageView
                                    popupView.updateSrcView(currItem)
                                }
                            }
                        }

                    },SmartGlideImageLoader())
                    .show()
            }
        }

        fun reload() {
            startRefresh()
        }

        /**
         * Both buttons step from currPage, not mCurrentPage, so after scrolling back through
         * earlier pages the step starts from the page in view.
         */
        fun loadPrePageData() {
            refreshPageData(currPage - 1)
        }

        fun loadNextPageData() {
            refreshPageData(currPage + 1)
        }

        fun loadPageData(page: Int) {
            refreshPageData(page)
        }

        /**
         * Sends "del" when status is 1 and "add" otherwise. Only "recommend_succeed" flips status
         * and moves recommends by one, e.g. status 0 with 7 recommends becomes status 1 with 8.
         * "recommend_duplicate" changes nothing and shows nothing, and any other reply toasts the
         * server's message text.
         */
        private fun doLike(model: ReviewModel, position: Int, status: Int) {
            HttpRequest.post("postreview")
                .param("tid", model.tid)
                .param("pid", model.pid ?: "")
                .param("do", if (status == 1) "del" else "add")
                .asRequest()
                .map { JSON.parseObject(it, ResponseModel::class.java) }
                .transform(this)
                .subscribeTo(onError = {
                    hideLoadingView()
                    ToastUtils.showShort("点赞失败:" + it.message)
                }, onStart = {
                    showLoadingView()
                }, onSuccess = {
                    hideLoadingView()
                    val messageval = it.message.messageval
                    if (messageval == "recommend_succeed") {
                        if (status == 1) model.status = 0 else model.status = 1
                        if (model.status == 1) {
                            model.recommends += 1
                        } else {
                            model.recommends -= 1
                        }
                        // +1 for the header view.
                        mAdapter.notifyItemChanged(position + 1)
                    } else if (messageval == "recommend_duplicate") {
                    } else {
                        ToastUtils.showShort(it.message.messagestr)
                    }
                })
        }

        fun scrollToTop() {
            // jump close to the top first so the smooth scroll stays short
            if (mAdapter.data.size >= 5) {
                // The smooth scroll is posted 200 ms later, after the jump to row 4 has been
                // applied.
                mRecyclerView.scrollToPosition(4)
                mRecyclerView.postDelayed({
                    mRecyclerView.smoothScrollToPosition(0)
                }, 200)
            } else {
                mRecyclerView.smoothScrollToPosition(0)
            }
        }

        /**
         * Writes a new title and body onto the row at editPosition, keeping the old value for any
         * blank argument, then redraws that position.
         */
        fun updateItem(title: String?, msg: String?, editPosition: Int) {
            mAdapter.getItem(editPosition)?.run {
                if (!title.isNullOrBlank()) {
                    this.subject = title
                }
                if (!msg.isNullOrBlank()) {
                    this.content = msg
                }
                mAdapter.notifyItemChanged(editPosition)
            }
        }

        /**
         * Maps a sort choice to the request fields. 0 gives order 0 descending, 1 gives order 1
         * descending, and -1 gives order 1 ascending. Any other value, such as 2 or 3 from the
         * sort menu, is sent as the order itself, descending. The list then refreshes through
         * startRefresh.
         */
        fun changeOrder(order: Int) {
            when (order) {
                1 -> {
                    orderId = 1
                    sort = "desc"
                }
                0 -> {
                    orderId = order
                    sort = "desc"
                }
                -1 -> {
                    orderId = 1
                    sort = "asc"
                }
                else -> {
                    orderId = order
                    sort = "desc"
                }
            }
            startRefresh()
        }

        /**
         * Example: editY 1400 and a container top of 200 scroll the list down by 1200 px; a
         * negative difference scrolls up.
         */
        fun recyclerViewScroll(y: Int, editY: Int) {
            mRecyclerView.scrollBy(0, editY - y)
        }

        /**
         * The menu is built once and reused. Each item calls changeOrder with its code and writes
         * its label into the header's sort text.
         */
        private fun showSortPopup(view: View, tvSort: TextView) {
            if (sortPopup == null) {
                sortPopup = PopupMenu(context, view)
                sortPopup?.run {
                    inflate(R.menu.sort_review_menu)
                    setOnMenuItemClickListener { item ->
                        when (item.itemId) {
                            R.id.lastReview -> {
                                changeOrder(0)
                                tvSort.text = "最后更新"
                                true
                            }
                            R.id.normal -> {
                                changeOrder(1)
                                tvSort.text = "正序"
                                true
                            }
                            R.id.reverse -> {
                                changeOrder(-1)
                                tvSort.text = "倒叙"
                                true
                            }
                            R.id.like -> {
                                changeOrder(2)
                                tvSort.text = "点赞最多"
                                true
                            }
                            R.id.review -> {
                                changeOrder(3)
                                tvSort.text = "评论最多"
                                true
                            }
                            else -> false
                        }
                    }
                }
            }

            sortPopup?.show()
        }

        companion object {
            /**
             * Packs id, rules and postNum into the arguments; getBundle reads id, and
             * initRecyclerView reads rules and postNum for the header.
             */
            fun newInstance(id: String?, rules: String?, postNum: Int): ReviewFragment {
                val fragment = ReviewFragment()
                fragment.arguments = Bundle().apply {
                    putString("id", id)
                    putString("rules", rules)
                    putInt("postNum", postNum)
                }
                return fragment
            }
        }
    }

    /**
     * Callbacks from ReviewFragment to its host: getData calls setReviewCount, and setPageInfo
     * runs after each load and on every scroll event.
     */
    interface SetReviewInfoListener {
        fun setReviewCount(count: String)
        fun setFavoriteStatus(favorite: Int)
        fun setPageInfo(totalPage: Int, currPage: Int)
    }

    override fun onResume() {
        super.onResume()
        // Read again on each return, so a login made from this screen counts.
        userInfo = UserDataHelper.getInstance().userInfo
    }

    /**
     * Only RESULT_OK reloads the list: 1 after a new thread from SendReviewActivity, 2 after an
     * edit from EditReviewActivity. Other codes and cancelled results leave the list as it is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                1 -> {
                    fragment?.reload()
                }
                2 -> {
                    fragment?.reload()
                }
            }
        }
    }
}
