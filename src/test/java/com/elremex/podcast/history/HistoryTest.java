/*
 * Plays three episodes of one podcast at clock times a day or more apart, then checks the history
 * screen's grouping, a row delete, playing from the list and clearing. Each play taps the album's
 * row and waits for one more played row in the database. The player then runs to half of the
 * 30-minute length each episode is registered with, so every row reads "50% Played", and the play
 * is paused through the bottom card. played reads the database on a background thread and orders
 * it by play time. shown filters the list's visible text down to headings, titles and percentages,
 * so both compare directly with expected lists.
 */
package com.elremex.podcast.history;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elremex.podcast.R;
import com.elremex.podcast.TestApp;
import com.elremex.podcast.data.PodcastData;
import com.elremex.podcast.database.DatabaseHelper;
import com.elremex.podcast.database.Episode;
import com.elremex.podcast.podcast.PodcastAlbumActivity;
import com.elremex.podcast.server.PodcastServer;
import com.elremex.podcast.service.PlaybackController;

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

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * History job: episodes played on three days are listed under Today / Yesterday / Earlier; a row
 * deleted, one played from the list, all cleared. The player service (which stamps each play)
 * reads the test's clock, Robolectric's SystemClock; the screen groups by the real date.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.elremex.podcast.service.PlayerService", qualifiers = "w411dp-h891dp")
public class HistoryTest {
    private static final long ID = 200001;
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000.
     */
    private static final long DAY = 86400000L;
    private PodcastServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        for (int n = 1; n <= 6; n++) {
            // Registers the six episode URLs with the fake media player, each 30 minutes long with
            // a 300 ms prepare delay, so tapping an episode can start it playing.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.episodeUrl(ID, n)),
                    new ShadowMediaPlayer.MediaInfo(30 * 60000, 300));
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void playedOnThreeDaysDeletePlayAndClear() throws Exception {
        TestApp.bindPlayerService();
        FragmentActivity album = TestApp.open(new Intent(app, PodcastAlbumActivity.class).putExtra("podcast", catalogPodcast()));
        long midnight = todayMidnight();
        // Noon three days before today's midnight, which falls under Earlier.
        play(album, 6, midnight - 3 * DAY + DAY / 2);
        // Noon yesterday, under Yesterday.
        play(album, 5, midnight - DAY + DAY / 2);
        // The real current time, under Today; the three plays go oldest first.
        play(album, 4, System.currentTimeMillis());
        album.finish();

        Activity history = TestApp.open(new Intent(app, HistoryActivity.class));
        RecyclerView list = history.findViewById(R.id.recycler);
        // Newest group first, each heading followed by its episode and that episode's percentage.
        List<String> all = Arrays.asList("Today", title(4), "50% Played", "Yesterday", title(5), "50% Played", "Earlier", title(6), "50% Played");
        TestApp.runUntil(() -> all.equals(shown(list)), 5000);

        // Delete Yesterday's episode: its row and heading go, the database forgets its play.
        row(list, title(5)).findViewById(R.id.btn_delete).performClick();
        // With its only episode gone, the Yesterday heading goes too.
        TestApp.runUntil(() -> Arrays.asList("Today", title(4), "50% Played", "Earlier", title(6), "50% Played").equals(shown(list)), 5000);
        // played lists titles newest first.
        assertEquals(Arrays.asList(title(4), title(6)), played());

        // Play the earlier one from the list: it plays, with the history as the queue.
        row(list, title(6)).performClick();
        TestApp.runUntil(() -> PlaybackController.getCurrentEpisode() != null
                && title(6).equals(PlaybackController.getCurrentEpisode().title) && PlaybackController.isPlaying(), 10000);
        List<String> queue = new ArrayList<>();
        for (Episode e : PlaybackController.getQueue()) queue.add(e.title);
        // The queue follows the history's order, newest first.
        assertEquals(Arrays.asList(title(4), title(6)), queue);

        // Clear asks first; on Clear the list and the database's history are empty.
        history.findViewById(R.id.btn_clear).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The dialog must be on screen before anything is cleared.
        assertTrue(dialog.isShowing());
        assertEquals("Clear history", dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The cleared list has no rows at all, headings included.
        TestApp.runUntil(() -> list.getAdapter().getItemCount() == 0, 5000);
        assertEquals(Collections.emptyList(), played());
    }

    /** At the given clock time taps the album's episode n, listens to half of it, and pauses. */
    private void play(FragmentActivity album, int n, long clock) throws InterruptedException {
        // Robolectric's clock does not move backwards, so plays are made oldest first; the assert
        // fails the test if a time is refused.
        assertTrue(SystemClock.setCurrentTimeMillis(clock));
        // Counted first, so the wait below sees exactly one new play stamped.
        int before = played().size();
        TestApp.runUntil(() -> TestApp.albumRow(album, title(n)), 15000).performClick();
        TestApp.runUntil(() -> played().size() == before + 1 && PlaybackController.isPlaying(), 10000);
        // Advances the looper's clock by 15 minutes, half of each episode's 30.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        // 15 × 60000 = 900000 ms, half of 1800000, which the list shows as 50% Played.
        TestApp.runUntil(() -> PlaybackController.getCurrentEpisode().playPosition >= 15 * 60000, 5000);
        // Pauses through the bottom card's play/pause button, as a user would.
        album.getSupportFragmentManager().findFragmentById(R.id.bottom_card).getView().findViewById(R.id.play_pause).performClick();
        TestApp.runUntil(() -> !PlaybackController.isPlaying(), 5000);
    }

    private String title(int n) {
        return server.podcast(ID).getString("collectionName") + " - Episode " + n;
    }

    /** Titles of the played episodes in the database, most recent first. */
    private static List<String> played() {
        List<Episode> episodes;
        try {
            // Copied into a new list so it can be sorted in place.
            episodes = new ArrayList<>(TestApp.onBackground(() -> DatabaseHelper.getInstance().getAllEpisodes()));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Newest play first, matching the order of the screen's groups.
        episodes.sort((a, b) -> Long.compare(b.playTime, a.playTime));
        List<String> titles = new ArrayList<>();
        for (Episode e : episodes) titles.add(e.title);
        return titles;
    }

    /** Headings, episode titles and percent played, as the list shows them. */
    private List<String> shown(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (String t : TestApp.visibleTexts(list)) {
            // Keeps only headings, percentages and this podcast's episode titles, so other texts
            // on a row do not affect the comparison.
            if (t.equals("Today") || t.equals("Yesterday") || t.equals("Earlier") || t.endsWith("% Played")
                    || t.startsWith(server.podcast(ID).getString("collectionName") + " - Episode ")) texts.add(t);
        }
        return texts;
    }

    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestApp.visibleTexts(list.getChildAt(i)).contains(title)) return list.getChildAt(i);
        }
        // Fails at once instead of returning null, since every caller expects the row to be there.
        throw new AssertionError(title + " not listed");
    }

    private static long todayMidnight() {
        // Calendar.getInstance gives the current time in the default time zone; the fields below
        // cut it back to midnight.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private PodcastData catalogPodcast() throws Exception {
        return TestApp.catalogPodcast(ID);
    }
}
