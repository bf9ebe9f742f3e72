/*
 * Helpers for chart series stored as parallel arrays, with x values in a LongArray expected to be
 * ascending and y values in a DoubleArray at the same indices. Lookups between points use
 * straight-line interpolation across the segment that brackets x. The range min and max helpers
 * combine the points inside minX..maxX with the interpolated values at both bounds. The other
 * helpers take deltas of, search, fill, round and bound plain double arrays.
 */
package com.draviria.lib.utils

import com.draviria.lib.chart.entity.extentions.round

object ArrayUtils {

    /**
     * Each slot holds the step to the next element, and the last slot stays 0.0, so [1, 4, 6]
     * gives [3, 2, 0].
     */
    fun getDelta(array : DoubleArray) : DoubleArray{
        val res = DoubleArray(array.size)
        for(i in 0 until array.size-1){
            res[i] = array[i+1] - array[i]
        }
        return res
    }

    /**
     * Clamps x outside the series to the first or last y. Otherwise it interpolates in the first
     * segment whose ends bracket x, so points (10, 2) and (20, 6) with x = 15 give 2 + 4 * 0.5 =
     * 4. It returns 0.0 when no segment brackets x, and empty arrays throw.
     */
    fun getYValue(xArray: LongArray, yArray: DoubleArray, x: Long) : Double{
        if (x > xArray[xArray.size - 1]) return yArray[yArray.lastIndex]
        if (x < xArray[0]) return yArray[0]

        for (i in 0 until xArray.size-1){
            val x1 = xArray[i]
            val x2 = xArray[i+1]

            val y1 = yArray[i]
            val y2 = yArray[i+1]

            if (x1 <= x && x2 >= x) {
                val k = y2 - y1
                // The fraction is computed in Float, so it carries only single precision.
                val fraction = ((x - x1) / (x2 - x1).toFloat()).toDouble()
                return k * fraction + y1
            }
        }
        return 0.0
    }

    fun getMinYFromXRange(xArray: LongArray, yArray: DoubleArray, minX: Long, maxX: Long): Double {
        // Stays Double.MAX_VALUE when no point lies in the range and no segment spans either
        // bound.
        var result = Double.MAX_VALUE
        for (i in yArray.indices)
            if (xArray[i] in minX..maxX && yArray[i] < result)
                result = yArray[i]

        // Also consider the interpolated values at the range bounds
        for (i in 0 until xArray.size-1){

            val x1 = xArray[i]
            val x2 = xArray[i+1]

            val y1 = yArray[i]
            val y2 = yArray[i+1]

            if (x1 <= minX && x2 >= minX) {
                val k = y2 - y1
                val x = ((minX - x1) / (x2 - x1).toFloat()).toDouble()
                val tempResult = k * x + y1
                if (result > tempResult) result = tempResult
            }
            if (x1 <= maxX && x2 >= maxX) {
                val k = y2 - y1
                val x = ((maxX - x1) / (x2 - x1).toFloat()).toDouble()
                val tempResult = k * x + y1
                if (result > tempResult) result = tempResult
            }
        }
        return result

    }

    /**
     * Mirrors getMinYFromXRange, taking the largest value instead, and -Double.MAX_VALUE when
     * nothing qualifies.
     */
    fun getMaxYFromXRange(xArray: LongArray, yArray: DoubleArray, minX: Long, maxX: Long): Double {
        var result = -Double.MAX_VALUE

        for (i in yArray.indices)
            if (xArray[i] in (minX..maxX) && result < yArray[i])
                result = yArray[i]

        // Also consider the interpolated values at the range bounds
        for (i in 0 until xArray.size-1){

            val x1 = xArray[i]
            val x2 = xArray[i+1]

            val y1 = yArray[i]
            val y2 = yArray[i+1]

            if (x1 <= minX && x2 >= minX) {
                val k = y2 - y1
                val x = ((minX - x1) / (x2 - x1).toFloat()).toDouble()
                val tempResult = k * x + y1
                if (result < tempResult) result = tempResult
            }
            if (x1 <= maxX && x2 >= maxX) {
                val k = y2 - y1
                val x = ((maxX - x1) / (x2 - x1).toFloat()).toDouble()
                val tempResult = k * x + y1
                if (result < tempResult) result = tempResult
            }
        }
        return result

    }

    /**
     * Exact equality returns the first hit or -1, so NaN is never found.
     */
    fun indexOf(arr: DoubleArray, search: Double): Int{
        for(i in 0 until arr.size)
            if (arr[i] == search)
                return i

        return -1
    }

    /**
     * Overwrites array[start] up to just before stop in place, with evenly spaced values from
     * array[start] toward array[stop], and leaves array[stop] as it is. For example, start 0 and
     * stop 4 with ends 0 and 8 yield 0, 2, 4, 6, 8. It returns the same array it was given.
     */
    fun makeInterpolation(array: DoubleArray, start: Int, stop: Int) : DoubleArray{
        val rang = array[stop] - array[start]
        val step = rang / (stop - start).toDouble()

        var temp = array[start]
        for (i in start until stop){
            array[i] = temp
            temp += step

            if (step > 0) {
                if (temp > array[stop]) temp = array[stop]
            } else if (temp < array[stop]) temp = array[start]
        }
        return array
    }

    fun round(array: DoubleArray, roundPlaces: Int): List<Double> {
        val roundArray: ArrayList<Double> = ArrayList(array.size)
        array.forEach {
            roundArray.add(it.round(roundPlaces))
        }
        return roundArray
    }

    /**
     * Both bounds are inclusive, and an empty range returns -Double.MAX_VALUE.
     */
    fun max(array: DoubleArray, start: Int, stop: Int): Double{
        var max = -Double.MAX_VALUE
        for (i in start..stop){
            if (array[i].compareTo(max) == 1)
                max = array[i]
        }
        return max
    }

    /**
     * Both bounds are inclusive, and an empty range returns Double.MAX_VALUE.
     */
    fun min(array: DoubleArray, start: Int, stop: Int): Double{
        var min = Double.MAX_VALUE
        for (i in start..stop){
            if (array[i].compareTo(min) == -1)
                min = array[i]
        }
        return min
    }
}
