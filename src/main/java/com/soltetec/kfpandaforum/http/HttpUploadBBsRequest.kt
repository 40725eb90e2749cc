/*
 * Builds and sends a multipart file upload through a chainable builder. Callers fill the params
 * map, set the module, media type, file and form name with addBaseParams, then call
 * executeUploadObservable to get the server's raw string. buildData adds session and device fields
 * to the map and encodes it for the data field, and the file goes as a single part. addBaseParams
 * must supply a file before either execute method runs, and executeUpload also needs bindLifecycle
 * first.
 */
package com.soltetec.kfpandaforum.http

import androidx.lifecycle.LifecycleOwner

import com.alibaba.fastjson.JSONObject
import com.soltetec.qianliexianform.http.API
import com.soltetec.qianliexianform.http.Http
import com.soltetec.qianliexianform.http.HttpUtils
import com.soltetec.qianliexianform.http.ResponseCallback
import com.soltetec.qianliexianform.utils.DeviceUtils
import com.soltetec.qianliexianform.utils.UserDataHelper

import io.reactivex.Observable

import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody

/*
* 上传文件
* http 请求
* */
class HttpUploadBBsRequest(data: HashMap<String, Any?> = HashMap()) {
    //需添加参数
    private var data :HashMap<String, Any?>  = data
    private var mLifecycleOwner: LifecycleOwner? = null
    private var uploadFile: File? = null
    private var mediaType: String = ""
    private var formName: String = ""
    fun addParams(param: HashMap<String, Any?>): HttpUploadBBsRequest {
        // Replaces the whole map, so anything set earlier through the constructor, addParam or
        // addBaseParams is dropped; call it before those.
        data = param
        return this
    }

    fun addParam(key: String, value: Any?): HttpUploadBBsRequest {
        data[key] = value
        return this
    }

    fun addBaseParams(
        module: String,
        type: String = "text/plain",
        file: File?,
        formName: String = "file"
    ): HttpUploadBBsRequest {
        // Only the module goes into the map; the file, type and form name are stored apart and
        // used only when the part is built.
        data["module"] = module
        this.mediaType = type
        this.uploadFile = file
        this.formName = formName
        return this
    }

    fun bindLifecycle(lifecycleOwner: LifecycleOwner): HttpUploadBBsRequest {
        mLifecycleOwner = lifecycleOwner
        return this
    }

    fun executeUpload(callback: ResponseCallback<String>? = null): HttpUploadBBsRequest {
        // Throws unless bindLifecycle was called first.
        if(mLifecycleOwner == null ){
            throw RuntimeException("not bind LifecycleOwner")
        }
        // uploadFile!! throws if no file was set, and toMediaTypeOrNull returns null for an
        // unparsable type such as the default empty string, leaving the body with no content type.
        val requestBodyFile: RequestBody = uploadFile!!.asRequestBody(mediaType.toMediaTypeOrNull())
        val filePart =try {
            MultipartBody.Part.createFormData(
                formName,
                URLEncoder.encode(uploadFile!!.name, "UTF-8"),
                requestBodyFile
            )
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

        return this
    }

    private fun buildData(): String {
        data["app_version"] = "1.0"
        // Uses an empty uid when no user is logged in.
        data["uid"] = UserDataHelper.getInstance().userInfo?.member_uid ?: ""
        data["platform"] = "android"
        data["medium"] = "web"
        // Expiry in seconds, 43200 s (12 hours) ahead: at 1,700,000,000 s it becomes
        // 1,700,043,200.
        data["expired_date"] = System.currentTimeMillis() / 1000 + 43200
        data["platform"] = "android"
        data["app_version"] = "1.0"
        data["open_udid"] = DeviceUtils.getAndroidID()
        data["auth"] = UserDataHelper.getInstance().userInfo?.auth
        data["authkey"] = UserDataHelper.getInstance().userInfo?.authkey
        if (!data.containsKey("uid")) {
            data["uid"] = UserDataHelper.getInstance().userInfo?.member_uid ?: ""
        }
        // The map is serialised to JSON with fastjson, then passed through HttpUtils.encodeBody.
        return HttpUtils.encodeBody(JSONObject.toJSONString(data))
    }


    fun addBaseParams(module: String, file: File?): HttpUploadBBsRequest {
        // Delegates with "text/plain" and the form name "file".
        return addBaseParams(module, type = "text/plain", file = file)
    }

    fun addBaseParams(module: String, type: String, file: File?): HttpUploadBBsRequest {
      return  addBaseParams(module,type,file,formName = "file")
    }
    fun executeUpload(): HttpUploadBBsRequest {
      return  executeUpload(null)
    }

    /** Posts the file and the params; the server's raw answer (forumupload: upload_info.upload_id at the top). */
    fun executeUploadObservable(): Observable<String>? = executeUploadObservable2()

    /** Multipart: data = encoded params, appid, and the file under formName. */
    fun executeUploadObservable2(): Observable<String> {
        // The file name is URL-encoded, so "my pic.jpg" is sent as "my+pic.jpg".
        val part = MultipartBody.Part.createFormData(
            formName, URLEncoder.encode(uploadFile!!.name, "UTF-8"), uploadFile!!.asRequestBody(mediaType.toMediaTypeOrNull())
        )
        // buildData runs on every call and rewrites the session fields in the shared map.
        return Http.getService().uploadFiles(API.BASE_URL, buildData(), "com.soltetec.qianliexianform", listOf(part))
    }

}
