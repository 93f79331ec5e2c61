/*
 * Shows one history record: its title, then its web URL, its download time as a Date and its file
 * path, formatted into info_message.
 */
package com.dravanex.downloaderforbyte.dialog

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.dravanex.downloaderforbyte.R
import com.dravanex.downloaderforbyte.entity.Video
import java.util.Date

class InfoDialog(context: Context, video: Video) : AlertDialog(context) {
    init {
        setTitle(video.title)
        setMessage(context.getString(R.string.info_message, video.web_url, Date(video.download_time), video.path))
    }
}
