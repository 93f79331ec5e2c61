/*
 * Builds the default download folder path: Downloader inside the shared public Downloads
 * directory.
 */
package com.dravanex.downloaderforbyte.util

import android.os.Environment
import java.io.File

object StringUtil {
    fun defaultFolder(): String {
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        return File(downloads, "Downloader").absolutePath
    }
}
