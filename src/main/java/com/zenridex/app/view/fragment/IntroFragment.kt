/*
 * Builds the intro slides, where a number argument chooses one of two layouts. Both layouts have a
 * watch-video button. A click is passed to the host activity through
 * OnFragmentInteractionListener, which the host must implement or onAttach throws.
 */
package com.zenridex.app.view.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.zenridex.app.R

/**
 * Bundle key shared by newInstance and onCreateView.
 */
const val INTRO_SLIDE_NUMBER = "INTRO_SLIDE_NUMBER"

/**
 * One intro slide; its number picks the slide's view, whose button asks the activity for the video.
 */
class IntroFragment : Fragment() {

    private var listener: OnFragmentInteractionListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            // Fails fast at attach time, so a host without the callback can never show a slide.
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Missing arguments give null and a missing key gives 0, so any value other than 2 falls
        // back to slide 1.
        val layout = if (arguments?.getInt(INTRO_SLIDE_NUMBER) == 2) R.layout.fragment_intro_2 else R.layout.fragment_intro_1
        val view = inflater.inflate(layout, container, false)
        view.findViewById<View>(R.id.btnWatchVideo).setOnClickListener {
            // The listener is null only before attach, so clicks go to the current host.
            listener?.onClickBtnWatchVideo()
        }
        return view
    }

    interface OnFragmentInteractionListener {
        fun onClickBtnWatchVideo()
    }

    companion object {

        @JvmStatic
        fun newInstance(slideNumber: Int) =
            IntroFragment().apply {
                // Stored as arguments rather than a field, so the number survives fragment
                // recreation.
                arguments = Bundle().apply {
                    putInt(INTRO_SLIDE_NUMBER, slideNumber)
                }
            }
    }
}
