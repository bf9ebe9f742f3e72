// Stand-in for the YouTube Android Player API (not served; a video player is not rebuilt here): the
// player plays nothing and shows the id of the video it was cued with.
package com.google.android.youtube.player

interface YouTubePlayer {
    fun cueVideo(videoId: String)

    interface Provider {
        fun initialize(developerKey: String, listener: OnInitializedListener)
    }

    interface OnInitializedListener {
        fun onInitializationSuccess(provider: Provider, player: YouTubePlayer, wasRestored: Boolean)
        fun onInitializationFailure(provider: Provider, errorReason: YouTubeInitializationResult)
    }
}
