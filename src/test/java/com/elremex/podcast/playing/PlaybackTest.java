package com.elremex.podcast.playing;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.elremex.podcast.R;
import com.elremex.podcast.TestApp;
import com.elremex.podcast.data.PodcastData;
import com.elremex.podcast.podcast.PodcastAlbumActivity;
import com.elremex.podcast.server.PodcastServer;
import com.elremex.podcast.service.PlaybackController;
import com.elremex.podcast.service.PlayerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Playback job: an album's episode played, controlled from Now Playing, mini player and notification. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private static final long ID = 200001;
    private static final int MINUTE = 60000;
    private PodcastServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        for (int n = 1; n <= 6; n++) {
            // As a device plays the feed's enclosures: (10 + n) minutes each, ready after 300 ms.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.episodeUrl(ID, n)),
                    new ShadowMediaPlayer.MediaInfo((10 + n) * MINUTE, 300));
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void playFromAlbumControlQueueAndRestart() throws Exception {
        PlayerService service = TestApp.bindPlayerService();
        long playsBefore = server.podcast(ID).getLongValue("playCount");

        // Open the album and tap "Episode 5" once the feed has filled the list.
        FragmentActivity album = TestApp.open(new Intent(app, PodcastAlbumActivity.class).putExtra("podcast", catalogPodcast()));
        String title = server.podcast(ID).getString("collectionName") + " - Episode 5";
        View row = TestApp.runUntil(() -> row(album, title), 15000);
        row.performClick();

        // It plays: the server counts the play, the notification shows it with Pause.
        TestApp.runUntil(() -> server.podcast(ID).getLongValue("playCount") == playsBefore + 1, 10000);
        Notification playing = TestApp.runUntil(() -> notification("Pause"), 10000);
        assertEquals(title, playing.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Canvas Hour", playing.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(playing.getLargeIcon());
        assertTrue(PlaybackController.isPlaying());
        drainStarted();
        playing.contentIntent.send();
        assertEquals(PlayingActivity.class.getName(), TestApp.runUntilStarted(2000).getComponent().getClassName());

        // The album's mini player shows it; tapping the card opens Now Playing.
        View card = fragmentView(album, R.id.bottom_card);
        TestApp.runUntil(() -> TestApp.visibleTexts(card).contains(title) && TestApp.visibleTexts(card).contains("pause"), 5000);
        card.performClick();
        Activity nowPlaying = TestApp.open(TestApp.runUntilStarted(5000));
        assertEquals(title, text(nowPlaying, R.id.txt_title));
        TestApp.runUntil(() -> "pause".equals(text(nowPlaying, R.id.btn_play)), 5000);

        // Pause and resume from Now Playing.
        nowPlaying.findViewById(R.id.btn_play).performClick();
        TestApp.runUntil(() -> "play".equals(text(nowPlaying, R.id.btn_play)) && notification("Play") != null, 5000);
        assertTrue(!PlaybackController.isPlaying());
        nowPlaying.findViewById(R.id.btn_play).performClick();
        TestApp.runUntil(() -> "pause".equals(text(nowPlaying, R.id.btn_play)) && notification("Pause") != null, 5000);

        // Pause and resume from the mini player.
        card.findViewById(R.id.play_pause).performClick();
        TestApp.runUntil(() -> "play".equals(text(card, R.id.play_pause)) && !PlaybackController.isPlaying(), 5000);
        card.findViewById(R.id.play_pause).performClick();
        TestApp.runUntil(() -> "pause".equals(text(card, R.id.play_pause)) && PlaybackController.isPlaying(), 5000);

        // Pause and resume from the notification's play/pause action.
        send(service, action("Pause", "Pause"));
        TestApp.runUntil(() -> "play".equals(text(nowPlaying, R.id.btn_play)) && notification("Play") != null, 5000);
        send(service, action("Play", "Play"));
        TestApp.runUntil(() -> "pause".equals(text(nowPlaying, R.id.btn_play)) && notification("Pause") != null, 5000);

        // +15 s and -15 s, on screen and from the notification.
        TestApp.runFor(1000);
        seeks(15000, () -> nowPlaying.findViewById(R.id.btn_forward).performClick());
        PendingIntent forward = action("Pause", "Forward");
        seeks(15000, () -> send(service, forward));
        seeks(-15000, () -> nowPlaying.findViewById(R.id.btn_backward).performClick());
        PendingIntent backward = action("Pause", "Backward");
        seeks(-15000, () -> send(service, backward));

        // Next and previous in the queue (the album's list, newest first).
        String episode4 = server.podcast(ID).getString("collectionName") + " - Episode 4";
        String episode6 = server.podcast(ID).getString("collectionName") + " - Episode 6";
        nowPlaying.findViewById(R.id.btn_next).performClick();
        TestApp.runUntil(() -> episode4.equals(text(nowPlaying, R.id.txt_title)), 5000);
        send(service, action("Pause", "Previous"));
        TestApp.runUntil(() -> title.equals(text(nowPlaying, R.id.txt_title)), 5000);
        nowPlaying.findViewById(R.id.btn_prev).performClick();
        TestApp.runUntil(() -> episode6.equals(text(nowPlaying, R.id.txt_title)), 5000);
        send(service, action("Pause", "Next"));
        TestApp.runUntil(() -> title.equals(text(nowPlaying, R.id.txt_title)) && PlaybackController.isPlaying(), 5000);

        // Speed 1.5x from the speed menu.
        nowPlaying.findViewById(R.id.btn_speed).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.item_onefive));
        assertEquals("1.5x", text(nowPlaying, R.id.btn_speed));

        // The queue panel: mode repeat → shuffle → single → repeat, then remove Episode 6.
        nowPlaying.findViewById(R.id.btn_playlist).performClick();
        View queue = TestApp.runUntil(() -> fragmentViewIn(nowPlaying, R.id.fragment_queue_container), 5000);
        TestApp.runUntil(() -> TestApp.visibleTexts(queue).contains("6 episodes"), 5000);
        assertEquals("repeat", text(queue, R.id.btn_shuffle));
        queue.findViewById(R.id.btn_shuffle).performClick();
        assertEquals("shuffle", text(queue, R.id.btn_shuffle));
        queue.findViewById(R.id.btn_shuffle).performClick();
        assertEquals("single", text(queue, R.id.btn_shuffle));
        queue.findViewById(R.id.btn_shuffle).performClick();
        assertEquals("repeat", text(queue, R.id.btn_shuffle));
        View row6 = queueRow(queue, episode6);
        row6.findViewById(R.id.btn_delete).performClick();
        TestApp.runUntil(() -> TestApp.visibleTexts(queue).contains("5 episodes") && !TestApp.visibleTexts(queue).contains(episode6), 5000);
        assertEquals(5, PlaybackController.getQueue().size());

        // Play on for a while, pause, and leave: the screens close and the service goes.
        TestApp.runFor(2000);
        nowPlaying.findViewById(R.id.btn_play).performClick();
        TestApp.runUntil(() -> "play".equals(text(nowPlaying, R.id.btn_play)), 5000);
        int position = PlaybackController.getProgress();
        TestApp.runFor(1000);
        nowPlaying.finish();
        album.finish();
        service.onDestroy();

        // The service starts again: the queue and the position come back, shown on Now Playing.
        TestApp.bindPlayerService();
        Activity again = TestApp.open(new Intent(app, PlayingActivity.class));
        TestApp.runUntil(() -> title.equals(text(again, R.id.txt_title)) && PlaybackController.getProgress() > 0, 10000);
        int restored = PlaybackController.getProgress();
        // The service keeps the position it last polled (every 500 ms of real time, which is several seconds
        // of this looper's faster clock).
        assertTrue(restored + " vs " + position, Math.abs(restored - position) < 5000);
        assertEquals(5, PlaybackController.getQueue().size());
    }

    /** Without network no source opens: the player gives up, the screens leave loading, and play tries again. */
    @Test
    public void sourcesThatFailToOpenEndInPlayAndPlayRetries() throws Exception {
        long id = 200002;
        List<ShadowMediaPlayer.MediaInfo> sources = new ArrayList<>();
        for (int n = 1; n <= 3; n++) {
            // Offline, preparing never ends: the device reports an I/O error after half a second.
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(12 * MINUTE, -1);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.episodeUrl(id, n)), info);
            sources.add(info);
        }
        ShadowMediaPlayer.setCreateListener((player, shadow) -> new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (shadow.getState() == ShadowMediaPlayer.State.PREPARING) shadow.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }, 500));
        TestApp.bindPlayerService();
        FragmentActivity album = TestApp.open(new Intent(app, PodcastAlbumActivity.class).putExtra("podcast", catalogPodcast(id)));
        TestApp.runUntil(() -> row(album, "Gallery Weekly - Episode 3"), 15000).performClick();
        Activity nowPlaying = TestApp.open(new Intent(app, PlayingActivity.class));
        View card = fragmentView(album, R.id.bottom_card);

        // Each episode of the queue fails in turn; then the screens and the notification show Play, not loading.
        TestApp.runUntil(() -> "play".equals(text(nowPlaying, R.id.btn_play)) && "play".equals(text(card, R.id.play_pause))
                && nowPlaying.findViewById(R.id.progress_view).getVisibility() != View.VISIBLE
                && card.findViewById(R.id.progress_view).getVisibility() != View.VISIBLE && notification("Play") != null, 20000);
        // Now Playing opened afterwards does not show loading either.
        Activity later = TestApp.open(new Intent(app, PlayingActivity.class));
        assertEquals(View.INVISIBLE, later.findViewById(R.id.progress_view).getVisibility());

        // The network is back: play loads the episode again and it plays.
        for (ShadowMediaPlayer.MediaInfo info : sources) info.setPreparationDelay(300);
        nowPlaying.findViewById(R.id.btn_play).performClick();
        TestApp.runUntil(() -> PlaybackController.isPlaying() && "pause".equals(text(nowPlaying, R.id.btn_play)) && notification("Pause") != null, 5000);
    }

    private PodcastData catalogPodcast() throws Exception {
        return catalogPodcast(ID);
    }

    private PodcastData catalogPodcast(long id) throws Exception {
        return TestApp.catalogPodcast(id);
    }

    /** The row of a screen's list (R.id.recycler) that shows the title, once it is there. */
    private static View row(Activity activity, String title) {
        RecyclerView list = activity.findViewById(R.id.recycler);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (TestApp.visibleTexts(list.getChildAt(i)).contains(title)) return list.getChildAt(i);
        }
        return null;
    }

    private static View queueRow(View queue, String title) {
        RecyclerView list = queue.findViewById(R.id.recyclerview);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestApp.visibleTexts(list.getChildAt(i)).contains(title)) return list.getChildAt(i);
        }
        throw new AssertionError(title + " not in the queue");
    }

    private static View fragmentView(FragmentActivity activity, int id) {
        return activity.getSupportFragmentManager().findFragmentById(id).getView();
    }

    private static View fragmentViewIn(Activity activity, int id) {
        Fragment f = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(id);
        return f == null ? null : f.getView();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The player's notification when its play/pause action reads the given word. */
    private Notification notification(String playPause) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (n.actions != null && n.actions.length == 5 && playPause.equals(n.actions[2].title.toString())) return n;
        }
        return null;
    }

    /** An action of the player's notification, once it shows the given play/pause word. */
    private PendingIntent action(String playPause, String title) throws InterruptedException {
        Notification n = TestApp.runUntil(() -> notification(playPause), 5000);
        for (Notification.Action a : n.actions) if (title.equals(a.title.toString())) return a.actionIntent;
        throw new AssertionError("no action " + title);
    }

    /** Sends a notification action as the system does: the PendingIntent starts the service with it. */
    private void send(PlayerService service, PendingIntent action) throws Exception {
        action.send();
        Intent started = shadowOf(app).getNextStartedService();
        while (started != null && started.getAction() == null) started = shadowOf(app).getNextStartedService();
        service.onStartCommand(started, 0, 1);
    }

    private void drainStarted() {
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
    }

    interface Action {
        void run() throws Exception;
    }

    /** The action moves the position by about the amount (a seek completes on the player's looper). */
    private static void seeks(int amount, Action action) throws Exception {
        int before = PlaybackController.getProgress();
        action.run();
        TestApp.runUntil(() -> Math.abs(PlaybackController.getProgress() - before - amount) < 1500, 3000);
    }

}
