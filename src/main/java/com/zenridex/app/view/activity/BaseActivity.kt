/*
 * Base screen that is its own coroutine scope on the main dispatcher, shows errors in one reusable
 * indefinite Snackbar and reports events to Mixpanel. showError and hideError switch to this
 * context, so callers may use them from any coroutine. onCreate must run before track, since
 * mixpanel is assigned there. onDestroy flushes Mixpanel, cancels the presenter's job and then
 * cancels job, which ends every coroutine launched in this scope.
 */
package com.zenridex.app.view.activity

import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.snackbar.Snackbar
import com.mixpanel.android.mpmetrics.MixpanelAPI
import com.zenridex.app.presenter.BasePresenter
import com.zenridex.app.utils.AndroidUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext

abstract class BaseActivity: AppCompatActivity(),
        CoroutineScope {

    /**
     * Cancelling this in onDestroy stops all coroutines started in this scope; Dispatchers.Main
     * runs them on the UI thread.
     */
    val job: Job = Job()
    override val coroutineContext: CoroutineContext = job + Dispatchers.Main

    lateinit var mixpanel: MixpanelAPI
    private val MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN"

    var currentError: Snackbar? = null
    private var errorCallback: Snackbar.Callback? = null
    abstract val rootView: View
    /**
     * Set only by the Snackbar button and reset at each showError. onDismissed reads it to tell a
     * button dismissal from others such as hideError or a swipe.
     */
    var errorBtnClicked = AtomicBoolean(false)
    abstract val presenter: BasePresenter<*>

    suspend fun showError(msg: Int, btnName: Int, onActionClick: () -> Unit) {
        withContext(coroutineContext) {
            errorBtnClicked.set(false)
            if (currentError == null) {
                currentError = Snackbar.make(rootView, msg, Snackbar.LENGTH_INDEFINITE)
            }
            // A reused bar takes this call's text and button.
            currentError?.setText(msg)
            currentError?.setAction(btnName) {
                errorBtnClicked.set(true)
            }
            // onActionClick runs once the bar is dismissed, and only if its button set the flag.
            // The previous call's callback is removed, so only this onActionClick runs.
            errorCallback?.let { currentError?.removeCallback(it) }
            errorCallback = object: Snackbar.Callback() {
                override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                    super.onDismissed(transientBottomBar, event)
                    if (errorBtnClicked.get()) {
                        onActionClick()
                    }
                }
            }
            currentError?.addCallback(errorCallback)
            // A bar already showing or queued is shown again 500 ms later, through a Handler on
            // this thread's looper; otherwise it is shown at once.
            if (currentError!!.isShownOrQueued) {
                Handler().postDelayed({
                    currentError?.show()
                }, 500)
            }
            else {
                currentError?.show()
            }
        }
    }

    suspend fun hideError() {
        withContext(coroutineContext) {
            currentError?.dismiss()
        }
    }

    fun isAppInstalled(packageName: String): Boolean {
        return AndroidUtils.isAppInstalled(applicationContext, packageName)
    }

    /**
     * Copies each pair into a JSONObject as a string property. Calling this before onCreate
     * throws, because the lateinit mixpanel is not yet set.
     */
    fun track(event: String, parameters: Map<String, String>) {
        val json = JSONObject()
        parameters.forEach { data ->
            json.put(data.key, data.value)
        }
        mixpanel.track(event, json)
    }

    fun trackError(place: String, message: String, payload: String) {
        track("exception", mapOf(
                "place" to place,
                "message" to message,
                "payload" to payload
        ))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mixpanel = MixpanelAPI.getInstance(this, MIXPANEL_TOKEN)
    }

    override fun onDestroy() {
        super.onDestroy()
        mixpanel.flush()
        presenter.cancelJob()
        job.cancel()
    }
}
