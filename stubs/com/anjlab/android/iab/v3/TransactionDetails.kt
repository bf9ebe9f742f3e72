// Stand-in for the billing client's purchase record.
package com.anjlab.android.iab.v3

class TransactionDetails(val productId: String)
