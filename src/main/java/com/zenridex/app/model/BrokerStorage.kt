/*
 * Keeps the current broker and a broker list, stored as JSON in preferences under tp_broker_data.
 * getInstance returns one shared instance that Holder loads once. Callers update its fields and
 * call save to write them back.
 */
package com.zenridex.app.model

import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs
import com.zenridex.app.model.entity.Broker

class BrokerStorage {
    var currentBroker: Broker? = null
    var brokers: List<Broker> = ArrayList()



    fun save() {

        try {
            val jsonString = Gson().toJson(this)
            Prefs.putString("tp_broker_data", jsonString)

        } catch (e: Exception) {
            Prefs.putString("tp_broker_data", Gson().toJson(PredictionStorage()))
        }
    }

    // Loads the stored instance from preferences once.
    object Holder {
        val INSTANCE: BrokerStorage = load()

        private fun load(): BrokerStorage {
            try {
                // Any failure while reading or parsing yields a fresh instance with no current
                // broker and an empty list.
                return Gson().fromJson(Prefs.getString("tp_broker_data", "{}"), BrokerStorage::class.java)
            } catch (e: Exception) {
                return BrokerStorage()
            }
        }
    }

companion object {

        fun getInstance(): BrokerStorage = Holder.INSTANCE
    }

}
