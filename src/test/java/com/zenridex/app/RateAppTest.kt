/*
 * Checks when the predictions screen asks for a rating and what each answer does. visit() sets the
 * stored open count to one below the wanted visit, opens MainActivity and lets half a second pass
 * so a delayed prompt can appear, then returns the newest dialog or null. click() presses a dialog
 * button, idles the looper and returns the dialog shown after it, so a test can follow the chain
 * from the prompt to the rate or feedback dialog.
 */
package com.zenridex.app

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.R as DialogR
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import com.google.android.material.R as MaterialR
import com.pixplicity.easyprefs.library.Prefs
import com.zenridex.app.model.Settings
import com.zenridex.app.view.activity.MainActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RateAppTest {

    @Before
    fun setUp() {
        // Each test starts as a returning user who has not rated and has an open count of zero.
        returningUser()
    }

    /** Opens the predictions screen as the given visit and returns the dialog shown half a second later. */
    private fun visit(number: Int): Pair<MainActivity, MaterialDialog?> {
        // Clearing Robolectric's dialog record makes getLatestDialog return null unless this open
        // shows a dialog.
        ShadowDialog.reset()
        // The count is set one below the visit number, because opening the screen adds one more
        // open.
        Settings.getInstance().mainPageOpenCnt = number - 1
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { settle(it) }
        // 600 ms covers the half-second delay before the prompt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        return main to ShadowDialog.getLatestDialog() as MaterialDialog?
    }

    private fun MaterialDialog.titleText() = findViewById<TextView>(DialogR.id.md_text_title).text.toString()

    private fun MaterialDialog.click(which: WhichButton): MaterialDialog {
        getActionButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowDialog.getLatestDialog() as MaterialDialog
    }

    @Test
    fun promptComesOnTheTwelfthFifteenthAndEighteenthOpensUntilRated() {
        assertNull(visit(11).second)
        assertEquals("Do you like the app?", visit(12).second!!.titleText())
        assertNull(visit(14).second)
        // Closing the dialog without a button leaves the prompt for a later open.
        visit(15).second!!.cancel()
        assertEquals("Do you like the app?", visit(18).second!!.titleText())
        // Marks the user as rated directly, without going through the dialogs.
        Settings.getInstance().rateAppShown = true
        assertNull(visit(21).second)
    }

    @Test
    fun yesThenRateMarksRatedAndOpensTheStorePage() {
        val (main, prompt) = visit(12)
        val rate = prompt!!.click(WhichButton.POSITIVE)
        assertEquals("Rate the app", rate.titleText())
        rate.click(WhichButton.POSITIVE)
        // The rated flag is saved as JSON under tp_settings.
        assertTrue(Prefs.getString("tp_settings", "").contains("\"rateAppShown\":true"))
        val store = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // The store page is a market URI for the app's package.
        assertEquals(Uri.parse("market://details?id=com.zenridex.app"), store.data)
    }

    @Test
    fun noThenSendMarksRatedAndThanks() {
        val (main, prompt) = visit(15)
        val feedback = prompt!!.click(WhichButton.NEGATIVE)
        assertEquals("What should we improve?", feedback.titleText())
        // The typed text itself is not checked; only the saved flag and the thanks are.
        feedback.getInputField().setText("More pairs")
        feedback.click(WhichButton.POSITIVE)
        assertTrue(Prefs.getString("tp_settings", "").contains("\"rateAppShown\":true"))
        // The thanks appear as a snackbar on the main screen.
        assertEquals("Thank you for your feedback!", main.findViewById<TextView>(MaterialR.id.snackbar_text).text.toString())
    }
}
