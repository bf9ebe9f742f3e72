/*
 * Declares the chart screen's presenter, which adds nothing to BasePresenter for TChartView.
 */
package com.zenridex.app.presenter

import com.zenridex.app.view.activity.TChartView

class TChartPresenter(view: TChartView) : BasePresenter<TChartView>(view)
