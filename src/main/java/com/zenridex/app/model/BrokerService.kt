/*
 * Offers a fixed set of four broker entries, each with a name, package name, link and logo
 * drawable. getAllBrokers drops every broker whose package the view reports as installed.
 */
package com.zenridex.app.model

import com.zenridex.app.R
import com.zenridex.app.model.entity.Broker
import com.zenridex.app.view.BaseView

object BrokerService {

    private val iQoption: Broker = Broker("IQOption", "com.iqoption", "http://app.appsflyer.com/com.iqoption/?pid=58098&c=mobile_android", R.drawable.iqoption)
    private val olimpTrade: Broker = Broker("Olimp Trade", "com.ticno.olymptrade", "http://app.appsflyer.com/com.ticno.olymptrade?pid=affiliate&c=165373_android", R.drawable.olimptrade)
    private val alpari: Broker = Broker("Alpari", "ru.alpari.mobile", "https://alpari.com/ru/?partner_id=1252317", R.drawable.alpari_logo)
    private val bdSwiss: Broker = Broker("BDSwiss", "com.bdswissnative", "https://go.onelink.me/lVPZ/bdswTPrediction", R.drawable.bdswiss)

    fun getAllBrokers(view: BaseView): List<Broker> {
        // The order of this list sets the order of the returned list.
        val brokers = listOf(bdSwiss, iQoption, olimpTrade, alpari)
        val brokersForAdvertise = brokers
                .filter { !view.isAppInstalled(it.packageName) }
        // If all four are installed, the full list is returned, so the result is never empty.
        return if (brokersForAdvertise.isNotEmpty()) brokersForAdvertise else brokers
    }

}
