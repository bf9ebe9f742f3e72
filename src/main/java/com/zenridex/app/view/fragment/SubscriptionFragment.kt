/*
 * Shows one subscription plan passed in as a Serializable argument. onCreate reads the plan back,
 * and onCreateView picks the month or year layout by its id. onResume fills the price and wires
 * the subscribe button to the host. The host must implement
 * SubscribtionFragmentInteractionListener or onAttach throws.
 */
package com.zenridex.app.view.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zenridex.app.R
import com.zenridex.app.model.entity.Subscription

class SubscriptionFragment : Fragment() {

    private var listener: SubscribtionFragmentInteractionListener? = null
    /**
     * Stays null when the fragment was built without arguments.
     */
    private var subscription: Subscription? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is SubscribtionFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement SubscribtionFragmentInteractionListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            subscription = it.getSerializable("subscription") as Subscription?
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Only the exact id "tp_1month" gets the month layout; any other id, or a null plan, gets
        // the year layout.
        if (subscription?.id == "tp_1month") {
            return inflater.inflate(R.layout.fragment_subscribtion_month, container, false)
        }
        return inflater.inflate(R.layout.fragment_subscribtion_year, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Done in onResume, so the text and click handler are set after the view exists and again
        // on each resume; both layouts get the per-month suffix.
        view?.findViewById<TextView>(R.id.tvPrice)?.text =
            "${subscription?.price}" + " " + getString(R.string.per_month)

        view?.findViewById<TextView>(R.id.btnSubscribe)?.setOnClickListener {
            // Passes the same plan object read from the arguments, which may be null.
            listener?.onClickSubscribe(subscription)
        }
    }


    companion object {

        @JvmStatic
        fun newInstance(subscription: Subscription) =
            SubscriptionFragment().apply {
                arguments = Bundle().apply {
                    // putSerializable needs Subscription to be Serializable, and onCreate reads it
                    // back under the same key.
                    putSerializable("subscription", subscription)
                }
            }
    }
}
