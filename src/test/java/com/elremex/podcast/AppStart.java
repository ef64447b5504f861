package com.elremex.podcast;

import android.app.Activity;
import android.content.Intent;

import com.elremex.podcast.main.StartActivity;
import com.elremex.podcast.server.PodcastServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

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
        PodcastServer server = TestApp.startServer();
        try {
            TestApp.bindPlayerService();
            Activity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
            Intent next = TestApp.runUntilStarted(15000);
            System.out.println("splash: " + splash.getClass().getSimpleName() + " handed over to " + next.getComponent().getClassName());
            Activity screen = TestApp.open(next);
            TestApp.runFor(4000);
            System.out.println("on screen: " + screen.getClass().getName());
            for (String text : TestApp.visibleTexts(screen.getWindow().getDecorView())) {
                System.out.println("  " + text);
            }
            String png = System.getProperty("screen.png", "target/screen.png");
            TestApp.writePng(screen.getWindow().getDecorView(), png);
            System.out.println("screen written to " + png);
        } finally {
            server.stop();
        }
    }
}
