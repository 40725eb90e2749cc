package com.soltetec.qianliexianform

import android.app.Activity
import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.soltetec.qianliexianform.model.UserInfoModel
import com.soltetec.qianliexianform.utils.UserDataHelper
import forumstub.ForumServer
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL

/** What the job tests share: the stand-in forum server, waiting on the app, and reading screens. */
object Jobs {
    /** One stand-in server for the whole run; the app's base-URL setting points at it. */
    val server: ForumServer by lazy {
        ForumServer.start(0).also { System.setProperty("forum.api.url", it.url()) }
    }

    private var users = 0

    /** A user name no earlier test has taken on the shared server. */
    fun newName(prefix: String = "user") = "$prefix${System.nanoTime() % 1_000_000_000}${users++}"

    /** A call straight to the stand-in server (for a test's own setup), answering its envelope. */
    fun call(module: String, vararg params: Pair<String, Any?>): JSONObject {
        val body = JSONObject(HashMap(params.toMap())).fluentPut("module", module).toJSONString()
        val c = URL(server.url()).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "text/plain; charset=utf-8")
        c.outputStream.use { it.write(body.toByteArray()) }
        return JSON.parseObject(c.inputStream.use { it.readBytes().toString(Charsets.UTF_8) })
    }

    /** Registers a user at the stand-in server and answers its login data (auth, member_uid, ...). */
    fun register(name: String = newName(), password: String = "secret1"): JSONObject {
        call("register", "name" to name, "password" to password, "email" to "$name@mail.example", "phone" to "")
        return call("login", "username" to name, "password" to password).getJSONObject("data")
    }

    /** Registers a fresh user and keeps its login in the app, as the app's login does. */
    fun signIn(name: String = newName()): UserInfoModel =
        register(name).toJavaObject(UserInfoModel::class.java).also { UserDataHelper.getInstance().updateUserInfo(it) }

    /** A thread that [author] (login data) posts at the server for a test's setup; answers its tid. */
    fun thread(author: JSONObject, subject: String): String = call("newthread", "auth" to author.getString("auth"),
        "fid" to "2", "subject" to subject, "message" to "$subject 的内容").getJSONObject("data").getString("tid")

    /** Lets the main looper run until [get] gives a value; answers arrive from other threads. */
    fun <T> waitFor(seconds: Int = 30, get: () -> T?): T {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            get()?.let { return it }
            if (System.currentTimeMillis() > end) throw AssertionError("gave up waiting after $seconds s")
            Thread.sleep(20)
        }
    }

    /** The visible texts under [v], in order, as a user reads them. */
    fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOfNotNull(v.text?.toString()?.trim()?.takeIf { it.isNotEmpty() })
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** Clicks [id] and answers the toast it brings, waiting for the server when it asks it. */
    fun Activity.clickToast(id: Int): String {
        ShadowToast.reset()
        findViewById<View>(id).performClick()
        return waitFor { ShadowToast.getTextOfLatestToast() }
    }

    /** Registers a fresh user and stores its login through the app's own UserDataHelper. */
    fun loggedIn(name: String = newName()): UserInfoModel =
        register(name).toJavaObject(UserInfoModel::class.java).also { UserDataHelper.getInstance().updateUserInfo(it) }

    /** Answers 确定 on the latest confirm popup. */
    fun confirm() {
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
