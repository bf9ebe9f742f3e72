/*
 * Callbacks the presenter uses to show analyzer data or the not-trading-hours state.
 */
package com.zenridex.app.view.activity

import com.zenridex.app.model.entity.AnalyzerObject
import com.zenridex.app.view.BaseView

interface TAnalyzerView : BaseView {
    fun renderChart(analyzerObjects: List<AnalyzerObject>)
    fun renderNotTradingHours()
}
