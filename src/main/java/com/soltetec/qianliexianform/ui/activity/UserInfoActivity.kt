/*
 * Shows the signed-in user's account screen and runs its account actions. initData observes
 * UserInfoLiveData and refills the avatar, name, email, phone and tag views from each model it
 * receives, while initListener connects each row to its action. A new avatar takes the path photo
 * picker, then UCrop, then onActivityResult, then a multipart upload, then
 * UserDataHelper.updateAvatar. Signing out clears the image cache and the stored user, restarts
 * MainActivity and then posts true to SignOutLiveData.
 */
package com.soltetec.qianliexianform.ui.activity

import android.content.Intent
import android.net.Uri
import androidx.lifecycle.Observer
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.callback.SelectCallback
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.soltetec.kfpandaforum.http.HttpUploadBBsRequest
import com.soltetec.qianliexianform.R
import com.soltetec.qianliexianform.base.BaseBindingActivity
import com.soltetec.qianliexianform.databinding.ActivityUserInfoBinding
import com.soltetec.qianliexianform.http.HttpRequest
import com.soltetec.qianliexianform.livedata.UserInfoLiveData
import com.soltetec.qianliexianform.livedata.SignOutLiveData
import com.soltetec.qianliexianform.utils.ChooseImageGlideEngine
import com.soltetec.qianliexianform.utils.CommonUtils
import com.soltetec.qianliexianform.utils.GlideUtils
import com.soltetec.qianliexianform.utils.UriUtils
import com.soltetec.qianliexianform.utils.UserDataHelper
import com.soltetec.qianliexianform.utils.databinding.ActivityDataBindingDelegate
import com.soltetec.qianliexianform.utils.subscribeTo
import com.soltetec.qianliexianform.utils.textColor
import com.soltetec.qianliexianform.utils.tool.RxUtils
import com.soltetec.qianliexianform.utils.tool.ToastUtils
import com.soltetec.qianliexianform.utils.transform
import com.soltetec.qianliexianform.utils.transformMsg
import com.yalantis.ucrop.UCrop
import java.io.File
import java.net.URLEncoder
import java.util.HashMap

class UserInfoActivity : BaseBindingActivity() {

    private val binding: ActivityUserInfoBinding by ActivityDataBindingDelegate(ActivityUserInfoBinding::class.java, this)

    /**
     * Crop destination, set when a photo is picked; onActivityResult reads it from UCrop's result.
     */
    var outUri:Uri?=null
    /**
     * Only registers click handlers; the values on screen are written by initData, not here.
     */
    override fun initListener() {
        binding.llBlockList.setOnClickListener {
            startActivity(Intent(this,BlockUserListActivity::class.java))
        }
        binding.llDeleteAccount.setOnClickListener {
            // Account deletion is done in the browser rather than by an API call here; the stored
            // auth and authkey are URL-encoded so reserved characters survive in the query string.
            XPopup.Builder(this).isDarkTheme(true).asConfirm("提示", "确认删除账号吗？") {
                CommonUtils.startBrowser(this,
                    "https://www.forum.example/unsubscribe.php?mod=delete&auth=" + URLEncoder.encode(
                        UserDataHelper.getInstance().userInfo?.auth
                    ) + "&authkey=" + URLEncoder.encode(UserDataHelper.getInstance().userInfo?.authkey))
            }.show()
        }
        binding.llChangePsw.setOnClickListener {
            startActivity(Intent(this,ChangePswActivity::class.java))
        }
        binding.llEmail.setOnClickListener {
            // With no email on record, the row opens the email binding screen.
            if (UserDataHelper.getInstance().userInfo?.email.isNullOrEmpty().not()){
                // With an email on record, confirming posts updateUserInfo with that same email
                // and blank username and phone, which the success toast presents as sending a
                // verification mail.
                XPopup.Builder(this).isDarkTheme(true).asConfirm("提示",
                    "确定发送验证邮件至${UserDataHelper.getInstance().userInfo?.email}"
                ,object :OnConfirmListener{
                    override fun onConfirm() {
                        // onLoading shows the spinner, and both onError and onComplete hide it, so
                        // each outcome leaves the screen usable.
                        HttpRequest.post("updateUserInfo")
                            .param("username", "")
                            .param("email", UserDataHelper.getInstance().userInfo?.email)
                            .param("phone", "")
                            .asRequest().transformMsg(this@UserInfoActivity)
                            .subscribeTo(onError = {
                                hideLoadingView()
                                ToastUtils.showShort("发送失败：${it.message}")
                            }, onLoading = {
                                showLoadingView()
                            }, onComplete =   {
                                hideLoadingView()
                                ToastUtils.showShort("发送成功，请查看邮件修改邮箱")
                            })
                    }

                }).show()
            } else {
                // The boolean selects the mode of the edit screen: false here for email, true in
                // the phone row.
                EditEmailPhoneActivity.start(this, false)
            }
        }
        binding.llPhone.setOnClickListener {
            EditEmailPhoneActivity.start(this,true)
        }

        binding.tvSignOut.setOnClickListener {
            // The steps after confirmation run in order: the cached images and stored user are
            // deleted before MainActivity starts and before SignOutLiveData fires, so anything
            // reacting to either already finds the user cleared.
            XPopup.Builder(this).isDarkTheme(true).asConfirm("提示","确定退出登录吗？",object :OnConfirmListener{
                override fun onConfirm() {
                    GlideUtils.clearImageAllCache(this@UserInfoActivity)
                    UserDataHelper.getInstance().deleteUserInfo()
                    val intent = Intent(this@UserInfoActivity, MainActivity::class.java)
                    // CLEAR_TOP removes activities above an existing MainActivity, so Back cannot
                    // return to this account screen after signing out.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(intent)
                    SignOutLiveData.get().value = true
                }

            }).show()
        }

        binding.ivAvatar.setOnClickListener {
            // setCount(1) limits the choice to one photo, which is why onResult reads only
            // photos[0].
            EasyPhotos.createAlbum(this, true, false, ChooseImageGlideEngine.instance)
                .setFileProviderAuthority("com.soltetec.qianliexianform.fileProvider")
                .setCount(1)//参数说明：最大可选数
                .start(object : SelectCallback() {
                    override fun onResult(photos: ArrayList<Photo>, isOriginal: Boolean) {
                        // The file name is the current time in milliseconds, so each crop writes
                        // to its own new file in the external cache.
                        outUri = Uri.fromFile(File(externalCacheDir, "${System.currentTimeMillis()}.jpg"))
                        val options = UCrop.Options()
                        options.setCircleDimmedLayer(true)
                        // The crop is square because of the 1:1 ratio, and its output is capped at
                        // 1000 by 1000 pixels; the circular dim layer only changes the overlay.
                        // start(this) returns the result to onActivityResult with
                        // UCrop.REQUEST_CROP.
                        UCrop.of(photos[0].uri, outUri!!)
                            .withAspectRatio(1f, 1f)
                            .withOptions(options)
                            .withMaxResultSize(1000, 1000)//裁剪尺寸
                            .start(this@UserInfoActivity)
                    }

                    // Cancelling the picker changes nothing; the avatar and outUri stay as they
                    // were.
                    override fun onCancel() {

                    }

                })
        }

    }

    override fun initData() {
        // The observer receives each model posted while this activity is active, so the views
        // follow later changes such as a new avatar or a newly bound email.
        UserInfoLiveData.get().observe(this, Observer {model->
            binding.ivAvatar.setAvatar(model.member_avatar,model.member_username)
            binding.tvName.text=model.member_username
            // An empty or null email shows the bind prompt in mainColor; a present one shows the
            // address in white30. The phone row below follows the same rule.
            if (model.email.isNullOrEmpty()){
                binding.tvEmail.text="绑定"
                binding.tvEmail.textColor(R.color.mainColor)
            }else{
                binding.tvEmail.text=model.email
                binding.tvEmail.textColor(R.color.white30)
            }
            if (model.phone.isNullOrEmpty()){
                binding.tvPhone.text="绑定"
                binding.tvPhone.textColor(R.color.mainColor)
            }else{
                binding.tvPhone.text=model.phone
                binding.tvPhone.textColor(R.color.white30)
            }
            // The tag icon is chosen from the group title through CommonUtils.getUserTag.
            binding.ivTag.setImageResource(CommonUtils.getUserTag(model.grouptitle))

        })
    }

    /**
     * 用户更改头像
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled crops and any other request code are ignored.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                UCrop.REQUEST_CROP -> {

                    // UCrop names the file it wrote in the result, which holds after a recreation
                    // too, so this is the file to upload.
                    val avatarFile = UriUtils.uri2File(UCrop.getOutput(data!!))

                    // Uploads the cropped file as the multipart field avatar with type image/jpg,
                    // with blank username, email and phone. bindLifecycle ties the request to this
                    // activity, and the response is parsed into a HashMap. onComplete reads its
                    // "avatar" entry, which is null if the key is absent, and passes it to
                    // updateAvatar.
                    HttpUploadBBsRequest().
                        addBaseParams("updateUserInfo", "image/jpg", avatarFile,"avatar")
                        .addParam("username", "")
                        .addParam("email", "")
                        .addParam("phone", "")
                        .bindLifecycle(this)
                        .executeUploadObservable2()
                        .compose(RxUtils.rxTranslate2Bean(HashMap::class.java))
                        .transform(this).subscribeTo(onError = {
                            hideLoadingView()
                            ToastUtils.showShort("修改失败：${it.message}")
                        }, onLoading = {
                            showLoadingView()
                        }, onComplete =   {
                            val avatar = it["avatar"]
                            hideLoadingView()
                            UserDataHelper.getInstance().updateAvatar(avatar as String?)
                        })

                }
            }

        }
    }

    override fun initView() {
        // Sets the toolbar title to the account heading.
        binding.toolBar.tvTitle.text = "我的账号"
    }
}
