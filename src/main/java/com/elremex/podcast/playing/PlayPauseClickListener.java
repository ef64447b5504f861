package com.elremex.podcast.playing;

import android.view.View;

import com.elremex.podcast.service.PlaybackController;

/**
 * A single shared, stateless instance; every tap calls play, which toggles play/pause.
 */
final class PlayPauseClickListener implements View.OnClickListener {
	public static final PlayPauseClickListener INSTANCE = new PlayPauseClickListener();

	@Override
	public final void onClick(View it) {
		PlaybackController.INSTANCE.play();
	}
}
