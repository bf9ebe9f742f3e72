/*
 * Holds one instrument's forecast for two intervals, H1 and M5, each with its own quote list,
 * first and last quote, result and percentage, plus a status code. The interval-taking getters
 * pick the H or M field through a when with no else branch, so adding an Interval value needs a
 * new branch in each. The recalculation checks use the stored quotes to decide whether the
 * forecast is stale.
 */
package com.zenridex.app.model.entity

import com.zenridex.app.model.PredictionService
import com.zenridex.app.model.PredictionService.Interval
import java.io.Serializable
import java.util.Date

data class Prediction(
    var status: Int = NOT_SET,
    val instrument: Instrument,
    var hQuotes: List<Quote> = emptyList(),
    var mQuotes: List<Quote> = emptyList(),
    var hLastQuote: Quote? = null,
    var mLastQuote: Quote? = null,
    var hFirstQuote: Quote? = null,
    var mFirstQuote: Quote? = null,
    var mResult: Double? = null,
    var hResult: Double? = null,
    var mPrsnt: Double? = null,
    var hPrsnt: Double? = null
): Serializable {
    /**
     * Status codes held in status; a new Prediction starts at NOT_SET.
     */
    companion object {
        const val NOT_SET = 0
        const val NOT_AVAILABLE = 1
        const val ERROR = 2
        const val AVAILABLE = 3
    }


    fun getFirstOut(interval: PredictionService.Interval): Quote? {
        return when(interval) {
            Interval.H1 -> hFirstQuote
            Interval.M5 -> mFirstQuote
        }
    }

    fun getLastOut(interval: PredictionService.Interval): Quote? {
        return when(interval) {
            Interval.H1 -> hLastQuote
            Interval.M5 -> mLastQuote
        }
    }

    /**
     * Rounds to two decimals in the default locale, e.g. 3.14159 gives "3.14", or "3,14" where a
     * comma is the decimal mark.
     */
    fun getPrsnt(interval: PredictionService.Interval): String? {
        return when(interval) {
            Interval.H1 -> "%.2f".format(hPrsnt)
            Interval.M5 -> "%.2f".format(mPrsnt)
        }
    }
    fun getResult(interval: PredictionService.Interval): Double? {
        return when(interval) {
            Interval.H1 -> hResult
            Interval.M5 -> mResult
        }
    }
    /**
     * True when fewer than hCnt (mCnt) "out" quotes are dated after now, so an empty list gives
     * true.
     */
    fun needRecalculationForH(): Boolean {
        return hQuotes.filter { it.date.time > Date().time && it.direction == "out" }.size < PredictionService.hCnt
    }
    fun needRecalculationForM(): Boolean {
        return mQuotes.filter { it.date.time > Date().time && it.direction == "out" }.size < PredictionService.mCnt
    }
}
