// Stand-in for the Kotlin Android Extensions' synthetic view properties of layout activity_tchart (the compiler
// plugin cannot run with the Kotlin that compiles this code): each property is the view of that id.
package kotlinx.android.synthetic.main.activity_tchart

import android.app.Activity
import androidx.constraintlayout.widget.ConstraintLayout
import com.draviria.lib.chart.ChartView
import com.google.android.material.button.MaterialButton
import com.zenridex.app.R

val Activity.chartView: ChartView get() = findViewById(R.id.chartView)
val Activity.btnOpenDeal: MaterialButton get() = findViewById(R.id.btnOpenDeal)
val Activity.root: ConstraintLayout get() = findViewById(R.id.root)
