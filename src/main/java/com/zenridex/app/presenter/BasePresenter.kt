package com.zenridex.app.presenter

import com.zenridex.app.view.BaseView
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

/**
 * Base presenter for all classes of presenter
 * Only via CoroutineScope (this) we declare we can launch an async task (launch/ withContext)
 */
abstract class BasePresenter<T : BaseView>(val view: T) : CoroutineScope {
    /**
     * A SupervisorJob keeps one failed child coroutine from cancelling the others.
     */
    private val job: Job = SupervisorJob()
    /**
     * Launched work runs on the IO dispatcher unless a call switches context.
     */
    override val coroutineContext: CoroutineContext = job + Dispatchers.IO

    /**
     * After cancelling, coroutines launched from this scope start cancelled and never run.
     */
    fun cancelJob() {
        job.cancel()
    }
}
