/*
 * Timestamped value with a direction tag, which Prediction filters by date and "out".
 */
package com.zenridex.app.model.entity

import java.io.Serializable
import java.util.Date

data class Quote(
    var direction: String,
    var date: Date,
    var `val`: Double
) : Serializable
