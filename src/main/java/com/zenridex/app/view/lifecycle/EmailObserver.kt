/*
 * Reads the email addresses stored on the device owner's own contact profile and writes them to
 * the debug log. The observer is bound to an activity's lifecycle. On ON_CREATE it starts a
 * loader, and onCreateLoader builds the profile query. onLoadFinished then walks the returned
 * rows. PROJECTION and the column indexes in the companion object must stay in the same order.
 */
package com.zenridex.app.view.lifecycle

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import com.google.gson.Gson
import com.zenridex.app.view.activity.BaseActivity

class EmailObserver(val activity: BaseActivity) : LifecycleObserver,
    LoaderManager.LoaderCallbacks<Cursor> {
    val TAG: String = "EmailObserver"

    /**
     * Asks for GET_ACCOUNTS, with request code 101, only while that permission is not yet granted.
     */
    private fun requestPermissions(activity: Activity) {
        if (ContextCompat.checkSelfPermission(
                activity, Manifest.permission.GET_ACCOUNTS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Request missing accounts permission.
            ActivityCompat.requestPermissions(
                activity, arrayOf(Manifest.permission.GET_ACCOUNTS),
                101
            )
        }

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        // Activity/Fragment onCreate.
        val loaderManager = LoaderManager.getInstance(activity)
        // Uses loader id 0 with no arguments; if a loader with id 0 already exists for this
        // activity, it is reused instead of recreated.
        loaderManager.initLoader(0, null, this)
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        Log.d(TAG, "t1")
        // Appending the data directory to the profile URI selects the data rows of the owner's own
        // contact entry.
        val uri: Uri = Uri.withAppendedPath(
            ContactsContract.Profile.CONTENT_URI,
            ContactsContract.Contacts.Data.CONTENT_DIRECTORY
        )
        // The placeholder is bound to the email item type, so only email rows match.
        val selection: String =
            ContactsContract.Contacts.Data.MIMETYPE + " = ?"
        val selectionArgs = arrayOf<String>(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
        // The primary address has a nonzero IS_PRIMARY, so descending order puts it first.
        val sort: String =
            ContactsContract.CommonDataKinds.Email.IS_PRIMARY + " DESC"
        return CursorLoader(activity, uri, PROJECTION, selection, selectionArgs, sort)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Activity/Fragment onDestroy
    }


    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        // The asynchronous load is complete and the data
        // is now available for use.
        val emails = ArrayList<String?>()
        Log.d(TAG, "t2")
        if (data != null) {
            // On an empty cursor isAfterLast is already true, so the loop is skipped.
            data.moveToFirst()
            while (!data.isAfterLast) {
                val cur_email: String? = data.getString(ADDRESS)
                emails.add(cur_email)
                // Logs the whole list after each row, so the final line holds every address.
                Log.d("ADIC", Gson().toJson(emails))
                data.moveToNext()
            }


        }
    }

    companion object {
        // Defines an array to use when we want to list available emails
        var PROJECTION: Array<out String> = arrayOf(
            ContactsContract.CommonDataKinds.Email.DATA,
            ContactsContract.CommonDataKinds.Email.IS_PRIMARY
        )

        /**
         * Indexes into PROJECTION: 0 is the address column and 1 is the primary flag.
         */
        var ADDRESS: Int = 0
        var IS_PRIMARY: Int = 1
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
        TODO("not implemented")
    }
}
