/*
 * Draws each chart line as separate segments with Canvas.drawLines, plus a vertical picker line
 * and circles for a picked x. points holds, for each line, its segment endpoints in screen
 * coordinates, computed from the line's startX..stopX range and the current scene. updateScene
 * widens each line's range and recomputes points; outside chart mode it recomputes only while
 * initialized is false. During an animation, ChartLineAnimator calls animateChart on each frame:
 * it writes the interpolated bounds into the scene and recomputes points, in chart mode for every
 * line and otherwise only for lines that are not fading. onDraw gives fading lines their animated
 * alpha, draws visible lines opaque and skips hidden ones.
 */
package com.draviria.lib.chart

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.Log
import com.draviria.lib.R
import com.draviria.lib.chart.entity.Chart
import com.draviria.lib.chart.entity.ChartLine
import com.draviria.lib.chart.entity.PickerDetails
import com.draviria.lib.chart.entity.Scene
import com.draviria.lib.utils.AndroidUtils

@SuppressLint("ViewConstructor")
class ChartLinesView(context: Context, lineWidth: Int, chartMode: Boolean): BaseChartView(context, chartMode) {

    companion object {
        const val TAG = "ChartLinesView"

        /**
         * Fills the circle, then strokes a border inset by half its width so the stroke's outer
         * edge sits on radius. For example, radius 5 and border 2 put the stroke centre at 4,
         * covering 3 to 5. The paint's colour, style and stroke width are restored so one shared
         * paint can be reused.
         */
        fun fillCircleStrokeBorder(
            canvas: Canvas,
            cx: Float,
            cy: Float,
            radius: Float,
            circleColor: Int,
            borderWidth: Float,
            borderColor: Int,
            p: Paint
        ) {
            val color = p.color
            p.color = circleColor
            val style: Paint.Style = p.style
            p.style = Paint.Style.FILL
            canvas.drawCircle(cx, cy, radius, p)
            if (borderWidth > 0) {
                p.color = borderColor
                p.style = Paint.Style.STROKE
                val w = p.strokeWidth
                p.strokeWidth = borderWidth
                canvas.drawCircle(cx, cy, radius - borderWidth / 2, p)
                p.strokeWidth = w
            }
            p.color = color
            p.style = style
        }
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val pickerLinePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * A fraction scaled by 0xFF in onDraw; 0.1 gives a picker line alpha of 25.
     */
    private var lineAlpha = 0F

    /**
     * Entry i belongs to chartLines[i], and every four floats are one segment as x1, y1, x2, y2.
     */
    private var points: MutableList<MutableList<Float>> = ArrayList()

    private var circleBorderWidth: Float = 0F
    private var circleRadius: Float = 0F
    private var initialized: Boolean = false

    init {
        init(lineWidth)
    }

    /**
     * Each index from startX up to stopX-1 produces a segment to the next point, so stopX must
     * stay below x.size. For example, startX 2 and stopX 5 give 3 segments, which is 12 floats.
     */
    private fun calculatePoints() {
        points.clear()
        chart?.chartLines?.forEachIndexed { charLineIndex, chartLine ->
            val list = ArrayList<Float>()
            for (index in chartLine.startX until chartLine.stopX) {
                list.add(getScreenX(chartLine.x[index]))
                list.add(getScreenY(chartLine.y[index]))
                list.add(getScreenX(chartLine.x[index+1]))
                list.add(getScreenY(chartLine.y[index+1]))
            }
            points.add(charLineIndex, list)
        }
    }

    private fun calculatePointsForAnimation() {
        val points = points
        chart?.chartLines?.forEachIndexed { charLineIndex, chartLine ->
            if (chartMode || !chartLine.isAnimationInProcess) {
                // The remove-then-add pair replaces the entry in place and relies on
                // calculatePoints having already filled one entry per line.
                points.removeAt(charLineIndex)
                val list = ArrayList<Float>()
                for (index in chartLine.startX until chartLine.stopX) {
                    list.add(getScreenX(chartLine.x[index]))
                    list.add(getScreenY(chartLine.y[index]))
                    list.add(getScreenX(chartLine.x[index+1]))
                    list.add(getScreenY(chartLine.y[index+1]))
                }
                points.add(charLineIndex, list)
            }
        }
    }

    private fun drawChartLine(canvas: Canvas, chartLineIndex: Int) {
        canvas.drawLines(points[chartLineIndex].toFloatArray(), paint)
    }

    override fun animateChart(maxY: Float, minY: Float) {
        // Cleared so that, outside chart mode, the next updateScene recomputes points against its
        // scene.
        initialized = false
        // Writing the bounds into the scene makes getScreenY map with the interpolated range when
        // points are recomputed.
        scene?.maxY = maxY.toDouble()
        scene?.minY = minY.toDouble()
        Log.d(TAG, "от ${scene?.minY} до ${scene?.maxY}")
        calculatePointsForAnimation()
        postInvalidate(0, 0, width.toInt(), height.toInt())
    }

    override fun applyTheme() {
        super.applyTheme()
        pickerLinePaint.color = resources.getColor(if (ChartView.THEME == ChartView.THEME_DARK) R.color.darkGridHorizontalLine else R.color.gridHorizontalLine)
        lineAlpha = 0.1F
    }

    /**
     * Moves startX left by the number of gaps that fit in the horizontal padding, clamped at 0,
     * and extends stopX by one unless it is already the last index. This draws segments that reach
     * into the padding. For example, padding 48 and gap 20 move startX back by 2.
     */
    private fun widenStartXAndStopX(chartLine: ChartLine) {
        horizontalPadding?.let {
            val linesToRemove = (it.toInt() / gapInPixel).toInt()
            chartLine.startX -= linesToRemove
            if (chartLine.startX < 0) {
                chartLine.startX = 0
            }
            // Keeps stopX at or below the last index, because calculatePoints reads index+1.
            if (chartLine.stopX != chartLine.x.size - 1) {
                chartLine.stopX += 1
            }
        }
    }

    private fun init(lineWidth: Int) {
        paint.strokeWidth = AndroidUtils.dpToPx(context, lineWidth.toFloat())
        paint.style = Paint.Style.STROKE
        paint.style = Paint.Style.FILL
        circleBorderWidth = AndroidUtils.dpToPx(context, 2F)
        circleRadius = AndroidUtils.dpToPx(context, 5F)
        circlePaint.color = Color.WHITE
        circlePaint.strokeWidth = 2F
        circlePaint.style = Paint.Style.STROKE
        pickerLinePaint.strokeWidth = AndroidUtils.dpToPx(context, 1F)
        pickerLinePaint.strokeCap = Paint.Cap.ROUND
        pickerLinePaint.style = Paint.Style.STROKE
        // Only a starting value; onDraw resets the picker alpha from lineAlpha before drawing.
        pickerLinePaint.alpha = 25
        applyTheme()
    }

    override fun onDraw(canvas: Canvas) {
        chart?.chartLines?.let { chartLines ->
            if (scene?.maximums != null) {
                for (chartLineIndex in chartLines.indices) {
                    paint.color = chartLines[chartLineIndex].color
                    // The animated alpha applies only while both the view and this line are
                    // flagged as animating.
                    if (animationInProcess && chartLines[chartLineIndex].isAnimationInProcess) {
                        paint.alpha = chartLines[chartLineIndex].alpha
                    } else if (chartLines[chartLineIndex].isVisible) {
                        paint.alpha = 0xFF
                    } else {
                        continue
                    }
                    drawChartLine(canvas, chartLineIndex)
                }

                if (picked) {
                    pickerDetails?.let { pickerDetails ->
                        pickerLinePaint.alpha = (0xFF * lineAlpha).toInt()
                        // The picker line spans from topPadding down to height plus topPadding at
                        // the picked x.
                        canvas.drawLine(
                            getScreenX(pickerDetails.x),
                            topPadding ?: 0F,
                            getScreenX(pickerDetails.x),
                            height + (topPadding ?: 0F),
                            pickerLinePaint
                        )

                        for (i in chartLines.indices) {
                            if (chartLines[i].isVisible) {
                                fillCircleStrokeBorder(
                                    canvas,
                                    getScreenX(pickerDetails.x),
                                    getScreenY(pickerDetails.values[i]),
                                    circleRadius,
                                    Color.WHITE,
                                    circleBorderWidth,
                                    chartLines[i].color,
                                    circlePaint
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    override fun pick(pickerDetails: PickerDetails) {
        super.pick(pickerDetails)
        invalidate()
    }

    override fun updateChartLines(chart: Chart) {
        super.updateChartLines(chart)
        // New lines invalidate the cached points, so the next updateScene rebuilds them.
        initialized = false
    }

    override fun updateScene(newScene: Scene) {
        super.updateScene(newScene)
        // Each line's range is widened before points are computed, so the padding segments are
        // included.
        chart?.chartLines?.forEach(::widenStartXAndStopX)
        // Chart mode recomputes on every scene update; otherwise only the first update after
        // initialized was cleared does so.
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
