package com.soltetec.qianliexianform.utils

import java.io.InputStream
import java.nio.charset.Charset

object FileUtils {
    /** Reads the whole stream and closes it. */
    fun inputStream2String(input: InputStream, charset: String): String =
        input.use { String(it.readBytes(), Charset.forName(charset)) }
}
