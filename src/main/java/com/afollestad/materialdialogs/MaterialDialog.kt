/*
 * Throws IllegalArgumentException unless a nonzero resource ID or a non-null value is given.
 */
package com.afollestad.materialdialogs

internal fun assertOneSet(method: String, b: Any? = null, i: Int? = 0) {
  if ((i == null || i == 0) && b == null) {
    throw IllegalArgumentException(method + ": You must specify a resource ID or literal value")
  }
}
