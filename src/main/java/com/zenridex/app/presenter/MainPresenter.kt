package com.zenridex.app.presenter

import com.zenridex.app.R
import com.zenridex.app.model.PredictionService
import com.zenridex.app.model.PredictionServiceListener
import com.zenridex.app.model.PredictionStorage
import com.zenridex.app.model.entity.Prediction
import com.zenridex.app.view.activity.MainView
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Class which allow interaction between Activity (MainView) and Model (PredictionService)
 * Model errors come back through PredictionServiceListener and are tracked by the view
 */
class MainPresenter(view: MainView)
    : BasePresenter<MainView>(view), PredictionServiceListener {

    /**
     * The superclass sets coroutineContext first, so it is already set here.
     */
    private val predictionService: PredictionService = PredictionService(coroutineContext, this)
    private val predictionStorage: PredictionStorage = PredictionStorage.getInstance()

    /**
     * Display error dialog
     * @param interval
     */
    private fun showError(interval:  PredictionService.Interval) {
        // Returns at once. The retry button reloads with the same interval.
        launch {
            view.hideSwipeRefreshing()
            view.showError(R.string.no_internet_connection,
                    R.string.btn_repeat, { view.reloadPredictions( interval) })
        }
    }

    /**
     * Launch checking predictions
     * If an error occured, display an error dialog
     * @param interval which interval do we have to check predictions
     * @param fromBackground whether it is launched from a background task (no swipe refreshing shown)
     */
    suspend fun loadPredictions(interval:  PredictionService.Interval, fromBackground: Boolean)= launch {
        //Child scope with its own supervisor job, a child of this launch, so cancelling the
        //presenter or this load cancels it too
        val supervisor = SupervisorJob(coroutineContext[Job])
        val parent = CoroutineScope(coroutineContext + supervisor)
        //Handler in case of error, running in the same scope
        val handler = LoadPredictionsErrorHandler(parent, this@MainPresenter, fromBackground, interval)

        //We launch the coroutine from parent scope
        val job = parent.launch(handler) {
            view.hideError()
            if(!fromBackground) {
                view.showSwipeRefreshing()
            }
            // On the first load, empty entries are copied in so the list has rows before results
            // arrive.
            if(predictionStorage.predictions.isEmpty()) {
                predictionStorage.predictions = predictionService.getEmptyPredictions()

            }
            view.updateAdapter(predictionStorage.predictions, interval)
            val parsePredictionsJob = predictionService.checkPredictions(predictionStorage.predictions, interval)
            // Waits for every check to finish so save() stores complete results.
            parsePredictionsJob.join()

            predictionStorage.save()

            val nbInternetErrors = predictionStorage.predictions.filter { it.status == Prediction.ERROR }

            // The dialog appears only when every instrument has ERROR; partial failures still
            // refresh the list. Here swipe refreshing is hidden even for background loads.
            if(nbInternetErrors.size == predictionService.instruments.size) {
                view.updateAdapter(predictionStorage.predictions, interval)
                showError(interval)
            } else {

                // Only AVAILABLE entries are counted for tracking.
                val predictionNbFiltered = predictionStorage.predictions.filter { it.status == Prediction.AVAILABLE }
                view.track("predictions", mapOf("count" to predictionNbFiltered.size.toString()))

                view.updateAdapter(predictionStorage.predictions, interval)
                if(!fromBackground) {
                    view.hideSwipeRefreshing()
                }
            }
        }
        // The outer launch lasts until the load finishes or fails, and its error handling ends.
        job.join()
        supervisor.complete()
    }

    override fun onError(place: String, message: String, instrument: String) {
        view.trackError(place, message, instrument)
    }

    private class LoadPredictionsErrorHandler(val scope: CoroutineScope, private val presenter: MainPresenter, private val fromBackground: Boolean, private val interval: PredictionService.Interval) :
            AbstractCoroutineContextElement(CoroutineExceptionHandler),
            CoroutineExceptionHandler {

        /**
         * Failures in the load always print a stack trace, but only foreground loads show the
         * retry dialog.
         */
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            scope.launch {
                exception.printStackTrace()
                if(!fromBackground) {
                    presenter.view.hideSwipeRefreshing()
                    presenter.view.showError(R.string.no_internet_connection, R.string.btn_repeat, { presenter.view.reloadPredictions(interval) })
                }
            }
        }
    }
}
