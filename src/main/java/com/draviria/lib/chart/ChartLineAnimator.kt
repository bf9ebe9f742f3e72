/*
 * Animates one switch between two chart scenes by running four value animators together in a
 * single AnimatorSet with a decelerate interpolator. The four animators drive the upper Y bound,
 * the lower Y bound, one line's alpha and a 0–1 fraction. show and hide cancel any running set,
 * take the view's current scene as the start, and store the target scene, the line and the view in
 * fields. The update listeners read those fields on each frame. Both the view and the line are
 * flagged as animating until the end callback clears the flags, snaps the view to the target
 * bounds and reports the target scene to animationListener.
 */
package com.draviria.lib.chart

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.util.Log
import android.view.animation.DecelerateInterpolator
import com.draviria.lib.chart.entity.ChartLine
import com.draviria.lib.chart.entity.Scene

class ChartLineAnimator {

    companion object {
        const val TAG = "ChartLineAnimator"
    }

    private val animatorSet = AnimatorSet()
    private val maxYAnimator = ValueAnimator()
    private val minYAnimator = ValueAnimator()
    private val alphaAnimator = ValueAnimator()
    private val percentAnimator = ValueAnimator()
    private var scene: Scene? = null
    private var newScene: Scene? = null
    /**
     * Current animated lower bound; initAnimation seeds it and minYAnimator's listener updates it,
     * so the maxY listener can pass both bounds to animateChart in one call.
     */
    var minY: Float = 0F

    private var chartLinesView: BaseChartView? = null
    private var animationChartLine: ChartLine? = null

    internal var animationListener: AnimationListener? = null
    private var animateAlpha = false

    init {
        // The alpha animator always runs, but the line's alpha is only written when the caller
        // asked for it, so a fade can be skipped while the bounds still move.
        alphaAnimator.addUpdateListener { animation ->
            if (animateAlpha) {
                animationChartLine?.alpha = animation.animatedValue as Int
            }
        }
        maxYAnimator.addUpdateListener { animation ->
            chartLinesView?.animateChart(animation.animatedValue as Float, minY)
        }
        minYAnimator.addUpdateListener { animation -> minY = animation.animatedValue as Float }
        percentAnimator.addUpdateListener { animation ->
            chartLinesView?.animateChartPercent(animation.animatedValue as Float)
        }

        // All four animators share this interpolator and the duration below, so bounds, alpha and
        // fraction stay in step.
        animatorSet.interpolator = DecelerateInterpolator()
        animatorSet.playTogether(maxYAnimator, minYAnimator, alphaAnimator, percentAnimator)
        animatorSet.removeAllListeners()
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            // Animator.cancel() also delivers onAnimationEnd, so when show or hide interrupts a
            // run, this first snaps the view to the previous target before the fields are
            // overwritten.
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                chartLinesView?.animationInProcess = false
                animationChartLine?.isAnimationInProcess = false
                // Sets the exact target bounds so the view does not keep the last interpolated
                // frame's values.
                newScene?.let { chartLinesView?.animateChart(it.maxY.toFloat(), it.minY.toFloat()) }
                newScene?.let { animationListener?.onAnimationEnd(it) }
            }
        })
        animatorSet.duration = ChartView.ANIMATOR_DURATION
    }

    /**
     * Both scenes are dereferenced with !!, so callers must supply non-null scenes.
     */
    private fun initAnimation(
        oldScene: Scene?,
        newScene: Scene?,
        alphaStart: Int,
        alphaStop: Int,
        prcntStart: Float,
        prcntStop: Float
    ) {
        alphaAnimator.setIntValues(alphaStart, alphaStop)

        Log.d(TAG, "max ${oldScene!!.maxY.toFloat()} -> ${newScene!!.maxY.toFloat()}")
        Log.d(TAG, "min ${oldScene.minY.toFloat()} -> ${newScene.minY.toFloat()}")

        maxYAnimator.setFloatValues(oldScene.maxY.toFloat(), newScene.maxY.toFloat())
        minYAnimator.setFloatValues(oldScene.minY.toFloat(), newScene.minY.toFloat())
        // Seeds the lower bound before start so the first maxY frame pairs with the old minimum
        // rather than a stale value.
        minY = oldScene.minY.toFloat()

        percentAnimator.setFloatValues(prcntStart, prcntStop)
        animatorSet.start()
    }

    /**
     * Fades a line out: alpha 0xFF to 0 and fraction 1 to 0. With animateTransformation false the
     * bounds animate from the old scene to itself, so only alpha and fraction change.
     */
    fun hide(
        chartLinesView: BaseChartView,
        newScene: Scene?,
        animationChartLine: ChartLine?,
        animateTransformation: Boolean,
        animateAlpha: Boolean
    ) {
        // Cancelling first fires the end callback for any earlier run while its own view, line and
        // scene are still stored.
        animatorSet.cancel()
        this.animateAlpha = animateAlpha
        // The start scene is read from the view before anything changes it.
        scene = chartLinesView.scene
        this.newScene = newScene
        this.animationChartLine = animationChartLine
        this.chartLinesView = chartLinesView
        this.chartLinesView?.animationInProcess = true
        animationChartLine?.isAnimationInProcess = true
        val oldScene = scene
        if (animateTransformation) {
            initAnimation(oldScene, newScene, 0xFF, 0, 1F, 0F)
        } else {
            initAnimation(oldScene, oldScene, 0xFF, 0, 1F, 0F)
        }
    }

    fun setAnimationListener(animationListener: AnimationListener) {
        this.animationListener = animationListener
    }

    /**
     * Mirror of hide: alpha 0 to 0xFF and fraction 0 to 1, with the same choice between moving the
     * bounds and keeping them.
     */
    fun show(
        chartLinesView: BaseChartView,
        newScene: Scene?,
        animationChartLine: ChartLine?,
        animateTransformation: Boolean,
        animateAlpha: Boolean
    ) {
        animatorSet.cancel()
        this.animateAlpha = animateAlpha
        scene = chartLinesView.scene
        this.newScene = newScene
        this.animationChartLine = animationChartLine
        this.chartLinesView = chartLinesView
        this.chartLinesView?.animationInProcess = true
        animationChartLine?.isAnimationInProcess = true
        val oldScene = scene
        if (animateTransformation) {
            initAnimation(oldScene, newScene, 0, 0xFF, 0F, 1F)
        } else {
            initAnimation(oldScene, oldScene, 0, 0xFF, 0F, 1F)
        }
    }

    interface AnimationListener {
        fun onAnimationEnd(scene: Scene)
    }
}
