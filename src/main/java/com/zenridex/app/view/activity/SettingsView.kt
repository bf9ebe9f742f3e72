/*
 * Lets a presenter push a broker list and an optional broker to the screen.
 */
package com.zenridex.app.view.activity

import com.zenridex.app.model.entity.Broker
import com.zenridex.app.view.BaseView

interface SettingsView : BaseView {
    fun updateAdapter(brokers: List<Broker>, broker: Broker?)
}
