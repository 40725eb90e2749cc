package com.soltetec.qianliexianform.http

import com.alibaba.fastjson.JSONException
import retrofit2.HttpException
import java.io.IOException

/** An error as the user is told of it: message is readable text. */
class ApiException(val code: Int, message: String?) : Exception(message) {
    companion object {
        fun handleException(e: Throwable): ApiException = when (e) {
            is ApiException -> e
            is ServerException -> ApiException(e.code, e.message)
            is HttpException -> ApiException(e.code(), "服务器错误（${e.code()}）")
            is IOException -> ApiException(1001, "网络连接失败，请检查网络")
            is JSONException, is ClassCastException, is NumberFormatException -> ApiException(1002, "数据解析错误")
            else -> ApiException(1000, "未知错误")
        }
    }
}

/** The server answered with a code other than 200; message is its msg. */
class ServerException(val code: Int, message: String?) : RuntimeException(message)

interface ResponseCallback<T>
