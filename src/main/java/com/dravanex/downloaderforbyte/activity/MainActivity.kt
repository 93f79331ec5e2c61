/*
 * Sends a typed link to a bound DownloadVideoService and records each finished download in the
 * history database. Clicks reach the service only after onServiceConnected has stored it; before
 * that, or after a disconnect, they do nothing. Progress comes back as local update_progress
 * broadcasts, which drive the progress views and, on completion, insert a Video through
 * VideoViewModel. The options menu opens the guide or a RemoveAdsDialog, whose callbacks either
 * buy permanent ad removal or earn ten minutes of it from a rewarded ad.
 */
package com.dravanex.downloaderforbyte.activity

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.android.billingclient.api.BillingClient
import com.dravanex.downloaderforbyte.R
import com.dravanex.downloaderforbyte.dialog.RemoveAdsDialog
import com.dravanex.downloaderforbyte.entity.Video
import com.dravanex.downloaderforbyte.service.DownloadVideoService
import com.dravanex.downloaderforbyte.util.SettingUtil
import com.dravanex.downloaderforbyte.viewmodel.VideoViewModel
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.RewardedAd
import com.google.android.gms.ads.RewardedAdCallback
import com.google.android.gms.ads.RewardedAdLoadCallback

class MainActivity : AppCompatActivity(), RemoveAdsDialog.RemoveEvent {
    lateinit var linkEditText: EditText
    lateinit var progressBar: ProgressBar
    lateinit var progressTextView: TextView
    lateinit var videoViewModel: VideoViewModel
    /**
     * Null until the binding connects and again after a disconnect, so every use goes through ?.
     * and early clicks are dropped.
     */
    var downloadVideoService: DownloadVideoService? = null
    /**
     * Set on each Download click and read by the receiver when a completion arrives, to title and
     * fill in the history record.
     */
    var link = ""

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            downloadVideoService = (service as DownloadVideoService.MyBinder).getService()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            downloadVideoService = null
        }
    }

    private val progressReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            progressBar.progress = intent.getIntExtra("progress", 0)
            progressTextView.text = intent.getStringExtra("currentDownload")
            if (intent.getBooleanExtra("fail", false)) {
                Toast.makeText(context, R.string.download_fail, Toast.LENGTH_SHORT).show()
            }
            if (intent.getBooleanExtra("complete", false)) {
                // A completion broadcast must carry path, or !! throws. A path ending in .mp3 is
                // stored as SOUND, and anything else as VIDEO.
                val path = intent.getStringExtra("path")!!
                val type = if (path.endsWith(".mp3")) Video.SOUND else Video.VIDEO
                val title = link.substring(link.lastIndexOf("/") + 1)
                videoViewModel.insert(Video(title, "", link, path, link, System.currentTimeMillis(), path, type))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before any settings are read, so it comes ahead of inflating the layout.
        SettingUtil.init(this)
        setContentView(R.layout.activity_main)
        linkEditText = findViewById(R.id.link)
        progressBar = findViewById(R.id.progress)
        progressTextView = findViewById(R.id.progress_text)
        videoViewModel = ViewModelProviders.of(this).get(VideoViewModel::class.java)
        findViewById<Button>(R.id.download).setOnClickListener {
            link = linkEditText.text.toString()
            downloadVideoService?.setLink(link)
        }
        findViewById<Button>(R.id.cancel).setOnClickListener { downloadVideoService?.cancel() }
        // BIND_AUTO_CREATE creates the service if needed; the binding lasts until onDestroy
        // unbinds it.
        bindService(Intent(this, DownloadVideoService::class.java), connection, Context.BIND_AUTO_CREATE)
        LocalBroadcastManager.getInstance(this).registerReceiver(progressReceiver, IntentFilter("update_progress"))
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(progressReceiver)
        unbindService(connection)
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.guide -> startActivity(Intent(this, GuideActivity::class.java))
            // The activity is both the dialog's context and its RemoveEvent, so the dialog's
            // buttons call the two methods below.
            R.id.remove_ads -> RemoveAdsDialog(this, this).show()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun removeCompletely() {
        // The listener receives the purchased SKUs. Only if they include REMOVE_ADS is removal
        // stored until Long.MAX_VALUE, which isRemoveAds treats as never ending, and recreate
        // rebuilds the screen without ads; otherwise a not_paid toast is shown.
        BillingClient { purchases ->
            if (purchases.contains(REMOVE_ADS)) {
                SettingUtil.removeAdsUntil(Long.MAX_VALUE)
                recreate()
            } else {
                Toast.makeText(this, R.string.not_paid, Toast.LENGTH_SHORT).show()
            }
        }.launchBillingFlow(REMOVE_ADS)
    }

    /**
     * The ad is shown as soon as it loads. Only the reward callback stores ten minutes of removal,
     * counted from the moment of the reward, and a failed load just shows no_ad.
     */
    override fun removeTemporary() {
        val rewardedAd = RewardedAd(this)
        rewardedAd.loadAd(AdRequest.Builder().build(), object : RewardedAdLoadCallback() {
            override fun onRewardedAdLoaded() {
                rewardedAd.show(this@MainActivity, object : RewardedAdCallback() {
                    override fun onUserEarnedReward() {
                        SettingUtil.removeAdsUntil(System.currentTimeMillis() + TEN_MINUTES)
                        recreate()
                    }
                })
            }

            override fun onRewardedAdFailedToLoad(errorCode: Int) {
                Toast.makeText(this@MainActivity, R.string.no_ad, Toast.LENGTH_SHORT).show()
            }
        })
    }

    companion object {
        const val REMOVE_ADS = "remove_ads"
        /**
         * 10 × 60 × 1000 = 600,000 milliseconds; the L keeps the product a Long.
         */
        const val TEN_MINUTES = 10 * 60 * 1000L
    }
}
