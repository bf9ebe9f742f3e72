/*
 * Turns a Chart into the Scene values used to draw it: y-axis bounds, smoothed upper and lower
 * envelope arrays over the visible lines, and alternating sets of x-axis label positions.
 * `initializeScene` optionally rescales lines, then calls `updateSceneY`, which stores `maximums`
 * and `minimums` on the scene, and then `updateSceneX`, which reads those arrays for the selected
 * x range. `updateSceneX` does nothing until `updateSceneY` has stored `maximums`, so the Y step
 * must run first. The scene also caches x change points and label positions on first use, and the
 * companion object holds the shared rounding and formatting helpers.
 */
package com.draviria.lib.chart

import com.draviria.lib.chart.entity.Chart
import com.draviria.lib.chart.entity.ChartLine
import com.draviria.lib.chart.entity.Extremum
import com.draviria.lib.chart.entity.Interval
import com.draviria.lib.chart.entity.Scene
import com.draviria.lib.chart.entity.extentions.round
import com.draviria.lib.utils.ArrayUtils
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.roundToInt

class ChartCore {

    /**
     * Assumes `globalX` is sorted ascending and non-empty, since its first and last values are
     * taken as the full x range.
     */
    fun initializeScene(chart: Chart): Scene {
        val scene = Scene()

        val minX = chart.globalX.first()
        val maxX = chart.globalX.last()

        // When scaling is off, any line still holding a saved original y gets it back, which
        // undoes an earlier scaled initialization.
        if (chart.yScaled) scale(scene, chart.chartLines)
        else {
            chart.chartLines.filter { it.yBeforeScaled != null }.forEach { line ->
                line.yBeforeScaled?.let { yBeforeScaled -> line.y = yBeforeScaled }
                line.yBeforeScaled = null
            }
        }

        // The minimum slider width is a sixth of the full x span, using integer division; e.g. a
        // span of 600 gives 100.
        scene.minSliderWidth = (maxX - minX) / 6
        // Y must come before X, because `updateSceneX` uses the `maximums` and `minimums` arrays
        // that this call stores.
        updateSceneY(chart, scene)
        updateSceneX(chart, scene, minX, maxX, false)

        return scene
    }

    /**
     * Records the visible x window and, once envelopes exist, recomputes the y bounds for it.
     * Percentage charts always use a fixed maximum of 100. X labels are recalculated only when
     * `calculateXAxis` is true.
     */
    fun updateSceneX(chart: Chart, scene: Scene, minX: Long, maxX: Long, calculateXAxis: Boolean) {
        scene.minX = minX
        scene.maxX = maxX
        if (scene.maximums != null) {
            val globalX = chart.globalX
            val maximums = scene.maximums!!
            if (!chart.isPercentage) {
                calculateYAxis(scene, globalX, maximums, minX, maxX)
            } else scene.maxY = 100.0
            if (calculateXAxis) this.calculateXAxis(scene, globalX, minX, maxX)
        }
    }

    /**
     * With no visible lines the previous envelopes stay on the scene unchanged.
     */
    fun updateSceneY(chart: Chart, scene: Scene) {
        if (getVisibleChartLinesCount(chart.chartLines) != 0) {
            calculateYMaxMin(chart, scene, MAXIMUMS)
            calculateYMaxMin(chart, scene, MINIMUMS)
        }
    }

    /**
     * Chooses which label timestamps to show for the current window width and how far to fade
     * between two label densities. The result is stored as `datePercent`, `dates1` and `dates2`.
     */
    private fun calculateXAxis(scene: Scene, xArray: LongArray, minX: Long, maxX: Long) {
        // Both caches depend only on the full x array and the slider width, so they are built once
        // per scene.
        if (scene.xChangePoints == null) scene.xChangePoints = getXChangePoints(xArray, scene.minSliderWidth)
        // Labels are generated for a window one slider-width wide ending at the last x, which
        // gives the densest spacing.
        if (scene.xArray == null) scene.xArray = getIntervals(xArray, xArray[xArray.size - 1] - scene.minSliderWidth, xArray[xArray.size - 1])

        var xArray1 = scene.xArray!!
        val xWidth = maxX - minX
        val xChangePoints = scene.xChangePoints!!

        // Find the pair of change points that encloses the current width
        var widthStart = 0L
        var widthStop = 0L
        deduceWidth@ for (i in 0 until xChangePoints.size - 1) {
            widthStart = xChangePoints[i]
            widthStop = xChangePoints[i + 1]
            if (xWidth > widthStart && xWidth <= widthStop) {
                break@deduceWidth
            }
        }

        // `datePercent` falls from 1 to 0 as the width moves through the enclosing bucket. For
        // example, with change points 100 and 200 and a width of 150: 1 - (150-100)/(200-100) =
        // 0.5. It stays 1 when the width sits in the first bucket.
        var datePercent = if (widthStart == 0L) 1f
        else 1 - ((xWidth.toDouble() - widthStart.toDouble()) / (widthStop.toDouble() - widthStart.toDouble())).toFloat()

        // Every change point above the slider width but not above the current width halves the
        // label set, so wider windows show sparser labels.
        for (i in xChangePoints.indices) {
            if (xChangePoints[i] > scene.minSliderWidth && xChangePoints[i] <= xWidth) {
                // Halving keeps every other element counted back from the last one, so the final
                // timestamp always survives.
                val newXArray = LongArray(xArray1.indices.count { it % 2 == 0 })
                var index = 0
                for (j in xArray1.indices) {
                    if (j % 2 == 0) {
                        newXArray[newXArray.size - 1 - index] = xArray1[xArray1.size - 1 - j]
                        index++
                    }
                }
                // Change points in the upper half of the list force `datePercent` back to 1, and
                // only those below the midpoint plus one actually apply the halving.
                if (i >= xChangePoints.size / 2f) {
                    datePercent = 1f
                }
                if (i < xChangePoints.size / 2f + 1) {
                    xArray1 = newXArray
                }
            }
        }

        scene.datePercent = datePercent

        // The labels are split into two alternating sets: even indices go to `part2` and odd
        // indices to `part1`. Drawing one set and fading the other lets labels thin out smoothly.
        val part1 = LongArray(floor(xArray1.size.toFloat() / 2).toInt())
        val part2 = LongArray(ceil(xArray1.size.toFloat() / 2).toInt())
        var part1Index = 0
        var part2Index = 0

        for (i in xArray1.indices) {
            if (i % 2 == 0) {
                part2[part2Index] = xArray1[i]
                part2Index++
            } else {
                part1[part1Index] = xArray1[i]
                part1Index++
            }
        }

        // If the odd-indexed set ends on the last global x, the sets are swapped so that `dates1`
        // receives the even-indexed set.
        if (part1[part1.size - 1] == xArray[xArray.size - 1]) {
            scene.dates1 = part2
            scene.dates2 = part1
        } else {
            scene.dates1 = part1
            scene.dates2 = part2
        }
    }

    /**
     * The y bounds are the envelope extremes inside [minX, maxX], padded by a tenth of their span
     * on each side. For example, a max of 110 and a min of 10 give a padding of 10, so the bounds
     * become 0 and 120. Values pass through Float precision first.
     */
    private fun calculateYAxis(scene: Scene, xArray: LongArray, yArray: DoubleArray, minX: Long, maxX: Long) {
        ArrayUtils.getMaxYFromXRange(xArray, scene.maximums!!, minX, maxX).toFloat().toDouble().also { maxYFromXRange ->
            ArrayUtils.getMinYFromXRange(xArray, scene.minimums!!, minX, maxX).toFloat().toDouble().also { minYFromXRange ->
                ((maxYFromXRange - minYFromXRange) / 10).also { bottomDelta ->
                    scene.minY = minYFromXRange - bottomDelta
                    scene.maxY = maxYFromXRange + bottomDelta
                }
            }
        }
    }

    /**
     * Stretches each visible line so that its peak matches the tallest visible line's peak,
     * letting lines of different magnitude share one axis.
     */
    private fun scale(scene: Scene, chartLines: List<ChartLine>) {
        val lines = ArrayList<ChartLine>()
        chartLines.forEach { line -> if (line.isVisible) lines.add(line) }
        val maxYLines = ArrayList<Double>(lines.size)
        // A line scaled before is measured and scaled from its original y, so scaling never
        // compounds across repeated initialization.
        lines.forEach { line -> maxYLines.add((line.yBeforeScaled ?: line.y).max() ?: 0.0) }
        (maxYLines.max() ?: 0.0).also { maxY ->
            maxYLines.indexOf(maxY).also { maxIndex ->
                chartLines.filter { it.isVisible }.forEachIndexed { index, line ->
                    if (index != maxIndex) {
                        (maxY / maxYLines[index]).toFloat().also { scale ->
                            scene.yScaleFactor = scale
                            // The original y is saved only once, so later restores and rescales
                            // start from unscaled data.
                            line.yBeforeScaled = line.yBeforeScaled ?: line.y
                            line.y = line.yBeforeScaled!!.map { it * scale.toDouble() }.toDoubleArray()
                            scene.scaledYIndex = index
                        }
                    } else scene.notScaledYIndex = index
                }
            }
        }
    }

    /**
     * Builds one envelope (upper or lower, chosen by `type`), smooths it for non-percentage
     * charts, and stores it with its interval list. The decimal place comes from the raw
     * envelope's largest value, before filtering.
     */
    private fun calculateYMaxMin(chart: Chart, scene: Scene, type: Int) {
        val globalY = if (type == MAXIMUMS) getGlobalYMaximums(chart) else getGlobalYMinimums(chart)
        val deltaPlace = getPlaceByMaxDifference(globalY)

        if (!chart.isPercentage){
            extremumFilter(chart, globalY, type)
            // Intervals are found after the extremum filter but before the noise filter, which
            // then uses them to flatten the array.
            val intervalList = getIntervals(globalY)
            if (type == MAXIMUMS) scene.maxIntervals = intervalList else scene.minIntervals = intervalList
            noiseFilter(globalY, deltaPlace, intervalList, type)
        }
        else {
            scene.maxIntervals = ArrayList()
            scene.minIntervals = ArrayList()
        }

        if (type == MAXIMUMS) scene.maximums = globalY
        else scene.minimums = globalY
    }

    /**
     * For each global x index, takes the largest value among the visible lines. For stacked or
     * percentage charts it takes their sum instead.
     */
    private fun getGlobalYMaximums(chart: Chart): DoubleArray {
        val list = ArrayList<Double>()
        // Entries start at `Double.MIN_VALUE`, the smallest positive double, and are raised by any
        // larger visible value.
        repeat(chart.globalX.size) { list.add(Double.MIN_VALUE) }
        if (!chart.isStacked && !chart.isPercentage) {
            chart.chartLines.forEach { line ->
                if (line.isVisible) {
                    // A line may cover only part of `globalX`: its first x is located in `globalX`
                    // and its values are written from that offset onward.
                    val lineIndex = chart.globalX.indexOf(line.x.first())
                    line.y.forEachIndexed { index, value -> if (value > list[index + lineIndex]) list[index + lineIndex] = value }
                }
            }
        } else {
            // The summing branch indexes every line by global index, so it relies on each line
            // spanning all of `globalX`.
            chart.globalX.forEachIndexed { i, _ ->
                chart.chartLines.sumByDouble { line -> if (line.isVisible) line.y[i] else 0.0 }.also { sum -> list[i] = sum }
            }
        }
        return list.toDoubleArray()
    }

    /**
     * Mirrors the maximum builder, but takes the smallest visible value per index. For stacked
     * charts, or when the first line's type is 2, the lower envelope is zero across the first
     * line's x positions.
     */
    private fun getGlobalYMinimums(chart: Chart): DoubleArray {
        val list = ArrayList<Double>()
        repeat(chart.globalX.size) { list.add(Double.MAX_VALUE) }
        if (!chart.isStacked && chart.chartLines[0].type != 2) {
            chart.chartLines.forEach { line ->
                if (line.isVisible) {
                    val lineIndex = chart.globalX.indexOf(line.x.first())
                    line.y.forEachIndexed { index, value -> if (value < list[index + lineIndex]) list[index + lineIndex] = value }
                }
            }
        } else {
            chart.chartLines[0].x.forEachIndexed { index, _ ->
                list[index] = 0.0
            }
        }
        return list.toDoubleArray()
    }

    /**
     * Produces the multiples of `minSliderWidth` from 0 up to the first one that reaches the full
     * span. For example, a span of 600 with a width of 100 gives 0, 100, …, 600.
     */
    private fun getXChangePoints(xRange: LongArray, minSliderWidth: Long): LongArray {
        return ArrayList<Long>().also { xChangePoints ->
            val xArrayLength = ceil((xRange.last() - xRange.first()).toDouble() / minSliderWidth).toInt()
            for (i in 0..xArrayLength) {
                xChangePoints.add(i * minSliderWidth)
            }
        }.toLongArray()
    }

    /**
     * Label timestamps spaced (maxX-minX)/CHART_PARTS_COUNT apart cover the whole x range, so the
     * count is the full span divided by that spacing, rounded up, plus one.
     */
    private fun getIntervals(xRange: LongArray, minX: Long, maxX: Long): LongArray {
        val width = maxX - minX
        val minWidthValue = width.toDouble() / CHART_PARTS_COUNT
        // Labels are spaced width/CHART_PARTS_COUNT apart, counting back from the last x, and
        // stored ascending.
        val numbersList = LongArray(ceil((xRange.last() - xRange.first()).toDouble() / minWidthValue).toInt() + 1)
        for (i in numbersList.indices) {
            numbersList[numbersList.size - i - 1] = (xRange.last() - (i * minWidthValue)).toLong()
        }
        return numbersList
    }

    /**
     * Splits the y envelope into runs of equal rounded step sizes and keeps only the runs that
     * form long, meaningful ramps. The steps come from `ArrayUtils.getDelta`, rounded to a place
     * set by the largest step.
     */
    @Suppress("SameParameterValue")
    private fun getIntervals(yRange: DoubleArray): List<Interval> {
        // The threshold is the envelope's largest value; a run survives only if its start-to-end
        // change exceeds it.
        val someDifference = yRange.max()?.toFloat() ?: 0f
        val deltas = ArrayUtils.getDelta(yRange)
        val roundPlace = getPlaceByMaxDifference(deltas)
        ArrayUtils.round(deltas, roundPlace)
        val intervals = ArrayList<Interval>()
        // Consecutive equal deltas extend the current interval and add to its summed delta. A
        // changed delta closes the interval at the previous index and opens a new one. The last
        // index always closes the final interval.
        var delta = deltas.first()
        intervals.add(Interval().also {
            it.start = 0
            it.delta = 0.0
        })
        var intervalListSize = 1
        for (i in 1 until deltas.size) {
            if (deltas[i] != delta) {
                intervals[intervalListSize - 1].stop = i - 1
                intervals.add(Interval().also {
                    it.start = i
                    it.delta += deltas[i]
                })
                intervalListSize += 1
            } else intervals[intervalListSize - 1].delta += deltas[i]
            delta = deltas[i]
            if (i == deltas.size - 1) intervals[intervalListSize - 1].stop = i
        }

        // An interval is dropped when its change is not large enough, when it spans 5 indices or
        // fewer, or when its ends round to the same value. Decrementing `i` after removal keeps
        // the next element from being skipped.
        var i = 0
        while (i < intervals.size) {
            if (!(abs(yRange[intervals[i].stop] - yRange[intervals[i].start]) > someDifference) || (intervals[i].stop - intervals[i].start <= 5) || (roundDouble(yRange[intervals[i].start], roundPlace) == roundDouble(yRange[intervals[i].stop], roundPlace))) {
                intervals.removeAt(i)
                i--
            }
            i++
        }
        return intervals
    }

    /**
     * Replaces `yArray` with a curve through well-separated peaks (or troughs), then repeats until
     * no visible line pokes past it. The result is an envelope that bounds every visible point.
     */
    private fun extremumFilter(chart: Chart, yArray: DoubleArray, type: Int) {
        var newExtremum = true
        val extremums = getExtremums(yArray)
        val sortedExtremums = ArrayList(extremums)

        if (type == MAXIMUMS) sortedExtremums.sortByDescending { it.value }
        else sortedExtremums.sortBy { it.value }

        // Greedy selection over the sorted candidates: the strongest is kept, and any candidate
        // whose window overlaps it is discarded.
        val cleanExtremums = getCleanExtremums(sortedExtremums, extremums)

        while (newExtremum) {

            cleanExtremums.sortBy { it.index }

            // The outermost peaks are extended to the array ends, so the flat fill before the
            // first peak and after the last one reaches the edges.
            cleanExtremums[0].startPosition = 0
            cleanExtremums[cleanExtremums.lastIndex].endPosition = extremums.lastIndex

            for (i in 0 until cleanExtremums.lastIndex) {
                val leftBorder = cleanExtremums[i]
                val rightBorder = cleanExtremums[i + 1]
                yArray[leftBorder.index] = leftBorder.value
                yArray[rightBorder.index] = rightBorder.value
                ArrayUtils.makeInterpolation(yArray, leftBorder.index, rightBorder.index)
                // Between consecutive kept peaks the array is interpolated; before the first peak
                // it is held flat at that peak's value.
                if (i == 0) {
                    for (d in leftBorder.startPosition..leftBorder.index)
                        yArray[d] = leftBorder.value
                }
                if (i == cleanExtremums.size - 2) {
                    for (d in rightBorder.index until rightBorder.endPosition)
                        yArray[d] = rightBorder.value
                }
            }

            newExtremum = false

            // After one visible line is found crossing the curve, further lines are skipped for
            // this pass. All of that line's crossing points become zero-width extremums, and the
            // loop redraws the curve.
            chart.chartLines.forEach { line ->
                if (line.isVisible && !newExtremum) {
                    val lineIndex = chart.globalX.indexOf(line.x.first())
                    line.y.forEachIndexed { index, value ->
                        if ((type == MAXIMUMS && value > yArray[index + lineIndex]) ||
                                (type == MINIMUMS && value < yArray[index + lineIndex])) {
                            cleanExtremums.add(Extremum(index + lineIndex, index + lineIndex, index + lineIndex, value))
                            newExtremum = true
                        }
                    }
                }
            }
        }
    }

    /**
     * Every index becomes a candidate extremum whose window reaches `MIN_DISTANCE_BETWEEN_PEAKS`
     * on each side. For example, index 5 gives the window 0..25.
     */
    private fun getExtremums(y: DoubleArray): List<Extremum> {
        val extremums = ArrayList<Extremum>()
        for (i in y.indices) {
            var startPosition = i - MIN_DISTANCE_BETWEEN_PEAKS
            if (startPosition < 0) startPosition = 0
            var endPosition = i + MIN_DISTANCE_BETWEEN_PEAKS
            if (endPosition > y.size + 1) endPosition = y.size + 1
            extremums.add(Extremum(i, startPosition, endPosition, y[i]))
        }
        return extremums
    }

    /**
     * Consumes `sortedPeaks`. Each pass takes the first remaining entry and removes every peak
     * whose window start or end falls inside its window, so the kept peaks are at least a window
     * apart.
     */
    private fun getCleanExtremums(sortedPeaks: MutableList<Extremum>, peaks: List<Extremum>): MutableList<Extremum> {

        val cleanPeaks = ArrayList<Extremum>()

        while (sortedPeaks.isNotEmpty()) {
            sortedPeaks[0].also { mainPeak ->
                cleanPeaks.add(mainPeak)
                sortedPeaks.remove(mainPeak)
                for (peak in peaks) {
                    if (peak.startPosition in mainPeak.startPosition..mainPeak.endPosition ||
                            peak.endPosition in mainPeak.startPosition..mainPeak.endPosition)
                        sortedPeaks.remove(peak)
                }
            }
        }

        return cleanPeaks

    }

    /**
     * Flattens the gaps between kept intervals to their max (or min) and turns each interval into
     * a straight ramp between its ends. The result is then rounded to `roundPlaces`. With no
     * intervals, only the rounding happens.
     */
    private fun noiseFilter(yArray: DoubleArray, roundPlaces: Int, intervalList: List<Interval>, type: Int) {
        var start = 0
        for (i in intervalList.indices) {
            // Each gap runs from the previous interval's stop (initially 0) to this interval's
            // start.
            val stop = intervalList[i].start
            val someExtrem = if (type == MAXIMUMS) ArrayUtils.max(yArray, start, stop) else ArrayUtils.min(yArray, start, stop)
            for (j in start..stop) {
                yArray[j] = someExtrem
            }
            start = intervalList[i].stop
            // After the last interval, the tail up to the array end is flattened as well.
            if (i == intervalList.size - 1) {
                val lastStart = intervalList[i].stop
                val lastStop = yArray.size - 1
                val lastExtrem = if (type == MAXIMUMS) ArrayUtils.max(yArray, lastStart, lastStop) else ArrayUtils.min(yArray, lastStart, lastStop)
                for (d in lastStart until yArray.size) {
                    yArray[d] = lastExtrem
                }
            }
        }
        intervalList.forEach { interval -> ArrayUtils.makeInterpolation(yArray, interval.start, interval.stop) }
        ArrayUtils.round(yArray, roundPlaces)
    }

    private fun setMinY(scene: Scene, yArray: DoubleArray, start: Int, stop: Int) {
        yArray.copyOfRange(start, stop).min().also { min -> scene.minY = min ?: 0.0 }
    }

    private fun windowFilter(windowSize: Int, yArray: DoubleArray, type: Int) {
        var arrayIndex = 0
        val newYArray = DoubleArray(yArray.size)
        for (i in windowSize..yArray.size - 1) {
            val someExtrem = if (type == MAXIMUMS) ArrayUtils.max(yArray, arrayIndex, i) else ArrayUtils.min(yArray, arrayIndex, i)
            if (arrayIndex == 0) for (j in arrayIndex..i) newYArray[j] = someExtrem else newYArray[i] = someExtrem
            arrayIndex++
        }
        newYArray.copyInto(yArray, 0, 0, yArray.size)
    }

    companion object {

        const val TAG = "ChartCore"

        /**
         * Divisor for label spacing: a window one slider-width wide holds this many label gaps.
         */
        const val CHART_PARTS_COUNT = 6

        /**
         * Half-width, in indices, of each candidate peak's suppression window.
         */
        const val MIN_DISTANCE_BETWEEN_PEAKS = 20

        /**
         * Selectors passed as `type` to choose between building the upper and lower envelope.
         */
        const val MAXIMUMS = 1
        const val MINIMUMS = 2

        /**
         * Values below 100 are rounded to 3 places, values above a million become whole millions
         * with "M" (2,500,000 gives "2M"), and everything else uses the default `Double` text.
         */
        fun numberToString(number: Double): String {
            return when {
                number < 100 -> "${number.round(3)}"

                number > 1_000_000 -> {
                    "${(number / 1_000_000).toInt()}M"
                }

                else -> number.toString()
            }
        }

        /**
         * Produces count+1 evenly stepped grid values starting from the rounded `minY`. The step
         * is floored unless the span is below 1. For example, minY 0, maxY 120 and count 5 give
         * place 0 and step 24, so the values are 0, 24, …, 120.
         */
        fun getGridNumbers(minY: Double, maxY: Double, count: Float): DoubleArray {
            val place = getPlaceByMaxDifference(maxY - minY)
            val startNumber = roundDouble(minY, place)
            val newList = DoubleArray((1 + count).toInt())
            val delta = (maxY - startNumber) / count
            val value = roundDouble(if (maxY - startNumber < 1) delta else floor(delta), place)
            for (i in 0..count.toInt()) {
                newList[i] = (startNumber + (i * value))
            }
            return newList
        }

        /**
         * Picks how many decimal places make the value meaningful: above 10 gives 0, above 1 gives
         * 1, and above 0.1 gives 2 (so 0.5 gives 2). If no threshold is passed, it returns 12.
         */
        fun getPlaceByMaxDifference(maxDifference: Double): Int {
            var divider = 1
            for (count in 1..10) {
                divider *= 10
                if (maxDifference > 100.0 / divider) {
                    return count - 1
                }
            }
            return 12
        }

        fun getPlaceByMaxDifference(array: DoubleArray): Int {
            (array.max() ?: 0.0).also { delta -> return getPlaceByMaxDifference(delta) }
        }

        /**
         * Values of 100 or more are rounded to a magnitude-dependent step, and `when` takes the
         * first matching range, so 600 uses step 100. For example, 1234 becomes 1200 and 345
         * becomes 350. Smaller values are rounded to `places` decimals.
         */
        fun roundDouble(value: Double, places: Int): Double {
            val round = when {
                value >= 600_000 -> 100_000.0
                value in 60_000.0..600_000.0 -> 10_000.0
                value in 6_000.0..60_000.0 -> 1000.0
                value in 600.0..6000.0 -> 100.0
                value in 100.0..600.0 -> 10.0
                else -> 1.0
            }
            return if (value >= 100) (value / round).roundToInt().toDouble() * round else value.round(places)
        }

        /**
         * Counts the visible lines; `updateSceneY` skips all envelope work when this is 0.
         */
        fun getVisibleChartLinesCount(chartLines: List<ChartLine>): Int {
            var linesCount = 0
            chartLines.forEach { if (it.isVisible) linesCount++ }
            return linesCount
        }

    }

}
