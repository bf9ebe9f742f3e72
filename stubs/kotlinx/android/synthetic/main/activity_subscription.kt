// Stand-in for the Kotlin Android Extensions' synthetic view properties of layout activity_subscription (the compiler
// plugin cannot run with the Kotlin that compiles this code): each property is the view of that id.
package kotlinx.android.synthetic.main.activity_subscription

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.viewpager.widget.ViewPager
import com.zenridex.app.R

val Activity.pager: ViewPager get() = findViewById(R.id.pager)
val Activity.progress: ProgressBar get() = findViewById(R.id.progress)
val Activity.ivClose: ImageView get() = findViewById(R.id.ivClose)
val Activity.root: FrameLayout get() = findViewById(R.id.root)
