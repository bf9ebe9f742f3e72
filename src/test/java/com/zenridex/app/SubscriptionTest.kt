/*
 * Checks the subscription screen against the BillingProcessor from the stubs tree, which lists
 * both plans with prices, owns nothing and answers a subscribe with a billing error. open()
 * settles the screen so billing has initialised. plans() maps each SubscriptionFragment's plan id,
 * read from its "subscription" argument, to that fragment's view. The last test triggers the
 * purchase callback itself, then returns to a main screen opened earlier to check that the chart
 * limit no longer applies.
 */
package com.zenridex.app

import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.pixplicity.easyprefs.library.Prefs
import com.zenridex.app.model.BillingStorage
import com.zenridex.app.model.Settings
import com.zenridex.app.model.entity.Subscription
import com.zenridex.app.view.activity.MainActivity
import com.zenridex.app.view.activity.SubscriptionActivity
import com.zenridex.app.view.activity.TChartActivity
import com.zenridex.app.view.fragment.SubscriptionFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SubscriptionTest {

    @Before
    fun setUp() {
        returningUser()
    }

    private fun open() = Robolectric.buildActivity(SubscriptionActivity::class.java).setup().get().also { settle(it) }

    /**
     * Every plan page needs a created view, because requireView throws for a fragment whose view
     * does not exist yet.
     */
    private fun plans(activity: SubscriptionActivity) = activity.supportFragmentManager.fragments
        .filterIsInstance<SubscriptionFragment>()
        .associate { (it.requireArguments().getSerializable("subscription") as Subscription).id to it.requireView() }

    @Test
    fun showsTheTwoPlansWithTheirMonthlyPricesOnceBillingIsReady() {
        val activity = open()
        // The progress indicator hides and the pager shows once billing has initialised.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progress).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.pager).visibility)
        assertEquals(2, activity.findViewById<ViewPager>(R.id.pager).adapter!!.count)
        val plans = plans(activity)
        // The listing gives 47.99 USD a year and 5.99 a month. The expected texts, USD 3 and USD
        // 5, are whole monthly amounts with the fraction dropped.
        assertEquals("USD 3 per month", plans.getValue("1year").findViewById<TextView>(R.id.tvPrice).text.toString())
        assertEquals("USD 5 per month", plans.getValue("tp_1month").findViewById<TextView>(R.id.tvPrice).text.toString())
        // The year plan's monthly price is also stored as JSON under tp_billing_data.
        assertTrue(Prefs.getString("tp_billing_data", "").contains("\"yearSubscriptionMonthlyPrice\":\"USD 3\""))

        activity.findViewById<View>(R.id.ivClose).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun subscribeStaysUnpaid() {
        val activity = open()
        // Subscribe gets a billing error back, so the screen stays open and the user is not marked
        // as subscribed.
        plans(activity).getValue("1year").findViewById<View>(R.id.btnSubscribe).performClick()
        settle(activity)
        assertFalse(activity.isFinishing)
        assertFalse(BillingStorage.getInstance().isSubscribed)
    }

    @Test
    fun purchaseSubscribesClosesAndLetsTheSixthChartOpen() {
        // The main screen is opened first and kept, so its list is the one used later to check the
        // subscription.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { settle(it) }
        val subscription = open()
        // The billing client reports a purchase; the stand-in never does.
        subscription.billingObserver.onProductPurchased("1year", null)
        settle(subscription)
        assertTrue(subscription.isFinishing)
        assertTrue(Prefs.getString("tp_billing_data", "").contains("\"isSubscribed\":true"))

        // With five earlier chart opens, this click is the sixth, which would open the
        // subscription screen for a user who has not subscribed. Because the user is now
        // subscribed, it opens the chart.
        Settings.getInstance().cntOpenChart = 5
        val card = main.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvPrediction).findViewHolderForAdapterPosition(0)!!
        card.itemView.findViewById<View>(R.id.btnShowChart).performClick()
        assertEquals(TChartActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
