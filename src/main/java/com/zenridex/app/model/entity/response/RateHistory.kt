/*
 * One Bitcoin candle, as dt with o, h, l and c prices; QuoteRepository reads only dt and c.
 */
package com.zenridex.app.model.entity.response

data class RateHistory(
    val dt: String,
    val o: Double,
    val h: Double,
    val l: Double,
    val c: Double
) {
    override fun toString(): String {
        return "RateHistory(dt=$dt, o=$o, h=$h, l=$l, c=$c)"
    }
}
