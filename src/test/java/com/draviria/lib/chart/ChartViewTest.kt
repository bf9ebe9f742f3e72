package com.draviria.lib.chart

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.draviria.lib.chart.entity.Chart
import com.draviria.lib.chart.entity.ChartLine
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChartViewTest {
    private val blue = Color.parseColor("#42a5f5")
    private val purple = Color.parseColor("#ab47bc")
    private val hour = 3_600_000L
    private val x = LongArray(40) { 1_700_000_000_000L + it * hour }

    private fun line(name: String, color: Int, type: Int, y: (Int) -> Double) =
        ChartLine(name.toCharArray(), color, x, DoubleArray(x.size) { y(it) }, type = type)

    private fun show(chart: Chart): ChartView {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = ChartView(activity)
        activity.setContentView(view)
        view.updateChart("Title", chart)
        settle()
        return view
    }

    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private inline fun <reified T : View> ChartView.child(): T =
        (0 until childCount).map { getChildAt(it) }.filterIsInstance<T>().first()

    private fun View.pixels(color: Int): Int {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        draw(Canvas(bitmap))
        val all = IntArray(width * height).also { bitmap.getPixels(it, 0, width, 0, 0, width, height) }
        return all.count { it == color }
    }

    private fun View.drag(vararg xs: Float, y: Float = height / 2f) {
        val start = SystemClock.uptimeMillis()
        xs.forEachIndexed { i, x ->
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; xs.lastIndex -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            dispatchTouchEvent(MotionEvent.obtain(start, start + i * 20L, action, x, y, 0))
        }
    }

    private fun ChartFilter.tap(index: Int) {
        val rect = checkRects[index]
        val start = SystemClock.uptimeMillis()
        dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0))
        dispatchTouchEvent(MotionEvent.obtain(start, start + 10, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0))
        settle()
    }

    private fun twoLines(noScale: Boolean = true) = Chart(listOf(
        line("Quotes", blue, 1) { 1.0 + (it % 7) * 0.01 },
        line("Prediction", purple, 1) { 1.2 + (it % 5) * 0.01 }), x, noScale = noScale)

    private fun ChartView.lines() = child<BaseChartView>()

    @Test
    fun drawsLinesGridAxisSliderAndOneFilterEntryPerLine() {
        val view = show(twoLines())
        val scene = view.scene!!
        assertEquals(x.first(), scene.minX)
        assertEquals(x.last(), scene.maxX)
        assertTrue(scene.minY < 1.0 && scene.maxY > 1.24)
        assertTrue(view.lines().pixels(blue) > 0 && view.lines().pixels(purple) > 0)
        assertEquals(scene.maxY, view.child<ChartGridView>().grid1!!.maxY, 1e-6)
        assertTrue(scene.xArray!!.isNotEmpty())
        assertEquals(x.last(), view.child<SliderView>().selectedMaxX)
        assertEquals(2, view.child<ChartFilter>().checkRects.size)
    }

    @Test
    fun filterTapHidesAndShowsALineAndRescales() {
        val view = show(twoLines())
        view.child<ChartFilter>().tap(1)
        assertFalse(view.lines().chart!!.chartLines[1].isVisible)
        assertEquals(0, view.lines().pixels(purple))
        assertTrue(view.scene!!.maxY < 1.1)
        view.child<ChartFilter>().tap(1)
        assertTrue(view.lines().pixels(purple) > 0)
        assertTrue(view.scene!!.maxY > 1.24)
    }

    @Test
    fun twoVisibleLinesOfAScalableChartAreScaledToEachOther() {
        val chart = Chart(listOf(line("EUR", blue, 1) { 1.0 + it % 3 * 0.01 }, line("JPY", purple, 1) { 150.0 + it % 4 },
            line("MXN", Color.RED, 1) { 17.0 + it % 2 }), x)
        val view = show(chart)
        assertFalse(chart.yScaled)
        view.child<ChartFilter>().tap(2)
        assertTrue(chart.yScaled)
        assertEquals(chart.chartLines[1].y.max(), chart.chartLines[0].y.max(), 1e-9)
        assertEquals(1.02, chart.chartLines[0].yBeforeScaled!!.max(), 1e-9)
        view.child<ChartFilter>().tap(2)
        assertFalse(chart.yScaled)
        assertEquals(1.02, chart.chartLines[0].y.max(), 1e-9)
    }

    @Test
    fun sliderDragNarrowsAndMovesTheWindow() {
        val view = show(twoLines())
        val slider = view.child<SliderView>()
        slider.drag(slider.width - 2f, slider.width - 40f, slider.width - 120f, slider.width - 200f)
        settle()
        val narrowed = view.scene!!
        assertEquals(x.first(), narrowed.minX)
        assertTrue(narrowed.maxX < x.last() - 10 * hour)
        assertTrue(view.lines().maxX in narrowed.maxX..narrowed.maxX + 2 * hour)
        val width = narrowed.maxX - narrowed.minX
        slider.drag(slider.width / 4f, slider.width / 2f, slider.width / 2f + 30)
        settle()
        assertTrue(view.scene!!.minX > x.first())
        assertEquals(width, view.scene!!.maxX - view.scene!!.minX)
    }

    @Test
    fun touchPicksTheNearestXWithEachVisibleValue() {
        val view = show(twoLines())
        val picker = view.child<PickerView>()
        picker.drag(picker.width / 2f, picker.width / 2f)
        settle()
        val details = view.lines().pickerDetails!!
        assertTrue(view.lines().picked)
        assertTrue(details.closestXPosition in 18..21)
        assertEquals(x[details.closestXPosition], details.x)
        assertEquals(1.0 + (details.closestXPosition % 7) * 0.01, details.values[0], 1e-9)
        assertEquals(1.2 + (details.closestXPosition % 5) * 0.01, details.values[1], 1e-9)
    }

    @Test
    fun stackedAndPercentageChartsDrawAndToggleAndThemesChange() {
        for (type in listOf(2, 3)) {
            val chart = Chart(listOf(line("A", blue, type) { 10.0 + it % 3 }, line("B", purple, type) { 5.0 + it % 4 }), x,
                isPercentage = type == 3, isStacked = type == 2)
            val view = show(chart)
            assertTrue(view.lines().pixels(blue) > 0 && view.lines().pixels(purple) > 0)
            view.child<ChartFilter>().tap(0)
            assertEquals(0, view.lines().pixels(blue))
            view.child<ChartFilter>().tap(0)
            assertTrue(view.lines().pixels(blue) > 0)
        }
        ChartView.THEME = ChartView.THEME_LIGHT
        val view = show(twoLines())
        ChartView.THEME = ChartView.THEME_DARK
        view.changeTheme()
        assertEquals(Color.parseColor("#1D2733"), (view.background as ColorDrawable).color)
    }
}
