/*
 * Callback for a tap on a broker row in BrokerAdapter.
 */
package com.zenridex.app.presenter.adapter

import com.zenridex.app.model.entity.Broker

interface BrokerAdapterInterface {

    fun onBrokerSelected(broker: Broker)

}
