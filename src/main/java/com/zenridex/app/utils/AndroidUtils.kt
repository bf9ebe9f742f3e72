/*
 * Opens other apps and store pages from a Context. openBroker reads the current broker from
 * BrokerStorage. With no broker it shows a dialog whose button opens SettingsActivity. Otherwise
 * it launches the broker's app when isAppInstalled finds its package, and opens the broker's
 * installLink when it does not. openApp opens this app's own store listing.
 */
package com.zenridex.app.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.afollestad.materialdialogs.MaterialDialog
import com.zenridex.app.R
import com.zenridex.app.model.BrokerStorage
import com.zenridex.app.model.entity.Broker
import com.zenridex.app.view.activity.SettingsActivity

object AndroidUtils {

    /**
     * Does nothing when the package manager returns no launch intent, such as for an installed
     * package with no launcher activity.
     */
    private fun openTradePlatform(context: Context, broker: Broker) {
        val intent = context.packageManager.getLaunchIntentForPackage(broker.packageName)
        intent?.run {
            context.startActivity(this)
        }
    }

    /**
     * Treats the string as a package name: true if the package manager finds it, false when the
     * lookup throws NameNotFoundException.
     */
    fun isAppInstalled(context: Context, uri: String): Boolean {
        val pm = context.packageManager
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES)
            return true
        } catch (e: PackageManager.NameNotFoundException) {
        }

        return false
    }

    fun openApp(context: Context) {
        val appName = context.packageName
        try {
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=$appName")
            )
            intent.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY or
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            )
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(
                        "http://play.google.com/store/apps/details?id=$appName"
                    )
                )
            )
        }
    }

    fun openBroker(context: Context) {
        val currentBroker = BrokerStorage.getInstance().currentBroker
        if (currentBroker == null) {
            MaterialDialog(context).show {
                title(R.string.select_broker_dialog_title)
                message(R.string.select_broker_dialog_body)
                positiveButton(R.string.select_broker_dialog_btn) {
                    SettingsActivity.start(context)
                }
            }
        }
        else {
            if (isAppInstalled(context, currentBroker.packageName)) {
                openTradePlatform(context, currentBroker)
            }
            else {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(currentBroker.installLink))
                context.startActivity(intent)
            }
        }
    }
}
