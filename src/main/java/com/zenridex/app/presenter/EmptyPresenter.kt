/*
 * Presenter that adds no logic of its own and only inherits BasePresenter's IO-dispatched
 * coroutine scope and cancelJob.
 */
package com.zenridex.app.presenter

import com.zenridex.app.view.BaseView

/**
 * Typed on BaseView itself, so it accepts any view.
 */
class EmptyPresenter(view: BaseView) : BasePresenter<BaseView>(view)
