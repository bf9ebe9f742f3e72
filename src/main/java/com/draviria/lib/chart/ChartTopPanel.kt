/*
 * Draws a chart header: a bold title on the left and, on the same baseline and right-aligned, the
 * range from the first to the last value of chart.globalX. The range is fixed once in the
 * constructor. The title arrives later through drawTitle, which measures it and requests a redraw.
 * applyTheme sets paint colors from the ChartView.THEME flag and can be called again after the
 * theme changes. drawShadow builds a gradient from the theme's background color to transparent
 * over the laid-out height, so it only fits the view after layout. onDraw places the range using
 * the width recorded in onMeasure.
 */
package com.draviria.lib.chart

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.Typeface
import android.view.View
import androidx.core.content.ContextCompat
import com.draviria.lib.R
import com.draviria.lib.chart.entity.Chart
import com.draviria.lib.utils.AndroidUtils
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The constructor takes a Chart instead of an AttributeSet, so this view is created in code rather
 * than inflated from XML.
 */
@SuppressLint("ViewConstructor")
class ChartTopPanel(context: Context?, var chart: Chart) : View(context) {

    private val fontPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val datePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val gradientPaint: Paint = Paint()
    private lateinit var shader: LinearGradient
    /**
     * Formats as two-digit day, English short month and four-digit year, independent of the device
     * locale.
     */
    private var df: DateFormat = SimpleDateFormat("dd MMM yyyy", Locale.US)
    private var textBounds: Rect = Rect()
    private var startDate: Date
    private var endDate: Date
    private var title: String? = null
    private var titleHeight: Float = 0f
    private var titleWidth: Float = 0f
    private var horizontalPadding: Float = 0f
    private var paddingTop: Float = 0f
    /**
     * Filled from the measure spec sizes in onMeasure; onDraw uses width to find the right edge
     * for the date text.
     */
    internal var height: Int = 0
    internal var width: Int = 0
    private var shaderColor: Int = 0

    init {
        Calendar.getInstance().also {
            // An empty globalX falls back to 0 millis, so both ends of the range show the epoch
            // start in the device time zone.
            it.timeInMillis = chart.globalX.firstOrNull() ?: 0L
            startDate = it.time
            it.timeInMillis = chart.globalX.lastOrNull() ?: 0L
            endDate = it.time
        }
        init()
    }

    private fun init() {
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        with(fontPaint) {
            textSize = AndroidUtils.dpToPx(context, 18f)
            style = Paint.Style.FILL
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        }

        with(datePaint) {
            textSize = AndroidUtils.dpToPx(context, 16f)
            style = Paint.Style.FILL
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            textAlign = Paint.Align.RIGHT
        }
        horizontalPadding = AndroidUtils.dpToPx(context, 18f)
        paddingTop = AndroidUtils.dpToPx(context, 20f)
        applyTheme()
    }

    fun applyTheme() {
        if (ChartView.THEME == ChartView.THEME_LIGHT) {
            fontPaint.color = ContextCompat.getColor(context, R.color.chartTitleColor)
            datePaint.color = ContextCompat.getColor(context, R.color.chartTitleColor)
            shaderColor = ContextCompat.getColor(context, R.color.chartViewBackgroundColor)
        } else {
            fontPaint.color = ContextCompat.getColor(context, R.color.darkChartTitleColor)
            datePaint.color = ContextCompat.getColor(context, R.color.darkChartTitleColor)
            shaderColor = ContextCompat.getColor(context, R.color.darkChartViewBackgroundColor)
        }
    }

    fun drawShadow() {
        // uses the view's laid-out height, not the measured one
        shader = LinearGradient(0f, 0f, 1f, getHeight().toFloat(), shaderColor, Color.TRANSPARENT, Shader.TileMode.MIRROR)
        gradientPaint.isDither = true
        gradientPaint.shader = shader
    }

    fun drawTitle(title: String) {
        this.title = title
        // textBounds receives the tight glyph box. Its height is later added to paddingTop so the
        // top of the title sits near paddingTop rather than the baseline.
        fontPaint.getTextBounds(title, 0, title.length, textBounds).also {
            titleHeight = textBounds.height().toFloat()
            titleWidth = textBounds.width().toFloat()
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        title?.let {
            canvas.drawText(it, horizontalPadding, paddingTop + titleHeight, fontPaint)
        }
        // With RIGHT alignment the x coordinate is where the text ends. For example, width 1080
        // and an 18dp padding of 54px at density 3 end the text at 1026. Before drawTitle runs,
        // titleHeight is 0, so the baseline sits at paddingTop.
        canvas.drawText("${df.format(startDate)} - ${df.format(endDate)}", width - horizontalPadding, paddingTop + titleHeight, datePaint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        width = MeasureSpec.getSize(widthMeasureSpec)
        height = MeasureSpec.getSize(heightMeasureSpec)
        // The sizes are taken straight from the specs before super runs. Under an UNSPECIFIED spec
        // they can be 0.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
