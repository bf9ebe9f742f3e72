/*
 * Callback for reporting an error with its place, message and instrument.
 */
package com.zenridex.app.model

interface PredictionServiceListener {

    fun onError(place: String, message: String, instrument: String)

}
