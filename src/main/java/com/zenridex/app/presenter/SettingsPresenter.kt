/*
 * Keeps the broker list and current broker in the shared BrokerStorage singleton in step with the
 * settings view. Loading fetches brokers only when storage holds none, makes the first one current
 * if none is set, then saves and tracks both. Selecting stores and saves the chosen broker. Each
 * path ends by passing the list and current broker to view.updateAdapter.
 */
package com.zenridex.app.presenter

import com.google.gson.Gson
import com.zenridex.app.model.BrokerService
import com.zenridex.app.model.BrokerStorage
import com.zenridex.app.model.entity.Broker
import com.zenridex.app.view.activity.SettingsView
import kotlinx.coroutines.launch

class SettingsPresenter(view: SettingsView) : BasePresenter<SettingsView>(view) {

    fun loadBrokers() {
        launch {
            val brokerStorage = BrokerStorage.getInstance()

            // When storage already holds brokers, the fetch, save and tracking are skipped, so the
            // stored brokers are shown as they are.
            if (brokerStorage.brokers.isEmpty()) {
                brokerStorage.brokers = BrokerService.getAllBrokers(view).toMutableList()

                if (brokerStorage.currentBroker == null) {
                    brokerStorage.currentBroker = brokerStorage.brokers[0]
                }

                brokerStorage.save()

                view.track("brokers", mapOf("brokers" to Gson().toJson(brokerStorage.brokers.map { it.name })))
                view.track("current-broker", mapOf("broker" to Gson().toJson(brokerStorage.currentBroker?.name ?: "NO_BROKER")))
            }

            view.updateAdapter(brokerStorage.brokers, brokerStorage.currentBroker)
        }
    }

    suspend fun selectBroker(broker: Broker) {
        launch {
            view.track("broker-selected", mapOf("broker" to broker.name))

            val brokerStorage = BrokerStorage.getInstance()
            brokerStorage.currentBroker = broker
            brokerStorage.save()

            view.updateAdapter(brokerStorage.brokers, brokerStorage.currentBroker)
        }
    }

}
