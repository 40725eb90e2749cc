/*
 * Shows a paged list of favorited threads fetched from get_thread_myfavorite, inside a host screen
 * that only sets its title and adds CollectListFragment to flContainer. The fragment supplies
 * ReviewListFragment with the request for each page, using mCurrentPage and mPageSize, and with
 * the list taken from the parsed ReviewPageModel. Each loaded page goes through
 * doSomethingWithData, which parses HTML message bodies with Jsoup into image lists and picks an
 * itemType. registerItemType maps that type to a layout, and initHolder binds the row by the same
 * type. Like and favorite taps post to the server; on success they change the ReviewModel in place
 * and refresh only that row.
 */
package com.soltetec.qianliexianform.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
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
import com.soltetec.qianliexianform.base.BaseBindingActivity
import com.soltetec.qianliexianform.base.ReviewListFragment
import com.soltetec.qianliexianform.databinding.ActivityCollectBinding
import com.soltetec.qianliexianform.http.HttpRequest
import com.soltetec.qianliexianform.model.ResponseModel
import com.soltetec.qianliexianform.model.ReviewModel
import com.soltetec.qianliexianform.model.ReviewPageModel
import com.soltetec.qianliexianform.ui.SquareImageView
import com.soltetec.qianliexianform.ui.widget.UserAvatarView
import com.soltetec.qianliexianform.utils.FragmentUtils
import com.soltetec.qianliexianform.utils.GlideUtils
import com.soltetec.qianliexianform.utils.UserDataHelper
import com.soltetec.qianliexianform.utils.databinding.ActivityDataBindingDelegate
import com.soltetec.qianliexianform.utils.dp2Px
import com.soltetec.qianliexianform.utils.gone
import com.soltetec.qianliexianform.utils.invisible
import com.soltetec.qianliexianform.utils.subscribeTo
import com.soltetec.qianliexianform.utils.textColor
import com.soltetec.qianliexianform.utils.transform
import com.soltetec.qianliexianform.utils.transformMsg
import com.soltetec.qianliexianform.utils.visible
import com.soltetec.qianliexianform.utils.tool.ToastUtils
import io.reactivex.Observable
import org.jsoup.Jsoup

/**
 * Host screen with a toolbar and a container; the list, its requests and its taps all live in
 * CollectListFragment.
 */
class CollectActivity : BaseBindingActivity() {

    private val binding: ActivityCollectBinding by ActivityDataBindingDelegate(ActivityCollectBinding::class.java, this)

    override fun initView() {
        binding.toolBar.tvTitle.text = "收藏"
        // The fragment is placed into flContainer here and is the only content added to it in this
        // class.
        FragmentUtils.add(supportFragmentManager, CollectListFragment(), R.id.flContainer)

    }

    override fun initData() {

    }

    override fun initListener() {
    }

    /**
     * Rows are ReviewModel and pages are ReviewPageModel; getBundle sets the matching class fields
     * for the base class.
     */
    class CollectListFragment : ReviewListFragment<ReviewModel, ReviewPageModel>() {
        /**
         * Posts to get_thread_myfavorite for the page held in mCurrentPage, with tpp set to
         * mPageSize, and returns the reply as raw text.
         */
        override fun getServiceData(): Observable<String> {
            return HttpRequest.post("get_thread_myfavorite")
                    .param("page", mCurrentPage)
                    .param("tpp", mPageSize)
                    .asRequest()
        }

        override fun getData(model: ReviewPageModel): MutableList<ReviewModel> {
            // A page whose list is null yields an empty mutable list, so the base class never
            // receives null rows from here.
            return model.list ?: ArrayList()
        }



        /**
         * status is the item's like state before the tap: 1 sends do=del, and any other value
         * sends do=add. The reply is parsed into a ResponseModel, and only messageval
         * "recommend_succeed" changes the model.
         */
        private fun doLike(model: ReviewModel, position: Int, status: Int) {
            val observable = HttpRequest.post("postreview")
                    .param("tid", model.tid)
                    .param("pid", model.pid)
                    .param("do", if (status == 1) "del" else "add")
                    .asRequest()
                    .map { JSON.parseObject(it, ResponseModel::class.java) }
            // The loading view is shown when the request starts and hidden again on both the error
            // path and the success path.
            subscribeTo(observable.transform(this), {
                hideLoadingView()
                ToastUtils.showShort("点赞失败:" + it.message)
            }, doStart = {
                showLoadingView()
            }) {
                hideLoadingView()
                // The server's messageval alone decides the outcome. "recommend_duplicate" changes
                // nothing and shows nothing.
                when (val messageval = it.message.messageval) {
                    "recommend_succeed" -> {
                        // The new status is the opposite of the one sent, and the count follows
                        // the new status. For example, status 0 with recommends 4 becomes status 1
                        // with 5, and status 1 with 4 becomes 0 with 3.
                        if (status == 1) {
                            model.status = 0
                        } else {
                            model.status = 1
                        }
                        if (model.status == 1) {
                            model.recommends = model.recommends + 1
                        } else {
                            model.recommends = model.recommends - 1
                        }
                        // Only this row is rebound; initHolder reads status and recommends to
                        // redraw the icon, the colour and the count.
                        mAdapter.notifyItemChanged(position)
                    }
                    "recommend_duplicate" -> {

                    }
                    else -> {
                        // Any other reply shows the server's messagestr and leaves the model as it
                        // was.
                        ToastUtils.showShort(it.message.messagestr)
                    }
                }
            }
        }


        /**
         * Only views with these ids report their taps to the listener from onItemChildClick.
         */
        override fun initRecyclerView(recyclerView: RecyclerView?) {
            mAdapter.addChildClickViewIds(R.id.llLike, R.id.llReview, R.id.imageViewOne, R.id.imageViewTwo,
                    R.id.imageViewThree, R.id.llCollect, R.id.imageView)
        }

        override fun onItemChildClick(): OnItemChildClickListener? {
            return OnItemChildClickListener { _, view, position ->
                val item = mAdapter.getItem(position)
                // A position with no item ends handling without any request or navigation.
                if (item == null) {
                    return@OnItemChildClickListener
                }
                when (view.id) {
                    // The current status is passed on so doLike can choose between removing and
                    // adding the like.
                    R.id.llLike -> doLike(item, position, item.status)
                    R.id.llReview -> {
                        // Opening a review needs a signed-in user; with no user info,
                        // LoginActivity starts instead and no detail screen opens.
                        if (UserDataHelper.getInstance().getUserInfo() == null) {
                            context?.let { ctx -> LoginActivity.start(ctx, true) }
                            return@OnItemChildClickListener
                        }
                        // This path passes subject as the title and true as the last argument,
                        // while a whole-row tap passes title and false.
                        ReviewDetailActivity.start(context, item.subject, item.tid, item, true)
                    }
                    // The index is the thumbnail slot within the row, and originImages holds the
                    // full-size src URLs collected in doSomethingWithData. position tells the
                    // viewer which row's thumbnails to follow.
                    R.id.imageViewOne -> toImageShow(0, view, item.originImages, position)
                    R.id.imageViewTwo -> toImageShow(1, view, item.originImages, position)
                    R.id.imageViewThree -> toImageShow(2, view, item.originImages, position)
                    R.id.llCollect -> {
                        // favorite is the state before the tap and tells doCollect whether to send
                        // del or add.
                        doCollect(item.tid, item.favorite, item.subject, position)
                    }
                    R.id.imageView -> {
                        if (item.altImages?.size ?: 0 > 0) {
                            when (item.altImages?.get(0)?.type) {
                                "1" -> {
                                }
                                "2" -> {
                                }
                                "3" -> {
                                }
                            }

                        }
                    }

                }
            }
        }

        /**
         * id is the thread's tid and name its subject, sent as an empty string when null. On
         * success, favorite flips and favtimes moves by one: favorite 1 with favtimes 7 becomes 0
         * with 6. The row stays in this list after an unfavorite; only its icon and count change.
         */
        private fun doCollect(id: String, favorite: Int, name: String?, position: Int) {
            // The tapped item is taken now, so a reload before the reply changes no other row.
            val item: ReviewModel = mAdapter.getItem(position)!!
            subscribeTo(HttpRequest.post("common_favorite")
                    .param("id", id)
                    .param("type", "tid")
                    .param("name", name ?: "")
                    .param("operation", if (favorite == 1) "del" else "add")
                    .asRequest()
                    .transformMsg(this), doStart = {
                showLoadingView()
            }, next = {
                hideLoadingView()
                if (favorite == 1) {
                    item.favorite = 0
                    item.favtimes = item.favtimes - 1
                } else {
                    item.favorite = 1
                    item.favtimes = item.favtimes + 1
                }
                mAdapter.notifyItemChanged(position)
            }, onError = {
                hideLoadingView()
                ToastUtils.showShort("收藏失败:" + it.message)
            })

        }

        /**
         * position is the tapped slot (0 to 2), images are the full-size URLs and adapterPosition
         * is the row. One URL opens a single-image viewer. Otherwise a gallery opens at that slot,
         * and as the pages change, the viewer's source view is moved to the matching thumbnail.
         */
        private fun toImageShow(position: Int, view: View?, images: MutableList<String>?, adapterPosition: Int) {
            // A null list has a null size, so it falls through to the gallery branch below.
            if (images?.size == 1) {
                XPopup.Builder(context)
                  .asImageViewer(view as? ImageView, images[0], SmartGlideImageLoader())
                  .show()
                return
            }
            view?.let {
                XPopup.Builder(context)
                        .asImageViewer(view as ImageView, position, images, { popupView, position ->
                            when (position) {
                                0 -> {
                                    val v = mAdapter.getViewByPosition(adapterPosition, R.id.imageViewOne) as ImageView
                                    popupView.updateSrcView(v)
                                }
                                1 -> {
                                    val v = mAdapter.getViewByPosition(adapterPosition, R.id.imageViewTwo) as ImageView
                                    popupView.updateSrcView(v)
                                }
                                2 -> {
                                    val v = mAdapter.getViewByPosition(adapterPosition, R.id.imageViewThree) as ImageView
                                    popupView.updateSrcView(v)
                                }
                            }
                        }, SmartGlideImageLoader())
                        .show()
            }
        }


        /**
         * Runs over each loaded page's list. It tags items with their page, turns HTML bodies into
         * image lists and sets the itemType that selects the row layout.
         */
        override fun doSomethingWithData(list: MutableList<ReviewModel>?) {
            if (mCurrentPage == 1) {
                // Loading page 1 again, as on a refresh, returns the list to the top.
                mRecyclerView.scrollToPosition(0)
            }
            list?.forEach {
                it.page = mCurrentPage
                if (it.message_type == "html") {
                    // parseBodyFragment wraps the message fragment in a body element, so
                    // select("img") finds every image tag in it.
                    val body = Jsoup.parseBodyFragment(it.message).body()
                    // firstImageHasAid records only whether the first <img> carries an "aid"
                    // attribute. When it does not, the item is laid out from altImages even if
                    // later tags added images.
                    var firstImageHasAid = true
                    val images = body.select("img")
                    // Tags with a non-empty aid add a thumbnail (data-src with h and w) to images
                    // and a full-size URL (src) to originImages. All other tags add a type, src
                    // and videoid entry to altImages.
                    images.forEachIndexed { index, element ->
                        if (element.attr("aid").isNotEmpty()) {
                            if (index == 0) {
                                firstImageHasAid = true
                            }
                            // The lists are created on first use, so an HTML message with no
                            // matching tags leaves them null.
                            it.images = it.images ?: ArrayList()
                            it.originImages = it.originImages ?: ArrayList()
                            // Blank h or w attributes become 0; any other value goes through
                            // toInt, so it must be an integer string.
                            it.images?.add(ReviewModel.ImageModel(element.attr("data-src"), element.attr("h").run { if (isBlank()) 0 else toInt() }, element.attr("w").run { if (isBlank()) 0 else toInt() }))
                            it.originImages?.add(element.attr("src"))
                        } else {
                            if (index == 0) {
                                firstImageHasAid = false
                            }
                            it.altImages = it.altImages ?: ArrayList()
                            it.altImages?.add(ReviewModel.AltTypeItem(element.attr("type"), element.attr("src"), element.attr("videoid")))
                        }
                    }
                    // For example, a first tag without aid followed by two aid images still takes
                    // this branch, and then altImages decides the type.
                    if (it.images.isNullOrEmpty() || !firstImageHasAid) {
                        // With no alt entries the row is plain text (1). Otherwise the first alt
                        // entry's type picks the layout: "1" or "2" gives 400, "3" gives 500, and
                        // anything else gives 1.
                        it.itemType = when (it.altImages.isNullOrEmpty()) {
                            true -> 1
                            false -> {
                                when (it.altImages?.get(0)?.type) {
                                    "1", "2" -> {
                                        400
                                    }
                                    "3" -> {
                                        500
                                    }
                                    else -> 1
                                }
                            }
                        }
                    } else {
                        // Aid images pick the layout by count: one gives 300, two give 200 and
                        // three or more give 100. Five images give 100 and show three thumbnails
                        // with "+2".
                        it.itemType = when (it.images?.size) {
                            0 -> {
                                1
                            }
                            1 -> 300
                            2 -> 200
                            else -> 100
                        }
                    }
                } else {
                    // Messages that are not HTML always use the plain text layout.
                    it.itemType = 1
                }
            }

        }

        override fun initItemType(t: ReviewModel?): Int {
            // A null row falls back to the plain text layout.
            return t?.itemType ?: 1
        }

        override fun onItemClick(): OnItemClickListener {
            return OnItemClickListener { _, _, position ->
                val item = mAdapter.getItem(position)
              // A whole-row tap opens the detail screen without the login check that the llReview
              // tap makes.
              ReviewDetailActivity.start(context, item!!.title, item.tid, item, false)
            }

        }

        /**
         * Each itemType set in doSomethingWithData needs a layout here; 1, 400 and 500 share the
         * text layout.
         */
        override fun registerItemType(multiTypeDelegate: BaseMultiTypeDelegate<ReviewModel>) {
            multiTypeDelegate.addItemType(1, R.layout.adapter_review_item)
            multiTypeDelegate.addItemType(100, R.layout.adapter_three_image_review_item)
            multiTypeDelegate.addItemType(300, R.layout.adapter_single_image_review_item)
            multiTypeDelegate.addItemType(200, R.layout.adapter_two_image_review_item)
            // Alt items (400, 500) show as text rows.
            multiTypeDelegate.addItemType(400, R.layout.adapter_review_item)
            multiTypeDelegate.addItemType(500, R.layout.adapter_review_item)
        }

        override fun getBundle(arguments: Bundle?) {
            // Only the row and page classes are set; the arguments are not read.
            mClass = ReviewModel::class.java
            mPageClass = ReviewPageModel::class.java
        }


        override fun initItemLayout(): Int {
            // Returns -1; rows get their layouts from registerItemType instead.
            return -1
        }

        /**
         * Binds the parts shared by every layout first: the author, the time, the title, the
         * counts, the like and favorite icons, and the text. It then fills the image block chosen
         * by itemType. Types 1, 400 and 500 bind only the shared parts, so every registered layout
         * must contain these shared view ids.
         */
        override fun initHolder(helper: BaseViewHolder, item: ReviewModel) {
            val ivAvatar = helper.getView<UserAvatarView>(R.id.ivAvatar)
            val tvNickname = helper.getView<TextView>(R.id.tvNickname)
            val tvTime = helper.getView<TextView>(R.id.tvTime)
            val ivLike = helper.getView<ImageView>(R.id.ivLike)
            val tvLikeNum = helper.getView<TextView>(R.id.tvLikeNum)
            val tvTitle = helper.getView<TextView>(R.id.tvTitle)
            val tvReviewNum = helper.getView<TextView>(R.id.tvReplyNum)
            // A zero count is made invisible, not gone, so the row keeps its spacing. The favorite
            // count uses empty text for the same case.
            if (item.replies == 0) {
                invisible(tvReviewNum)
            } else {
                visible(tvReviewNum)
                tvReviewNum.text = item.replies.toString()
            }

            if (item.recommends == 0) {
                invisible(tvLikeNum)
            } else {
                visible(tvLikeNum)
                tvLikeNum.text = item.recommends.toString()
            }
            tvTitle.text = item.title

            ivAvatar.setAvatar(item.avatar, item.author)
            tvNickname.maxLines = 999
            tvNickname.text = item.author
            tvTime.text = item.dateline
            tvNickname.maxLines = 1
            // Only status 1 counts as liked; any other value draws the unliked icon and the dimmer
            // count colour.
            if (item.status == 1) {
                ivLike.setImageResource(R.mipmap.ic_liked)
                tvLikeNum.textColor(R.color.mainColor)
            } else {
                ivLike.setImageResource(R.mipmap.ic_do_like)
                tvLikeNum.textColor(R.color.white70)
            }

            val ivCollect = helper.getView<ImageView>(R.id.ivCollect)
            val tvCollect = helper.getView<TextView>(R.id.tvCollectNum)
            if (item.favorite == 1) {
                ivCollect.setImageResource(R.mipmap.ic_collected)
            } else {
                ivCollect.setImageResource(R.mipmap.ic_gray_collect)
            }
            if (item.favtimes == 0) {
                tvCollect.text = ""
            } else {
                tvCollect.text = item.favtimes.toString()
            }
            val tvContent = helper.getView<TextView>(R.id.tvContent)
            if (item.message.isNullOrEmpty()) {
                gone(tvContent)
            } else {
                visible(tvContent)
                // Drops the ending "\n" or "\r\n" when the message has at least two characters.
                // The shortened text is written back to the model, so each later bind works on it.
                if (item.message.endsWith("\n") && item.message.length - 2 <= item.message.length && item.message.length - 2 >= 0) {
                    item.message = item.message.removeSuffix("\n").removeSuffix("\r")
                }
                tvContent.text = item.message
            }
            when (item.itemType) {
                100 -> {
                    val imageViewOne = helper.getView<SquareImageView>(R.id.imageViewOne)
                    val imageViewTwo = helper.getView<SquareImageView>(R.id.imageViewTwo)
                    val imageViewThree = helper.getView<SquareImageView>(R.id.imageViewThree)
                    val vImageLeft = helper.getView<View>(R.id.view)
                    val tvLeftNum = helper.getView<TextView>(R.id.tvLeftNum)
                    // With fewer than three images, the whole three-image block is hidden instead
                    // of being partly filled.
                    if (item.images?.size ?: 0 >= 3) {
                        visible(imageViewOne)
                        visible(imageViewTwo)
                        visible(imageViewThree)
                        val imageModel1 = item.images?.get(0)
                        val imageModel2 = item.images?.get(1)
                        val imageModel3 = item.images?.get(2)
                        GlideUtils.loadWithCornerOriginSize(context, imageModel1?.url, imageViewOne, 5, imageModel1?.width!!, imageModel1.height)
                        GlideUtils.loadWithCornerOriginSize(context, imageModel2?.url, imageViewTwo, 5, imageModel2?.width!!, imageModel2.height)
                        GlideUtils.loadWithCornerOriginSize(context, imageModel3?.url, imageViewThree, 5, imageModel3?.width!!, imageModel3.height)
                        if (item.images?.size ?: 0 > 3) {
                            visible(vImageLeft)
                            visible(tvLeftNum)
                            // The overlay counts the images beyond the three shown; with 5 images,
                            // left is 2 and the text reads "+2".
                            val left = (item.images?.size ?: 0) - 3
                            tvLeftNum.text = String.format("+%s", left)
                        } else {
                            gone(vImageLeft)
                            gone(tvLeftNum)
                        }
                    } else {
                        gone(imageViewOne)
                        gone(imageViewTwo)
                        gone(imageViewThree)
                        gone(vImageLeft)
                        gone(tvLeftNum)
                    }
                }
                200 -> {
                    val imageViewOne = helper.getView<SquareImageView>(R.id.imageViewOne)
                    val imageViewTwo = helper.getView<SquareImageView>(R.id.imageViewTwo)
                    // Fewer than two images hide both slots.
                    if (item.images?.size ?: 0 >= 2) {
                        visible(imageViewOne)
                        visible(imageViewTwo)
                        val imageModel1 = item.images?.get(0)
                        val imageModel2 = item.images?.get(1)
                        GlideUtils.loadWithCornerOriginSize(context, imageModel1?.url, imageViewOne, 5, imageModel1?.width!!, imageModel1.height)
                        GlideUtils.loadWithCornerOriginSize(context, imageModel2?.url, imageViewTwo, 5, imageModel2?.width!!, imageModel2.height)
                    } else {
                        gone(imageViewOne)
                        gone(imageViewTwo)
                    }
                }
                300 -> {
                    val imageViewOne = helper.getView<AppCompatImageView>(R.id.imageViewOne)
                    if (item.images.size > 0) {
                        visible(imageViewOne)
                        val w = item.images[0].width
                        val h = item.images[0].height
                        val layoutParams = imageViewOne.layoutParams
                        // Wide images up to twice as wide as tall get a width of 150dp and a
                        // height in the same ratio: w=400 and h=300 give a height of 0.75 times
                        // the width. w=1000 and h=300 fail the ratio test and get a 200dp square.
                        if (w >= h) {
                            //横图
                            if (w > 0 && w / 2 <= h) {
                                layoutParams.width = 150.dp2Px()
                                // Integer arithmetic, so the height rounds down. When both
                                // attributes were blank, w and h are 0 and the square below is
                                // used.
                                layoutParams.height = h * layoutParams.width / w
                            } else {
                                layoutParams.width = 200.dp2Px()
                                layoutParams.height = 200.dp2Px()
                            }
                        } else {
                            // Tall images up to twice as tall as wide also get a width of 150dp:
                            // h=600 and w=400 give a height of 1.5 times the width. h=1000 and
                            // w=300 get the 200dp square.
                            if (h / 2 <= w) {
                                layoutParams.width = 150.dp2Px()
                                layoutParams.height = h * layoutParams.width / w
                            } else {
                                layoutParams.width = 200.dp2Px()
                                layoutParams.height = 200.dp2Px()
                            }
                        }
                        // Setting layoutParams again makes the view apply the new width and
                        // height.
                        imageViewOne.layoutParams = layoutParams
                        // The original width and height parsed from the tag are passed along with
                        // the thumbnail URL.
                        GlideUtils.loadWithCornerOriginSize(context, item.images[0].url, imageViewOne, 5, w, h)
                    } else {
                        gone(imageViewOne)
                    }
                }
            }
        }

        /**
         * Further pages load as the list scrolls, which advances mCurrentPage for getServiceData.
         */
        override fun isOpenLoadMore(): Boolean {
            return true
        }

        /**
         * Turns on per-row layouts, so registerItemType and initItemType decide each row's layout.
         */
        override fun enableMultiAdapter(): Boolean {
            return true
        }
    }
}
