/*
 * Holds a chart view's ranges, bounds and interval lists, with a copy that detaches maxIntervals.
 */
package com.draviria.lib.chart.entity

class Scene : Cloneable {
    var xChangePoints: LongArray? = null
    var xArray: LongArray? = null
    var scaledYIndex: Int = 0
    var notScaledYIndex: Int = 0
    var maximums: DoubleArray? = null
    var minimums: DoubleArray? = null
    var dates1: LongArray? = null
    var dates2: LongArray? = null
    var moveDirection: Int = 0
    var datePercent: Float = 0.0f
    var yScaleFactor: Float = 0.0f
    var minSliderWidth: Long = 0L
    var minX: Long = 0L
    var maxX: Long = 0L
    var minY: Double = 0.0
    var maxY: Double = 0.0
    var maxIntervals: List<Interval>? = null
    var minIntervals: List<Interval>? = null
    /**
     * Object.clone copies fields shallowly, so arrays and lists stay shared.
     */
    override public fun clone(): Any {
        return super.clone()
    }

    fun copy(): Scene {
        val scene = this.clone() as Scene
        // Only maxIntervals gets a new list; a null maxIntervals throws NullPointerException.
        scene.maxIntervals = ArrayList<Interval>(this.maxIntervals!!)
        return scene
    }
}
