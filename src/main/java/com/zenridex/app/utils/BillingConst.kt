/*
 * Holds three shared string constants: two period identifiers and one key.
 */
package com.zenridex.app.utils

object BillingConst {
    const val YEAR = "1year"
    const val MONTH = "tp_1month"

    const val base64EncodedPublicKey =
            "YOUR_BASE64_ENCODED_PUBLIC_KEY"
}
