package com.solvirix.metaltrax;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.solvirix.metaltrax.utils.AsyncWebRequest;
import com.solvirix.metaltrax.utils.AsyncWebRequestProtocol;
import com.solvirix.metaltrax.utils.Commons;
import com.solvirix.metaltrax.utils.Configuration;
import com.solvirix.metaltrax.utils.RequestCode;
import com.solvirix.metaltrax.utils.TinyDB;
import com.solvirix.metaltrax.utils.UpdateLocationPojo;
import com.solvirix.metaltrax.utils.UrlString;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search Location Activity enables user to search user location
 *
 * @see AppCompatActivity
 * @see SearchView.OnQueryTextListener
 * @see AsyncWebRequestProtocol
 */

public class SearchLocation extends AppCompatActivity implements SearchView.OnQueryTextListener, AsyncWebRequestProtocol {
    SearchView.SearchAutoComplete searchAutoComplete;
    ArrayAdapter<String> adapterSearchBox;
    public Timer mTimerTask;
    List<UpdateLocationPojo> locationList;
    List<String> str_list;
    SearchAddressTask searchAddressTask;
    TinyDB db;
    String username;
    boolean isMultiple = false;
    protected ProgressDialog pDialog;
    String customerId;
    String listType;
    // The system property "metaltrax.mapsUrl" points both maps web services at another host.
    static final String PLACES_BASE = System.getProperty("metaltrax.mapsUrl", "https://maps.googleapis.com");
    static final String GEOCODE_BASE = System.getProperty("metaltrax.mapsUrl", "http://maps.google.com");

    /**
     * This function is called when the activity is initially created.
     *
     * @param savedInstanceState - Contains Bundle Object
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_location);
        ActionBar bar = getSupportActionBar();
        bar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.primary)));
        bar.setTitle("");
        // The launching intent must carry extras with this key: listType is later compared with
        // equals, so it has to be non-null.
        listType = getIntent().getExtras().getString(Constants.KEY_INTENT_FROM_PROSPECT);
        // Defaults to false when the extra is absent, and is passed through to the location update
        // URL.
        isMultiple = getIntent().getExtras().getBoolean("multiple", false);
        db = new TinyDB(SearchLocation.this);
        username = getSharedPreferences(
                Configuration.SHARED_PREF, MODE_PRIVATE).getString(Configuration.SHARED_PREF_USERNAME_KEY, "");
        // The contact id that the location update is sent for.
        customerId = db.getString(Constants.KEY_SHARED_CONTACT_ID);
    }

    /**
     * This function is called when the options menu is initially created.
     *
     * @param menu - Contains the reference to Menu
     * @return - Boolean value
     */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.searchlocation, menu);
        super.onCreateOptionsMenu(menu);
        final MenuItem myActionMenuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(myActionMenuItem);
        searchView.setQueryHint("Search Location");
        searchView.setFocusable(true);
        // Expanding the action view opens the search field straight away instead of showing only
        // the search icon.
        searchView.onActionViewExpanded();
        myActionMenuItem.expandActionView();
        //changing search text color
        searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        searchAutoComplete.setTextColor(Color.WHITE);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(this);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Submitting the query is not handled; suggestions come from text changes
     *
     * @param query query - Query String that user enters
     * @return - Boolean value
     */

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets the SearchView handle the submit itself, using the searchable info
        // set in onCreateOptionsMenu. Suggestions come only from text changes.
        return false;
    }
    /**
     * This function give response for query text changed by user
     *
     * @param newText query - Query String that user enters
     * @return - Boolean value
     */

    @Override
    public boolean onQueryTextChange(final String newText) {
        // Cancelling the previous timer before scheduling a new one debounces typing. A search
        // only starts once the text has stayed unchanged for 500 ms, and each keystroke discards
        // the search still pending from the one before.
        if (mTimerTask != null)
            mTimerTask.cancel();

        // A length is never negative, so a search is scheduled on every change, including when the
        // field is cleared.
        if (newText.length() >= 0) {

            // Schedule a new timer
            mTimerTask = new Timer();
            // The TimerTask runs on the Timer's own background thread, not the UI thread, so the
            // connection alert below has to go through runOnUiThread.
            mTimerTask.schedule(new TimerTask() {

                @Override
                public void run() {
                    if (Commons.isConnected(SearchLocation.this)) {
                        // Searh address
                        searchAddressTask = new SearchAddressTask();
                        // Trimming makes "  Paris " and "Paris" send the same input. An all-space
                        // query becomes empty and is not sent.
                        searchAddressTask.execute(newText.trim());
                    } else {
                        // Display alert
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Commons.displayAlert(SearchLocation.this, "Please check your internet connection");
                            }
                        });

                    }

                }
            }, 500);
        }

        // Returning false keeps the SearchView's default behaviour of showing any available
        // suggestions.
        return false;
    }

    /**
     * Fetches place autocomplete predictions off the UI thread. onPostExecute runs back on the UI
     * thread and fills the search box dropdown.
     */
    public class SearchAddressTask extends AsyncTask<String, Void, String> {

        public SearchAddressTask() {
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {

            String strResponse = "";

            // Only a non-empty query is sent. An empty query returns "", which the JSON parsing in
            // onPostExecute rejects, so the previous dropdown adapter stays in place.
            if (params[0].length() > 0) {
                // Create a URL to get The search result
                StringBuilder urlString = new StringBuilder();
                urlString
                        .append(PLACES_BASE + "/maps/api/place/autocomplete/json");
                urlString.append("?input=");
                try {
                    // Encoding keeps spaces and symbols from breaking the query string, e.g. "New
                    // York" becomes "New+York".
                    urlString.append(URLEncoder.encode(params[0], "utf8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Logged before the key is appended so the key stays out of the log
                Log.d("FINAL URL:::   ",urlString.toString());
                urlString.append("&key=YOUR_API_KEY");
                strResponse = Commons.GET(urlString.toString());

            }
            Log.e("strResponse", strResponse);
            return strResponse;
        }

        @Override
        protected void onPostExecute(String result) {

            // create the list of map search location
            locationList = new ArrayList<>();
            str_list = new ArrayList<>();
            System.out.print(result);
            try {
                JSONObject json_obj = new JSONObject(result);
                JSONArray json_array = json_obj.getJSONArray("predictions");

                for (int i = 0; i < json_array.length(); i++) {
                    // UpdateLocationPojoObj to map to ListViewArray
                    UpdateLocationPojo updateLocationPojoObj = new UpdateLocationPojo(json_array.getJSONObject(i));

                    // Adding list view elements to listview
                    locationList.add(updateLocationPojoObj);
                    str_list.add(updateLocationPojoObj.getDescription());
                }

                // A new adapter per response replaces the previous suggestions as a whole rather
                // than appending to them.
                adapterSearchBox = new ArrayAdapter<String>(SearchLocation.this,
                        android.R.layout.simple_dropdown_item_1line, str_list);
                searchAutoComplete.setAdapter(adapterSearchBox);
                adapterSearchBox.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }


            // OnItemClickListener when the user clicks on the field in the list box that is displayed
            searchAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    setProgressDialogForWaitNotification(Configuration.PLEASE_WAIT);
                    pDialog.show();
                    // The clicked text is the prediction description, and it is used as the
                    // address for the geocode request.
                    String str_address = (String) parent.getItemAtPosition(position);
                    System.out.print(str_address);
                    // Asynchronous task for getting the Lat & Long
                    AsyncWebRequest request = new AsyncWebRequest(SearchLocation.this, SearchLocation.this, GEOCODE_BASE + "/maps/api/geocode/json?address="
                            + UrlString.encodeString(str_address) + "+&sensor=false", RequestCode.SEARCH_LAT_LONG);
                    // The answer comes back in finishDataLoadingWithSuccess as SEARCH_LAT_LONG.
                    // The dialog shown above is dismissed once the UPDATE_LOCATION answer
                    // arrives, or when a step fails.
                    request.run();

                }
            });
        }
    }

    /**
     * This function is to set progress bar text
     *
     * @param msg message that has to show for progress bar
     */

    protected void setProgressDialogForWaitNotification(String msg) {
        // Dismiss the old dialog before replacing the reference, so no earlier dialog is left on
        // screen with nothing pointing to it.
        if (pDialog != null) {
            pDialog.dismiss();
        }
        pDialog = new ProgressDialog(SearchLocation.this);
        pDialog.setMessage(msg);
        pDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * This function handles response after result processed
     *
     * @param result - Response String after result processing
     * @param purpose - Purpose of the task enum
     */

    @Override
    public void finishDataLoadingWithSuccess(String result, RequestCode purpose) {
        switch (purpose) {
            case SEARCH_LAT_LONG:
                try {
                    JSONObject json_obj = new JSONObject(result);
                    JSONArray json_array = json_obj.getJSONArray("results");
                    // Only the first geocode result is used. An empty results array makes
                    // getJSONObject(0) throw a JSONException, which is caught below, and then no
                    // update is sent and the failure is shown.
                    JSONObject json_geometry = json_array.getJSONObject(0).getJSONObject("geometry");
                    JSONObject json_location = json_geometry.getJSONObject("location");
                    String lat = json_location.getString("lat");
                    String lng = json_location.getString("lng");
                    Geocoder geocoder;
                    List<Address> addresses;
                    geocoder = new Geocoder(SearchLocation.this, Locale.getDefault());
                    try {
                        // Reverse geocoding asks for at most one match. The whole address list is
                        // passed on to the URL builder; an empty list fails in get(0) and is shown
                        // through finishDataLoadingWithError.
                        addresses = geocoder.getFromLocation(Double.parseDouble(lat), Double.parseDouble(lng), 1); // 1 for only 1 address line

                        // Updating location to server
                        if (listType.equals(Constants.fromProspect)) {
                            new AsyncWebRequest(SearchLocation.this, SearchLocation.this, UrlString.getUrlForUpdateProspectLocation(customerId, lat, lng, addresses, isMultiple), RequestCode.UPDATE_LOCATION).run();
                        } else {
                            new AsyncWebRequest(SearchLocation.this, SearchLocation.this, UrlString.getUrlForUpdateLocation(customerId, lat, lng, addresses, isMultiple), RequestCode.UPDATE_LOCATION).run();
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        finishDataLoadingWithError(e.getMessage(), purpose);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    finishDataLoadingWithError(e.getMessage(), purpose);
                }
                break;

            case UPDATE_LOCATION:
                // Only status 0 confirms and closes the screen. Any other status is shown and
                // leaves the screen open.
                if ((Commons.isParsedJsonResultTrue(result) == 0)) {
                    pDialog.dismiss();
                    Toast.makeText(SearchLocation.this, "Updated Successfully", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    finishDataLoadingWithError(result, purpose);
                }
                break;

            default:
                break;
        }
    }

    /**
     * This function handles the error scenario and its behaviour
     *
     * @param errorExplanation - Contains the Error String
     * @param purpose - Purpose of the task enum
     */
    @Override
    public void finishDataLoadingWithError(String errorExplanation, RequestCode purpose) {
        pDialog.dismiss();
        Commons.displayAlert(SearchLocation.this, "Unable to update the location. Please try again.");
    }

    /**
     * This function looks up the address for the given Latitude and Longitude
     *
     * @param originalLat Latitude as a string
     * @param originalLng Longitude as a string
     */

    public void getAddress(String originalLat, String originalLng) {

        Geocoder geocoder;
        List<Address> addresses = null;
        geocoder = new Geocoder(this, Locale.getDefault());
        try {
            addresses = geocoder.getFromLocation(Double.parseDouble(originalLat), Double.parseDouble(originalLng), 1); // 1 for only 1 address line
        } catch (IOException e) {
            e.printStackTrace();
        }

        String address = addresses.get(0).getAddressLine(0);
        String city = addresses.get(0).getLocality();
        String state = addresses.get(0).getAdminArea();
        String country = addresses.get(0).getCountryName();
        String postalCode = addresses.get(0).getPostalCode();
        String knownName = addresses.get(0).getFeatureName();

    }
}
