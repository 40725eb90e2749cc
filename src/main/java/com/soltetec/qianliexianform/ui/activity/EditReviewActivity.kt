/*
 * Lets the user edit an existing forum post or reply in a rich-text editor and send the changes
 * back. On start it loads the current title and HTML body, escapes the HTML and inserts it into
 * the editor. Pictures picked from the album are shrunk to thumbnail files and inserted by local
 * path, while two maps tie each thumbnail path to the original file name and that name to the
 * original path. On send, if pictures were added, the local img tags are traced back to their
 * originals, which are compressed with Luban, uploaded one at a time and swapped for attach
 * markers that hold the returned ids; then the update request is posted. When the screen stops
 * without a successful send, the draft is saved through ReviewRecordUtils.
 */
package com.soltetec.qianliexianform.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.widget.ImageButton
import android.widget.PopupWindow
import androidx.fragment.app.Fragment
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.gyf.immersionbar.ImmersionBar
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
import com.soltetec.qianliexianform.http.ServerException
import com.soltetec.qianliexianform.model.ResponseModel
import com.soltetec.qianliexianform.model.ReviewModel
import com.soltetec.qianliexianform.model.UserInfoModel
import com.soltetec.qianliexianform.utils.AppConstant
import com.soltetec.qianliexianform.utils.ChooseImageGlideEngine
import com.soltetec.qianliexianform.utils.LogUtils
import com.soltetec.qianliexianform.utils.ReviewRecordUtils
import com.soltetec.qianliexianform.utils.UserDataHelper
import com.soltetec.qianliexianform.utils.colorInt
import com.soltetec.qianliexianform.utils.dp2Px
import com.soltetec.qianliexianform.utils.gone
import com.soltetec.qianliexianform.utils.invisible
import com.soltetec.qianliexianform.utils.subscribeTo
import com.soltetec.qianliexianform.utils.transform
import com.soltetec.qianliexianform.utils.transformCompute
import com.soltetec.qianliexianform.utils.visible
import com.soltetec.qianliexianform.utils.databinding.ActivityDataBindingDelegate
import com.soltetec.qianliexianform.utils.tool.KeyboardUtils
import com.soltetec.qianliexianform.utils.tool.RxUtils
import com.soltetec.qianliexianform.utils.tool.ToastUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.toObservable
import io.reactivex.schedulers.Schedulers
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale
import java.util.regex.Pattern
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.jsoup.parser.Tag
import top.zibin.luban.Luban

/**
 * Screen state lives in the fields below, and several async chains share it: images added on the
 * main thread are read later by the upload chain.
 */
class EditReviewActivity : BaseBindingActivity() {

    companion object {
        /**
         * 跳转
         */
        fun start(fragment: Fragment, pid: String?, tid: String?, requestCode: Int, reviewDetail: Boolean = false) {
            // initData reads the extras pid, tid and reviewDetail back under these same keys. The
            // result is delivered to the fragment under requestCode.
            val starter = Intent(fragment.context, EditReviewActivity::class.java)
            starter.putExtra("pid", pid)
            starter.putExtra("tid", tid)
            starter.putExtra("reviewDetail", reviewDetail)
            fragment.startActivityForResult(starter, requestCode)
        }

        /**
         * 跳转
         */
        fun start(context: Activity?, pid: String?, tid: String?, requestCode: Int, reviewDetail: Boolean = false) {
            // Same as the fragment variant. Because of the safe call, a null context builds the
            // Intent but starts nothing.
            val starter = Intent(context, EditReviewActivity::class.java)
            starter.putExtra("pid", pid)
            starter.putExtra("tid", tid)
            starter.putExtra("reviewDetail", reviewDetail)
            context?.startActivityForResult(starter, requestCode)
        }

        /**
         * This is the only request code that onActivityResult handles. It is passed to the album
         * picker.
         */
        const val REQUEST_CODE_CHOOSE = 1
        const val REQUEST_CODE_VIDEO = 2
        const val REQUEST_CODE_MOVIE_LISTS = 3
    }

    /**
     * The delegate creates and holds the view binding for this activity's layout.
     */
    private val binding : ActivitySendReviewBinding by
    ActivityDataBindingDelegate(ActivitySendReviewBinding::class.java, this)
    /**
     * uploadImages chains the two maps. The src of an img tag is looked up in thumbImageMap to get
     * the original name, and that name is looked up here to get the original path.
     */
    private var imageMap = HashMap<String, String>() // 原图文件名 -> 原图路径
    private var thumbImageMap = HashMap<String, String>() // 压缩图路径 -> 原图文件名
    /**
     * boxType and videoId are used only as keys when a draft is saved in onStop or deleted after a
     * successful update. This class never assigns videoId.
     */
    private var boxType = 1
    private var videoId: String? = null
    /**
     * Set to true only after the server reports success, so onStop does not save a draft of a post
     * that has already been sent.
     */
    private var finishSelf = false // 标志着监听后退键还是跳发送
    private var userInfo: UserInfoModel? = null
    private var popAddVideo: PopupWindow? = null
    private var popFont: PopupWindow? = null
    /**
     * Holds the last known keyboard state, so the layout listener acts only when that state
     * changes.
     */
    private var isKeyboardVisible: Boolean = false // 记录了记录键盘显示的先前状态
    private var quote = ""
    private var for_quote = ""
    /**
     * Both come from the launch Intent. pid and tid are sent with the load request and the update
     * request, and pid is also sent as type_id with each image upload.
     */
    private var pid: String? = ""
    private var tid: String? = ""
    /**
     * Filled when getEditContent succeeds. updateReview reads fid from it, so a send made before
     * loading finishes posts a null fid.
     */
    private var reviewModel : ReviewModel? = null
    private var lubanImages: List<File>? = null // 鲁班压缩得到的图片list
    private var idMap: HashMap<String, String>? = null
    /**
     * When true, the title field and its counter are hidden and the send button no longer requires
     * a title.
     */
    private var editReviewDetail = false // 是否为编辑回复

    /**
     * Wires every click, keyboard and text listener. The actual send work is delegated to
     * updateReview or uploadImages.
     */
    override fun initListener() {
        binding.toolBar.llBack.setOnClickListener {
            KeyboardUtils.hideSoftInput(this)
            finish()
        }
        binding.ivInsertImage.setOnClickListener {
            // 启动图片选择器界面
            EasyPhotos.createAlbum(this, true, false, ChooseImageGlideEngine.getInstance())
                    .setFileProviderAuthority("com.soltetec.qianliexianform.fileProvider")
                    .setCount(9)
                    .start(REQUEST_CODE_CHOOSE)
        }
        // Checks the input first, then picks a send path. With no picked images the HTML is posted
        // as is; otherwise the images are uploaded and the HTML is rewritten before posting.
        binding.toolBar.llRight.setOnClickListener {
            val content = binding.richEditor.html
            val title = binding.etTitle.text.toString()
            if (title.isBlank() && !editReviewDetail) {
                ToastUtils.showShort("Title cannot be blank")
                return@setOnClickListener
            }
            if (content.isNullOrBlank()) {
                ToastUtils.showShort("Content cannot be blank")
                return@setOnClickListener
            }
            // imageMap only gains entries when the user picks images here, so an empty map means
            // there is no local image to upload.
            if (imageMap.isEmpty()) {
                updateReview(content, title, "")
                // The keyboard is hidden only on this direct path. The upload path leaves it as it
                // is.
                KeyboardUtils.hideSoftInput(this)
            } else {
                uploadImages(content)
            }
        }
        binding.ivTextStyle.setOnClickListener {
            showFontPop()
        }
        /**
         * 监听键盘弹出
         */
        binding.linearLayout.viewTreeObserver.addOnGlobalLayoutListener {
            // Runs on every layout pass. It infers the keyboard height as the screen height minus
            // the bottom of the visible frame and the navigation bar. Example: screen 2340,
            // visible bottom 1400 and bar 130 give 810, so the keyboard is taken as shown.
            val r = Rect()
            //获取当前界面可视部分
            binding.linearLayout.getWindowVisibleDisplayFrame(r)
            //获取屏幕的高度
            val screenHeight = binding.linearLayout.rootView.height
            val navigationBarHeight = if (ImmersionBar.hasNavigationBar(this))
                ImmersionBar.getNavigationBarHeight(this)
            else 0
            //此处就是用来获取键盘的高度的， 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
            val heightDifference = screenHeight - r.bottom - navigationBarHeight
            var keyboardShown = false
            if (heightDifference > 0) {
                keyboardShown = true
                // Popups are closed only on a transition, either when the keyboard appears or when
                // it disappears, not on every layout pass while it stays up.
                if (!isKeyboardVisible) {
                    closePop()
                }
            } else if (isKeyboardVisible) {
                closePop()
            }
            isKeyboardVisible = keyboardShown
        }
        // Returning true for an Enter key event consumes it, so Enter in the title field has no
        // further effect.
        binding.etTitle.setOnEditorActionListener { _, _, event ->
            if (event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                //处理事件
                true
            } else {
                false
            }
        }
        binding.etTitle.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val text = s?.toString()
                if (text.isNullOrBlank()) {
                    binding.tvTitleSize.invisible()
                } else {
                    binding.tvTitleSize.visible()
                    // Shows the length against 140, for example "12/140". The limit is only
                    // displayed here and is not enforced by this listener.
                    binding.tvTitleSize.text = String.format("%s/140", text.length)
                }
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })
    }

    /**
     * Posts the edited post. userFile is the comma-joined list of attachment ids, or an empty
     * string when there are no uploads. The outcome is decided by the messageval code in the
     * parsed response.
     */
    private fun updateReview(content: String, title: String, userFile: String) {
        // Every newline character is removed from the HTML before sending. The same stripped HTML
        // is sent as content and tags and is also returned to the caller on success.
        val m = Pattern.compile("\n").matcher(content)
        val html = m.replaceAll("")
        LogUtils.logD("send html:$html")
        val requestObj = HttpRequest.post("updatemythread")
                .param("username", userInfo?.member_username)
                .param("fid", reviewModel?.fid)
                .param("pid", pid)
                .param("tid", tid)
                .param("title", title)
                .param("content", html)
                .param("tags", html)
                .param("addfeed", 1)
                .param("usefiles", userFile)
                .param("unusefiles", "")
                .param("editsubmit", "yes")
                .param("location", "")
                .param("formhash", UserDataHelper.getInstance().userInfo?.formhash)
                .asRequest()
                .map {
                    // fastjson parses the raw response into a ResponseModel, whose message carries
                    // the server's result code.
                    JSON.parseObject(it, ResponseModel::class.java)
                }
        requestObj.transform(this)
            .subscribeTo(onError = {
                            hideLoadingView()
                            ToastUtils.showShort("发送失败：" + it.message)
                        },
                        onSubscribe = {
                            showLoadingView()
                        },
                        onNext = {
                            hideLoadingView()
                            if (it.message != null) {
                                // On success the saved draft is deleted and finishSelf is set
                                // before finish(), so onStop skips saving. The sent HTML is
                                // returned under the "message" extra.
                                if ("post_newthread_succeed" == it.message?.messageval) {
                                    ReviewRecordUtils.get().deleteVideoReviewRecord(boxType, videoId)
                                    ToastUtils.showShort("修改成功")
                                    finishSelf = true
                                    setResult(Activity.RESULT_OK, Intent().putExtra("message", html))
                                    finish()
                                } else if ("post_flood_ctrl" == it.message?.messageval) {
                                    // Each known failure code gets its own toast. Any other code
                                    // is shown as it is.
                                    ToastUtils.showShort("两个帖子最少间隔15秒")
                                } else if ("post_message_tooshort" == it.message?.messageval) {
                                    ToastUtils.showShort("内容太短")
                                } else {
                                    ToastUtils.showShort("发送失败：" + it.message?.messageval)
                                }
                            } else {
                                ToastUtils.showShort("发送失败：" + it.message)
                            }
                        })
    }

    /**
     * 解析html 上传图片并替换html内容
     */
    private fun uploadImages(html: String) {
        // Set by the later map and read in onNext to build the usefiles list. This is why it is
        // declared outside the chain.
        var idList: List<String>? = null
        Observable.just(html)
                .map {
                    // First pass: collects the src of each local image in document order. These
                    // are the images that need uploading.
                    val doc = Jsoup.parseBodyFragment(html)
                    val body = doc.body()
                    // 图片路径
                    val imgSrc = ArrayList<String>()
                    val imgs = body.select("img")
                    if (imgs != null) {
                        for (img in imgs) {
                            val src = img.attr("src")
                            // Only src values starting with /storage are treated as local. Every
                            // other img tag is left untouched in both passes.
                            if (src.startsWith("/storage")) {
                                imgSrc.add(src)
                            }
                        }
                    }
                    // 原图路径
                    val originPaths = ArrayList<String>()
                    imgSrc.forEach {
                        // A src missing from thumbImageMap gives an empty name, and then an empty
                        // path, so the list still has one entry per local image.
                        val originName = thumbImageMap[it] ?: ""
                        val imgPath = imageMap[originName]
                        originPaths.add(imgPath ?: "")
                    }
                    originPaths
                }.map {
                    // Luban compresses the originals into DIR_THUMB. get() works synchronously on
                    // the scheduler chosen below.
                    Luban.with(this)
                            .setTargetDir(AppConstant.DIR_THUMB)
                            .load(it)
                            .get()
                }
                .subscribeOn(Schedulers.computation())
                .flatMap {
                    // The upload results that follow are matched to img tags by position in the
                    // next map.
                    lubanImages = it
                    uploadImages(it)
                }
                .map {
                    idList = it
                    // Second pass, run on the original HTML: each local img is replaced by a div
                    // whose text is an attach marker. index counts local images only, because
                    // index-- followed by index++ leaves it unchanged for other tags. Example:
                    // tags remote, local, local use ids 0 and 1.
                    val doc = Jsoup.parseBodyFragment(html)
                    val body = doc.body()
                    var index = 0
                    // 图片路径
                    val imgs = body.select("img")
                    imgs.forEach { element ->
                        val src = element.attr("src")
                        if (src.startsWith("/storage")) {
                            // The marker has the form [attach]id[/attach], using the id at the
                            // same position as this local image.
                            val bbsImg = String.format("[attach]%s[/attach]", it[index])
                            val newElement = Element(Tag.valueOf("div"), "")
                            newElement.text(bbsImg)
                            element.replaceWith(newElement)
                        } else {
                            index--
                        }
                        index++
                    }
                    // The rewritten body HTML, now with markers in place of local images, is what
                    // onNext passes to updateReview.
                    body.html()
                }
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(RxUtils.bindLifecycleOwner(this))
                .subscribeTo(onError = {
                                hideLoadingView()
                                ToastUtils.showShort("Send failed:" + it.message)
                            },
                            onSubscribe = {
                                showLoadingView()
                            },
                            onNext = {
                                hideLoadingView()
                                LogUtils.logD(it)
                                val userFile = idList?.joinToString(",") ?: ""
                                updateReview(it, binding.etTitle.text.toString(), userFile)
                            })
    }

    /**
     * Sends the login fields and the generated apiappid together with each file.
     */
    private fun uploadImages(files: List<File>): Observable<MutableList<String>> {
        // Each compressed file is uploaded as one request, one after another. All the ids are
        // gathered into a single list, in the files' order, emitted once every upload has finished.
        return files.toObservable()
            .concatMap {
                HttpUploadBBsRequest()
                        .addBaseParams("forumupload", "image/jpg", it, "Filedata")
                        .addParam("username", userInfo?.member_username ?: "")
                        .addParam("auth", userInfo?.auth ?: "")
                        .addParam("authkey", userInfo?.authkey ?: "")
                        .addParam("type_id", pid ?: "")
                        .addParam("apiappid", getBBSApiAPPID())
                        .addParam("formhash", userInfo?.formhash ?: "")
                        .addParam("operation", "upload")
                        .addParam("hash", "")
                        .bindLifecycle(this)
                        .executeUploadObservable()?.map {
                    // The upload id is read from upload_info.upload_id. When the parse gives null,
                    // an empty id is emitted, so each file still adds one entry.
                    val js = JSON.parseObject(it, HashMap::class.java)
                    var id = ""
                    if (js != null) {
                        val uploadInfo = js["upload_info"] as JSONObject
                        id = uploadInfo["upload_id"] as String
                    }
                    id
                }
            }
            .toList()
            .toObservable()
    }

    /**
     * apiappid：秒级时间戳 + 应用key的MD5值
     */
    private fun getBBSApiAPPID(): String {
        // Builds apiappid from the current time in seconds followed by the md5 from HttpUtils.
        // Example: 1234 seconds gives "1234" followed by the hash.
        val newTime = System.currentTimeMillis() / 1000
        return String.format(Locale.CHINA, "%d%s", newTime, HttpUtils.md5("YOUR_API_APP_KEY"))
    }

    /**
     * A popup is dismissed and its field cleared only if it is showing. A popup that is not
     * showing keeps its reference.
     */
    private fun closePop() {
        popAddVideo?.let {
            if (it.isShowing) {
                it.dismiss()
                popAddVideo = null
            }
        }
        popFont?.let {
            if (it.isShowing) {
                it.dismiss()
                popFont = null
            }
        }
    }

    /**
     * Reads the launch extras and the signed-in user before the content is loaded. getEditContent
     * needs pid and tid to be set.
     */
    override fun initData() {
        pid = intent.getStringExtra("pid")
        tid = intent.getStringExtra("tid")
        userInfo = UserDataHelper.getInstance().userInfo
        editReviewDetail = intent.getBooleanExtra("reviewDetail", false)
        // In reply-detail mode there is no title to edit, so both the field and the counter are
        // removed from the layout.
        if (editReviewDetail) {
            binding.etTitle.gone()
            binding.tvTitleSize.gone()
        }
        getEditContent()
    }

    /**
     * Fetches the post's current content with editmythread and maps it to a ReviewModel.
     */
    private fun getEditContent() {
        val requestObj = HttpRequest.post("editmythread")
                .param("pid", pid)
                .param("tid", tid)
                .asRequest()
                .compose(RxUtils.rxTranslate2Bean(ReviewModel::class.java))
        // On success the HTML is escaped for insertHtml. Newlines are dropped, then backslashes
        // are doubled, then single quotes get a backslash. This order matters: escaping the quotes
        // first would make the backslash step double the added backslashes. Example: a\b'c becomes
        // a\\b\'c.
        requestObj.transform(this)
            .subscribeTo(onError = {
                        hideLoadingView()
                        ToastUtils.showShort("Load failed:" + it.message)
                    },
                    onSubscribe = {
                        showLoadingView()
                    },
                    onNext = {
                        hideLoadingView()
                        reviewModel = it
                        binding.etTitle.setText(it.title)
                        binding.richEditor.requestFocus()
                        binding.richEditor.focusEditor()
                        val m = Pattern.compile("\n").matcher(it.message)
                        var html = m.replaceAll("")
                        // 转义反斜杠和单引号，供insertHtml使用
                        val m2 = Pattern.compile("\\\\").matcher(html)
                        html = m2.replaceAll("\\\\\\\\")
                        LogUtils.logD("insert html:$html")
                        val m3 = Pattern.compile("'").matcher(html)
                        html = m3.replaceAll("\\\\'")
                        LogUtils.logD("insert html:$html")
                        binding.richEditor.postDelayed({
                            // The insert is posted to run 300 ms later, after the focus calls
                            // above.
                            binding.richEditor.insertHtml(html)
                        }, 300)
                        quote = ""
                        for_quote = it.for_quote
                    })
    }

    /**
     * Sets the toolbar to a send button and sets up the editor. The formatting bar's visibility
     * follows the editor's focus.
     */
    override fun initView() {
        binding.toolBar.tvTitle.text = "发帖"
        binding.toolBar.ivRight.setImageResource(R.mipmap.ic_send_msg)
        binding.toolBar.ivRight.visible()
        initRichEditor()
        // The formatting bar (linearLayout) is visible only while the editor has focus.
        binding.richEditor.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                binding.linearLayout.visible()
            } else {
                binding.linearLayout.gone()
            }
        }
    }

    /**
     * Works as a toggle: a showing popup is dismissed and the method returns. Otherwise a new
     * popup is built each time.
     */
    private fun showFontPop() {
        popFont?.let {
            if (it.isShowing) {
                it.dismiss()
                popFont = null
                return
            }
        }
        val view = LayoutInflater.from(this).inflate(R.layout.layout_editor_text, null, false)
        // Shows a 270×50 dp popup anchored above and left of the text-style button by the negative
        // offsets. Focusable together with outside-touchable lets a tap outside dismiss it.
        popFont = PopupWindow(view, dp2Px(270), dp2Px(50)).apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            isOutsideTouchable = true
            isFocusable = true
            showAsDropDown(binding.ivTextStyle, -dp2Px(80), -dp2Px(75))
        }
        // Each formatting button applies its style to the editor and then closes the popup.
        view.findViewById<ImageButton>(R.id.action_text_bold).setOnClickListener {
            binding.richEditor.setBold()
            closePop()
        }
        view.findViewById<ImageButton>(R.id.action_text_italic).setOnClickListener {
            binding.richEditor.setItalic()
            closePop()
        }
        view.findViewById<ImageButton>(R.id.action_text_underline).setOnClickListener {
            binding.richEditor.setUnderline()
            closePop()
        }
        val h1 = view.findViewById<ImageButton>(R.id.action_text_h1)
        val h2 = view.findViewById<ImageButton>(R.id.action_text_h2)
        val h3 = view.findViewById<ImageButton>(R.id.action_text_h3)
        h1.setOnClickListener {
            binding.richEditor.setHeading(1)
            closePop()
        }
        h2.setOnClickListener {
            binding.richEditor.setHeading(2)
            closePop()
        }
        h3.setOnClickListener {
            binding.richEditor.setHeading(3)
            closePop()
        }
        val tvLeft = view.findViewById<ImageButton>(R.id.action_text_left)
        val tvCenter = view.findViewById<ImageButton>(R.id.action_text_center)
        val tvRight = view.findViewById<ImageButton>(R.id.action_text_right)
        tvLeft.setOnClickListener {
            binding.richEditor.setAlignLeft()
            closePop()
        }
        tvCenter.setOnClickListener {
            binding.richEditor.setAlignCenter()
            closePop()
        }
        tvRight.setOnClickListener {
            binding.richEditor.setAlignRight()
            closePop()
        }
    }

    /**
     * Sets the editor's padding, placeholder text and colours: white text on the window background
     * colour.
     */
    private fun initRichEditor() {
        binding.richEditor.setPadding(dp2Px(5), dp2Px(5), dp2Px(5), dp2Px(5))
        binding.richEditor.setPlaceholder("请输入正文")
        binding.richEditor.setEditorBackgroundColor(colorInt(this, R.color.windowBackground))
        binding.richEditor.setEditorFontColor(Color.WHITE)
    }

    /**
     * Only results from the album picker with RESULT_OK are handled. A null data Intent is
     * ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_CODE_CHOOSE -> {
                    if (data == null) {
                        return
                    }
                    // The picked photos are read under the picker's result key and passed on for
                    // compression and insertion.
                    val resultPhotos: ArrayList<Photo> = data.getParcelableArrayListExtra("keyOfEasyPhotosResult")
                    processSelectedImage(resultPhotos)
                }
            }
        }
    }

    /**
     * 压缩图片
     */
    private fun compress(path: String): String {
        // Decodes the file at one quarter of its width and height (inSampleSize 4). Example:
        // 4000×3000 becomes 1000×750. It is written as JPEG at quality 100 into DIR_THUMB.
        val oldFile = File(path)
        val newOpts = BitmapFactory.Options()
        newOpts.inJustDecodeBounds = true
        BitmapFactory.decodeFile(oldFile.absolutePath, newOpts)
        newOpts.inJustDecodeBounds = false
        newOpts.inSampleSize = 4
        val newBitmap = BitmapFactory.decodeFile(path, newOpts)
        // 压缩
        val baos = ByteArrayOutputStream()
        newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)   // JPEG ,png不压缩
        // 将压缩后的图片保存避免多次压缩
        val fileName: String = HexDump.toHexString(MD5Util.md5(path)) + "_" + oldFile.name
        val thumbPath = AppConstant.DIR_THUMB + File.separator + fileName
        val outFile = File(thumbPath)
        try {
            FileOutputStream(outFile).use { fos ->
                fos.write(baos.toByteArray())
                fos.flush()
            }
            // The bitmap is recycled once its bytes are written, which frees its pixel memory.
            if (null != newBitmap && !newBitmap.isRecycled) {
                newBitmap.recycle()
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            throw e
        } catch (e: IOException) {
            e.printStackTrace()
            throw e
        }
        // A failed write is thrown on, so the caller's error branch shows it and no path is used.
        return thumbPath
    }

    /**
     * Compresses each picked photo on the compute scheduler. On the main thread it then inserts
     * the thumbnail into the editor and records the thumbnail and original in both maps. A photo
     * whose name is already a thumbImageMap key reuses the stored value instead of compressing
     * again.
     */
    private fun processSelectedImage(photos: List<Photo>) {
        Observable.fromIterable(photos)
                .map {
                    if (thumbImageMap.containsKey(File(it.path).name)) {
                        Pair(thumbImageMap[File(it.path).name] ?: "", it.path)
                    } else {
                        Pair(compress(it.path), it.path)
                    }
                }
            .transformCompute(this)
            .subscribe({
                hideLoadingView()
                // The image is inserted by its thumbnail path. That path later becomes the src
                // that uploadImages looks up.
                binding.richEditor.insertImage(it.first, "addImage", "margin-top:10px;max-width:50%;")
                imageMap[File(it.second).name] = it.second
                thumbImageMap[it.first] = File(it.second).name
                LogUtils.logD(it.first)
            }, {
                // ApiException turns the error into a message for the toast.
                val ex = ApiException.handleException(it)
                hideLoadingView()
                ToastUtils.showShort("Load failed:" + ex.message)
                if (it is ServerException) {
                }
            }, {

            }, {
                showLoadingView()
            })
    }

    /**
     * Saves a draft whenever the screen stops without a successful send. The draft is a plain
     * "text" record when no image was picked, or an "html" record carrying both image maps.
     */
    override fun onStop() {
        super.onStop()
        if (!finishSelf) {
            val title = binding.etTitle.text.toString()
            val content = binding.richEditor.html
            if (imageMap.isEmpty()) {
                ReviewRecordUtils.get().saveVideoReviewRecord(boxType, videoId, title, content, "text", null, null)
            } else {
                ReviewRecordUtils.get().saveVideoReviewRecord(boxType, videoId, title, content, "html", imageMap, thumbImageMap)
            }
        }
    }

    /**
     * The soft keyboard is hidden before the activity is torn down.
     */
    override fun onDestroy() {
        KeyboardUtils.hideSoftInput(this)
        super.onDestroy()
    }
}
