/*
 * Gathers form parameters and files, then sends them as one multipart upload through
 * Http.getService(), either as a retrofit Call or as an Observable. The builder methods change
 * this instance and return it, so calls can be chained. Nothing is sent until request or
 * executeUploadObservable runs. At that point each queued file becomes a multipart part, and
 * buildData stamps session and device fields into data, serializes the map to JSON and passes it
 * through HttpUtils.encodeBody.
 */
package com.soltetec.qianliexianform.http

import androidx.lifecycle.LifecycleOwner

import com.alibaba.fastjson.JSONObject
import com.soltetec.qianliexianform.utils.DeviceUtils
import com.soltetec.qianliexianform.utils.UserDataHelper

import io.reactivex.Observable

import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

import retrofit2.Call

class HttpMultiUploadRequest(private var data: HashMap<String, Any?> = hashMapOf()) {

    private var mLifecycleOwner: LifecycleOwner? = null

    /**
     * 文件list
     */
    private val uploadFiles = arrayListOf<Triple<String, File, String>>()

    /**
     * 添加请求参数，如果追加请求则丢弃之前添加的参数
     */
    fun addParams(param: HashMap<String, Any?>): HttpMultiUploadRequest {
        // Replaces the map instead of merging into it, so keys set earlier with addParam or
        // addModule are dropped, and buildData later writes into the caller's own map.
        data = param
        return this
    }

    fun addParam(key: String, value: Any?): HttpMultiUploadRequest {
        data[key] = value
        return this
    }

    fun addModule(module:String):HttpMultiUploadRequest{
        data["module"] = module
        return this
    }

    /**
     * 添加图片  也可以添加其他文件
     */
    fun addUploadFile(type: String = "text/plain", file: File, formName: String = "file"): HttpMultiUploadRequest {
        // Triple order is media type, file, then form field name; both send methods read them back
        // as first, second and third.
        uploadFiles.add(Triple(type, file, formName))
        return this
    }

    fun bindLifecycle(lifecycleOwner: LifecycleOwner): HttpMultiUploadRequest {
        mLifecycleOwner = lifecycleOwner
        return this
    }

    /**
     * 上传接口 方式1
     */
    fun request(): Call<String> {
        val list = arrayListOf<MultipartBody.Part?>()
        uploadFiles.forEach {
            var filePart: MultipartBody.Part? = null
            val requestBody = it.second.asRequestBody(it.first.toMediaTypeOrNull())
            try {
                // The filename is URL-encoded as UTF-8, so a name like "a b.jpg" is sent as
                // "a+b.jpg".
                filePart = MultipartBody.Part.createFormData(it.third, URLEncoder.encode(it.second.name, "UTF-8"), requestBody)
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
            // If encoding threw, filePart is still null and that null is added to the list.
            list.add(filePart)
        }
        return Http.getService()
            .callUploadFiles(API.BASE_URL, buildData(), "com.soltetec.qianliexianform", list)
    }

    /**
     * 上传接口 方式2
     */
    fun executeUploadObservable(): Observable<String> {
        val list = arrayListOf<MultipartBody.Part?>()
        uploadFiles.forEach {
            var filePart: MultipartBody.Part? = null
            val requestBody = it.second.asRequestBody(it.first.toMediaTypeOrNull())
            try {
                filePart = MultipartBody.Part.createFormData(it.third, URLEncoder.encode(it.second.name, "UTF-8"), requestBody)
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
            list.add(filePart)
        }
        return Http.getService()
            .uploadFiles(API.BASE_URL, buildData(), "com.soltetec.qianliexianform", list)
    }

    private fun buildData(): String {
        // These writes go into data itself, so a caller value under any of these keys is
        // overwritten.
        data["app_version"] = "1.0"
        data["platform"] = "android"
        data["auth"] = UserDataHelper.instance.userInfo?.auth
        data["authkey"] = UserDataHelper.instance.userInfo?.authkey
        data["open_udid"] = DeviceUtils.getAndroidID()
        data["medium"] = "web"
        val now = System.currentTimeMillis() / 1000
        // Expiry is twelve hours ahead in seconds: now 1700000000 gives 1700043200.
        data["expired_date"] = now + 60 * 60 * 12
        if (!data.containsKey("uid")) {
            // A uid the caller already set is kept; otherwise the logged-in member uid is used, or
            // "" when no user is stored.
            data["uid"] = UserDataHelper.instance.userInfo?.member_uid ?: ""
        }
        return HttpUtils.encodeBody(JSONObject.toJSONString(data))
    }

}
