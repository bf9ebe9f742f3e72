/*
 * Draws a stacked bar chart in which each line's value at an x index becomes a vertical segment
 * resting on the visible lines before it, stroked at gapInPixel width so that it appears as a bar.
 * updateScene allocates the segment arrays, widens each line's index range and computes screen
 * coordinates. animateChartPercent recomputes those coordinates with fading lines scaled by
 * percent. onDraw passes each line's segments to one drawLines call and, while a bar is picked,
 * dims the rest of that series.
 */
package com.draviria.lib.chart

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import com.draviria.lib.chart.entity.Chart
import com.draviria.lib.chart.entity.ChartLine
import com.draviria.lib.chart.entity.PickerDetails
import com.draviria.lib.chart.entity.Scene
import com.draviria.lib.utils.AndroidUtils

@SuppressLint("ViewConstructor")
class ChartStackedView(context: Context, chartMode: Boolean) : BaseChartView(context, chartMode) {

    /**
     * Screen y of the bottom edge, set in updateScene.
     */
    internal var minYInPixel: Float = 0.toFloat()
    /**
     * Running stack height in data units, reused across loop iterations.
     */
    internal var lastPosition = 0.0
    private val paint = Paint()
    // Per chart line: one vertical segment (x0, y0, x1, y1) for every x position
    private var points: Array<FloatArray>? = null

    init {
        init()
    }

    private fun calculatePoints() {
        val chartLines = chart?.chartLines ?: return
        for ((i, chartLine) in chartLines.withIndex()) {
            for (xPosition in chartLine.startX..chartLine.stopX) {
                // Each bar stands on the visible lines before it.
                lastPosition = chartLines.take(i).filter { it.isVisible }.sumOf { it.y[xPosition] }
                if (chartLine.isVisible) {
                    points?.let { points ->
                        points[i][(xPosition - chartLine.startX) * 4 + 3] = getScreenY(lastPosition)
                        lastPosition += chartLine.y[xPosition]
                        points[i][(xPosition - chartLine.startX) * 4 + 1] = getScreenY(lastPosition)
                        points[i][(xPosition - chartLine.startX) * 4] = getScreenX(chartLine.x[xPosition])
                        points[i][(xPosition - chartLine.startX) * 4 + 2] = getScreenX(chartLine.x[xPosition])
                    }
                }
            }
        }
    }

    /**
     * Animating lines add y times percent, so at percent 0.25 a bar of 4 stands 1 tall and lifts
     * the bars above it by 1. Visible non-animating lines only get new y coordinates; their x
     * stays as calculatePoints stored it.
     */
    private fun calculatePointsForAnimation(percent: Float) {
        val chartLines = chart?.chartLines ?: return
        for ((i, chartLine) in chartLines.withIndex()) {
            for (xPosition in chartLine.startX..chartLine.stopX) {
                lastPosition = chartLines.take(i).sumOf {
                    if (it.isAnimationInProcess) it.y[xPosition] * percent else if (it.isVisible) it.y[xPosition] else 0.0
                }
                if (chartLine.isAnimationInProcess) {
                    points?.let { points ->
                        points[i][(xPosition - chartLine.startX) * 4 + 3] = getScreenY(lastPosition)
                        lastPosition += chartLine.y[xPosition] * percent
                        points[i][(xPosition - chartLine.startX) * 4 + 1] = getScreenY(lastPosition)
                        points[i][(xPosition - chartLine.startX) * 4] = getScreenX(chartLine.x[xPosition])
                        points[i][(xPosition - chartLine.startX) * 4 + 2] = getScreenX(chartLine.x[xPosition])
                    }
                } else if (chartLine.isVisible) {
                    points?.let { points ->
                        points[i][(xPosition - chartLine.startX) * 4 + 3] = getScreenY(lastPosition)
                        lastPosition += chartLine.y[xPosition]
                        points[i][(xPosition - chartLine.startX) * 4 + 1] = getScreenY(lastPosition)
                    }
                }
            }

        }
    }

    /**
     * drawLines reads the array in groups of four floats, one segment per group.
     */
    private fun drawChart(canvas: Canvas, dataSetIndex: Int, chartLine: ChartLine) {
        points?.let { points ->
            // Nothing is picked before the first touch.
            if (pickerDetails == null) canvas.drawLines(points[dataSetIndex], paint)
            pickerDetails?.let { pickerDetails ->
                if (!picked)
                    canvas.drawLines(points[dataSetIndex], paint)
                else {
                    // Dim all bars and redraw the picked one fully opaque
                    paint.alpha = 180
                    canvas.drawLines(points[dataSetIndex], paint)
                    paint.alpha = 255
                    // The picked segment is found at closestXPosition relative to startX, the same
                    // offset used when the points were stored.
                    canvas.drawLine(
                        points[dataSetIndex][(pickerDetails.closestXPosition - chartLine.startX) * 4],
                        points[dataSetIndex][(pickerDetails.closestXPosition - chartLine.startX) * 4 + 1],
                        points[dataSetIndex][(pickerDetails.closestXPosition - chartLine.startX) * 4 + 2],
                        points[dataSetIndex][(pickerDetails.closestXPosition - chartLine.startX) * 4 + 3],
                        paint
                    )
                }
            }
        }
    }

    // Widens the visible range so the horizontal padding area is covered too
    private fun widenStartXAndStopX(chartLine: ChartLine) {
        // With horizontalPadding 50 and gapInPixel 20, 50 / 20 = 2.5 truncates to 2, so a startX
        // of 1 becomes -1 and is then clamped to 0.
        horizontalPadding?.toInt()?.div(gapInPixel)?.toInt()?.let {
            chartLine.startX = chartLine.startX - it
            if (chartLine.startX < 0)
                chartLine.startX = 0
            if (chartLine.stopX != chartLine.x.size - 1)
                chartLine.stopX = chartLine.stopX + 1
        }
    }

    private fun init() {
        paint.strokeWidth = AndroidUtils.dpToPx(context, 1f)
        paint.style = Paint.Style.FILL
    }

    /**
     * Only the new maximum is stored on the scene; minY is not read, and points are recomputed in
     * animateChartPercent rather than here.
     */
    override fun animateChart(maxY: Float, minY: Float) {
        scene?.let {
            it.maxY = maxY.toDouble()
        }
    }

    override fun animateChartPercent(percent: Float) {
        super.animateChartPercent(percent)
        calculatePointsForAnimation(percent)
        postInvalidate(0, 0, width.toInt(), height.toInt())
    }

    override fun onDraw(canvas: Canvas) {
        val chartLines = chart?.chartLines ?: return
        if (scene?.maximums == null)
            return
        // The stroke width is set to gapInPixel on each draw so that every vertical segment is
        // drawn as a bar of that width.
        paint.strokeWidth = gapInPixel
        for ((i, chartLine) in chartLines.withIndex()) {
            paint.color = chartLine.color
            // While animating, hidden lines are drawn too with their own alpha so bars can fade.
            // Alpha follows the colour because assigning the colour replaces it.
            if (animationInProcess) {
                paint.alpha = chartLine.alpha
                drawChart(canvas, i, chartLine)
            } else {
                paint.alpha = 255
                if (chartLine.isVisible)
                    drawChart(canvas, i, chartLine)
            }
        }
    }

    override fun pick(pickerDetails: PickerDetails) {
        super.pick(pickerDetails)
        // invalidate must be called on the UI thread, whereas the other paths use postInvalidate.
        invalidate()
    }

    override fun updateScene(newScene: Scene) {
        super.updateScene(newScene)
        // This throws if chart is null. The arrays have room for every x index, four floats each.
        minYInPixel = height + (topPadding ?: 0f)
        // Fresh arrays are made on every scene update, sized from xArray, so segments from earlier
        // scenes are dropped.
        points = Array(chart!!.chartLines.size) {
            FloatArray(xArray!!.size * 4)
        }
        // The range is widened before calculatePoints, so drawing and animation read the points
        // at the offsets they were stored at.
        chart?.chartLines?.forEach {
            widenStartXAndStopX(it)
        }
        calculatePoints()
        postInvalidate(0, 0, width.toInt(), height.toInt())
    }

}
