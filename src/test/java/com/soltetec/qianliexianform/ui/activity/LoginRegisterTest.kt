/*
 * Walks the login and registration screens through their validation toasts and checks the server
 * store and UserDataHelper after each real submit. Before each test the server exists and no user
 * is stored. clickToast and type come from Jobs. Each assertion expects the toast that the named
 * button produces for what has been typed so far, so the checks must stay in this order: agreement
 * box, username, password, then credentials.
 */
package com.soltetec.qianliexianform.ui.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.soltetec.qianliexianform.Jobs
import com.soltetec.qianliexianform.Jobs.clickToast
import com.soltetec.qianliexianform.Jobs.type
import com.soltetec.qianliexianform.R
import com.soltetec.qianliexianform.utils.UserDataHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginRegisterTest {
    @Before
    fun loggedOut() {
        Jobs.server
        // Clearing the stored user means isLogin is false at the start, so any stored user can
        // only come from this test's login.
        UserDataHelper.getInstance().deleteUserInfo()
    }

    /** The login screen as MainActivity's avatar opens it for a logged-out user. */
    private fun loginScreen(): LoginActivity {
        // The needBack extra is set to match how MainActivity's avatar opens this screen.
        val intent = Intent(RuntimeEnvironment.getApplication(), LoginActivity::class.java).putExtra("needBack", true)
        return Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
    }

    @Test
    fun logInStoresTheUserAndOpensMainWithTheAvatar() {
        val name = Jobs.newName()
        Jobs.register(name, "secret1")
        val login = loginScreen()
        // The agreement box starts ticked, so this first click unticks it and the next click ticks
        // it again.
        login.findViewById<View>(R.id.ivCheck).performClick()
        assertEquals("请勾选同意《隐私政策》和《服务条款》", login.clickToast(R.id.tvLogin))
        login.findViewById<View>(R.id.ivCheck).performClick()
        assertEquals("用户名为空", login.clickToast(R.id.tvLogin))
        login.type(R.id.etPhone, name)
        assertEquals("密码为空", login.clickToast(R.id.tvLogin))
        login.type(R.id.etPsw, "wrong1")
        // The server's text follows the 登录失败： prefix, and nothing is stored after a failed login.
        assertEquals("登录失败：用户名或密码错误", login.clickToast(R.id.tvLogin))
        assertTrue(!UserDataHelper.getInstance().isLogin())

        login.type(R.id.etPsw, "secret1")
        assertEquals("登录成功", login.clickToast(R.id.tvLogin))
        val next = Jobs.waitFor { shadowOf(login).nextStartedActivity }
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(login.isFinishing)
        val stored = Jobs.server.store().users.values.first { it.username == name }
        assertEquals(stored.auth, UserDataHelper.getInstance().userInfo!!.auth)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val avatar = main.findViewById<View>(R.id.ivAvatar).findViewById<TextView>(R.id.tvNameAvatar)
        // The avatar letter is the first character of the username.
        assertEquals(name.take(1), avatar.text.toString())
    }

    @Test
    fun registerCreatesAnAccountThatCanLogIn() {
        val login = loginScreen()
        login.findViewById<View>(R.id.tvRegister).performClick()
        val intent = shadowOf(login).nextStartedActivity
        val register = Robolectric.buildActivity(RegisterActivity::class.java, intent).setup().get()
        assertEquals("用户名为空", register.clickToast(R.id.tvRegister))
        val name = Jobs.newName()
        register.type(R.id.etAccount, name)
        register.type(R.id.etPsw, "secret2")
        register.type(R.id.etEmail, "not-a-mail")
        register.type(R.id.etPhone, "13800138000")
        // Email is checked before phone: with a bad email and a valid phone, only the email toast
        // appears.
        assertEquals("请输入正确的邮箱", register.clickToast(R.id.tvRegister))
        register.type(R.id.etEmail, "$name@mail.example")
        // Five digits fail the phone check, while the eleven-digit number below passes it.
        register.type(R.id.etPhone, "12345")
        assertEquals("请输入正确的手机号", register.clickToast(R.id.tvRegister))
        register.type(R.id.etPhone, "13800138000")
        assertEquals("注册成功，请登录", register.clickToast(R.id.tvRegister))
        assertTrue(register.isFinishing)
        assertEquals("$name@mail.example", Jobs.server.store().users.values.first { it.username == name }.email)
        assertEquals(name, Jobs.call("login", "username" to name, "password" to "secret2")
            .getJSONObject("data").getString("member_username"))

        // The same intent builds a second screen; registering the taken username is refused with
        // the server's text, and the screen stays open.
        val again = Robolectric.buildActivity(RegisterActivity::class.java, intent).setup().get()
        again.type(R.id.etAccount, name)
        again.type(R.id.etPsw, "other3")
        again.type(R.id.etEmail, "other@mail.example")
        again.type(R.id.etPhone, "13900139000")
        assertEquals("注册失败：该用户名已被注册", again.clickToast(R.id.tvRegister))
        assertTrue(!again.isFinishing)
    }
}
