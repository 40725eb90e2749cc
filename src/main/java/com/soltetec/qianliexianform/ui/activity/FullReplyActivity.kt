/*
 * Callers open the editor through start and get RESULT_OK back once the reply has been accepted.
 * initData reads the extras that start packed and fills the editor. send hands the html to
 * images.upload, posts the reply form with the html and userFile value it yields, and acts on the
 * answer's messageval. Until a send succeeds, onStop keeps the editor's html as the draft for pid.
 */
package com.soltetec.qianliexianform.ui.activity

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.soltetec.qianliexianform.R
import com.soltetec.qianliexianform.base.BaseBindingActivity
import com.soltetec.qianliexianform.databinding.FragmentFullReplyBinding
import com.soltetec.qianliexianform.http.API
import com.soltetec.qianliexianform.http.Http
import com.soltetec.qianliexianform.http.HttpUtils
import com.soltetec.qianliexianform.model.ResponseModel
import com.soltetec.qianliexianform.model.ReviewModel
import com.soltetec.qianliexianform.utils.ReviewRecordUtils
import com.soltetec.qianliexianform.utils.UserDataHelper
import com.soltetec.qianliexianform.utils.databinding.ActivityDataBindingDelegate
import com.soltetec.qianliexianform.utils.subscribeTo
import com.soltetec.qianliexianform.utils.tool.KeyboardUtils
import com.soltetec.qianliexianform.utils.tool.ToastUtils
import com.soltetec.qianliexianform.utils.transform
import com.soltetec.qianliexianform.utils.visible
import com.soltetec.qianliexianform.utils.visibleOrGone
import java.net.URLEncoder

/**
 * The full-screen reply editor: to the thread (reply 0) or to the post pid (reply 1), with images,
 * sent as the quick reply in ReviewDetailActivity is. Left unsent, it keeps its "html" draft for pid,
 * which makes ReviewDetailActivity open it again.
 */
class FullReplyActivity : BaseBindingActivity() {

    companion object {
        /**
         * A null model leaves tid and authorId null, so those fields drop out of the form.
         */
        fun start(activity: Activity, content: String, pid: String, model: ReviewModel?, repquote: String, reply: Int, requestCode: Int) {
            val starter = Intent(activity, FullReplyActivity::class.java)
            starter.putExtra("content", content)
            starter.putExtra("pid", pid)
            starter.putExtra("model", model)
            starter.putExtra("repquote", repquote)
            starter.putExtra("reply", reply)
            activity.startActivityForResult(starter, requestCode)
        }
    }

    private val binding by ActivityDataBindingDelegate(FragmentFullReplyBinding::class.java, this)
    /**
     * Lazy, so EditorImages is created on first use in initView, when the binding is ready.
     */
    private val images by lazy { EditorImages(this, binding.richEditor) }
    private var pid = ""
    private var model: ReviewModel? = null
    private var repquote = ""
    private var reply = 0
    /**
     * Set only after a successful reply, so onStop does not save a draft of text that was already
     * posted.
     */
    private var sent = false

    override fun initView() {
        binding.toolBar.tvTitle.text = "回复"
        binding.toolBar.ivRight.setImageResource(R.mipmap.ic_send_msg)
        binding.toolBar.ivRight.visible()
        images.initEditor()
    }

    override fun initData() {
        pid = intent.getStringExtra("pid") ?: ""
        // The nullable cast lets a missing model extra pass without throwing.
        model = intent.getSerializableExtra("model") as ReviewModel?
        repquote = intent.getStringExtra("repquote") ?: ""
        reply = intent.getIntExtra("reply", 0)
        binding.tvContent.text = repquote
        // The quoted text is hidden when there is nothing to quote.
        binding.tvContent.visibleOrGone(repquote.isNotBlank())
        // The html draft left here before wins over the quick reply's text.
        val draft = ReviewRecordUtils.get().getReviewRecord(pid, "html")
        val content = intent.getStringExtra("content") ?: ""
        if (draft != null && !draft.content.isNullOrBlank()) {
            binding.richEditor.html = draft.content
        } else if (content.isNotBlank()) {
            // Plain text is escaped and its newlines become <br>. For example "a<b", a newline,
            // then "c" becomes a&lt;b<br>c.
            binding.richEditor.html = TextUtils.htmlEncode(content).replace("\n", "<br>")
        }
    }

    override fun initListener() {
        binding.ivInsertImage.setOnClickListener { images.pick() }
        binding.ivTextStyle.setOnClickListener { images.showFontPop(binding.ivTextStyle) }
        binding.toolBar.llRight.setOnClickListener { send() }
    }

    private fun send() {
        val content = binding.richEditor.html
        // An empty editor sends nothing and shows no message.
        if (content.isNullOrBlank()) {
            return
        }
        val userInfo = UserDataHelper.getInstance().userInfo
        // The auth fields come from the stored user; without one, the send stops here.
        if (userInfo == null) {
            ToastUtils.showShort("Send failed:not login")
            return
        }
        KeyboardUtils.hideSoftInput(this)
        // concatMap posts the reply only after the upload emits. apiappid is the second count with
        // the 32-character MD5 hex of "27" appended, e.g. "1000000" plus that hash. pid is sent
        // only when reply is not 0.
        images.upload(content.replace("\n", ""), pid)
                .concatMap { (html, usefiles) ->
                    Http.getService().reply(
                        API.BASE_URL, "sendreply", userInfo.member_username, userInfo.member_uid, model?.tid, 1, userInfo.auth,
                        userInfo.authkey, userInfo.formhash, "", "yes", "", URLEncoder.encode(html, "UTF-8"), "", usefiles,
                        repquote, model?.authorid, (System.currentTimeMillis() / 1000).toString() + HttpUtils.md5("27"),
                        if (reply == 0) null else pid, reply, 1
                    )
                }
                .map { JSON.parseObject(it, ResponseModel::class.java) }
                .transform(this)
                .subscribeTo(onError = {
                    hideLoadingView()
                    ToastUtils.showShort("评论失败：" + it.message)
                }, onSubscribe = {
                    showLoadingView()
                }) {
                    hideLoadingView()
                    // A missing message gives a null code, and the toast ends in "null".
                    when (val code = it.message?.messageval) {
                        "post_reply_succeed" -> {
                            // Removing the draft stops ReviewDetailActivity from opening this
                            // editor again for pid.
                            ReviewRecordUtils.get().deleteReviewRecord(pid)
                            sent = true
                            // RESULT_OK is set only here; leaving any other way returns
                            // RESULT_CANCELED to the caller.
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                        "post_flood_ctrl" -> ToastUtils.showShort("发送过快，请稍后再试")
                        "post_message_tooshort" -> ToastUtils.showShort("内容太短")
                        else -> ToastUtils.showShort("评论失败：$code")
                    }
                }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // images.pick starts an activity whose result arrives here, and forwarding it is how
        // EditorImages receives it.
        images.onResult(requestCode, resultCode, data)
    }

    override fun onStop() {
        super.onStop()
        if (!sent) {
            // onStop also runs when the picker opens, so the draft is saved then as well. A null
            // html is stored as "", which initData ignores as blank.
            ReviewRecordUtils.get().saveReviewRecord(pid, "html", binding.richEditor.html ?: "")
        }
    }
}
