/*
 * Holds one plotted series and finds which indices fall inside a visible x window.
 */
package com.draviria.lib.chart.entity

class ChartLine(
    var name: CharArray,
    var color: Int,
    var x: LongArray,
    var y: DoubleArray,
    var yBeforeScaled: DoubleArray? = null,
    var type: Int,
    var alpha: Int = 0,
    var isVisible: Boolean = true,
    var isAnimationInProcess: Boolean = false,
    var startX: Int = -1,
    var stopX: Int = -1,
    var pickAvalible: Boolean = false
) {

    // Finds the index range of x covering [minX, maxX]; the left edge is widened by gap.
    fun calculateStartAndStopX(gap: Long, minX: Long, maxX: Long) {
        if (maxX >= x.last()) {
            stopX = x.lastIndex
        }
        if (minX <= x.first()) {
            startX = 0
        }
        // Both edges came from the array ends, so no scan is needed.
        if (startX != -1 && stopX != -1) {
            return
        }
        // The loop fills only values still -1, so indices left from an earlier call are kept.
        for (i in x.indices) {
            // The gap widens the left edge: for x=[10,20,30,40], gap=5 and minX=22, startX becomes
            // 1 instead of 2.
            if (x[i] + gap >= minX && startX == -1) {
                startX = i
            }
            if (x[i] >= maxX) {
                // A non-final exact hit on maxX takes the next index, so maxX=30 gives stopX=3.
                if (x[i] == maxX && i != x.size - 1) {
                    if (stopX == -1) {
                        stopX = i + 1
                        break
                    }
                } else if (stopX == -1) {
                    stopX = i
                    break
                }
            }
        }
    }

}
