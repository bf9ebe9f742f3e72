/*
 * Declares what a view offers: suspending error show and hide, an install check, and event and
 * error tracking.
 */
package com.zenridex.app.view

interface BaseView {
    suspend fun showError(msg: Int, btnName: Int, onActionClick: () -> Unit)
    suspend fun hideError()
    fun isAppInstalled(packageName: String): Boolean
    fun track(event: String, parameters: Map<String, String>)
    fun trackError(place: String, message: String, payload: String)
}
