/*
 * Holds one candle: a completion flag, a time string and Mid prices.
 */
package com.zenridex.app.entity.candle

data class Candle(
        val complete: Boolean,
        val time: String,
        val mid: Mid)
