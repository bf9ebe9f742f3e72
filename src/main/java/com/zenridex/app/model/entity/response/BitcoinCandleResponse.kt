/*
 * Wraps a Bitcoin candle reply around one Result that holds its rate history.
 */
package com.zenridex.app.model.entity.response

data class BitcoinCandleResponse(
    val Result: Result
) {
    override fun toString(): String {
        return "BitcoinCandleResponse(Result=$Result)"
    }
}
