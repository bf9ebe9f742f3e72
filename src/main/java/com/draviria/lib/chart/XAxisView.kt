/*
 * Draws date labels along a chart's x axis for the current Scene. updateScene stores the scene,
 * picks a label format from the spacing of xArray and requests a redraw. onDraw then draws two
 * label sets: dates1 faded by scene.datePercent, and dates2 at full strength, so one set can blend
 * into the other. Each timestamp is mapped linearly from scene.minX..maxX onto the width recorded
 * in onLayout, and its label is right-aligned just left of that point. applyTheme picks the color
 * and base alpha from the theme and the type of the first chart line.
 */
package com.draviria.lib.chart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import com.draviria.lib.R
import com.draviria.lib.chart.entity.Chart
import com.draviria.lib.chart.entity.Scene
import com.draviria.lib.utils.AndroidUtils
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

class XAxisView(context: Context, internal var chart: Chart) : View(context) {

    /** x axis settings */
    internal var fontPaint: Paint = Paint()
    internal var verticalPadding = 0f
    internal var horizontalPadding = 0f
    internal var textSize = 0f
    internal var df: DateFormat = SimpleDateFormat("MMM dd", Locale.US)
    internal var scene: Scene? = null
    private var date: String = ""
    internal var fontAlpha: Float = 0f

    internal var width = 0
    internal var height = 0

    init {
        init()
    }

    /**
     * Gap is in milliseconds. Anything under 36,000,000 (ten hours) gives hour:minute labels. Ten
     * hours or more gives month and day; for example, one day (86,400,000) yields "MMM dd".
     */
    private fun getDateFormatter(gap: Long): DateFormat {
        return if (gap <= 10 * 60_000) SimpleDateFormat("H:mm", Locale.US)
        else if (gap > 10 * 60_000 && gap < 10 * 60_000 * 60) SimpleDateFormat("H:mm", Locale.US)
        else SimpleDateFormat("MMM dd", Locale.US)
    }

    private fun getScreenX(x: Long, scene: Scene): Float {
        // For example, minX 0, maxX 1000, x 250 and width 800 give 0.25 × 800 = 200.
        return (((x - scene.minX).toDouble() / (scene.maxX - scene.minX).toDouble()) * width.toFloat()).toFloat()
    }

    private fun drawDates(canvas: Canvas, dates: LongArray?, percent: Float) {
        if (scene != null) {
            // Combines the fade with the theme's base alpha. For example, percent 0.5 and
            // fontAlpha 0.6 give 76.5, truncated to 76.
            fontPaint.alpha = (255f * percent * fontAlpha).toInt()
            for (i in dates!!.indices) {
                // Walks the array from its last entry to its first; each label is positioned by
                // the same timestamp it shows.
                date = df.format(dates[dates.size - i - 1])
                canvas.drawText(
                    date,
                    getScreenX(dates[dates.size - 1 - i], scene!!) - horizontalPadding,
                    verticalPadding,
                    fontPaint
                )
            }
        }
    }

    private fun init() {
        textSize = AndroidUtils.dpToPx(context, 12f)
        horizontalPadding = AndroidUtils.dpToPx(context, 18f)
        verticalPadding = AndroidUtils.dpToPx(context, 20f)
        fontPaint.also {
            it.isAntiAlias = true
            it.textSize = textSize
            it.style = Paint.Style.FILL
            it.textAlign = Paint.Align.RIGHT
        }
        applyTheme()
    }

    fun applyTheme() {
        if (ChartView.THEME == ChartView.THEME_LIGHT) {
            // In the light theme, type 1 gets full base alpha and every other type gets half. The
            // dark theme always uses 0.6.
            if (chart.chartLines[0].type == 1) {
                fontPaint.color = resources.getColor(R.color.lineXText)
                fontAlpha = 1f
            } else {
                fontPaint.color = resources.getColor(R.color.barXText)
                fontAlpha = 0.5f
            }
        } else {
            if (chart.chartLines[0].type == 1) fontPaint.color = resources.getColor(R.color.darkLineXText)
            else fontPaint.color = resources.getColor(R.color.darkBarXText)
            fontAlpha = 0.6f
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        scene?.also {
            if (it.dates1 != null) {
                drawDates(canvas, it.dates1, it.datePercent)
                drawDates(canvas, it.dates2, 1f)
            }
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        width = right - left
        height = bottom - top
    }

    fun updateScene(scene: Scene) {
        this.scene = scene
        scene.xArray?.also {
            // Reads the entries at indices 1 and 2, so xArray must hold at least three values.
            df = getDateFormatter(it[2] - it[1])
        }

        invalidate()
    }
}
