/*
 * Lays out a stack of chart child views (top panel, main chart with grid and picker, x-axis,
 * navigation preview with slider, and line filter) at fixed dp heights, and keeps them in step
 * through a shared Scene. updateChart stores the chart and rebuilds every child. The first
 * onLayout after that asks ChartCore for a scene and pushes it into the children. Slider drags
 * change the live scene in place and redraw the chart, axis and picker, while the grid animates
 * only when a scroll stops with changed rounded Y bounds. Filter toggles go to hide/show, which
 * refit scenes and start animators whose end listeners refit the scene again.
 */
package com.draviria.lib.chart

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.draviria.lib.R
import com.draviria.lib.chart.entity.Chart
import com.draviria.lib.chart.entity.PickerDetails
import com.draviria.lib.chart.entity.Scene
import com.draviria.lib.utils.AndroidUtils

/**
 * Children exist only after createViews, so each child field is null until updateChart runs; most
 * calls are null-safe, but changeTheme and the slider listener use !! and rely on a chart having
 * been set.
 */
class ChartView : ViewGroup {
    private var chart: Chart? = null
    private var title: String? = null
    private var chartLinesView: BaseChartView? = null
    private var navigationChartLineView: BaseChartView? = null
    private var pickerView: PickerView? = null
    private var sliderView: SliderView? = null
    private var xAxisView: XAxisView? = null
    private var chartGridView: ChartGridView? = null
    private var chartFilter: ChartFilter? = null
    private var chartTopPanel: ChartTopPanel? = null

    /**
     * All sizes are in pixels and set once in init, except filterHeight, which each onMeasure
     * recomputes from the filter's content at the current width.
     */
    private var horizontalPadding = 0
    private var xAxisHeight = 0
    private var chartHeight = 0
    private var navigationPanelHeight = 0
    private var filterHeight = 0
    private var topPanelHeight = 0

    /**
     * Stays false until the first onLayout after updateChart has initialized the scene, so later
     * layout passes leave a scrolled scene alone.
     */
    var viewInitialized = false

    companion object {
        const val THEME_LIGHT = 0
        const val THEME_DARK = 1

        /**
         * Shared by every ChartView instance; applyTheme reads it on each call, so changeTheme
         * picks up a changed value.
         */
        @JvmField
        var THEME = THEME_LIGHT
        @JvmField
        var ANIMATOR_DURATION = 300L
    }

    /**
     * The main chart, percentage charts, navigation preview and grid each have their own animator;
     * createViews attaches end listeners to the first two.
     */
    private val chartLineAnimator = ChartLineAnimator()
    private val chartPercentageAnimator = ChartPercentageAnimator()
    private val navigationChartLineAnimator = ChartLineAnimator()
    private val gridAnimator = ChartGridAnimator()

    var chartCore = ChartCore()

    /**
     * scene is the live window of the main chart, changed in place by the slider listener;
     * oldScene is the snapshot the grid last animated from, used to tell whether Y bounds moved.
     */
    var scene: Scene? = null
    var oldScene: Scene? = null

    /**
     * Inside this class width and height mean these fields, set in onMeasure and read by onLayout,
     * not the View getters.
     */
    internal var height = 0
    internal var width = 0

    constructor(context: Context?): super(context) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?): super(context, attrs) {
        init()
    }

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ): super(context, attrs, defStyleAttr) {
        init()
    }

    private fun applyTheme() {
        val colorBackground: Int = if (THEME == THEME_DARK) {
            R.color.darkChartViewBackgroundColor
        } else {
            R.color.chartViewBackgroundColor
        }

        setBackgroundColor(ContextCompat.getColor(context, colorBackground))
    }

    /**
     * Needs a non-null chart with at least one line, since it reads chart!! and chartLines[0].
     */
    private fun createViews() {
        removeAllViews()

        val actualChart = chart!!

        // The type of the first chart line selects the kind of chart views
        if (actualChart.chartLines[0].type == 1) {
            // Line type 1 builds ChartLinesView, type 3 percentage stacked views, any other type
            // stacked views; the main view gets true and the preview false.
            chartLinesView = ChartLinesView(context, 2, true)
            navigationChartLineView = ChartLinesView(context, 1, false)
        } else if (actualChart.chartLines[0].type == 3) {
            chartLinesView = ChartPercentageStackedView(context, true)
            navigationChartLineView = ChartPercentageStackedView(context, false)
        } else {
            chartLinesView = ChartStackedView(context, true)
            navigationChartLineView = ChartStackedView(context, false)
        }

        pickerView = PickerView(context, actualChart)
        sliderView = SliderView(context)
        chartGridView = ChartGridView(context, actualChart)
        xAxisView = XAxisView(context, actualChart)
        chartFilter = ChartFilter(context, actualChart.chartLines)
        chartTopPanel = ChartTopPanel(context, actualChart)

        // Children draw in add order, so the grid and picker draw over the chart lines and the
        // slider over the navigation preview.
        addView(xAxisView)
        addView(chartLinesView)
        addView(chartGridView)
        addView(navigationChartLineView)
        addView(sliderView)
        addView(pickerView)
        addView(chartFilter)
        addView(chartTopPanel)

        // The pick listener holds the chartLinesView just built, so it has to be set after that
        // view is created.
        pickerView!!.setPickListener(LocalPickListener(chartLinesView!!))
        sliderView!!.setChangeListener(LocalChangeListener(this))
        chartLineAnimator.setAnimationListener(LocalAnimationStateListener(this))
        chartPercentageAnimator.setAnimationListener(LocalAnimationStateListener2(this))
        chartFilter!!.setFilterListener(LocalFilterListener(this))

        applyTheme()
    }

    private fun init() {
        chartHeight = AndroidUtils.dpToPx(context, 296f).toInt()
        topPanelHeight = AndroidUtils.dpToPx(context, 70f).toInt()
        navigationPanelHeight = AndroidUtils.dpToPx(context, 48f).toInt()
        xAxisHeight = AndroidUtils.dpToPx(context, 40f).toInt()
        horizontalPadding = AndroidUtils.dpToPx(context, 18f).toInt()
    }

    /**
     * If ChartCore returns no scene, the children get no update here.
     */
    private fun initializeViews(chart: Chart) {
        scene = chartCore.initializeScene(chart)

        if (scene != null) {
            updateViews(chart, scene!!, title)
        }
    }

    /**
     * True only with exactly two visible lines and noScale unset; three lines with one hidden
     * gives true, three visible gives false.
     */
    private fun isYScaled(chart: Chart): Boolean {
        if (chart.noScale) {
            return false
        }

        val visibleChartLines = chart.chartLines.filter { it.isVisible }
        return visibleChartLines.size == 2
    }

    /**
     * The navigation view and slider get scene.copy(), while the grid and picker get the shared
     * instance that the slider listener later changes.
     */
    private fun updateViews(chart: Chart, scene: Scene, title: String?) {
        chartLinesView?.updateChartLines(chart)
        navigationChartLineView?.updateChartLines(chart)
        navigationChartLineView?.updateScene(scene.copy())
        sliderView?.updateChart(chart, scene.copy())
        chartGridView?.updateChartLines(chart)
        chartGridView?.updateScene(scene, chart)
        pickerView?.updateScene(scene)

        title?.let {
            chartTopPanel?.drawTitle(it)
        }

        chartTopPanel?.drawShadow()
    }

    /**
     * Runs only when title is non-null, which requires updateChart to have been called; each child
     * reapplies its theme and then invalidates.
     */
    fun changeTheme() {
        title?.let {
            sliderView!!.applyTheme()
            sliderView!!.invalidate()
            chartLinesView!!.applyTheme()
            chartLinesView!!.invalidate()
            chartGridView!!.applyTheme()
            chartGridView!!.invalidate()
            chartTopPanel!!.applyTheme()
            chartTopPanel!!.drawShadow()
            chartTopPanel!!.invalidate()
            xAxisView!!.applyTheme()
            xAxisView!!.invalidate()
            pickerView!!.applyTheme()
            pickerView!!.invalidate()
            applyTheme()
            invalidate()
        }
    }

    /**
     * index is a position in chart.chartLines as given by the filter; the isAnimationInProcess
     * flag is reset on every line before a new animation starts.
     */
    fun hide(index: Int) {
        pickerView?.refresh()

        chart?.let { chart ->
            chart.chartLines.forEach { it.isAnimationInProcess = false }

            if (chart.isPercentage) {
                chartPercentageAnimator.hideChart(chartLinesView, navigationChartLineView, chart.chartLines[index], true, true)
            } else {
                // Compares against the stored flag before overwriting it; hiding one of three
                // lines makes scaled true while yScaled was false, so the grid takes the new scene
                // at once.
                val scaled = isYScaled(chart)
                val stateChanged = scaled != chart.yScaled
                chart.yScaled = isYScaled(chart)

                // This freshly initialized scene drives the navigation preview; the main chart
                // keeps its current X window below.
                val scene = chartCore.initializeScene(chart)

                if (stateChanged) {
                    chartGridView?.updateScene(scene, chart)
                }

                // Once the last visible line is hidden this is false, and both animators are told
                // not to animate the navigation.
                val navigationAnimation = chart.visibleChartLines.isNotEmpty()
                navigationChartLineView?.let {
                    navigationChartLineAnimator.hide(it, scene, chart.chartLines[index], navigationAnimation, true)
                }

                // newScene keeps the live minX/maxX with Y refit to the remaining lines; the live
                // scene stays as the grid's starting state.
                this.scene?.let {
                    val newScene = it.copy()
                    chartCore.updateSceneY(chart, newScene)
                    chartCore.updateSceneX(chart, newScene, it.minX, it.maxX, true)

                    chartLinesView?.let {
                        chartLineAnimator.hide(it, newScene, null, navigationAnimation, false)
                    }

                    // With no line left the grid fades out; otherwise it animates from the old Y
                    // range to the new one.
                    if (chart.visibleChartLines.isEmpty()) {
                        gridAnimator.startDisappear(chartGridView, it, chart)
                    } else {
                        gridAnimator.update(chartGridView, it, newScene, chart)
                    }
                }
            }
        }
    }

    /**
     * Chart, grid and picker all start at y 0 and use topPanelHeight as top padding, so they
     * overlap the top panel; the grid is inset by horizontalPadding while the chart and picker get
     * the padding as a value.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        chartTopPanel?.layout(0, 0, width, topPanelHeight)

        chartLinesView?.setHorizontalPadding(horizontalPadding)
        chartLinesView?.setTopPadding(topPanelHeight.toFloat())
        chartLinesView?.layout(0, 0, width, chartHeight + topPanelHeight)

        chartGridView?.setTopPadding(topPanelHeight.toFloat())
        chartGridView?.layout(horizontalPadding, 0, width - horizontalPadding, chartHeight + topPanelHeight)

        pickerView?.setTopPadding(topPanelHeight.toFloat())
        pickerView?.setHorizontalPadding(horizontalPadding)
        pickerView?.layout(0, 0, width, chartHeight + topPanelHeight)

        // The x-axis sits directly under the chart area.
        xAxisView?.layout(0, topPanelHeight + chartHeight, width, topPanelHeight + chartHeight + xAxisHeight)

        // The navigation preview and slider share one rectangle, so the slider overlays the
        // preview.
        navigationChartLineView?.layout(
            horizontalPadding,
            chartHeight + topPanelHeight + xAxisHeight,
            width - horizontalPadding,
            chartHeight + topPanelHeight + xAxisHeight + navigationPanelHeight
        )
        sliderView?.layout(
            horizontalPadding,
            chartHeight + topPanelHeight + xAxisHeight,
            width - horizontalPadding,
            chartHeight + topPanelHeight + xAxisHeight + navigationPanelHeight
        )

        chartFilter?.layout(
            0,
            topPanelHeight + chartHeight + xAxisHeight + navigationPanelHeight,
            width,
            topPanelHeight + chartHeight + xAxisHeight + navigationPanelHeight + filterHeight
        )

        // Initialization runs once per updateChart, on the first layout after the rebuild, when
        // the children already have their bounds.
        if (chart != null && !viewInitialized) {
            initializeViews(chart!!)
            viewInitialized = true
        }
    }

    /**
     * With no chart built yet, measuring falls back to ViewGroup. Otherwise the width comes from
     * the spec whatever its mode, and the height is a fixed sum that ignores heightMeasureSpec.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        chartFilter?.let {
            width = MeasureSpec.getSize(widthMeasureSpec)
            filterHeight = it.calculate(width).toInt()
            height = topPanelHeight + chartHeight + xAxisHeight + navigationPanelHeight + filterHeight

            val widthUnspecified = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
            val topPanelHeightUnspecified = MeasureSpec.makeMeasureSpec(topPanelHeight, MeasureSpec.EXACTLY)

            // Only the top panel is measured here; the other children are laid out without a
            // measure pass.
            chartTopPanel!!.measure(widthUnspecified, topPanelHeightUnspecified)

            setMeasuredDimension(width, height)
        } ?: super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Mirrors hide, but the grid appears from scratch when the shown line is the only visible one.
     */
    fun show(index: Int) {
        pickerView?.refresh()

        chart?.let { chart ->
            chart.chartLines.forEach { it.isAnimationInProcess = false }

            if (chart.isPercentage) {
                chartPercentageAnimator.showChart(chartLinesView, navigationChartLineView, chart.chartLines[index], true, true)
            } else {
                val scaled = isYScaled(chart)
                val stateChanged = scaled != chart.yScaled
                chart.yScaled = isYScaled(chart)

                val scene = chartCore.initializeScene(chart)

                if (stateChanged) {
                    chartGridView?.updateScene(scene, chart)
                }

                val navigationAnimate = chart.visibleChartLines.isNotEmpty()
                navigationChartLineView?.let {
                    navigationChartLineAnimator.show(it, scene, chart.chartLines[index], navigationAnimate, true)
                }

                this.scene?.let {
                    val newScene = it.copy()
                    chartCore.updateSceneY(chart, newScene)
                    chartCore.updateSceneX(chart, newScene, it.minX, it.maxX, true)

                    chartLinesView?.let {
                        chartLineAnimator.show(it, newScene, null, navigationAnimate, false)
                    }

                    if (chart.visibleChartLines.size == 1) {
                        gridAnimator.startAppear(chartGridView, newScene, chart)
                    } else {
                        gridAnimator.update(chartGridView, it, newScene, chart)
                    }
                }
            }
        }
    }

    fun updateChart(title: String?, chart: Chart?) {
        // chart must be assigned before createViews, which reads it. viewInitialized is reset
        // after the rebuild so the next layout initializes the new scene, and the old chart's
        // drag-start scene is dropped.
        this.chart = chart
        this.title = title
        oldScene = null

        chart?.let {
            // The Y-scaling flag is set before the children are rebuilt, and only when a chart is
            // given.
            it.yScaled = isYScaled(chart)
        }

        createViews()
        viewInitialized = false

        invalidate()
    }

    /**
     * Forwards picker selections and clears to the main chart view captured when the listener was
     * created.
     */
    private class LocalPickListener(val chartLinesView: BaseChartView) : PickerView.PickListener {
        override fun pick(pickerDetails: PickerDetails) {
            chartLinesView.pick(pickerDetails)
        }

        override fun clearPick() {
            chartLinesView.clearPick()
        }
    }

    /**
     * The first change after oldScene is cleared takes a snapshot. Y is refit only when the window
     * width changed and some line is visible, so a plain pan keeps the Y range; X is then updated
     * and the chart, axis and picker redrawn.
     */
    private class LocalChangeListener(val chartView: ChartView) : SliderView.ChangeListener {
        override fun onSliderChanged(minX: Long, maxX: Long, widthChanged: Boolean) {
            if (chartView.oldScene == null) {
                chartView.oldScene = chartView.scene!!.copy()
            }

            if (widthChanged && ChartCore.getVisibleChartLinesCount(chartView.chart!!.chartLines) != 0) {
                chartView.chartCore.updateSceneY(chartView.chart!!, chartView.scene!!)
            }

            chartView.chartCore.updateSceneX(chartView.chart!!, chartView.scene!!, minX, maxX, true)
            chartView.chartLinesView!!.updateScene(chartView.scene!!)
            chartView.xAxisView!!.updateScene(chartView.scene!!)
            chartView.pickerView!!.updateScene(chartView.scene!!)
            chartView.pickerView!!.clear()
        }

        /**
         * Needs oldScene, which onSliderChanged sets. Both scenes' Y bounds are rounded to a place
         * count based on the current Y range, and the grid animates only if a rounded bound
         * differs, after which the snapshot moves forward.
         */
        override fun onStopScroll() {
            val maxDifference = chartView.scene!!.maxY - chartView.scene!!.minY
            val placeCount = ChartCore.getPlaceByMaxDifference(maxDifference)

            if (
                ChartCore.roundDouble(chartView.oldScene!!.minY, placeCount) != ChartCore.roundDouble(chartView.scene!!.minY, placeCount) ||
                ChartCore.roundDouble(chartView.oldScene!!.maxY, placeCount) != ChartCore.roundDouble(chartView.scene!!.maxY, placeCount)
            ) {
                chartView.gridAnimator.update(chartView.chartGridView, chartView.oldScene, chartView.scene, chartView.chart)
                chartView.oldScene = chartView.scene!!.copy()
            }
        }
    }

    /**
     * Passes filter positions straight to hide and show.
     */
    private class LocalFilterListener(val chartView: ChartView) : ChartFilter.FilterListener {
        override fun hide(position: Int) {
            chartView.hide(position)
        }

        override fun show(position: Int) {
            chartView.show(position)
        }
    }

    /**
     * Refits the scene the animator hands back, but only while some line is visible.
     */
    private class LocalAnimationStateListener(val chartView: ChartView) : ChartLineAnimator.AnimationListener {
        override fun onAnimationEnd(scene: Scene) {
            chartView.chart?.let {
                if (it.visibleChartLines.isNotEmpty()) {
                    chartView.chartCore.updateSceneY(it, scene)
                    chartView.chartCore.updateSceneX(it, scene, scene.minX, scene.maxX, false)
                }
            }
        }
    }

    /**
     * For percentage charts the scene is refit whatever is visible, and then it becomes the live
     * scene.
     */
    private class LocalAnimationStateListener2(val chartView: ChartView) : ChartLineAnimator.AnimationListener {
        override fun onAnimationEnd(scene: Scene) {
            chartView.chart?.let {
                chartView.chartCore.updateSceneY(it, scene)
                chartView.chartCore.updateSceneX(it, scene, scene.minX, scene.maxX, false)
                chartView.scene = scene
            }
        }
    }
}
