package com.soltetec.qianliexianform.model

/** The logged-in user as the login answer gives it; kept as JSON by UserDataHelper. */
data class UserInfoModel(
    var member_uid: String? = null,
    var member_username: String? = null,
    var member_avatar: String? = null,
    var auth: String? = null,
    var authkey: String? = null,
    var formhash: String? = null,
    var email: String? = null,
    var phone: String? = null,
    var grouptitle: String? = null,
    var credits: String? = null,
    var uid: String? = null
)
