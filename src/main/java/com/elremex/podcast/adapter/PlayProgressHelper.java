/*
 * Shows how much of an episode has been played as an "N% Played" label. It colors the label and
 * icon with the played color at exactly 100% and with the primary color otherwise. bindProgress
 * only forwards to applyProgress.
 */
package com.elremex.podcast.adapter;

import android.content.Context;
import android.widget.TextView;

import com.elremex.materialiconlib.MaterialIconView;
import com.elremex.podcast.R;
import com.elremex.podcast.database.Episode;

public final class PlayProgressHelper {

    public static final void bindProgress(Context context, TextView textView, MaterialIconView materialIconView, Episode episode) {
        applyProgress(context, textView, materialIconView, episode);
    }

    private static final void applyProgress(Context context, TextView textView, MaterialIconView materialIconView, Episode episode) {
        // A zero or negative length would make the ratio meaningless, so no division happens and
        // 0% is shown in the primary color.
        if (episode.totalLength <= 0) {
            textView.setText("0% Played");
        } else {
            // The value is truncated toward zero: position 59000 of 60000 gives 98, so only a full
            // play reaches 100.
            int percent = (int) ((float) episode.playPosition / (float) episode.totalLength * 100);
            textView.setText(percent + "% Played");
            if (percent == 100) {
                textView.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.color_played_text_100));
                materialIconView.setColorResource(R.color.color_played_text_100);
                return;
            }
        }
        textView.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.colorPrimary));
        materialIconView.setColorResource(R.color.colorPrimary);
    }
}
