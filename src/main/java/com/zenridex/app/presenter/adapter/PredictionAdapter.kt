/*
 * Binds prediction cards in a RecyclerView for one interval, H1 or M5, and every card reads its
 * last output, result and percentage for that interval. update swaps in a new list and interval
 * and redraws all rows. onBindViewHolder then picks the card colour, the visible blocks and the
 * chart button from each prediction's status and result. getPredictionText builds the card text
 * from a string resource, and a tap on the chart button goes to the listener with the prediction
 * and the adapter's current interval.
 */
package com.zenridex.app.presenter.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.zenridex.app.R
import com.zenridex.app.model.PredictionService
import com.zenridex.app.model.entity.Prediction
import com.zenridex.app.utils.DateUtils

import java.util.Date

import kotlinx.coroutines.runBlocking

import org.joda.time.Duration
import org.joda.time.format.DateTimeFormat

/**
 * Shows one card per prediction for the current interval. Only AVAILABLE gets text, a result colour
 * and the chart button.
 */
class PredictionAdapter(val listener: PredictionAdapterInteractionListener) : RecyclerView.Adapter<PredictionAdapter.ViewHolder>() {

    private val predictions = mutableListOf<Prediction>()

    /**
     * Interval used for every row; it stays H1 until update sets another.
     */
    private var interval = PredictionService.Interval.H1

    override fun getItemCount(): Int {
        return runBlocking {
            predictions.size
        }
    }

    override fun onBindViewHolder(holder: PredictionAdapter.ViewHolder, position: Int) {
        runBlocking {
            try {
                // Any exception while binding, such as a position beyond the list, ends in the
                // empty catch below and stops the bind at the failing step.
                val prediction = predictions[position]

                holder.tvInstrumentName.text = prediction.instrument.name

                if (prediction.status == Prediction.AVAILABLE) {
                    val text = getPredictionText(prediction, holder.tvPrediction.context)
                    // getPredictionText returns null when a date, result or percentage is missing,
                    // and the text view is then left unchanged.
                    if (text != null) {
                        holder.tvPrediction.text = text
                    }

                    // interval is read from the field when the button is clicked, not when the row
                    // is bound, so it reflects the latest update.
                    holder.btnShowChart.setOnClickListener(object : View.OnClickListener {

                        override fun onClick(v: View?) {
                            listener.onClickBtnShowChart(prediction, interval)
                        }

                    })

                    // Zero counts as up: only a negative result gets the down colour, and a
                    // missing one the neutral colour.
                    val result = prediction.getResult(interval)
                    if (result != null) {
                        when {

                            result < 0 -> {
                                holder.card.setCardBackgroundColor(ContextCompat.getColor(holder.card.context, R.color.down))
                            }

                            else -> {
                                holder.card.setCardBackgroundColor(ContextCompat.getColor(holder.card.context, R.color.up))
                            }

                        }
                    } else {
                        holder.card.setCardBackgroundColor(ContextCompat.getColor(holder.card.context, R.color.primaryLightColor))
                    }

                    holder.btnShowChart.visibility = View.VISIBLE

                    holder.lNotAvailable.visibility = View.GONE
                    holder.tvPrediction.visibility = View.VISIBLE

                } else {

                    holder.card.setCardBackgroundColor(ContextCompat.getColor(holder.card.context, R.color.primaryLightColor))

                    holder.btnShowChart.visibility = View.GONE

                    holder.lNotAvailable.visibility = View.VISIBLE
                    holder.tvPrediction.visibility = View.GONE

                    // This overrides the VISIBLE set above. NOT_SET and ERROR hide the
                    // not-available block, and any other status except AVAILABLE shows it.
                    if (prediction.status == Prediction.NOT_SET || prediction.status == Prediction.ERROR) {
                        holder.lNotAvailable.visibility = View.GONE
                    } else {
                        holder.lNotAvailable.visibility = View.VISIBLE
                    }
                }

                // This is checked apart from the branch above, so ERROR shows the no-connection
                // icon on top of the other state.
                if (prediction.status == Prediction.ERROR) {
                    holder.ivNoConnection.visibility = View.VISIBLE
                } else {
                    holder.ivNoConnection.visibility = View.GONE
                }

            } catch (e: Exception) {

            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_prediction, parent, false)
        return ViewHolder(view)
    }

    /**
     * The list and the interval change together before notifyDataSetChanged, so every row is
     * rebound against the new interval.
     */
    fun update(predictions: List<Prediction>, interval: PredictionService.Interval) {
        this.interval = interval

        this.predictions.clear()
        this.predictions.addAll(predictions)

        notifyDataSetChanged()
    }


    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvInstrumentName = itemView.findViewById<TextView>(R.id.tvInstrumentName)
        val tvPrediction = itemView.findViewById<TextView>(R.id.tvPrediction)
        val btnShowChart = itemView.findViewById<MaterialButton>(R.id.btnShowChart)
        val card = itemView.findViewById<MaterialCardView>(R.id.card)
        val lNotAvailable = itemView.findViewById<LinearLayout>(R.id.lNotAvailable)
        val ivNoConnection = itemView.findViewById<ImageView>(R.id.ivNoConnection)
    }

    private fun getPredictionText(prediction: Prediction, context: Context): String? {
        var text: String? = null

        // All three values come from the current interval. If any of them is null, the function
        // returns null and builds no text.
        val date = prediction.getLastOut(interval)?.date
        val result = prediction.getResult(interval)
        val prsnt = prediction.getPrsnt(interval)

        if (date != null && result != null && prsnt != null) {
            val format = context.resources.getString(R.string.prediction)

            // Only the hour and minute of the last output's time are printed, in Joda's default
            // time zone.
            val dateTime = DateTimeFormat.forPattern("HH:mm").print(date.time)

            // Duration runs from now to the output's date, so a future date gives a positive count
            // and a past one a negative count, with whole hours or minutes truncated. Example: an
            // output 150 minutes ahead gives 2 for H1 and 150 for M5.
            val duration = when (interval) {
                PredictionService.Interval.H1 -> Duration(Date().time, date.time).getStandardHours()
                PredictionService.Interval.M5 -> Duration(Date().time, date.time).getStandardMinutes()
            }

            // The count is followed by the unit word that DateUtils returns for that count. For
            // example, 2 becomes "2 " plus the hour word for 2.
            val durationText = when (interval) {
                PredictionService.Interval.H1 -> "$duration ${DateUtils.getHour(context, duration)}"
                PredictionService.Interval.M5 -> "$duration ${DateUtils.getMinute(context, duration)}"
            }

            val growText: String

            // As with the card colour, zero counts as growth up, and only a negative result picks
            // grow_down.
            if (result < 0) {
                growText = context.resources.getString(R.string.grow_down)
            } else {
                growText = context.resources.getString(R.string.grow_up)
            }

            // The prediction string resource receives four arguments in order: the HH:mm time, the
            // duration text, the up or down word, and the percentage with " %" appended.
            text = String.format(format, dateTime, durationText, growText, prsnt + " %")
        }

        return text
    }
}
