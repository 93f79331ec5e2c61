/*
 * Stand-in for Google Mobile Ads, which can't be had here: only the members that the app calls.
 * With no ad network, every load reports, later on the main thread as the real one does, that no
 * ad was filled.
 */
package com.google.android.gms.ads

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View

const val ERROR_CODE_NO_FILL = 3

class AdRequest {
    class Builder {
        fun build() = AdRequest()
    }
}

open class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(errorCode: Int) {}
    open fun onAdOpened() {}
    open fun onAdClicked() {}
    open fun onAdLeftApplication() {}
    open fun onAdClosed() {}
}

class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var adListener: AdListener? = null

    fun loadAd(request: AdRequest) {
        Handler(Looper.getMainLooper()).post { adListener?.onAdFailedToLoad(ERROR_CODE_NO_FILL) }
    }
}

open class RewardedAdLoadCallback {
    open fun onRewardedAdLoaded() {}
    open fun onRewardedAdFailedToLoad(errorCode: Int) {}
}

open class RewardedAdCallback {
    open fun onUserEarnedReward() {}
}

class RewardedAd(context: Context) {
    fun loadAd(request: AdRequest, callback: RewardedAdLoadCallback) {
        Handler(Looper.getMainLooper()).post { callback.onRewardedAdFailedToLoad(ERROR_CODE_NO_FILL) }
    }

    /** Never reached here: no ad ever loads, so there is none to show. */
    fun show(activity: Activity, callback: RewardedAdCallback) {}
}
