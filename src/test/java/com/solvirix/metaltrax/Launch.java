package com.solvirix.metaltrax;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * The README's start command (mvn -q test -Dtest=Launch), not a test: starts the app from its
 * launcher intent as Android would, follows the activities it starts, and prints the screen it
 * reaches.
 */
public class Launch extends AppTest {

    @Test
    public void launch() throws ClassNotFoundException {
        Activity screen = start(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // The app's own activities are followed; a system screen (a permission request) is not.
        for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null
                && next.getComponent() != null; ) {
            screen = start(screen.getClassLoader().loadClass(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next);
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println("  " + view.getClass().getSimpleName() + ": " + text.getText()
                    + (text.getHint() != null ? " [" + text.getHint() + "]" : ""));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
