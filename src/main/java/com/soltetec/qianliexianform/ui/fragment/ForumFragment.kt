/*
 * Shows the forum home list as section title rows, each followed by the forums in that section.
 * The data comes from a cached JSON string when one is present, otherwise from the server.
 * initView builds a two-layout adapter keyed by viewType (1 = section title, 2 = forum row) and
 * starts the first load. initListener sends pull-to-refresh to the same load and opens
 * PostListActivity for forum rows. When the cache was shown, loadHomeData fetches again in the
 * background only to overwrite the cache, so the newer data appears on a later load.
 */
package com.soltetec.qianliexianform.ui.fragment

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.fastjson.JSONObject
import com.soltetec.qianliexianform.R
import com.soltetec.qianliexianform.base.BaseBindingFragment
import com.soltetec.qianliexianform.base.CommMultiBaseAdapter
import com.soltetec.qianliexianform.databinding.FragmentForumBinding
import com.soltetec.qianliexianform.model.ForumItem
import com.soltetec.qianliexianform.model.ForumSection
import com.soltetec.qianliexianform.ui.activity.PostListActivity
import com.soltetec.qianliexianform.utils.Api
import com.soltetec.qianliexianform.utils.GlideUtils
import com.soltetec.qianliexianform.utils.SettingManager
import com.soltetec.qianliexianform.utils.SpanUtils
import com.soltetec.qianliexianform.utils.addText
import com.soltetec.qianliexianform.utils.databinding.FragmentBindingDelegate
import com.soltetec.qianliexianform.utils.gone
import com.soltetec.qianliexianform.utils.request
import com.soltetec.qianliexianform.utils.subscribeTo
import com.soltetec.qianliexianform.utils.tool.RxUtils
import com.soltetec.qianliexianform.utils.visible
import io.reactivex.Observable
import kotlin.text.isNullOrBlank

class ForumFragment : BaseBindingFragment(R.layout.fragment_forum) {


    private val binding: FragmentForumBinding by FragmentBindingDelegate(FragmentForumBinding::class.java, this)


    override fun initListener() {
        binding.swipeRefreshLayout.setOnRefreshListener {
            loadHomeData()
        }

        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position)
            // Only forum rows navigate; taps on section title rows do nothing.
            if (item.viewType == 2) {
                PostListActivity.start(
                    context,
                    item.fid,
                    item.name,
                    item.rules,
                    item.description,
                    item.icon,
                    item.posts,
                    item.threads,
                )
            }
        }
    }

    override fun initData() {

    }

    /**
     * Assigned in initView and read by initListener and loadHomeData, so reading it before
     * initView runs throws UninitializedPropertyAccessException.
     */
    private lateinit var adapter: CommMultiBaseAdapter<ForumSection>


    override fun initView() {
        adapter = CommMultiBaseAdapter(
            { holder, item ->
                if (item.viewType == 2) {
                    holder.setText(R.id.tvTitle, item.name)
                    GlideUtils.load(context, item.icon, holder.getView(R.id.ivIcon), R.color.mainColor)
                    val authorname: TextView = holder.getView(R.id.tvLastPostUsername)
                    val title: TextView = holder.getView(R.id.tvLastPostTitle)
                    val avatar: ImageView = holder.getView(R.id.ivAvatar)
                    // A forum without a last post hides all three last-post views. Because holders
                    // are recycled, the else branch must make them visible again.
                    if (item.lastpost == null) {
                        authorname.gone()
                        title.gone()
                        avatar.gone()
                    } else {
                        authorname.visible()
                        title.visible()
                        avatar.visible()
                        authorname.text = item.lastpost?.authorusername
                        title.text = item.lastpost?.subject
                    }
                    val textPostNum = holder.getView<TextView>(R.id.tvPostNum)
                    // For example, 12 threads and 340 posts renders a bold main-colored "12"
                    // followed by "/340" in translucent white. Zero threads hides the counter.
                    if (item.threads == 0) {
                        textPostNum.gone()
                    } else {
                        textPostNum.visible()
                        SpanUtils.with(textPostNum)
                            .addText(item.threads.toString(), 12, R.color.mainColor).setBold()
                            .addText("/${item.posts}", 12, R.color.white30).create()
                    }
                } else if (item.viewType == 1) {
                    holder.setText(R.id.tvTitle, item.name)
                }
            },
            { item ->
                item.viewType
            },

            arrayListOf(
                1 to R.layout.adapter_forum_title,
                2 to R.layout.adapter_forum_section_item
            )
        )
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = adapter
        loadHomeData()
    }

    private fun loadHomeData() {
        // Captured by the flatMap lambda and read later in the success callback; it records
        // whether the list on screen came from the cache.
        var useCache = false
        // A single dummy value starts the chain, so the cache check runs inside flatMap at
        // subscription time rather than when this method is called.
        Observable.just("")
            .flatMap {
                val data = SettingManager.getForumData()
                // A missing or blank cache goes to the network, and the parsed list is saved as
                // JSON before it is passed on.
                if (data.isNullOrBlank()) {
                    Api.homeSection.request()
                        .compose(RxUtils.rxTranslate2List(ForumItem::class.java))
                        .map {
                            SettingManager.saveForumData(JSONObject.toJSONString(it))
                            it
                        }
                } else {
                    useCache = true
                    Observable.just(JSONObject.parseArray(data, ForumItem::class.java))
                }
            }
            .compose(RxUtils.rxSchedulerHelper())
            .`as`(RxUtils.bindLifecycleOwner(this))
            .subscribeTo({
                // The error callback only clears the refresh spinner and leaves the current list
                // unchanged.
                binding.swipeRefreshLayout.isRefreshing = false
            }, doOnSubscribe = {
                binding.swipeRefreshLayout.isRefreshing = true
            }) {
                binding.swipeRefreshLayout.isRefreshing = false
                val temList = ArrayList<ForumSection>()
                // Each ForumItem becomes one title row followed by its forums, with a null
                // forumlist adding only the title. For example, two sections with 3 and 0 forums
                // yield 5 rows.
                it.forEach { homeSection ->
                    temList.add(ForumSection(homeSection.name, viewType = 1))
                    (homeSection.forumlist ?: arrayListOf()).forEach { forum ->
                        forum.viewType = 2
                    }
                    // The same forum objects tagged above are added, so the viewType set just
                    // before is what the adapter's type lookup reads.
                    temList.addAll(homeSection.forumlist ?: arrayListOf())
                }
                adapter.setList(temList)
                // Cached data was shown; refresh the cache from the server in the background
                if (useCache) {
                    // This result only rewrites the cache and never updates the adapter. A
                    // pull-to-refresh while a cache exists therefore shows the cached copy saved
                    // by this request.
                    Api.homeSection.request()
                        .compose(RxUtils.rxTranslate2List(ForumItem::class.java))
                        .map {
                            SettingManager.saveForumData(JSONObject.toJSONString(it))
                        }
                        .compose(RxUtils.rxSchedulerHelper())
                        .`as`(RxUtils.bindLifecycleOwner(this))
                        .subscribeTo {

                        }
                }
            }
    }
}
