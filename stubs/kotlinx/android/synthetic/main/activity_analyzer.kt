// Stand-in for the Kotlin Android Extensions' synthetic view properties of layout activity_analyzer (the compiler
// plugin cannot run with the Kotlin that compiles this code): each property is the view of that id.
package kotlinx.android.synthetic.main.activity_analyzer

import android.app.Activity
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.draviria.lib.chart.ChartView
import com.zenridex.app.R

val Activity.chartView: ChartView get() = findViewById(R.id.chartView)
val Activity.tvNotTradingHours: TextView get() = findViewById(R.id.tvNotTradingHours)
val Activity.root: ConstraintLayout get() = findViewById(R.id.root)
