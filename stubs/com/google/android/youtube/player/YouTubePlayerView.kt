// Stand-in for the YouTube Android Player API's player view: initialize hands the listener a player
// whose cued video id this view shows.
package com.google.android.youtube.player

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView

class YouTubePlayerView(context: Context, attrs: AttributeSet?) : TextView(context, attrs), YouTubePlayer.Provider {

    override fun initialize(developerKey: String, listener: YouTubePlayer.OnInitializedListener) {
        gravity = Gravity.CENTER
        listener.onInitializationSuccess(this, object : YouTubePlayer {
            override fun cueVideo(videoId: String) {
                text = videoId
            }
        }, false)
    }
}
