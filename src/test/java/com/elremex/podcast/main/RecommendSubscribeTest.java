/*
 * Runs the first-run path from the splash to the recommended-picks screen, then subscribes a page
 * with one tile deselected. It then refreshes to a short last page and finishes to the home
 * screen. Afterwards it checks the database rows, the server's subscriber counts and the stored
 * episodes. Titles are mapped back to ids through idsByTitle, and subscriber counts read before
 * and after show which podcasts were subscribed. setUp leaves the first-open flag unset, so the
 * splash goes to the picks screen.
 */
package com.elremex.podcast.main;

import android.view.View;
import android.widget.TextView;

import com.elremex.podcast.R;
import com.elremex.podcast.TestApp;
import com.elremex.podcast.database.DatabaseHelper;
import com.elremex.podcast.database.PodcastEntity;
import com.elremex.podcast.server.PodcastServer;
import com.elremex.podcast.subscription.SubscriptionManager;
import com.elremex.podcast.utils.AppPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RecommendSubscribeTest {
    /**
     * Tile slots of the recommend layout, in slot order.
     */
    private static final int[] TILES = {R.id.category_item1, R.id.category_item2, R.id.category_item3,
            R.id.category_item4, R.id.category_item5, R.id.category_item6};
    private PodcastServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        TestApp.bindPlayerService();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The titles of the tiles shown, in slot order. */
    private static List<String> shownTitles(RecommendSubscribeActivity picks) {
        List<String> titles = new ArrayList<>();
        for (int id : TILES) {
            View tile = picks.findViewById(R.id.layout_recommend).findViewById(id);
            // Hidden slots are skipped, so a short page yields fewer titles than slots.
            if (tile.isShown()) titles.add(((TextView) tile.findViewById(R.id.item_title)).getText().toString());
        }
        return titles;
    }

    /** The catalog ids of the given podcast titles. */
    private Map<String, Long> idsByTitle() {
        Map<String, Long> ids = new HashMap<>();
        // Scans the fixed range 200001 to 200073 and skips ids the server lacks; if two podcasts
        // share a title, the later id wins.
        for (long id = 200001; id <= 200073; id++) {
            if (server.podcast(id) != null) ids.put(server.podcast(id).getString("collectionName"), id);
        }
        return ids;
    }

    private long subCount(long id) {
        return server.podcast(id).getLongValue("subCount");
    }

    @Test
    public void firstRunPicksSubscribeTheSelectedAndOpenTheHomeScreen() throws Exception {
        Robolectric.buildActivity(StartActivity.class).setup();
        RecommendSubscribeActivity picks = TestApp.open(TestApp.runUntilStarted(15000));
        assertFalse("the next start goes to the home screen", AppPrefs.isFirstOpen());
        // Tiles can be visible before their titles are bound, so this also waits for every title
        // to be non-empty.
        TestApp.runUntil(() -> shownTitles(picks).size() == 6 && !shownTitles(picks).contains(""), 10000);
        List<String> page1 = shownTitles(picks);
        Map<String, Long> ids = idsByTitle();
        Map<Long, Long> countsBefore = new HashMap<>();
        // Every podcast's subscriber count before any action, the baseline for the per-title
        // deltas checked at the end.
        for (long id : ids.values()) countsBefore.put(id, subCount(id));
        TextView done = picks.findViewById(R.id.btn_done);
        assertEquals("Skip", done.getText().toString());

        // Every tile starts selected; tapping the second one deselects it.
        View second = picks.findViewById(R.id.category_item2);
        // Every tile starts selected, so the selected mark on the second tile shows before the
        // click.
        assertEquals(View.VISIBLE, second.findViewById(R.id.img_selected).getVisibility());
        second.performClick();
        assertEquals(View.GONE, second.findViewById(R.id.img_selected).getVisibility());

        picks.findViewById(R.id.btn_subscribe).performClick();
        // Waits for both the new page and a higher server count for the first title, so the
        // subscribe request has completed before the checks.
        TestApp.runUntil(() -> !shownTitles(picks).equals(page1) && subCount(ids.get(page1.get(0))) > countsBefore.get(ids.get(page1.get(0))), 10000);
        assertEquals("Done", done.getText().toString());
        List<String> page2 = shownTitles(picks);
        assertEquals(6, page2.size());
        assertTrue("a new page starts all selected", picks.findViewById(R.id.category_item2).findViewById(R.id.img_selected).isShown());

        // Refresh to the short last page: three tiles, the empty slots show no old tile.
        picks.findViewById(R.id.btn_refresh).performClick();
        // Read right after the click without waiting, so the refresh must change the page within
        // the click.
        List<String> page3 = shownTitles(picks);
        assertEquals(3, page3.size());
        assertTrue(Collections.disjoint(page3, page2));
        // INVISIBLE rather than GONE, so the empty slots keep their place in the layout.
        assertEquals(View.INVISIBLE, picks.findViewById(R.id.category_item4).getVisibility());
        assertEquals(View.INVISIBLE, picks.findViewById(R.id.btn_refresh).getVisibility());

        // Finishing the picks screen starts the home screen and finishes the picks activity.
        done.performClick();
        MainActivity home = TestApp.open(TestApp.runUntilStarted(5000));
        assertTrue(picks.isFinishing());
        // The home screen's progress view going away marks its load as finished.
        TestApp.runUntil(() -> home.findViewById(R.id.progress_view).getVisibility() == View.GONE, 10000);

        List<String> subscribed = new ArrayList<>(page1);
        // Index 1 is the second tile, the one deselected before subscribing.
        subscribed.remove(1);
        List<PodcastEntity> rows = TestApp.onBackground(() -> DatabaseHelper.getInstance().getAllPodcasts());
        HashSet<Long> rowIds = new HashSet<>();
        for (PodcastEntity row : rows) {
            rowIds.add(row.podcastId);
            // Each stored row must carry a positive subscription time.
            assertTrue(row.subscriptionTime > 0);
        }
        for (String title : subscribed) assertTrue(title, rowIds.contains(ids.get(title)));
        assertFalse("the deselected one", rowIds.contains(ids.get(page1.get(1))));
        for (String title : page1) {
            long id = ids.get(title);
            // A subscribed title's count rises by exactly one; the deselected second title's stays
            // at its baseline.
            assertEquals(title, countsBefore.get(id) + (subscribed.contains(title) ? 1 : 0), subCount(id));
        }
        // Page two was shown after subscribing but never subscribed, so its counts must be
        // unchanged.
        for (String title : page2) assertEquals(title, (long) countsBefore.get(ids.get(title)), subCount(ids.get(title)));
        // The whole page goes to the server in one request.
        assertEquals(1, Collections.frequency(server.received(), "subscribeorplayapi"));
        // The subscription refresh has fetched the subscribed podcasts' feeds and stored their episodes.
        TestApp.runUntil(() -> !SubscriptionManager.INSTANCE.getUnreadEpisodes().isEmpty(), 10000);
        long first = ids.get(page1.get(0));
        // The first subscribed podcast has episodes stored in the database, read on a background
        // thread.
        assertFalse(TestApp.onBackground(() -> DatabaseHelper.getInstance().getEpisodesByPodcast(first)).isEmpty());
    }
}
