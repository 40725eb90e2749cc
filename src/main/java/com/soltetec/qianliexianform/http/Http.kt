/*
 * Builds a single Retrofit service the first time it is asked for and hands that same instance to
 * every caller. Answers come back as plain strings through the scalars converter, or as raw
 * bodies. They are carried by RxJava 2 Observables or by plain Calls. Each method takes its full
 * address through @Url, so the builder's base URL is only what relative addresses would resolve
 * against.
 */
package com.soltetec.qianliexianform.http

import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Url

object Http {
    /**
     * by lazy builds the service once and does so thread-safely. API.BASE_URL is read only at that
     * moment, and Retrofit rejects a base URL that does not end in "/".
     */
    private val instance: ApiService by lazy {
        Retrofit.Builder().baseUrl(API.BASE_URL).client(OkHttpClient())
            .addConverterFactory(ScalarsConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build().create(ApiService::class.java)
    }

    /**
     * The first call pays for building the client and the service.
     */
    fun getService(): ApiService = instance
}

/** Every call is a POST to the full URL given. */
interface ApiService {
    /**
     * The Observable is cold: nothing is sent until it is subscribed, and each new subscription
     * sends the request again.
     */
    @POST
    fun request(@Url url: String, @Body body: RequestBody): Observable<String>

    /**
     * The body arrives unread; whoever consumes it has to close it.
     */
    @POST
    fun getResponseData(@Url url: String, @Body body: RequestBody): Observable<ResponseBody>

    /**
     * A Call sends nothing until execute or enqueue, and each Call can be run only once.
     */
    @POST
    fun callRequest(@Url url: String, @Body body: RequestBody): Call<String>

    /** data: HttpUtils.encodeBody of the JSON params; appid: the package name. */
    @Multipart
    @POST
    fun uploadFiles(@Url url: String, @Part("data") data: String, @Part("appid") appid: String, @Part files: List<MultipartBody.Part?>): Observable<String>

    /**
     * The same multipart request as uploadFiles, returned as a Call instead of an Observable.
     */
    @Multipart
    @POST
    fun callUploadFiles(@Url url: String, @Part("data") data: String, @Part("appid") appid: String, @Part files: List<MultipartBody.Part?>): Call<String>

    /** Form fields; message comes URL-encoded by the caller, null fields are left out. */
    @FormUrlEncoded
    @POST
    fun reply(
        @Url url: String, @Field("module") module: String, @Field("username") username: String?, @Field("uid") uid: String?,
        @Field("tid") tid: String?, @Field("htmlOn") htmlOn: Int, @Field("auth") auth: String?, @Field("authkey") authkey: String?,
        @Field("formhash") formhash: String?, @Field("subject") subject: String, @Field("replysubmit") replysubmit: String,
        @Field("noticeauthor") noticeauthor: String, @Field("message") message: String, @Field("noticetrimstr") noticetrimstr: String,
        @Field("userFile") userFile: String?, @Field("repquote") repquote: String?, @Field("authorId") authorId: String?,
        @Field("apiappid") apiappid: String, @Field("pid") pid: String?, @Field("reply") reply: Int, @Field("usesig") usesig: Int
    ): Observable<String>
}
