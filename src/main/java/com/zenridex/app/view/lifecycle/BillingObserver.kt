/*
 * Ties a billing processor to the activity lifecycle. On ON_CREATE it requires the activity to
 * implement BillingIteractionListener, then builds and initializes the processor on the IO
 * dispatcher. After initialization it writes the subscription state to BillingStorage, caches
 * monthly price strings if they are missing, and calls onBillingReady. Purchases, restored history
 * and error code 3 also update BillingStorage's isSubscribed flag, and errors are reported through
 * activity.track. Coroutines run in the activity's coroutine context, and ON_DESTROY releases the
 * processor and drops the listener.
 */
package com.zenridex.app.view.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.TransactionDetails
import com.zenridex.app.model.BillingStorage
import com.zenridex.app.view.activity.BaseActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class BillingObserver(val activity: BaseActivity) : LifecycleObserver,
    BillingProcessor.IBillingHandler, CoroutineScope {

    private val billingStorage = BillingStorage.getInstance()
    /**
     * Launches inherit the activity's context, so they are bound to whatever job it carries.
     */
    override val coroutineContext: CoroutineContext = activity.coroutineContext
    private var billingIteractionListener: BillingIteractionListener? = null
    var billingProcessor: BillingProcessor? = null

    override fun onBillingError(errorCode: Int, error: Throwable?) {
        // Codes 1, 6, 7, 8 and all others are tracked the same way; only code 3 also changes
        // stored state.
        when (errorCode) {
            1, 6, 7, 8 -> activity.track(
                "billing-error",
                mapOf<String, String>(
                    "code" to errorCode.toString(),
                    "message" to error?.message.toString()
                )
            )
            // Billing unavailable: the user is treated as subscribed
            3 -> {
                activity.track(
                    "billing-error",
                    mapOf<String, String>(
                        "code" to errorCode.toString(),
                        "message" to error?.message.toString()
                    )
                )
                BillingStorage.getInstance().isSubscribed = true
                BillingStorage.getInstance().save()
            }
            else -> activity.track(
                "billing-error",
                mapOf<String, String>(
                    "code" to errorCode.toString(),
                    "message" to error?.message.toString()
                )
            )
        }
    }

    override fun onBillingInitialized() {
        // Order matters: subscription state is saved first, then prices, then the listener is
        // notified.
        launch(Dispatchers.IO) {
            checkSubscription()
            // Listings are fetched only while either cached price is empty, so once both are
            // saved, later starts skip the lookup.
            if (billingStorage.monthSubscriptionMonthlyPrice.isEmpty() || billingStorage.yearSubscriptionMonthlyPrice.isEmpty()) {
                val yearSDetails = billingProcessor?.getSubscriptionListingDetails("1year")
                val monthSDetails = billingProcessor?.getSubscriptionListingDetails("tp_1month")
                if (yearSDetails == null || monthSDetails == null) {
                    launch(Dispatchers.Main) {

                    }
                    // Returns before onBillingReady, so the listener is not notified on this
                    // start.
                    return@launch
                }
                // The yearly plan is shown as its price per month
                billingStorage.yearSubscriptionMonthlyPrice =
                    "${yearSDetails.currency} " + (yearSDetails.priceValue / 12).toInt()
                billingStorage.monthSubscriptionMonthlyPrice =
                    "${yearSDetails.currency} " + monthSDetails.priceValue.toInt()
                billingStorage.save()
            }
            // Called on the IO dispatcher, so the listener must switch threads for any UI work.
            billingIteractionListener?.onBillingReady(billingProcessor)
        }

    }


    private fun initBillingProcessor() {
        launch(Dispatchers.IO) {
            // Until this runs, billingProcessor is null and every ?. call on it is skipped.
            billingProcessor = BillingProcessor(
                activity,
                "GOOGLE_PLAY_LICENSE_KEY_PLACEHOLDER",
                this@BillingObserver
            )

            billingProcessor?.initialize()
        }

    }

    private fun checkSubscription() {
        // Owned purchases are reloaded before listing, so the flag follows what was just fetched;
        // a null processor gives a null list and sets false.
        billingProcessor?.loadOwnedPurchasesFromGoogle()
        val subscriptions = billingProcessor?.listOwnedSubscriptions()
        // Any owned subscription counts, whatever its product id.
        if (subscriptions.isNullOrEmpty())
            billingStorage.isSubscribed = false
        else
            billingStorage.isSubscribed = true
        BillingStorage.getInstance().save()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        if (activity is BillingIteractionListener) {
            billingIteractionListener = activity
        } else {
            throw RuntimeException("$activity must implement BillingIteractionListener")
        }

        // Runs after the listener is set, so onBillingInitialized can already notify it.
        initBillingProcessor()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        if (billingProcessor != null)
            billingProcessor!!.release()

        // Cleared so callbacks arriving after destroy reach no listener.
        billingIteractionListener = null
    }

    override fun onProductPurchased(productId: String, details: TransactionDetails?) {
        activity.track("subscription-purchased", mapOf("product-id" to productId))
        // Set for any productId, before the listener is told.
        BillingStorage.getInstance().isSubscribed = true
        BillingStorage.getInstance().save()
        billingIteractionListener?.onProductPurchased()
    }

    override fun onPurchaseHistoryRestored() {
        // Recomputes the flag from owned subscriptions but does not notify the listener.
        checkSubscription()
    }
}
