/*
 * Sends a report on one post. The user picks a reason from a fixed list and may add a note. The
 * field chosen is shared by the list, which draws the tick, and the confirm button, which refuses
 * to send while it is -1. The reason's text, looked up in REASONS by that index, is sent along
 * with the pid, tid and fid passed in through start.
 */
package com.soltetec.qianliexianform.ui.activity

import android.content.Context
import android.content.Intent
import androidx.core.widget.doAfterTextChanged
import com.soltetec.qianliexianform.R
import com.soltetec.qianliexianform.base.BaseBindingActivity
import com.soltetec.qianliexianform.databinding.ActivityReportReviewBinding
import com.soltetec.qianliexianform.http.HttpRequest
import com.soltetec.qianliexianform.utils.databinding.ActivityDataBindingDelegate
import com.soltetec.qianliexianform.utils.linear
import com.soltetec.qianliexianform.utils.setup
import com.soltetec.qianliexianform.utils.subscribeTo
import com.soltetec.qianliexianform.utils.tool.ToastUtils
import com.soltetec.qianliexianform.utils.transformMsg

/**
 * Reports the post pid of thread tid in forum fid: one reason from the list, an optional note.
 */
class ReportReviewActivity : BaseBindingActivity() {

    companion object {
        /**
         * Any of the three ids may be null; each is stored as a string extra and read back as null
         * on confirm.
         */
        fun start(context: Context, pid: String?, tid: String?, fid: String?) {
            val intent = Intent(context, ReportReviewActivity::class.java)
            intent.putExtra("pid", pid)
            intent.putExtra("tid", tid)
            intent.putExtra("fid", fid)
            context.startActivity(intent)
        }

        /**
         * The list shows the reasons in this order, and chosen indexes into it; the adapter
         * receives a copy made by toMutableList.
         */
        val REASONS = listOf("广告垃圾", "色情低俗", "违法违规", "人身攻击", "恶意灌水", "其他")
    }

    private val binding by ActivityDataBindingDelegate(ActivityReportReviewBinding::class.java, this)
    /**
     * -1 means no reason picked yet; any other value is a row position in REASONS.
     */
    private var chosen = -1

    override fun initView() {
        binding.toolBar.tvTitle.text = "举报"
    }

    override fun initData() {
        binding.recyclerView.linear().setup<String>(R.layout.adapter_report_item, REASONS.toMutableList()) {
            onBind { holder, item ->
                holder.setText(R.id.tvReason, item)
                // A row shows the tick only when its position equals chosen; the reason strings
                // are distinct, so at most one row matches.
                holder.setVisible(R.id.ivChoose, getItemPosition(item) == chosen)
            }
            onItemClick { position, _ ->
                chosen = position
                // A full refresh rebinds every row, which clears the old tick and draws the new
                // one.
                notifyDataSetChanged()
            }
        }
    }

    override fun initListener() {
        // Counts the characters of the note: 37 typed gives "37/200", and an empty or null text
        // gives "0/200".
        binding.etContent.doAfterTextChanged { binding.tvCount.text = String.format("%s/200", it?.length ?: 0) }
        binding.tvConfirm.setOnClickListener {
            // Without a chosen reason nothing is sent, since REASONS[chosen] would have no row to
            // read.
            if (chosen < 0) {
                ToastUtils.showShort("请选择举报原因")
                return@setOnClickListener
            }
            val pid: String? = intent.getStringExtra("pid")
            val tid: String? = intent.getStringExtra("tid")
            val fid: String? = intent.getStringExtra("fid")
            // The loading view appears on subscribe and is hidden on both paths; only a successful
            // report closes the screen.
            HttpRequest.post("report")
                    .param("pid", pid)
                    .param("tid", tid)
                    .param("fid", fid)
                    .param("reason", REASONS[chosen])
                    .param("message", binding.etContent.text.toString())
                    .asRequest()
                    .transformMsg(this)
                    .subscribeTo({
                        hideLoadingView()
                        ToastUtils.showShort("举报失败：${it.message}")
                    }, onSubscribe = {
                        showLoadingView()
                    }) {
                        hideLoadingView()
                        ToastUtils.showShort("举报成功")
                        finish()
                    }
        }
    }
}
