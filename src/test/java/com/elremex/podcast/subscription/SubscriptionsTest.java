/*
 * Drives the app end to end under Robolectric against the in-process PodcastServer. A first run
 * subscribes to two recommended podcasts, then the server publishes new episodes and a simulated
 * restart must notify them. The Subscribed screen's badges, sort, pin, clear and unsubscribe are
 * then checked on screen, in preferences, in the database and in the server's counters. Screens
 * are opened from the intents the app starts, through controllers kept in screens, so restart can
 * destroy them, clear SubscriptionManager's memory and relaunch from StartActivity. The row
 * helpers turn attached list rows into strings such as "Title [3] top", so assertions compare
 * plain lists. Each step reads the subscriptions, pins and counters that the earlier steps left,
 * so their order matters.
 */
package com.elremex.podcast.subscription;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elremex.podcast.R;
import com.elremex.podcast.TestApp;
import com.elremex.podcast.database.DatabaseHelper;
import com.elremex.podcast.database.PodcastEntity;
import com.elremex.podcast.main.MainActivity;
import com.elremex.podcast.main.RecommendSubscribeActivity;
import com.elremex.podcast.main.StartActivity;
import com.elremex.podcast.server.PodcastServer;
import com.elremex.podcast.utils.AppPrefs;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionsTest {
    /**
     * Started fresh for each test in setUp and stopped in tearDown. Its catalog is the source for
     * idOf and for the subCount values that subscribe and unsubscribe calls change.
     */
    private PodcastServer server;
    private NotificationManager notifications;
    /**
     * Holds only screens opened through open. Controllers built directly, such as the
     * StartActivity ones, are not kept here, so restart does not destroy them.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        TestApp.bindPlayerService();
        // The shadow of this manager is what the test polls for posted notifications, and
        // cancelAll on it empties that record.
        notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the screen an intent names through its controller, so a restart can end it as the system would. */
    @SuppressWarnings("unchecked")
    private <A extends Activity> A open(Intent intent) throws Exception {
        // The screen class comes from the intent's component name, and setup() takes it through
        // create, start and resume. The unchecked cast lets the caller's variable type pick A, so
        // a wrong expectation fails with a ClassCastException at the assignment.
        ActivityController<A> screen = Robolectric.buildActivity((Class<A>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        screens.add(screen);
        return screen.get();
    }

    private <A extends Activity> A click(View view) throws Exception {
        view.performClick();
        // The click must start a screen within the 5000 ms given to started; that screen is opened
        // and returned.
        return open(started(5000));
    }

    /** The next screen the app starts (the home screen's storage permission request is the system's, not a screen). */
    private static Intent started(long timeoutMillis) throws Exception {
        return TestApp.runUntil(() -> {
            // getNextStartedActivity removes each intent it returns. Returning null for an intent
            // with no component makes runUntil poll again, and the next poll then sees the intent
            // after it.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next == null || next.getComponent() == null ? null : next;
        }, timeoutMillis);
    }

    /**
     * The process ends (its screens and memory go) and the app starts again from its launcher, as
     * the app joins the pieces: PodcastApplication.onCreate starts SubscriptionManager when it is
     * not the first run, then the splash hands over to the home screen.
     */
    private MainActivity restart() throws Exception {
        // Lifecycle order pause, stop, destroy, as the system ends a running screen.
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        screens.clear();
        // Emptying both in-memory collections stands for the process memory that a real restart
        // loses.
        SubscriptionManager.INSTANCE.getPodcasts().clear();
        SubscriptionManager.INSTANCE.getNewEpisodeMap().clear();
        // Guarantees the restart takes the not-first-run path, which needs the first run to have
        // finished on the picks screen.
        assertFalse(AppPrefs.isFirstOpen());
        SubscriptionManager.INSTANCE.init();
        Robolectric.buildActivity(StartActivity.class).setup();
        // The splash's next screen is taken to be the home screen; 15000 ms leaves room for the
        // splash.
        return open(started(15000));
    }

    private long idOf(String title) {
        // Scans catalog ids 200001 to 200073 inclusive for an exact collectionName match; with no
        // match the AssertionError names the title.
        for (long id = 200001; id <= 200073; id++) {
            if (title.equals(server.podcast(id).getString("collectionName"))) return id;
        }
        throw new AssertionError(title);
    }

    private long subCount(long id) {
        // A live server counter: subscribeorplayapi raises it by one per id and unsubscribeapi
        // lowers it, never below 0.
        return server.podcast(id).getLongValue("subCount");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static RecyclerView list(Activity subscribed, Class<?> tab) {
        // Returns the recycler of the first fragment of that class among the activity's support
        // fragments, or fails naming the class.
        for (Fragment f : ((FragmentActivity) subscribed).getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) return f.getView().findViewById(R.id.recycler);
        }
        throw new AssertionError(tab);
    }

    /** Per row of the Subscribed list: title, the badge ("" when hidden) and the pin tag. */
    private static List<String> subscriptions(Activity subscribed) {
        RecyclerView list = list(subscribed, SubscriptionFragment.class);
        List<String> rows = new ArrayList<>();
        // Reads only rows currently attached to the RecyclerView, skipping children without a
        // title view. Example: badge "3" shown and pin tag shown gives "X [3] top"; badge hidden
        // and no tag gives "X []".
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.title) == null) continue;
            rows.add(text(row, R.id.title) + " [" + (row.findViewById(R.id.txt_corner).isShown() ? text(row, R.id.txt_corner) : "")
                    + "]" + (row.findViewById(R.id.txt_topping).isShown() ? " top" : ""));
        }
        return rows;
    }

    /** The titles the new-episodes tab lists, from the top. */
    private static List<String> newEpisodes(Activity subscribed) throws Exception {
        return TestApp.scrollThrough(list(subscribed, NewEpisodesFragment.class), R.id.title);
    }

    private View row(Activity subscribed, String title) {
        RecyclerView list = list(subscribed, SubscriptionFragment.class);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The first attached row whose title equals the given one exactly.
            if (row.findViewById(R.id.title) != null && title.equals(text(row, R.id.title))) return row;
        }
        throw new AssertionError(title);
    }

    @Test
    public void startNotifiesNewEpisodesAndSubscribedSortsPinsClearsAndUnsubscribes() throws Exception {
        // First run: keep the first two picks, subscribe, go on to the home screen.
        Robolectric.buildActivity(StartActivity.class).setup();
        RecommendSubscribeActivity picks = open(started(15000));
        // Waits until the picks have loaded, judged by the second item having a title.
        TestApp.runUntil(() -> text(picks.findViewById(R.id.category_item2), R.id.item_title).length() > 0, 10000);
        String a = text(picks.findViewById(R.id.category_item1), R.id.item_title);
        String b = text(picks.findViewById(R.id.category_item2), R.id.item_title);
        // Relies on all six items starting picked, so clicking four leaves a and b. The later
        // assertion that there are exactly two rows checks this.
        for (int item : new int[]{R.id.category_item3, R.id.category_item4, R.id.category_item5, R.id.category_item6}) {
            picks.findViewById(item).performClick();
        }
        picks.findViewById(R.id.btn_subscribe).performClick();
        // The Done label marks that subscribing has finished, so the next click leaves the first
        // run.
        TestApp.runUntil(() -> text(picks.getWindow().getDecorView(), R.id.btn_done).equals("Done"), 10000);
        click(picks.findViewById(R.id.btn_done));
        long idA = idOf(a), idB = idOf(b);
        // The start's feed refresh stores their episodes; the user dismisses what it notified.
        TestApp.runUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty(), 15000);
        notifications.cancelAll();

        // Both feeds gain an episode; the next start notifies it.
        server.publishEpisode(idA);
        server.publishEpisode(idB);
        // The feed numbers episodes from 1 to the count of episode times. publishEpisode adds a
        // time without changing the catalog's "episodes" field, so the new episode is that field
        // plus 1: with 12 episodes it is "Title - Episode 13".
        String newA = a + " - Episode " + (server.podcast(idA).getIntValue("episodes") + 1);
        String newB = b + " - Episode " + (server.podcast(idB).getIntValue("episodes") + 1);
        restart();
        // Waits for the notification posted under id 10 after the restart's refresh.
        Notification notice = TestApp.runUntil(() -> shadowOf(notifications).getNotification(10), 15000);
        String noticeTitle = String.valueOf(notice.extras.getCharSequence(Notification.EXTRA_TITLE));
        // Both feeds have news, so either title is accepted.
        assertTrue(noticeTitle, noticeTitle.equals(a) || noticeTitle.equals(b));

        // Tapping it opens Subscribed on the new-episodes tab, the new ones on top.
        notice.contentIntent.send();
        Activity subscribed = open(started(5000));
        // Page 1 of the pager is the new-episodes tab.
        assertEquals(1, ((ViewPager) subscribed.findViewById(R.id.viewpager)).getCurrentItem());
        // More than two items means the two new episodes plus at least one older one.
        TestApp.runUntil(() -> list(subscribed, NewEpisodesFragment.class).getAdapter().getItemCount() > 2, 5000);
        List<String> fresh = newEpisodes(subscribed);
        // Compared as sets: the top two must be exactly the new episodes, in either order.
        assertEquals(new HashSet<>(Arrays.asList(newA, newB)), new HashSet<>(fresh.subList(0, 2)));

        // The Subscribed list: both, badged with their unread count.
        List<String> rows = subscriptions(subscribed);
        assertEquals(2, rows.size());
        for (String title : new String[]{a, b}) {
            int unread = 0;
            // Expected badge = that podcast's entries in the new-episodes list; four titles
            // starting "a - Episode" must give the row "a [4]".
            for (String e : fresh) if (e.startsWith(title + " - Episode")) unread++;
            assertTrue(rows.toString(), rows.contains(title + " [" + unread + "]"));
        }

        // Sort flips the order and is kept.
        boolean sort = AppPrefs.getSubscriptionSort();
        subscribed.findViewById(R.id.btn_sort).performClick();
        // runFor gives the list time to lay out again before the rows are read.
        TestApp.runFor(300);
        List<String> flipped = subscriptions(subscribed);
        // Reversing the re-sorted rows must give back the original order exactly, with badges
        // unchanged.
        Collections.reverse(flipped);
        assertEquals(rows, flipped);
        assertEquals(!sort, AppPrefs.getSubscriptionSort());

        // Pin the second row from its menu: it moves first with the pin tag.
        String pinned = subscriptions(subscribed).get(1).replaceAll(" \\[.*", "");
        row(subscribed, pinned).findViewById(R.id.btn_menu).performClick();
        TestApp.runFor(500);
        View sheet = subscribed.findViewById(R.id.topping_fragment);
        assertTrue(sheet.isShown());
        assertEquals("Pin to top", text(sheet, R.id.txt_topping));
        sheet.findViewById(R.id.btn_topping).performClick();
        // Pinning moves the row first and adds the pin tag; after another 500 ms the sheet must be
        // hidden.
        TestApp.runUntil(() -> subscriptions(subscribed).get(0).startsWith(pinned + " ["), 5000);
        assertTrue(subscriptions(subscribed).get(0).endsWith(" top"));
        TestApp.runFor(500);
        assertFalse(sheet.isShown());

        // Clear: the badges go.
        subscribed.findViewById(R.id.btn_clear_corner).performClick();
        // After clear, both badges are empty, the pinned row stays first with its tag and the
        // other row follows.
        TestApp.runUntil(() -> subscriptions(subscribed).equals(Arrays.asList(pinned + " [] top", (pinned.equals(a) ? b : a) + " []")), 5000);

        // After a restart the pin holds.
        MainActivity home = restart();
        // The home screen's subscribe button opens Subscribed; the pin and the cleared badges must
        // have survived the restart.
        Activity again = click(home.findViewById(R.id.btn_subscribe));
        TestApp.runUntil(() -> subscriptions(again).size() == 2, 5000);
        assertEquals(pinned + " [] top", subscriptions(again).get(0));

        // Unsubscribe the pinned one from its menu: gone here, in the new-episodes tab, and counted.
        String other = pinned.equals(a) ? b : a;
        long pinnedId = idOf(pinned), otherId = idOf(other);
        // Read before unsubscribing, so each drop is checked relative to the count at that moment.
        long pinnedSubs = subCount(pinnedId), otherSubs = subCount(otherId);
        // A precondition for the check below: the pinned podcast has entries in the new-episodes
        // tab before it is removed.
        assertTrue(newEpisodes(again).stream().anyMatch(e -> e.startsWith(pinned + " - ")));
        row(again, pinned).findViewById(R.id.btn_menu).performClick();
        TestApp.runFor(500);
        again.findViewById(R.id.topping_fragment).findViewById(R.id.btn_unsubscribe).performClick();
        TestApp.runUntil(() -> subscriptions(again).equals(Collections.singletonList(other + " []")), 5000);
        TestApp.runUntil(() -> subCount(pinnedId) == pinnedSubs - 1, 5000);
        for (String e : newEpisodes(again)) assertFalse(e, e.startsWith(pinned + " - "));
        // The podcast's database row stays, but its subscriptionTime is reset to 0.
        assertEquals(0, TestApp.onBackground(() -> DatabaseHelper.getInstance().getPodcast(pinnedId)).subscriptionTime);

        // Unsubscribing the last one shows the discover panel.
        row(again, other).findViewById(R.id.btn_menu).performClick();
        TestApp.runFor(500);
        again.findViewById(R.id.topping_fragment).findViewById(R.id.btn_unsubscribe).performClick();
        TestApp.runUntil(() -> again.findViewById(R.id.layout_no_subscription).isShown(), 5000);
        TestApp.runUntil(() -> subCount(otherId) == otherSubs - 1, 5000);
        // Exactly one unsubscribe request reached the server for each of the two unsubscribes.
        assertEquals(2, Collections.frequency(server.received(), "unsubscribeapi"));
    }
}
