/*
 * Loads recent quotes for every stock instrument in parallel, then hands the view either a chart
 * or a not-trading-hours notice.
 */
package com.zenridex.app.presenter

import com.zenridex.app.model.PredictionService
import com.zenridex.app.model.entity.AnalyzerObject
import com.zenridex.app.model.entity.Instrument
import com.zenridex.app.model.entity.Instruments
import com.zenridex.app.model.repository.QuoteRepository
import com.zenridex.app.tools.pmap
import com.zenridex.app.view.activity.TAnalyzerView
import kotlinx.coroutines.launch

class TAnalyzerPresenter(view: TAnalyzerView) : BasePresenter<TAnalyzerView>(view) {

    /**
     * Pairs the instrument with the result of a QuoteRepository request for 120 quotes at the
     * interval's value.
     */
    private fun getAnalyzerObject(instrument: Instrument, interval: PredictionService.Interval): AnalyzerObject {
        return AnalyzerObject(
                instrument,
                QuoteRepository.getQuotes(instrument, 120, interval.value))
    }

    suspend fun loadAnalyzerObjects(interval: PredictionService.Interval) {
        launch {
            val objectList = Instruments.getAllStock().pmap { getAnalyzerObject(it, interval) }

            // The not-trading view appears only when all instruments return zero quotes, so one
            // non-empty list is enough to chart every object.
            if (objectList.map { it.quotes.size }.sum() != 0) {
                view.renderChart(objectList)
            } else {
                view.renderNotTradingHours()
            }
        }
    }

}
