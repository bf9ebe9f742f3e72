/*
 * Tests ChartCore's scene ranges, its y-scaling of charts and its static number helpers on lines
 * of 11 points one minute apart.
 */
package com.draviria.lib.chart

import com.draviria.lib.chart.entity.Chart
import com.draviria.lib.chart.entity.ChartLine
import com.draviria.lib.chart.entity.extentions.round
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

class ChartCoreTest {
    /**
     * Times are 0, 60, … 600, so the scene spans 0..600.
     */
    private val x = LongArray(11) { it * 60L }

    private fun chart(vararg ys: DoubleArray) =
        Chart(ys.mapIndexed { i, y -> ChartLine("L$i".toCharArray(), 0, x, y, type = 1) }, x)

    @Test
    fun sceneSpansTheXRangeAndPadsTheVisibleYRangeByATenth() {
        val core = ChartCore()
        val rising = DoubleArray(11) { 20.0 + it * 10 }
        val scene = core.initializeScene(chart(rising, DoubleArray(11) { 50.0 }))
        assertEquals(listOf(0L, 600L, 100L), listOf(scene.minX, scene.maxX, scene.minSliderWidth))
        // Together the lines span 20..120, and a tenth of that 100-wide range on each side gives
        // 10..130.
        assertEquals(10.0, scene.minY, 1e-9)
        assertEquals(130.0, scene.maxY, 1e-9)

        // A window from x 120 to 360 sees 40..80 of the rising line.
        val windowed = chart(rising)
        val window = core.initializeScene(windowed)
        core.updateSceneX(windowed, window, 120, 360, true)
        // From 120 to 360 the rising line runs 40..80, and a tenth of 40 on each side gives
        // 36..84.
        assertEquals(36.0, window.minY, 1e-9)
        assertEquals(84.0, window.maxY, 1e-9)
        // Moving the window leaves the x grid covering the whole chart.
        assertEquals(listOf(0L, 600L), listOf(window.xArray!!.first(), window.xArray!!.last()))
    }

    @Test
    fun repeatedInitializationOfAScaledChartScalesFromTheOriginalY() {
        val core = ChartCore()
        val scaled = chart(DoubleArray(11) { 150.0 + it % 4 }, DoubleArray(11) { 1.0 + it % 3 * 0.01 }).also { it.yScaled = true }
        val factor = core.initializeScene(scaled).yScaleFactor
        // A second run yields the same factor, so scaling starts again from the kept original
        // values.
        assertEquals(factor, core.initializeScene(scaled).yScaleFactor, 0f)
        assertEquals(1.02, scaled.chartLines[1].yBeforeScaled!!.max(), 1e-9)
        scaled.yScaled = false
        core.initializeScene(scaled)
        // With yScaled off, initialization puts back the unscaled values, whose peak 1.0 + 2 ×
        // 0.01 is 1.02.
        assertEquals(1.02, scaled.chartLines[1].y.max(), 1e-9)
    }

    @Test
    fun gridNumbersPlaceCountAndRounding() {
        assertArrayEquals(doubleArrayOf(0.0, 20.0, 40.0, 60.0, 80.0, 100.0), ChartCore.getGridNumbers(0.0, 100.0, 5f), 1e-9)
        // The step comes out as 0.001, so six numbers from the minimum end at 1.0793, past the
        // maximum.
        assertArrayEquals(doubleArrayOf(1.0743, 1.0753, 1.0763, 1.0773, 1.0783, 1.0793),
            ChartCore.getGridNumbers(1.0743, 1.0791, 5f), 1e-9)
        assertEquals(listOf(0, 1, 2, 3, 12), listOf(50.0, 5.0, 0.5, 0.05, 0.0).map { ChartCore.getPlaceByMaxDifference(it) })
        // Big numbers keep two significant digits and small ones two decimals, and 0.125 comes out
        // as 0.12, not 0.13.
        assertEquals(listOf(1200.0, 46_000.0, 12.35, 0.12),
            listOf(ChartCore.roundDouble(1234.0, 2), ChartCore.roundDouble(45_678.0, 2), ChartCore.roundDouble(12.3456, 2), 0.125.round(2)))
        assertEquals(listOf("2M", "12.346", "1234.0"), listOf(2_750_000.0, 12.34567, 1234.0).map { ChartCore.numberToString(it) })
    }
}
