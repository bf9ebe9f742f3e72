/*
 * Draws a percentage-stacked area chart in which, at every x index, each visible line is scaled
 * against the sum of the visible lines there, so the stack always fills the full height.
 * updateChartLines sizes the points buffer, and it must run before any point calculation, which
 * indexes that buffer. updateScene then widens each line's index range and converts the data to
 * screen points, on every call in chartMode and otherwise only once. animateChart rewrites the
 * per-index sums in scene.maximums with fading lines weighted by percent and rebuilds the points.
 * onDraw fills one closed path per line and, when something is picked, adds a faint vertical
 * guide.
 */
package com.draviria.lib.chart

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import com.draviria.lib.R
import com.draviria.lib.chart.entity.Chart
import com.draviria.lib.chart.entity.ChartLine
import com.draviria.lib.chart.entity.PickerDetails
import com.draviria.lib.chart.entity.Scene
import com.draviria.lib.utils.AndroidUtils

@SuppressLint("ViewConstructor")
class ChartPercentageStackedView(context: Context, chartMode: Boolean) : BaseChartView(context, chartMode) {

    /**
     * Screen y of the chart's bottom edge, set in updateScene.
     */
    internal var minYInPixel: Float = 0.toFloat()
    var sum: Double = 0.toDouble()
    internal var path = Path()
    private val paint = Paint()
    private val pickerLinePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    // Screen coordinates per chart line, stored as consecutive x, y pairs
    private var points: MutableList<MutableList<Float>> = ArrayList()
    private var initialized = false;
    /**
     * Running cumulative value shared by both point calculations; it only holds a meaningful
     * result within one loop iteration.
     */
    var lastYPosition = 0.0

    init {
        init()
    }

    private fun calculatePoints() {
        val maximums = scene?.maximums ?: return
        val chartLines = chart?.chartLines ?: return
        for ((i, chartLine) in chartLines.withIndex()) {
            for (xPosition in chartLine.startX..chartLine.stopX) {
                // Each line's area stacks on the visible lines after it, scaled against their sum
                // (maximums) at that index, so the first line reaches the top.
                lastYPosition = chartLines.drop(i + 1).filter { it.isVisible }.sumOf { it.y[xPosition] }
                if (chartLine.isVisible) {
                    lastYPosition += chartLine.y[xPosition]
                    // Points are stored relative to startX, two floats per index, so the range
                    // must not change between this calculation and drawing.
                    points[i][(xPosition - chartLine.startX) * 2] = getScreenX(chartLine.x[xPosition])
                    points[i][(xPosition - chartLine.startX) * 2 + 1] =
                            getScreenY(lastYPosition, 0.0, maximums[xPosition])
                }

            }

        }
    }

    /**
     * Same stacking as calculatePoints, but a line that is fading contributes its y times percent,
     * so at percent 0.5 a value of 4 counts as 2. The y coordinate is rewritten for every line,
     * while the x is only refreshed for animating lines.
     */
    private fun calculatePointsForAnimation(percent: Float) {
        val maximums = scene?.maximums ?: return
        val chartLines = chart?.chartLines ?: return
        for ((i, chartLine) in chartLines.withIndex()) {
            for (xPosition in chartLine.startX..chartLine.stopX) {
                lastYPosition = chartLines.drop(i + 1).sumOf {
                    if (it.isAnimationInProcess) it.y[xPosition] * percent else if (it.isVisible) it.y[xPosition] else 0.0
                }
                if (chartLine.isAnimationInProcess) {
                    lastYPosition += chartLine.y[xPosition] * percent
                    points[i][(xPosition - chartLine.startX) * 2] = getScreenX(chartLine.x[xPosition])
                } else if (chartLine.isVisible) {
                    lastYPosition += chartLine.y[xPosition]
                }
                points[i][(xPosition - chartLine.startX) * 2 + 1] =
                        getScreenY(lastYPosition, 0.0, maximums[xPosition])
            }
        }
    }

    private fun drawChartLine(canvas: Canvas, dataSetIndex: Int) {
        val chartLines = chart?.chartLines ?: return
        chartLines[dataSetIndex].let { chartLine ->
            path.reset()
            for (position in chartLine.startX..chartLine.stopX) {
                if (position == chartLine.startX) {
                    path.moveTo(
                        points[dataSetIndex][(position - chartLine.startX) * 2].toInt().toFloat(),
                        points[dataSetIndex][(position - chartLine.startX) * 2 + 1].toInt().toFloat()
                    )
                }
                path.lineTo(
                    points[dataSetIndex][(position - chartLine.startX) * 2].toInt().toFloat(),
                    points[dataSetIndex][(position - chartLine.startX) * 2 + 1].toInt().toFloat()
                )
            }
            // Close the area down to the bottom edge of the chart
            path.lineTo(
                points[dataSetIndex][(chartLine.stopX - chartLine.startX) * 2],
                height + (topPadding ?: 0f)
            )
            path.lineTo(points[dataSetIndex][0], height + (topPadding ?: 0f))
            path.lineTo(points[dataSetIndex][0], points[dataSetIndex][1].toInt().toFloat())
            canvas.drawPath(path, paint)
        }
    }

    // Widens the visible range so the horizontal padding area is covered too
    private fun widenStartXAndStopX(chartLine: ChartLine) {
        // With horizontalPadding 48 and gapInPixel 16, startX moves back by 3 indices and is
        // clamped at 0. stopX grows by just one, unless it is already the last index.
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
        // FILL_AND_STROKE fills the path and also strokes its outline with the 1 dp width.
        paint.style = Paint.Style.FILL_AND_STROKE
        paint.isAntiAlias = true
        pickerLinePaint.strokeWidth = AndroidUtils.dpToPx(context, 1f)
        pickerLinePaint.strokeCap = Paint.Cap.ROUND
        pickerLinePaint.style = Paint.Style.STROKE
        applyTheme()
    }

    /**
     * percent weights the animating lines, and hm is not read. Each index in a line's range gets a
     * new maximum so the animated stack still reaches the top; a line fading at 0.5 with value 4,
     * next to visible lines summing to 6, gives 8. Clearing initialized makes the next
     * non-chartMode updateScene recompute the points.
     */
    override fun animateChart(percent: Float, hm: Float) {
        val chartLines = chart?.chartLines
        if (chartLines != null) {
            for (chartLine in chartLines) {
                initialized = false
                for (i in chartLine.startX..chartLine.stopX) {
                    // Each index's maximum is the sum of the lines as they stand in the animation.
                    sum = chartLines.sumOf {
                        if (it.isAnimationInProcess) it.y[i] * percent else if (it.isVisible) it.y[i] else 0.0
                    }
                    scene?.maximums?.set(i, sum)
                }
                calculatePointsForAnimation(percent)
            }
        }
        postInvalidate(0, 0, width.toInt(), height.toInt())
    }

    override fun applyTheme() {
        super.applyTheme()
        // Only the guide line colour depends on the theme; assigning a colour also replaces the
        // alpha, which onDraw sets again.
        pickerLinePaint.color = if (ChartView.THEME == ChartView.THEME_DARK)
            resources.getColor(R.color.darkGridHorizontalLine)
        else
            resources.getColor(R.color.gridHorizontalLine)
    }

    override fun onDraw(canvas: Canvas) {
        val chartLines = chart?.chartLines ?: return
        if (scene?.maximums == null)
            return
        for (i in chartLines.indices) {
            paint.color = chartLines[i].color
            // While animating, hidden lines are still drawn with their own alpha so they can fade;
            // otherwise hidden lines are skipped. Alpha is set after the colour because assigning
            // the colour replaces it.
            if (animationInProcess)
                paint.alpha = chartLines[i].alpha
            else {
                paint.alpha = 255
                if (!chartLines[i].isVisible)
                    continue
            }
            drawChartLine(canvas, i)
        }
        if (picked) {
            pickerLinePaint.alpha = 25
            // The guide spans the full plot height at the picked x; pickerDetails and topPadding
            // must be set whenever picked is true, or the !! throws.
            canvas.drawLine(
                getScreenX(pickerDetails!!.x),
                topPadding!!,
                getScreenX(pickerDetails!!.x),
                height + topPadding!!,
                pickerLinePaint
            )
        }
    }

    override fun pick(pickerDetails: PickerDetails) {
        super.pick(pickerDetails)
        // invalidate must be called on the UI thread, unlike postInvalidate, which the other paths
        // use.
        invalidate()
    }

    override fun updateChartLines(chart: Chart) {
        super.updateChartLines(chart)
        // Two zeroed floats per x index for every line, so (x - startX) * 2 stays in bounds for
        // any range inside the data.
        points = chart.chartLines.map { line -> MutableList(line.x.size * 2) { 0f } }.toMutableList()
        initialized = false
    }

    override fun updateScene(newScene: Scene) {
        super.updateScene(newScene)
        chart?.chartLines?.forEach {
            widenStartXAndStopX(it)
        }
        minYInPixel = height + (topPadding ?: 0f)
        // In chartMode the points follow every scene change; otherwise they are computed once,
        // until updateChartLines or animateChart clears initialized.
        if (chartMode) {
            calculatePoints()
            postInvalidate(0, 0, width.toInt(), height.toInt())
        } else if (!initialized) {
            calculatePoints()
            postInvalidate(0, 0, width.toInt(), height.toInt())
            initialized = true
        }
    }

}
