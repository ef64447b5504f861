/*
 * Runs one interstitial ad held in static fields. initAds starts the ads SDK, attaches a listener
 * and begins the first load. The listener tracks whether an ad is ready and requests a new one
 * after each close. scheduleAdTimer starts a one-shot 500 ms timer whose consumer, on the main
 * thread, shows or loads the ad when showing is allowed and two minutes have passed. initAds must
 * run before any timer fires, since interstitialAd stays null until then.
 */
package com.elremex.podcast.utils;

import com.elremex.podcast.PodcastApplication;
import com.elremex.podcast.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public final class AdManager
{


	/**
	 * Set true by onAdLoaded and false on open or close; nothing here reads it except isAdLoaded.
	 */
	private static boolean adLoaded;
	/**
	 * Starts true and is cleared after each timer-driven attempt; within this class only
	 * setCanShowAd turns it back on.
	 */
	private static boolean canShowAd = true;
	/**
	 * Epoch millis of the last timer-driven attempt; 0 at start, so the first tick always clears
	 * the two-minute gap.
	 */
	private static long lastAdTime;
	public static final AdManager INSTANCE = new AdManager();

	public static InterstitialAd interstitialAd;

	private AdManager() { }

	/**
	 * If the ad is ready it is shown; otherwise a load starts unless one is already running, so
	 * repeated calls never stack requests.
	 */
	private void showOrLoadInterstitial()
	{
		if (interstitialAd.isLoaded())
		{
			interstitialAd.show();
		}
		else
		{
			if (!interstitialAd.isLoading())
			{
				final AdRequest request = new AdRequest.Builder().build();
				interstitialAd.loadAd(request);
			}
		}
	}

	public final boolean getCanShowAd() { return canShowAd; }

	public final long getLastAdTime() { return lastAdTime; }

	public final boolean isAdLoaded()
	{
		return adLoaded;
	}


	public final void setLastAdTime(final long timeInMillis) { lastAdTime = timeInMillis; }

	public final void setCanShowAd(final boolean canShowAd) { AdManager.canShowAd = canShowAd; }

	public final void setAdLoaded(final boolean adLoaded) { AdManager.adLoaded = adLoaded; }

	/**
	 * Every value comes from the application context that PodcastApplication exposes, so that
	 * context must exist before this runs.
	 */
	public static final void initAds()
	{
		MobileAds.initialize(PodcastApplication.Companion.getAppContext(), PodcastApplication.Companion.getAppContext().getString(R.string.admob_app_id));
		interstitialAd = new InterstitialAd(PodcastApplication.Companion.getAppContext());
		interstitialAd.setAdUnitId(PodcastApplication.Companion.getAppContext().getString(R.string.admob_interstitial_key));
		// The listener is attached before the first loadAd so the callbacks of that load are
		// received.
		interstitialAd.setAdListener(new InterstitialAdListener());
		interstitialAd.loadAd(new AdRequest.Builder().build());
		// The native ad loader is only built; its listeners ignore loaded ads.
		new AdLoader.Builder(PodcastApplication.Companion.getAppContext(), "ca-app-pub-3940256099942544/2247696110")
				.forAppInstallAd(AppInstallAdListener.INSTANCE)
				.forContentAd(ContentAdListener.INSTANCE)
				.withAdListener(new FailedAdListener())
				.withNativeAdOptions(new NativeAdOptions.Builder().build())
				.build();
	}

	public final InterstitialAd getInterstitialAd() { return interstitialAd; }

		/**
		 * Emits once after 500 ms; each call schedules its own single check, and the consumer runs
		 * on the Android main thread.
		 */
		public static final void scheduleAdTimer()
		{
			Observable.timer(500L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(AdTimerConsumer.INSTANCE);
		}

	public static final class InterstitialAdListener extends AdListener
	{
		InterstitialAdListener() { }

		@Override
		public void onAdLoaded()
		{
			AppUtils.logMessage("onAdLoaded: inters ");
			AdManager.INSTANCE.setAdLoaded(true);
		}

		@Override
		public void onAdFailedToLoad(final int errorCode)
		{
			// A failure is only logged; no retry happens here, and the next showOrLoadInterstitial
			// call starts a fresh load.
			super.onAdFailedToLoad(errorCode);
			AppUtils.logMessage("onAdFailedToLoad: inters " + errorCode);
		}

		@Override
		public void onAdOpened()
		{
			AppUtils.logMessage("onAdOpened: inters ");
			AdManager.INSTANCE.setAdLoaded(false);
		}

		@Override
		public void onAdLeftApplication() { AppUtils.logMessage("onAdLeftApplication: inters "); }

		@Override
		public void onAdClosed()
		{
			super.onAdClosed();
			AppUtils.logMessage("onAdClosed: ");
			AdManager.INSTANCE.setAdLoaded(false);
			// Requesting a new ad right after close means the next show attempt can find one
			// ready.
			AdManager.INSTANCE.getInterstitialAd().loadAd(new AdRequest.Builder().build());
		}
	}

	static final class AppInstallAdListener implements NativeAppInstallAd.OnAppInstallAdLoadedListener
	{
		public static final AppInstallAdListener INSTANCE = new AppInstallAdListener();

		@Override
		public final void onAppInstallAdLoaded(final NativeAppInstallAd ad)
		{
			// Loaded app-install ads are not used.
		}
	}

	static final class ContentAdListener implements NativeContentAd.OnContentAdLoadedListener
	{
		public static final ContentAdListener INSTANCE = new ContentAdListener();

		@Override
		public final void onContentAdLoaded(final NativeContentAd ad)
		{
			// Loaded content ads are not used.
		}
	}

	public static final class FailedAdListener extends AdListener
	{
		FailedAdListener() { }

		@Override
		public void onAdFailedToLoad(final int errorCode) { }
	}

	/**
	 * Example: lastAdTime 1,000,000 and now 1,100,000 gives a gap of 100,000 ms, below 120,000, so
	 * nothing happens.
	 */
	static final class AdTimerConsumer implements Consumer<Long>
	{
		public static final AdTimerConsumer INSTANCE = new AdTimerConsumer();

		@Override
		public final void accept(final Long tick)
		{
			// Show an interstitial when allowed and at least two minutes have passed since the last one.
			if (AdManager.INSTANCE.getCanShowAd() && System.currentTimeMillis() - AdManager.INSTANCE.getLastAdTime() >= 120000)
			{
				AdManager.INSTANCE.showOrLoadInterstitial();
				// The time is recorded and showing disabled even when the call only started a load
				// and showed nothing.
				AdManager.INSTANCE.setLastAdTime(System.currentTimeMillis());
				AdManager.INSTANCE.setCanShowAd(false);
			}
		}
	}
}
