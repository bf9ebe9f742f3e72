// Stand-in for the Kotlin Android Extensions' synthetic view properties of layout activity_settings (the compiler
// plugin cannot run with the Kotlin that compiles this code): each property is the view of that id.
package kotlinx.android.synthetic.main.activity_settings

import android.app.Activity
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.zenridex.app.R

val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.rvBrokers: RecyclerView get() = findViewById(R.id.rvBrokers)
val Activity.btnSaveSettings: MaterialButton get() = findViewById(R.id.btnSaveSettings)
val Activity.root: LinearLayout get() = findViewById(R.id.root)
