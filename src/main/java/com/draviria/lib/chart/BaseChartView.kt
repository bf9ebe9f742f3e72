/*
 * Base view for charts that turns data coordinates into pixel positions. updateChartLines stores
 * the chart, its shared X values and the step between the first two of them. updateScene then
 * derives a padded X range and the Y range, the pixel width of one step and each line's start and
 * stop. onLayout records the drawable size and reruns updateScene when bounds change, and
 * getScreenX and getScreenY map values using these fields, so the chart should be set before the
 * scene for the step-dependent values to be computed.
 */
package com.draviria.lib.chart

import android.content.Context
import android.view.View

import com.draviria.lib.chart.entity.Chart
import com.draviria.lib.chart.entity.PickerDetails
import com.draviria.lib.chart.entity.Scene

abstract class BaseChartView(context: Context, var chartMode: Boolean) : View(context) {

    var scene: Scene? = null

    var xArray: LongArray? = null
    var width: Float = 0f
    var height: Float = 0f

    var chart: Chart? = null
    var pickerDetails: PickerDetails? = null

    @JvmField
    var minX: Long = 0L
    @JvmField
    var maxX: Long = 0L
    @JvmField
    var gap: Long = 0L
    /**
     * Only recomputed in updateScene while a chart is set.
     */
    var gapInPixel: Float = 0.0f
    @JvmField
    var minY: Double = 0.0
    @JvmField
    var maxY: Double = 0.0

    var picked: Boolean = false
    var animationInProcess: Boolean = false

    /**
     * Pixel padding on each side, converted into X units by updateScene.
     */
    var horizontalPadding: Int? = 0
    /**
     * Holds that padding in X units, truncated to Long.
     */
    @JvmField
    var horizontalPaddingInPercent: Long = 0L
    /**
     * Added to every screen Y and subtracted from the height in onLayout.
     */
    var topPadding: Float? = null

    fun setHorizontalPadding(horizontalPadding: Int) {
        this.horizontalPadding = horizontalPadding
    }

    fun setTopPadding(topPadding: Float) {
        this.topPadding = topPadding
    }

    fun clearPick() {
        picked = false
    }

    abstract fun animateChart(newMaxY: Float, newMinY: Float)

    open fun animateChartPercent(scale: Float) {
    }

    /**
     * clearPick resets only the flag, so the last pickerDetails stays stored.
     */
    open fun pick(pickerDetails: PickerDetails) {
        this.pickerDetails = pickerDetails
        picked = true

    }

    open fun applyTheme() {
    }

    /**
     * Needs at least two X values; globalX starting 100, 160 gives a gap of 60.
     */
    open fun updateChartLines(chart: Chart) {
        this.chart = chart
        xArray = chart.globalX
        gap = chart.globalX[1] - chart.globalX[0]
    }

    open fun updateScene(scene: Scene) {
        this.scene = scene

        this@BaseChartView.scene?.let { scene ->
            val fullVisibleDiffX: Long = (scene.maxX - scene.minX)
            // Converts pixel padding into X units: a span of 1000 with 20 px padding on a 400 px
            // width gives 50. Before layout width is 0, so non-zero padding gives infinity, which
            // toLong clamps to Long.MAX_VALUE; onLayout recomputes the range with the real width.
            val delta = fullVisibleDiffX * (horizontalPadding?.toDouble() ?: 0.0) / width.toDouble()
            horizontalPaddingInPercent = delta.toLong()

            minX = scene.minX - delta.toLong()
            maxX = scene.maxX + delta.toLong()

            minY = scene.minY
            maxY = scene.maxY

            chart?.let {
                // With minX 0, maxX 1000 and width 400, a gap of 60 spans 24 pixels.
                gapInPixel = getScreenX(it.globalX[1]) - getScreenX(it.globalX[0])

                it.chartLines.forEach { line ->
                    line.calculateStartAndStopX(gap, minX, maxX)
                }
            }
        }
    }


    /**
     * With minX 0, maxX 1000 and width 400, the value 250 maps to 100; an empty range gives NaN or
     * infinity.
     */
    fun getScreenX(valueInX: Long): Float {
        return (valueInX - minX).toFloat() / (maxX - minX).toFloat() * width
    }

    /**
     * Flips Y so the scene's minY lands at the bottom: with range 0 to 100, height 200 and
     * topPadding 10, y 25 gives 200 - 50 + 10 = 160. Requires scene to be set.
     */
    fun getScreenY(y: Double): Float {
        return (height - y.minus(scene!!.minY).div(scene!!.maxY - scene!!.minY)
            .times(height)).toFloat() + (topPadding ?: 0f)
    }

    /**
     * Same mapping over a range supplied by the caller instead of the scene's.
     */
    fun getScreenY(y: Double, minY: Double, maxY: Double): Float {
        return (height - y.minus(minY).div(maxY - minY)
            .times(height)).toFloat() + (topPadding ?: 0f)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        width = (right - left).toFloat()
        height = (bottom - top - (topPadding ?: 0f)).toFloat()
        // Recomputes the padded range only when bounds changed and a scene exists.
        if (changed) scene?.let { updateScene(it) }
    }


}
