/*
 * Starts SplashActivity with the launcher's intent (ACTION_MAIN plus CATEGORY_LAUNCHER), then
 * follows it to LoginActivity and checks that the login screen holds its four views.
 */
package com.solvirix.metaltrax;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void launcherOpensTheLoginScreen() {
        SplashActivity splash = start(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        LoginActivity login = follow(splash, LoginActivity.class);
        // findViewById gives null for an id missing from the layout, so only presence is checked,
        // not type or visibility.
        for (int id : new int[]{R.id.etUserId, R.id.etPassword, R.id.btnLogin, R.id.btnContact}) {
            assertNotNull(login.findViewById(id));
        }
    }
}
