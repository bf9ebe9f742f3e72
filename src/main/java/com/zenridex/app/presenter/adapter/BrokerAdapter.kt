/*
 * Lists brokers in a RecyclerView, showing each one's name and icon and marking one selected
 * broker. update replaces both the list and the selection, then redraws every row.
 * onBindViewHolder fills one row and sends a tap on it to the listener. A tap does not change the
 * selection here, so the mark moves only when the caller passes a new broker to update.
 */
package com.zenridex.app.presenter.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zenridex.app.R
import com.zenridex.app.model.entity.Broker

import kotlinx.coroutines.runBlocking

class BrokerAdapter(val listener: BrokerAdapterInterface) : RecyclerView.Adapter<BrokerAdapter.ViewHolder>() {

    /**
     * Selected broker as last given to update, or null. Rows are matched against it with ==, so
     * Broker's equals decides which row is marked.
     */
    private var broker: Broker? = null
    private val brokers = mutableListOf<Broker>()

    override fun getItemCount(): Int {
        return brokers.size
    }

    override fun onBindViewHolder(holder: BrokerAdapter.ViewHolder, position: Int) {
        runBlocking {
            try {
                val broker = brokers[position]

                holder.tvName.text = broker.name
                holder.icon.setImageResource(broker.icon)

                // With no selection yet, the first broker counts as selected
                if ((this@BrokerAdapter.broker ?: brokers[0]) == broker) {
                    holder.ivSelected.visibility = View.VISIBLE
                } else {
                    holder.ivSelected.visibility = View.GONE
                }

                // The listener gets the row's own broker, captured at bind time. A rebound holder
                // gets a new listener, which replaces the old one.
                holder.root.setOnClickListener(object : View.OnClickListener {

                    override fun onClick(v: View?) {
                        listener.onBrokerSelected(broker)
                    }

                })

            } catch (e: Exception) {

            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_broker, parent, false)
        return ViewHolder(view)
    }

    /**
     * The given items are copied into the adapter's own list, so later changes to the caller's
     * list do not show until the next update.
     */
    fun update(brokers: List<Broker>, broker: Broker?) {
        this.broker = broker

        this.brokers.clear()
        this.brokers.addAll(brokers)

        notifyDataSetChanged()
    }


    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvName = itemView.findViewById<TextView>(R.id.tvName)
        val icon = itemView.findViewById<ImageView>(R.id.icon)
        val root = itemView.findViewById<LinearLayout>(R.id.root)
        val ivSelected = itemView.findViewById<ImageView>(R.id.ivSelected)
    }

}
