/*
 * Shows one tutorial video in an embedded YouTube player, picking the video by the device locale's
 * country. onCreate stores the video ID and starts player initialization, and the result comes
 * back through onInitializationSuccess or onInitializationFailure. A recoverable failure opens the
 * library's error dialog, whose result returns through onActivityResult under RECOVERY_REQUEST and
 * starts initialization again.
 */
package com.zenridex.app.view.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.google.android.youtube.player.YouTubeBaseActivity
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerView
import com.zenridex.app.R
import com.zenridex.app.model.Const
import java.util.Locale

class TutotialVideo : YouTubeBaseActivity(), YouTubePlayer.OnInitializedListener {

    /**
     * Must be set in onCreate before initialize is called, because onInitializationSuccess reads
     * it to cue the video.
     */
    private var videoId: String = ""

    /**
     * Retries initialization whenever the recovery dialog returns, whatever the resultCode.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == RECOVERY_REQUEST)
            getYouTubeView().initialize(Const.YOUTUBE_API_KEY, this)
    }

    fun getYouTubeView(): YouTubePlayer.Provider {
        return findViewById<YouTubePlayerView>(R.id.youTubeView)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_tutorial_video)

        val locale = Locale.getDefault()

        // The country code is compared ignoring case: "RU" or "ru" selects the first ID, and every
        // other country, including an empty one, selects the second.
        videoId = if (locale.country.equals("RU", true))
            "zQcmrwQ3tzw"
        else
            "46sjywV9oGs"

        findViewById<YouTubePlayerView>(R.id.youTubeView).initialize(Const.YOUTUBE_API_KEY, this)
    }

    companion object {
        /**
         * Request code shared by the error dialog and onActivityResult, so both must read the same
         * value.
         */
        var RECOVERY_REQUEST = 1
    }

    override fun onInitializationSuccess(provider: YouTubePlayer.Provider,
                                         player: YouTubePlayer, wasRestored: Boolean) {
        // A restored player keeps its own state, so the video is cued only on a fresh start.
        if (!wasRestored) {
            player.cueVideo(videoId)
        }
    }

    override fun onInitializationFailure(provider: YouTubePlayer.Provider,
                                         errorReason: YouTubeInitializationResult) {
        if (errorReason.isUserRecoverableError) {
            errorReason.getErrorDialog(this, RECOVERY_REQUEST).show()
        } else {
            // The failure reason's text fills the placeholder in the player_error string.
            val errorMessage = String.format(getString(R.string.player_error), errorReason.toString())
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show()
        }
    }
}
