/*
 * Base class for Robolectric tests. Before each test a replacement server serves the shipped data
 * and the phone features are installed; after each test the server is stopped. serveData restarts
 * the server on edited data, launch starts MainActivity and waits for its settings, and settle
 * pumps the main looper in real time.
 */
package com.lorlazo.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorlazo.app.start.AppHost;
import com.lorlazo.server.ReplacementServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Shared set-up: the server replacement with the shipped data, a phone's features, MainActivity. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer(new File(AppHost.DATA_FILE));
        AppHost.givePhoneFeatures();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Serves the shipped data with each {from, to} pair replaced. */
    protected void serveData(String... replacements) throws Exception {
        String data = new String(Files.readAllBytes(new File(AppHost.DATA_FILE).toPath()), StandardCharsets.UTF_8);
        // Pairs are applied in order as plain text replacements, each one on the result of the
        // previous; an odd count throws on the last index.
        for (int i = 0; i < replacements.length; i += 2) data = data.replace(replacements[i], replacements[i + 1]);
        File file = File.createTempFile("server-data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.getBytes(StandardCharsets.UTF_8));
        // The new server rewrites the URL preference, so the app picks up the edited data on its
        // next settings load.
        server.stop();
        server = AppHost.startServer(file);
    }

    protected MainActivity launch() throws Exception {
        MainActivity activity = AppHost.launch(null).get();
        // A timeout is ignored, and the activity is returned either way.
        AppHost.awaitSettings(activity, 10000);
        return activity;
    }

    /** Lets background work and the main looper run for a while. */
    protected static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // The do-while runs at least one 50 ms step, even when millis is 0.
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }
}
