/*
 * Robolectric tests of the login screen, the server's answers to it and what a successful login
 * leaves behind, followed by the home menu, the back key and the support call. Each test starts
 * from the launcher through AppTest's helpers against the stub server, and next skips
 * permission-request intents so that only the app's own screens count.
 */
package com.solvirix.metaltrax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.solvirix.metaltrax.utils.AlarmReceiver;
import com.solvirix.metaltrax.utils.Commons;
import com.solvirix.metaltrax.utils.UrlString;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.List;

public class LoginTest extends AppTest {

    @Test
    public void loginSavesTheUserSetsOneAlarmPerNoteAndOpensHome() throws Exception {
        LoginActivity login = loginScreen();
        logIn(login, "jdoe", "steel123");
        follow(login, MainActivity.class);

        // The credentials file keeps the user name and a logged-in flag but must not keep the
        // password.
        SharedPreferences prefs = login.getSharedPreferences("login_credentials", Context.MODE_PRIVATE);
        assertEquals("jdoe", prefs.getString("username_sig", ""));
        assertFalse(prefs.contains("pass_signat"));
        assertTrue(prefs.getBoolean("status", false));
        // The expected alarm count comes straight from the server's notifications for the same
        // user, so the test follows whatever notes the stub holds. It must be above zero for the
        // equality check to mean anything.
        int notes = new JSONObject(Commons.GET(UrlString.getAllNotifications("jdoe")))
                .getJSONArray("allNotes").length();
        List<ScheduledAlarm> alarms = NotesTest.alarms();
        assertTrue(notes > 0);
        assertEquals(notes, alarms.size());
        // Every scheduled alarm must target AlarmReceiver.
        for (ScheduledAlarm alarm : alarms) {
            assertEquals(AlarmReceiver.class.getName(),
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
    }

    @Test
    public void aPasswordWithSpacesAndAmpersandsLogsIn() {
        // home fails in follow unless MainActivity is started, so this passes only if a password
        // with spaces and an ampersand reaches the server intact.
        home("rkim", "iron & ore 7");
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyRequest() {
        LoginActivity login = loginScreen();
        // Both refusals run on the same screen, each replacing the latest dialog; next returning
        // null shows that no screen was opened.
        logIn(login, "", "steel123");
        assertEquals("Please input your userid.", dialogMessage());
        logIn(login, "jdoe", "");
        assertEquals("Please input your password.", dialogMessage());
        assertEquals(null, next(login));
    }

    @Test
    public void serverRefusalsAreShownAsLoginHandlesTheirCodes() {
        LoginActivity login = loginScreen();
        // A wrong password for a known user and an unknown user lead to different messages.
        logIn(login, "jdoe", "wrong");
        assertEquals("Invalid password. Please try again.", dialogMessage());
        logIn(login, "nobody", "steel123");
        assertEquals("Please input correct credentials.", dialogMessage());
        assertEquals(null, next(login));
    }

    @Test
    public void noNetworkAsksForInternet() {
        LoginActivity login = loginScreen();
        shadowOf(login.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        logIn(login, "jdoe", "steel123");
        assertEquals("Please connect with Internet.", dialogMessage());
    }

    @Test
    public void homeOpensContactsProspectsAndMap() {
        MainActivity home = home();
        ListView menu = home.getListView();
        shadowOf(menu).performItemClick(0);
        // Contacts and Prospects are told apart by their list header. The map entry is checked
        // only by the class of the started intent, without starting it.
        assertEquals("All Contacts", text(follow(home, CustomerListActivity.class), R.id.header_text));
        shadowOf(menu).performItemClick(1);
        assertEquals("All prospects", text(follow(home, CustomerListActivity.class), R.id.header_text));
        shadowOf(menu).performItemClick(2);
        assertEquals(MapActivity.class.getName(), next(home).getComponent().getClassName());
    }

    @Test
    public void backOnHomeClosesTheAppThroughSplash() {
        MainActivity home = home();
        home.onBackPressed();
        assertTrue(home.isFinishing());
        Intent splash = next(home);
        // closeApplication starts SplashActivity with CLEAR_TOP, and a splash started with that
        // intent finishes itself at once.
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(start(SplashActivity.class, splash).isFinishing());
    }

    @Test
    public void callSupportAsksForTheCallPermissionThenDialsTheSupportNumber() {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.btnContact).performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Without the permission, confirming only requests CALL_PHONE and places no call, so next
        // returns null.
        assertEquals(List.of(Manifest.permission.CALL_PHONE), List.of(shadowOf(login).getLastRequestedPermission().requestedPermissions));
        assertNull(next(login));

        // Once the permission is granted, the same steps send ACTION_CALL to the support number.
        shadowOf(login.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        login.findViewById(R.id.btnContact).performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent call = next(login);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5555550100", call.getDataString());
    }
}
