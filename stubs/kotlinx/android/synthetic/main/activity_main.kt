// Stand-in for the Kotlin Android Extensions' synthetic view properties of layout activity_main (the compiler
// plugin cannot run with the Kotlin that compiles this code): each property is the view of that id.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout
import com.zenridex.app.R

val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.rvPrediction: RecyclerView get() = findViewById(R.id.rvPrediction)
val Activity.swipeContainer: SwipeRefreshLayout get() = findViewById(R.id.swipeContainer)
val Activity.tabLayout: TabLayout get() = findViewById(R.id.tabLayout)
val Activity.btnOpenDeal: MaterialButton get() = findViewById(R.id.btnOpenDeal)
val Activity.root: CoordinatorLayout get() = findViewById(R.id.root)
