package com.elremex.podcast.podcast;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elremex.podcast.R;
import com.elremex.podcast.TestApp;
import com.elremex.podcast.database.DatabaseHelper;
import com.elremex.podcast.database.Download;
import com.elremex.podcast.database.PodcastEntity;
import com.elremex.podcast.feed.FeedRepository;
import com.elremex.podcast.feed.FeedResponseConstants;
import com.elremex.podcast.main.MainActivity;
import com.elremex.podcast.main.RecommendSubscribeActivity;
import com.elremex.podcast.main.StartActivity;
import com.elremex.podcast.server.PodcastServer;
import com.elremex.podcast.utils.DownloadUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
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

    /** A new user skips the first-run picks and lands on the home screen with its blocks shown. */
    private MainActivity openHome() throws Exception {
        Robolectric.buildActivity(StartActivity.class).setup();
        RecommendSubscribeActivity picks = TestApp.open(TestApp.runUntilStarted(15000));
        picks.findViewById(R.id.btn_done).performClick();
        MainActivity main = TestApp.open(TestApp.runUntilStarted(5000));
        ViewGroup blocks = main.findViewById(R.id.category_container);
        TestApp.runUntil(() -> blocks.getChildCount() > 2, 10000);
        return main;
    }

    private static RecyclerView episodeList(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.getView().findViewById(R.id.swipe_refresh) != null) return f.getView().findViewById(R.id.recycler);
        }
        throw new AssertionError("no episode list");
    }

    /** The texts of the episode list's rows, from the top, as the user scrolls through it. */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            rows.add(String.join(" | ", TestApp.visibleTexts(list.findViewHolderForAdapterPosition(i).itemView)));
        }
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        return rows;
    }

    /** Opens the album the view starts, through its controller (so Back can end it as the system would). */
    private static ActivityController<PodcastAlbumActivity> openAlbum(View view) throws Exception {
        view.performClick();
        return Robolectric.buildActivity(PodcastAlbumActivity.class, TestApp.runUntilStarted(5000)).setup();
    }

    private static void back(ActivityController<PodcastAlbumActivity> album) {
        album.get().findViewById(R.id.btn_back).performClick();
        assertTrue(album.get().isFinishing());
        album.pause().stop().destroy();
    }

    /**
     * A finger drags the list down from its top and lets go. On a device the spinner's settling
     * animation then calls the refresh listener (through View.onAnimationEnd); Robolectric's view
     * animations never make that call, so it is made here once the layout shows it is refreshing.
     */
    private static void pullDown(SwipeRefreshLayout swipe) throws Exception {
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 40; y <= 640; y += 40) swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 640, 0));
        assertTrue("the pull starts the spinner", swipe.isRefreshing());
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    private static int storedEpisodes(long id) throws Exception {
        return TestApp.onBackground(() -> DatabaseHelper.getInstance().getEpisodesByPodcast(id)).size();
    }

    @Test
    public void albumShowsTheFeedKeepsItsOrderRefreshesAndSubscribes() throws Exception {
        MainActivity main = openHome();
        View tile = main.findViewById(R.id.category_container).findViewById(R.id.category_item1);
        String title = ((TextView) tile.findViewById(R.id.item_title)).getText().toString();
        ActivityController<PodcastAlbumActivity> controller = openAlbum(tile);
        PodcastAlbumActivity album = controller.get();
        long id = album.podcastData.getTrackId();
        JSONObject served = server.podcast(id);
        long subscribers = served.getLongValue("subCount");

        // Header: artwork (and its blur), title, author, counts; intro: the description's HTML rendered.
        TestApp.runUntil(() -> ((ImageView) album.findViewById(R.id.img_icon)).getDrawable() != null, 10000);
        assertNotNull(((ImageView) album.findViewById(R.id.background_image)).getDrawable());
        assertEquals(title, text(album, R.id.txt_title));
        assertEquals(served.getString("artistName"), text(album, R.id.txt_author));
        // The replacement's play counts of the Featured podcasts 200001 to 200008, as the header shows them.
        String[] plays = {"2.8K", "495", "3.1K", "4.3K", "804", "672", "4.6K", "4.7K"};
        assertEquals(plays[(int) (id - 200001)], text(album, R.id.play_count));
        assertEquals(String.valueOf(subscribers), text(album, R.id.subscribe_count));
        String intro = ((TextView) album.findViewById(R.id.txt_intro)).getText().toString();
        assertTrue(intro, intro.startsWith(title + " by " + served.getString("artistName")) && !intro.contains("<"));

        // Episodes: the feed's items, newest first, under a header with their count.
        RecyclerView list = episodeList(album);
        TestApp.runUntil(() -> album.findViewById(R.id.btn_subscribe).isEnabled(), 10000);
        int count = served.getIntValue("episodes");
        List<String> rows = rows(list);
        assertEquals(count + " episodes | sort down | Download all", rows.get(0));
        assertTrue(rows.get(1), rows.get(1).startsWith(title + " - Episode " + count + " | "));
        assertTrue(rows.get(count), rows.get(count).startsWith(title + " - Episode 1 | "));
        assertEquals(count, storedEpisodes(id));

        // Flip the order, leave and come back: the album opens oldest first. Meanwhile another podcast's episode
        // with the id of Episode 1 here (0) was downloaded: Episode 1 still shows its download button.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_sort).performClick();
        TestApp.runUntil(() -> rows(list).get(1).startsWith(title + " - Episode 1 | "), 5000);
        back(controller);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File otherFile = new File(DownloadUtils.INSTANCE.getDownloadDir(), (id + 1) + "/0");
        otherFile.getParentFile().mkdirs();
        assertTrue(otherFile.createNewFile());
        Download otherDownload = new Download();
        otherDownload.podcastId = id + 1;
        otherDownload.complete = true;
        TestApp.onBackground(() -> {
            DatabaseHelper.getInstance().insertDownloads(otherDownload);
            return null;
        });
        controller = openAlbum(tile);
        PodcastAlbumActivity again = controller.get();
        RecyclerView list2 = episodeList(again);
        TestApp.runUntil(() -> again.findViewById(R.id.btn_subscribe).isEnabled(), 10000);
        rows = rows(list2);
        assertEquals(count + " episodes | sort up | Download all", rows.get(0));
        assertTrue(rows.get(1), rows.get(1).startsWith(title + " - Episode 1 | "));
        assertEquals(View.VISIBLE, list2.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_download).getVisibility());

        // Pull to refresh: the feed has not changed (the replacement answers 304), nothing doubles.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list2.getParent();
        pullDown(swipe);
        TestApp.runUntil(() -> !swipe.isRefreshing(), 10000);
        assertEquals(rows, rows(list2));
        assertEquals(count, storedEpisodes(id));
        PodcastEntity stored = TestApp.onBackground(() -> DatabaseHelper.getInstance().getPodcast(id));
        assertEquals(title, stored.title);
        // A feed the server does not have (404) comes back as a failed fetch, not as feed text.
        assertEquals(FeedResponseConstants.exceptionResponse,
                TestApp.onBackground(() -> FeedRepository.fetchFeed(1, server.baseUrl() + "/feed/1.xml").blockingFirst().getFirst()));

        // A new episode on the feed: the next pull adds just that one.
        server.publishEpisode(id);
        pullDown(swipe);
        TestApp.runUntil(() -> !swipe.isRefreshing() && list2.getAdapter().getItemCount() == count + 2, 10000);
        rows = rows(list2);
        assertEquals((count + 1) + " episodes | sort up | Download all", rows.get(0));
        assertTrue(rows.get(count + 1), rows.get(count + 1).startsWith(title + " - Episode " + (count + 1) + " | "));
        assertEquals(count + 1, storedEpisodes(id));

        // Subscribe: the replacement counts it, and it appears in Subscribed.
        again.findViewById(R.id.btn_subscribe).performClick();
        TestApp.runUntil(() -> server.podcast(id).getLongValue("subCount") == subscribers + 1, 10000);
        Activity subscribed = TestApp.open(openFrom(main, R.id.btn_subscribe));
        RecyclerView subscriptions = subscribed.findViewById(R.id.recycler);
        TestApp.runUntil(() -> TestApp.visibleTexts(subscriptions).contains(title), 5000);
        assertFalse(subscribed.findViewById(R.id.layout_no_subscription).isShown());

        // Unsubscribe on the album: the replacement counts it, and Subscribed shows the discover panel.
        again.findViewById(R.id.btn_subscribe).performClick();
        TestApp.runUntil(() -> server.podcast(id).getLongValue("subCount") == subscribers, 10000);
        TestApp.runUntil(() -> subscribed.findViewById(R.id.layout_no_subscription).isShown(), 5000);
        assertEquals(0, TestApp.onBackground(() -> DatabaseHelper.getInstance().getPodcast(id)).subscriptionTime);
        back(controller);
    }

    private static Intent openFrom(Activity activity, int button) throws Exception {
        activity.findViewById(button).performClick();
        return TestApp.runUntilStarted(5000);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
