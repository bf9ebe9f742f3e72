// Stand-in for the in-app billing client (the store's billing service is not rebuilt here). It answers
// unpaid: it owns no subscription, lists the two plans with a price, and a subscribe grants nothing but
// reports a billing error to the handler.
package com.anjlab.android.iab.v3

import android.app.Activity
import android.content.Context
import android.content.Intent

class BillingProcessor(context: Context, licenseKey: String?, private val handler: IBillingHandler) {

    interface IBillingHandler {
        fun onProductPurchased(productId: String, details: TransactionDetails?)
        fun onPurchaseHistoryRestored()
        fun onBillingError(errorCode: Int, error: Throwable?)
        fun onBillingInitialized()
    }

    fun initialize() = handler.onBillingInitialized()

    fun loadOwnedPurchasesFromGoogle(): Boolean = false

    fun listOwnedSubscriptions(): List<String> = emptyList()

    fun getSubscriptionListingDetails(productId: String): SkuDetails? = when (productId) {
        "1year" -> SkuDetails(productId, "USD", 47.99)
        "tp_1month" -> SkuDetails(productId, "USD", 5.99)
        else -> null
    }

    fun subscribe(activity: Activity, productId: String?, developerPayload: String?): Boolean {
        handler.onBillingError(BILLING_RESPONSE_RESULT_ERROR, IllegalStateException("no billing service for $productId"))
        return false
    }

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean = false

    fun release() {}

    companion object {
        const val BILLING_RESPONSE_RESULT_ERROR = 6
    }
}
