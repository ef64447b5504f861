/*
 * Runs one long download scenario against the test server. An album episode is downloaded after
 * the storage permission is granted, and two more are queued from the batch screen; one of these
 * is paused, resumed and checked byte for byte while the other is deleted mid-download. The
 * Downloads screens then list, play and delete the results. Each step is checked on screen, on
 * disk under the download directory and in the database, read through DatabaseHelper on a
 * background thread. Rows are found by their visible text among a list's laid-out children, so a
 * row that is off screen or gone reads as null.
 */
package com.elremex.podcast.download;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elremex.podcast.R;
import com.elremex.podcast.TestApp;
import com.elremex.podcast.data.PodcastData;
import com.elremex.podcast.database.DatabaseHelper;
import com.elremex.podcast.database.Download;
import com.elremex.podcast.podcast.PodcastAlbumActivity;
import com.elremex.podcast.server.PodcastServer;
import com.elremex.podcast.service.PlaybackController;
import com.elremex.podcast.utils.DownloadUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Downloads job: one episode, a batch, pause/resume and delete in progress, the Downloads screens. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    /**
     * Catalog id of the podcast under test; it is also the folder name under the download
     * directory.
     */
    private static final long ID = 200001;
    private PodcastServer server;
    /**
     * Robolectric's application; its shadow records permission grants and started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        // Registers the manifest's content providers before any screen or download uses them.
        TestApp.installProviders();
        // A device's external storage: mounted, with room to spare where the app writes.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The numbers are total, free and available blocks, registered for the parent of the
        // download directory.
        ShadowStatFs.registerStats(new File(DownloadUtils.INSTANCE.getDownloadDir()).getParentFile(), 100000, 50000, 50000);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void downloadBatchPauseResumeDeleteAndPlayFromFile() throws Exception {
        // Bound here so the player can later play a downloaded file.
        TestApp.bindPlayerService();
        // The podcast's name as the server serves it; episode titles are the name plus " - Episode
        // n".
        String name = server.podcast(ID).getString("collectionName");
        // The album gets the podcast exactly as the item API returns it.
        FragmentActivity album = TestApp.open(new Intent(app, PodcastAlbumActivity.class).putExtra("podcast", catalogPodcast()));
        // Feed items get ids from the oldest: Episode n is episode id n - 1.
        TestApp.runUntil(() -> row(album, name + " - Episode 6"), 15000).findViewById(R.id.btn_download).performClick();

        // The app asks for storage; the user grants it.
        ShadowActivity.PermissionsRequest request = shadowOf(album).getLastRequestedPermission();
        // The click must have asked for write access to external storage before any download
        // starts.
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // Granted on the application first, so the app's own permission checks see it granted.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Then the activity is handed the result the system gives after the user accepts, every
        // permission granted.
        album.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);

        // The notification shows the progress; tapping it opens the in-progress screen.
        Notification progress = TestApp.runUntil(() -> downloadNotification(name + " - Episode 6"), 15000);
        // Progress is reported on a scale of 1000, not in bytes.
        assertEquals(1000, progress.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        // The notification's tap intent names the in-progress screen.
        assertEquals(DownloadingActivity.class.getName(), shadowOf(progress.contentIntent).getSavedIntent().getComponent().getClassName());

        // The file lands in DmPodcast/<podcast>/<episode>, the row is recorded complete, the episode's row shows it downloaded.
        File file6 = new File(DownloadUtils.INSTANCE.getDownloadDir(), ID + "/5");
        assertTrue(DownloadUtils.INSTANCE.getDownloadDir().endsWith(File.separator + "DmPodcast" + File.separator));
        // 54000 bytes is Episode 6's full length as the server sends it.
        TestApp.runUntil(() -> file6.length() == 54000, 20000);
        TestApp.runUntil(() -> download(5) != null && download(5).complete, 5000);
        assertEquals(54000, download(5).totalLength);
        TestApp.runUntil(() -> {
            View row6 = row(album, name + " - Episode 6"); // the row as rebound
            return row6 != null && row6.findViewById(R.id.btn_download).getVisibility() == View.GONE
                    && row6.findViewById(R.id.btn_cancel_download).getVisibility() == View.GONE;
        }, 5000);
        // Once the download is complete, no notification with that title shows progress above
        // zero.
        assertNull(downloadNotification(name + " - Episode 6"));

        // Batch download from the album's download-all: tick Episodes 5 and 4, Download.
        drainStarted();
        episodeList(album).findViewById(R.id.btn_download_all).performClick();
        Activity batch = TestApp.open(TestApp.runUntilStarted(5000));
        // Waits for the header and for the Episode 4 row to be bound before ticking.
        TestApp.runUntil(() -> "5 episodes".equals(text(batch, R.id.txt_title)) && row(batch, name + " - Episode 4") != null, 5000);
        row(batch, name + " - Episode 5").findViewById(R.id.checkbox).performClick();
        row(batch, name + " - Episode 4").findViewById(R.id.checkbox).performClick();
        TestApp.runUntil(() -> batch.findViewById(R.id.btn_download_all).isEnabled(), 5000);
        batch.findViewById(R.id.btn_download_all).performClick();
        assertEquals("Downloading...", ShadowToast.getTextOfLatestToast());
        // The batch screen closes itself after queuing.
        assertTrue(batch.isFinishing());

        // The Downloads screen: the podcast's group with its count and size, under "Downloading 2 episodes".
        Activity downloads = TestApp.open(new Intent(app, DownloadMainActivity.class));
        // 52.7KB is Episode 6's 54000 bytes divided by 1024, about 52.73, shown to one decimal.
        TestApp.runUntil(() -> texts(downloads).containsAll(Arrays.asList("Downloading 2 episodes", name, "52.7KB", "1 Episode")), 5000);
        drainStarted();
        row(downloads, "Downloading 2 episodes").performClick();
        Activity downloading = TestApp.open(TestApp.runUntilStarted(5000));

        // In progress: pause Episode 5 once it has bytes, delete Episode 4 while it runs.
        TestApp.runUntil(() -> progressOf(downloading, name + " - Episode 5") > 0, 15000);
        assertNull(row(downloading, name + " - Episode 6")); // finished, so not in progress
        assertEquals("Pause All", text(downloading, R.id.txt_stop_all));
        row(downloading, name + " - Episode 5").findViewById(R.id.download_pause).performClick();
        // text returns null while the row is not found, so the wait keeps polling until the toggle
        // reads "resume".
        TestApp.runUntil(() -> "resume".equals(text(row(downloading, name + " - Episode 5"), R.id.download_pause)), 5000);
        row(downloading, name + " - Episode 4").findViewById(R.id.btn_delete).performClick();
        // Deleting asks for confirmation first.
        clickPositive();
        TestApp.runUntil(() -> row(downloading, name + " - Episode 4") == null, 5000);
        // Episode 4 is id 3; its database row is gone.
        assertNull(download(3));

        // Resume Episode 5 to completion: it leaves the in-progress screen, its file is whole.
        row(downloading, name + " - Episode 5").findViewById(R.id.download_pause).performClick();
        // Back to "pause": the download runs again.
        TestApp.runUntil(() -> "pause".equals(text(row(downloading, name + " - Episode 5"), R.id.download_pause)), 5000);
        File file5 = new File(DownloadUtils.INSTANCE.getDownloadDir(), ID + "/4");
        // 53000 bytes is Episode 5's full length; a finished download also leaves the in-progress
        // list.
        TestApp.runUntil(() -> file5.length() == 53000 && row(downloading, name + " - Episode 5") == null, 30000);
        TestApp.runUntil(() -> download(4) != null && download(4).complete, 5000);
        // The deleted Episode 4 left no file behind.
        assertFalse(new File(DownloadUtils.INSTANCE.getDownloadDir(), ID + "/3").exists());
        byte[] audio = new byte[53000];
        // Each byte keeps the low eight bits of i * 31; for i = 9, 279 wraps to 23.
        for (int i = 0; i < audio.length; i++) audio[i] = (byte) (i * 31); // what the server sends
        // A resume that lost or doubled bytes would fail this whole-file comparison.
        assertArrayEquals(audio, Files.readAllBytes(file5.toPath()));

        // The Downloads screen now shows 2 episodes, 52.7 KB + 51.8 KB, and no one downloading.
        TestApp.runUntil(() -> texts(downloads).containsAll(Arrays.asList(name, "104.5KB", "2 Episodes")), 5000);
        // No text in the list mentions downloading any more.
        assertFalse(texts(downloads).toString().contains("Downloading"));

        // The podcast's downloaded episodes: date, duration and size each; one plays from its file.
        drainStarted();
        row(downloads, name).findViewById(R.id.click).performClick();
        Activity episodes = TestApp.open(TestApp.runUntilStarted(5000));
        assertEquals(name, text(episodes, R.id.txt_title));
        View played = TestApp.runUntil(() -> row(episodes, name + " - Episode 6"), 5000);
        // Episode 6's duration reads 16 minutes.
        assertTrue(texts(played).containsAll(Arrays.asList("00:16:00", "52.7KB")));
        assertTrue(texts(row(episodes, name + " - Episode 5")).containsAll(Arrays.asList("00:15:00", "51.8KB")));
        // Only the file is registered with the player, so it prepares only from the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file6.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(16 * 60000, 300));
        played.performClick();
        TestApp.runUntil(() -> PlaybackController.isPlaying(), 10000);
        // The current episode is the one tapped.
        assertEquals(name + " - Episode 6", PlaybackController.getCurrentEpisode().title);

        // Delete Episode 5 from its row.
        row(episodes, name + " - Episode 5").findViewById(R.id.btn_delete).performClick();
        clickPositive();
        TestApp.runUntil(() -> row(episodes, name + " - Episode 5") == null, 5000);
        assertFalse(file5.exists());
        // Episode 5's row, id 4, is gone from the database too.
        assertNull(download(4));

        // Edit, select all, delete: nothing is left, on screen, on disk or in the database.
        episodes.findViewById(R.id.btn_delete_all).performClick();
        episodes.findViewById(R.id.select_all_checkbox).performClick();
        // Delete becomes enabled once the selection is made.
        TestApp.runUntil(() -> episodes.findViewById(R.id.btn_delete).isEnabled(), 5000);
        episodes.findViewById(R.id.btn_delete).performClick();
        clickPositive();
        TestApp.runUntil(() -> row(episodes, name + " - Episode 6") == null, 5000);
        assertFalse(file6.exists());
        // Read on a background thread because Room refuses the main thread.
        assertEquals(0, TestApp.onBackground(() -> DatabaseHelper.getInstance().getAllDownloads()).size());
        // The podcast's group disappears from the Downloads screen.
        TestApp.runUntil(() -> !texts(downloads).contains(name), 5000);
    }

    private PodcastData catalogPodcast() throws Exception {
        return TestApp.catalogPodcast(ID);
    }

    /**
     * Reads a download by podcast and episode id. The checked exception becomes an AssertionError,
     * so the method fits inside a runUntil Supplier.
     */
    private Download download(int episodeId) {
        try {
            return TestApp.onBackground(() -> DatabaseHelper.getInstance().getDownload(ID, episodeId));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The download notification of an episode while it shows a progress above 0. */
    private Notification downloadNotification(String title) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // String.valueOf turns a missing title into "null", so a notification without a title
            // never matches.
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))
                    && n.extras.getInt(Notification.EXTRA_PROGRESS) > 0) return n;
        }
        return null;
    }

    /**
     * Reads 0 while the row is not shown, so a wait on progress keeps polling.
     */
    private static int progressOf(Activity activity, String title) {
        View row = row(activity, title);
        return row == null ? 0 : ((ProgressBar) row.findViewById(R.id.progress_view)).getProgress();
    }

    /**
     * The album's episode list is the recycler of the fragment whose view holds a swipe_refresh
     * layout.
     */
    private static RecyclerView episodeList(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.getView().findViewById(R.id.swipe_refresh) != null) return f.getView().findViewById(R.id.recycler);
        }
        throw new AssertionError("no episode list");
    }

    /** The list row that shows the text, in the screen's own list (the album: its episode list). */
    private static View row(Activity activity, String text) {
        // On the album the episode list lives in a fragment; other screens are searched through
        // their own recycler.
        RecyclerView list = activity instanceof PodcastAlbumActivity ? episodeList((FragmentActivity) activity) : activity.findViewById(R.id.recycler);
        // Only laid-out children are searched, so a row scrolled away or removed yields null.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    private static List<String> texts(Activity activity) {
        return texts(activity.findViewById(R.id.recycler));
    }

    private static List<String> texts(View view) {
        return TestApp.visibleTexts(view);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns null for a row that has vanished, so runUntil can keep polling.
     */
    private static String text(View root, int id) {
        return root == null ? null : ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Confirms the latest dialog with its positive button, then runs the looper 300 ms so the
     * deletion takes effect.
     */
    private static void clickPositive() throws InterruptedException {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        TestApp.runFor(300);
    }

    /**
     * getNextStartedActivity removes each intent it returns, so the loop ends with the queue
     * empty.
     */
    private void drainStarted() {
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
    }
}
