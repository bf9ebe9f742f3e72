/*
 * Shows a settings screen that lists brokers in a RecyclerView and lets the user pick one. On
 * creation it sets up the toolbar and list, then asks SettingsPresenter to load brokers inside a
 * coroutine. Results come back through updateAdapter as a broker list and an optional broker. Row
 * taps from BrokerAdapter arrive in onBrokerSelected and go to the presenter.
 */
package com.zenridex.app.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenridex.app.R
import com.zenridex.app.model.entity.Broker
import com.zenridex.app.presenter.SettingsPresenter
import com.zenridex.app.presenter.adapter.BrokerAdapter
import com.zenridex.app.presenter.adapter.BrokerAdapterInterface
import kotlinx.android.synthetic.main.activity_settings.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SettingsActivity : BaseActivity(), SettingsView, BrokerAdapterInterface {

    /**
     * Built at field initialisation with this activity as its view, so it already exists when
     * onCreate calls loadBrokers.
     */
    override val presenter: SettingsPresenter = SettingsPresenter(this)

    override val rootView: View
        get() = root

    /**
     * Both are assigned in onCreate; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var brokerAdapter: BrokerAdapter
    lateinit var layoutManager: RecyclerView.LayoutManager

    companion object {

        fun start(context: Context) {
            context.startActivity(Intent(context, SettingsActivity::class.java))
        }
    }

    /**
     * Called by BrokerAdapter when a row is picked; the choice reaches the presenter inside a
     * coroutine launched by this activity.
     */
    override fun onBrokerSelected(broker: Broker) {
        launch {
            presenter.selectBroker(broker)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_settings)
        setSupportActionBar(toolbar)

        supportActionBar?.title = getString(R.string.settings)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        brokerAdapter = BrokerAdapter(this)
        layoutManager = LinearLayoutManager(this)

        // Item changes do not resize the list itself, so RecyclerView can skip a full relayout on
        // updates.
        rvBrokers.setHasFixedSize(true)
        rvBrokers.layoutManager = layoutManager
        rvBrokers.adapter = brokerAdapter

        // Only closes the screen; each selection has already been handed to the presenter in
        // onBrokerSelected.
        btnSaveSettings.setOnClickListener {
            finish()
        }

        // Runs after the adapter is attached, so an updateAdapter callback finds brokerAdapter
        // initialised.
        loadBrokers()
    }

    private fun loadBrokers() {
        launch {
            presenter.loadBrokers()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // The toolbar's up arrow behaves like Back; super still runs for every item.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun updateAdapter(brokers: List<Broker>, broker: Broker?) {
        // Moves to the main dispatcher because the adapter touches views and this callback may
        // arrive from the presenter's coroutine.
        launch(Dispatchers.Main) {
            brokerAdapter.update(brokers, broker)
        }
    }
}
