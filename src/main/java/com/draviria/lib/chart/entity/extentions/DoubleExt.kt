/*
 * Rounds a double to a given count of decimal places by scaling by ten.
 */
package com.draviria.lib.chart.entity.extentions

import kotlin.math.round

fun Double.round(decimals: Int): Double {
    var multiplier = 1.0
    repeat(decimals) { multiplier *= 10 }
    return round(this * multiplier) / multiplier
}
