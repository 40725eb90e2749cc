/*
 * Drives real requests from the app's HTTP layer against Jobs.server and checks what comes back.
 * register and login both go through Api, request and RxUtils.rxTranslate2Bean to turn a reply
 * into a UserInfoModel. login then runs through transform on a resumed lifecycle owner and stores
 * the user through UserDataHelper, and loggedIn waits until that stored user carries the expected
 * name. Tests that build an HttpRequest directly depend on that stored user, since the auth
 * parameter is read from it.
 */
package com.soltetec.qianliexianform.http

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.soltetec.qianliexianform.Jobs
import com.soltetec.qianliexianform.model.UserInfoModel
import com.soltetec.qianliexianform.utils.Api
import com.soltetec.qianliexianform.utils.UserDataHelper
import com.soltetec.qianliexianform.utils.request
import com.soltetec.qianliexianform.utils.subscribeTo
import com.soltetec.qianliexianform.utils.tool.RxUtils
import com.soltetec.qianliexianform.utils.transform
import com.soltetec.qianliexianform.utils.transformMsg
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's request path (Api, HttpRequest, RxUtils, transform, subscribeTo) against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class HttpRequestTest {
    /**
     * Touching Jobs.server in the constructor makes the server exist before any request in a test
     * is built.
     */
    init {
        // The stand-in server, with the app pointed at it.
        Jobs.server
    }
    /**
     * Set to RESUMED up front, so the lifecycle handed to transform and transformMsg is already in
     * its resumed state when they subscribe.
     */
    private val owner = object : LifecycleOwner {
        override val lifecycle = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
    }

    /**
     * blockingFirst makes registration finish before the caller goes on, unlike login, which
     * returns at once and stores its user later.
     */
    private fun register(name: String): UserInfoModel = Api.register(name, "secret", "$name@mail.example", "").request()
        .compose(RxUtils.rxTranslate2Bean(UserInfoModel::class.java)).blockingFirst()

    /** As the login screen does it. */
    private fun login(name: String, password: String, onError: (ApiException) -> Unit = { fail(it.message) }) =
        Api.login(name, password, "").request().compose(RxUtils.rxTranslate2Bean(UserInfoModel::class.java))
            .transform(owner).subscribeTo(onError, onSubscribe = {}) { UserDataHelper.getInstance().updateUserInfo(it) }

    private fun loggedIn(name: String) = Jobs.waitFor { UserDataHelper.getInstance().userInfo?.takeIf { it.member_username == name } }

    @Test
    fun loginStoresTheUserAndTheNextRequestCarriesItsAuth() {
        val name = Jobs.newName()
        register(name)
        login(name, "secret")
        // The auth read here comes from the user that login stored; the new request must pick it
        // up by itself without being handed it.
        val auth = loggedIn(name).auth
        val request = HttpRequest.post("add_member_device").param("devicetoken", "token")
        assertEquals(auth, request.getParams()["auth"])
        var key: String? = null
        // The server answers this one only for a logged-in caller.
        request.asMsg().subscribeTo { key = it }
        assertEquals("device_add_succeed", Jobs.waitFor { key })
    }

    @Test
    fun aCallGoesToTheUrlTheRequestWasMadeWith() {
        val url = Jobs.server.url() + "other"
        assertEquals(url, HttpRequest.post("forumindex", url).request().request().url.toString())
    }

    @Test
    fun aServerFailureReachesTheCallerAsApiExceptionWithTheServersText() {
        val name = Jobs.newName()
        register(name)
        var error: ApiException? = null
        login(name, "wrong") { error = it }
        assertEquals("用户名或密码错误", Jobs.waitFor { error }.message)
    }

    @Test
    fun transformMsgHandsOnTheMessageKey() {
        val other = register(Jobs.newName())
        val name = Jobs.newName()
        register(name)
        login(name, "secret")
        loggedIn(name)
        var key: String? = null
        HttpRequest.post("add_user_shield").param("shield_uid", other.member_uid).param("type", "add")
            .asRequest().transformMsg(owner).subscribeTo { key = it }
        assertEquals("add_shieldmember_success", Jobs.waitFor { key })
    }
}
