package com.soltetec.qianliexianform.http

import android.util.Base64
import java.security.MessageDigest

object HttpUtils {
    /** Lowercase hex MD5 of the UTF-8 text. */
    fun md5(s: String): String = HexDump.toHexString(MD5Util.md5(s))

    /** The upload params as sent in the multipart "data" part: Base64 of the UTF-8 JSON text. */
    fun encodeBody(json: String): String = Base64.encodeToString(json.toByteArray(), Base64.NO_WRAP)
}

object MD5Util {
    fun md5(s: String): ByteArray = MessageDigest.getInstance("MD5").digest(s.toByteArray())
}

object HexDump {
    fun toHexString(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it) }
}
