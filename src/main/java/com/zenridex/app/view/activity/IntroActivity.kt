/*
 * Two-slide intro screen built on AppIntro, using IntroFragment pages 1 and 2. Back, Skip and Done
 * each go through next, which marks the intro as shown in Settings, saves it and finishes the
 * screen. The fragments can ask it to open TutotialVideo through the listener callback.
 */
package com.zenridex.app.view.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.github.paolorotolo.appintro.AppIntro
import com.zenridex.app.R
import com.zenridex.app.model.Const
import com.zenridex.app.model.Settings
import com.zenridex.app.view.fragment.IntroFragment

class IntroActivity : AppIntro(), IntroFragment.OnFragmentInteractionListener {

    companion object {
        /**
         * With forResult, request code INTRO_ACTIVITY_RESULT_CODE is used; callers must check for
         * that code in onActivityResult.
         */
        fun start(activity: AppCompatActivity, forResult: Boolean) {
            val intent = Intent(activity, IntroActivity::class.java)
            if (forResult) {
                activity.startActivityForResult(intent, Const.INTRO_ACTIVITY_RESULT_CODE)
            }
            else {
                activity.startActivity(intent)
            }
        }
    }

    /**
     * Finishing returns to the screen that started the intro. With forResult, no result is set
     * here, so the caller receives RESULT_CANCELED with INTRO_ACTIVITY_RESULT_CODE.
     */
    fun next() {
        Settings.getInstance().introShown = true
        Settings.getInstance().save()

        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        addSlide(IntroFragment.newInstance(1))
        addSlide(IntroFragment.newInstance(2))

        setBarColor(ContextCompat.getColor(this, R.color.black))
        setSeparatorColor(ContextCompat.getColor(this, R.color.black))
        showSkipButton(true)
        // Toggle Progress Button
        setProgressButtonEnabled(true)
    }

    override fun onClickBtnWatchVideo() {
        startActivity(Intent(applicationContext, TutotialVideo::class.java))
    }

    /**
     * Back never moves to the previous slide; it closes the whole intro, the same way Skip does.
     */
    override fun onBackPressed() {
        next()
    }

    override fun onSkipPressed(currentFragment: Fragment?) {
        super.onSkipPressed(currentFragment)
        next()
    }

    override fun onDonePressed(currentFragment: Fragment?) {
        super.onDonePressed(currentFragment)
        next()
    }


}
