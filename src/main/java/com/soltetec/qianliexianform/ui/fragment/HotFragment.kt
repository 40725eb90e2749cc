/*
 * Shows a feed of popular forum threads. HotFragment only places a nested HotListFragment into its
 * container. The list fragment relies on ReviewListFragment for paging, mAdapter, mRecyclerView
 * and mCurrentPage. It posts page numbers to get_thread_hot and reads threadhot_list from each
 * ReviewPageModel. doSomethingWithData then parses each thread's HTML into image lists and an
 * itemType. registerItemType maps that type to a layout, and initHolder fills it. Child taps send
 * like, favorite, delete and block requests, open screens, or show an image viewer. Successful
 * replies change the ReviewModel in place and then refresh or remove that row through mAdapter.
 */
package com.soltetec.qianliexianform.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.util.SmartGlideImageLoader
import com.soltetec.qianliexianform.R
import com.soltetec.qianliexianform.base.BaseBindingFragment
import com.soltetec.qianliexianform.base.ReviewListFragment
import com.soltetec.qianliexianform.databinding.FragmentHotBinding
import com.soltetec.qianliexianform.http.HttpRequest
import com.soltetec.qianliexianform.model.FormInfoResponse
import com.soltetec.qianliexianform.model.ResponseModel
import com.soltetec.qianliexianform.model.ReviewModel
import com.soltetec.qianliexianform.model.ReviewPageModel
import com.soltetec.qianliexianform.ui.SquareImageView
import com.soltetec.qianliexianform.ui.activity.EditReviewActivity
import com.soltetec.qianliexianform.ui.activity.LoginActivity
import com.soltetec.qianliexianform.ui.activity.PostListActivity
import com.soltetec.qianliexianform.ui.activity.ReportReviewActivity
import com.soltetec.qianliexianform.ui.activity.ReviewDetailActivity
import com.soltetec.qianliexianform.ui.activity.UserDetailActivity
import com.soltetec.qianliexianform.ui.widget.UserAvatarView
import com.soltetec.qianliexianform.utils.FragmentUtils
import com.soltetec.qianliexianform.utils.GlideUtils
import com.soltetec.qianliexianform.utils.UserDataHelper
import com.soltetec.qianliexianform.utils.colorInt
import com.soltetec.qianliexianform.utils.dp2Px
import com.soltetec.qianliexianform.utils.gone
import com.soltetec.qianliexianform.utils.invisible
import com.soltetec.qianliexianform.utils.subscribeTo
import com.soltetec.qianliexianform.utils.textColor
import com.soltetec.qianliexianform.utils.transform
import com.soltetec.qianliexianform.utils.transformMsg
import com.soltetec.qianliexianform.utils.visible
import com.soltetec.qianliexianform.utils.databinding.FragmentBindingDelegate
import com.soltetec.qianliexianform.utils.tool.RxUtils
import com.soltetec.qianliexianform.utils.tool.ToastUtils
import io.reactivex.Observable
import org.jsoup.Jsoup

/**
 * Its data and listener hooks are empty. The whole screen is the child list fragment that initView
 * adds to the container.
 */
class HotFragment : BaseBindingFragment(R.layout.fragment_hot) {
    private val binding by FragmentBindingDelegate(FragmentHotBinding::class.java, this)

    override fun initData() {

    }

    override fun initListener() {

    }

    override fun initView() {
        binding.flContainer
        // The list is added through childFragmentManager, so it is a child of this fragment rather
        // than of the activity.
        FragmentUtils.add(childFragmentManager, HotListFragment(), R.id.flContainer)
    }

    /**
     * Holds all feed behaviour. mClass, mPageClass, mCurrentPage, mAdapter and mRecyclerView come
     * from ReviewListFragment and are set or read here.
     */
    class HotListFragment : ReviewListFragment<ReviewModel, ReviewPageModel>() {
        override fun getBundle(arguments: Bundle?) {
            // Fixes the item and page classes to the review types. The arguments bundle is not
            // read.
            mClass = ReviewModel::class.java
            mPageClass = ReviewPageModel::class.java
        }

        override fun initItemLayout(): Int {
            // No single item layout is given. Since enableMultiAdapter returns true, rows use the
            // layouts registered per type in registerItemType.
            return -1
        }

        override fun isOpenLoadMore(): Boolean {
            // Load-more is on, and each request below sends whatever page mCurrentPage holds at
            // that moment.
            return true
        }

        override fun getServiceData(): Observable<String> {
            // Posts the current page and a fixed version of 1.0, and returns the raw response
            // string as an Observable for the base class to consume.
            return HttpRequest.post("get_thread_hot")
                .param("page", mCurrentPage)
                .param("version", "1.0")
                .asRequest()
        }

        override fun getData(model: ReviewPageModel): MutableList<ReviewModel> {
            // A page without threadhot_list yields an empty list instead of null, so later code
            // can iterate it safely.
            return model.threadhot_list ?: mutableListOf()
        }

        override fun enableMultiAdapter(): Boolean {
            // Turns on per-type rows, whose types come from initItemType and whose layouts come
            // from registerItemType.
            return true
        }


        override fun onItemClick(): OnItemClickListener? {
            // A row tap opens the thread detail with false as the last argument. The reply button
            // opens the same screen with true. A null subject is passed as an empty string.
            return OnItemClickListener { _, _, position ->
                val item = mAdapter.getItem(position)
                ReviewDetailActivity.start(context, item.subject ?: "", item.tid, item, false)
            }
        }

        /**
         * Sends do=del when status is 1, meaning already liked, and do=add otherwise. The model
         * changes only after the server answers recommend_succeed, so a failed request leaves the
         * row as it was.
         */
        private fun doLike(model: ReviewModel, position: Int, status: Int) {
            transform(
                HttpRequest
                    .post("postreview")
                    .param("tid", model.tid)
                    .param("pid", "")
                    .param("do", if (status == 1) "del" else "add")
                    .asRequest()
                    .map {
                        // Converts the reply text into ResponseModel. Its message.messageval
                        // chooses the branch below.
                        JSON.parseObject(it, ResponseModel::class.java)
                    }, this
            ).subscribeTo(onError = { e ->
                hideLoadingView()
                ToastUtils.showShort("点赞失败:" + e.message)
            }, onSubscribe = {
                showLoadingView()
            }) {
                hideLoadingView()
                // recommend_duplicate deliberately leaves the row untouched. Any unlisted value is
                // shown to the user as the server's messagestr.
                when (it.message.messageval) {
                    "recommend_succeed" -> {
                        // The new status is the opposite of the status passed in, and the count
                        // then follows the new status. For example, status 1 with 5 recommends
                        // becomes status 0 with 4, and status 0 with 4 becomes status 1 with 5.
                        if (status == 1) {
                            model.status = 0
                        } else {
                            model.status = 1
                        }
                        if (model.status == 1) {
                            model.recommends++
                        } else {
                            model.recommends--
                        }
                        // Rebinds only this row, so initHolder redraws the like icon, its colour
                        // and the count from the changed model.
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


        override fun initRecyclerView(recyclerView: RecyclerView?) {
            // Only child views whose ids are registered here deliver taps to the listener returned
            // by onItemChildClick.
            mAdapter.addChildClickViewIds(
                R.id.llLike,
                R.id.llReview,
                R.id.ivAvatar,
                R.id.ivMore,
                R.id.imageViewOne,
                R.id.imageViewTwo,
                R.id.imageViewThree,
                R.id.llCollect,
                R.id.tvFloor
            )
        }

        override fun onItemChildClick(): OnItemChildClickListener? {
            // Dispatches on the tapped view's id. The item is read from mAdapter by its adapter
            // position at the moment of the tap.
            return OnItemChildClickListener { _, view, position ->
                val item = mAdapter.getItem(position)
                item?.let {
                    when (view.id) {
                        R.id.imageView -> {
                            if (it.altImages != null && it.altImages!!.size > 0) {
                                when (it.altImages!![0].type) {
                                    "1" -> {

                                    }
                                    "2" -> {

                                    }
                                    "3" -> {

                                    }
                                }
                            }
                        }
                        R.id.imageViewOne -> {
                            // Each thumbnail passes its own index, so a gallery opens on the
                            // matching entry of originImages.
                            toImageShow(0, view, item.originImages, position)
                        }
                        R.id.imageViewTwo -> {
                            toImageShow(1, view, item.originImages, position)
                        }
                        R.id.imageViewThree -> {
                            toImageShow(2, view, item.originImages, position)
                        }
                        R.id.ivAvatar -> {
                            //跳转到用户详情
                            UserDetailActivity.start(context, item.authorid, item.author)
                        }
                        R.id.ivMore -> {
                            // The more menu needs a logged-in user. Otherwise the login screen
                            // opens and the tap ends there.
                            if (!UserDataHelper.getInstance().isLogin) {
                                context?.let {
                                    LoginActivity.start(it, true)
                                }
                                // The labelled return leaves only this listener lambda, so nothing
                                // after the when runs for this tap.
                                return@OnItemChildClickListener
                            }
                            openPopMenu(it, view, position)
                        }
                        R.id.llCollect -> {
                            // Passes the current favorite flag, and doCollect uses it to choose
                            // between add and del.
                            doCollect(item.tid, item.favorite, item.subject, position)
                        }
                        R.id.llLike -> {
                            // Passes the current like status, and doLike uses it to choose between
                            // add and del.
                            doLike(item, position, item.status)
                        }
                        R.id.llReview -> {
                            // This branch tests userInfo for null, whereas the more menu tests
                            // isLogin. With no userInfo the login screen opens instead of the
                            // reply view.
                            if (UserDataHelper.getInstance().userInfo == null) {
                                context?.let {
                                    LoginActivity.start(it, true)
                                }
                            } else {
                                // Opens the same detail screen as a row tap, but with true as the
                                // last argument.
                                ReviewDetailActivity.start(
                                    context,
                                    item.subject,
                                    item.tid,
                                    item,
                                    true
                                )
                            }
                        }
                        R.id.tvFloor -> {
                            // Looks up the thread's forum by fid, converting the reply into
                            // FormInfoResponse. The loading view stays up from subscription until
                            // success or error.
                            transform(
                                HttpRequest
                                    .post("get_forum_fid")
                                    .param("fid", item.fid)
                                    .asRequest()
                                    .compose(RxUtils.rxTranslate2Bean(FormInfoResponse::class.java)), this
                            )
                                .subscribeTo(onError = {
                                    hideLoadingView()
                                    ToastUtils.showShort("加载失败")
                                }, onSubscribe = {
                                    showLoadingView()
                                }) {
                                    hideLoadingView()
                                    // Navigates only when the reply carries a forum. A missing
                                    // forum just hides the loading view with no message.
                                    it.forum?.let {
                                        PostListActivity.start(
                                            context,
                                            it.fid,
                                            it.name,
                                            it.rules,
                                            it.description,
                                            it.icon,
                                            it.posts,
                                            it.threads
                                        )
                                    }
                                }
                        }
                    }
                }
            }
        }


        /**
         * Edit and delete show only when the current member_uid equals the thread's authorid, and
         * block and report show in every other case. With null userInfo, member_uid reads as null,
         * so edit and delete appear only if authorid is null too.
         */
        private fun openPopMenu(model: ReviewModel, view: View, position: Int) {
            var userInfo = UserDataHelper.getInstance().userInfo
            // The popup is anchored to the tapped more icon.
            val menu = PopupMenu(context, view)
            menu.inflate(R.menu.review_more_action_menu)
            menu.menu?.findItem(R.id.edit)?.isVisible = (userInfo?.member_uid == model.authorid)
            menu.menu?.findItem(R.id.delete)?.isVisible = (userInfo?.member_uid == model.authorid)
            menu.menu?.findItem(R.id.block)?.isVisible = (userInfo?.member_uid != model.authorid)
            menu.menu?.findItem(R.id.report)?.isVisible = (userInfo?.member_uid != model.authorid)
            // Each handled entry returns true to consume the click, and unknown ids return false.
            menu.setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.edit -> {
                        // Starts editing from this fragment with the thread's pid and tid and the
                        // constant 2.
                        model?.let { thread ->
                            EditReviewActivity.start(
                                this,
                                thread?.pid, thread?.tid, 2
                            )
                        }
                        true
                    }
                    R.id.delete -> {
                        // Deleting first asks for confirmation in a dark XPopup dialog. post_del,
                        // with the thread id and type thread, is sent only from the confirm
                        // callback.
                        XPopup.Builder(context)
                            .isDarkTheme(true)
                            .asConfirm("提示", "确定删除吗？") {
                                transformMsg(
                                    HttpRequest
                                        .post("post_del")
                                        .param("id", model.tid)
                                        .param("type", "thread")
                                        .asRequest(), this
                                )
                                    .subscribeTo(onError = { e ->
                                        hideLoadingView()
                                        ToastUtils.showShort("删除失败：" + e.message)
                                    }, onSubscribe = {
                                        showLoadingView()
                                    }) {
                                        hideLoadingView()
                                        ToastUtils.showShort("删除成功")
                                        // On success only the local row is removed, at the
                                        // position captured when the menu was opened. The page is
                                        // not reloaded.
                                        mAdapter?.removeAt(position)
                                    }

                            }.show()
                        true
                    }
                    R.id.report -> {
                        // Reporting needs userInfo. Without it the login screen opens.
                        if (userInfo != null) {
                            context?.let { ctx ->
                                ReportReviewActivity.start(
                                    ctx,
                                    model.pid,
                                    model.tid,
                                    model.fid
                                )
                            }
                        } else {
                            context?.let { ctx ->
                                LoginActivity.start(
                                    ctx,
                                    true
                                )
                            }
                        }
                        true
                    }
                    R.id.block -> {
                        // Shields the thread's author with type add. On success only this row is
                        // removed, and other rows in the list are left unchanged.
                        transformMsg(
                            HttpRequest
                                .post("add_user_shield")
                                .param("shield_uid", model.authorid)
                                .param("type", "add")
                                .asRequest(), this
                        )
                            .subscribeTo(onError = { e ->
                                hideLoadingView()
                                ToastUtils.showShort("屏蔽失败：" + e.message)
                            }, onSubscribe = {
                                showLoadingView()
                            }) {
                                hideLoadingView()
                                mAdapter?.removeAt(position)
                            }
                        true
                    }
                    else -> {
                        false
                    }
                }
            }
            menu.show()
        }

        /**
         * Sends operation del when favorite is 1 and add otherwise, with type tid marking id as a
         * thread id. A null name is sent as an empty string.
         */
        private fun doCollect(id: String?, favorite: Int, name: String?, position: Int) {
            // The tapped item is taken now, so a reload before the reply changes no other row.
            val item = mAdapter.getItem(position)
            transformMsg(
                HttpRequest
                    .post("common_favorite")
                    .param("id", id)
                    .param("type", "tid")
                    .param("name", name ?: "")
                    .param("operation", if (favorite == 1) "del" else "add")
                    .asRequest(), this
            )
                .subscribeTo(onError = { e ->
                    hideLoadingView()
                    ToastUtils.showShort("收藏失败:" + e.message)
                }, onSubscribe = {
                    showLoadingView()
                }) { it ->
                    hideLoadingView()
                    // Branches on the favorite value captured at tap time, not on the item's
                    // current field. For example, favorite 0 with favtimes 3 becomes favorite 1
                    // with favtimes 4.
                    if (favorite == 1) {
                        item.favorite = 0
                        item.favtimes--
                    } else {
                        item.favorite = 1
                        item.favtimes++
                    }
                    // Rebinds the row so initHolder redraws the favorite icon, its colour and the
                    // count.
                    mAdapter.notifyItemChanged(position)
                }
        }


        /**
         * Fills the views that all registered layouts are expected to share, then the image views
         * for the row's itemType. All values come straight from the ReviewModel, so later edits to
         * the model show up on rebind.
         */
        override fun initHolder(helper: BaseViewHolder, item: ReviewModel) {
            val ivAvatar = helper.getView<UserAvatarView>(R.id.ivAvatar)
            val tvNickname = helper.getView<TextView>(R.id.tvNickname)
            val tvTime = helper.getView<TextView>(R.id.tvTime)
            val ivLike = helper.getView<ImageView>(R.id.ivLike)
            val tvLikeNum = helper.getView<TextView>(R.id.tvLikeNum)
            val tvTitle = helper.getView<TextView>(R.id.tvTitle)
            val tvFloor = helper.getView<TextView>(R.id.tvFloor)
            // The floor view is reused to show the forum name as #name, in the main colour at
            // 13sp. Tapping it opens that forum's post list.
            tvFloor.visible()
            tvFloor.setTextColor(colorInt(R.color.mainColor))
            tvFloor.textSize = 13f
            tvFloor.text = "#${item.forum_name}"
            val tvReplyNum = helper.getView<TextView>(R.id.tvReplyNum)
            // A zero count uses invisible rather than gone, so the view keeps its space and the
            // row layout does not shift.
            if (item.replies == 0) {
                tvReplyNum.invisible()
            } else {
                tvReplyNum.visible()
                tvReplyNum.text = item.replies.toString()
            }
            // Like count follows the same rule: hidden but still occupying space when recommends
            // is zero.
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
            // Status 1 draws the liked icon and main-colour count, matching the meaning doLike
            // gives to status.
            if (item.status == 1) {
                ivLike.setImageResource(R.mipmap.ic_liked)
                tvLikeNum.textColor(R.color.mainColor)
            } else {
                ivLike.setImageResource(R.mipmap.ic_do_like)
                tvLikeNum.textColor(R.color.white40)
            }
            val ivCollect = helper.getView<ImageView>(R.id.ivCollect)
            val tvCollectNum = helper.getView<TextView>(R.id.tvCollectNum)
            // Favorite 1 draws the collected icon and main-colour count. Any other value draws the
            // gray icon.
            if (item.favorite == 1) {
                ivCollect.setImageResource(R.mipmap.ic_collected)
                tvCollectNum.textColor(R.color.mainColor)
            } else {
                ivCollect.setImageResource(R.mipmap.ic_gray_collect)
                tvCollectNum.textColor(R.color.white40)
            }
            // A zero favorite count shows empty text instead of hiding the view, unlike the reply
            // and like counts.
            if (item.favtimes == 0) {
                tvCollectNum.text = ""
            } else {
                tvCollectNum.text = item.favtimes.toString()
            }

            val tvContent = helper.getView<TextView>(R.id.tvContent)
            tvContent.text = item.content
            // itemType comes from doSomethingWithData. Types 1, 400 and 500 have no branch here,
            // so they show only the shared text parts.
            when (item.itemType) {
                100 -> {
                    val imageView = helper.getView<SquareImageView>(R.id.imageViewOne)
                    val imageViewTwo = helper.getView<SquareImageView>(R.id.imageViewTwo)
                    val imageViewThree = helper.getView<SquareImageView>(R.id.imageViewThree)
                    val viewLeftImageNum = helper.getView<View>(R.id.view)
                    val tvLeftNum = helper.getView<TextView>(R.id.tvLeftNum)
                    // With fewer than three images, all three thumbnails and the overflow badge
                    // are hidden, so the row shows text only.
                    if (item.images == null || item.images!!.size < 3) {
                        imageView.gone()
                        imageViewTwo.gone()
                        imageViewThree.gone()
                        viewLeftImageNum.gone()
                        tvLeftNum.gone()
                    } else {
                        imageView.visible()
                        imageViewTwo.visible()
                        imageViewThree.visible()
                        val model = item.images!![0]
                        val modelTwo = item.images!![1]
                        val modelThree = item.images!![2]
                        GlideUtils.loadWithCornerOriginSize(
                            context,
                            model.url,
                            imageView,
                            5,
                            model.width,
                            model.height
                        )
                        GlideUtils.loadWithCornerOriginSize(
                            context,
                            modelTwo.url,
                            imageViewTwo,
                            5,
                            modelTwo.width,
                            modelTwo.height
                        )
                        GlideUtils.loadWithCornerOriginSize(
                            context,
                            modelThree.url,
                            imageViewThree,
                            5,
                            modelThree.width,
                            modelThree.height
                        )
                        // The badge counts images beyond the three shown. With 5 images it reads
                        // +2, and with exactly 3 it stays hidden.
                        if (item.images!!.size > 3) {
                            viewLeftImageNum.visible()
                            tvLeftNum.visible()
                            tvLeftNum.text = "+%s".format(item.images!!.size - 3)
                        } else {
                            viewLeftImageNum.gone()
                            tvLeftNum.gone()
                        }
                    }
                }
                200 -> {
                    val imageView = helper.getView<SquareImageView>(R.id.imageViewOne)
                    val imageViewTwo = helper.getView<SquareImageView>(R.id.imageViewTwo)
                    // With fewer than two images both thumbnails are hidden. Otherwise only the
                    // first two are loaded, with corner value 5 and their stored sizes.
                    if (item.images == null || item.images!!.size < 2) {
                        imageView.gone()
                        imageViewTwo.gone()
                    } else {
                        imageView.visible()
                        imageViewTwo.visible()
                        val model = item.images!![0]
                        val modelTwo = item.images!![1]
                        GlideUtils.loadWithCornerOriginSize(
                            context,
                            model.url,
                            imageView,
                            5,
                            model.width,
                            model.height
                        )
                        GlideUtils.loadWithCornerOriginSize(
                            context,
                            modelTwo.url,
                            imageViewTwo,
                            5,
                            modelTwo.width,
                            modelTwo.height
                        )
                    }
                }
                300 -> {
                    val imageView = helper.getView<AppCompatImageView>(R.id.imageViewOne)
                    // The single-image layout is resized per image before loading, since the same
                    // recycled view may hold images of different shapes.
                    if (item.images!!.size > 0) {
                        imageView.visible()
                        val width = item.images!![0].width
                        val height = item.images!![0].height
                        val model = item.images!![0]
                        // The existing params object is edited and then set back, which makes the
                        // view lay out again with the new size.
                        val layoutParams = imageView.layoutParams
                        // Sizes the single image from its aspect ratio using integer division. For
                        // example, 800x600 gives 800/2 = 400 <= 600, so the width is 150dp and the
                        // height is scaled by 600/800. A 1000x400 panorama gives 500 > 400, so it
                        // falls back to a fixed 200dp square, as does an image without w and h.
                        // Tall images follow the same rule with the axes swapped.
                        if (width >= height) {
                            if (width > 0 && width / 2 <= height) {
                                layoutParams.width = dp2Px(150)
                                layoutParams.height = (layoutParams.width * height) / width
                            } else {
                                layoutParams.width = dp2Px(200)
                                layoutParams.height = dp2Px(200)
                            }
                        } else {
                            // For example, a 600x800 portrait gives 400 <= 600, so it is 150dp
                            // wide and 150dp*800/600 = 200dp tall. A 300x900 strip gives 450 > 300
                            // and falls back to the 200dp square.
                            if (height / 2 <= width) {
                                layoutParams.width = dp2Px(150)
                                layoutParams.height = (layoutParams.width * height) / width
                            } else {
                                layoutParams.width = dp2Px(200)
                                layoutParams.height = dp2Px(200)
                            }
                        }
                        imageView.layoutParams = layoutParams
                        // The original pixel width and height go to the loader, separate from the
                        // dp size set on the view.
                        GlideUtils.loadWithCornerOriginSize(
                            context,
                            model.url,
                            imageView,
                            5,
                            width,
                            height
                        )
                    } else {
                        imageView.gone()
                    }
                }
            }
        }

        /**
         * With exactly one original image, a single-image viewer opens from the tapped view.
         * Otherwise a gallery opens at position, and the callback sets the viewer's source view to
         * the matching thumbnail of the same row as pages change.
         */
        private fun toImageShow(
            position: Int,
            view: View?,
            images: MutableList<String>?,
            adapterPosition: Int
        ) {
            // The single-image branch uses a safe cast and tolerates a null view. The gallery
            // branch runs only when view is non-null.
            if (images != null && images.size == 1) {
                XPopup.Builder(context)
                    .asImageViewer(
                        view as? ImageView,
                        images[0], SmartGlideImageLoader()
                    )
                    .show()
            } else if (view != null) {
                XPopup.Builder(context)
                    .asImageViewer(
                        view as ImageView,
                        position,
                        images,
                        { popupView, i ->
                            when (i) {
                                // Only pages 0 to 2 have thumbnails in the row. On page 3 or later
                                // no case matches, so the source view set last stays in place.
                                0 -> {
                                    popupView.updateSrcView(
                                        mAdapter.getViewByPosition(
                                            adapterPosition,
                                            R.id.imageViewOne
                                        ) as ImageView
                                    )
                                }
                                1 -> {
                                    popupView.updateSrcView(
                                        mAdapter.getViewByPosition(
                                            adapterPosition,
                                            R.id.imageViewTwo
                                        ) as ImageView
                                    )
                                }
                                2 -> {
                                    popupView.updateSrcView(
                                        mAdapter.getViewByPosition(
                                            adapterPosition,
                                            R.id.imageViewThree
                                        ) as ImageView
                                    )
                                }
                            }
                        }, SmartGlideImageLoader()
                    )
                    .show()
            }
        }

        override fun initItemType(t: ReviewModel?): Int {
            // A null item is given type 1, the plain text layout.
            return t?.itemType ?: 1
        }

        // Item types: 1 text only, 100 three or more images, 300 single image, 200 two images,
        // 400 and 500 alt items, shown as text rows
        override fun registerItemType(multiTypeDelegate: BaseMultiTypeDelegate<ReviewModel>) {
            // Types 1, 400 and 500 share one layout, so alt items are drawn as plain text rows.
            multiTypeDelegate.addItemType(1, R.layout.adapter_review_item)
            multiTypeDelegate.addItemType(400, R.layout.adapter_review_item)
            multiTypeDelegate.addItemType(500, R.layout.adapter_review_item)
            multiTypeDelegate.addItemType(
                100,
                R.layout.adapter_three_image_review_item
            )
            multiTypeDelegate.addItemType(
                300,
                R.layout.adapter_single_image_review_item
            )
            multiTypeDelegate.addItemType(
                200,
                R.layout.adapter_two_image_review_item
            )
        }

        /**
         * Stamps each item with the current page and derives its itemType from the message before
         * display. Loading page 1 also scrolls the list back to the top.
         */
        override fun doSomethingWithData(list: MutableList<ReviewModel>?) {
            if (mCurrentPage == 1) mRecyclerView.scrollToPosition(0)
            list?.forEach {
                it.page = mCurrentPage
                // Messages whose type is not html skip parsing and become text rows.
                if (it.message_type != "html") {
                    it.itemType = 1
                } else {
                    // Parses the message as a body fragment and collects every img element in
                    // document order.
                    val elements = Jsoup.parseBodyFragment(it.message).body().select("img")
                    // Starts true, and only the img at index 0 can change it. It therefore records
                    // whether the leading image is an attachment, and it stays true when there is
                    // no img at all.
                    var firstImageHasAid = true
                    run type@{
                        elements.forEachIndexed { index, t ->
                            val aid = t.attr("aid")
                            // An img with a non-empty aid counts as an uploaded picture. Any other
                            // img goes to altImages with its type, src and videoid.
                            if (aid.isNotEmpty()) {
                                if (index == 0) {
                                    firstImageHasAid = true
                                }
                                // The lists are created only when a matching img is found, so an
                                // item without one keeps null, which the branches below test for.
                                if (it.images == null) {
                                    it.images = mutableListOf()
                                }
                                if (it.originImages == null) {
                                    it.originImages = mutableListOf()
                                }
                                // A blank w or h becomes 0. A zero size sends the single-image
                                // layout to its 200dp square.
                                val width = t.attr("w").run {
                                    if (isBlank()) {
                                        0
                                    } else {
                                        toInt()
                                    }
                                }
                                val height = t.attr("h").run {
                                    if (isBlank()) {
                                        0
                                    } else {
                                        toInt()
                                    }
                                }
                                // data-src feeds the thumbnails drawn in initHolder. src goes to
                                // originImages, which toImageShow hands to the viewer.
                                it.images!!.add(ReviewModel.ImageModel(t.attr("data-src"), height, width))
                                it.originImages!!.add(t.attr("src"))
                            } else {
                                if (index == 0) {
                                    firstImageHasAid = false
                                }
                                if (it.altImages == null) {
                                    it.altImages = mutableListOf()
                                }
                                it.altImages!!.add(
                                    ReviewModel.AltTypeItem(
                                        t.attr("type"), t.attr("src"), t.attr("videoid")
                                    )
                                )
                            }
                        }
                    }
                    // With no attachment images, the first alt item's type decides: "1" and "2"
                    // give 400, "3" gives 500, and anything else or no img at all gives 1.
                    if (it.images == null || it.images!!.isEmpty()) {
                        if (it.altImages != null && it.altImages!!.size > 0) {
                            when (it.altImages!![0].type) {
                                "1" -> {
                                    it.itemType = 400
                                }
                                "2" -> {
                                    it.itemType = 400
                                }
                                "3" -> {
                                    it.itemType = 500
                                }
                                else -> {
                                    it.itemType = 1
                                }
                            }
                        } else {
                            it.itemType = 1
                        }
                    } else {
                        // When the first img is an attachment, the count decides. One image gives
                        // 300, two give 200, and three or more give 100, even if alt items follow.
                        if (firstImageHasAid) {
                            when (it.images!!.size) {
                                0 -> {
                                    it.itemType = 1
                                }
                                1 -> {
                                    it.itemType = 300
                                }
                                2 -> {
                                    it.itemType = 200
                                }
                                else -> {
                                    it.itemType = 100
                                }
                            }
                        } else {
                            // When attachments exist but the first img was an alt item, that alt
                            // item's type wins. For example, a type "3" alt followed by two aid
                            // images gives 500, not 200.
                            if (it.altImages != null && it.altImages!!.size > 0) {
                                when (it.altImages!![0].type) {
                                    "1" -> {
                                        it.itemType = 400
                                    }
                                    "2" -> {
                                        it.itemType = 400
                                    }
                                    "3" -> {
                                        it.itemType = 500
                                    }
                                    else -> {
                                        it.itemType = 1
                                    }
                                }
                            } else {
                                it.itemType = 1
                            }
                        }
                    }

                }
            }
        }

    }


}
