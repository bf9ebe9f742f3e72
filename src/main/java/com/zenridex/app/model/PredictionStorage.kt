/*
 * Keeps a mutable list of predictions, stored as JSON in preferences under tp_prediction_data.
 * getInstance returns one shared instance that Holder loads once. Callers edit the list and call
 * save to write it back.
 */
package com.zenridex.app.model

import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs
import com.zenridex.app.model.entity.Prediction

class PredictionStorage {
    var predictions: MutableList<Prediction> = ArrayList()


    fun save() {

        try {
            val jsonString = Gson().toJson(this)
            Prefs.putString("tp_prediction_data", jsonString)

        } catch (e: Exception) {
            // If serialization fails, an empty instance is stored, which discards the saved
            // predictions.
            Prefs.putString("tp_prediction_data", Gson().toJson(PredictionStorage()))
        }
    }

    // Loads the stored instance from preferences once.
    object Holder {
        val INSTANCE: PredictionStorage = load()

        private fun load(): PredictionStorage {
            try {
                return Gson().fromJson(Prefs.getString("tp_prediction_data", "{}"), PredictionStorage::class.java)
            } catch (e: Exception) {
                return PredictionStorage()
            }
        }
    }

companion object {

        fun getInstance(): PredictionStorage = Holder.INSTANCE
    }

}
