/*
 * Checks ArrayUtils' differences, linear interpolation, rounding, range extremes and lookups on
 * the points (0, 4), (10, 8) and (20, 2).
 */
package com.draviria.lib.utils

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

class ArrayUtilsTest {
    private val x = longArrayOf(0, 10, 20)
    private val y = doubleArrayOf(4.0, 8.0, 2.0)

    @Test
    fun differencesAndInterpolation() {
        // Each entry is the next value minus the current one; the last has no successor and is 0.
        assertArrayEquals(doubleArrayOf(3.0, 2.0, 0.0), ArrayUtils.getDelta(doubleArrayOf(1.0, 4.0, 6.0)), 0.0)
        assertEquals(6.0, ArrayUtils.getYValue(x, y, 5), 1e-9)
        assertEquals(5.0, ArrayUtils.getYValue(x, y, 15), 1e-9)
        // Outside the x range the value clamps to the nearest end point.
        assertEquals(4.0, ArrayUtils.getYValue(x, y, -5), 0.0)
        assertEquals(2.0, ArrayUtils.getYValue(x, y, 25), 0.0)
        // Between indexes 0 and 3 the values become a straight line from 0 to 6.
        assertArrayEquals(doubleArrayOf(0.0, 2.0, 4.0, 6.0), ArrayUtils.makeInterpolation(doubleArrayOf(0.0, 9.0, 9.0, 6.0), 0, 3), 1e-9)
        assertEquals(listOf(1.23, 4.57), ArrayUtils.round(doubleArrayOf(1.234, 4.567), 2))
    }

    @Test
    fun extremesOfARangeIncludeItsInterpolatedEnds() {
        assertEquals(8.0, ArrayUtils.getMaxYFromXRange(x, y, 5, 15), 1e-9)
        assertEquals(5.0, ArrayUtils.getMinYFromXRange(x, y, 5, 15), 1e-9)
        // At 12 the falling segment gives 8 − 6 × 0.2 = 6.8 and at 13 it gives 6.2; the
        // interpolated ends count as extremes.
        assertEquals(6.8, ArrayUtils.getMaxYFromXRange(x, y, 12, 14), 1e-6)
        assertEquals(6.2, ArrayUtils.getMinYFromXRange(x, y, 12, 13), 1e-6)
        assertEquals(8.0, ArrayUtils.max(y, 0, 1), 0.0)
        assertEquals(2.0, ArrayUtils.min(y, 1, 2), 0.0)
        assertEquals(4.0, ArrayUtils.min(y, 0, 1), 0.0)
        val falling = doubleArrayOf(-4.0, -8.0, -2.0)
        // An all-negative series tops out at −2, so the maximum search does not start from zero.
        assertEquals(-2.0, ArrayUtils.getMaxYFromXRange(x, falling, 0, 20), 1e-9)
        assertEquals(-2.0, ArrayUtils.max(falling, 0, 2), 0.0)
        assertEquals(2, ArrayUtils.indexOf(y, 2.0))
        // NaN never equals itself, so it is not found.
        assertEquals(-1, ArrayUtils.indexOf(y, Double.NaN))
    }
}
