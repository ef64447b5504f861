/*
 * Drives the settings screen and the home screen's rate prompt through one user's path, checking
 * them against a local test server, the notification manager's shadow and the saved preferences.
 * The first test subscribes and plays an episode, then opens the home screen, settings and the
 * home screen again at chosen clock times. The second test covers only the prompt's limit. The
 * app's clock is moved with SystemClock, while midnight() reads the real date, so each setUp must
 * align the two before any clock move is measured from midnight().
 */
package com.elremex.podcast.settings;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elremex.podcast.R;
import com.elremex.podcast.TestApp;
import com.elremex.podcast.data.PodcastData;
import com.elremex.podcast.main.MainActivity;
import com.elremex.podcast.podcast.PodcastAlbumActivity;
import com.elremex.podcast.server.PodcastServer;
import com.elremex.podcast.service.PlaybackController;
import com.elremex.podcast.subscription.SubscriptionManager;
import com.elremex.podcast.utils.AppPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings job (notifications switch, share, rate) and the home screen's rate prompt. The home
 * screen reads the test's clock (Robolectric's SystemClock), set at the start to the real time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.elremex.podcast.main.MainActivity")
public class SettingsTest {
    /**
     * Podcast used by both tests; its sixth episode is the one played.
     */
    private static final long ID = 200001;
    /**
     * Store link expected from both the settings rate button and the prompt's OK.
     */
    private static final String STORE = "market://details?id=com.elremex.podcast";
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private PodcastServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        // ShadowMediaPlayer needs media info for a source before it can prepare it: here a
        // 30-minute episode (30 × 60000 ms) with a 300 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.episodeUrl(ID, 6)), new ShadowMediaPlayer.MediaInfo(30 * 60000, 300));
        // Starts the app's clock at the real time so that midnight(n), built from the real date,
        // lines up with what the home screen sees.
        assertTrue(SystemClock.setCurrentTimeMillis(System.currentTimeMillis()));
        TestApp.bindPlayerService();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void notificationsOffShareRateAndThePrompt() throws Exception {
        // Subscribe to a podcast and play an episode: the first play.
        FragmentActivity album = TestApp.open(new Intent(app, PodcastAlbumActivity.class).putExtra("podcast", catalogPodcast()));
        View subscribe = album.findViewById(R.id.btn_subscribe);
        TestApp.runUntil(subscribe::isEnabled, 15000);
        subscribe.performClick();
        // Unread episodes after subscribing are what the home screen later notifies about.
        TestApp.runUntil(() -> !SubscriptionManager.INSTANCE.getUnreadEpisodes().isEmpty(), 10000);
        // runUntil returns the row once it is found, so the click goes to the Episode 6 row.
        TestApp.runUntil(() -> TestApp.albumRow(album, server.podcast(ID).getString("collectionName") + " - Episode 6"), 15000).performClick();
        TestApp.runUntil(PlaybackController::isPlaying, 10000);
        // Pauses through the bottom card so the test stops with nothing playing.
        album.getSupportFragmentManager().findFragmentById(R.id.bottom_card).getView().findViewById(R.id.play_pause).performClick();
        TestApp.runUntil(() -> !PlaybackController.isPlaying(), 5000);
        album.finish();

        // Home: the rate prompt; new episodes are notified (notifications are on).
        MainActivity home = TestApp.open(new Intent(app, MainActivity.class));
        // No dialog was shown before, so the prompt is the first one (index 0).
        MaterialDialog prompt = ratePrompt(0);
        // The new-episode notification is looked up by its id, 10.
        TestApp.runUntil(() -> shadowOf(notifications).getNotification(10), 10000);
        // Cancel: it asks again from the second midnight after.
        prompt.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(prompt.isShowing());
        // Cancelled before midnight of day 0, the next ask is set to 00:00 two days on.
        assertEquals(midnight(2), AppPrefs.getRateTime());

        // Settings: notifications off (saved); share and rate open their intents.
        SettingsActivity settings = TestApp.open(click(home.findViewById(R.id.btn_setting)));
        SwitchCompat notify = settings.findViewById(R.id.btn_notification);
        assertTrue(notify.isChecked());
        notify.performClick();
        assertFalse(AppPrefs.isNotifications());
        // Share goes through a chooser that wraps the actual ACTION_SEND intent.
        Intent chooser = click(settings.findViewById(R.id.btn_share));
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=com.elremex.podcast"));
        Intent rate = click(settings.findViewById(R.id.btn_rate));
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(STORE, rate.getDataString());
        settings.finish();
        home.finish();

        // Next start, a minute before the second midnight: no prompt, and no notification though
        // there are new episodes.
        notifications.cancel(10);
        // A prompt here would mean the deferral had ended early.
        assertTrue(SystemClock.setCurrentTimeMillis(midnight(2) - 60000));
        // Counts the dialogs shown so far, so the check below can prove that this start shows
        // none.
        int shown = ShadowDialog.getShownDialogs().size();
        TestApp.open(new Intent(app, MainActivity.class)).finish();
        TestApp.runFor(2000);
        // Unread episodes remain, so the missing notification is due to the switch being off.
        assertFalse(SubscriptionManager.INSTANCE.getUnreadEpisodes().isEmpty());
        assertNull(shadowOf(notifications).getNotification(10));
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // From the second midnight it asks again; OK opens the store page, and it stops.
        assertTrue(SystemClock.setCurrentTimeMillis(midnight(2)));
        home = TestApp.open(new Intent(app, MainActivity.class));
        // The new prompt is the dialog at index shown, after all earlier ones.
        ratePrompt(shown).getActionButton(DialogAction.POSITIVE).performClick();
        Intent store = TestApp.runUntilStarted(5000);
        assertEquals(STORE, store.getDataString());
        home.finish();
        assertTrue(SystemClock.setCurrentTimeMillis(midnight(30)));
        TestApp.open(new Intent(app, MainActivity.class));
        TestApp.runFor(1000);
        // Even 28 days later no further prompt appears once OK was pressed: the only new dialog is
        // the one just accepted.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void promptShownAtMostThreeTimes() throws Exception {
        AppPrefs.setShowRate(true); // as the player's first play sets it
        TestApp.open(new Intent(app, MainActivity.class));
        // Dismissed with Back: deferred as Cancel defers it.
        ratePrompt(0).onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(midnight(2), AppPrefs.getRateTime());
        // The loop opens the home screen at midnight(2) and then midnight(3), expecting the second
        // and third prompts and cancelling each one.
        for (int shown = 1; shown < 3; shown++) {
            assertTrue(SystemClock.setCurrentTimeMillis(midnight(1 + shown)));
            TestApp.open(new Intent(app, MainActivity.class));
            ratePrompt(shown).getActionButton(DialogAction.NEGATIVE).performClick();
        }
        assertTrue(SystemClock.setCurrentTimeMillis(midnight(30)));
        TestApp.open(new Intent(app, MainActivity.class));
        TestApp.runFor(1000);
        // The third cancel ends the prompts: a start 30 days on adds no fourth dialog.
        assertEquals(3, ShadowDialog.getShownDialogs().size());
    }

    /** The rate prompt the home screen shows, the dialog after the given number of earlier ones. */
    private static MaterialDialog ratePrompt(int earlier) throws Exception {
        // Polls until the dialog at index earlier exists; returning null keeps the wait going.
        Dialog dialog = TestApp.runUntil(() -> ShadowDialog.getShownDialogs().size() > earlier ? ShadowDialog.getShownDialogs().get(earlier) : null, 5000);
        assertTrue(dialog.isShowing());
        assertEquals("Rate this app", ((MaterialDialog) dialog).getTitleView().getText().toString());
        return (MaterialDialog) dialog;
    }

    private Intent click(View view) throws Exception {
        // Clears earlier started activities so that the intent read back comes from this click.
        shadowOf(app).clearNextStartedActivities();
        view.performClick();
        return TestApp.runUntilStarted(5000);
    }

    /** Local midnight, the given number of days from today. */
    private static long midnight(int days) {
        // For example, at 15:30 on the 30th of a 31-day month, midnight(2) clears the time to
        // 00:00 on the 30th, then adds two days, giving 00:00 on the 1st of the next month;
        // Calendar.add handles the rollover.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DATE, days);
        return c.getTimeInMillis();
    }

    private PodcastData catalogPodcast() throws Exception {
        return TestApp.catalogPodcast(ID);
    }
}
