package com.dravanex.downloaderforbyte

import android.content.ComponentName
import android.content.Intent
import com.dravanex.downloaderforbyte.activity.MainActivity
import com.dravanex.downloaderforbyte.database.ByteDatabase
import com.dravanex.downloaderforbyte.fragment.HistoryFragment
import com.dravanex.downloaderforbyte.service.DownloadVideoService
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import kotlin.concurrent.thread

/** Starts MainActivity as a user does, with DownloadVideoService bound to it, and ends it after each test. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()
    val history: HistoryFragment
        get() = activity.supportFragmentManager.findFragmentById(R.id.history_fragment) as HistoryFragment

    @Before
    fun launchMain() {
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(DownloadVideoService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent(app, DownloadVideoService::class.java),
            ComponentName(app, DownloadVideoService::class.java), service.onBind(null)
        )
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        ShadowLooper.idleMainLooper()
    }

    /** Runs the main looper while the app's background tasks work, until the condition holds. */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            ShadowLooper.idleMainLooper()
            if (condition()) return
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    /** The history database outlives each test's application: it is emptied for the next test. */
    @After
    fun finish() {
        controller.destroy()
        thread { ByteDatabase.getInstance(activity)!!.clearAllTables() }.join()
    }
}
