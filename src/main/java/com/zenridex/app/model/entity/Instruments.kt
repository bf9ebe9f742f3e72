/*
 * Defines fixed Instrument constants for currency pairs. Each has an id, an underscore name, a
 * slash alias, accuracy 100 and a display colour. getAllStock builds a new list of the nine pairs
 * in a fixed order on every call.
 */
package com.zenridex.app.model.entity

object Instruments {
    /**
     * Bitcoin sets no colour, so it gets the #000000 default, and getAllStock leaves it out.
     */
    val bitcoin = Instrument(8,  true, "Bitcoin", "Bitcoin", "currency", 100)

    val EUR_USD = Instrument(1,  true, "EUR_USD", "EUR/USD", "currency", 100, "#42a5f5")
    val AUD_USD = Instrument(7,  true, "AUD_USD", "AUD/USD", "currency", 100, "#66bb6a")
    val EUR_GBP = Instrument(18, true, "EUR_GBP", "EUR/GBP", "currency", 100, "#fbc02d")
    val EUR_JPY = Instrument(19, true, "EUR_JPY", "EUR/JPY", "currency", 100, "#795548")
    val GBP_USD = Instrument(35, true, "GBP_USD", "GBP/USD", "currency", 100, "#78909c")
    val USD_CAD = Instrument(44, true, "USD_CAD", "USD/CAD", "currency", 100, "#9c27b0")
    val USD_CHF = Instrument(45, true, "USD_CHF", "USD/CHF", "currency", 100, "#d81b60")
    val USD_JPY = Instrument(47, true, "USD_JPY", "USD/JPY", "currency", 100, "#00e5ff")
    val USD_MXN = Instrument(48, true, "USD_MXN", "USD/MXN", "currency", 100, "#f44336")

    fun getAllStock():List<Instrument>{
        return listOf<Instrument>(
            EUR_USD,
            AUD_USD,
            EUR_GBP,
            EUR_JPY,
            GBP_USD,
            USD_CAD,
            USD_CHF,
            USD_JPY,
            USD_MXN)
    }
}
