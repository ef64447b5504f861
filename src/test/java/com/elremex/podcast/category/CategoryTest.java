/*
 * Drives the category screens end to end against the local test server. From the home screen it
 * opens the category index and a typed category, then a curated block's More list and the Audio
 * Books list, scrolls each to its end, checks the rows and opens an album from a row. A second
 * test opens the curated list screen directly with ids the server partly does not know. Screens
 * opened through the private open helper are kept so tearDown can destroy them. The count of each
 * API name the server received shows how many pages were asked.
 */
package com.elremex.podcast.category;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elremex.podcast.R;
import com.elremex.podcast.TestApp;
import com.elremex.podcast.data.PodcastData;
import com.elremex.podcast.main.MainActivity;
import com.elremex.podcast.main.StartActivity;
import com.elremex.podcast.podcast.PodcastAlbumActivity;
import com.elremex.podcast.server.PodcastServer;
import com.elremex.podcast.utils.AppPrefs;
import com.elremex.podcast.utils.data.DataDefKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest {
    /**
     * Started anew in each setUp; its record of received API names is what received counts.
     */
    private PodcastServer server;
    /**
     * Controllers of every screen opened through open, in opening order; tearDown winds each one
     * down.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Points the app's server setting at this server before any screen loads data.
        server = TestApp.startServer();
        // Screens bind the player service, so its binder must be registered before the first
        // activity is built.
        TestApp.bindPlayerService();
    }

    @After
    public void tearDown() {
        // Left screens unregister their observers, as the system's destroy does.
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        server.stop();
    }

    /** A returning user's home screen, once its category blocks are shown. */
    private MainActivity openHome() throws Exception {
        // Marks the first open as done, so the start screen takes the returning user's path to the
        // home screen.
        AppPrefs.markFirstOpenDone();
        Robolectric.buildActivity(StartActivity.class).setup();
        // Waits up to 15 s for the start screen to launch the next activity, then builds it
        // through open so it is destroyed in tearDown.
        MainActivity main = open(TestApp.runUntilStarted(15000));
        ViewGroup blocks = main.findViewById(R.id.category_container);
        // More than two children in the container is taken as the category blocks having loaded.
        TestApp.runUntil(() -> blocks.getChildCount() > 2, 10000);
        return main;
    }

    @SuppressWarnings("unchecked")
    private <A extends Activity> A open(Intent intent) throws Exception {
        // Unlike TestApp.open, this keeps the controller, so the screen can be paused, stopped and
        // destroyed after the test.
        screens.add(Robolectric.buildActivity((Class<A>) Class.forName(intent.getComponent().getClassName()), intent).setup());
        return (A) screens.get(screens.size() - 1).get();
    }

    /** Opens the screen the click starts. */
    private <A extends Activity> A click(View view) throws Exception {
        view.performClick();
        // Fails with an AssertionError if no activity is started within 5 s.
        return open(TestApp.runUntilStarted(5000));
    }

    private int received(String api) {
        // Counts exact matches in the server's record, so each request under that API name counts
        // once.
        return Collections.frequency(server.received(), api);
    }

    @Test
    public void categoryListsPageToTheEndAndRowsOpenAlbums() throws Exception {
        MainActivity main = openHome();

        // Index -> Technology: a typed list of 35 podcasts, pages of 30 by the server's next start.
        CategoryIndexActivity index = click(main.findViewById(R.id.btn_category));
        CategoryMoreActivity tech = click(index.findViewById(R.id.btn_technology));
        assertEquals("Technology", ((TextView) tech.findViewById(R.id.category_title)).getText().toString());
        RecyclerView list = tech.findViewById(R.id.recycler);
        // After the first page of 30, the adapter reports 31 rows, one more than the page.
        TestApp.runUntil(() -> list.getAdapter().getItemCount() == 31, 10000);
        // Bringing each row into view in turn is what makes the list ask for the next page.
        TestApp.scrollThrough(list, R.id.title);
        // The second page adds the remaining five: 30 + 5 = 35.
        TestApp.runUntil(() -> list.getAdapter().getItemCount() == 35, 10000);
        List<String> titles = TestApp.scrollThrough(list, R.id.title);
        // 35 distinct titles in 35 rows means no podcast repeats across the page boundary.
        assertEquals(35, new HashSet<>(titles).size());
        // An empty string would mean a row had no title view, since scrollThrough records "" then.
        assertTrue(titles.contains("Tech Bytes 33") && !titles.contains(""));
        // One category request per page, two pages.
        assertEquals(2, received("querycategoryapi"));

        // Home's More on the curated block: its ids through queryitemapi, titled by the data file.
        int itemQueries = received("queryitemapi");
        // The first More button inside the block container is the curated block's.
        CategoryMoreActivity featured = click(main.findViewById(R.id.category_container).findViewById(R.id.btn_more));
        assertEquals("Featured", ((TextView) featured.findViewById(R.id.category_title)).getText().toString());
        RecyclerView curated = featured.findViewById(R.id.recycler);
        TestApp.runUntil(() -> curated.getAdapter().getItemCount() == 8, 10000);
        assertEquals(8, new HashSet<>(TestApp.scrollThrough(curated, R.id.title)).size());
        // All eight curated podcasts come from exactly one further item query.
        assertEquals(itemQueries + 1, received("queryitemapi"));

        // Audio Books: the 2018 ids, one page.
        CategoryMoreActivity books = click(main.findViewById(R.id.btn_audiobooks));
        assertEquals("Audio Books", ((TextView) books.findViewById(R.id.category_title)).getText().toString());
        RecyclerView bookList = books.findViewById(R.id.recycler);
        TestApp.runUntil(() -> bookList.getAdapter().getItemCount() == 8, 10000);
        List<String> bookTitles = TestApp.scrollThrough(bookList, R.id.title);

        // A row opens its album.
        bookList.scrollToPosition(0);
        TestApp.runFor(100);
        PodcastAlbumActivity albumScreen = click(bookList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.click));
        PodcastData podcast = (PodcastData) albumScreen.getIntent().getSerializableExtra("podcast");
        // The album receives the clicked row's podcast as its "podcast" extra, so its name matches
        // the row's title.
        assertEquals(bookTitles.get(0), podcast.getCollectionName());
        assertTrue(TestApp.visibleTexts(albumScreen.getWindow().getDecorView()).contains(podcast.getCollectionName()));
    }

    /** A curated page advances by the ids asked, also when the server no longer knows some of them. */
    @Test
    public void curatedListSkipsUnknownIdsWithoutRepeats() throws Exception {
        // The screen is opened directly rather than from the home screen, so the app's data is set
        // up here first.
        DataDefKt.initData(RuntimeEnvironment.getApplication(), true);
        ArrayList<Long> ids = new ArrayList<>();
        // 200041 to 200068 are 28 known ids, followed by two the server does not know and five
        // more known ones: 35 ids in all.
        for (long id = 200041; id <= 200068; id++) ids.add(id);
        ids.addAll(Arrays.asList(299998L, 299999L));
        for (long id = 200069; id <= 200073; id++) ids.add(id);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryMoreActivity.class);
        intent.putExtra("category_id", 1001);
        intent.putExtra("podcast_array", ids);
        CategoryMoreActivity more = open(intent);

        RecyclerView list = more.findViewById(R.id.recycler);
        // The first page asks for the first 30 ids; 28 are found, and the adapter shows 28 + 1 =
        // 29 rows.
        TestApp.runUntil(() -> list.getAdapter().getItemCount() == 29, 10000);
        TestApp.scrollThrough(list, R.id.title);
        // The second page asks for the last five ids, bringing the list to 28 + 5 = 33 podcasts.
        TestApp.runUntil(() -> list.getAdapter().getItemCount() == 33, 10000);
        List<String> titles = TestApp.scrollThrough(list, R.id.title);
        // 33 distinct titles show that skipping the unknown ids repeated no podcast.
        assertEquals(33, new HashSet<>(titles).size());
        // Exactly two item queries: the unknown ids cost no extra request.
        assertEquals(2, received("queryitemapi"));
    }
}
