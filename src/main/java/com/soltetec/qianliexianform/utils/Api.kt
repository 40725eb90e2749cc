/*
 * Builds key-value parameter maps for requests, each tagged with a "module" entry naming the
 * operation; nothing here sends them.
 */
package com.soltetec.qianliexianform.utils

import java.util.HashMap

object Api {
    fun register(
        account: String,
        password: String,
        email: String,
        phone: String
    ): HashMap<String, Any> =
        hashMapOf(
            "module" to "register",
            "name" to account,
            "password" to password,
            "email" to email,
            "phone" to phone
        )

    /**
     * The value type allows null because deviceToken is stored under "devicetoken" unchanged;
     * "receive" is always the integer 1.
     */
    fun login(
        account: String,
        password: String,
        deviceToken: String?
    ): HashMap<String, Any?> =
        hashMapOf(
            "module" to "login",
            "username" to account,
            "password" to password,
            "loginsubmit" to true,
            "open_udid" to DeviceUtils.getAndroidID(),
            "devicetoken" to deviceToken,
            "receive" to 1
        )

    /**
     * As a getter, every read builds a fresh map, so callers may change one without affecting
     * later reads.
     */
    val homeSection: HashMap<String, Any>
        get() =
        hashMapOf(
            "module" to "forumindex",
            "parent_id" to "0",
            "gid" to "",
            "version" to "4.0"
        )
}
