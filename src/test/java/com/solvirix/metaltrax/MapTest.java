/*
 * Robolectric tests of the map search, the single-contact map, and updating a contact's position
 * either from the device's location or from a place search, all against the stub server.
 * DeviceGeocoder replaces reverse geocoding so that addresses are predictable, and deviceAt
 * supplies a GPS fix before a screen reads it. Helpers turn the map list into "index name,
 * address" strings and collect marker titles so that list and map can be compared. select with
 * frame lets a spinner choice reach the screen before the assertions.
 */
package com.solvirix.metaltrax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Reverse geocoding goes through DeviceGeocoder, whose address line is the position formatted to
 * four decimals followed by a fixed locality, region and postal code; the address assertions
 * expect exactly that text.
 */
@Config(shadows = DeviceGeocoder.class)
public class MapTest extends AppTest {

    /** Grants the location permissions and gives the device a GPS fix there. */
    static void deviceAt(double latitude, double longitude) {
        // Permissions are granted on the application, so any screen started afterwards sees them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The fix is stamped with the current time and installed as GPS's last known location.
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    static MapActivity mapSearch(MainActivity home) {
        shadowOf(home.getListView()).performItemClick(2);
        return follow(home, MapActivity.class);
    }

    static GoogleMap map(MapActivity screen) {
        // MapActivity holds a support-library map fragment while ShowInMap holds the platform one,
        // so each needs its own fragment manager for the lookup.
        return ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.googleMap)).getMap();
    }

    static GoogleMap map(ShowInMap screen) {
        return ((MapFragment) screen.getFragmentManager().findFragmentById(R.id.fg_show_in_map)).getMap();
    }

    static List<String> rows(MapActivity screen) {
        ListView list = screen.findViewById(R.id.latlongLocation);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView inflates a fresh row each time, so no row shares views with
            // another row or with the screen's own list.
            View row = adapter.getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.item_index)).getText() + " "
                    + ((TextView) row.findViewById(R.id.item_name)).getText() + ", "
                    + ((TextView) row.findViewById(R.id.item_address)).getText());
        }
        return rows;
    }

    static List<String> titledMarkers(MapActivity screen) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map(screen).getMarkers()) {
            // Untitled markers are left out, so the result lines up one to one with the named
            // rows.
            if (marker.getTitle() != null) {
                titles.add(marker.getTitle());
            }
        }
        return titles;
    }

    static void select(Spinner spinner, int position) {
        // Setting the selection leaves layout and the selection callback pending on the main
        // looper; frame runs them before the caller asserts.
        spinner.setSelection(position);
        frame();
    }

    /** Lets the next frame lay out what changed. */
    static void frame() {
        // Advances the main looper's clock by 100 ms and runs every task due by then, which covers
        // posted layout work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The map search from Springfield, IL, where jdoe's customers lie 0.5 to 20 miles away. */
    static MapActivity springfieldMapSearch() {
        deviceAt(39.7990, -89.6440);
        return mapSearch(home());
    }

    /**
     * The expected first row: its index, the name, then the street address after the comma.
     */
    static final String PRAIRIE = "1 Prairie Fabrication, 1200 N Grand Ave";

    static List<String> names(MapActivity screen) {
        List<String> names = new ArrayList<>();
        for (String row : rows(screen)) {
            // Takes the text between the first space and the first comma: "1 Name, Street" gives
            // "Name".
            names.add(row.substring(row.indexOf(' ') + 1, row.indexOf(',')));
        }
        return names;
    }

    @Test
    public void showInMapPinsTheContactAndMovesTheCameraThereOnceLoaded() {
        CustomerInfoActivity info = ContactsTest.contact("RIVERBEND WELDING");
        info.findViewById(R.id.btn_map).performClick();
        ShowInMap screen = follow(info, ShowInMap.class);
        assertEquals("RIVERBEND WELDING", text(screen, R.id.header_text));
        GoogleMap map = map(screen);
        // The contact is the only marker, and the camera is centred on it at zoom 14.
        assertEquals(1, map.getMarkers().size());
        assertPosition(39.799, -89.6157, map.getMarkers().get(0).getPosition());
        assertPosition(39.799, -89.6157, map.getCameraPosition().target);
        assertEquals(14, map.getCameraPosition().zoom, 0);

        // The navigation icon hands directions to the maps app: a VIEW intent whose daddr is
        // "latitude,longitude", aimed at the maps package.
        screen.findViewById(R.id.iv_map_navigation).performClick();
        Intent directions = next(screen);
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        assertEquals("http://maps.google.com/maps?daddr=39.799,-89.6157", directions.getDataString());
        assertEquals("com.google.android.apps.maps", directions.getComponent().getPackageName());
        screen.findViewById(R.id.btn_quotes).performClick();
        // This customer has no quotes, so the record screen shows the empty message.
        assertEquals("No Record Found", text(follow(screen, ShowRecordActivity.class), R.id.message_text));
    }

    static void assertPosition(double latitude, double longitude, LatLng position) {
        // A tolerance of 1e-6 degrees absorbs floating-point noise in parsed coordinates while
        // still catching any real shift.
        assertEquals(latitude, position.latitude, 1e-6);
        assertEquals(longitude, position.longitude, 1e-6);
    }

    @Test
    public void mapSearchListsAndMarksTheCustomersNearestFirst() {
        MapActivity screen = springfieldMapSearch();
        // Rows are numbered from 1, nearest to the fix first, and the titled markers carry the
        // same names in the same order.
        assertEquals(List.of(PRAIRIE, "2 Riverbend Welding, 85 E Ash St", "3 Capitol Metal Works, 4100 S 6th St",
                "4 Lincoln Ironworks, 22 Plummer Blvd", "5 Sangamon Machine Shop, 9 Cass St"), rows(screen));
        assertEquals(names(screen), titledMarkers(screen));
        assertPosition(39.8062, -89.644, map(screen).getCameraPosition().target);
    }

    @Test
    public void withGpsOffTheMapAsksForLocationSettings() {
        MainActivity home = home();
        // GPS is disabled before the map screen starts, so it opens with the location-disabled
        // dialog instead of searching.
        shadowOf(home.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MapActivity screen = mapSearch(home);
        AlertDialog alert = dialog();
        assertEquals("Location Disabled !", shadowOf(alert).getTitle().toString());
        assertEquals("Go Back!", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The negative button opens the system location settings and finishes the map screen.
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, next(screen).getAction());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void showFilterAsksAgainWithItsDaysOrType() {
        MapActivity screen = springfieldMapSearch();
        Spinner show = screen.findViewById(R.id.show_filters);
        // Each show choice sends a new request. Position 1 labels the filter "30 days" and keeps
        // one customer; positions 2 to 4 keep other subsets; 5 lists prospects instead of
        // customers; and 0 brings back all five.
        select(show, 1);
        assertEquals("30 days", text(screen, R.id.show_text));
        assertEquals(List.of("Prairie Fabrication"), names(screen));
        select(show, 2);
        assertEquals(List.of("Prairie Fabrication", "Capitol Metal Works"), names(screen));
        select(show, 3);
        assertEquals(List.of("Prairie Fabrication", "Riverbend Welding", "Capitol Metal Works"), names(screen));
        select(show, 4);
        assertEquals(List.of("Prairie Fabrication", "Lincoln Ironworks"), names(screen));
        // Markers are rebuilt together with the list, so a narrowed list leaves no stale markers
        // on the map.
        assertEquals(names(screen), titledMarkers(screen));
        select(show, 5);
        assertEquals(List.of("Northfield Castings", "Bluestem Forge"), names(screen));
        select(show, 0);
        assertEquals(5, names(screen).size());
    }

    @Test
    public void anEmptyAnswerShowsNoRecordsAndTheServersMessage() {
        // A fix near the second account's customers, whose fourth show filter returns nothing.
        deviceAt(40.6900, -89.5870);
        MapActivity screen = mapSearch(home("asmith", "alloy456"));
        Spinner show = screen.findViewById(R.id.show_filters);
        select(show, 4);
        // An empty answer swaps the list for the no-records view, shows the server's message and
        // clears the markers; choosing 0 again brings the two customers back.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_map_no_records).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.latlongLocation).getVisibility());
        assertEquals("No Record Found", dialogMessage());
        assertEquals(0, map(screen).getMarkers().size());
        select(show, 0);
        assertEquals(List.of("Lakeview Steel Service", "Harbor Point Metals"), names(screen));
    }

    @Test
    public void nearFilterKeepsTheCustomersWithinItsDistance() {
        MapActivity screen = springfieldMapSearch();
        Spinner near = screen.findViewById(R.id.nearby_filters);
        // Near position 1 keeps only customers within a mile of the fix, both in the list and on
        // the map; position 4 drops only the farthest one; 0 removes the distance limit.
        select(near, 1);
        assertEquals("Within 1 mile", text(screen, R.id.near_text));
        assertEquals(List.of(PRAIRIE), rows(screen));
        assertEquals(List.of("Prairie Fabrication"), titledMarkers(screen));
        select(near, 4);
        assertEquals(List.of("Prairie Fabrication", "Riverbend Welding", "Capitol Metal Works", "Lincoln Ironworks"),
                names(screen));
        select(near, 0);
        assertEquals(5, names(screen).size());
    }

    @Test
    public void alternateLocationSearchesByTheChosenFieldAndCanBeChosenAgain() {
        MapActivity screen = springfieldMapSearch();
        Spinner near = screen.findViewById(R.id.nearby_filters);
        // Position 6 opens a chooser of search fields, whose third entry asks for a zip.
        select(near, 6);
        AlertDialog choose = dialog();
        shadowOf((ListView) choose.findViewById(android.R.id.list)).performItemClick(2);
        idle();
        AlertDialog input = dialog();
        assertEquals("Enter zip for Search", ((TextView) input.findViewById(R.id.tv_custom_location_title)).getText().toString());
        // Done with an empty field only shows a toast and searches nothing.
        input.findViewById(R.id.btn_custom_location_done).performClick();
        assertEquals("Please select zip", ShadowToast.getTextOfLatestToast());
        ((EditText) input.findViewById(R.id.et_custom_location)).setText("62629");
        input.findViewById(R.id.btn_custom_location_done).performClick();
        idle();
        assertEquals(List.of("Lincoln Ironworks"), names(screen));

        // Picking position 6 while it is already selected still reports a selection because of
        // CustomSpinner, so a new chooser opens.
        select(near, 6);
        assertNotSame(choose, dialog());
        shadowOf((ListView) dialog().findViewById(android.R.id.list)).performItemClick(0);
        idle();
        ((EditText) dialog().findViewById(R.id.et_custom_location)).setText("Chatham");
        dialog().findViewById(R.id.btn_custom_location_done).performClick();
        idle();
        assertEquals(List.of("Lincoln Ironworks"), names(screen));
    }

    @Test
    public void aRowExpandsMovesTheCameraAndSendsDirections() {
        MapActivity screen = springfieldMapSearch();
        ListView list = screen.findViewById(R.id.latlongLocation);
        // Row 1 is the second-nearest customer, whose position is the same as in the
        // single-contact map test.
        View row = list.getAdapter().getView(1, null, list);
        ImageView expand = row.findViewById(R.id.iv_expand_collapse);
        // The expand icon toggles the detail section: shown with the expand drawable, hidden again
        // with the collapse drawable.
        expand.performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_root_expand_view).getVisibility());
        assertEquals(R.drawable.ic_action_expand, shadowOf(expand.getDrawable()).getCreatedFromResId());
        expand.performClick();
        assertEquals(View.GONE, row.findViewById(R.id.ll_root_expand_view).getVisibility());
        assertEquals(R.drawable.ic_action_collapse, shadowOf(expand.getDrawable()).getCreatedFromResId());

        // Tapping the row's info moves the camera to that customer at zoom 10, not the 14 that the
        // single-contact map uses.
        row.findViewById(R.id.ll_root_item_info).performClick();
        assertPosition(39.799, -89.6157, map(screen).getCameraPosition().target);
        assertEquals(10, map(screen).getCameraPosition().zoom, 0);
        row.findViewById(R.id.btn_map).performClick();
        assertEquals("http://maps.google.com/maps?daddr=39.799,-89.6157", next(screen).getDataString());
    }

    @Test
    public void aRowsHistoryAndQuotesOpenThatProspectsOrCustomersRecords() {
        MapActivity screen = springfieldMapSearch();
        Spinner show = screen.findViewById(R.id.show_filters);
        // With the prospects filter the first row is a prospect, so its quotes button opens that
        // prospect's records.
        select(show, 5);
        ListView list = screen.findViewById(R.id.latlongLocation);
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_quotes).performClick();
        ShowRecordActivity quotes = follow(screen, ShowRecordActivity.class);
        assertEquals("Northfield Castings", text(quotes, R.id.header_text));
        assertEquals(List.of("Q-31001 " + RecordsTest.daysAgo(10) + " $960.00"), RecordsTest.rows(quotes));
        // Clicking list position 1 opens the detail of the quote shown.
        shadowOf(quotes.getListView()).performItemClick(1);
        assertEquals(List.of("CAST-BILLET-4 15 $960.00"), RecordsTest.rows(follow(quotes, OrderDetailActivity.class)));

        // Back on all customers, the same ListView has a new adapter, so row 0 is read again; its
        // history and quotes buttons open two different record lists.
        select(show, 0);
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.btn_history).performClick();
        ShowRecordActivity history = follow(screen, ShowRecordActivity.class);
        assertEquals("Prairie Fabrication", text(history, R.id.header_text));
        assertEquals(List.of("O-51001 " + RecordsTest.daysAgo(20) + " $350.00",
                "Q-21002 " + RecordsTest.daysAgo(45) + " $224.00"), RecordsTest.rows(history));
        row.findViewById(R.id.btn_quotes).performClick();
        assertEquals(List.of("Q-21001 " + RecordsTest.daysAgo(5) + " $768.00"),
                RecordsTest.rows(follow(screen, ShowRecordActivity.class)));
    }

    /** Opens asmith's Harbor Point Metals from the contact list. */
    static CustomerInfoActivity harborPoint() {
        // Logs in afresh on each call, so a value read through it comes from the server and not
        // from a screen already open.
        return ContactsTest.open(ContactsTest.list(home("asmith", "alloy456"), 0), "HARBOR POINT METALS");
    }

    static LatLng pin(CustomerInfoActivity info) {
        // Each call opens a new map screen from the given details screen.
        info.findViewById(R.id.btn_map).performClick();
        ShowInMap screen = follow(info, ShowInMap.class);
        return map(screen).getMarkers().get(0).getPosition();
    }

    static CustomerInfoActivity midwaySheetMetal() {
        // The prospect list, home position 1, of the same account.
        return ContactsTest.open(ContactsTest.list(home("asmith", "alloy456"), 1), "MIDWAY SHEET METAL");
    }

    static void chooseCurrentLocation(CustomerInfoActivity info) {
        info.findViewById(R.id.btn_location).performClick();
        // Item 0 of the location dialog uses the device's current position.
        shadowOf(dialog()).clickOnItem(0);
        idle();
    }

    @Test
    public void currentLocationUpdatesTheContactsPositionAndAddress() {
        deviceAt(40.7000, -89.5000);
        CustomerInfoActivity info = harborPoint();
        info.findViewById(R.id.btn_location).performClick();
        // Cancelling the location dialog must leave the history and quotes buttons usable.
        dialog().cancel();
        idle();
        assertTrue(info.findViewById(R.id.btn_history).isEnabled());
        assertTrue(info.findViewById(R.id.btn_quotes).isEnabled());

        chooseCurrentLocation(info);
        assertEquals("Location Updated!", ShadowToast.getTextOfLatestToast());
        assertPosition(40.7, -89.5, pin(info));
        // Reading the pin through a new login shows that the server stored the position; the
        // address line is DeviceGeocoder's text for 40.7, -89.5.
        assertPosition(40.7, -89.5, pin(harborPoint()));
        assertEquals("Address - 40.7000 -89.5000, Peoria, IL 61602", text(harborPoint(), R.id.address));

        // A prospect's location is updated the same way.
        chooseCurrentLocation(midwaySheetMetal());
        assertEquals("Location Updated!", ShadowToast.getTextOfLatestToast());
        assertEquals("Address - 40.7000 -89.5000, Peoria, IL 61602", text(midwaySheetMetal(), R.id.address));
    }

    @Test
    public void aFailedLocationUpdateRetriesWithTheDevicesPosition() throws Exception {
        deviceAt(40.7000, -89.5000);
        CustomerInfoActivity info = harborPoint();
        // The update is sent while the server is down. The error dialog's positive button, pressed
        // after the restart, retries with the same device position and succeeds.
        withServerDown(() -> chooseCurrentLocation(info));
        assertEquals("Failed to get data from server.", dialogMessage());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Location Updated!", ShadowToast.getTextOfLatestToast());
        assertPosition(40.7, -89.5, pin(harborPoint()));
    }

    /** Opens the manual location search for Harbor Point and types "peoria". */
    static SearchLocation peoriaSearch() throws InterruptedException {
        CustomerInfoActivity info = harborPoint();
        info.findViewById(R.id.btn_location).performClick();
        // Item 1 of the location dialog opens the place search screen.
        shadowOf(dialog()).clickOnItem(1);
        idle();
        SearchLocation search = follow(info, SearchLocation.class);
        search.searchAutoComplete.setText("peoria");
        // Suggestions fill the adapter only after the autocomplete answer arrives, so this polls
        // up to 100 times at 50 ms, about 5 s in all, idling the looper each time so that posted
        // results apply.
        for (int i = 0; i < 100 && search.searchAutoComplete.getAdapter() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        return search;
    }

    @Test
    public void manualLocationPicksAPlaceAndSendsItsPosition() throws InterruptedException {
        SearchLocation search = peoriaSearch();
        ListAdapter places = search.searchAutoComplete.getAdapter();
        assertEquals(1, places.getCount());
        assertEquals("300 SW Water St, Peoria, IL, USA", places.getItem(0));
        // The drop-down must be shown and laid out before its popup list can take a click.
        search.searchAutoComplete.showDropDown();
        frame();
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
        idle();
        // Choosing a place sends its position, confirms with a toast and closes the search, and
        // the contact's pin moves to the place's coordinates.
        assertEquals("Updated Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(search.isFinishing());
        assertPosition(40.69, -89.587, pin(harborPoint()));
    }

    @Test
    public void aPlaceThatCannotBeLookedUpIsShownAndTheSearchStaysOpen() throws Exception {
        SearchLocation search = peoriaSearch();
        search.searchAutoComplete.showDropDown();
        frame();
        withServerDown(() -> {
            ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
            idle();
        });
        // A failed lookup shows the error, dismisses the progress dialog and keeps the search open
        // for another try.
        assertEquals("Unable to update the location. Please try again.", dialogMessage());
        assertFalse(search.pDialog.isShowing());
        assertFalse(search.isFinishing());
    }
}
