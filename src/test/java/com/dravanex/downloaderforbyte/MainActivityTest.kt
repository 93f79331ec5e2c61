/*
 * Drives MainActivity end to end. A MockWebServer serves what the download service fetches, and
 * tests check the folder, the history, the progress views and toasts. Menu actions use real
 * MenuItems, inflated into a PopupMenu that is never shown and passed to onOptionsItemSelected.
 * The ad tests rely on rewarded ads that never load and on a billing answer that follows
 * BillingClient.paid, which tearDown resets so a purchase cannot leak into later tests.
 */
package com.dravanex.downloaderforbyte

import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.android.billingclient.api.BillingClient
import com.dravanex.downloaderforbyte.activity.GuideActivity
import com.dravanex.downloaderforbyte.dialog.RemoveAdsDialog
import com.dravanex.downloaderforbyte.fragment.IntroduceFragment
import com.dravanex.downloaderforbyte.util.SettingUtil
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.TimeUnit

class MainActivityTest : AppTest() {
    private val server = MockWebServer()

    @After
    fun tearDown() {
        server.shutdown()
        BillingClient.paid = false
    }

    private fun menuItem(id: Int): MenuItem {
        val popupMenu = PopupMenu(activity, View(activity))
        popupMenu.menuInflater.inflate(R.menu.main, popupMenu.menu)
        return popupMenu.menu.findItem(id)
    }

    private fun download(link: String) {
        activity.findViewById<EditText>(R.id.link).setText(link)
        activity.findViewById<Button>(R.id.download).performClick()
    }

    /**
     * listFiles returns null while the folder does not exist, and orEmpty turns that into no
     * files.
     */
    private fun folderFiles() = File(SettingUtil.folder).listFiles().orEmpty()

    /** The app's start, as the README runs it: prints what MainActivity's screen shows. */
    @Test
    fun start() {
        assertTrue(activity.supportActionBar!!.isShowing)
        for (id in listOf(R.id.link, R.id.download, R.id.cancel, R.id.progress, R.id.progress_text, R.id.history)) {
            assertTrue(activity.findViewById<View>(id).isShown)
        }
        printScreen(activity.window.decorView, "")
    }

    private fun printScreen(view: View, indent: String) {
        // Hidden views and their subtrees are skipped; TextViews also print their text, and each
        // level indents two more spaces.
        if (view.visibility != View.VISIBLE) return
        println(indent + view.javaClass.simpleName + ((view as? TextView)?.let { " \"${it.text}\"" } ?: ""))
        if (view is ViewGroup) for (i in 0 until view.childCount) printScreen(view.getChildAt(i), "$indent  ")
    }

    @Test
    fun downloadsLinkIntoFolderAndHistory() {
        // 10,000 bytes of value 7; the saved file must have exactly that length and sit in
        // SettingUtil.folder.
        server.enqueue(MockResponse().setBody(Buffer().write(ByteArray(10_000) { 7 })))
        download(server.url("/files/clip.mp4").toString())
        val adapter = history.adapter
        waitFor { adapter.currentList?.size == 1 }
        val video = adapter.currentList!![0]!!
        assertEquals("clip.mp4", video.title)
        assertEquals(10_000L, File(video.path).length())
        assertEquals(File(SettingUtil.folder), File(video.path).parentFile)
        assertEquals(100, activity.findViewById<ProgressBar>(R.id.progress).progress)
        server.enqueue(MockResponse().setBody("x"))
        // A query string follows the name, yet the saved file must still end in .mp4; this newer
        // record is at index 0.
        download(server.url("/clip.mp4?x=1").toString())
        waitFor { adapter.currentList?.size == 2 }
        assertTrue(adapter.currentList!![0]!!.path.endsWith(".mp4"))
    }

    @Test
    fun emptyLinkOrErrorStatusShowsFailure() {
        // An empty link fails at once, giving one toast after the looper runs; the 404 must then
        // add a second.
        download("")
        ShadowLooper.idleMainLooper()
        assertEquals(activity.getString(R.string.download_fail), ShadowToast.getTextOfLatestToast())
        server.enqueue(MockResponse().setResponseCode(404))
        download(server.url("/clip.mp4").toString())
        waitFor { ShadowToast.shownToastCount() == 2 }
    }

    @Test
    fun cancelLeavesNoFile() {
        // 400,000 bytes sent 8192 at a time every 50 ms is about 49 chunks, or roughly 2.4
        // seconds, leaving time to cancel mid-download.
        server.enqueue(MockResponse().setBody(Buffer().write(ByteArray(400_000)))
            .throttleBody(8192, 50, TimeUnit.MILLISECONDS))
        download(server.url("/big.mp4").toString())
        // Once progress text appears, the partly written file must be the only one in the folder.
        waitFor { activity.findViewById<TextView>(R.id.progress_text).text.isNotEmpty() }
        assertEquals(1, folderFiles().size)
        activity.findViewById<Button>(R.id.cancel).performClick()
        waitFor { folderFiles().isEmpty() }
        assertEquals(null, history.adapter.currentList?.firstOrNull())
    }

    @Test
    fun menuOpensGuideWithItsPages() {
        activity.onOptionsItemSelected(menuItem(R.id.guide))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(GuideActivity::class.java.name, intent.component!!.className)
        val guide = Robolectric.buildActivity(GuideActivity::class.java, intent).setup().get()
        // Moving to page 1 makes the pager create it; its text must be the second
        // guide_description entry.
        guide.findViewById<ViewPager>(R.id.pager).currentItem = 1
        val page = guide.supportFragmentManager.fragments.filterIsInstance<IntroduceFragment>().first { it.index == 1 }
        assertEquals("Paste it into Downloader and tap Download.", page.descriptionTextView.text.toString())
        waitFor { page.guideImageView.drawable != null }
    }

    private fun removeAdsDialog(buttonId: Int) {
        activity.onOptionsItemSelected(menuItem(R.id.remove_ads))
        val dialog = ShadowDialog.getLatestDialog() as RemoveAdsDialog
        dialog.findViewById<View>(buttonId).performClick()
        // Every dialog button closes it; the looper then runs so posted ad and billing answers
        // arrive.
        assertFalse(dialog.isShowing)
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun removeAdsDialogKeepsAdsUnlessPaid() {
        assertEquals(View.VISIBLE, history.adView.visibility)
        removeAdsDialog(R.id.close)
        // No rewarded ad ever loads, so this ends at the no_ad toast and grants nothing.
        removeAdsDialog(R.id.remove_10)
        assertEquals(activity.getString(R.string.no_ad), ShadowToast.getTextOfLatestToast())
        removeAdsDialog(R.id.remove_completely)
        assertEquals(activity.getString(R.string.not_paid), ShadowToast.getTextOfLatestToast())
        assertFalse(SettingUtil.isRemoveAds())

        // Now the billing answer contains remove_ads, so removal is stored and the recreated
        // activity hides the ad view.
        BillingClient.paid = true
        removeAdsDialog(R.id.remove_completely)
        assertTrue(SettingUtil.isRemoveAds())
        assertEquals(View.GONE, history.adView.visibility)
    }
}
