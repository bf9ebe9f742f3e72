/*
 * Builds short-term price predictions for a fixed set of instruments by fetching recent quotes and
 * extending them with randomly generated future quotes. checkPredictions launches one IO coroutine
 * per instrument under a supervisor, and each runs checkPrediction. That calls calculateQuotes (a
 * timed fetch, then getOutQuotes) and calculatePredictionParameters to fill the prediction's M5 or
 * H1 fields and its status. For M5, a non-empty hourly series sets the bias of the random walk, so
 * running H1 first changes the M5 results. Errors go to the listener, and the caller's list is
 * cleared and refilled in sorted order only after every job finishes.
 */
package com.zenridex.app.model

import android.util.Log
import com.zenridex.app.model.entity.Instrument
import com.zenridex.app.model.entity.Prediction
import com.zenridex.app.model.entity.Quote
import com.zenridex.app.model.repository.QuoteRepository
import java.util.Date
import java.util.Random
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.math.abs
import kotlin.ranges.ClosedRange
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import org.joda.time.DateTime

/**
 * Coroutines run in the supplied context. Fetch timeouts and failed per-instrument checks are both
 * reported through listener.
 */
class PredictionService(override val coroutineContext: CoroutineContext, val listener: PredictionServiceListener) :
    CoroutineScope {
    /**
     * checkPredictions iterates this list, so any prediction passed in for an instrument not
     * listed here is dropped from its result.
     */
    val instruments = listOf(
        Instrument(8, true, "Bitcoin", "Bitcoin", "currency", 100),
        Instrument(1, true, "EUR_USD", "EUR/USD", "currency", 100),
        Instrument(7, true, "AUD_USD", "AUD/USD", "currency", 100),
        Instrument(18, true, "EUR_GBP", "EUR/GBP", "currency", 100),
        Instrument(19, true, "EUR_JPY", "EUR/JPY", "currency", 100),
        Instrument(35, true, "GBP_USD", "GBP/USD", "currency", 100),
        Instrument(44, true, "USD_CAD", "USD/CAD", "currency", 100),
        Instrument(45, true, "USD_CHF", "USD/CHF", "currency", 100),
        Instrument(47, true, "USD_JPY", "USD/JPY", "currency", 100),
        Instrument(48, true, "USD_MXN", "USD/MXN", "currency", 100)
    )

    /**
     * Takes the move from the last in-quote to a chosen end quote and stores both quotes, the
     * difference and its absolute percentage of the start value. Example: start 1.2000 and end
     * 1.2030 give result 0.0030 and percentage 0.25. Each last{} lookup throws
     * NoSuchElementException when nothing matches.
     */
    private fun calculatePredictionParameters(prediction: Prediction, interval: Interval) {
        when (interval) {
            Interval.M5 -> {
                // The M5 end point is the latest quote on minute 0, 15, 30 or 45, which may be an
                // in-quote or an out-quote, not simply the last quote as for H1.
                val endOut =
                    prediction.mQuotes.last { arrayOf(0, 15, 30, 45).contains(DateTime(it.date).minuteOfHour().get()) }
                val startIn = prediction.mQuotes.last { it.direction == "in" }
                val result = endOut.`val` - startIn.`val`
                prediction.mFirstQuote = startIn
                prediction.mLastQuote = endOut
                prediction.mResult = result
                prediction.mPrsnt = abs(result / startIn.`val` * 100)
            }

            Interval.H1 -> {
                val endOut = prediction.hQuotes.last()
                val startIn = prediction.hQuotes.last { it.direction == "in" }
                val result = endOut.`val` - startIn.`val`
                prediction.hFirstQuote = startIn
                prediction.hLastQuote = endOut
                prediction.hResult = result
                prediction.hPrsnt = abs(result / startIn.`val` * 100)
            }
        }
    }

    /**
     * Returns the fetched history followed by generated out-quotes, or an empty list on timeout or
     * an empty fetch; checkPrediction treats empty as NOT_AVAILABLE.
     */
    suspend fun calculateQuotes(prediction: Prediction, interval: Interval) : List<Quote> {
        var direction = Direction.NO_MATTER
        // With mCnt 12 the lookahead is 60 minutes: the hourly quote nearest to an hour from now
        // is compared with the one nearest to now. A difference of zero falls to DOWN, and without
        // hourly quotes the walk stays unbiased.
        if (interval == Interval.M5 && prediction.hQuotes.isNotEmpty()) {
            val p1 = getNearestQuoteToDate(
                prediction.hQuotes,
                DateTime().plusMinutes(mCnt * 5).toDate()
            ).`val` - getNearestQuoteToDate(
                prediction.hQuotes,
                Date()
            ).`val`
            if (p1 > 0) {
                direction = Direction.UP
            } else {
                direction = Direction.DOWN
            }
        }
        // A null result means the fetch did not finish within 130000 ms.
        val inQuotes = withTimeoutOrNull(130000) {
            getInQuotes(prediction.instrument, interval)
        }
        if (inQuotes == null) {
            Log.d("ADIC", "time out " + prediction.instrument.name)
            listener.onError(
                "PredictionService - calculateQuotes",
                "time out",
                prediction.instrument.name
            )
            return listOf<Quote>()
        }
        if (inQuotes.isEmpty()) {
            return listOf<Quote>()
        }

        val totalCnt: Int = when (interval) {
            Interval.M5 -> {
                mCnt
            }
            Interval.H1 -> {
                hCnt
            }
        }

        val outQuotes = getOutQuotes(inQuotes, interval, direction, totalCnt)

        val result = arrayListOf<Quote>()
        result.addAll(inQuotes)
        result.addAll(outQuotes)
        return result
    }

    private fun getInQuotes(
        instrument: Instrument,
        interval: Interval
    ) : List<Quote> {
        return QuoteRepository.getQuotes(instrument, inCnt, interval.value)
    }

    /**
     * Linear scan for the quote closest in time to date; the strict comparison keeps the earliest
     * index on ties. If no quote is within the starting bound, index 0 is returned. An empty list
     * throws, which calculateQuotes avoids by checking hQuotes first.
     */
    private fun getNearestQuoteToDate(quotes: List<Quote>, date: Date) : Quote {
        var minDiff: Long = 999999999
        var curIndex = 0
        quotes.forEachIndexed { i, q ->
            val diff = abs(date.time - q.date.time)
            if (diff in 0..<minDiff) {
                minDiff = diff
                curIndex = i
            }
        }
        return quotes[curIndex]
    }

    /**
     * Returns the launched job; join it before reading predictions, whose contents are replaced
     * only at the end.
     */
    fun checkPredictions(
        predictions: MutableList<Prediction>,
        interval: Interval
    ) : Job =
        launch {
            // The supervisor keeps one instrument's failure from cancelling the other instruments'
            // jobs. As a child of this launch, it and its jobs are cancelled with it.
            val supervisor = SupervisorJob(coroutineContext[Job])
            val scope = CoroutineScope(
                coroutineContext + supervisor
            )
            val actor = ListActor<Prediction>(scope.coroutineContext + supervisor)
            val jobs = arrayListOf<Job>()
            instruments.forEach { instrument ->
                val p = predictions.find { it.instrument == instrument }
                // The check sets its fields on this copy, not on the caller's object; an
                // instrument with no existing prediction starts as NOT_SET.
                val pre = if (p != null) p.copy() else Prediction(Prediction.NOT_SET, instrument)
                // The check and the exception handler both set fields on this same object after it
                // is added.
                actor.addItem(pre)
                val coroutineExceptionHandler =
                    object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
                        override fun handleException(context: CoroutineContext, exception: Throwable) {
                            run {
                                listener.onError("checkPredictions - exceptionHandler", exception.message ?: "", instrument.name)
                                // A failed check leaves ERROR on its prediction.
                                pre.status = Prediction.ERROR
                            }
                        }
                    }
                // Each instrument runs on the IO dispatcher with its own handler, so a failure
                // reports only that instrument.
                jobs.add(scope.launch(Dispatchers.IO + coroutineExceptionHandler) { checkPrediction(pre,
                    interval
                ) })
            }
            // join returns normally for failed jobs too, so the list is rebuilt even when some
            // checks threw.
            jobs.forEach { it.join() }
            predictions.clear()
            val list = actor.getList()
            // false sorts before true, so AVAILABLE predictions come first, and each group is
            // ordered by instrument name.
            predictions.addAll(list.sortedWith(
                compareBy<Prediction> {
                    it.status != Prediction.AVAILABLE
                }.thenBy {
                    it.instrument.name
                }
            ))
            actor.close()
            // Completing the supervisor lets this launch finish once its children are done.
            supervisor.complete()
        }

    /**
     * One NOT_SET prediction per instrument, in the order of instruments.
     */
    fun getEmptyPredictions(): MutableList<Prediction> {
        return MutableList(instruments.size) { i ->
            Prediction(Prediction.NOT_SET, instruments[i])
        }
    }

    /**
     * Refetches only when the prediction reports that it needs it; otherwise the stored quotes
     * alone decide the status.
     */
    suspend fun checkPrediction(prediction: Prediction, interval: Interval) {
        when (interval) {
            Interval.M5 -> {
                if (prediction.needRecalculationForM()) {
                    prediction.mQuotes = calculateQuotes(prediction, Interval.M5)
                    if (prediction.mQuotes.isNotEmpty())
                        calculatePredictionParameters(prediction, Interval.M5)
                }
                // AVAILABLE means quotes exist and NOT_AVAILABLE means none. This covers timeouts
                // and empty fetches.
                if (prediction.mQuotes.isNotEmpty()) {
                    prediction.status = Prediction.AVAILABLE
                } else {
                    prediction.status = Prediction.NOT_AVAILABLE
                }
            }

            Interval.H1 -> {
                if (prediction.needRecalculationForH()) {
                    prediction.hQuotes = calculateQuotes(prediction, Interval.H1)
                    if (prediction.hQuotes.isNotEmpty())
                        calculatePredictionParameters(prediction, Interval.H1)
                }
                if (prediction.hQuotes.isEmpty()) {
                    prediction.status = Prediction.NOT_AVAILABLE
                } else {
                    prediction.status = Prediction.AVAILABLE
                }
            }
        }
    }

    /**
     * Builds totalCnt quotes as a random walk from the last in-quote. Each is copied from the
     * previous one, shifted by getRandomDiff, marked out and dated 5 or 60 minutes later. Example:
     * 12 M5 steps from a 10:00 quote give out-quotes at 10:05 through 11:00.
     */
    fun getOutQuotes(inQuotes: List<Quote>, interval: Interval, direction: Direction, totalCnt: Int) : List<Quote> {
        val diffs = mutableListOf<Double>()
        inQuotes.forEachIndexed { i, q ->
            if (i > 0) {
                diffs.add(abs(q.`val` - inQuotes[i - 1].`val`))
            }
        }
        // Throws when inQuotes has fewer than two entries, because then there are no step sizes.
        val maxDiff = diffs.maxOrNull()!!
        val minDiff = diffs.minOrNull()!!

        var lastInQuote = inQuotes.last()
        val outQuotes = mutableListOf<Quote>()
        for (i in 0..<totalCnt) {
            val outQuote = lastInQuote.copy()
            outQuote.`val` += getRandomDiff(minDiff, maxDiff, direction)
            outQuote.direction = "out"
            val date = DateTime(lastInQuote.date).plusMinutes(if (interval == Interval.M5) 5 else 60).toDate()
            outQuote.date = date
            outQuotes.add(outQuote)
            lastInQuote = outQuote
        }
        return outQuotes
    }

    /**
     * The result is s times a uniform value in [0, max − min), plus minDiff. With minDiff 0.001
     * and maxDiff 0.005, a positive sign gives [0.001, 0.005) and a negative one (−0.003, 0.001],
     * because minDiff is added whatever the sign.
     */
    private fun getRandomDiff(minDiff: Double, maxDiff: Double, direction: Direction) : Double {
        // the random part is positive with probability protab / 10
        var protab = 3
        when(direction) {
            Direction.DOWN -> {protab = 3   }
            Direction.UP -> {protab = 7}
            Direction.NO_MATTER -> {protab=5}
        }
        // Draws 0 to 9, and values below protab keep the sign positive, so UP stays positive in 7
        // of 10 draws.
        val s = if ((0 until 10).random() >= protab) -1 else 1
        val diff = Random().nextDouble() * (maxDiff - minDiff)
        return s * diff + minDiff
    }

    /**
     * Uniform over start..endInclusive: for 0 until 10 the bound is 10, so results run from 0 to
     * 9.
     */
    fun ClosedRange<Int>.random() = Random().nextInt(endInclusive + 1 - start) + start

    /**
     * value is passed to QuoteRepository.getQuotes as the interval.
     */
    enum class Interval(val `value`: String) {
        M5("M5"), H1("H1")
    }

    enum class Direction {UP, DOWN, NO_MATTER}

    companion object {
        const val token = "Bearer YOUR_API_TOKEN"
        /**
         * mCnt is both the number of M5 out-quotes and the multiplier for the M5 bias lookahead
         * (12 × 5 = 60 minutes). inCnt is the number of quotes requested per fetch.
         */
        const val mCnt = 12
        const val inCnt = 12
        const val hCnt = 12
    }
}
