package com.zenridex.app

import android.app.Activity
import android.os.Looper
import com.sun.net.httpserver.HttpServer
import com.zenridex.app.model.BillingStorage
import com.zenridex.app.model.BrokerStorage
import com.zenridex.app.model.PredictionStorage
import com.zenridex.app.model.Settings
import com.zenridex.app.view.activity.BaseActivity
import java.net.InetSocketAddress
import java.time.Instant
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import kotlinx.coroutines.Job
import org.robolectric.Shadows.shadowOf
import quoteserver.QuoteServer

/** The quote replacement, started once for the test JVM. */
object Quotes {
    val server: QuoteServer by lazy { QuoteServer(0) }
}

/** Runs the main looper until the screen and its presenter have no work left (their IO loads). */
fun settle(activity: Activity, timeoutMillis: Long = 60_000) {
    val jobs = (activity as? BaseActivity)?.let { listOf(it.presenter.coroutineContext[Job]!!, it.job) }.orEmpty()
    val end = System.nanoTime() + timeoutMillis * 1_000_000
    do {
        shadowOf(Looper.getMainLooper()).idle()
        if (jobs.none { job -> job.children.any { it.isActive } }) break
        Thread.sleep(20)
    } while (System.nanoTime() < end)
    shadowOf(Looper.getMainLooper()).idle()
}

/** A candles server whose every answer is one candle that starts at time. */
fun candleServer(time: Instant): HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
    createContext("/") { exchange ->
        val body = """{"candles":[{"complete":true,"time":"$time","mid":{"o":1,"h":1,"l":1,"c":1.1}}]}""".toByteArray()
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }
    start()
}

/** A quotes server that counts each request in on arrived and answers it, with nothing, once release opens. */
fun heldServer(arrived: CountDownLatch, release: CountDownLatch): HttpServer =
    HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        executor = Executors.newCachedThreadPool()
        createContext("/") { exchange ->
            arrived.countDown()
            release.await()
            exchange.sendResponseHeaders(404, -1)
            exchange.close()
        }
        start()
    }

/** Puts the shared storages back to a returning user's defaults (the intro seen, nothing else) and points the app
 *  at the quote replacement. */
fun returningUser() {
    System.setProperty("quotes.baseUrl", Quotes.server.baseUrl())
    with(Settings.getInstance()) {
        introShown = true; mainPageOpenCnt = 0; cntOpenChart = 0; rateAppShown = false; countOpenAnalizer = 0
    }
    with(BillingStorage.getInstance()) {
        isSubscribed = false; yearSubscriptionMonthlyPrice = ""; monthSubscriptionMonthlyPrice = ""
    }
    with(BrokerStorage.getInstance()) { currentBroker = null; brokers = ArrayList() }
    PredictionStorage.getInstance().predictions = ArrayList()
}
