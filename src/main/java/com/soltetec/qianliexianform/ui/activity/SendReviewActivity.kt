/*
 * Composes a new forum thread from a title and rich-editor html, with EditorImages handling picked
 * images, the text-style popup and image upload. On send, the html with its newlines stripped goes
 * through EditorImages.upload, and the rewritten html plus the comma-joined ids feed one newthread
 * post. The reply's messageval then picks the toast, and success ends the screen. The forum's
 * draft is restored in initData and written on every onStop until a send succeeds. EditorImages'
 * two maps tie each shown compressed copy to its original: they are filled on pick, restored from
 * the draft, and read by upload and by the draft save.
 */
package com.soltetec.qianliexianform.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.PopupWindow
import androidx.core.widget.doAfterTextChanged
import com.alibaba.fastjson.JSON
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.soltetec.kfpandaforum.http.HttpUploadBBsRequest
import com.soltetec.qianliexianform.R
import com.soltetec.qianliexianform.base.BaseBindingActivity
import com.soltetec.qianliexianform.databinding.ActivitySendReviewBinding
import com.soltetec.qianliexianform.http.ApiException
import com.soltetec.qianliexianform.http.HexDump
import com.soltetec.qianliexianform.http.HttpRequest
import com.soltetec.qianliexianform.http.HttpUtils
import com.soltetec.qianliexianform.http.MD5Util
import com.soltetec.qianliexianform.model.ResponseModel
import com.soltetec.qianliexianform.ui.widget.MyRichEditor
import com.soltetec.qianliexianform.utils.AppConstant
import com.soltetec.qianliexianform.utils.ChooseImageGlideEngine
import com.soltetec.qianliexianform.utils.ReviewRecordUtils
import com.soltetec.qianliexianform.utils.UserDataHelper
import com.soltetec.qianliexianform.utils.colorInt
import com.soltetec.qianliexianform.utils.databinding.ActivityDataBindingDelegate
import com.soltetec.qianliexianform.utils.dp2Px
import com.soltetec.qianliexianform.utils.invisible
import com.soltetec.qianliexianform.utils.subscribeTo
import com.soltetec.qianliexianform.utils.tool.KeyboardUtils
import com.soltetec.qianliexianform.utils.tool.ToastUtils
import com.soltetec.qianliexianform.utils.transform
import com.soltetec.qianliexianform.utils.transformCompute
import com.soltetec.qianliexianform.utils.visible
import com.soltetec.qianliexianform.utils.visibleOrGone
import io.reactivex.Observable
import io.reactivex.rxkotlin.toObservable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.jsoup.parser.Tag
import top.zibin.luban.Luban

/**
 * A new thread in forum fid: title and rich-editor content with images, sent as module newthread.
 * EditReviewActivity is the same editor for a thread that already exists.
 */
class SendReviewActivity : BaseBindingActivity() {

    companion object {
        fun start(activity: Activity, fid: String?, requestCode: Int) {
            val starter = Intent(activity, SendReviewActivity::class.java)
            starter.putExtra("fid", fid)
            activity.startActivityForResult(starter, requestCode)
        }

        /**
         * Passed with fid to get, save and delete alike, so all three calls address the same
         * draft.
         */
        const val BOX_TYPE = 1
    }

    private val binding by ActivityDataBindingDelegate(ActivitySendReviewBinding::class.java, this)
    /**
     * Lazy, so binding.richEditor is first read when initView calls initEditor.
     */
    private val images by lazy { EditorImages(this, binding.richEditor) }
    private var fid: String? = null
    /**
     * Set before finish, so the onStop that follows a successful send does not write back the
     * draft that was just deleted.
     */
    private var finishSelf = false // 发送成功后不再存草稿

    override fun initView() {
        binding.toolBar.tvTitle.text = "发帖"
        binding.toolBar.ivRight.setImageResource(R.mipmap.ic_send_msg)
        binding.toolBar.ivRight.visible()
        images.initEditor()
        // The style and image toolbar is shown only while the editor has focus.
        binding.richEditor.setOnFocusChangeListener { _, hasFocus -> binding.linearLayout.visibleOrGone(hasFocus) }
    }

    override fun initData() {
        fid = intent.getStringExtra("fid")
        // The draft left unsent in this forum comes back.
        ReviewRecordUtils.get().getVideoReviewRecord(BOX_TYPE, fid)?.let {
            binding.etTitle.setText(it.title)
            binding.richEditor.html = it.content
            // Restoring both maps lets upload trace the restored thumbnail srcs back to their
            // originals, and keeps the next draft save on the "html" branch.
            it.imageMap?.let(images.imageMap::putAll)
            it.thumbImageMap?.let(images.thumbImageMap::putAll)
        }
    }

    override fun initListener() {
        binding.ivInsertImage.setOnClickListener { images.pick() }
        binding.ivTextStyle.setOnClickListener { images.showFontPop(binding.ivTextStyle) }
        binding.etTitle.doAfterTextChanged {
            if (it.isNullOrBlank()) binding.tvTitleSize.invisible() else binding.tvTitleSize.visible()
            // Counts the title's characters against 140: "Hello" shows "5/140", and the counter is
            // hidden while the title is blank.
            binding.tvTitleSize.text = String.format("%s/140", it?.length ?: 0)
        }
        binding.toolBar.llRight.setOnClickListener {
            val title = binding.etTitle.text.toString()
            val content = binding.richEditor.html
            // Both checks run before anything is uploaded, so a blank title or body never starts
            // an upload.
            if (title.isBlank()) {
                ToastUtils.showShort("Title cannot be blank")
                return@setOnClickListener
            }
            if (content.isNullOrBlank()) {
                ToastUtils.showShort("Content cannot be blank")
                return@setOnClickListener
            }
            KeyboardUtils.hideSoftInput(this)
            // typeId is empty here. concatMap waits until every image has uploaded and then sends
            // one newthread post with the rewritten html and the id list, for example "12,13".
            // With no local images, the original html goes out and usefiles is "".
            images.upload(content.replace("\n", ""), "")
                    .concatMap { (html, usefiles) ->
                        HttpRequest.post("newthread")
                                .param("fid", fid)
                                .param("subject", title)
                                .param("message", html)
                                .param("usefiles", usefiles)
                                .asRequest()
                    }
                    .map { JSON.parseObject(it, ResponseModel::class.java) }
                    .transform(this)
                    .subscribeTo(onError = {
                        hideLoadingView()
                        ToastUtils.showShort("发送失败：" + it.message)
                    }, onSubscribe = {
                        showLoadingView()
                    }) {
                        hideLoadingView()
                        // messageval decides the outcome; any code other than the three known
                        // ones, null included, is shown raw in the failure toast.
                        when (val code = it.message?.messageval) {
                            "post_newthread_succeed" -> {
                                ReviewRecordUtils.get().deleteVideoReviewRecord(BOX_TYPE, fid)
                                ToastUtils.showShort("发帖成功")
                                // This must be set before finish(), because onStop runs afterwards
                                // and checks it.
                                finishSelf = true
                                setResult(Activity.RESULT_OK)
                                finish()
                            }
                            "post_flood_ctrl" -> ToastUtils.showShort("两个帖子最少间隔15秒")
                            "post_message_tooshort" -> ToastUtils.showShort("内容太短")
                            else -> ToastUtils.showShort("发送失败：$code")
                        }
                    }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // images checks the request code itself, so every result can be forwarded to it.
        images.onResult(requestCode, resultCode, data)
    }

    override fun onStop() {
        super.onStop()
        // Until the thread is sent, every stop keeps the title and content as this forum's draft.
        if (!finishSelf) {
            val title = binding.etTitle.text.toString()
            val content = binding.richEditor.html
            // With no picked images the draft is saved as "text" without maps; otherwise it is
            // saved as "html" together with both maps, so a later visit can restore them.
            if (images.imageMap.isEmpty()) {
                ReviewRecordUtils.get().saveVideoReviewRecord(BOX_TYPE, fid, title, content, "text", null, null)
            } else {
                ReviewRecordUtils.get().saveVideoReviewRecord(BOX_TYPE, fid, title, content, "html", images.imageMap, images.thumbImageMap)
            }
        }
    }
}

/**
 * The rich editor's images and text styles as EditReviewActivity handles them, for SendReviewActivity
 * and FullReplyActivity: picked images are shown as compressed copies; on send each local image is
 * compressed again (Luban), uploaded (module forumupload) and replaced by [attach]id[/attach].
 */
internal class EditorImages(private val activity: BaseBindingActivity, private val editor: MyRichEditor) {
    /**
     * Keyed by file name alone: two originals named a.jpg in different folders share one entry,
     * and the later pick wins.
     */
    val imageMap = HashMap<String, String>() // 原图文件名 -> 原图路径
    val thumbImageMap = HashMap<String, String>() // 压缩图路径 -> 原图文件名
    /**
     * Holds the style popup last opened; showFontPop uses it to toggle, and a style tap clears it.
     */
    private var popFont: PopupWindow? = null

    fun initEditor() {
        editor.setPadding(5.dp2Px(), 5.dp2Px(), 5.dp2Px(), 5.dp2Px())
        editor.setPlaceholder("请输入正文")
        editor.setEditorBackgroundColor(activity.colorInt(R.color.windowBackground))
        editor.setEditorFontColor(Color.WHITE)
    }

    fun pick() {
        // Up to 9 photos per pick; the result arrives through onResult under the request code
        // shared with EditReviewActivity.
        EasyPhotos.createAlbum(activity, true, false, ChooseImageGlideEngine.getInstance())
                .setFileProviderAuthority("com.soltetec.qianliexianform.fileProvider")
                .setCount(9)
                .start(EditReviewActivity.REQUEST_CODE_CHOOSE)
    }

    fun onResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any other request, or a cancelled pick, is ignored.
        if (requestCode != EditReviewActivity.REQUEST_CODE_CHOOSE || resultCode != Activity.RESULT_OK) return
        val photos = data?.getParcelableArrayListExtra<Photo>("keyOfEasyPhotosResult") ?: return
        // Each photo is compressed in map before it reaches the subscriber. The subscriber inserts
        // the copy into the editor and records both map entries. Loading shows on subscribe and is
        // hidden on error or on completion.
        Observable.fromIterable(photos)
                .map { Pair(compress(it.path), it.path) }
                .transformCompute(activity)
                .subscribe({
                    editor.insertImage(it.first, "addImage", "margin-top:10px;max-width:50%;")
                    // Picking /sdcard/DCIM/a.jpg stores imageMap["a.jpg"] = that path, and
                    // thumbImageMap[copy path] = "a.jpg".
                    imageMap[File(it.second).name] = it.second
                    thumbImageMap[it.first] = File(it.second).name
                }, {
                    activity.hideLoadingView()
                    ToastUtils.showShort("Load failed:" + ApiException.handleException(it).message)
                }, {
                    activity.hideLoadingView()
                }, {
                    activity.showLoadingView()
                })
    }

    /** A quarter-size JPEG copy in AppConstant.DIR_THUMB, shown in the editor in place of the original. */
    private fun compress(path: String): String {
        // inSampleSize 4 decodes a quarter of each side: a 4000x3000 photo becomes 1000x750, one
        // sixteenth of the pixels.
        val bitmap = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = 4 })
        // The copy's name joins the hex MD5 of the full path to the file name. Two same-named
        // files in different folders get separate copies, and picking the same file again
        // overwrites its earlier copy.
        val thumb = AppConstant.DIR_THUMB + File.separator + HexDump.toHexString(MD5Util.md5(path)) + "_" + File(path).name
        FileOutputStream(thumb).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        // The bitmap is recycled only after the JPEG has been written through the stream.
        bitmap.recycle()
        return thumb
    }

    /** The html with its local images uploaded and replaced, and the upload ids joined by commas. */
    fun upload(html: String, typeId: String?): Observable<Pair<String, String>> {
        val body = Jsoup.parseBodyFragment(html).body()
        // Only a src starting with "/" counts as a local file; remote images keep their src and
        // are not uploaded.
        val local = body.select("img").filter { it.attr("src").startsWith("/") }
        // Without local images the html is returned unchanged, with no ids.
        if (local.isEmpty()) return Observable.just(Pair(html, ""))
        val userInfo = UserDataHelper.getInstance().userInfo
        // An image of a draft from an earlier visit has no original here: its shown copy is sent.
        val originals = local.map { val src = it.attr("src"); imageMap[thumbImageMap[src]] ?: src }
        // Luban compresses all originals in one blocking call on the computation scheduler.
        // Uploads then run one at a time through concatMap, and toList gathers the ids in upload
        // order; the replacement below pairs them with local by index.
        return Observable.fromCallable { Luban.with(activity).setTargetDir(AppConstant.DIR_THUMB).load(originals).get() }
                .subscribeOn(Schedulers.computation())
                .concatMap { files ->
                    files.toObservable().concatMap { file ->
                        HttpUploadBBsRequest()
                                .addBaseParams("forumupload", "image/jpg", file, "Filedata")
                                .addParam("username", userInfo?.member_username ?: "")
                                .addParam("auth", userInfo?.auth ?: "")
                                .addParam("authkey", userInfo?.authkey ?: "")
                                .addParam("type_id", typeId ?: "")
                                .addParam("apiappid", String.format(Locale.CHINA, "%d%s", System.currentTimeMillis() / 1000, HttpUtils.md5("YOUR_API_APP_KEY")))
                                .addParam("formhash", userInfo?.formhash ?: "")
                                .addParam("operation", "upload")
                                .addParam("hash", "")
                                .bindLifecycle(activity)
                                .executeUploadObservable()!!
                                .map { JSON.parseObject(it).getJSONObject("upload_info").getString("upload_id") }
                    }.toList().toObservable()
                }
                .map { ids ->
                    local.forEachIndexed { i, img -> img.replaceWith(Element(Tag.valueOf("div"), "").text("[attach]${ids[i]}[/attach]")) }
                    // The second local image, for example, becomes a div holding
                    // [attach]ids[1][/attach]. body.html() returns the fragment without its body
                    // tags.
                    Pair(body.html(), ids.joinToString(","))
                }
    }

    fun showFontPop(anchor: View) {
        // A second tap on the style button closes the open popup.
        popFont?.let {
            popFont = null
            // A popup still showing is dismissed and the call ends. One already closed by an
            // outside touch only has its field cleared, and a fresh popup opens.
            if (it.isShowing) return it.dismiss()
        }
        val view = LayoutInflater.from(activity).inflate(R.layout.layout_editor_text, null, false)
        // A 270x50 dp popup placed above and to the left of the style button. It is focusable and
        // outside-touchable, so a tap elsewhere dismisses it.
        popFont = PopupWindow(view, 270.dp2Px(), 50.dp2Px()).apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            isOutsideTouchable = true
            isFocusable = true
            showAsDropDown(anchor, -80.dp2Px(), -75.dp2Px())
        }
        // Each button applies its style to the current selection in the editor, then closes the
        // popup.
        mapOf<Int, () -> Unit>(
                R.id.action_text_bold to editor::setBold, R.id.action_text_italic to editor::setItalic,
                R.id.action_text_underline to editor::setUnderline, R.id.action_text_h1 to { editor.setHeading(1) },
                R.id.action_text_h2 to { editor.setHeading(2) }, R.id.action_text_h3 to { editor.setHeading(3) },
                R.id.action_text_left to editor::setAlignLeft, R.id.action_text_center to editor::setAlignCenter,
                R.id.action_text_right to editor::setAlignRight
        ).forEach { (id, style) ->
            view.findViewById<ImageButton>(id).setOnClickListener {
                style()
                // Clearing the field makes the next tap on the style button open a new popup
                // instead of treating it as a close.
                popFont?.dismiss()
                popFont = null
            }
        }
    }
}
