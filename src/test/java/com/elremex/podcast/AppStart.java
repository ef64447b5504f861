package com.elremex.podcast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elremex.podcast.main.StartActivity;
import com.elremex.podcast.server.PodcastServer;
import com.elremex.podcast.utils.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): the server replacement, the app's launcher activity under
 * Robolectric until the splash has handed over, then the screen it handed over to, printed with
 * its visible texts and written as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        PodcastServer server = PodcastServer.start();
        try {
            AppPrefs.setServerAddress(server.apiAddress());
            Activity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
            Intent next = runUntilStarted(15000);
            System.out.println("splash: " + splash.getClass().getSimpleName() + " handed over to " + next.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
            runFor(4000);
            System.out.println("on screen: " + screen.getClass().getName());
            for (String text : visibleTexts(screen.getWindow().getDecorView(), new ArrayList<>())) {
                System.out.println("  " + text);
            }
            String png = System.getProperty("screen.png", "target/screen.png");
            writePng(screen.getWindow().getDecorView(), png);
            System.out.println("screen written to " + png);
        } finally {
            server.stop();
        }
    }

    /** Runs the main looper, with real time passing for the app's background threads. */
    static void runFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until an activity is started, and returns its intent. */
    static Intent runUntilStarted(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) return intent;
            Thread.sleep(20);
        }
        throw new AssertionError("no activity was started");
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    static List<String> visibleTexts(View view, List<String> texts) {
        if (!view.isShown()) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) visibleTexts(((ViewGroup) view).getChildAt(i), texts);
        }
        return texts;
    }

    static void writePng(View view, String path) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
