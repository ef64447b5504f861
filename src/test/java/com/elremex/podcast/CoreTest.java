/*
 * Runs two Robolectric tests against the application and its DatabaseHelper. The first checks
 * start-up results and round-trips podcast, episode, search and download rows. The second opens
 * the download screen, stores new rows behind it, and posts event 30000 so the screen shows them.
 * Database calls are made inside TestApp.onBackground blocks, and screen checks wait through
 * TestApp.runUntil.
 */
package com.elremex.podcast;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.elremex.podcast.database.DatabaseHelper;
import com.elremex.podcast.database.Download;
import com.elremex.podcast.database.Episode;
import com.elremex.podcast.database.PodcastEntity;
import com.elremex.podcast.database.SearchEntry;
import com.elremex.podcast.download.DownloadMainActivity;
import com.elremex.podcast.utils.AppPrefs;
import com.elremex.podcast.utils.ObserverRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The app's core under Robolectric: the application's start, the database, the event registry. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final DatabaseHelper db = DatabaseHelper.getInstance();

    @Test
    public void applicationStartsAndDatabaseKeepsRows() throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Expects all three notification channels to be registered once the application exists.
        // assertNotNull uses the channel id as its failure message.
        for (String channel : new String[]{"channel_id_new_episodes", "channel_id_downloading", "channel_id_playing"}) {
            assertNotNull(channel, manager.getNotificationChannel(channel));
        }
        // A fresh test application must still report its first open.
        assertTrue(AppPrefs.isFirstOpen());

        TestApp.onBackground(() -> {
            // With this constructor's order, the arguments set subscriptionTime 1000, toppingTime
            // 0, playCount 5 and subCount 6.
            db.insertPodcasts(new PodcastEntity(900001, null, "Canvas Hour", "Ben Ortiz", "art", "feed", "about", 1000L, 0L, 5L, 6L));
            Episode episode = new Episode("First", 900001);
            episode.episodeId = 1;
            episode.url = "http://host/1.mp3";
            db.updateEpisodes(Collections.singletonList(episode));
            // Twelve searches with a 3 ms pause between them, so each search is stored at a
            // distinct moment and the order checked below can follow them.
            for (int i = 1; i <= 12; i++) {
                db.saveSearch("word" + i);
                Thread.sleep(3);
            }
            Download download = new Download();
            download.podcastId = 900001;
            download.episodeId = 1;
            download.totalLength = 1234;
            db.insertDownloads(download);
            return null;
        });
        assertEquals("Canvas Hour", TestApp.onBackground(() -> db.getPodcast(900001).title));
        assertEquals("http://host/1.mp3", TestApp.onBackground(() -> db.getEpisodesByPodcast(900001).get(0).url));
        List<String> words = new ArrayList<>();
        for (SearchEntry entry : TestApp.onBackground(db::getSearches)) words.add(entry.word);
        // Only ten of the twelve words come back, newest first, from word12 down to word3. word1
        // and word2 are left out.
        assertEquals(Arrays.asList("word12", "word11", "word10", "word9", "word8", "word7", "word6", "word5", "word4", "word3"), words);
        // The (long) cast unboxes the result, so the long overload of assertEquals compares plain
        // numbers.
        assertEquals(1234, (long) TestApp.onBackground(() -> db.getDownload(900001, 1).totalLength));
        TestApp.onBackground(() -> {
            // Removes the podcast's downloads as the list read back, then checks that nothing is
            // left for that podcast.
            db.removeDownloads(db.getDownloadsByPodcast(900001));
            return null;
        });
        assertTrue(TestApp.onBackground(() -> db.getDownloadsByPodcast(900001).isEmpty()));
    }

    @Test
    public void postedEventReachesScreen() throws Exception {
        TestApp.bindPlayerService();
        // The screen starts with one download for podcast 900002 but no podcast row yet, so it has
        // an item to list but no "Observed Show" title.
        Download pending = new Download();
        pending.podcastId = 900002;
        pending.episodeId = 2;
        TestApp.onBackground(() -> {
            db.insertDownloads(pending);
            return null;
        });
        DownloadMainActivity screen = TestApp.open(new Intent(app, DownloadMainActivity.class));
        TestApp.runUntil(() -> screen.getAdapter().getItemCount() > 0, 5000);
        // The title must be absent before the event, so its appearance afterwards can only come
        // from the refresh.
        assertTrue(!TestApp.visibleTexts(screen.getWindow().getDecorView()).contains("Observed Show"));
        TestApp.onBackground(() -> {
            db.insertPodcasts(new PodcastEntity(900002, null, "Observed Show", "Ben Ortiz", "art", "feed", "about", 1000L, 0L, 5L, 6L));
            Download download = new Download();
            download.podcastId = 900002;
            download.episodeId = 1;
            download.complete = true;
            db.insertDownloads(download);
            return null;
        });
        // Posted only after the new rows are stored. The final wait fails if the title does not
        // appear within its limit.
        ObserverRegistry.notifyObservers(30000);
        TestApp.runUntil(() -> TestApp.visibleTexts(screen.getWindow().getDecorView()).contains("Observed Show"), 5000);
    }
}
