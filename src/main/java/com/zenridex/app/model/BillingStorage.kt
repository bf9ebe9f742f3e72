/*
 * Keeps the subscription flag and two price strings, stored as JSON in preferences under
 * tp_billing_data. getInstance returns one shared instance that Holder loads once. Callers change
 * its fields and then call save to write them back.
 */
package com.zenridex.app.model

import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs

class BillingStorage {
    var isSubscribed: Boolean = false
    var yearSubscriptionMonthlyPrice: String = ""
    var monthSubscriptionMonthlyPrice: String = ""

    fun save() {

        try {
            val jsonString = Gson().toJson(this)
            Prefs.putString("tp_billing_data", jsonString)

        } catch (e: Exception) {
            // If serialization fails, a default instance is written instead, so the stored value
            // is replaced with the default subscription state.
            Prefs.putString("tp_billing_data", Gson().toJson(BillingStorage()))
        }
    }

    // Loads the stored instance from preferences once.
    object Holder {
        val INSTANCE: BillingStorage = load()

        private fun load(): BillingStorage {
            try {
                // When parsing fails, the catch below returns a fresh default instance instead of
                // throwing.
                return Gson().fromJson(Prefs.getString("tp_billing_data", "{}"), BillingStorage::class.java)
            } catch (e: Exception) {
                return BillingStorage()
            }
        }
    }

    companion object {

        fun getInstance(): BillingStorage = Holder.INSTANCE
    }

}
