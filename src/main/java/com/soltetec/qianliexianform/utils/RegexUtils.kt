package com.soltetec.qianliexianform.utils

import java.util.regex.Pattern

object RegexUtils {
    private val URL = Pattern.compile("(http|ftp|https)://[a-zA-Z0-9._-]+")

    /** 11 digits starting with 1. */
    fun isMobileSimple(s: CharSequence): Boolean = s.matches(Regex("^1\\d{10}$"))

    fun isEmail(s: CharSequence): Boolean = s.matches(Regex("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$"))

    /** Whether the text holds a bare http, https or ftp address. */
    fun hasUrl(s: String): Boolean = URL.matcher(s).find()
}
