// Stand-in for the YouTube Android Player API's initialization results: the service is the one thing
// a user can fix (by installing it), which its error dialog says.
package com.google.android.youtube.player

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog

enum class YouTubeInitializationResult {
    SUCCESS, SERVICE_MISSING, NETWORK_ERROR, INTERNAL_ERROR;

    val isUserRecoverableError: Boolean
        get() = this == SERVICE_MISSING

    fun getErrorDialog(activity: Activity, requestCode: Int): Dialog =
        AlertDialog.Builder(activity).setMessage(name).create()
}
