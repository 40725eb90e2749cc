/*
 * Shows a forum activity feed as three tabbed pages, each a paged list loaded from the
 * "get_forum_dynamic" request with a different view filter. The nested list fragment posts the
 * page number, view type and an optional user id, then takes follow_list from the response as its
 * items. Before display, each page is preprocessed: year and day headers are marked where the date
 * changes, and image lists are pulled out of HTML thread messages. Binding a row then shows those
 * headers and a thumbnail strip, and picks a post layout or a comment layout by whether the item
 * has a note. Taps open thread detail, user detail or an image viewer.
 */
package com.soltetec.qianliexianform.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.util.SmartGlideImageLoader
import com.soltetec.qianliexianform.R
import com.soltetec.qianliexianform.base.BaseBindingFragment
import com.soltetec.qianliexianform.base.ReviewListFragment
import com.soltetec.qianliexianform.base.TabLayoutPagerAdapter
import com.soltetec.qianliexianform.databinding.FragmentDynamicBinding
import com.soltetec.qianliexianform.http.HttpRequest
import com.soltetec.qianliexianform.model.DynamicItem
import com.soltetec.qianliexianform.model.DynamicResponse
import com.soltetec.qianliexianform.model.ReviewModel
import com.soltetec.qianliexianform.ui.SquareImageView
import com.soltetec.qianliexianform.ui.activity.ReviewDetailActivity
import com.soltetec.qianliexianform.ui.activity.UserDetailActivity
import com.soltetec.qianliexianform.ui.widget.UserAvatarView
import com.soltetec.qianliexianform.utils.CommonUtils
import com.soltetec.qianliexianform.utils.GlideUtils
import com.soltetec.qianliexianform.utils.TimeUtils
import com.soltetec.qianliexianform.utils.arg
import com.soltetec.qianliexianform.utils.databinding.FragmentBindingDelegate
import com.soltetec.qianliexianform.utils.dp2Px
import com.soltetec.qianliexianform.utils.gone
import com.soltetec.qianliexianform.utils.invisible
import com.soltetec.qianliexianform.utils.visible

import io.reactivex.Observable

import org.jsoup.Jsoup

/**
 * Only hosts the tab pager: initListener and initData are empty, so all work happens in initView
 * and in the child list fragments.
 */
class DynamicFragment : BaseBindingFragment(R.layout.fragment_dynamic) {

    private val binding by FragmentBindingDelegate(FragmentDynamicBinding::class.java, this)

    override fun initListener() {

    }

    /**
     * The fragment list and the title array are given in matching order, so the pages use views
     * "", "special" and "other" in that order. Adding a tab means adding to both.
     */
    override fun initView() {
        val fragments = arrayListOf<Fragment>()
        fragments.add(DynamicListFragment.newInstance(""))
        fragments.add(DynamicListFragment.newInstance("special"))
        fragments.add(DynamicListFragment.newInstance("other"))
        val adapter =
            TabLayoutPagerAdapter(childFragmentManager, fragments, arrayOf("我的关注", "特别关注", "动态大厅"))
        binding.viewPager.adapter = adapter
        // With three pages, a limit of 3 keeps every page alive once created, so switching tabs
        // does not rebuild a list or drop its loaded pages.
        binding.viewPager.offscreenPageLimit = 3
        // Called after the adapter is assigned, since the tab strip takes its pages from the
        // pager.
        binding.tabLayout.setViewPager(binding.viewPager)
    }

    override fun initData() {

    }

    /**
     * Paged list built on ReviewListFragment, which supplies mAdapter, mCurrentPage and the load
     * cycle. This class fills in the request, the item extraction, the per-page preprocessing and
     * the row binding.
     */
    class DynamicListFragment : ReviewListFragment<DynamicItem, DynamicResponse>() {
        /**
         * type is sent as the request's view parameter and fuid as its fuid parameter; both are
         * set only through newInstance.
         */
        private var type by arg<String>()
        private var fuid by arg<String>()
        companion object {
            // A null uid is stored as an empty string, which getServiceData reads as no user
            // filter. For example newInstance("special") gives fuid "" and do null, while
            // newInstance("", "42") gives fuid "42" and do "view".
            fun newInstance(type: String, uid: String? = null) =
                DynamicListFragment().apply {
                    this.type = type
                    this.fuid = uid.orEmpty()
                }
        }

        private var lastYear = ""
        private var lastDay = ""

        override fun isOpenLoadMore() = true
        /**
         * Sends the base's current page, a fixed version, the view type and fuid. The do parameter
         * is "view" only when fuid is non-empty, otherwise null.
         */
        override fun getServiceData(): Observable<String> =
            HttpRequest.post("get_forum_dynamic").param("page", mCurrentPage).param("version", "2.0")
                .param("view", type)
                .param("fuid", fuid)
                .param("do", if (fuid.isEmpty()) null else "view").asRequest()

        /**
         * Rows without a thread do nothing on tap. A missing subject is passed to the detail
         * screen as an empty string.
         */
        override fun onItemClick(): OnItemClickListener? =
            OnItemClickListener { _, _, position ->
                val item = mAdapter.getItem(position)
                item.thread?.let { thread ->
                    ReviewDetailActivity.start(context, thread.subject ?: "", thread.tid, thread, false)
                }
            }

        /**
         * A response without follow_list yields an empty page instead of a null list.
         */
        override fun getData(model: DynamicResponse): MutableList<DynamicItem> {
            return model.follow_list ?: arrayListOf()
        }

        /**
         * Only ivAvatar is registered in initRecyclerView, so this is the only id that arrives
         * here. A new clickable child needs its id added in both places.
         */
        override fun onItemChildClick(): OnItemChildClickListener? =
            OnItemChildClickListener { _, view, position ->
                val item = mAdapter.getItem(position)
                when (view.id) {
                    R.id.ivAvatar -> {
                        UserDetailActivity.start(context, item.uid, item.username)
                    }
                }
            }

        override fun initRecyclerView(recyclerView: RecyclerView) {
            mAdapter.addChildClickViewIds(R.id.ivAvatar)
        }

        /**
         * The arguments are not read. The item and page classes are handed to the base here.
         */
        override fun getBundle(arguments: Bundle) {
            mClass = DynamicItem::class.java
            mPageClass = DynamicResponse::class.java
        }

        /**
         * lastYear and lastDay live on the fragment, not per call, so a page loaded later gets no
         * repeat year or day header when it continues the last page's year or day. Page 1 starts
         * them afresh.
         */
        override fun doSomethingWithData(list: MutableList<DynamicItem>) {
            if (mCurrentPage == 1) {
                lastYear = ""
                lastDay = ""
            }
            list.forEach {
                // dateline is multiplied by 1000 before formatting, so it is held in seconds.
                // Example: if three items fall on the same day, only the first gets year and day
                // set. A later item on a new day of the same year gets only day set.
                val year = TimeUtils.formatTime(it.dateline * 1000, "yyyy")
                if (year != lastYear) {
                    lastYear = year
                    it.year = year
                }
                val day = TimeUtils.formatDayTime(it.dateline * 1000)
                if (day != lastDay) {
                    lastDay = day
                    it.day = day
                }
                // Only HTML messages are scanned. Each img with a non-empty aid adds its data-src
                // as a thumbnail and its src to originImages; images without an aid are skipped.
                // Both lists therefore stay the same length and index-aligned.
                if (it.thread?.message_type == "html") {
                    val html = it.thread?.message ?: ""
                    Jsoup.parseBodyFragment(html)
                        .body().select("img").forEachIndexed { _, element ->
                            val aid = element.attr("aid")
                            if (aid.isNotEmpty()) {
                                // The lists are created only when a matching image is found. An
                                // item without one keeps images null, and initHolder hides its
                                // strip.
                                if (it.images == null) it.images = arrayListOf()
                                if (it.originImages == null) it.originImages = arrayListOf()
                                // A blank or missing w or h attribute becomes 0.
                                val w = element.attr("w").run {
                                    if (isBlank()) 0 else toInt()
                                }
                                val h = element.attr("h").run {
                                    if (isBlank()) 0 else toInt()
                                }
                                it.images?.add(
                                    ReviewModel.ImageModel(
                                        element.attr("data-src"),
                                        h,
                                        w
                                    )
                                )
                                it.originImages?.add(element.attr("src"))
                            }
                        }
                }
            }
        }

        /**
         * A single URL opens a one-image viewer. In that case a view that is not an ImageView
         * gives a null source view. With several URLs, a non-null view is required, and a gallery
         * opens at position. A null view with several URLs shows nothing.
         */
        private fun toImageShow(
            position: Int,
            view: View?,
            urls: MutableList<String>?,
            adapterPosition: Int,
        ) {

            if (urls != null && urls.size == 1) {
                XPopup.Builder(context)
                    .asImageViewer(
                        view as? ImageView,
                        urls[0],
                        SmartGlideImageLoader()
                    )
                    .show()
            } else if (view != null) {
                // The source-view update listener is a no-op, so swiping in the gallery does not
                // re-target other thumbnails.
                XPopup.Builder(context)
                    .asImageViewer(
                        view as ImageView,
                        position,
                        urls,
                        { _, _ -> },
                        SmartGlideImageLoader()
                    )
                    .show()
            }
        }

        override fun initHolder(helper: BaseViewHolder, item: DynamicItem) {
            val tvYear = helper.getView<TextView>(R.id.tvYear)
            val tvDay = helper.getView<TextView>(R.id.tvDay)
            val viewTop = helper.getView<View>(R.id.viewTop)
            val viewBottom = helper.getView<View>(R.id.viewBottom)
            val view = helper.getView<View>(R.id.view)
            val tvUsername = helper.getView<TextView>(R.id.tvUsername)
            val tvTime = helper.getView<TextView>(R.id.tvTime)
            val tvPostName = helper.getView<TextView>(R.id.tvPostName)
            val tvContent = helper.getView<TextView>(R.id.tvContent)
            val tvReview = helper.getView<TextView>(R.id.tvReview)
            val tvReviewUsername = helper.getView<TextView>(R.id.tvReviewUsername)
            val llReview = helper.getView<LinearLayout>(R.id.llReview)
            val llImage = helper.getView<LinearLayout>(R.id.llImage)
            // Null or empty images hide the strip with gone, so it takes no space.
            if (item.images.isNullOrEmpty()) {
                gone(llImage)
            } else {
                visible(llImage)
                // Posting defers the work until llImage has been laid out. Before that its width
                // is 0, and every thumbnail size would come out negative.
                llImage.post {
                    // Holders are recycled, so views left from an earlier item, or added by a task
                    // posted for it, are cleared before new ones are added.
                    llImage.removeAllViews()
                    // Three thumbnails share the width left after 16 dp, which matches the two
                    // margins of 8 set on the second image. Example: with width 330 px and
                    // dp2Px(16) at 48 px, size is (330 - 48) / 3 = 94 px.
                    val size = (llImage.width - dp2Px(16)) / 3
                    // Every image is added, not just three, and each one gets the same size.
                    item.images!!.forEachIndexed { index, image ->
                        if (index == 1) {
                            val imageView =
                                SquareImageView(context).apply {
                                    layoutParams = LinearLayout.LayoutParams(
                                        size, size
                                    )
                                    CommonUtils.setMargin(this, 8, 0, 8, 0)
                                }
                            llImage.addView(imageView)
                            GlideUtils.loadWithCorner(
                                context, image.url,
                                imageView,
                                5
                            )
                            // index matches the tapped image's place in originImages, because both
                            // lists were filled together in doSomethingWithData.
                            imageView.setOnClickListener {
                                toImageShow(
                                    index,
                                    imageView,
                                    item.originImages,
                                    helper.absoluteAdapterPosition
                                )
                            }
                        } else {
                            val imageView =
                                SquareImageView(context).apply {
                                    layoutParams = LinearLayout.LayoutParams(
                                        size, size
                                    )
                                }
                            llImage.addView(imageView)
                            GlideUtils.loadWithCorner(
                                context, image.url,
                                imageView,
                                5
                            )
                            imageView.setOnClickListener {
                                toImageShow(
                                    index,
                                    imageView,
                                    item.originImages,
                                    helper.absoluteAdapterPosition
                                )
                            }
                        }
                    }
                }

            }

            // The headers are hidden with invisible, not gone, so rows without a header keep the
            // same left column width as rows with one.
            if (item.year.isNullOrEmpty()) {
                invisible(tvYear)
            } else {
                visible(tvYear)
                tvYear.text = item.year
            }
            if (item.day.isNullOrEmpty()) {
                invisible(tvDay)
            } else {
                visible(tvDay)
                tvDay.text = item.day
            }
            // The first row hides its top connector and the last row hides its bottom one. Both
            // are decided from the adapter's data size when the row is bound.
            if (helper.absoluteAdapterPosition == 0) {
                gone(viewTop)
            } else {
                visible(viewTop)
            }
            if (helper.absoluteAdapterPosition == mAdapter.data.size - 1) {
                gone(viewBottom)
            } else {
                visible(viewBottom)
            }
            helper.getView<UserAvatarView>(R.id.ivAvatar).setAvatar(item.avatar, item.username)
            tvUsername.text = item.username
            // The time is followed by one of two labels. An empty note picks the posting label,
            // and a non-empty note picks the commenting label.
            tvTime.text = " ·${TimeUtils.formatTime(item.dateline * 1000, "HH:mm:ss")} ${
                item.note.isNullOrEmpty().run {
                    if (this) {
                        "发布"
                    } else {
                        "评论"
                    }
                }
            } "
            // With no note, the row shows the thread subject and content. With a note, the note
            // becomes the title, and the thread subject and last poster appear in the quoted
            // block.
            if (item.note.isNullOrEmpty()) {
                gone(llReview)
                tvPostName.text = item.thread?.subject
                visible(tvContent)
                tvContent.text = item.thread?.content
            } else {
                gone(tvContent)
                visible(llReview)
                tvPostName.text = item.note
                tvReview.text = item.thread?.subject
                tvReviewUsername.text = item.thread?.lastposter
            }
        }

        override fun initItemLayout(): Int {
            return R.layout.adapter_dynamic_item
        }


    }

}
