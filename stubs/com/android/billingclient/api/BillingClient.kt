/*
 * Stand-in for the store's billing library, which can't be had here. With no store, a purchase
 * answers unpaid (no purchases), later on the main thread; only a test's own call sets paid.
 */
package com.android.billingclient.api

import android.os.Handler
import android.os.Looper

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(purchases: List<String>)
}

class BillingClient(private val listener: PurchasesUpdatedListener) {
    fun launchBillingFlow(sku: String) {
        val purchases = if (paid) listOf(sku) else emptyList()
        Handler(Looper.getMainLooper()).post { listener.onPurchasesUpdated(purchases) }
    }

    companion object {
        /** For tests only. */
        var paid = false
    }
}
