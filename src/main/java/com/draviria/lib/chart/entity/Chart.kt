/*
 * Holds a chart's lines and display flags, deriving a shared x axis and the visible lines.
 */
package com.draviria.lib.chart.entity

class Chart(
    var chartLines: List<ChartLine> = emptyList(),
    var x: LongArray? = null,
    var isPercentage: Boolean = false,
    var isStacked: Boolean = false,
    var yScaled: Boolean = false,
    var noScale: Boolean = false
) {
    /**
     * Requires x to be set or at least one line present.
     */
    val globalX: LongArray
        get() = x ?: chartLines[0].x

    val visibleChartLines: List<ChartLine>
        get() = chartLines.filter { it.isVisible }
}
