/*
 * Callback for the chart button on an available prediction card, passing that card's prediction
 * and the current interval.
 */
package com.zenridex.app.presenter.adapter

import com.zenridex.app.model.PredictionService
import com.zenridex.app.model.entity.Prediction

interface PredictionAdapterInteractionListener {

    fun onClickBtnShowChart(prediction: Prediction, interval: PredictionService.Interval)

}
