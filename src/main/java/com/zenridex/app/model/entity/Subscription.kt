/*
 * Serializable pair of id and price, both kept as strings.
 */
package com.zenridex.app.model.entity

import java.io.Serializable

data class Subscription(
    val id: String,
    val price: String
): Serializable
