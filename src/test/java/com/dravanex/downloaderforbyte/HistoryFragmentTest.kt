/*
 * Checks MainActivity's history list: row order, the empty layout, and what a row's tap, menu,
 * delete and info buttons do. Each test inserts records through the fragment's VideoViewModel,
 * waits until the paged adapter reports them, then lays the RecyclerView out by hand so rows exist
 * as clickable views. A temporary .mp4 file serves as a file that exists; a path like
 * /gone/clip.mp4 points to none.
 */
package com.dravanex.downloaderforbyte

import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dravanex.downloaderforbyte.activity.PlayVideoActivity
import com.dravanex.downloaderforbyte.dialog.InfoDialog
import com.dravanex.downloaderforbyte.entity.Video
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.io.File

class HistoryFragmentTest : AppTest() {
    /**
     * JUnit creates a new instance per test, so each test gets its own file; the delete test
     * removes it.
     */
    private val file = File.createTempFile("clip", ".mp4")

    /** Puts one record in the history, and returns the row that shows it. */
    private fun addRecord(path: String = file.path, time: Long = 1L, count: Int = 1): View {
        history.videoViewModel.insert(Video("clip.mp4", "", "http://example.com/clip.mp4", path, "", time, path, Video.VIDEO))
        // Inserts finish off the main thread, so the row count is polled; count is the total
        // expected after this insert.
        waitFor { history.adapter.itemCount == count }
        // Views are not laid out on their own here; a 1000 by 1000 layout makes the adapter create
        // rows, and child 0 is the top row.
        history.historyRecyclerView.layout(0, 0, 1000, 1000)
        return history.historyRecyclerView.getChildAt(0)
    }

    /**
     * With newest-first order this is the most recent record, or null when the history is empty.
     */
    private fun stored() = history.adapter.currentList!!.firstOrNull()

    @Test
    fun rowsAppearNewestFirstAndEmptyLayoutOnlyWithout() {
        assertEquals(View.VISIBLE, history.emptyLayout.visibility)
        val row = addRecord()
        assertEquals("clip.mp4", row.findViewById<TextView>(R.id.title).text.toString())
        assertEquals(View.GONE, history.emptyLayout.visibility)
        // Time 2 is later than 1, so this record sorts above the first one.
        addRecord("/newer.mp4", 2L, 2)
        assertEquals("/newer.mp4", stored()!!.path)
    }

    @Test
    fun tapOnMissingFileShowsMessageAndDeletesRecord() {
        // The tap finds no file there, so it shows not_found_video and deletes the record
        // asynchronously.
        addRecord("/gone/clip.mp4").performClick()
        assertEquals(activity.getString(R.string.not_found_video), ShadowToast.getTextOfLatestToast())
        waitFor { stored() == null }
        assertEquals(View.VISIBLE, history.emptyLayout.visibility)
    }

    @Test
    fun tapOnExistingFilePlaysIt() {
        addRecord().performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(PlayVideoActivity::class.java.name, intent.component!!.className)
        assertEquals(file.path, intent.getStringExtra("path"))
    }

    private fun pickMenuItem(row: View, id: Int) {
        row.findViewById<View>(R.id.menu).performClick()
        val popupMenu = ShadowPopupMenu.getLatestPopupMenu()
        // The popup is never drawn, so the item click is handed straight to the listener the
        // fragment set.
        shadowOf(popupMenu).onMenuItemClickListener.onMenuItemClick(popupMenu.menu.findItem(id))
    }

    @Test
    fun copyLinkPutsItOnClipboard() {
        pickMenuItem(addRecord(), R.id.copy_link)
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("http://example.com/clip.mp4", clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals(activity.getString(R.string.copied_to_clipboard), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun shareGivesReadAccessThroughAContentUri() {
        // The file lies under external storage, and the started intent must carry a content Uri
        // for it, not a file path, together with the read grant flag.
        pickMenuItem(addRecord(File(Environment.getExternalStorageDirectory(), "clip.mp4").path), R.id.share)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals("content", intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.scheme)
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    private fun answerDelete(row: View, button: Int) {
        row.findViewById<View>(R.id.delete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
    }

    @Test
    fun deleteAsksAndOnlyYesRemovesRecordAndFile() {
        val row = addRecord()
        // After No, both the file and the record must survive; after Yes, both go, the record only
        // once the delete lands.
        answerDelete(row, DialogInterface.BUTTON_NEGATIVE)
        assertTrue(file.exists())
        assertTrue(stored() != null)
        answerDelete(row, DialogInterface.BUTTON_POSITIVE)
        waitFor { stored() == null }
        assertFalse(file.exists())
    }

    @Test
    fun infoShowsTheRecord() {
        addRecord().findViewById<View>(R.id.info).performClick()
        val dialog = ShadowDialog.getLatestDialog() as InfoDialog
        assertEquals("clip.mp4", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        val message = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
        assertTrue(message.contains("http://example.com/clip.mp4") && message.contains(file.path))
    }

    @Test
    fun updateChangesStoredRecord() {
        addRecord()
        // copy carries only constructor properties, so id is set by hand to make the update hit
        // the stored row.
        val changed = stored()!!.copy(title = "renamed").also { it.id = stored()!!.id }
        history.videoViewModel.update(changed)
        waitFor { stored()?.title == "renamed" }
    }
}
