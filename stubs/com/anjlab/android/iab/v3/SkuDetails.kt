// Stand-in for the billing client's listing of a product: its id, currency and price.
package com.anjlab.android.iab.v3

class SkuDetails(val productId: String, val currency: String, val priceValue: Double)
