package com.elremex.podcast;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elremex.podcast.api.QueryItemApi;
import com.elremex.podcast.data.PodcastData;
import com.elremex.podcast.data.PodcastProtos;
import com.elremex.podcast.server.PodcastServer;
import com.elremex.podcast.service.PlayerService;
import com.elremex.podcast.utils.AppPrefs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

import static org.robolectric.Shadows.shadowOf;

/** What the start command and the tests do around the app: the host's part, not the app's. */
public final class TestApp {
    private TestApp() {
    }

    /** Starts the server replacement and points the app's server setting at it. */
    public static PodcastServer startServer() throws Exception {
        PodcastServer server = PodcastServer.start();
        AppPrefs.setServerAddress(server.apiAddress());
        return server;
    }

    /** Every screen binds the player service: Robolectric hands it the service's real binder. */
    public static PlayerService bindPlayerService() {
        PlayerService service = Robolectric.buildService(PlayerService.class).create().get();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class),
                service.onBind(new Intent(app, PlayerService.class)));
        return service;
    }

    /** The system creates the manifest's content providers as the process starts (Robolectric leaves that to the test). */
    @SuppressWarnings("unchecked")
    public static void installProviders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider((Class<ContentProvider>) Class.forName(p.name), p.authority);
        }
    }

    /** Runs the main looper, with real time passing for the app's background threads. */
    public static void runFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until the condition gives a value that is not null or false. */
    public static <T> T runUntil(Supplier<T> condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in " + timeoutMillis + " ms");
    }

    /** Runs the main looper until an activity is started, and returns its intent. */
    public static Intent runUntilStarted(long timeoutMillis) throws InterruptedException {
        return runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), timeoutMillis);
    }

    /** Opens the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <A extends Activity> A open(Intent intent) throws ClassNotFoundException {
        Class<A> type = (Class<A>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A podcast of the catalog, as the app's item API hands it over. */
    public static PodcastData catalogPodcast(long id) throws Exception {
        List<PodcastData> found = new ArrayList<>();
        ArrayList<PodcastProtos.ListLong> ids = new ArrayList<>(Collections.singletonList(PodcastProtos.ListLong.newBuilder().addValues(id).build()));
        QueryItemApi.queryItems(ids).subscribe(r -> found.addAll(JSON.parseArray(r.getResult(0), PodcastData.class)));
        return runUntil(() -> found.isEmpty() ? null : found.get(0), 10000);
    }

    /** The row of an album's episode list that shows the title, or null while it is not listed. */
    public static View albumRow(FragmentActivity album, String title) {
        for (Fragment f : album.getSupportFragmentManager().getFragments()) {
            View v = f.getView() == null ? null : f.getView().findViewById(R.id.recycler);
            if (v instanceof RecyclerView) {
                RecyclerView list = (RecyclerView) v;
                for (int i = 0; i < list.getChildCount(); i++) {
                    if (visibleTexts(list.getChildAt(i)).contains(title)) return list.getChildAt(i);
                }
            }
        }
        return null;
    }

    /** Room refuses the main thread: database reads in tests run on another thread, as the app's do. */
    public static <T> T onBackground(Callable<T> call) throws Exception {
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    /** Scrolls a list row by row to its end, as a user does; returns each row's text of view textId ("" if none). */
    public static List<String> scrollThrough(RecyclerView list, int textId) throws InterruptedException {
        List<String> texts = new ArrayList<>();
        for (int i = 0, rows = list.getAdapter().getItemCount(); i < rows; i++) {
            list.scrollToPosition(i);
            runFor(100);
            TextView text = list.findViewHolderForAdapterPosition(i).itemView.findViewById(textId);
            texts.add(text == null ? "" : text.getText().toString());
        }
        return texts;
    }

    public static List<String> visibleTexts(View view) {
        return visibleTexts(view, new ArrayList<>());
    }

    private static List<String> visibleTexts(View view, List<String> texts) {
        if (!view.isShown()) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) visibleTexts(((ViewGroup) view).getChildAt(i), texts);
        }
        return texts;
    }

    public static void writePng(View view, String path) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
