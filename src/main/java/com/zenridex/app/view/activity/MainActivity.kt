/*
 * Shows the main list of predictions for the selected interval, either H1 or M5, and routes the
 * user to the chart, analyzer, settings, subscription and rating flows. onCreate either hands off
 * to the intro screen or calls init, which counts the visit, registers the billing observer, wires
 * the list, tabs and swipe refresh, and starts the first load. Every load goes through
 * loadPredictions, which asks the presenter for a Job in the activity's coroutine scope. The
 * presenter reports back through the MainView callbacks, and each callback posts its UI change to
 * the main dispatcher. The chart and the analyzer each keep a persisted open counter that sends
 * the user to the subscription screen after five opens unless they are subscribed.
 */
package com.zenridex.app.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.input
import com.afollestad.materialdialogs.input.getInputField
import com.anjlab.android.iab.v3.BillingProcessor
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.zenridex.app.R
import com.zenridex.app.model.BillingStorage
import com.zenridex.app.model.Const
import com.zenridex.app.model.PredictionService
import com.zenridex.app.model.Settings
import com.zenridex.app.model.entity.Prediction
import com.zenridex.app.presenter.MainPresenter
import com.zenridex.app.presenter.adapter.PredictionAdapter
import com.zenridex.app.presenter.adapter.PredictionAdapterInteractionListener
import com.zenridex.app.utils.AndroidUtils
import com.zenridex.app.view.lifecycle.BillingIteractionListener
import com.zenridex.app.view.lifecycle.BillingObserver
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class MainActivity : BaseActivity(), MainView, PredictionAdapterInteractionListener,
    BillingIteractionListener {
    override var presenter: MainPresenter = MainPresenter(this)

    /**
     * The default of H1 matches tab position 0. The tab listener changes this value, and swipe
     * refresh and the analyzer reuse it.
     */
    var currentInterval: PredictionService.Interval = PredictionService.Interval.H1

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, MainActivity::class.java)
            context.startActivity(intent)
        }
    }

    lateinit var billingObserver: BillingObserver

    /**
     * On the intro path init is skipped, so the list, tabs and billing observer do not exist until
     * onActivityResult runs init.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(toolbar)
        if (!Settings.getInstance().introShown) {
            IntroActivity.start(this, true)
        } else {
            init()
            // This reads the count after init has already incremented it. A count of 12 shows the
            // prompt because 12 > 10 and 12 % 3 == 0, while 13 and 14 do not, so the prompt can
            // come back at 15, 18 and so on until rateAppShown is set.
            if (!Settings.getInstance().rateAppShown && Settings.getInstance().mainPageOpenCnt > 10
                && Settings.getInstance().mainPageOpenCnt % 3 == 0
            ) {
                showRateApp()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    /**
     * The two ids are checked separately, and the superclass result is always returned, even for
     * handled items.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.analyzer) {
            startAnalyzerActivity()
        }
        if (id == R.id.settings) {
            SettingsActivity.start(this)
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only a job that is still running is cancelled, which stops a presenter load that would
        // otherwise call back into a destroyed view.
        if (loadPredictionsJob?.isActive == true) {
            loadPredictionsJob?.cancel()
        }
        lifecycle.removeObserver(billingObserver)
    }


    private fun init() {
        // Each init call adds one to the persisted visit counter, including the call from
        // onActivityResult, and the counter is saved before any other setup.
        Settings.getInstance().mainPageOpenCnt = Settings.getInstance().mainPageOpenCnt + 1
        Settings.getInstance().save()
        billingObserver = BillingObserver(this)
        lifecycle.addObserver(billingObserver)
        supportActionBar?.title = getString(R.string.app_name)
        predictionAdapter = PredictionAdapter(this)
        layoutManager = LinearLayoutManager(this)

        rvPrediction.setHasFixedSize(true)
        rvPrediction.layoutManager = layoutManager
        rvPrediction.adapter = predictionAdapter
        initTabLayout()
        initSwipe()
        btnOpenDeal.setOnClickListener {
            AndroidUtils.openBroker(this)
        }
        // The first load uses the interval field, which is H1 unless a tab has already changed it,
        // and passes force as false.
        loadPredictions(currentInterval, false)
    }

    lateinit var layoutManager: RecyclerView.LayoutManager
    private fun initSwipe() {
        swipeContainer.setOnRefreshListener {
            loadPredictions(currentInterval, false)
        }
    }

    private fun initTabLayout() {
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            // Before switching, this cancels the children of a running load but not the job
            // itself. Position 0 selects H1 and position 1 selects M5. Any other position leaves
            // the current interval unchanged and simply reloads it.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab == null) {
                    return
                }
                if (loadPredictionsJob?.isActive == true) {
                    loadPredictionsJob?.cancelChildren()
                }
                when (tab.position) {
                    0 -> {
                        currentInterval = PredictionService.Interval.H1
                    }
                    1 -> {
                        currentInterval = PredictionService.Interval.M5
                    }
                }
                loadPredictions(currentInterval, false)
            }

        })
    }


    override fun hideSwipeRefreshing() {
        // The update is posted to Dispatchers.Main, so the presenter may call this from any
        // thread.
        launch(Dispatchers.Main) {
            swipeContainer.isRefreshing = false
        }
    }

    private lateinit var predictionAdapter: PredictionAdapter

    /**
     * The interval is passed along with the list, so the adapter knows which interval the rows
     * belong to.
     */
    override fun updateAdapter(predictions: List<Prediction>, interval: PredictionService.Interval) {
        launch(Dispatchers.Main) {
            predictionAdapter.update(predictions, interval)
        }

    }

    /**
     * Both billing callbacks are left empty. The observer is registered, but this screen does
     * nothing when billing becomes ready or a purchase completes.
     */
    override fun onBillingReady(billingProcessor: BillingProcessor?) {

    }

    override fun onProductPurchased() {

    }

    override fun showSwipeRefreshing() {
        launch(Dispatchers.Main) {
            swipeContainer.isRefreshing = true
        }
    }

    override fun reloadPredictions(interval: PredictionService.Interval) {
        loadPredictions(interval, false)
    }

    override val rootView: CoordinatorLayout
        get() = root

    var loadPredictionsJob: Job? = null

    /**
     * Nothing is started once the activity's scope is no longer active. The job is stored inside
     * the launched coroutine, so loadPredictionsJob may still point to the previous load for a
     * short time. Every caller in this file passes false for force.
     */
    fun loadPredictions(interval: PredictionService.Interval, force: Boolean) {
        if (isActive) {
            launch {
                loadPredictionsJob = presenter.loadPredictions(interval, force)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // init runs here only for INTRO_ACTIVITY_RESULT_CODE. On the intro path, onCreate skips
        // init, so the list, tabs and billing observer are first set up when this result arrives.
        if (requestCode == Const.INTRO_ACTIVITY_RESULT_CODE) {
            init()
        }
    }

    /**
     * The counter is incremented and saved before the check, so opens 1 through 5 go to the chart.
     * On the sixth open the count is 6, and the user goes to the subscription screen unless
     * subscribed. Opening the chart also finishes this activity.
     */
    override fun onClickBtnShowChart(prediction: Prediction, interval: PredictionService.Interval) {
        Settings.getInstance().cntOpenChart = Settings.getInstance().cntOpenChart + 1
        Settings.getInstance().save()
        if (Settings.getInstance().cntOpenChart <= 5 || BillingStorage.getInstance().isSubscribed
        ) {
            TChartActivity.start(this, prediction, interval, false)
            finish()
        } else {
            SubscriptionActivity.start(this)
        }
    }

    private fun showRateApp() {
        // The prompt waits 500 ms on a Handler, then re-enters the main dispatcher and checks that
        // the scope is still active before showing anything.
        Handler().postDelayed({
            launch(Dispatchers.Main) {
                if (isActive) {
                    track("do-you-like-shown", emptyMap())
                    MaterialDialog(this@MainActivity).show {
                        // Choosing yes replaces the first dialog with a rating dialog. Only its
                        // positive button sets rateAppShown, so closing it any other way lets the
                        // prompt come back at a later matching visit count.
                        fun yes() {
                            if (this@MainActivity.isActive) {
                                track("do-you-like-yes", emptyMap())
                                dismiss()
                                MaterialDialog(this@MainActivity).show {
                                    title(R.string.rate_title)
                                    message(R.string.rate_body)
                                    positiveButton(R.string.rate_btn_yes) {
                                        Settings.getInstance().rateAppShown = true
                                        Settings.getInstance().save()
                                        track("rate-app-yes", emptyMap())
                                        AndroidUtils.openApp(this@MainActivity)
                                    }
                                }
                            }
                        }

                        // Choosing no opens a feedback dialog. Both its buttons set and save
                        // rateAppShown, and only the positive one sends the typed text.
                        fun no() {
                            if (this@MainActivity.isActive) {
                                track("do-you-like-no", emptyMap())
                                dismiss()
                                MaterialDialog(this@MainActivity).show {
                                    title(R.string.dont_like_title)
                                    message(R.string.dont_like_text)
                                    input(hintRes = R.string.dont_like_hint)
                                    positiveButton(R.string.dont_like_btn_yes) {
                                        Settings.getInstance().rateAppShown = true
                                        Settings.getInstance().save()
                                        // The feedback is read from the dialog's input field when
                                        // the button is pressed and sent under the key "text".
                                        track("dont-like-feedback", mapOf("text" to it.getInputField().text.toString()))
                                        Snackbar.make(rootView, R.string.feedback_thanks, Snackbar.LENGTH_SHORT).show()
                                        dismiss()
                                    }
                                    negativeButton(R.string.dont_like_btn_no) {
                                        track("dont-like-later", emptyMap())
                                        Settings.getInstance().rateAppShown = true
                                        Settings.getInstance().save()
                                        dismiss()
                                    }
                                }
                            }
                        }
                        title(R.string.do_you_like_title)
                        positiveButton(R.string.do_you_like_btn_yes) {
                            yes()
                        }
                        negativeButton(R.string.do_you_like_btn_no) {
                            no()
                        }

                    }
                }
            }
        }, 500)
    }

    /**
     * This uses the same five-open rule as the chart, with its own counter. Opening the analyzer
     * hands over the current interval and finishes this activity.
     */
    private fun startAnalyzerActivity() {
        Settings.getInstance().countOpenAnalizer = Settings.getInstance().countOpenAnalizer + 1
        Settings.getInstance().save()
        if (Settings.getInstance().countOpenAnalizer <= 5 || BillingStorage.getInstance().isSubscribed) {
            TAnalyzerActivity.start(this, false, currentInterval)
            finish()
        } else {
            SubscriptionActivity.start(this)
        }
    }
}
