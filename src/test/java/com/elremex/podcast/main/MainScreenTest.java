/*
 * Drives the home screen under Robolectric against a server started for each test. Each test
 * launches the splash as a returning user and waits for it to hand over to the home screen. It
 * then checks the category blocks, their tiles and artwork, the refresh and More buttons, and the
 * navigation buttons, and finally stops the server to check the retry path. Helpers map tile
 * titles back to catalog ids by scanning the server's podcasts upward from 200001, and compare
 * tile artwork with a colour computed from the id. setUp must run before launch, because the
 * server, the bound player service and the first-open flag decide where the splash goes.
 */
package com.elremex.podcast.main;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elremex.podcast.R;
import com.elremex.podcast.TestApp;
import com.elremex.podcast.category.CategoryIndexActivity;
import com.elremex.podcast.category.CategoryMoreActivity;
import com.elremex.podcast.data.PodcastData;
import com.elremex.podcast.download.DownloadMainActivity;
import com.elremex.podcast.history.HistoryActivity;
import com.elremex.podcast.podcast.PodcastAlbumActivity;
import com.elremex.podcast.search.SearchActivity;
import com.elremex.podcast.server.PodcastServer;
import com.elremex.podcast.settings.SettingsActivity;
import com.elremex.podcast.subscription.SubscribedActivity;
import com.elremex.podcast.utils.AppPrefs;
import com.elremex.podcast.utils.data.DataDefKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {
    /**
     * The six tile slots of a category block, in slot order; titles() reads them in this order.
     */
    private static final int[] TILES = {R.id.category_item1, R.id.category_item2, R.id.category_item3,
            R.id.category_item4, R.id.category_item5, R.id.category_item6};
    private final Application app = RuntimeEnvironment.getApplication();
    private PodcastServer server;

    @Before
    public void setUp() throws Exception {
        // Started before any activity so the splash's requests reach it; the test replaces this
        // field after stopping the server mid-test, so tearDown stops whichever instance is
        // current.
        server = TestApp.startServer();
        TestApp.bindPlayerService();
        // With the first open marked done, the splash hands over to the home screen instead of the
        // first-run picks.
        AppPrefs.markFirstOpenDone();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A returning user's start: the splash hands over to the home screen. */
    private MainActivity launch() throws Exception {
        // Dropping intents started earlier makes runUntilStarted return the one this launch
        // starts, not a leftover.
        shadowOf(app).clearNextStartedActivities();
        Robolectric.buildActivity(StartActivity.class).setup();
        // Waits up to 15 s for the splash to start its next screen, then opens that screen from
        // the intent.
        return TestApp.open(TestApp.runUntilStarted(15000));
    }

    /** Clicks the view and returns the intent of the screen it starts. */
    private Intent click(View view) throws Exception {
        shadowOf(app).clearNextStartedActivities();
        view.performClick();
        return TestApp.runUntilStarted(5000);
    }

    private long idOf(String title) {
        // Walks ids upward from 200001 until the server has no podcast for an id, so a gap in the
        // ids ends the search early; the first match wins, and an unknown title fails the test.
        for (long id = 200001; server.podcast(id) != null; id++) {
            if (server.podcast(id).getString("collectionName").equals(title)) return id;
        }
        throw new AssertionError("no podcast " + title);
    }

    private static List<String> titles(View block) {
        List<String> titles = new ArrayList<>();
        for (int tile : TILES) titles.add(((TextView) block.findViewById(tile).findViewById(R.id.item_title)).getText().toString());
        return titles;
    }

    /** The tile shows the replacement's artwork: the solid colour it draws for this podcast. */
    private static boolean showsArtwork(View tile, long id) {
        Drawable drawable = ((ImageView) tile.findViewById(R.id.item_image)).getDrawable();
        if (!(drawable instanceof BitmapDrawable)) return false;
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // Only the centre pixel is sampled, so an image whose centre differs in colour counts as
        // no artwork.
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // Example: id 200001 gives 200001 % 12 = 9, so hue 9/12 = 0.75, at saturation 0.6 and
        // brightness 0.85.
        int expected = java.awt.Color.HSBtoRGB((id % 12) / 12f, 0.6f, 0.85f);
        // Shifts 0, 8 and 16 compare the blue, green and red channels; each may differ by up to 8,
        // and alpha is not compared.
        for (int shift = 0; shift <= 16; shift += 8) {
            if (Math.abs((pixel >> shift & 0xff) - (expected >> shift & 0xff)) > 8) return false;
        }
        return true;
    }

    /**
     * Inclusive at both ends: ids(200001, 200008) holds eight ids.
     */
    private static List<Long> ids(long first, long last) {
        List<Long> ids = new ArrayList<>();
        for (long id = first; id <= last; id++) ids.add(id);
        return ids;
    }

    @Test
    public void homeScreenShowsBlocksOpensScreensAndRetries() throws Exception {
        MainActivity home = launch();
        ViewGroup blocks = home.findViewById(R.id.category_container);
        // Five children: the four category blocks plus the banner place.
        TestApp.runUntil(() -> blocks.getChildCount() == 5, 10000);
        assertEquals(View.GONE, home.findViewById(R.id.progress_view).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.btn_retry).getVisibility());

        // One block per category of the data file, the banner place after the first.
        String[] names = {"Featured", "Technology", "Comedy", "News & Politics"};
        Map<String, List<Long>> categoryIds = new HashMap<>();
        // Category c owns eight consecutive ids: c = 1, Technology, gets 200009 to 200016.
        for (int c = 0; c < 4; c++) categoryIds.put(names[c], ids(200001 + 8 * c, 200008 + 8 * c));
        assertTrue(blocks.getChildAt(1).findViewById(R.id.adView) != null);
        for (int c = 0; c < 4; c++) {
            // Child 1 is the banner place, so every category after the first moves down one child:
            // c = 2 maps to child 3.
            View block = blocks.getChildAt(c == 0 ? 0 : c + 1);
            assertEquals(names[c], ((TextView) block.findViewById(R.id.category_title)).getText().toString());
            for (int tile : TILES) {
                View view = block.findViewById(tile);
                long id = idOf(((TextView) view.findViewById(R.id.item_title)).getText().toString());
                assertTrue(names[c] + " shows " + id, categoryIds.get(names[c]).contains(id));
                assertEquals(server.podcast(id).getString("artistName"), ((TextView) view.findViewById(R.id.item_author)).getText().toString());
                // Artwork arrives asynchronously, so each tile is polled instead of checked once.
                TestApp.runUntil(() -> showsArtwork(view, id), 10000);
            }
        }

        // Another batch changes the tiles of that block.
        View featured = blocks.getChildAt(0);
        List<String> before = titles(featured);
        // Counts the queryitemapi requests made so far, so the refresh can be shown to add exactly
        // one.
        int queries = Collections.frequency(server.received(), "queryitemapi");
        featured.findViewById(R.id.btn_refresh).performClick();
        // Waits for the titles to change; a refresh that happened to return the same six titles
        // would time out here.
        TestApp.runUntil(() -> !titles(featured).equals(before), 10000);
        assertEquals(queries + 1, Collections.frequency(server.received(), "queryitemapi"));
        for (String title : titles(featured)) assertTrue(categoryIds.get("Featured").contains(idOf(title)));

        // More: the curated category passes its id and all its ids, a typed one its type.
        Intent more = click(featured.findViewById(R.id.btn_more));
        // 1001 and the eight Featured ids are the values the curated block passes on.
        assertEquals(1001, more.getIntExtra("category_id", 0));
        assertEquals(categoryIds.get("Featured"), more.getSerializableExtra("podcast_array"));
        // Child 2 is Technology, because the banner place sits at child 1.
        more = click(blocks.getChildAt(2).findViewById(R.id.btn_more));
        assertEquals(CategoryMoreActivity.class.getName(), more.getComponent().getClassName());
        assertEquals(16, more.getIntExtra("category_type", 0));

        // A tile opens that podcast's album.
        View tile = featured.findViewById(R.id.category_item3);
        String title = ((TextView) tile.findViewById(R.id.item_title)).getText().toString();
        Intent album = click(tile);
        assertEquals(idOf(title), ((PodcastData) album.getSerializableExtra("podcast")).getTrackId());
        Activity albumScreen = TestApp.open(album);
        assertTrue(albumScreen instanceof PodcastAlbumActivity);
        assertTrue(TestApp.visibleTexts(albumScreen.getWindow().getDecorView()).contains(title));

        // Each button opens its screen.
        Object[][] buttons = {{R.id.btn_history, HistoryActivity.class}, {R.id.btn_setting, SettingsActivity.class},
                {R.id.btn_search, SearchActivity.class}, {R.id.btn_subscribe, SubscribedActivity.class},
                {R.id.btn_category, CategoryIndexActivity.class}, {R.id.btn_download, DownloadMainActivity.class},
                {R.id.btn_audiobooks, CategoryMoreActivity.class}};
        // Keeps the last button's intent; the audiobooks button is last in the table, so the
        // checks after the loop read its extras.
        Intent opened = null;
        for (Object[] button : buttons) {
            opened = click(home.findViewById((Integer) button[0]));
            Activity screen = TestApp.open(opened);
            assertEquals(button[1], screen.getClass());
        }
        // The audiobooks screen gets type 2018 and ids 200033 to 200040, the eight ids that follow
        // the News & Politics range.
        assertEquals(2018, opened.getIntExtra("category_type", 0));
        assertEquals(ids(200033, 200040), opened.getSerializableExtra("podcast_array"));

        // Retry appears while the replacement is stopped, and reloads once it is back.
        server.stop();
        // With the server stopped, the splash still hands over, but the home screen's load fails,
        // so the container stays empty and retry shows.
        MainActivity offline = launch();
        View retry = offline.findViewById(R.id.btn_retry);
        TestApp.runUntil(() -> retry.isShown(), 10000);
        assertEquals(View.GONE, offline.findViewById(R.id.progress_view).getVisibility());
        ViewGroup empty = offline.findViewById(R.id.category_container);
        assertEquals(0, empty.getChildCount());
        // A fresh instance; its request list starts empty, which the last assertion depends on.
        server = TestApp.startServer();
        retry.performClick();
        // Progress shows and retry hides as soon as the click runs, before the reload finishes.
        assertEquals(View.VISIBLE, offline.findViewById(R.id.progress_view).getVisibility());
        assertEquals(View.GONE, retry.getVisibility());
        // This start reads the data file the first one downloaded: one block per category, and the banner.
        int count = DataDefKt.getCategoryDataList().size() + 1;
        // Counted from the list the app now holds, since the downloaded file can hold more
        // categories than the five blocks of the first launch.
        TestApp.runUntil(() -> empty.getChildCount() == count, 10000);
        assertEquals(View.GONE, offline.findViewById(R.id.progress_view).getVisibility());
        // The retry's single catalog query is the only request the new server receives.
        assertEquals(Collections.singletonList("queryitemapi"), server.received());
    }
}
