/*
 * Drives ChartView and its child views through real layout, native drawing and synthetic touches
 * under Robolectric, then checks scene ranges, exact-colour pixel counts, picks and animation
 * flags. show attaches a view to a fresh activity, hands it a chart and idles the main looper so
 * posted work and animations finish. drag and tap turn screen positions into down, move and up
 * events. Each test builds its data from 40 hourly times, and the two-line chart keeps its own y
 * values, so expected numbers can be read from the line formulas.
 */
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
import android.view.View.MeasureSpec
import androidx.core.content.ContextCompat
import com.draviria.lib.R
import com.draviria.lib.chart.entity.Chart
import com.draviria.lib.chart.entity.ChartLine
import com.draviria.lib.chart.entity.PickerDetails
import java.time.Duration
import kotlin.math.abs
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
    /**
     * The line colours are distinct and exact, so counting pixels of one colour tells whether that
     * line was drawn.
     */
    private val blue = Color.parseColor("#42a5f5")
    private val purple = Color.parseColor("#ab47bc")
    private val hour = 3_600_000L
    private val x = LongArray(40) { 1_700_000_000_000L + it * hour }

    private fun line(name: String, color: Int, type: Int, y: (Int) -> Double) =
        ChartLine(name.toCharArray(), color, x, DoubleArray(x.size) { y(it) }, type = type)

    private fun activity() = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun show(chart: Chart): ChartView {
        val activity = activity()
        val view = ChartView(activity)
        activity.setContentView(view)
        view.updateChart("Title", chart)
        settle()
        return view
    }

    /**
     * Advancing the main looper clock by a second runs delayed runnables and lets animators reach
     * their end.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /**
     * Takes the first direct child of the type; with none, first throws NoSuchElementException.
     */
    private inline fun <reified T : View> ChartView.child(): T =
        (0 until childCount).map { getChildAt(it) }.filterIsInstance<T>().first()

    /**
     * Draws the view at its laid-out size; createBitmap throws if width or height is zero, so the
     * view must be laid out first.
     */
    private fun View.bitmap(): Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { draw(Canvas(it)) }

    private fun View.pixels(color: Int): Int {
        // Only exact matches count, so anti-aliased edges are left out and tests compare counts
        // with zero.
        val all = IntArray(width * height).also { bitmap().getPixels(it, 0, width, 0, 0, width, height) }
        return all.count { it == color }
    }

    private fun View.drag(vararg xs: Float, y: Float = height / 2f) {
        val start = SystemClock.uptimeMillis()
        // Index 0 is checked first, so a single position gives only a down; each later event comes
        // 20 ms after the one before.
        xs.forEachIndexed { i, x ->
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; xs.lastIndex -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            dispatchTouchEvent(MotionEvent.obtain(start, start + i * 20L, action, x, y, 0))
        }
    }

    /**
     * Hits the centre of one filter check box; passing wait as false leaves the clock alone so a
     * caller can look mid-animation.
     */
    private fun ChartFilter.tap(index: Int, wait: Boolean = true) {
        val rect = checkRects[index]
        val start = SystemClock.uptimeMillis()
        dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0))
        dispatchTouchEvent(MotionEvent.obtain(start, start + 10, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0))
        if (wait) settle()
    }

    /**
     * Quotes runs 1.00..1.06 and Prediction runs 1.20..1.24, and noScale defaults to true here.
     */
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
        // The lines cover 1.00..1.24, and the scene range reaches past both ends.
        assertTrue(scene.minY < 1.0 && scene.maxY > 1.24)
        assertTrue(view.lines().pixels(blue) > 0 && view.lines().pixels(purple) > 0)
        assertEquals(scene.maxY, view.child<ChartGridView>().grid1!!.maxY, 1e-6)
        assertTrue(scene.xArray!!.isNotEmpty())
        // The slider starts with its right edge on the last time.
        assertEquals(x.last(), view.child<SliderView>().selectedMaxX)
        assertEquals(2, view.child<ChartFilter>().checkRects.size)
    }

    @Test
    fun firstMeasureSizesTheFilterForTheMeasuredWidth() {
        // The view is never attached to a window, so only measure runs.
        val view = ChartView(activity()).apply { updateChart("Title", twoLines()) }
        val width = MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY)
        view.measure(width, MeasureSpec.UNSPECIFIED)
        val first = view.measuredHeight
        view.measure(width, MeasureSpec.UNSPECIFIED)
        // A second measure at the same width must not change the height, so the first pass already
        // sized the filter for 400 px.
        assertEquals(view.measuredHeight, first)
    }

    @Test
    fun paddedRangeSetBeforeLayoutIsRecomputedWithTheLaidOutWidth() {
        val activity = activity()
        val chart = twoLines()
        val scene = ChartCore().initializeScene(chart)
        val lines = ChartLinesView(activity, 2, true).apply {
            setHorizontalPadding(20)
            updateChartLines(chart)
            updateScene(scene)
            // The scene is handed over before layout, and laying out at 400 px must recompute the
            // padded range with that width.
            layout(0, 0, 400, 300)
        }
        // The 20 px padding widens the x range past the data on both sides.
        assertTrue(lines.minX < x.first() && lines.maxX > x.last())
        var picked = -1
        val picker = PickerView(activity, chart).apply {
            setHorizontalPadding(20)
            setPickListener(object : PickerView.PickListener {
                override fun pick(pickDetails: PickerDetails) { picked = pickDetails.closestXPosition }
                override fun clearPick() {}
            })
            updateScene(scene)
            layout(0, 0, 400, 300)
        }
        picker.pick(lines.getScreenX(x[3]))
        // The picker uses the same padded mapping as the lines, so the screen x of x[3] maps back
        // to index 3.
        assertEquals(3, picked)
    }

    @Test
    fun sliderIgnoresTouchesUntilItHasAChart() {
        val activity = activity()
        val slider = SliderView(activity)
        activity.setContentView(slider)
        settle()
        // Dragging across the window reaches the slider, which has no chart and so keeps its
        // selection at zero.
        activity.window.decorView.drag(100f, 80f, 60f, 40f)
        assertEquals(0L, slider.selectedMaxX)
    }

    @Test
    fun filterTapHidesAndShowsALineAndRescales() {
        val view = show(twoLines())
        view.child<ChartFilter>().tap(1)
        assertFalse(view.lines().chart!!.chartLines[1].isVisible)
        assertEquals(0, view.lines().pixels(purple))
        // With Prediction hidden, only Quotes remains, peaking at 1.06, so the range tops out
        // below 1.1.
        assertTrue(view.scene!!.maxY < 1.1)
        view.child<ChartFilter>().tap(1)
        assertTrue(view.lines().pixels(purple) > 0)
        assertTrue(view.scene!!.maxY > 1.24)
    }

    @Test
    fun twoVisibleLinesOfAScalableChartAreScaledToEachOther() {
        // Peaks are 1.02, 153 and 18; hiding MXN leaves two visible lines, which triggers scaling.
        val chart = Chart(listOf(line("EUR", blue, 1) { 1.0 + it % 3 * 0.01 }, line("JPY", purple, 1) { 150.0 + it % 4 },
            line("MXN", Color.RED, 1) { 17.0 + it % 2 }), x)
        val view = show(chart)
        assertFalse(chart.yScaled)
        view.child<ChartFilter>().tap(2)
        assertTrue(chart.yScaled)
        assertEquals(chart.chartLines[1].y.max(), chart.chartLines[0].y.max(), 1e-9)
        // The original values are kept in yBeforeScaled and come back once the line is shown
        // again.
        assertEquals(1.02, chart.chartLines[0].yBeforeScaled!!.max(), 1e-9)
        view.child<ChartFilter>().tap(2)
        assertFalse(chart.yScaled)
        assertEquals(1.02, chart.chartLines[0].y.max(), 1e-9)
    }

    @Test
    fun sliderDragNarrowsAndMovesTheWindow() {
        val view = show(twoLines())
        val slider = view.child<SliderView>()
        // Grabbing near the right edge and moving 200 px left narrows the window from the right
        // and leaves its start in place.
        slider.drag(slider.width - 2f, slider.width - 40f, slider.width - 120f, slider.width - 200f)
        settle()
        val narrowed = view.scene!!
        assertEquals(x.first(), narrowed.minX)
        assertTrue(narrowed.maxX < x.last() - 10 * hour)
        // The lines view draws with padding, so its end lies within two hours past the scene's.
        assertTrue(view.lines().maxX in narrowed.maxX..narrowed.maxX + 2 * hour)
        val width = narrowed.maxX - narrowed.minX
        // Dragging from a quarter of the width moves the whole window right without changing its
        // width.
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
        // The centre of 40 hourly points falls near index 19 or 20; the range allows for the
        // padding and rounding.
        assertTrue(details.closestXPosition in 18..21)
        assertEquals(x[details.closestXPosition], details.x)
        // Each picked value is the raw line value at that index.
        assertEquals(1.0 + (details.closestXPosition % 7) * 0.01, details.values[0], 1e-9)
        assertEquals(1.2 + (details.closestXPosition % 5) * 0.01, details.values[1], 1e-9)

        // Near the edge the touch maps through the padded range that the lines are drawn with.
        val third = view.lines().getScreenX(x[3])
        picker.drag(third, third, y = picker.height - 5f)
        settle()
        assertEquals(3, view.lines().pickerDetails!!.closestXPosition)
    }

    @Test
    fun pickedBarOfAPaddedWindowIsTheOneAtThePickedX() {
        // One stacked bar line, windowed to x[10]..x[30]; unlike the other tests, layout comes
        // before the scene here.
        val chart = Chart(listOf(line("A", blue, 2) { 10.0 + it % 3 }), x, isStacked = true)
        val scene = ChartCore().let { core -> core.initializeScene(chart).also { core.updateSceneX(chart, it, x[10], x[30], false) } }
        val at = x[15]
        val bars = ChartStackedView(activity(), true).apply {
            setHorizontalPadding(40)
            updateChartLines(chart)
            layout(0, 0, 400, 300)
            updateScene(scene)
            pick(PickerDetails().apply { closestXPosition = 15; this.x = at })
        }
        val picture = bars.bitmap()
        val columns = (0 until 400).filter { column -> (0 until 300).any { picture.getPixel(column, it) == blue } }
        // Every column with full blue lies within one bar gap of the picked time's screen x, so
        // the full-colour bar is the one at x[15].
        assertTrue(columns.isNotEmpty() && columns.all { abs(it - bars.getScreenX(at)) <= bars.gapInPixel })
    }

    @Test
    fun percentageAreasFadeOnceAndASecondToggleKeepsItsAnimation() {
        val chart = Chart(listOf(line("A", blue, 3) { 10.0 }, line("B", purple, 3) { 5.0 }, line("C", Color.RED, 3) { 3.0 }), x,
            isPercentage = true)
        val view = show(chart)
        val area = view.lines()
        area.animationInProcess = true
        chart.chartLines.forEach { it.alpha = 128 }
        // With the animation flag forced and every alpha at 128, a pixel just under the top
        // padding at mid-width is drawn at about half alpha.
        assertEquals(128f, Color.alpha(area.bitmap().getPixel((area.width / 2).toInt(), area.topPadding!!.toInt() + 5)).toFloat(), 8f)
        area.animationInProcess = false

        view.child<ChartFilter>().tap(0, wait = false)
        view.child<ChartFilter>().tap(1, wait = false)
        // Two quick toggles, then 150 ms: the view and line B must both still be animating, so the
        // second toggle keeps its own animation running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150))
        assertTrue(area.animationInProcess && chart.chartLines[1].isAnimationInProcess)
        settle()
        // A full second later every animation has finished.
        assertFalse(area.animationInProcess || chart.chartLines[1].isAnimationInProcess)
    }

    @Test
    fun stackedAndPercentageChartsDrawAndToggleAndThemesChange() {
        // Type 2 builds a stacked chart and type 3 a percentage chart.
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
        // THEME is static and outlives a single view; the test leaves it set to THEME_DARK.
        ChartView.THEME = ChartView.THEME_LIGHT
        val view = show(twoLines())
        // The grid is drawn once before its font colour is read.
        val grid = view.child<ChartGridView>().also { it.bitmap() }
        assertEquals(ContextCompat.getColor(grid.context, R.color.lineYText), grid.fontPaint.color)
        ChartView.THEME = ChartView.THEME_DARK
        view.changeTheme()
        // changeTheme applies the dark theme's background colour to the view itself.
        assertEquals(Color.parseColor("#1D2733"), (view.background as ColorDrawable).color)
    }
}
