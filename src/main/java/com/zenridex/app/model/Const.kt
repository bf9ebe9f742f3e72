/*
 * Collects result codes, subscription IDs and key constants shared across the app.
 */
package com.zenridex.app.model

object Const {

    const val INTRO_ACTIVITY_RESULT_CODE = 3841
    const val CHART_ACTIVITY_RESULT_CODE = 3842

    const val SUBSCRIPTION_MONTH = "tp_1month"
    const val SUBSCRIPTION_YEAR = "1year"
    const val licenceKey = "YOUR_PLAY_LICENCE_KEY"

    /**
     * Readable everywhere, but only code inside Const can assign it.
     */
    var YOUTUBE_API_KEY = "YOUR_YOUTUBE_API_KEY"
        private set

}
