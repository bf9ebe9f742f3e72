/*
 * Fetches recent candles for an instrument and turns them into Quote lists, each tagged "in" with
 * a UTC-parsed time and the candle's c value. getQuotes uses the Bitcoin endpoint when the
 * instrument name is exactly "Bitcoin" and the token-bearing candles endpoint otherwise, then
 * converts the body with the matching mapper. Finally it drops the whole result if the last quote
 * is too old for the interval. The calls run through execute, so getQuotes blocks its caller until
 * the reply arrives.
 */
package com.zenridex.app.model.repository

import com.zenridex.app.entity.candle.CandleResponse
import com.zenridex.app.model.api.ApiService
import com.zenridex.app.model.entity.Instrument
import com.zenridex.app.model.entity.Quote
import com.zenridex.app.model.entity.response.BitcoinCandleResponse

import java.util.ArrayList

import kotlin.math.abs

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Minutes

object QuoteRepository {
    private const val TOKEN = "Bearer <API_TOKEN>"

    // Maximum allowed age of the last quote, in minutes (a 5 minute margin is added on top)
    private const val MAX_DELAY_HOUR = 60
    private const val MAX_DELAY_MINUTES = 5

    /**
     * Parses each dt as an instant in UTC; a dt that Joda cannot parse throws and aborts the whole
     * conversion.
     */
    private fun bitcoinCandleResponseToQuoteList(response: BitcoinCandleResponse): List<Quote> {
        val list = ArrayList<Quote>(response.Result.RateHistory.size)
        response.Result.RateHistory.forEach { candle ->
            list.add(
                Quote(
                    direction = "in",
                    date = DateTime(
                        candle.dt,
                        DateTimeZone.UTC
                    ).toDate(),
                    `val` = candle.c
                )
            )
        }
        return list
    }

    fun candleResponseToQuoteList(response: CandleResponse): List<Quote> {
        val list = ArrayList<Quote>(response.candles.size)
        response.candles.forEach { candle ->
            list.add(
                Quote(
                    direction = "in",
                    date = DateTime(
                        candle.time,
                        DateTimeZone.UTC
                    ).toDate(),
                    `val` = candle.mid.c
                )
            )
        }

        return list
    }

    fun getQuotes(
        instrument: Instrument,
        count: Int = 60,
        interval: String
    ): List<Quote> {
        val list = ArrayList<Quote>()
        if(instrument.name == "Bitcoin") {
            val call = ApiService().api
                .getBitcoinCandles(count, interval.toLowerCase()).execute()
            // A null body, as on an error status, leaves the list empty and skips the staleness
            // check, so an empty list is returned.
            call.body()?.let {
                list.addAll(bitcoinCandleResponseToQuoteList(it))
            }
        }else {
            val call = ApiService().api.getCandles(
                TOKEN,
                instrument.name,
                count,
                interval.toUpperCase()
            ).execute()

            call.body()?.let {
                list.addAll(candleResponseToQuoteList(it))
            }
        }

        // Discard stale data: the last quote must be recent enough for the interval
        list.lastOrNull()?.let {
            // minutesBetween(now, quote time) is negative for a past quote and positive for a
            // future one, hence the abs below.
            val diff = Minutes.minutesBetween(
                DateTime.now(), DateTime(it.date)
            ).minutes
            // For example, H1 gives 65 and M5 gives 10; any other interval also gets 65.
            val gran = when (interval.toUpperCase()) {
                "H1" -> (MAX_DELAY_HOUR + 5)
                "M5" -> (MAX_DELAY_MINUTES + 5)
                else -> (MAX_DELAY_HOUR + 5)
            }
            // Under H1, a last quote 70 minutes old gives abs(-70) = 70 >= 65, so every quote is
            // dropped, not only the old ones.
            if (abs(diff) >= gran) {
                return emptyList()
            }
        }

        return list
    }
}
