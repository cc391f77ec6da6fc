/*
 * Robolectric tests of the customer and prospect lists and the contact detail screen, driven
 * through the real login and home screens with AppTest's helpers against the stub server. The
 * helpers chain: contact logs in, list opens a list and open taps a name, and each step asserts
 * which activity was started. Tests cover listing, prefix search, the chooser for several contact
 * persons, the phone and mail intents, prospects, a failed request and a missing network.
 */
package com.solvirix.metaltrax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ContactsTest extends AppTest {

    /** Opens the home screen's Contacts (0) or Prospects (1). */
    static CustomerListActivity list(MainActivity home, int position) {
        // The click only records the started intent; follow checks that it targets
        // CustomerListActivity, starts it and idles so that the list's data is in place.
        shadowOf(home.getListView()).performItemClick(position);
        return follow(home, CustomerListActivity.class);
    }

    static List<String> names(CustomerListActivity list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getListAdapter();
        // The adapter may be null when no data arrived, as offline, so the result is then an empty
        // list rather than an exception.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            names.add(((ContactInfo) adapter.getItem(i)).getName());
        }
        return names;
    }

    /** Taps the contact of that name and returns the screen that it opens. */
    static CustomerInfoActivity open(CustomerListActivity list, String name) {
        // The name is looked up in the rows currently shown, possibly filtered, so the position
        // matches what a user would tap, and the name must be among them. idle lets the detail
        // request's answer, posted on the main looper, run before follow.
        shadowOf(list.getListView()).performItemClick(names(list).indexOf(name));
        idle();
        return follow(list, CustomerInfoActivity.class);
    }

    static CustomerInfoActivity contact(String name) {
        // Uses home()'s default account and the Contacts entry.
        return open(list(home(), 0), name);
    }

    @Test
    public void contactListShowsTheUsersCustomers() {
        assertEquals(List.of("PRAIRIE FABRICATION", "RIVERBEND WELDING", "CAPITOL METAL WORKS",
                "LINCOLN IRONWORKS", "SANGAMON MACHINE SHOP"), names(list(home(), 0)));
    }

    @Test
    public void prospectListShowsTheUsersProspects() {
        assertEquals(List.of("NORTHFIELD CASTINGS", "BLUESTEM FORGE"), names(list(home(), 1)));
    }

    @Test
    public void searchKeepsNamesStartingWithTheTextAndShowsNoResult() {
        CustomerListActivity list = list(home(), 0);
        EditText search = list.findViewById(R.id.searchBox);
        // Matching is by the start of the name and ignores case: "ri" keeps only the name that
        // begins with it, not one that merely contains it, and "Cap" matches an upper-case name.
        search.setText("ri");
        assertEquals(List.of("RIVERBEND WELDING"), names(list));
        search.setText("Cap");
        assertEquals(List.of("CAPITOL METAL WORKS"), names(list));
        search.setText("zz");
        // With no match left, the list itself is hidden and the no-results view shown, rather than
        // an empty list.
        assertEquals(View.GONE, list.getListView().getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_no_results).getVisibility());
    }

    @Test
    public void oneContactPersonOpensTheDetails() {
        CustomerInfoActivity info = contact("RIVERBEND WELDING");
        assertEquals("RIVERBEND WELDING", text(info, R.id.header_text));
        assertEquals("Karen Mills", text(info, R.id.customer_name));
        assertTrue(text(info, R.id.customer_number).endsWith("217-555-0121"));
        assertTrue(text(info, R.id.email).endsWith("karen@riverbendwelding.example"));
        assertTrue(text(info, R.id.address).endsWith("85 E Ash St, Springfield, IL 62703"));
    }

    @Test
    public void severalContactPersonsOpenTheChooserWhoseSelectWaitsForAName() {
        CustomerListActivity list = list(home(), 0);
        shadowOf(list.getListView()).performItemClick(names(list).indexOf("PRAIRIE FABRICATION"));
        idle();
        AlertDialog chooser = dialog();
        assertEquals("Select a Name", shadowOf(chooser).getTitle().toString());
        // Select starts disabled; picking the second entry enables it, and confirming opens that
        // person's details under the company's header.
        assertFalse(chooser.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        shadowOf(chooser).clickOnItem(1);
        assertTrue(chooser.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        CustomerInfoActivity info = follow(list, CustomerInfoActivity.class);
        assertEquals("Luis Ortega", text(info, R.id.customer_name));
        assertTrue(text(info, R.id.customer_number).endsWith("217-555-0112"));
        assertEquals("PRAIRIE FABRICATION", text(info, R.id.header_text));
    }

    @Test
    public void aTapOnAFilteredListOpensTheTappedContact() {
        CustomerListActivity list = list(home(), 0);
        ((EditText) list.findViewById(R.id.searchBox)).setText("cap");
        assertEquals("Tom Reyes", text(open(list, "CAPITOL METAL WORKS"), R.id.customer_name));
    }

    @Test
    public void anErrorCodeShowsItsMessage() throws Exception {
        CustomerListActivity list = list(home(), 0);
        // The tap happens while the stub server is stopped and the server is restarted before the
        // assertions; no detail screen may have been started.
        withServerDown(() -> {
            shadowOf(list.getListView()).performItemClick(0);
            idle();
        });
        assertEquals("Failed to get data from server.", dialogMessage());
        assertEquals(null, next(list));
    }

    @Test
    public void phoneDialsAndEmailOpensAMailChooser() {
        CustomerInfoActivity info = contact("RIVERBEND WELDING");
        info.findViewById(R.id.customer_number).performClick();
        Intent dial = next(info);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:217-555-0121", dial.getDataString());
        info.findViewById(R.id.email).performClick();
        Intent chooser = next(info);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("karen@riverbendwelding.example", mail.getData().getSchemeSpecificPart());
        // Back on the details screen only finishes that screen.
        info.onBackPressed();
        assertTrue(info.isFinishing());
    }

    @Test
    public void aProspectHasNoHistoryButtonAndOpenQuotes() {
        CustomerInfoActivity info = open(list(home(), 1), "NORTHFIELD CASTINGS");
        assertEquals("Greg Holt", text(info, R.id.customer_name));
        // A prospect's details hide the history button and label the quotes button differently
        // from a customer's.
        assertEquals(View.GONE, info.findViewById(R.id.btn_history).getVisibility());
        assertEquals("Open Quotes", text(info, R.id.btn_quotes));
    }

    @Test
    public void offlineTheListAsksForInternet() {
        MainActivity home = home();
        // Removing the active network before opening the list makes it skip the request: it shows
        // the dialog and no rows.
        shadowOf(home.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        CustomerListActivity list = list(home, 0);
        assertEquals("Please connect with Internet.", dialogMessage());
        assertEquals(List.of(), names(list));
    }
}
