/*
 * Drives a bottom card that mirrors the shared PlaybackController: the constructor registers the
 * event ids it wants, and onEvent sends each one to a method that reads the controller's current
 * state and updates the card. Views are looked up through findCachedView, which keeps an
 * id-to-view map that lives only as long as one inflated layout and is emptied in onDestroyView.
 * bindEpisode shows or hides the whole card, while the other methods only touch the play/pause
 * icon, the loading spinner, the donut progress ring and the time text. Tapping the card opens
 * PlayingActivity.
 */
package com.elremex.podcast.playing;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elremex.materialiconlib.MaterialIcons.MaterialIcon;
import com.elremex.materialiconlib.MaterialIconView;
import com.elremex.podcast.BaseFragment;
import com.elremex.podcast.R;
import com.elremex.podcast.common.format.TimeFormatter;
import com.elremex.podcast.database.Episode;
import com.elremex.podcast.service.PlaybackController;
import com.elremex.podcast.utils.uiutils.SquareImageView;
import com.github.lzyzsd.circleprogress.DonutProgress;

import java.util.HashMap;

public final class BottomCardFragment extends BaseFragment {

	/**
	 * Read from the fragment arguments under "param1" in onCreate; stays null when no arguments
	 * are given.
	 */
	private String firstParam;
	private String secondParam;
	/**
	 * Created lazily on the first lookup; maps a view id to the View found in the current root
	 * view.
	 */
	private HashMap viewCache;
	
	public static final BottomCardFragment.Companion Companion = new BottomCardFragment.Companion(null);

	public static final class Companion {
		private Companion() {
		}

		
		public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
			this();
		}
	}

	/**
	 * Every id added here has a matching case in onEvent, so an id added to one list needs adding
	 * to the other.
	 */
	public BottomCardFragment() {
		// Events this fragment listens for
		this.getMessages().add(20000);
		this.getMessages().add(20001);
		this.getMessages().add(20002);
		this.getMessages().add(20003);
		this.getMessages().add(20004);
		this.getMessages().add(20005);
		this.getMessages().add(20006);
		this.getMessages().add(10003);
		this.getMessages().add(20007);
		this.getMessages().add(20008);
		this.getMessages().add(20010);
		this.getMessages().add(10005);
	}

	/**
	 * A null episode hides the whole card; a non-null one shows it and fills in the image, title,
	 * icon and progress views.
	 */
	private void bindEpisode(Episode episode) {

		if (episode != null) {
			View rootView = this.getView();
			if (rootView != null) {
				rootView.setVisibility(View.VISIBLE);
			}

			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(episode.image, (SquareImageView) this.findCachedView(R.id.image_album));
			TextView titleView = (TextView) this.findCachedView(R.id.title);
			kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(titleView, "title");
			titleView.setText(episode.title);
			((MaterialIconView) this.findCachedView(R.id.play_pause))
					.setIcon(!PlaybackController.INSTANCE.isPlaying() && (!PlaybackController.INSTANCE.isLoading()
							|| PlaybackController.INSTANCE.isCancelRequested()) ? MaterialIcon.play : MaterialIcon.pause);
			// This sets the spinner's visibility from isLoading. The next step then overrides it
			// from isBuffering, so keep this order if the buffering rule should win.
			this.updateProgressViews();
			ProgressBar progressBar = (ProgressBar) this.findCachedView(R.id.progress_view);
			kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(progressBar, "progress_view");
			progressBar.setVisibility(PlaybackController.INSTANCE.isBuffering() ? View.VISIBLE : View.GONE);
		} else {
			View rootView = this.getView();
			if (rootView != null) {
				rootView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The spinner and the donut are never shown together: isLoading shows the spinner, otherwise the
	 * donut.
	 */
	private void updateProgressViews() {
		ProgressBar progressBar = (ProgressBar) this.findCachedView(R.id.progress_view);
		kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(progressBar, "progress_view");
		progressBar.setVisibility(PlaybackController.INSTANCE.isLoading() ? View.VISIBLE : View.GONE);
		DonutProgress donutProgress = (DonutProgress) this.findCachedView(R.id.play_progress);
		kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(donutProgress, "play_progress");
		donutProgress.setVisibility(PlaybackController.INSTANCE.isLoading() ? View.GONE : View.VISIBLE);
		// The max is set to the duration before updateDuration sets the progress, so the ring's
		// progress is measured against the episode length.
		DonutProgress playProgress = (DonutProgress) this.findCachedView(R.id.play_progress);
		kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(playProgress, "play_progress");
		playProgress.setMax(PlaybackController.INSTANCE.getDuration());
		this.updateDuration();
	}

	private void showPauseIcon() {
		if (this.getActivity() != null) {
			((MaterialIconView) this.findCachedView(R.id.play_pause))
					.setIcon(MaterialIcon.pause);
		}

	}

	private void showPlayIcon() {
		if (this.getActivity() != null) {
			((MaterialIconView) this.findCachedView(R.id.play_pause))
					.setIcon(MaterialIcon.play);
		}

	}

	/**
	 * Shows play only when the controller is neither playing nor loading, then refreshes the
	 * spinner, donut and time through updateProgressViews.
	 */
	private void updatePlayPauseIcon() {
		((MaterialIconView) this.findCachedView(R.id.play_pause))
				.setIcon(!PlaybackController.INSTANCE.isPlaying() && !PlaybackController.INSTANCE.isLoading() ? MaterialIcon.play : MaterialIcon.pause);
		this.updateProgressViews();
	}

	private void updateDuration() {
		// Skipped while the fragment is detached, so events that arrive outside that window change
		// nothing.
		if (this.getActivity() != null) {
			TextView txtTotalDuration = (TextView) this.findCachedView(R.id.txt_duration);
			kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(txtTotalDuration, "txt_duration");
			// The text is the formatted progress, a slash, then the formatted duration, the same
			// shape as the zero text written by resetPlayerViews.
			txtTotalDuration.setText(TimeFormatter.format(PlaybackController.INSTANCE.getProgress()) + "/" + TimeFormatter.format(PlaybackController.INSTANCE.getDuration()));
			DonutProgress playProgress = (DonutProgress) this.findCachedView(R.id.play_progress);
			kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(playProgress, "play_progress");
			playProgress.setProgress((float) PlaybackController.INSTANCE.getProgress());
		}

	}

	/**
	 * The icon follows isPlaying alone; updateDuration writes the real progress first and the ring
	 * is then forced to full, so the ring ends full whatever progress was reported.
	 */
	private void updatePlaybackUi() {
		if (this.getActivity() != null) {
			((MaterialIconView) this.findCachedView(R.id.play_pause))
					.setIcon(PlaybackController.INSTANCE.isPlaying() ? MaterialIcon.pause : MaterialIcon.play);
			this.updateDuration();
			DonutProgress playProgress = (DonutProgress) this.findCachedView(R.id.play_progress);
			kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(playProgress, "play_progress");
			playProgress.setProgress((float) playProgress.getMax());
		}

	}

	/**
	 * Puts the card in its empty state: play icon, spinner hidden, ring visible at zero, and a
	 * zero time text.
	 */
	private void resetPlayerViews() {

		if (this.getActivity() != null) {
			((MaterialIconView) this.findCachedView(R.id.play_pause))
					.setIcon(MaterialIcon.play);
			ProgressBar progressBar = (ProgressBar) this.findCachedView(R.id.progress_view);
			kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(progressBar, "progress_view");
			progressBar.setVisibility(View.GONE);
			DonutProgress playProgress = (DonutProgress) this.findCachedView(R.id.play_progress);
			kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(playProgress, "play_progress");
			playProgress.setVisibility(View.VISIBLE);
			playProgress = (DonutProgress) this.findCachedView(R.id.play_progress);
			kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(playProgress, "play_progress");
			playProgress.setProgress(0.0F);
			TextView txtTotalDuration = (TextView) this.findCachedView(R.id.txt_duration);
			kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(txtTotalDuration, "txt_duration");
			txtTotalDuration.setText("00:00:00/00:00:00");
		}

	}

	/**
	 * This method and showDonutProgress swap the spinner and ring without asking the controller,
	 * and unlike the icon methods they have no activity check.
	 */
	private void showProgressBar() {
		ProgressBar progressBar = (ProgressBar) this.findCachedView(R.id.progress_view);
		kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(progressBar, "progress_view");
		progressBar.setVisibility(View.VISIBLE);
		DonutProgress donutProgress = (DonutProgress) this.findCachedView(R.id.play_progress);
		kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(donutProgress, "play_progress");
		donutProgress.setVisibility(View.GONE);
	}

	private void showDonutProgress() {
		ProgressBar progressBar = (ProgressBar) this.findCachedView(R.id.progress_view);
		kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(progressBar, "progress_view");
		progressBar.setVisibility(View.GONE);
		DonutProgress donutProgress = (DonutProgress) this.findCachedView(R.id.play_progress);
		kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(donutProgress, "play_progress");
		donutProgress.setVisibility(View.VISIBLE);
	}

	@Override
	public View findCachedView(int viewId) {
		if (this.viewCache == null) {
			this.viewCache = new HashMap();
		}

		View view = (View) this.viewCache.get(Integer.valueOf(viewId));
		if (view == null) {
			View rootView = this.getView();
			if (rootView == null) {
				return null;
			}

			// A missing id is stored as null, so a later call finds null in the map and searches
			// the layout again.
			view = rootView.findViewById(viewId);
			this.viewCache.put(Integer.valueOf(viewId), view);
		}

		return view;
	}

	@Override
	public void onEvent(int id, Object extra) {
		// Ids not listed here fall through and are ignored; 20000 casts extra to Episode, so its
		// payload must be an Episode or null.
		switch (id) {
			case 10003:
				// Rebinds from the controller rather than from extra, so the card follows whatever
				// episode the controller holds now.
				this.bindEpisode(PlaybackController.INSTANCE.getCurrentEpisode());
				return;
			case 10005:
				this.bindEpisode((Episode) null);
				return;
			case 20000:
				this.bindEpisode((Episode) extra);
				return;
			case 20001:
				this.updateProgressViews();
				return;
			case 20002:
				this.updateDuration();
				return;
			case 20003:
				this.updatePlaybackUi();
				return;
			case 20004:
				this.resetPlayerViews();
				return;
			case 20005:
				this.showProgressBar();
				return;
			case 20006:
				this.showDonutProgress();
				return;
			case 20007:
				this.showPauseIcon();
				return;
			case 20008:
				this.showPlayIcon();
				return;
			case 20010:
				this.updatePlayPauseIcon();
				return;
			default:
		}
	}

	@Override
	public void clearViewCache() {
		// Does nothing if no lookup has happened yet, because the map is only created on the first
		// lookup.
		if (this.viewCache != null) {
			this.viewCache.clear();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = this.getArguments();
		if (args != null) {
			this.firstParam = args.getString("param1");
			this.secondParam = args.getString("param2");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(inflater, "inflater");
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_bottom_card, container, false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Emptying the map drops views from the destroyed layout, so lookups after the view is
		// created again search the new one.
		this.clearViewCache();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(view, "view");
		super.onViewCreated(view, savedInstanceState);
		// Binding runs first, so the card starts hidden when the controller has no current
		// episode.
		this.bindEpisode(PlaybackController.INSTANCE.getCurrentEpisode());
		((MaterialIconView) this.findCachedView(R.id.play_pause))
				.setOnClickListener(PlayPauseClickListener.INSTANCE);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View it) {
				// With no current episode the tap does nothing, since PlayingActivity would have
				// nothing to show.
				if (PlaybackController.INSTANCE.getCurrentEpisode() != null) {
					Intent intent = new Intent(getActivity(), PlayingActivity.class);
					startActivity(intent);
					FragmentActivity activity = getActivity();
					if (activity != null) {
						// The transition is set right after startActivity because Android applies
						// overridePendingTransition to the transition that was just started.
						activity.overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_stay_out);
					}
				}
			}
		});
	}

	
}
