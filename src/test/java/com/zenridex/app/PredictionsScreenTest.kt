/*
 * Drives the predictions screen (MainActivity) under Robolectric against a local quote server and
 * checks what the user sees: the hour and five-minute cards, the error snackbar and its retry,
 * loads stopping when the screen closes, the paywall behind the chart button, and the chart
 * screen. Each test opens the screen with open(), which also runs the looper until the screen's
 * loads end, and then reads cards by adapter position from the prediction list. A test that uses
 * another quote server sets the quotes.baseUrl system property before the screen is built, because
 * setUp only points it back at the shared server.
 */
package com.zenridex.app

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.draviria.lib.chart.ChartLinesView
import com.draviria.lib.chart.ChartView
import com.google.android.material.R as MaterialR
import com.google.android.material.tabs.TabLayout
import com.pixplicity.easyprefs.library.Prefs
import com.zenridex.app.model.PredictionService.Interval
import com.zenridex.app.model.PredictionStorage
import com.zenridex.app.model.Settings
import com.zenridex.app.model.entity.Instruments
import com.zenridex.app.model.entity.Prediction
import com.zenridex.app.view.activity.MainActivity
import com.zenridex.app.view.activity.SubscriptionActivity
import com.zenridex.app.view.activity.TChartActivity
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import quoteserver.QuoteServer

/**
 * The 2400dp-tall screen lets the list lay out all ten cards at once.
 * findViewHolderForAdapterPosition returns null for a position that has no bound holder, and
 * card() would then throw.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class PredictionsScreenTest {

    @Before
    fun setUp() {
        // Resets the singleton storages and the server URL, so values one test changes do not
        // carry into the next.
        returningUser()
    }

    /**
     * setup() runs create, start and resume, so settle waits for the first load.
     */
    private fun open(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { settle(it) }

    /**
     * The !! fails the test when the position has no bound holder, as happens when the list holds
     * fewer items.
     */
    private fun card(activity: MainActivity, position: Int): View =
        activity.findViewById<RecyclerView>(R.id.rvPrediction).findViewHolderForAdapterPosition(position)!!.itemView

    private fun text(card: View, id: Int) = card.findViewById<TextView>(id).text.toString()

    @Test
    fun hourTabShowsOneReadyCardPerInstrumentSortedByName() {
        val activity = open()
        // Ten positions, one per card the hour load shows. The names must be sorted and all
        // different.
        val cards = (0 until 10).map { card(activity, it) }
        val names = cards.map { text(it, R.id.tvInstrumentName) }
        assertEquals(names.sorted(), names)
        assertEquals(10, names.toSet().size)
        // Each text is also the assertion message, so a mismatch prints it. The hour count may
        // have one or two digits, and the decimal mark may be a dot or a comma, depending on how
        // the locale formats it.
        cards.forEach { card ->
            assertTrue(text(card, R.id.tvPrediction), text(card, R.id.tvPrediction)
                .matches(Regex("At \\d\\d:\\d\\d \\(in 1?\\d h\\) the price goes (up|down) by \\d+[.,]\\d\\d %")))
            assertEquals(View.VISIBLE, card.findViewById<View>(R.id.btnShowChart).visibility)
        }

        // A card without quotes shows the not-available block, a failed one the no-connection icon.
        activity.updateAdapter(listOf(Prediction(1, Instruments.EUR_USD), Prediction(2, Instruments.AUD_USD)), Interval.H1)
        settle(activity)
        assertEquals(View.VISIBLE, card(activity, 0).findViewById<View>(R.id.lNotAvailable).visibility)
        assertEquals(View.GONE, card(activity, 0).findViewById<View>(R.id.btnShowChart).visibility)
        assertEquals(View.VISIBLE, card(activity, 1).findViewById<View>(R.id.ivNoConnection).visibility)
    }

    @Test
    fun fiveMinuteTabReloadsWithMinutes() {
        val activity = open()
        // Tab index 1 is the five-minute tab. Selecting it starts a new load, which settle waits
        // for.
        activity.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        settle(activity)
        // After the reload, every stored prediction has status 3 and 24 quotes.
        assertTrue(PredictionStorage.getInstance().predictions.all { it.status == 3 && it.mQuotes.size == 24 })
        assertTrue(text(card(activity, 0), R.id.tvPrediction).matches(Regex(".*\\(in \\d+ min\\).*")))
    }

    @Test
    fun allFailedShowsTheSnackbarWhoseRepeatReloads() {
        // A QuoteServer stopped right after starting on a free port gives a URL where nothing
        // answers, so every load fails.
        System.setProperty("quotes.baseUrl", QuoteServer(0).also { it.stop() }.baseUrl())
        val activity = open()
        // currentError holds the snackbar the screen showed last; the !! fails the test if there
        // is none.
        val snackbar = activity.currentError!!
        assertTrue(snackbar.isShownOrQueued)
        assertEquals("No internet connection", snackbar.view.findViewById<TextView>(MaterialR.id.snackbar_text).text.toString())
        assertTrue(PredictionStorage.getInstance().predictions.all { it.status == 2 })

        // The URL points back at the live server before Repeat is clicked, so the reload it starts
        // succeeds.
        System.setProperty("quotes.baseUrl", Quotes.server.baseUrl())
        snackbar.view.findViewById<View>(MaterialR.id.snackbar_action).performClick()
        // Settling twice lets work that the first pass left queued also run before the statuses
        // are read.
        settle(activity)
        settle(activity)
        assertTrue(PredictionStorage.getInstance().predictions.all { it.status == 3 })
    }

    @Test
    fun aSecondErrorReplacesTheFirstAndOnlyItsActionRuns() {
        val activity = open()
        val ran = mutableListOf<String>()
        // Both calls run on the activity's own coroutine scope, and the second is launched after
        // the first, so its snackbar is the later one.
        activity.launch { activity.showError(R.string.not_available, R.string.save) { ran += "first" } }
        activity.launch { activity.showError(R.string.no_internet_connection, R.string.btn_repeat) { ran += "second" } }
        // One second of looper time lets both coroutines run and their snackbars show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val bar = activity.currentError!!.view
        assertEquals("No internet connection", bar.findViewById<TextView>(MaterialR.id.snackbar_text).text.toString())
        assertEquals("Repeat", bar.findViewById<TextView>(MaterialR.id.snackbar_action).text.toString())
        bar.findViewById<View>(MaterialR.id.snackbar_action).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Only the second action ran, so the action of the replaced snackbar is dropped.
        assertEquals(listOf("second"), ran)
    }

    @Test
    fun leavingTheScreenStopsItsLoad() {
        // Ten arrivals mean each of the ten instruments has sent its request. release holds back
        // all the answers until the screen is gone.
        val arrived = CountDownLatch(10)
        val release = CountDownLatch(1)
        val server = heldServer(arrived, release)
        System.setProperty("quotes.baseUrl", "http://127.0.0.1:${server.address.port}")
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Waits up to 500 times for 20 ms each, idling the main looper after every miss so that
        // queued work can send its request.
        repeat(500) { if (!arrived.await(20, TimeUnit.MILLISECONDS)) shadowOf(Looper.getMainLooper()).idle() }
        assertEquals(0, arrived.count)
        // The screen is torn down while all ten requests are still unanswered. Only after that are
        // they answered, with empty 404s.
        screen.pause().stop().destroy()
        release.countDown()
        settle(screen.get())
        // The sleep and the server stop give any load that outlived the screen time to finish,
        // before the check that no prediction data was saved.
        Thread.sleep(300)
        server.stop(0)
        assertEquals("", Prefs.getString("tp_prediction_data", ""))
    }

    @Test
    fun sixthShowChartOpensTheSubscription() {
        val activity = open()
        // With four earlier chart opens, the first click is the fifth open and still shows the
        // chart. The second click is the sixth, which opens the subscription screen for a user who
        // has not subscribed.
        Settings.getInstance().cntOpenChart = 4
        card(activity, 0).findViewById<View>(R.id.btnShowChart).performClick()
        assertEquals(TChartActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        card(activity, 0).findViewById<View>(R.id.btnShowChart).performClick()
        assertEquals(SubscriptionActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun chartScreenDrawsQuotesAndThePredictionThatContinuesThem() {
        open()
        // open() filled the shared storage, so its first prediction has loaded quotes.
        val prediction = PredictionStorage.getInstance().predictions.first()
        val intent = Intent().putExtra("prediction", prediction).putExtra("interval", Interval.H1)
        // TChartActivity reads the prediction and the interval from these two extras.
        val chart = Robolectric.buildActivity(TChartActivity::class.java, intent).setup().get()
        val chartView = chart.findViewById<ChartView>(R.id.chartView)
        // The chart's lines are read from the first ChartLinesView child of ChartView.
        val lines = (0 until chartView.childCount).map { chartView.getChildAt(it) }
            .filterIsInstance<ChartLinesView>().first().chart!!.chartLines
        assertEquals(listOf("Quotes", "Prediction"), lines.map { String(it.name) })
        // The quotes line has 12 points, and the prediction line starts on its last point, so the
        // two lines join without a gap.
        assertEquals(12, lines[0].x.size)
        assertEquals(lines[0].x.last(), lines[1].x.first())
        assertEquals(lines[0].y.last(), lines[1].y.first(), 0.0)

        // Going back finishes the chart and starts MainActivity.
        chart.onBackPressed()
        assertTrue(chart.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(chart).nextStartedActivity.component!!.className)
    }
}
