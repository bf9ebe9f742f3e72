package com.zenridex.app.view.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.zenridex.app.R
import com.zenridex.app.model.Settings

class InitActivity: AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_init)

        // The flag is saved before the intro starts, so the intro shows on first launch only, even
        // if left early. The intro opens over the main screen, which it returns to.
        if (!Settings.getInstance().introShown) {
            Settings.getInstance().introShown = true
            Settings.getInstance().save()

            MainActivity.start(this)
            IntroActivity.start(this, false)
        }
        else {
            MainActivity.start(this)
        }
        // This screen only routes, so back never returns to it.
        finish()
    }
}
