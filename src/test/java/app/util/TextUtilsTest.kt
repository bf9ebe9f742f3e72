/*
 * Checks under Robolectric that appendViewInfo extends a given builder's prefix with a
 * RecyclerView's own text, its adapter, layout manager and context.
 */
package app.util

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TextUtilsTest {

    @Test
    fun appendViewInfoAddsTheViewItsAdapterLayoutAndContext() {
        val context = RuntimeEnvironment.getApplication()
        val list = RecyclerView(context).apply { layoutManager = LinearLayoutManager(context) }
        val info = list.appendViewInfo(StringBuilder("list:"))
        // The expected text puts a space after the prefix and prints the unset adapter as null.
        assertEquals("list: $list, adapter:null, layout:${list.layoutManager}, context:$context", info)
    }
}
