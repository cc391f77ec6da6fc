package com.solvirix.metaltrax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Runs the app against the stub server (stubs/server.py), started once per test JVM. Web requests
 * run at once on the thread that starts them; their answers wait on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startStubServer() throws IOException {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        if (System.getProperty("metaltrax.baseUrl") != null) {
            return;
        }
        Process server = new ProcessBuilder("python3", "stubs/server.py", "0")
                .redirectError(new File("target/stub-server.log")).start();
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        String base = line.substring(line.indexOf("http"));
        System.setProperty("metaltrax.mapsUrl", base);
        System.setProperty("metaltrax.baseUrl", base + "/metaltraxapi/");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the activity that {@code from} started last, which must be of the given type. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }
}
