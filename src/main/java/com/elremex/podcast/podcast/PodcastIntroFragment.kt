/*
 * Shows a podcast's HTML description. newInstance puts the PodcastData into the argument bundle
 * under "podcast", onCreateView inflates the intro layout, and onViewCreated reads the data back
 * and passes its description to the HtmlTextView.
 */
package com.elremex.podcast.podcast

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.elremex.podcast.R
import com.elremex.podcast.data.PodcastData
import org.sufficientlysecure.htmltextview.HtmlTextView

class PodcastIntroFragment : Fragment() {

    companion object {
        fun newInstance(podcast: PodcastData): PodcastIntroFragment {
            val fragment = PodcastIntroFragment()
            val bundle = Bundle()
            bundle.putSerializable("podcast", podcast)
            fragment.arguments = bundle

            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without arguments the text view keeps whatever the layout gives it.
        arguments?.let {
            val podcast = it.getSerializable("podcast") as PodcastData
            view.findViewById<HtmlTextView>(R.id.txt_intro).setHtml(podcast.description)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_podcast_intro, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
