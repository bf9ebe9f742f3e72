/*
 * Holds the RateHistory candles of a BitcoinCandleResponse in their reply order.
 */
package com.zenridex.app.model.entity.response

data class Result(
    val RateHistory: List<RateHistory>
){
    override fun toString(): String {
        return "Result(RateHistory=$RateHistory)"
    }
}
