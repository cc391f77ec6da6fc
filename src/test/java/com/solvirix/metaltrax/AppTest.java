package com.solvirix.metaltrax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs the app against the stub server (stubs/server.py), started once per test JVM. Web requests
 * run at once on the thread that starts them; their answers wait on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private static Process server;

    @Before
    public void startStubServer() throws IOException {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        controllers.clear();
        if (System.getProperty("metaltrax.baseUrl") == null) {
            String base = startServer("0");
            System.setProperty("metaltrax.mapsUrl", base);
            System.setProperty("metaltrax.baseUrl", base + "/metaltraxapi/");
        }
    }

    /** Starts the stub server on the port; returns its address. */
    private static String startServer(String port) throws IOException {
        server = new ProcessBuilder("python3", "stubs/server.py", port)
                .redirectError(new File("target/stub-server.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        return line.substring(line.indexOf("http"));
    }

    /** Runs the action while the server is down, then starts it again with its first data. */
    static void withServerDown(Runnable action) throws Exception {
        server.destroy();
        server.waitFor();
        try {
            action.run();
        } finally {
            String base = System.getProperty("metaltrax.mapsUrl");
            startServer(base.substring(base.lastIndexOf(':') + 1));
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    /** Brings the activity back to the front, as when the screen above it closes. */
    static void reopen(Activity activity) {
        controllers.get(activity).pause().stop().restart().start().resume();
        idle();
    }

    /** The next activity that {@code from} started, past the system's permission requests. */
    static Intent next(ContextWrapper from) {
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()));
        return intent;
    }

    /** Starts the next activity that {@code from} started, which must be of the given type. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = next(from);
        assertNotNull("no activity was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    static LoginActivity loginScreen() {
        return follow(start(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)), LoginActivity.class);
    }

    /** Types the user and password and taps Login. */
    static void logIn(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.etUserId)).setText(user);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        idle();
    }

    /** Logs in from the launcher and returns the home screen. */
    static MainActivity home(String user, String password) {
        LoginActivity login = loginScreen();
        logIn(login, user, password);
        return follow(login, MainActivity.class);
    }

    static MainActivity home() {
        return home("jdoe", "steel123");
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static String dialogMessage() {
        return shadowOf(dialog()).getMessage().toString();
    }
}
