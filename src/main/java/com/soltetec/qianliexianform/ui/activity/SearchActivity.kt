/*
 * Runs the search screen: a text field whose focus, typing and search action drive three lists and
 * a two-tab result pager. Focus loads the server's search history, debounced typing loads
 * autocomplete suggestions, and a search action or a tap on any history, hot or suggested row ends
 * in showSearchResult. showSearchResult builds the post and user result fragments once and then
 * only hands them each new keyword. Each fragment pages through the "search" endpoint with its own
 * type, and handles likes, favorites, follows and row menus in place. The post fragment sorts
 * every post into a layout type by the images found in its HTML message.
 */
package com.soltetec.qianliexianform.ui.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnSelectListener
import com.soltetec.diskpanda.utils.rxbinding.textChanges
import com.soltetec.qianliexianform.R
import com.soltetec.qianliexianform.base.BaseAdapter
import com.soltetec.qianliexianform.base.BaseBindingActivity
import com.soltetec.qianliexianform.base.ReviewListFragment
import com.soltetec.qianliexianform.base.TabLayoutPagerAdapter
import com.soltetec.qianliexianform.databinding.ActivitySearchBinding
import com.soltetec.qianliexianform.http.HttpRequest
import com.soltetec.qianliexianform.model.FollowUser
import com.soltetec.qianliexianform.model.HotKeywordResponse
import com.soltetec.qianliexianform.model.KeywordResponse
import com.soltetec.qianliexianform.model.ResponseModel
import com.soltetec.qianliexianform.model.ReviewModel
import com.soltetec.qianliexianform.model.SearchHistory
import com.soltetec.qianliexianform.model.SearchKeyword
import com.soltetec.qianliexianform.model.SearchPostResponse
import com.soltetec.qianliexianform.model.SearchUserResponse
import com.soltetec.qianliexianform.ui.SquareImageView
import com.soltetec.qianliexianform.ui.widget.FollowBtnTextView
import com.soltetec.qianliexianform.ui.widget.UserAvatarView
import com.soltetec.qianliexianform.utils.CommonUtils
import com.soltetec.qianliexianform.utils.GlideUtils
import com.soltetec.qianliexianform.utils.TimeUtils
import com.soltetec.qianliexianform.utils.UserDataHelper
import com.soltetec.qianliexianform.utils.arg
import com.soltetec.qianliexianform.utils.databinding.ActivityDataBindingDelegate
import com.soltetec.qianliexianform.utils.dp2Px
import com.soltetec.qianliexianform.utils.gone
import com.soltetec.qianliexianform.utils.grid
import com.soltetec.qianliexianform.utils.invisible
import com.soltetec.qianliexianform.utils.linear
import com.soltetec.qianliexianform.utils.setup
import com.soltetec.qianliexianform.utils.subscribeTo
import com.soltetec.qianliexianform.utils.textColor
import com.soltetec.qianliexianform.utils.tool.KeyboardUtils
import com.soltetec.qianliexianform.utils.tool.RxUtils
import com.soltetec.qianliexianform.utils.tool.ToastUtils
import com.soltetec.qianliexianform.utils.transform
import com.soltetec.qianliexianform.utils.transformMsg
import com.soltetec.qianliexianform.utils.visible
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import org.jsoup.Jsoup
import java.util.concurrent.TimeUnit

/**
 * Activity holding the search field, the history, hot and suggestion lists, and the result pager;
 * its three adapters are lateinit fields filled in initData.
 */
class SearchActivity : BaseBindingActivity() {
    /**
     * Inflated through the delegate from ActivitySearchBinding; every view of the screen below is
     * reached through it.
     */
    val binding by ActivityDataBindingDelegate(ActivitySearchBinding::class.java, this)

    /**
     * Wires four entry points into the search flow: focus, typed text, the keyboard search action
     * and the search button.
     */
    override fun initListener() {
        // Each time the field gains focus, the history is fetched again; the list only appears if
        // the server returns entries.
        binding.etContent.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                showSearchHistory()
            }
        }
        // Text changes skip the value present at subscription, are trimmed and debounced by 500
        // ms, so only a pause in typing triggers a request; results are handled on the main
        // thread.
        binding.etContent.textChanges().skipInitialValue().map { it.toString().trim() }
            .debounce(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribeTo {
                // Suggestions are fetched only while the result panel is hidden, so editing the
                // text after a search does not cover the results with suggestions.
                if (it.isNotBlank()) {
                    if (binding.llResult.visibility != View.VISIBLE) {
                        showKeyword(it)
                    }
                } else {
                    // A blank or all-space field collapses suggestions, results and history
                    // together; the hot list is left as it is.
                    binding.rvKeyword.gone()
                    binding.llResult.gone()
                    binding.rvHistory.gone()
                }
            }
        // The search action is consumed (returns true) even when the text is blank, so the IME
        // takes no default action; other actions are passed on with false.
        binding.etContent.setOnEditorActionListener { v, actionId, event ->
            if (EditorInfo.IME_ACTION_SEARCH == actionId) {
                val s = binding.etContent.text.toString()
                if (s.isNotBlank()) {
                    showSearchResult(s)
                    KeyboardUtils.hideSoftInput(this)
                }
                true
            } else {
                false
            }
        }
        // Unlike the keyboard action, the button passes the text untrimmed and without a blank
        // check; showSearchResult then only switches panels for blank text.
        binding.tvSearch.setOnClickListener {
            showSearchResult(binding.etContent.text.toString())
        }
    }

    /**
     * Posts "search_history" and shows the history list only for a non-empty list; an empty reply
     * leaves the list in whatever state it had.
     */
    private fun showSearchHistory() {
        HttpRequest.post("search_history").asRequest()
            .compose(RxUtils.rxTranslate2Bean(HotKeywordResponse::class.java))
            .transform(this)
            .subscribeTo {
                if (!it.list.isNullOrEmpty()) {
                    binding.rvHistory.visible()
                    historyAdapter.setList(it.list)
                }
            }
    }

    /**
     * Set inside the setup blocks in initData; any use before initData runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var hotAdapter: BaseAdapter<SearchHistory>
    private lateinit var historyAdapter: BaseAdapter<SearchHistory>
    private lateinit var keywordAdapter: BaseAdapter<SearchKeyword>
    /**
     * Both result fragments stay null until the first non-blank search and are then reused for the
     * life of the activity.
     */
    private var searchPostFragment: SearchPostListFragment? = null
    private var searchUserFragment: SearchUserListFragment? = null
    /**
     * Hides suggestions and history, shows the result panel and drops focus and keyboard before
     * anything else, so even a blank keyword ends with the result panel visible.
     */
    fun showSearchResult(keyword: String) {
        binding.rvKeyword.gone()
        binding.rvHistory.gone()
        binding.llResult.visible()
        binding.etContent.clearFocus()
        KeyboardUtils.hideSoftInput(this)
        // The pager is set up only the first time: both fragments are created with the keyword,
        // given to a TabLayoutPagerAdapter with two tab titles and bound to the tab layout.
        val fragments = arrayListOf<Fragment>()
        if (keyword.isNotBlank()) {
            if (searchPostFragment == null) {
                searchPostFragment = SearchPostListFragment.newInstance(keyword)
                searchUserFragment = SearchUserListFragment.newInstance(keyword)
                fragments.add(searchPostFragment!!)
                fragments.add(searchUserFragment!!)
                binding.viewPager.adapter = TabLayoutPagerAdapter(supportFragmentManager, fragments, arrayOf("帖子", "用户"))
                // With two pages and a limit of 2, both fragments are kept alive, so startSearch
                // below can reach the user list even when it is not shown.
                binding.viewPager.offscreenPageLimit = 2
                binding.tabLayout.setViewPager(binding.viewPager)
            } else {
                // Later searches only push the keyword into the existing fragments, which reset
                // and reload their lists.
                searchPostFragment?.startSearch(keyword)
                searchUserFragment?.startSearch(keyword)
            }
        }
    }

    /**
     * Asks "search_autocomplate" for suggestions to the keyword with type "thread".
     */
    private fun showKeyword(keyword: String) {
        HttpRequest.post("search_autocomplate")
            .param("keyword", keyword)
            .param("type", "thread")
            .asRequest()
            .compose(RxUtils.rxTranslate2Bean(KeywordResponse::class.java))
            .transform(this)
            .subscribeTo {
                // Suggestions replace the history list on screen; an empty reply changes nothing,
                // so stale suggestions may stay visible.
                if (!it.list.isNullOrEmpty()) {
                    keywordAdapter.setList(it.list)
                    binding.rvKeyword.visible()
                    binding.rvHistory.gone()
                }
            }
    }

    override fun initView() {

    }

    /**
     * Loads the hot keywords into hotAdapter; unlike history, the list is set even when the reply
     * list is empty or null, and rvHot visibility is not changed here.
     */
    private fun getHotKeyword() {
        HttpRequest.post("search_hot").asRequest()
            .compose(RxUtils.rxTranslate2Bean(HotKeywordResponse::class.java))
            .transform(this)
            .subscribeTo {
                hotAdapter.setList(it.list)
            }
    }

    /**
     * Builds all three adapters before getHotKeyword is called, since its callback writes into
     * hotAdapter.
     */
    override fun initData() {
        // History rows sit in a vertical list; the delete icon is registered as a child click so
        // it is routed to HistoryDeleteClick and not to the row click.
        binding.rvHistory.linear().setup<SearchHistory>(R.layout.adapter_history_keyword) {
            historyAdapter = this
            addChildClickViewIds(R.id.ivDelete)
            onBind { holder, item ->
                holder.setText(R.id.textView, item.keyword)
            }
            // A row with a null keyword is ignored; otherwise the keyword is written into the
            // field and searched at once.
            onItemClick { position, _ ->
                val keyword = getItem(position).keyword ?: return@onItemClick
                binding.etContent.setText(keyword)
                showSearchResult(keyword)
            }
            // The entry is deleted on the server (search_history_del), then its row.
            onItemChildClick(HistoryDeleteClick(this, this@SearchActivity))
        }
        // Hot keywords are laid out in a two-column grid and behave like history rows on tap.
        binding.rvHot.grid(2).setup<SearchHistory>(R.layout.adapter_hot_keyword) {
            hotAdapter = this
            onBind { holder, item ->
                holder.setText(R.id.textView, item.keyword)
            }
            onItemClick { position, _ ->
                val keyword = getItem(position).keyword ?: return@onItemClick
                binding.etContent.setText(keyword)
                showSearchResult(keyword)
            }
        }
        // Suggestion rows use the same tap behaviour: fill the field, then search.
        binding.rvKeyword.linear().setup<SearchKeyword>(R.layout.adapter_keyword_item) {
            keywordAdapter = this
            onBind { holder, item ->
                holder.setText(R.id.textView, item.keyword)
            }
            onItemClick { position, _ ->
                val keyword = getItem(position).keyword ?: return@onItemClick
                binding.etContent.setText(keyword)
                showSearchResult(keyword)
            }
        }
        // The hot keywords are requested once per initData; they do not depend on the typed text.
        getHotKeyword()
    }

    /**
     * Post results for one keyword: pages of ReviewModel parsed from SearchPostResponse, each
     * assigned a layout type in doSomethingWithData and bound in initHolder.
     */
    class SearchPostListFragment : ReviewListFragment<ReviewModel, SearchPostResponse>() {
        /**
         * Held through the arg() delegate, so newInstance can set it before the fragment is
         * attached.
         */
        private var keyword: String by arg()

        companion object {
            // Creates the fragment with its first keyword.
            fun newInstance(keyword: String): SearchPostListFragment {
                val fragment = SearchPostListFragment()
                fragment.keyword = keyword
                return fragment
            }
        }

        /**
         * Swaps the keyword and restarts paging through the base class; getServiceData reads the
         * new keyword on the next request.
         */
        fun startSearch(keyword: String) {
            this.keyword = keyword
            startRefresh()
        }

        /**
         * Posts "search" with type "thread", sending the base class's current page and page size.
         */
        override fun getServiceData(): Observable<String> {
            return HttpRequest.post("search")
                .param("keyword", this.keyword)
                .param("type", "thread")
                .param("page", mCurrentPage)
                .param("pagelimit", mPageSize)
                .asRequest()
        }

        /**
         * A reply without a list yields an empty page.
         */
        override fun getData(model: SearchPostResponse): List<ReviewModel> {
            return model.list ?: arrayListOf()
        }

        /**
         * Turns on typed rows: each item's layout comes from initItemType and registerItemType.
         */
        override fun enableMultiAdapter(): Boolean {
            return true
        }

        /**
         * Items not yet typed, or null, fall back to type 1, the plain text row.
         */
        override fun initItemType(t: ReviewModel?): Int {
            return t?.itemType ?: 1
        }

        /**
         * Runs on each loaded page before display: tags each item with its page and derives
         * itemType from the img tags in HTML messages.
         */
        override fun doSomethingWithData(list: MutableList<ReviewModel>) {
            // A fresh first page scrolls the list back to the top, so a new keyword does not open
            // in the middle of old results.
            if (mCurrentPage == 1) {
                mRecyclerView.scrollToPosition(0)
            }
            for (model in list) {
                model.page = mCurrentPage
                // Only HTML messages are parsed; any other message_type is always a plain row
                // (type 1).
                if (model.message_type == "html") {
                    // Every img in the message body is visited in document order.
                    val elements = Jsoup.parseBodyFragment(model.message).body().select("img")
                    // Tracks whether the first img carries an "aid"; only the tag at index 0
                    // changes it.
                    var isFirst = true
                    for ((i, element) in elements.withIndex()) {
                        val aid = element.attr("aid")
                        // An img with "aid" counts as a picture: its "data-src" and size go to
                        // images and its "src" to originImages.
                        if (aid.isNotEmpty()) {
                            if (i == 0) {
                                isFirst = true
                            }
                            if (model.images == null) {
                                model.images = arrayListOf()
                            }
                            if (model.originImages == null) {
                                model.originImages = arrayListOf()
                            }
                            val width = element.attr("w")
                            val height = element.attr("h")
                            model.images!!.add(
                                ReviewModel.ImageModel(
                                    element.attr("data-src"),
                                    if (height.isBlank()) 0 else height.toInt(),
                                    if (width.isBlank()) 0 else width.toInt()
                                )
                            )
                            model.originImages!!.add(element.attr("src"))
                        } else {
                            if (i == 0) {
                                isFirst = false
                            }
                            if (model.altImages == null) {
                                model.altImages = arrayListOf()
                            }
                            model.altImages!!.add(
                                ReviewModel.AltTypeItem(
                                    element.attr("type"),
                                    element.attr("src"),
                                    element.attr("videoid")
                                )
                            )
                        }
                    }
                    // Picks the layout: with no pictures, the first alt item's type decides, "1"
                    // or "2" giving 400 and "3" giving 500.
                    if (model.images.isNullOrEmpty()) {
                        if (!model.altImages.isNullOrEmpty()) {
                            when (model.altImages!![0].type) {
                                "1","2" -> {
                                    model.itemType = 400
                                }
                                "3" -> {
                                    model.itemType = 500
                                }
                                else -> {
                                    model.itemType = 1
                                }
                            }
                        } else {
                            model.itemType = 1
                        }
                    } else {
                        // Pictures decide only if the first img was a picture; for example two aid
                        // images with the first one leading give 200, one gives 300, three or more
                        // give 100.
                        if (isFirst) {
                            when (model.images?.size) {
                                1 -> {
                                    model.itemType = 300
                                }
                                2 -> {
                                    model.itemType = 200
                                }
                                0 -> {
                                    model.itemType = 1
                                }
                                else -> {
                                    model.itemType = 100
                                }
                            }
                        } else {
                            // If the message starts with an alt img, that alt item decides even
                            // when pictures follow; for example a "3" alt img then two pictures
                            // gives 500.
                            if (!model.altImages.isNullOrEmpty()) {
                                when (model.altImages!![0].type) {
                                    "1","2" -> {
                                        model.itemType = 400
                                    }
                                    "3" -> {
                                        model.itemType = 500
                                    }
                                    else -> {
                                        model.itemType = 1
                                    }
                                }
                            } else {
                                model.itemType = 1
                            }
                        }
                    }
                } else {
                    model.itemType = 1
                }
            }
        }

        /**
         * Toggles this user's like on a post via "postreview"; isLiked is the item's status, 1
         * meaning liked.
         */
        private fun doLike(model: ReviewModel, position: Int, isLiked: Int) {
            HttpRequest.post("postreview")
                .param("tid", model.tid)
                .param("pid", "")
                .param("do", if (isLiked == 1) "del" else "add")
                .asRequest()
                .map {
                    // The raw reply is parsed into ResponseModel so its message value can be
                    // checked below.
                    JSON.parseObject(
                        it,
                        ResponseModel::class.java
                    )
                }
                .transform(this)
                .subscribeTo({
                    // On a request error the loader is hidden and the error message is shown after
                    // the fixed prefix.
                    hideLoadingView()
                    ToastUtils.showShort("点赞失败:" + it.message)
                }, doOnSubscribe = {
                    showLoadingView()
                }) {
                    hideLoadingView()
                    // The item changes only when the server reports "recommend_succeed"; any other
                    // value except "recommend_duplicate" shows the server's text.
                    when (it.message.messageval) {
                        "recommend_succeed" -> {
                            // Status flips and the count follows it: a liked post (status 1) with
                            // 5 likes becomes status 0 with 4; an unliked one with 5 becomes
                            // status 1 with 6.
                            if (isLiked == 1) {
                                model.status = 0
                            } else {
                                model.status = 1
                            }
                            if (model.status == 1) {
                                model.recommends += 1
                            } else {
                                model.recommends -= 1
                            }
                            mAdapter.notifyItemChanged(position)
                        }
                        "recommend_duplicate" -> {

                        }
                        else -> {
                            ToastUtils.showShort(it.message.messagestr)
                        }
                    }
                }
        }

        /**
         * Adds or removes a thread favorite through "common_favorite", sending the subject as name
         * or an empty string when it is null.
         */
        private fun doCollect(id: String, isFavorite: Int, subject: String?, position: Int) {
            HttpRequest.post("common_favorite")
                .param("id", id)
                .param("type", "tid")
                .param("name", subject ?: "")
                .param("operation", if (isFavorite == 1) "del" else "add")
                .asRequest()
                .transformMsg(this)
                .subscribeTo({
                    hideLoadingView()
                }, doOnSubscribe = { showLoadingView() }) {
                    hideLoadingView()
                    // The item is read again at the same position when the reply arrives and
                    // updated locally without a new fetch: favorite flips and favtimes moves by
                    // one.
                    val item = mAdapter.getItem(position)
                    if (isFavorite == 1) {
                        item.favorite = 0
                        item.favtimes -= 1
                    } else {
                        item.favorite = 1
                        item.favtimes += 1
                    }
                    mAdapter.notifyItemChanged(position)
                }
        }

        /**
         * Dispatches the three child views registered in initRecyclerView: like, favorite and the
         * more-actions button.
         */
        override fun onItemChildClick(): OnItemChildClickListener {
            return OnItemChildClickListener { adapter, view, position ->
                when (view.id) {
                    R.id.llLike -> {
                        val item = mAdapter.getItem(position)
                        doLike(item, position, item.status)
                    }
                    R.id.llCollect -> {
                        val item = mAdapter.getItem(position)
                        doCollect(item.tid, item.favorite, item.subject, position)
                    }
                    R.id.ivMore -> {
                        val item = mAdapter.getItem(position)
                        // The more-actions menu needs a login; a guest is sent to LoginActivity.
                        if (!UserDataHelper.instance.isLogin) {
                            context?.let { LoginActivity.start(it, true) }
                        } else {
                            openPopMenu(item, view, position)
                        }
                    }
                }
            }
        }

        /**
         * Builds the row menu from review_more_action_menu and shows entries by ownership.
         */
        @SuppressLint("NonConstantResourceId")
        private fun openPopMenu(model: ReviewModel?, view: View, position: Int) {
            val userInfo = UserDataHelper.instance.userInfo
            val popupMenu = PopupMenu(context, view)
            popupMenu.inflate(R.menu.review_more_action_menu)
            // Edit and delete are shown only when the logged-in member_uid equals the post's
            // authorid; block and report only when they differ.
            popupMenu.menu.findItem(R.id.edit)?.isVisible = userInfo?.member_uid == model?.authorid
            popupMenu.menu.findItem(R.id.delete)?.isVisible = userInfo?.member_uid == model?.authorid
            popupMenu.menu.findItem(R.id.block)?.isVisible = userInfo?.member_uid != model?.authorid
            popupMenu.menu.findItem(R.id.report)?.isVisible = userInfo?.member_uid != model?.authorid
            popupMenu.setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.edit -> {
                        if (model != null) {
                            // Opens the editor with the post's pid and tid.
                            EditReviewActivity.start(this, model.pid, model.tid, 2)
                        }
                    }
                    R.id.delete -> {
                        // Deletion asks for confirmation first; the request starts only from the
                        // confirm callback.
                        XPopup.Builder(context).isDarkTheme(true).asConfirm("提示", "确定删除吗？") {
                            HttpRequest.post("post_del")
                                .param("id", model?.tid)
                                .param("type", "thread")
                                .asRequest()
                                .transformMsg(this)
                                .subscribeTo(PostDeleteFailure(this), doOnSubscribe = {
                                    showLoadingView()
                                }) {
                                    // Completion is handed to PostDeleteSuccess together with the
                                    // row position.
                                    PostDeleteSuccess(this, position)(it)
                                }
                        }.show()
                    }
                    R.id.block -> {
                        // Blocking posts "add_user_shield" for the author and, on success, removes
                        // this row from the list.
                        HttpRequest.post("add_user_shield")
                            .param("shield_uid", model?.authorid)
                            .param("type", "add")
                            .asRequest()
                            .transformMsg(this)
                            .subscribeTo(PostHideFailure(this), doOnSubscribe = {
                                showLoadingView()
                            }) {
                                hideLoadingView()
                                mAdapter.removeAt(position)
                            }
                    }
                    R.id.report -> {
                        // Reporting again checks userInfo and sends a guest to login instead.
                        if (userInfo != null) {
                            context?.let {
                                ReportReviewActivity.start(
                                    it,
                                    model?.pid,
                                    model?.tid,
                                    model?.fid
                                )
                            }
                        } else {
                            context?.let {
                                LoginActivity.start(it, true)
                            }
                        }
                    }
                    else -> {
                        // Unhandled menu ids return false so the menu reports them as not
                        // consumed.
                        return@setOnMenuItemClickListener false
                    }
                }
                return@setOnMenuItemClickListener true
            }
            popupMenu.show()
        }

        /**
         * Opens the post detail screen with its subject, tid and the item itself.
         */
        override fun onItemClick(): OnItemClickListener {
            return OnItemClickListener { adapter, view, position ->
                val item = mAdapter.getItem(position)
                ReviewDetailActivity.start(context, item.subject, item.tid, item, false)
            }
        }

        /**
         * Maps each itemType from doSomethingWithData to a row layout; the image layouts hold the
         * views that initHolder looks up for that type.
         */
        override fun registerItemType(multiTypeDelegate: BaseMultiTypeDelegate<ReviewModel>) {
            multiTypeDelegate.addItemType(
                1,
                R.layout.adapter_review_item
            )
                .addItemType(
                    100,
                    R.layout.adapter_three_image_review_item
                )
                .addItemType(
                    300,
                    R.layout.adapter_single_image_review_item
                )
                .addItemType(
                    200,
                    R.layout.adapter_two_image_review_item
                )
                // Alt items (400, 500) show as text rows.
                .addItemType(400, R.layout.adapter_review_item)
                .addItemType(500, R.layout.adapter_review_item)
        }

        /**
         * No single row layout; with enableMultiAdapter true, layouts come from registerItemType.
         */
        override fun initItemLayout(): Int {
            return -1
        }

        /**
         * Registers the favorite, like and more-actions views so taps on them reach
         * onItemChildClick.
         */
        override fun initRecyclerView(recyclerView: RecyclerView) {
            super.initRecyclerView(recyclerView)
            mAdapter.addChildClickViewIds(R.id.llCollect, R.id.llLike, R.id.ivMore)
        }

        /**
         * Tells the base class which item and page classes to parse replies into.
         */
        override fun getBundle(arguments: Bundle) {
            mClass = ReviewModel::class.java
            mPageClass = SearchPostResponse::class.java
        }

        /**
         * Fills the shared header, counters and text of every post row, then the image views for
         * types 100, 300 and 200.
         */
        override fun initHolder(helper: BaseViewHolder, item: ReviewModel) {
            val ivAvatar = helper.getView<UserAvatarView>(R.id.ivAvatar)
            val tvNickname = helper.getView<TextView>(R.id.tvNickname)
            val tvTime = helper.getView<TextView>(R.id.tvTime)
            val ivLike = helper.getView<ImageView>(R.id.ivLike)
            val tvLikeNum = helper.getView<TextView>(R.id.tvLikeNum)
            val tvTitle = helper.getView<TextView>(R.id.tvTitle)
            val tvReplyNum = helper.getView<TextView>(R.id.tvReplyNum)
            // Zero replies or likes hide the number with invisible, so the row keeps its width;
            // zero favorites instead blank the text.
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
            // add_time is in seconds and is scaled to milliseconds for formatting.
            tvTime.text = TimeUtils.formatReviewTime(item.add_time * 1000)
            tvNickname.maxLines = 1
            // Status 1 shows the liked icon and main colour; any other value shows the unliked
            // look.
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
                // The ending "\n" or "\r\n" is dropped and the trimmed text is written back into
                // item.content. The index check leaves a content of just "\n" (index -1) untouched.
                if (item.content.endsWith("\n")) {
                    val index = item.content.length - 2
                    if (index <= item.content.length && index >= 0) {
                        item.content = item.content.removeSuffix("\n").removeSuffix("\r")
                    }
                }
                tvContent.text = item.content
            }
            // Types 1, 400 and 500 use the plain layout and need no images.
            when (item.itemType) {
                100 -> {
                    val imageViewOne = helper.getView<SquareImageView>(R.id.imageViewOne)
                    val imageViewTwo = helper.getView<SquareImageView>(R.id.imageViewTwo)
                    val imageViewThree = helper.getView<SquareImageView>(R.id.imageViewThree)
                    val view = helper.getView<View>(R.id.view)
                    val tvLeftNum = helper.getView<TextView>(R.id.tvLeftNum)
                    // Fewer than three pictures hide all three slots and the overflow badge.
                    if (item.images.isNullOrEmpty() || item.images!!.size < 3) {
                        imageViewOne.gone()
                        imageViewTwo.gone()
                        imageViewThree.gone()
                        view.gone()
                        tvLeftNum.gone()
                    } else {
                        imageViewOne.visible()
                        imageViewTwo.visible()
                        imageViewThree.visible()
                        val imageOne = item.images!![0]
                        val imageTwo = item.images!![1]
                        val imageThree = item.images!![2]
                        GlideUtils.loadWithCornerOriginSize(
                            context,
                            imageOne.url,
                            imageViewOne,
                            5,
                            imageOne.width,
                            imageOne.height
                        )
                        GlideUtils.loadWithCornerOriginSize(
                            context,
                            imageTwo.url,
                            imageViewTwo,
                            5,
                            imageTwo.width,
                            imageTwo.height
                        )
                        GlideUtils.loadWithCornerOriginSize(
                            context,
                            imageThree.url,
                            imageViewThree,
                            5,
                            imageThree.width,
                            imageThree.height
                        )
                        // Pictures beyond the third are counted on the badge: five pictures show
                        // "+2".
                        if (item.images!!.size > 3) {
                            view.visible()
                            tvLeftNum.visible()
                            tvLeftNum.text = "+%s".format(item.images!!.size - 3)
                        } else {
                            view.gone()
                            tvLeftNum.gone()
                        }
                    }
                }
                // Single picture sized from its own width and height.
                300 -> {
                    val ivImageOne = helper.getView<AppCompatImageView>(R.id.imageViewOne)
                    if (item.images!!.size <= 0) {
                        ivImageOne.gone()
                    } else {
                        ivImageOne.visible()
                        val width = item.images!![0].width
                        val height = item.images!![0].height
                        // A width of 0 means no size was given, so the picture loads with corners
                        // only and keeps its layout size.
                        if (width == 0) {
                            GlideUtils.loadWithCorner(context, item.images!![0].url, ivImageOne, 5)
                        } else {
                            val params = ivImageOne.layoutParams
                            // Aspect ratio decides the box: 400x300 gives 150 dp wide and
                            // 150*300/400 = 112 px-scaled tall, while 1000x300 (more than 2:1)
                            // gives a 200 dp square; integer division applies throughout.
                            if (width >= height) {
                                if (width / 2 <= height) {
                                    params.width = dp2Px(150)
                                    params.height = params.width * height / width
                                } else {
                                    params.width = dp2Px(200)
                                    params.height = dp2Px(200)
                                }
                            } else {
                                if (height / 2 <= width) {
                                    params.width = dp2Px(150)
                                    params.height = params.width * height / width
                                } else {
                                    params.width = dp2Px(200)
                                    params.height = dp2Px(200)
                                }
                            }
                            ivImageOne.layoutParams = params
                            GlideUtils.loadWithCornerOriginSize(
                                context,
                                item.images!![0].url,
                                ivImageOne,
                                5,
                                width,
                                height
                            )
                        }
                    }
                }
                // Two pictures fill two square slots; fewer than two hide both.
                200 -> {
                    val ivImageOne = helper.getView<SquareImageView>(R.id.imageViewOne)
                    val ivImageTwo = helper.getView<SquareImageView>(R.id.imageViewTwo)
                    if (item.images.isNullOrEmpty() || item.images!!.size < 2) {
                        ivImageOne.gone()
                        ivImageTwo.gone()
                    } else {
                        ivImageOne.visible()
                        ivImageTwo.visible()
                        val imageOne = item.images!![0]
                        val imageTwo = item.images!![1]
                        GlideUtils.loadWithCornerOriginSize(
                            context,
                            imageOne.url,
                            ivImageOne,
                            5,
                            imageOne.width,
                            imageOne.height
                        )
                        GlideUtils.loadWithCornerOriginSize(
                            context,
                            imageTwo.url,
                            ivImageTwo,
                            5,
                            imageTwo.width,
                            imageTwo.height
                        )
                    }
                }
            }
        }
    }

    /**
     * User results for one keyword, with follow, special-follow and unfollow actions handled on
     * each row.
     */
    class SearchUserListFragment : ReviewListFragment<FollowUser, SearchUserResponse>() {

        /**
         * Held through the arg() delegate, as in the post fragment.
         */
        private var keyword: String by arg()

        companion object {
            fun newInstance(keyword: String): SearchUserListFragment {
                val fragment = SearchUserListFragment()
                fragment.keyword = keyword
                return fragment
            }
        }

        /**
         * Replaces the keyword and restarts paging from the base class.
         */
        fun startSearch(keyword: String) {
            this.keyword = keyword
            startRefresh()
        }

        /**
         * Same "search" endpoint as posts, with type "member".
         */
        override fun getServiceData(): Observable<String> {
            return HttpRequest.post("search")
                .param("keyword", this.keyword)
                .param("type", "member")
                .param("page", mCurrentPage)
                .param("pagelimit", mPageSize)
                .asRequest()
        }

        override fun getData(model: SearchUserResponse): List<FollowUser> {
            return model.list ?: arrayListOf()
        }

        /**
         * Chooses the follow action from the row's state: mutual -1 with followed other than 2
         * follows directly, followed 2 offers removing special follow or unfollowing, and any
         * other state offers special follow or unfollowing.
         */
        override fun onItemChildClick(): OnItemChildClickListener {
            return OnItemChildClickListener { adapter, view, position ->
                val item = mAdapter.getItem(position)
                if (item.mutual != -1 && item.followed != 2) {
                    XPopup.Builder(context).atView(view).isDarkTheme(true).asAttachList(
                        arrayOf("特别关注", "取消关注"), null,
                        OnSelectListener { index, _ ->
                            if (index == 0) {
                                changeFollow(item.followed, item.uid, 1, position)
                            } else {
                                cancelFollow(item.uid, position)
                            }
                        }
                    )
                        .show()
                } else if (item.followed == 2) {
                    XPopup.Builder(context).atView(view).isDarkTheme(true).asAttachList(
                        arrayOf("取消特别关注", "取消关注"), null,
                        OnSelectListener { index, _ ->
                            if (index == 0) {
                                cancelSpecialFollow(item.uid, position)
                            } else {
                                cancelFollow(item.uid, position)
                            }
                        }
                    )
                        .show()
                } else {
                    changeFollow(item.followed, item.uid, 0, position)
                }
            }
        }

        /**
         * Follow request whose op is "add" when not followed (0) or when asking for special
         * follow; the special field is sent as null for 0 and as the value otherwise.
         */
        fun changeFollow(followed: Int, uid: String?, special: Int, position: Int) {
            HttpRequest.post("follow")
                .param("fuid", uid)
                .param("special", if (special == 0) null else special)
                .param("op", if (followed == 0 || special == 1) "add" else "del")
                .asRequest()
                .compose(RxUtils.rxTranslate2Bean(HashMap::class.java))
                .transform(this)
                .subscribeTo({
                    hideLoadingView()
                    ToastUtils.showShort("加载失败：${it.message}")
                }, doOnSubscribe = {
                    showLoadingView()
                }) {
                    hideLoadingView()
                    val item = mAdapter.getItem(position)
                    // Local state after success: special gives 2; otherwise followed 1 becomes 0
                    // and any other value becomes 1.
                    if (special == 1) {
                        item.followed = 2
                    } else {
                        if (followed == 1) {
                            item.followed = 0
                        } else {
                            item.followed = 1
                        }
                    }
                    // The reply's "mutual" string is read back as an Int, with 0 when it is
                    // absent.
                    item.mutual = (it["mutual"] as String?)?.toInt() ?: 0
                    mAdapter.notifyItemChanged(position)
                }
        }

        /**
         * Unfollow sets followed 0 and mutual -1, which returns the row to the direct-follow state
         * in onItemChildClick.
         */
        fun cancelFollow(uid: String?, position: Int) {
            HttpRequest.post("follow")
                .param("fuid", uid)
                .param("op", "del")
                .asRequest()
                .transformMsg(this)
                .subscribeTo({
                    hideLoadingView()
                    ToastUtils.showShort("加载失败：${it.message}")
                }, doOnSubscribe = {
                    showLoadingView()
                }) {
                    hideLoadingView()
                    val item = mAdapter.getItem(position)
                    item.followed = 0
                    item.mutual = -1
                    mAdapter.notifyItemChanged(position)
                }
        }

        /**
         * Removing special follow is sent as op "add" with special 2; afterwards the row is a
         * plain follow (followed 1) with the server's mutual value.
         */
        fun cancelSpecialFollow(uid: String?, position: Int) {
            HttpRequest.post("follow").param("fuid", uid)
                .param("special", 2)
                .param("op", "add")
                .asRequest()
                .compose(RxUtils.rxTranslate2Bean(HashMap::class.java))
                .transform(this)
                .subscribeTo({
                    hideLoadingView()
                    ToastUtils.showShort("加载失败：${it.message}")
                }, doOnSubscribe = {
                    showLoadingView()
                }) {
                    hideLoadingView()
                    val item = mAdapter.getItem(position)
                    item.followed = 1
                    item.mutual = (it["mutual"] as String?)?.toInt() ?: 0
                    mAdapter.notifyItemChanged(position)
                }
        }

        /**
         * Opens the user's profile screen with uid and username.
         */
        override fun onItemClick(): OnItemClickListener {
            return OnItemClickListener { adapter, view, position ->
                val item = mAdapter.getItem(position)
                UserDetailActivity.start(context, item.uid, item.username)
            }
        }

        /**
         * Registers only the follow button for child clicks, and does not call
         * super.initRecyclerView here.
         */
        override fun initRecyclerView(recyclerView: RecyclerView) {
            mAdapter.addChildClickViewIds(R.id.followView)
        }

        /**
         * All user rows share one layout.
         */
        override fun initItemLayout(): Int {
            return R.layout.adapter_follow_user_item
        }

        /**
         * Binds avatar, name, group tag, follow button and counters; the credits label uses a
         * null-safe read of profile.
         */
        override fun initHolder(helper: BaseViewHolder, item: FollowUser) {
            helper.getView<UserAvatarView>(R.id.ivAvatar).setAvatar(item.avatar, item.username)
            helper.setText(R.id.tvNickname, item.username)
            val profile = item.profile
            helper.setImageResource(R.id.ivTag, CommonUtils.getUserTag(profile?.grouptitle))
            // The button takes the mutual value plus a flag for special follow (followed == 2).
            helper.getView<FollowBtnTextView>(R.id.followView)
                .setFollow(item.mutual, item.followed == 2)
            helper.setText(R.id.tvFanNum, "粉丝${item.follow_follower_count}")
            helper.setText(R.id.tvCredits, "积分${profile?.credits}")
            helper.setText(R.id.tvWeifeng, "威望${item.extcredits1}")
            helper.setText(R.id.tvJinqian, "金钱${item.extcredits2}")
            val tvLastPostTitle = helper.getView<TextView>(R.id.tvLastPostTitle)
            // The recent note row is hidden when the note is null, empty or only spaces.
            if (item.recentnote.isNullOrBlank()) {
                tvLastPostTitle.gone()
            } else {
                tvLastPostTitle.visible()
                tvLastPostTitle.text = item.recentnote
            }
        }

        /**
         * Tells the base class to parse FollowUser items and SearchUserResponse pages.
         */
        override fun getBundle(arguments: Bundle) {
            mClass = FollowUser::class.java
            mPageClass = SearchUserResponse::class.java
        }
    }
}
