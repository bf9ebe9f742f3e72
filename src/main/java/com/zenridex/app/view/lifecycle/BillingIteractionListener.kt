/*
 * Callbacks an activity receives from BillingObserver about billing readiness and purchases.
 */
package com.zenridex.app.view.lifecycle

import com.anjlab.android.iab.v3.BillingProcessor

interface BillingIteractionListener {
    fun onBillingReady(billingProcessor: BillingProcessor?)

    fun onProductPurchased()
}
