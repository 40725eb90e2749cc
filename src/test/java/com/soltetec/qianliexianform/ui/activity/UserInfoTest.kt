/*
 * Exercises the account screen, UserInfoActivity, for a user signed in through Jobs.loggedIn, and
 * follows its rows into the screens they open. The @Before step clears the locally stored user, so
 * each test begins logged out and logs in itself. Results are checked in three places: the views
 * and toasts on screen, the user_data value read through SPStaticUtils and UserDataHelper, and the
 * records in Jobs.server's store that stored looks up. open ties a row click to the activity it
 * starts, building that activity from the captured intent so its own buttons can be driven.
 */
package com.soltetec.qianliexianform.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.soltetec.qianliexianform.Jobs
import com.soltetec.qianliexianform.Jobs.clickToast
import com.soltetec.qianliexianform.Jobs.confirm
import com.soltetec.qianliexianform.Jobs.type
import com.soltetec.qianliexianform.R
import com.soltetec.qianliexianform.utils.UserDataHelper
import com.soltetec.qianliexianform.utils.tool.SPStaticUtils
import com.yalantis.ucrop.UCropActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File
import java.net.URLEncoder

@RunWith(RobolectricTestRunner::class)
class UserInfoTest {
    /**
     * Jobs.server is evaluated only for its getter's effect and the value is dropped;
     * deleteUserInfo then removes any user left by an earlier test.
     */
    @Before
    fun loggedOut() {
        Jobs.server
        UserDataHelper.getInstance().deleteUserInfo()
    }

    private val app get() = RuntimeEnvironment.getApplication()

    /** 我的账号 as SettingActivity's account row opens it. */
    private fun account() = Robolectric.buildActivity(UserInfoActivity::class.java, Intent(app, UserInfoActivity::class.java)).setup().get()

    /**
     * Clicks a row and builds, with setup run, the activity started by that click from the
     * captured intent; reified T lets T::class.java name the class to build.
     */
    private inline fun <reified T : Activity> Activity.open(row: Int): T {
        findViewById<View>(row).performClick()
        return Robolectric.buildActivity(T::class.java, shadowOf(this).nextStartedActivity).setup().get()
    }

    /**
     * Looks up the server's record for a username; first throws when no user has that name.
     */
    private fun stored(name: String) = Jobs.server.store().users.values.first { it.username == name }

    /**
     * Signing out through the confirm dialog must clear the login and the stored user_data, then
     * start MainActivity, whose avatar shows no initials and one of the two logo images.
     */
    @Test
    fun signOutForgetsTheUserAndMainShowsTheLoggedOutAvatar() {
        Jobs.loggedIn()
        val info = account()
        info.findViewById<View>(R.id.tvSignOut).performClick()
        confirm()
        assertFalse(UserDataHelper.getInstance().isLogin())
        assertEquals("", SPStaticUtils.getString("user_data", ""))
        val next = shadowOf(info).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val avatar = main.findViewById<View>(R.id.ivAvatar)
        assertEquals("", avatar.findViewById<TextView>(R.id.tvNameAvatar).text.toString())
        // createdFromResId tells which resource the ImageView's drawable came from; either logo
        // resource is accepted.
        val shown = shadowOf(avatar.findViewById<android.widget.ImageView>(R.id.ivAvatars).drawable).createdFromResId
        assertTrue(shown == R.mipmap.ic_logo_normal || shown == R.mipmap.ic_logo)
    }

    /**
     * Deleting the account, after confirming, opens an ACTION_VIEW URL whose query passes the
     * session's auth and authkey, each URL-encoded the way the expected string builds them.
     */
    @Test
    fun deleteAccountOpensTheUnsubscribePageWithTheSession() {
        val user = Jobs.loggedIn()
        val info = account()
        info.findViewById<View>(R.id.llDeleteAccount).performClick()
        confirm()
        val page = shadowOf(info).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertTrue(page.dataString!!.endsWith("unsubscribe.php?mod=delete&auth=" + URLEncoder.encode(user.auth) +
                "&authkey=" + URLEncoder.encode(user.authkey)))
    }

    /**
     * The checks come in a fixed order: an empty old password is reported before an empty new one,
     * then a mismatched repeat (newpw7 against newpw8), then a wrong old password gives
     * 修改失败：原密码错误. With secret1 as the old password the change succeeds and the screen finishes.
     * The server then both stores newpw7 and accepts it at login with code 200.
     */
    @Test
    fun changePasswordChecksTheFieldsAndTheServerTakesTheNewOne() {
        val user = Jobs.loggedIn()
        val screen = account().open<ChangePswActivity>(R.id.llChangePsw)
        assertEquals("请输入旧密码", screen.clickToast(R.id.tvConfirm))
        screen.type(R.id.etOldPsw, "wrong9")
        assertEquals("请输入新密码", screen.clickToast(R.id.tvConfirm))
        screen.type(R.id.etNewPsw, "newpw7")
        screen.type(R.id.etRepeatNewPsw, "newpw8")
        assertEquals("密码不一致", screen.clickToast(R.id.tvConfirm))
        screen.type(R.id.etRepeatNewPsw, "newpw7")
        assertEquals("修改失败：原密码错误", screen.clickToast(R.id.tvConfirm))
        screen.type(R.id.etOldPsw, "secret1")
        assertEquals("密码修改成功", screen.clickToast(R.id.tvConfirm))
        assertTrue(screen.isFinishing)
        assertEquals("newpw7", stored(user.member_username!!).password)
        assertEquals(200, Jobs.call("login", "username" to user.member_username, "password" to "newpw7").getIntValue("code"))
    }

    /**
     * A five-digit number is refused on the screen with a toast. The 11-digit 13700137000 is
     * saved, after which the server record, the phone text on the still-open account screen and
     * the user_data string all hold it.
     */
    @Test
    fun phoneIsCheckedSentShownAndKeptAndTheEmailRowSendsItsMail() {
        val user = Jobs.loggedIn()
        val info = account()
        val edit = info.open<EditEmailPhoneActivity>(R.id.llPhone)
        edit.type(R.id.editText, "12345")
        assertEquals("请输入正确的手机号", edit.clickToast(R.id.tvConfirm))
        edit.type(R.id.editText, "13700137000")
        assertEquals("修改成功", edit.clickToast(R.id.tvConfirm))
        assertTrue(edit.isFinishing)
        assertEquals("13700137000", stored(user.member_username!!).phone)
        Jobs.waitFor { info.findViewById<TextView>(R.id.tvPhone).text.toString().takeIf { it == "13700137000" } }
        assertTrue(SPStaticUtils.getString("user_data", "").contains("13700137000"))

        // The toasts are reset after the click and before confirm, so the toast awaited is the one
        // raised after confirming the email dialog.
        assertEquals("发送成功，请查看邮件修改邮箱", info.run {
            findViewById<View>(R.id.llEmail).performClick()
            org.robolectric.shadows.ShadowToast.reset()
            confirm()
            Jobs.waitFor { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() }
        })
    }

    @Test
    fun blockedUsersAreListedAndOneIsUnblockedThereAndAtTheServer() {
        val user = Jobs.loggedIn()
        val blocked = listOf(Jobs.register(), Jobs.register())
        // Both users are blocked through add_user_shield before the list opens, so the list must
        // show both names.
        for (b in blocked) Jobs.call("add_user_shield", "auth" to user.auth, "shield_uid" to b.getString("member_uid"))
        val list = account().open<BlockUserListActivity>(R.id.llBlockList)
        val names = blocked.map { it.getString("member_username") }
        Jobs.waitFor { Jobs.texts(list.window.decorView).takeIf { it.containsAll(names) } }
        // find returns the first RecyclerView under the decor view, and its first child is tapped.
        // The next wait expects names[0] gone and names[1] kept, so the list must show the blocks
        // in the order they were added. The server's block set for the user must then hold only
        // the second uid.
        find(list.window.decorView)!!.getChildAt(0).findViewById<View>(R.id.tvCancelBlock).performClick()
        Jobs.waitFor { Jobs.texts(list.window.decorView).takeIf { names[0] !in it && names[1] in it } }
        val left = Jobs.server.store().blocks[user.member_uid!!.toInt()]!!
        assertEquals(setOf(blocked[1].getIntValue("member_uid")), left)
    }

    /**
     * Depth-first search returning the first RecyclerView found, or null when the tree has none.
     */
    private fun find(v: View): RecyclerView? = v as? RecyclerView
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }

    @Test
    fun aPickedAndCroppedAvatarIsUploadedAndShown() {
        val user = Jobs.loggedIn()
        val info = account()
        val picture = File(app.cacheDir, "pick.jpg")
        // A 40 by 30 JPEG is written to the cache directory as the picked photo.
        picture.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        info.findViewById<View>(R.id.ivAvatar).performClick()
        // The avatar click starts the album for a result; the test answers with RESULT_OK and a
        // one-photo list under keyOfEasyPhotosResult pointing at the JPEG.
        val album = shadowOf(info).nextStartedActivityForResult
        shadowOf(info).receiveResult(album.intent, Activity.RESULT_OK, Intent().putParcelableArrayListExtra(
            "keyOfEasyPhotosResult", arrayListOf(Photo(Uri.fromFile(picture), picture.path))))
        // The photo then goes to a crop screen started for a result. That intent is run in a real
        // UCropActivity, and its own result code and intent are handed back before the waits below
        // look for the new avatar.
        val crop = shadowOf(info).nextStartedActivityForResult
        val cropper = Robolectric.buildActivity(UCropActivity::class.java, crop.intent).setup().get()
        shadowOf(info).receiveResult(crop.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
        // The wait ends once the server record has an avatar. That value must then show up in
        // UserDataHelper's user and in user_data, and the upload store must hold an entry for this
        // uid.
        val avatar = Jobs.waitFor { stored(user.member_username!!).avatar }
        Jobs.waitFor { UserDataHelper.getInstance().userInfo!!.member_avatar?.takeIf { it.contains(avatar) } }
        assertTrue(SPStaticUtils.getString("user_data", "").contains(avatar))
        assertTrue(Jobs.server.store().uploads.values.any { it.uid == user.member_uid!!.toInt() })
    }

    @Test
    fun theEmailRowOfAnAccountWithoutEmailAsksNothing() {
        // With the user's email emptied, the email row must raise no dialog at all.
        Jobs.loggedIn().email = ""
        account().findViewById<View>(R.id.llEmail).performClick()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }
}
