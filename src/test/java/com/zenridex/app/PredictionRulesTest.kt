/*
 * Checks rules of PredictionService, ListActor, Prediction and QuoteRepository: how out quotes
 * continue the input, how results and percents are taken, how check runs are cancelled, list
 * snapshots, when recalculation is due and how stale quotes are dropped. Tests that fetch quotes
 * first point the quotes.baseUrl system property at a local server.
 */
package com.zenridex.app

import com.zenridex.app.model.ListActor
import com.zenridex.app.model.PredictionService
import com.zenridex.app.model.PredictionService.Direction
import com.zenridex.app.model.PredictionService.Interval
import com.zenridex.app.model.PredictionServiceListener
import com.zenridex.app.model.entity.Instruments
import com.zenridex.app.model.entity.Prediction
import com.zenridex.app.model.entity.Quote
import com.zenridex.app.model.repository.QuoteRepository
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Date
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import quoteserver.QuoteServer

class PredictionRulesTest {
    /**
     * Work runs on Dispatchers.IO, and reported errors are ignored.
     */
    private val service = PredictionService(Dispatchers.IO, object : PredictionServiceListener {
        override fun onError(place: String, message: String, instrument: String) {}
    })
    private val minute = 60_000L

    /**
     * Evenly spaced quotes of one direction, step milliseconds apart from start.
     */
    private fun quotes(direction: String, start: Long, step: Long, vararg values: Double) =
        values.mapIndexed { i, v -> Quote(direction, Date(start + i * step), v) }

    @Test
    fun outQuotesContinueTheInputInStepsBetweenItsSmallestAndLargestMoves() {
        // The moves are +0.2, −0.1 and +0.3, so each out move must stay within −0.1..+0.3.
        val input = quotes("in", 0, 5 * minute, 1.0, 1.2, 1.1, 1.4)
        for ((interval, step) in listOf(Interval.M5 to 5 * minute, Interval.H1 to 60 * minute)) {
            val out = service.getOutQuotes(input, interval, Direction.NO_MATTER, 12)
            assertEquals(12, out.size)
            var previous = input.last()
            out.forEach {
                assertEquals("out", it.direction)
                // Each out quote is one interval step after the one before, starting from the last
                // input.
                assertEquals(previous.date.time + step, it.date.time)
                val move = it.`val` - previous.`val`
                assertTrue("$move", move > -0.1 - 1e-9 && move < 0.3 + 1e-9)
                previous = it
            }
        }
        // One input quote has no move to copy, so the call must fail.
        assertTrue(runCatching { service.getOutQuotes(input.take(1), Interval.H1, Direction.UP, 12) }.isFailure)
    }

    @Test
    fun resultAndPercentRunFromTheLastInputToTheChosenOutput() = runBlocking {
        System.setProperty("quotes.baseUrl", Quotes.server.baseUrl())
        val prediction = Prediction(0, Instruments.EUR_USD)
        service.checkPrediction(prediction, Interval.H1)
        // The test pins the status that a full H1 check ends with.
        assertEquals(3, prediction.status)
        assertEquals(prediction.hQuotes.last { it.direction == "in" }, prediction.hFirstQuote)
        assertEquals(prediction.hQuotes.last(), prediction.hLastQuote)
        assertEquals(prediction.hFirstQuote, prediction.getFirstOut(Interval.H1))
        val result = prediction.hLastQuote!!.`val` - prediction.hFirstQuote!!.`val`
        assertEquals(result, prediction.getResult(Interval.H1)!!, 0.0)
        // The percent is the result over the first value times 100, with its sign dropped; for
        // example, 1.10 to 1.111 gives 1.0.
        assertEquals(abs(result / prediction.hFirstQuote!!.`val` * 100), prediction.hPrsnt!!, 1e-12)
        // The text is that percent with two decimals in the default locale.
        assertEquals("%.2f".format(prediction.hPrsnt), prediction.getPrsnt(Interval.H1))

        service.checkPrediction(prediction, Interval.M5)
        // For M5 the last quote is an out quote on a 15-minute boundary.
        assertTrue(prediction.mLastQuote!!.date.time / minute % 15 == 0L)
        assertEquals("out", prediction.mLastQuote!!.direction)
    }

    @Test
    fun cancellingACheckRunCancelsItsInstrumentChecks() = runBlocking {
        // The run is cancelled only after ten requests have arrived, while release is still
        // closed.
        val arrived = CountDownLatch(10)
        val release = CountDownLatch(1)
        val server = heldServer(arrived, release)
        System.setProperty("quotes.baseUrl", "http://127.0.0.1:${server.address.port}")
        val run = service.checkPredictions(mutableListOf(), Interval.H1)
        assertTrue(arrived.await(10, TimeUnit.SECONDS))
        run.cancel()
        // The grandchildren are collected right after cancel and before release, while all ten are
        // still attached.
        val work = run.children.flatMap { it.children.toList() }.toList()
        release.countDown()
        run.join()
        server.stop(0)
        assertEquals(10, work.size)
        // All ten instrument checks end cancelled.
        assertTrue(work.all { it.isCancelled })
    }

    @Test
    fun theListHandedOutIsACopy() = runBlocking {
        val list = ListActor<Int>(Dispatchers.IO)
        list.addItem(1)
        val items = list.getList()
        list.addItem(2)
        assertEquals(2, list.getSize())
        // The earlier list keeps one element, so getList hands out a snapshot.
        assertEquals(listOf(1), items)
        list.close()
    }

    @Test
    fun recalculationIsNeededUntilTwelveOutQuotesLieAhead() {
        val now = System.currentTimeMillis()
        // With no H quotes, recalculation is needed.
        assertTrue(Prediction(0, Instruments.EUR_USD).needRecalculationForH())
        val ahead = quotes("out", now + minute, minute, *DoubleArray(12) { 1.0 })
        assertFalse(Prediction(0, Instruments.EUR_USD, hQuotes = ahead).needRecalculationForH())
        // Eleven future out quotes are not enough; twelve are.
        assertTrue(Prediction(0, Instruments.EUR_USD, hQuotes = ahead.drop(1)).needRecalculationForH())
        // Twelve M out quotes from 13 to 2 minutes ago all lie in the past, so recalculation is
        // needed.
        assertTrue(Prediction(0, Instruments.EUR_USD, mQuotes = quotes("out", now - 13 * minute, minute, *DoubleArray(12) { 1.0 }))
            .needRecalculationForM())
        // Future quotes marked in do not count.
        assertTrue(Prediction(0, Instruments.EUR_USD, mQuotes = ahead.map { it.copy(direction = "in") }).needRecalculationForM())
    }

    @Test
    fun quotesOlderThanTheIntervalAllowsAreDropped() {
        // H1 keeps a 30-minute-old quote and drops a 70-minute-old one; M5 keeps one 8 minutes old
        // and drops one 12 minutes old.
        for ((age, interval, kept) in listOf(Triple(30L, "H1", true), Triple(70L, "H1", false),
                Triple(8L, "M5", true), Triple(12L, "M5", false))) {
            val time = Instant.now().minus(age, ChronoUnit.MINUTES)
            val server = candleServer(time)
            System.setProperty("quotes.baseUrl", "http://127.0.0.1:${server.address.port}")
            val quotes = QuoteRepository.getQuotes(Instruments.EUR_USD, 1, interval)
            server.stop(0)
            // A kept candle becomes one in quote with its time and value.
            assertEquals("$age min $interval", if (kept) listOf(Quote("in", Date.from(time), 1.1)) else emptyList<Quote>(), quotes)
        }
        // Back on the shared server, 12 M5 bitcoin quotes come through.
        System.setProperty("quotes.baseUrl", Quotes.server.baseUrl())
        assertEquals(12, QuoteRepository.getQuotes(Instruments.bitcoin, 12, "M5").size)
    }
}
