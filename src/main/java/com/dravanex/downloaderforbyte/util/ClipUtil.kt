/*
 * Copies text to the system clipboard as plain text, using the text itself as the clip's label.
 */
package com.dravanex.downloaderforbyte.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

object ClipUtil {
    fun setClipboard(context: Context, text: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text))
    }
}
