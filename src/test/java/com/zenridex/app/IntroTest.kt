/*
 * Covers the intro slides, the tutorial video screen and the main screen's first launch under
 * Robolectric. setUp marks the intro as not yet shown, so the main screen starts it. Tests that
 * change the default locale get it back in tearDown.
 */
package com.zenridex.app

import android.app.Activity
import android.widget.TextView
import com.github.paolorotolo.appintro.R as IntroR
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayerView
import com.pixplicity.easyprefs.library.Prefs
import com.zenridex.app.model.Settings
import com.zenridex.app.view.activity.IntroActivity
import com.zenridex.app.view.activity.MainActivity
import com.zenridex.app.view.activity.TutotialVideo
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class IntroTest {
    /**
     * Captured when the test instance is built, before any test changes it.
     */
    private val locale = Locale.getDefault()

    @Before
    fun setUp() {
        returningUser()
        Settings.getInstance().introShown = false
    }

    @After
    fun tearDown() = Locale.setDefault(locale)

    @Test
    fun skipSavesIntroShownAndFinishes() {
        val intro = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        // The skip button comes from the AppIntro library's own resources.
        intro.findViewById<android.view.View>(IntroR.id.skip).performClick()
        assertTrue(intro.isFinishing)
        // Skipping saves introShown as true in the JSON under tp_settings.
        assertTrue(Prefs.getString("tp_settings", "").contains("\"introShown\":true"))
    }

    @Test
    fun watchVideoButtonOpensTheVideo() {
        val intro = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        intro.findViewById<android.view.View>(R.id.btnWatchVideo).performClick()
        assertEquals(TutotialVideo::class.java.name, shadowOf(intro).nextStartedActivity.component!!.className)
    }

    @Test
    fun videoFollowsTheLocale() {
        Locale.setDefault(Locale("ru", "RU"))
        // The cued video depends on the default locale at creation, so each check builds a fresh
        // activity.
        assertEquals("zQcmrwQ3tzw", cuedVideo())
        Locale.setDefault(Locale.US)
        assertEquals("46sjywV9oGs", cuedVideo())
    }

    @Test
    fun failedPlayerShowsItsMessageOrItsDialog() {
        val video = Robolectric.buildActivity(TutotialVideo::class.java).setup().get()
        val view = video.findViewById<YouTubePlayerView>(R.id.youTubeView)
        video.onInitializationFailure(view, YouTubeInitializationResult.NETWORK_ERROR)
        // A network error shows a toast naming the result.
        assertEquals("Video player error: NETWORK_ERROR", ShadowToast.getTextOfLatestToast())
        video.onInitializationFailure(view, YouTubeInitializationResult.SERVICE_MISSING)
        // A missing service shows a dialog instead of the toast.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun mainScreenBeforeTheIntroStartsItAndInitializesOnItsResult() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val started = shadowOf(controller.get()).nextStartedActivityForResult
        assertEquals(IntroActivity::class.java.name, started.intent.component!!.className)
        // The intro is started for a result under this fixed request code.
        assertEquals(3841, started.requestCode)
        Settings.getInstance().introShown = true
        // Marking the intro as shown before returning RESULT_OK lets the main screen go on to its
        // setup.
        shadowOf(controller.get()).receiveResult(started.intent, Activity.RESULT_OK, null)
        settle(controller.get())
        assertNotNull(controller.get().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvPrediction).adapter)
        // After that setup the prediction list has an adapter with ten rows.
        assertEquals(10, controller.get().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvPrediction).adapter!!.itemCount)
    }

    /**
     * The player view is read as a TextView whose text holds the cued video id.
     */
    private fun cuedVideo(): String =
        Robolectric.buildActivity(TutotialVideo::class.java).setup().get().findViewById<TextView>(R.id.youTubeView).text.toString()
}
