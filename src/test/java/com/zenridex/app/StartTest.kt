/*
 * Checks which screen InitActivity opens. When the intro has not been seen, it starts the intro
 * and then the main screen and finishes itself; a later launch goes straight to the main screen.
 */
package com.zenridex.app

import com.zenridex.app.model.Settings
import com.zenridex.app.view.activity.InitActivity
import com.zenridex.app.view.activity.IntroActivity
import com.zenridex.app.view.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun firstLaunchOpensIntroAndLaterLaunchOpensMain() {
        // Forces a first launch, since no setUp resets Settings in this class.
        Settings.getInstance().introShown = false
        val first = Robolectric.buildActivity(InitActivity::class.java).setup().get()
        // The intro opens over the main screen, which it leaves the user on.
        assertEquals(IntroActivity::class.java.name, shadowOf(first).nextStartedActivity.component!!.className)
        // Robolectric hands out started activities in the order they started, so this second call
        // reads the main screen.
        assertEquals(MainActivity::class.java.name, shadowOf(first).nextStartedActivity.component!!.className)
        // The first launch records the intro as seen, which the later launch below relies on.
        assertTrue(Settings.getInstance().introShown)
        assertTrue(first.isFinishing)

        val later = Robolectric.buildActivity(InitActivity::class.java).setup().get()
        assertEquals(MainActivity::class.java.name, shadowOf(later).nextStartedActivity.component!!.className)
    }
}
