/*
 * Exercises the analyzer screen under Robolectric: its chart of one line per instrument, the
 * notice shown when no quotes come back, back navigation, and the open count that turns the menu
 * entry into the subscription screen. Quotes come from the URL in the quotes.baseUrl system
 * property.
 */
package com.zenridex.app

import android.content.Intent
import android.graphics.Color
import android.view.View
import com.draviria.lib.chart.ChartLinesView
import com.draviria.lib.chart.ChartView
import com.zenridex.app.model.PredictionService.Interval
import com.zenridex.app.model.Settings
import com.zenridex.app.model.entity.Instruments
import com.zenridex.app.view.activity.MainActivity
import com.zenridex.app.view.activity.SubscriptionActivity
import com.zenridex.app.view.activity.TAnalyzerActivity
import java.time.Instant
import java.time.temporal.ChronoUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AnalyzerTest {

    @Before
    fun setUp() {
        returningUser()
    }

    private fun open(): TAnalyzerActivity {
        val intent = Intent().putExtra(TAnalyzerActivity.EXTRA_INTERVAL, Interval.H1)
        return Robolectric.buildActivity(TAnalyzerActivity::class.java, intent).setup().get().also { settle(it) }
    }

    @Test
    fun drawsOneLinePerInstrumentInItsColourOverTheMergedTimes() {
        val analyzer = open()
        val chartView = analyzer.findViewById<ChartView>(R.id.chartView)
        val chart = (0 until chartView.childCount).map { chartView.getChildAt(it) }
            .filterIsInstance<ChartLinesView>().first().chart!!
        // Names and colours follow the instrument list in order.
        val stock = Instruments.getAllStock()
        assertEquals(stock.map { it.alias }, chart.chartLines.map { String(it.name) })
        assertEquals(stock.map { Color.parseColor(it.color) }, chart.chartLines.map { it.color })
        // Each line holds 120 points, and the chart's x axis is the sorted union of all line times
        // without duplicates.
        assertTrue(chart.chartLines.all { it.x.size == 120 })
        assertEquals(chart.chartLines.flatMap { it.x.toList() }.toSortedSet().toList(), chart.x!!.toList())
        // With current quotes the not-trading notice stays hidden.
        assertEquals(View.GONE, analyzer.findViewById<View>(R.id.tvNotTradingHours).visibility)

        analyzer.onBackPressed()
        // Back leaves the analyzer by starting MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(analyzer).nextStartedActivity.component!!.className)
    }

    @Test
    fun showsTheNoticeWhenNoInstrumentHasQuotes() {
        // The quote URL points at a server whose candles are three hours old, so no instrument has
        // current quotes.
        val stale = candleServer(Instant.now().minus(3, ChronoUnit.HOURS))
        System.setProperty("quotes.baseUrl", "http://127.0.0.1:${stale.address.port}")
        val analyzer = open()
        stale.stop(0)
        assertEquals(View.VISIBLE, analyzer.findViewById<View>(R.id.tvNotTradingHours).visibility)
    }

    @Test
    fun sixthOpenGoesToTheSubscription() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle(main)
        // With four opens already counted, the next click still opens the analyzer for H1 and
        // finishes the main screen; the click after that opens the subscription.
        Settings.getInstance().countOpenAnalizer = 4
        shadowOf(main).clickMenuItem(R.id.analyzer)
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(TAnalyzerActivity::class.java.name, opened.component!!.className)
        assertEquals(Interval.H1, opened.getSerializableExtra(TAnalyzerActivity.EXTRA_INTERVAL))
        assertTrue(main.isFinishing)
        shadowOf(main).clickMenuItem(R.id.analyzer)
        assertEquals(SubscriptionActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
