/*
 * Hosts a two-page subscription pager that stays hidden behind a progress indicator until billing
 * is ready. onCreate registers a BillingObserver with the lifecycle. When onBillingReady is
 * called, it installs ScreenSlidePagerAdapter, whose pages are SubscriptionFragments built from
 * BillingStorage prices. A subscribe click from a fragment is tracked and passed to the observer's
 * BillingProcessor. Activity results are routed to that processor, and onProductPurchased closes
 * the screen.
 */
package com.zenridex.app.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.anjlab.android.iab.v3.BillingProcessor
import com.google.gson.Gson
import com.zenridex.app.R
import com.zenridex.app.model.BillingStorage
import com.zenridex.app.model.entity.Subscription
import com.zenridex.app.presenter.EmptyPresenter
import com.zenridex.app.view.BaseView
import com.zenridex.app.view.fragment.SubscribtionFragmentInteractionListener
import com.zenridex.app.view.fragment.SubscriptionFragment
import com.zenridex.app.view.lifecycle.BillingIteractionListener
import com.zenridex.app.view.lifecycle.BillingObserver
import kotlinx.android.synthetic.main.activity_subscription.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SubscriptionActivity : BaseActivity(), BaseView, BillingIteractionListener,
    SubscribtionFragmentInteractionListener {

    override val presenter: EmptyPresenter = EmptyPresenter(this)

    override val rootView: View
        get() = root

    /**
     * Page count returned by getCount; getItem has explicit cases only for positions 0 and 1.
     */
    private val numPages = 2

    /**
     * Created in onCreate and read by onActivityResult and onClickSubscribe, which rely on it
     * already being initialised.
     */
    lateinit var billingObserver: BillingObserver

    companion object {

        fun start(context: Context) {
            context.startActivity(Intent(context, SubscriptionActivity::class.java))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The result is offered to the billing processor first; super.onActivityResult runs only
        // when handleActivityResult returns true.
        if (billingObserver.billingProcessor?.handleActivityResult(requestCode, resultCode,
                        data)!!) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBillingReady(billingProcessor: BillingProcessor?) {
        // Switches to the main dispatcher because it changes views; the adapter is attached only
        // here, so no page fragment is built before billing is ready.
        launch(Dispatchers.Main) {
            pager.adapter = ScreenSlidePagerAdapter(supportFragmentManager)
            pager.visibility = View.VISIBLE
            progress.visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_subscription)

        billingObserver = BillingObserver(this)
        // Registering lets the observer follow this activity's lifecycle events; it is removed
        // again in onDestroy.
        lifecycle.addObserver(billingObserver)

        ivClose.setOnClickListener {
            onBackPressed()
        }

        // Starting state: the pager is hidden and the progress view shown until onBillingReady
        // swaps them.
        pager.visibility = View.GONE
        progress.visibility = View.VISIBLE

        track("subscription-order", emptyMap())
    }

    override fun onDestroy() {
        super.onDestroy()
        lifecycle.removeObserver(billingObserver)
    }

    override fun onClickSubscribe(subscription: Subscription?) {

        if (subscription != null) {
            // The subscription is serialised to JSON with Gson as the event property; a null
            // subscription skips tracking but still reaches subscribe.
            track("subscription-subscribe-click", mapOf("subscription" to Gson().toJson(subscription)))
        }

        billingObserver.billingProcessor?.subscribe(this, subscription?.id, null)
    }

    override fun onProductPurchased() {
        // Finishing runs on the main dispatcher, closing the screen once a purchase is reported.
        launch(Dispatchers.Main) {
            finish()
        }
    }

    /**
     * Declared inner so getCount can read the activity's numPages.
     */
    inner class ScreenSlidePagerAdapter(fm: FragmentManager)
        : FragmentStatePagerAdapter(fm) {

        override fun getCount(): Int = numPages

        /**
         * Example: position 0 gives id "1year" with the year subscription's monthly price, and
         * position 1 gives "tp_1month" with the month subscription's monthly price.
         */
        override fun getItem(position: Int): Fragment {
            val subscription = when (position) {
                0 -> Subscription("1year",
                        BillingStorage.getInstance().yearSubscriptionMonthlyPrice)

                1 -> Subscription("tp_1month",
                        BillingStorage.getInstance().monthSubscriptionMonthlyPrice)

                else -> {
                    Subscription("1year",
                            BillingStorage.getInstance().monthSubscriptionMonthlyPrice)
                }
            }

            return SubscriptionFragment.newInstance(subscription)
        }
    }
}
