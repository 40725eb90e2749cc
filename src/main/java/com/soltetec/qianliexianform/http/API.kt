package com.soltetec.qianliexianform.http

/** Where every API call is posted; the JVM system property forum.api.url points it elsewhere. */
object API {
    val BASE_URL: String
        get() = System.getProperty("forum.api.url") ?: "https://www.forum.example/api/"
}
