/*
 * Holds the list of Candle entries as a single response object.
 */
package com.zenridex.app.entity.candle

data class CandleResponse(
        val candles: List<Candle>)
