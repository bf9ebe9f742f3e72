/*
 * Holds four Double price fields named o, h, l and c.
 */
package com.zenridex.app.entity.candle

data class Mid(
        val o: Double,
        val h: Double,
        val l: Double,
        val c: Double)
