/*
 * Extends the base view contract with a main screen's calls to reload and show predictions per
 * interval and to toggle the swipe-refresh indicator.
 */
package com.zenridex.app.view.activity

import com.zenridex.app.model.PredictionService
import com.zenridex.app.model.entity.Prediction
import com.zenridex.app.view.BaseView

interface MainView : BaseView {
    fun reloadPredictions(interval: PredictionService.Interval)
    fun updateAdapter(predictions: List<Prediction>, interval: PredictionService.Interval)
    fun showSwipeRefreshing()
    fun hideSwipeRefreshing()
}
