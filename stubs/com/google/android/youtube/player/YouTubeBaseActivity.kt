// Stand-in for the YouTube Android Player API's base activity: a plain activity.
package com.google.android.youtube.player

import android.app.Activity

open class YouTubeBaseActivity : Activity()
