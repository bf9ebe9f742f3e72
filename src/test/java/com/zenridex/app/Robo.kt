package com.zenridex.app

import android.app.Activity
import android.os.Looper
import com.zenridex.app.model.BillingStorage
import com.zenridex.app.model.BrokerStorage
import com.zenridex.app.model.PredictionStorage
import com.zenridex.app.model.Settings
import com.zenridex.app.view.activity.MainActivity
import org.robolectric.Shadows.shadowOf
import quoteserver.QuoteServer

/** The quote replacement, started once for the test JVM, with ApiService pointed at it. */
object Quotes {
    val server: QuoteServer by lazy {
        QuoteServer(0).also { System.setProperty("quotes.baseUrl", it.baseUrl()) }
    }
}

/** Runs the main looper until the screen's loads (the presenter's IO work) have finished. */
fun settle(activity: Activity, timeoutMillis: Long = 60_000) {
    val end = System.nanoTime() + timeoutMillis * 1_000_000
    do {
        shadowOf(Looper.getMainLooper()).idle()
        val job = (activity as? MainActivity)?.loadPredictionsJob
        if (activity !is MainActivity || job?.isCompleted == true) break
        Thread.sleep(20)
    } while (System.nanoTime() < end)
    shadowOf(Looper.getMainLooper()).idle()
}

/** Puts the shared storages back to a returning user's defaults: the intro seen, nothing else. */
fun resetStorage() {
    with(Settings.getInstance()) {
        introShown = true; mainPageOpenCnt = 0; cntOpenChart = 0; rateAppShown = false; countOpenAnalizer = 0
    }
    with(BillingStorage.getInstance()) {
        isSubscribed = false; yearSubscriptionMonthlyPrice = ""; monthSubscriptionMonthlyPrice = ""
    }
    with(BrokerStorage.getInstance()) { currentBroker = null; brokers = ArrayList() }
    PredictionStorage.getInstance().predictions = ArrayList()
}
