/*
 * Draws one prediction as two dark-themed lines, input quotes and predicted quotes, titled with
 * the instrument name. start packs the Prediction and Interval into the intent. onCreate unpacks
 * them, picks hQuotes or mQuotes by interval and splits that list by direction. It then builds the
 * chart and wires the open-deal button.
 */
package com.zenridex.app.view.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.draviria.lib.chart.ChartView
import com.draviria.lib.chart.entity.Chart
import com.draviria.lib.chart.entity.ChartLine
import com.zenridex.app.R
import com.zenridex.app.model.Const
import com.zenridex.app.model.PredictionService.Interval
import com.zenridex.app.model.entity.Prediction
import com.zenridex.app.presenter.TChartPresenter
import com.zenridex.app.utils.AndroidUtils
import kotlinx.android.synthetic.main.activity_tchart.*

class TChartActivity : BaseActivity(), TChartView {
    override val rootView: ConstraintLayout
        get() = root
    override val presenter = TChartPresenter(this)

    companion object {
        fun start(
            activity: AppCompatActivity,
            prediction: Prediction,
            interval: Interval,
            forResult: Boolean
        ) {
            val intent = Intent(activity, TChartActivity::class.java)
            intent.putExtra("prediction", prediction)
            intent.putExtra("interval", interval)
            if (forResult)
                activity.startActivityForResult(intent, Const.CHART_ACTIVITY_RESULT_CODE)
            else
                activity.startActivity(intent)
        }
    }

    // As in the analyzer screen, back opens MainActivity and finishes this one.
    override fun onBackPressed() {
        MainActivity.start(this)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tchart)
        // Both extras are required: a missing one fails here through !! or the cast.
        val prediction = intent.extras!!["prediction"] as Prediction
        val interval = intent.extras!!["interval"] as Interval
        // The when has no else, so it covers every Interval. "in" quotes form the input line and
        // "out" quotes the prediction line.
        val openQuotes =when (interval) {
            Interval.H1 -> prediction.hQuotes
            Interval.M5 -> prediction.mQuotes
        }.filter {
            it.direction == "in"
        }
        val closeQuotes = when (interval) {
            Interval.H1 -> prediction.hQuotes
            Interval.M5 -> prediction.mQuotes
        }.filter {
            it.direction == "out"
        }

        ChartView.THEME = ChartView.THEME_DARK

        val chart = Chart()

        // The prediction line is prefixed with the last input quote so the two lines join: inputs
        // at [10,20,30] and outputs at [40,50] give prediction x [30,40,50]. This needs at least
        // one "in" quote, since last() throws on an empty list.
        val openQuotesMap = listOf(
            ChartLine(
                getString(R.string.chart_input).toCharArray(),
                Color.parseColor("#42a5f5"),
                openQuotes.map { it.date.time }.toLongArray(),
                openQuotes.map { it.`val` }.toDoubleArray(),
                type = 1
            ),
            ChartLine(
                getString(R.string.chart_prediction).toCharArray(),
                Color.parseColor("#ab47bc"),
                closeQuotes.toMutableList().apply { add(0, openQuotes.last()) }
                    .map { it.date.time }.toLongArray(),
                closeQuotes.toMutableList().apply { add(0, openQuotes.last()) }
                    .map { it.`val` }.toDoubleArray(),
                type = 1
            )
        )

        chart.chartLines = openQuotesMap

        chart.noScale = true

        // Joins both x arrays and drops duplicates without sorting: [10,20,30,30,40,50] becomes
        // [10,20,30,40,50], so axis order follows the quotes' own order.
        chart.x = openQuotesMap[0].x.toMutableList()
            .apply { addAll(openQuotesMap[1].x.toTypedArray()) }
            .distinct().toLongArray()

        chartView.updateChart(prediction.instrument.name, chart)

        // The button passes this activity to AndroidUtils.openBroker.
        btnOpenDeal.setOnClickListener {
            AndroidUtils.openBroker(this)
        }
    }
}
