package com.soltetec.qianliexianform.utils

import android.content.ContentResolver
import android.net.Uri
import java.io.File

object UriUtils {
    /** The file behind a file:// uri; null for any other uri. */
    fun uri2File(uri: Uri?): File? =
        if (uri?.scheme == ContentResolver.SCHEME_FILE) uri.path?.let { File(it) } else null
}
