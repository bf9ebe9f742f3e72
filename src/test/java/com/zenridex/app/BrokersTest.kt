/*
 * Exercises the broker list in settings and the open-deal button under Robolectric, using the
 * shadow package manager to decide which broker apps count as installed. The chosen broker is
 * stored as JSON under the tp_broker_data preference, which the tests read back. BrokerStorage
 * holds the current choice that the open-deal button uses.
 */
package com.zenridex.app

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.pixplicity.easyprefs.library.Prefs
import com.zenridex.app.model.BrokerStorage
import com.zenridex.app.model.entity.Broker
import com.zenridex.app.view.activity.MainActivity
import com.zenridex.app.view.activity.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BrokersTest {
    /**
     * Read through a getter so every use sees the current application's package manager.
     */
    private val packageManager get() = RuntimeEnvironment.getApplication().packageManager

    @Before
    fun setUp() {
        returningUser()
    }

    private fun install(packageName: String) =
        shadowOf(packageManager).installPackage(PackageInfo().apply { this.packageName = packageName })

    private fun openSettings() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get().also { settle(it) }

    private fun rows(settings: SettingsActivity): List<View> {
        val list = settings.findViewById<RecyclerView>(R.id.rvBrokers)
        // Every row must already be laid out; an unbound position makes the !! throw.
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun names(settings: SettingsActivity) = rows(settings).map { it.findViewById<TextView>(R.id.tvName).text.toString() }

    private fun checked(settings: SettingsActivity) = rows(settings).map { it.findViewById<View>(R.id.ivSelected).isShown }

    @Test
    fun listsBrokersNotInstalledAndSavesTheFirstAsDefault() {
        // With IQOption installed it drops out of the list, and the first remaining broker becomes
        // the saved default.
        install("com.iqoption")
        val settings = openSettings()
        assertEquals("Settings", settings.findViewById<Toolbar>(R.id.toolbar).title)
        assertEquals(listOf("BDSwiss", "Olimp Trade", "Alpari"), names(settings))
        assertEquals(listOf(true, false, false), checked(settings))
        assertTrue(Prefs.getString("tp_broker_data", "").contains("\"currentBroker\":{\"name\":\"BDSwiss\""))
        // The toolbar's home item finishes settings.
        shadowOf(settings).clickMenuItem(android.R.id.home)
        assertTrue(settings.isFinishing)

        returningUser()
        listOf("com.bdswissnative", "com.ticno.olymptrade", "ru.alpari.mobile").forEach { install(it) }
        // Once all four apps are installed, every broker is listed again, with IQOption second.
        assertEquals(listOf("BDSwiss", "IQOption", "Olimp Trade", "Alpari"), names(openSettings()))
    }

    @Test
    fun tapMovesTheCheckAndSavesTheChoice() {
        val settings = openSettings()
        // Tapping the third row moves the check there, updates BrokerStorage and rewrites the
        // saved JSON.
        rows(settings)[2].performClick()
        settle(settings)
        assertEquals(listOf(false, false, true, false), checked(settings))
        assertEquals("Olimp Trade", BrokerStorage.getInstance().currentBroker!!.name)
        assertTrue(Prefs.getString("tp_broker_data", "").contains("\"currentBroker\":{\"name\":\"Olimp Trade\""))
        settings.findViewById<View>(R.id.btnSaveSettings).performClick()
        // The save button closes settings.
        assertTrue(settings.isFinishing)
    }

    @Test
    fun openDealWithoutABrokerAsksToChooseOneInSettings() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { settle(it) }
        main.findViewById<View>(R.id.btnOpenDeal).performClick()
        // With no broker chosen, the tap opens a dialog; its positive button leads to settings.
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertTrue(dialog.isShowing)
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        assertEquals(SettingsActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun openDealLaunchesTheBrokerAppOrItsInstallLink() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { settle(it) }
        val broker = Broker("BDSwiss", "com.bdswissnative", "https://go.onelink.me/lVPZ/bdswTPrediction", R.drawable.bdswiss)
        BrokerStorage.getInstance().currentBroker = broker
        main.findViewById<View>(R.id.btnOpenDeal).performClick()
        val view = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        // With the app not installed, the tap opens the broker's install link with ACTION_VIEW.
        assertEquals(Uri.parse(broker.installLink), view.data)

        install(broker.packageName)
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(broker.packageName)
        // The launcher intent for the package is made to resolve to an activity, so the button can
        // find one to start.
        shadowOf(packageManager).addResolveInfoForIntent(launcher, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = broker.packageName; name = "$packageName.Main" }
        })
        main.findViewById<View>(R.id.btnOpenDeal).performClick()
        // Now the started intent targets the broker's own package rather than the link.
        assertEquals(broker.packageName, shadowOf(main).nextStartedActivity.component!!.packageName)
    }
}
