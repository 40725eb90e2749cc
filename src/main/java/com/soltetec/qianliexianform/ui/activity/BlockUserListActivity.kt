/*
 * Lists the users the current account has blocked and lets each one be unblocked in place. The
 * activity only sets its toolbar title and adds a nested list fragment into its frame layout. The
 * fragment, built on the generic ReviewListFragment, supplies the paged request, binds each row
 * and handles taps on a row's cancel button. A tap posts an unblock request and shows a loading
 * view while it runs. On success it drops that row from the adapter without reloading the list.
 */
package com.soltetec.qianliexianform.ui.activity

import android.os.Bundle
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.soltetec.qianliexianform.R
import com.soltetec.qianliexianform.base.BaseBindingActivity
import com.soltetec.qianliexianform.base.ReviewListFragment
import com.soltetec.qianliexianform.databinding.ActivityRecyclerviewListBinding
import com.soltetec.qianliexianform.http.HttpRequest
import com.soltetec.qianliexianform.model.BlockListResponse
import com.soltetec.qianliexianform.model.BlockUser
import com.soltetec.qianliexianform.utils.FragmentUtils
import com.soltetec.qianliexianform.utils.GlideUtils
import com.soltetec.qianliexianform.utils.databinding.ActivityDataBindingDelegate
import com.soltetec.qianliexianform.utils.subscribeTo
import com.soltetec.qianliexianform.utils.transformMsg
import com.soltetec.qianliexianform.utils.tool.ToastUtils
import io.reactivex.Observable

class BlockUserListActivity : BaseBindingActivity() {

    private val binding by ActivityDataBindingDelegate(ActivityRecyclerviewListBinding::class.java, this)

    class BlockUserListFragment : ReviewListFragment<BlockUser, BlockListResponse>() {
        // Builds the request from the fragment's current page and page size fields and returns it
        // as an Observable of String, leaving parsing to the caller.
        override fun getServiceData(): Observable<String> {
            return HttpRequest.post("user_shield_list")
                    .param("page", mCurrentPage)
                    .param("pagelimit", mPageSize)
                    .asRequest()
        }

        // A response whose list is null yields an empty list, so a page without entries shows as
        // empty instead of failing.
        override fun getData(model: BlockListResponse): List<BlockUser> {
            return model.list ?: arrayListOf()
        }

        // Child clicks come only from views registered in initRecyclerView, here the cancel
        // button; position is the index of the tapped row.
        override fun onItemChildClick(): OnItemChildClickListener? {
            return OnItemChildClickListener { adapter, view, position ->
                val item = mAdapter.getItem(position)
                // "del" removes the user from the block list
                HttpRequest.post("add_user_shield")
                        .param("shield_uid", item.uid)
                        .param("type", "del")
                        .asRequest()
                        .transformMsg(this)
                        .subscribeTo(onError = {
                            hideLoadingView()
                            ToastUtils.showShort("取消失败：${it.message}")
                        }, onSubscribe = {
                            showLoadingView()
                        }) {
                            hideLoadingView()
                            // The row is removed locally at the position captured when it was
                            // tapped, so the list updates without a new request.
                            mAdapter.removeAt(position)
                        }
            }
        }

        override fun initRecyclerView(recyclerView: RecyclerView?) {
            super.initRecyclerView(recyclerView)
            // Taps on tvCancelBlock reach the listener from onItemChildClick only because its id
            // is registered here.
            mAdapter.addChildClickViewIds(R.id.tvCancelBlock)
        }

        override fun getBundle(arguments: Bundle?) {
            // The arguments bundle is ignored; this only sets the row and page model classes to
            // BlockUser and BlockListResponse.
            mClass = BlockUser::class.java
            mPageClass = BlockListResponse::class.java
        }

        override fun initHolder(helper: BaseViewHolder, item: BlockUser) {
            helper.setText(R.id.tvUsername, item.username)
            // The avatar goes through GlideUtils, with R.mipmap.ic_logo passed as the last
            // argument.
            GlideUtils.load(context, item.avatar, helper.getView<ImageView>(R.id.ivAvatar), R.mipmap.ic_logo)
        }

        override fun initItemLayout(): Int = R.layout.adapter_block_user_list
    }

    override fun initData() {
        // A new fragment instance is created each time initData runs and is placed into
        // frameLayout.
        FragmentUtils.add(supportFragmentManager, BlockUserListFragment(), R.id.frameLayout)
    }

    override fun initView() {
        binding.toolBar.tvTitle.text = "屏蔽的用户"
    }

    override fun initListener() {

    }
}
