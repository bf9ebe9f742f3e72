/*
 * Draws horizontal grid lines and their Y-axis number labels for up to four GridState layers:
 * grid1 and grid2 use the main axis, and scaledGrid1 and scaledGrid2 use a second, scaled axis.
 * Callers pass state through update or updateScene, which store the grids and call invalidate.
 * onDraw then runs drawGrid for each non-null grid. drawGrid turns values into pixels with
 * getScreenY, which depends on the height set in onLayout and the topPadding set by setTopPadding.
 * applyTheme picks line and label colors from ChartView.THEME and the type of the first chart
 * line.
 */
package com.draviria.lib.chart

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.core.content.ContextCompat
import com.draviria.lib.R
import com.draviria.lib.chart.entity.Chart
import com.draviria.lib.chart.entity.GridState
import com.draviria.lib.chart.entity.Scene
import com.draviria.lib.utils.AndroidUtils

/**
 * Draws the horizontal grid lines and the Y axis labels of a chart.
 */
@SuppressLint("ViewConstructor")
class ChartGridView(context: Context?, chart: Chart) : View(context) {

    companion object {
        const val TAG = "ChartGridView"
    }

    var scene: Scene? = null
    var paint = Paint()
    var fontPaint = Paint()
    var scaledFontPaint = Paint()
    var bottomLinePaint = Paint()
    var textBounds = Rect()
    private var topPadding = 0f
    var linePadding = 0f
    var scaledTextRightPadding = 0f
    /**
     * Drawable height in pixels: the laid-out height minus topPadding, set in onLayout. getScreenY
     * scales every value against it.
     */
    internal var height = 0
    /**
     * Factor applied to grid.alpha when labels use theme colors; applyTheme sets it to 1, 0.6 or
     * 0.5.
     */
    var fontAlpha = 0f
    var numberBottomPadding = 0
    var grid1: GridState? = null
    var grid2: GridState? = null
    /**
     * Number of intervals between grid lines, set in onDraw; drawGrid draws toInt() + 1 lines, so
     * 5 or 6.
     */
    var gridScaleCoef = 0f
    var lineStep = 0f
    var chart = chart
    var scaledGrid1: GridState? = null
    var scaledGrid2: GridState? = null

    init {
        init()
    }

    private fun drawGrid(canvas: Canvas, grid: GridState) {
        // A color of -1 means the grid has no color of its own, so the theme colors are used.
        // Otherwise the grid's color and alpha go to the labels, and scaledFontPaint is changed
        // only for scaled grids.
        if (grid.color != -1) {
            fontPaint.color = grid.color
            fontPaint.alpha = grid.alpha
            if (grid.scaled) {
                scaledFontPaint.color = grid.color
                scaledFontPaint.alpha = grid.alpha
            }
        } else {
            applyTheme()
            fontPaint.alpha = (grid.alpha * fontAlpha).toInt()
        }
        // For a scaled grid, dividing the range by yScaleFactor makes the labels show second-axis
        // values; scene must be non-null here.
        val gridNumbers =
            if (grid.scaled) ChartCore.getGridNumbers(
                (grid.minY / scene!!.yScaleFactor).toDouble(),
                (grid.maxY / scene!!.yScaleFactor).toDouble(),
                gridScaleCoef
            )
            else ChartCore.getGridNumbers(
                grid.minY.toDouble(),
                grid.maxY.toDouble(),
                gridScaleCoef
            )
        // Lines are drawn at a tenth of the grid alpha, e.g. 255 gives 25.
        paint.alpha = (grid.alpha * 0.1f).toInt()
        // Value distance between lines, e.g. minY 0, maxY 560 and coefficient 5.6 give 100.
        lineStep = ((grid.maxY - grid.minY) / gridScaleCoef.toDouble()).toFloat()
        // Vertical offset that keeps the scaled grid anchored to its center or bottom
        val dy = when (grid.gridCenter) {
            // With height 500 and scaleFactor 1.2 the grid grows by 100 px: centering shifts it by
            // 50, bottom anchoring (-1) by 100.
            0f -> (height * grid.scaleFactor - height).toDouble() / 2
            1f -> 0.0
            -1f -> (height * grid.scaleFactor - height).toDouble()
            else -> 0.0
        }
        // Unscaled grids always draw their lines. A scaled grid draws lines only when no lines are
        // visible or the unscaled-axis line is hidden, so two sets of lines never overlap.
        if (!grid.scaled || chart.visibleChartLines.isEmpty() || !chart.visibleChartLines[scene!!.notScaledYIndex].isVisible) {
            // With coefficient 5.6, i runs 0..5; the top line sits at 500 of a 560 range, below
            // the top edge.
            for (i in 0 until gridScaleCoef.toInt() + 1) {
                canvas.drawLine(
                    0f,
                    (getScreenY(i * lineStep.toDouble(), grid) + dy).toFloat(),
                    width.toFloat(),
                    (getScreenY(i * lineStep.toDouble(), grid) + dy).toFloat(),
                    paint
                )
            }
        }
        // Unscaled labels start at x = 0; scaled labels are right-aligned to the right edge. Both
        // are raised numberBottomPadding above their line.
        if (!grid.scaled) {
            for (i in 0 until gridScaleCoef.toInt() + 1) {
                canvas.drawText(
                    ChartCore.numberToString(gridNumbers[i]),
                    0f,
                    (getScreenY(i * lineStep.toDouble(), grid) + dy).toFloat() - numberBottomPadding,
                    fontPaint
                )
            }
        } else {
            for (i in 0 until gridScaleCoef.toInt() + 1) {
                canvas.drawText(
                    ChartCore.numberToString(gridNumbers[i]),
                    width - scaledTextRightPadding,
                    (getScreenY(i * lineStep.toDouble(), grid) + dy).toFloat() - numberBottomPadding,
                    scaledFontPaint
                )
            }
        }
    }

    /**
     * y is an offset from minY: 0 maps to the bottom and the full range to the top when
     * scaleFactor is 1. For example, height 500, topPadding 20 and y = 280 of 560 give 500 - 250 +
     * 20 = 270.
     */
    private fun getScreenY(y: Double, grid: GridState): Float {
        return (height - y / (grid.maxY - grid.minY) * grid.scaleFactor * height).toFloat() + topPadding
    }

    /**
     * Converts dp sizes to pixels and sets up the paints before calling applyTheme, which reads
     * chart.chartLines[0], so the chart needs at least one line.
     */
    private fun init() {
        paint.strokeWidth = AndroidUtils.dpToPx(context, 1f)
        paint.isAntiAlias = true
        paint.style = Paint.Style.STROKE
        bottomLinePaint.strokeWidth = AndroidUtils.dpToPx(context, 1f)
        bottomLinePaint.isAntiAlias = true
        bottomLinePaint.style = Paint.Style.STROKE
        fontPaint.isAntiAlias = true
        fontPaint.textSize = AndroidUtils.dpToPx(context, 12f)
        fontPaint.style = Paint.Style.FILL
        scaledFontPaint.isAntiAlias = true
        scaledFontPaint.textSize = AndroidUtils.dpToPx(context, 12f)
        scaledFontPaint.style = Paint.Style.FILL
        scaledFontPaint.textAlign = Paint.Align.RIGHT
        numberBottomPadding = AndroidUtils.dpToPx(context, 7f).toInt()
        scaledTextRightPadding = AndroidUtils.dpToPx(context, 0f)
        fontPaint.getTextBounds("1", 0, 1, textBounds)
        linePadding =
            AndroidUtils.dpToPx(context, 28f)
        applyTheme()
    }

    /**
     * Dark-theme label color: line type 1 gets alpha factor 0.6, other types 0.5.
     */
    private fun setDefaultFontColor() {
        fontAlpha = if (chart.chartLines[0].type == 1) {
            fontPaint.color = ContextCompat.getColor(context, R.color.darkLineYText)
            0.6f
        } else {
            fontPaint.color = ContextCompat.getColor(context, R.color.darkBarYText)
            0.5f
        }
    }

    /**
     * Sets the grid line, bottom line and label colors for the current theme; drawGrid calls it
     * again for grids without their own color.
     */
    fun applyTheme() {
        if (ChartView.THEME == ChartView.THEME_LIGHT) {
            paint.color = ContextCompat.getColor(context, R.color.gridHorizontalLine)
            bottomLinePaint.color = ContextCompat.getColor(context, R.color.gridHorizontalLineDark)
            fontAlpha = if (chart.chartLines[0].type == 1) {
                fontPaint.color =
                    resources.getColor(R.color.lineYText)
                1f
            } else {
                fontPaint.color =
                    resources.getColor(R.color.barYText)
                0.5f
            }
        } else {
            paint.color = ContextCompat.getColor(context, R.color.darkGridHorizontalLine)
            bottomLinePaint.color = ContextCompat.getColor(context, R.color.darkGridHorizontalLineDark)
            setDefaultFontColor()
        }
    }

    fun setTopPadding(topPadding: Float) {
        this.topPadding = topPadding
    }

    override fun onDraw(canvas: Canvas) {
        // Percentage charts get 4 intervals (5 lines); other charts get 5.6 (6 lines).
        gridScaleCoef = if (chart.isPercentage) 4f else 5.6f
        // Unscaled grids are drawn first, so scaled labels are painted over them.
        if (grid1 != null) {
            drawGrid(canvas, grid1!!)
        }
        if (grid2 != null) {
            drawGrid(canvas, grid2!!)
        }
        if (scaledGrid1 != null) {
            drawGrid(canvas, scaledGrid1!!)
        }
        if (scaledGrid2 != null) {
            drawGrid(canvas, scaledGrid2!!)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // topPadding is subtracted here, so setTopPadding only changes the drawable height after
        // the next layout.
        height = (bottom - top - topPadding).toInt()
    }

    /**
     * Replaces only the unscaled grids; the scaled grids keep their state.
     */
    fun update(sourceGrid: GridState?, targetGrid: GridState?) {
        grid1 = sourceGrid
        grid2 = targetGrid
        invalidate()
    }

    fun update(grid1: GridState?, grid2: GridState?, scaledGrid1: GridState?, scaledGrid2: GridState?) {
        this.grid1 = grid1
        this.grid2 = grid2
        this.scaledGrid1 = scaledGrid1
        this.scaledGrid2 = scaledGrid2
        invalidate()
    }

    fun updateChartLines(chart: Chart) {
        this.chart = chart
    }

    /**
     * Rebuilds grid1 and scaledGrid1 from the scene, reusing existing GridState objects. On a
     * y-scaled chart, each grid exists only while its axis line is visible and takes that line's
     * color. Otherwise grid1 gets no color and gridCenter 1 (no offset), and scaledGrid1 is
     * cleared. grid2 and scaledGrid2 are never touched. A null scene stores null and skips
     * invalidate.
     */
    fun updateScene(newScene: Scene?, chart: Chart) {
        scene = newScene
        scene?.let {
            if (chart.yScaled) {
                if (chart.visibleChartLines[it.notScaledYIndex].isVisible) {
                    if (grid1 == null) {
                        grid1 = GridState()
                    }
                    grid1!!.set(
                        it.minY,
                        it.maxY,
                        255,
                        1f,
                        false,
                        chart.visibleChartLines[it.notScaledYIndex].color
                    )
                } else {
                    grid1 = null
                }
                if (chart.visibleChartLines[it.scaledYIndex].isVisible) {
                    if (scaledGrid1 == null) {
                        scaledGrid1 = GridState()
                    }
                    scaledGrid1!!.set(
                        it.minY,
                        it.maxY,
                        255,
                        1f,
                        true,
                        chart.visibleChartLines[it.scaledYIndex].color
                    )
                } else {
                    scaledGrid1 = null
                }
            } else {
                if (grid1 == null) {
                    grid1 = GridState()
                }
                grid1!!.set(it.minY, it.maxY,
                    255, 1f, false)
                grid1!!.gridCenter = 1f
                scaledGrid1 = null
            }
            invalidate()
        }
    }


}
