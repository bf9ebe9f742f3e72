/*
 * Pairs one Instrument with a list of Quote values in a data class.
 */
package com.zenridex.app.model.entity

data class AnalyzerObject(val instrument: Instrument,
    val quotes: List<Quote>
    )
