/*
 * Prints and screenshots the screen that the app opens at start. Each open() builds InitActivity,
 * takes the activity it starts, builds that activity with the same intent and settles it. It then
 * prints the visible texts depth first and draws the decor view into target/<name>.png. Both opens
 * run in one test against the shared quote server, so the second open sees whatever the first one
 * stored.
 */
package com.zenridex.app

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zenridex.app.view.activity.InitActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app as its users open it, twice: prints the texts of the screen that InitActivity opens and saves its
 * screenshot under target/. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        // Points loads at the shared server; unlike the other tests, this class leaves the stored
        // settings as they are.
        System.setProperty("quotes.baseUrl", Quotes.server.baseUrl())
        open("first-start")
        open("second-start")
    }

    private fun open(name: String) {
        val init = Robolectric.buildActivity(InitActivity::class.java).setup().get()
        val intent = shadowOf(init).nextStartedActivity
        // The started class is known only by name, so the unchecked cast is needed for
        // buildActivity.
        @Suppress("UNCHECKED_CAST")
        val screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
            .setup().get()
        settle(screen)
        println("== $name: ${screen.javaClass.simpleName}")
        texts(screen.window.decorView).forEach { println(it) }
        val root = screen.window.decorView
        // Bitmap.createBitmap rejects a width or height of zero, which an unmeasured view reports.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun texts(view: View): List<String> = when {
        // A hidden view adds no text, and neither do its children. A ViewGroup yields its
        // children's texts in order.
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotEmpty() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
