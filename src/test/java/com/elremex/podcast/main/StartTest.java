/*
 * Checks the start path across two launches in one test. The first launch reads the data file
 * shipped with the app, asks the server for its version, opens the picks screen and stores the
 * newer file the server sends. The second launch reads the stored file and opens the home screen
 * with the extra category. App state carries over from the first start to the second, so their
 * order matters. Last, a corrupt stored file is written to show the splash still hands over.
 */
package com.elremex.podcast.main;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elremex.podcast.R;
import com.elremex.podcast.TestApp;
import com.elremex.podcast.server.PodcastServer;
import com.elremex.podcast.utils.AppPrefs;
import com.elremex.podcast.utils.data.DataDefKt;
import com.elremex.podcast.utils.data.PodcastCategoryData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start path: the splash, the data-file update, then the first-run picks or the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Application app = RuntimeEnvironment.getApplication();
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

    private Intent start() throws Exception {
        // Drops intents started earlier so the one returned belongs to this start.
        shadowOf(app).clearNextStartedActivities();
        Robolectric.buildActivity(StartActivity.class).setup();
        return TestApp.runUntilStarted(15000);
    }

    private static List<String> categoryNames() {
        List<String> names = new ArrayList<>();
        // Names in list order, so the assertions also fix the order of the categories.
        for (PodcastCategoryData category : DataDefKt.getCategoryDataList()) names.add(category.getName());
        return names;
    }

    @Test
    public void secondStartShowsHomeWithUpdatedData() throws Exception {
        // First start: the shipped data file, the picks screen, the server's newer data file stored.
        Intent first = start();
        // The first-open flag is still set, so the splash goes to the picks screen.
        assertEquals(RecommendSubscribeActivity.class.getName(), first.getComponent().getClassName());
        // When the picks screen starts, only the version request has reached the server.
        assertEquals(Collections.singletonList("getserverversion"), server.received());
        assertEquals(Arrays.asList("Featured", "Technology", "Comedy", "News & Politics"), categoryNames());
        // The download ends after the hand-over, so the stored version is polled until it reads 2.
        TestApp.runUntil(() -> AppPrefs.getServerVersion() == 2, 10000);
        // The stored copy must match the server's file byte for byte; the stubs.dir system
        // property names its folder, with "stubs" as the default.
        assertArrayEquals(Files.readAllBytes(new File(System.getProperty("stubs.dir", "stubs"), "podcast_item.bin").toPath()),
                Files.readAllBytes(new File(app.getFilesDir(), "podcast_item.bin").toPath()));
        // Opening the picks screen clears the first-open flag, so the next start goes to the home
        // screen.
        TestApp.open(first);
        assertFalse(AppPrefs.isFirstOpen());

        // Second start: the stored file is read, the server has nothing newer, the home screen opens.
        Intent second = start();
        assertEquals(MainActivity.class.getName(), second.getComponent().getClassName());
        assertEquals(Arrays.asList("Featured", "Technology", "Comedy", "News & Politics", "Arts"), categoryNames());

        MainActivity home = TestApp.open(second);
        ViewGroup blocks = home.findViewById(R.id.category_container);
        // Six children: five categories plus the banner place, leaving Arts as child 5.
        TestApp.runUntil(() -> blocks.getChildCount() == 6, 10000);
        View arts = blocks.getChildAt(5);
        assertEquals("Arts", ((TextView) arts.findViewById(R.id.category_title)).getText().toString());
        List<String> titles = TestApp.visibleTexts(arts);
        System.out.println("home screen, Arts block: " + titles);
        // The Arts block must show the titles of podcasts 200001 and 200002.
        assertTrue(titles.toString(), titles.containsAll(Arrays.asList(server.podcast(200001).getString("collectionName"),
                server.podcast(200002).getString("collectionName"))));

        // A corrupt stored data file: the splash still hands over.
        Files.write(new File(app.getFilesDir(), "podcast_item.bin").toPath(), "corrupt".getBytes());
        // A file that cannot be read must not stop the hand-over to the home screen.
        assertEquals(MainActivity.class.getName(), start().getComponent().getClassName());
    }
}
