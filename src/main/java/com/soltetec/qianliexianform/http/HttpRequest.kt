/*
 * Builds POST requests whose body is the JSON form of paramMap, sent as text/plain. Caller
 * parameters collect in paramMap, and addCommonParams adds auth, device and timing fields at
 * construction and again before each body is built, so time-based values are current when a
 * request is made. asBean, asList and asMsg take the raw string Observable, convert it with
 * RxUtils, apply the schedulers and bind it to lifecycleOwner. The other outputs are a raw
 * Observable, a retrofit Call, an unsent OkHttp Request, and a ResponseBody Observable.
 */
package com.soltetec.qianliexianform.http

import androidx.lifecycle.LifecycleOwner

import com.alibaba.fastjson.JSON
import com.soltetec.qianliexianform.MyApplication
import com.soltetec.qianliexianform.utils.DeviceUtils
import com.soltetec.qianliexianform.utils.UserDataHelper
import com.soltetec.qianliexianform.utils.tool.RxUtils
import com.uber.autodispose.ObservableSubscribeProxy

import io.reactivex.Observable

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

import retrofit2.Call

class HttpRequest(private var paramMap: HashMap<String, Any?> = hashMapOf(), val module: String = "", val lifecycleOwner: LifecycleOwner?, private val url: String = API.BASE_URL) {

    init {
        addCommonParams()
    }

    companion object {
        const val NEED_CACHE = "need_cache"

        @JvmStatic
        fun post(lifecycleOwner: LifecycleOwner, module: String, url: String = API.BASE_URL): HttpRequest {
            return HttpRequest(module = module, lifecycleOwner = lifecycleOwner, url = url)
        }

        @JvmStatic
        fun post(module: String): HttpRequest {
            return HttpRequest(module = module, lifecycleOwner = null)
        }

        @JvmStatic
        fun post(module: String, url: String): HttpRequest {
            return HttpRequest(module = module, lifecycleOwner = null, url = url)
        }

        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun post(params: HashMap<String, out Any?>, lifecycleOwner: LifecycleOwner? = null): HttpRequest {
            // The unchecked cast reuses the caller's map as paramMap, so later param calls and the
            // common fields change that same map.
            return HttpRequest(paramMap = params as HashMap<String, Any?>, lifecycleOwner = lifecycleOwner)
        }
    }

    fun param(key: String, value: String): HttpRequest {
        paramMap[key] = value
        return this
    }

    fun param(key: String, value: Any?): HttpRequest {
        paramMap[key] = value
        return this
    }

    /**
     * Pairs are applied in order, so a key repeated later in the list wins.
     */
    fun param(vararg pair: Pair<String, Any?>): HttpRequest {
        pair.forEach {
            paramMap[it.first] = it.second
        }
        return this
    }

    fun params(map: HashMap<String, Any?>): HttpRequest {
        map.forEach {
            paramMap[it.key] = it.value
        }
        return this
    }

    /**
     * Refreshes the common fields first and returns the live map rather than a copy.
     */
    fun getParams(): HashMap<String, Any?> {
        addCommonParams()
        return paramMap
    }

    /**
     * 返回单个对象
     */
    fun <T> asBean(type: Class<T>): ObservableSubscribeProxy<T> {
        // Order matters here: the response string is converted to the bean, then moved onto
        // schedulers, then tied to the lifecycle.
        return getRequest().compose(RxUtils.rxTranslate2Bean(type)).compose(RxUtils.rxSchedulerHelper())
            .`as`(RxUtils.bindLifecycleOwner(lifecycleOwner))

    }

    /**
     * 返回对象列表
     */
    fun <T> asList(type: Class<T>): ObservableSubscribeProxy<ArrayList<T>> {
        return getRequest().compose(RxUtils.rxTranslate2List(type)).compose(RxUtils.rxSchedulerHelper())
            .`as`(RxUtils.bindLifecycleOwner(lifecycleOwner))
    }

    /**
     * 返回报错信息
     */
    fun asMsg(): ObservableSubscribeProxy<String> {
        return getRequest().compose(RxUtils.rxTranslateMsg()).compose(RxUtils.rxSchedulerHelper())
            .`as`(RxUtils.bindLifecycleOwner(lifecycleOwner))
    }

    /**
     * 返回请求对象
     */
    fun asRequest(): Observable<String> {
        return getRequest()
    }

    /**
     * okhttp请求
     */
    fun responseData(): Request {
        return getResponseData()
    }

    /**
     * okhttp请求
     */
    fun responseData2(): Observable<ResponseBody> {
        return getResponseData2()
    }

    private fun getResponseData(): Request {
        addCommonParams()
        val contentType = "text/plain; charset=utf-8".toMediaTypeOrNull()
        val requestBody = JSON.toJSONString(paramMap).toRequestBody(contentType)
        // Only builds the OkHttp Request; the caller has to execute it with a client.
        return Request.Builder().post(requestBody).url(url).build()
    }

    private fun getResponseData2(): Observable<ResponseBody> {
        addCommonParams()
        val contentType = "text/plain; charset=utf-8".toMediaTypeOrNull()
        val requestBody = JSON.toJSONString(paramMap).toRequestBody(contentType)
        // Same body as getRequest, but the response comes back as a raw ResponseBody instead of a
        // String.
        return Http.getService().getResponseData(url, requestBody)
    }

    /**
     * 返回字符串对象
     */
    private fun getRequest(): Observable<String> {
        addCommonParams()
        val contentType = "text/plain; charset=utf-8".toMediaTypeOrNull()
        val requestBody = JSON.toJSONString(paramMap).toRequestBody(contentType)
        return Http.getService().request(url, requestBody)
    }

    /**
     * 返回Call<String>对象
     */
    fun request(): Call<String> {
        addCommonParams()
        val contentType = "text/plain; charset=utf-8".toMediaTypeOrNull()
        val requestBody = JSON.toJSONString(paramMap).toRequestBody(contentType)
        return Http.getService().callRequest(url, requestBody)
    }

    private fun addCommonParams() {
        // Each call overwrites these keys, so a caller value under the same name never reaches the
        // server.
        paramMap["platform"] = "android"
        paramMap["auth"] = UserDataHelper.instance.userInfo?.auth
        paramMap["authkey"] = UserDataHelper.instance.userInfo?.authkey
        paramMap["app_version"] = "1.0"
        paramMap["open_udid"] = DeviceUtils.getAndroidID()
        // Twelve hours ahead in seconds: 1700000000 becomes 1700043200.
        paramMap["expired_date"] = System.currentTimeMillis() / 1000 + 60 * 60 * 12
        paramMap["appid"] = MyApplication.instance.packageName
        val time = System.currentTimeMillis() / 1000
        // Joins the current seconds timestamp, as text, with the result of HttpUtils.md5 on a
        // fixed input, so the value changes every second.
        paramMap["apiappid"] = time.toString() + HttpUtils.md5("27")
        paramMap["formhash"] = UserDataHelper.instance.userInfo?.formhash
        // When module is blank, no module key is written here, so one set earlier through param is
        // kept.
        if (module.isNotBlank()) {
            paramMap["module"] = module
        }
        // A caller-supplied uid takes priority; otherwise the stored member uid is used, or ""
        // when no user is logged in.
        if (!paramMap.containsKey("uid")) {
            paramMap["uid"] = UserDataHelper.instance.userInfo?.member_uid ?: ""
        }
    }
}
