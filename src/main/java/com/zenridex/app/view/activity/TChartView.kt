/*
 * Marker contract adding nothing to BaseView, implemented by TChartActivity.
 */
package com.zenridex.app.view.activity

import com.zenridex.app.view.BaseView

interface TChartView : BaseView
