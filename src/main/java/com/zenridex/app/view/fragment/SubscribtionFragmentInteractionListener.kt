/*
 * Lets a host activity receive subscribe clicks from SubscriptionFragment, with the chosen plan.
 */
package com.zenridex.app.view.fragment

import com.zenridex.app.model.entity.Subscription

interface SubscribtionFragmentInteractionListener {

    fun onClickSubscribe(subscription: Subscription?)
}
