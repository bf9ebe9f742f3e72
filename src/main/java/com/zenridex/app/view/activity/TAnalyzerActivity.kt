/*
 * Shows a dark-themed line chart of several instruments' quotes for one interval. onCreate reads
 * the interval and asks the presenter to load data, and the presenter answers through renderChart
 * or renderNotTradingHours. Both of those run their view work on Dispatchers.Main. Back always
 * returns to MainActivity.
 */
package com.zenridex.app.view.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.draviria.lib.chart.ChartView
import com.draviria.lib.chart.entity.Chart
import com.draviria.lib.chart.entity.ChartLine
import com.zenridex.app.R
import com.zenridex.app.model.Const
import com.zenridex.app.model.PredictionService.Interval
import com.zenridex.app.model.entity.AnalyzerObject
import com.zenridex.app.presenter.TAnalyzerPresenter
import kotlinx.android.synthetic.main.activity_analyzer.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class TAnalyzerActivity : BaseActivity(), TAnalyzerView {
    override val rootView: ConstraintLayout
        get() = root
    override val presenter = TAnalyzerPresenter(this)

    companion object {
        const val EXTRA_INTERVAL = "EXTRA_INTERVAL"

        // With forResult the screen starts with Const.CHART_ACTIVITY_RESULT_CODE as request code,
        // so the caller can get a result; otherwise it is a plain start.
        fun start(activity: AppCompatActivity, forResult: Boolean, interval: Interval) {
            val intent = Intent(activity, TAnalyzerActivity::class.java)
            intent.putExtra(EXTRA_INTERVAL, interval)
            if (forResult)
                activity.startActivityForResult(intent, Const.CHART_ACTIVITY_RESULT_CODE)
            else
                activity.startActivity(intent)
        }
    }

    /**
     * Replaces default back: opens MainActivity and finishes this screen so it leaves the back
     * stack.
     */
    override fun onBackPressed() {
        MainActivity.start(this)
        finish()
    }

    /**
     * runBlocking makes onCreate return only after the block, including the loadAnalyzerObjects
     * call, has finished.
     */
    override fun onCreate(savedInstanceState: Bundle?) = runBlocking {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_analyzer)
        // A missing extra gives null, which falls back to Interval.H1.
        val interval = intent.getSerializableExtra(EXTRA_INTERVAL) as Interval? ?: Interval.H1
        presenter.loadAnalyzerObjects(interval)
    }

    /**
     * Hides the not-trading-hours label before drawing. Color.parseColor throws if an instrument's
     * colour string cannot be parsed.
     */
    override fun renderChart(analyzerObjects: List<AnalyzerObject>) {
        launch(Dispatchers.Main) {
            tvNotTradingHours.visibility = View.GONE

            ChartView.THEME = ChartView.THEME_DARK

            val chart = Chart()

            // One line per analyzer object, in list order.
            val openQuotesMap = analyzerObjects.map { analyzerObject ->
                ChartLine(
                    analyzerObject.instrument.alias.toCharArray(),
                    Color.parseColor(analyzerObject.instrument.color),
                    analyzerObject.quotes.map { it.date.time }.toLongArray(),
                    analyzerObject.quotes.map { it.`val` }.toDoubleArray(),
                    type = 1
                )
            }

            chart.chartLines = openQuotesMap

            // The shared x axis is the union of every line's timestamps, deduplicated and sorted:
            // lines at [1,3] and [2,3] give [1,2,3]. An empty list gives an empty axis.
            chart.x = openQuotesMap.flatMap { it.x.toList() }.distinct().sorted().toLongArray()

            chartView.updateChart("", chart)
        }
    }

    /**
     * Only shows the label; any chart from an earlier renderChart stays.
     */
    override fun renderNotTradingHours() {
        launch(Dispatchers.Main) {
            tvNotTradingHours.visibility = View.VISIBLE
        }
    }
}
