/*
 * Shows customers or prospects on a map and in a numbered list. The list can be filtered by how
 * recent they are, or by distance from the device or from a typed city, state or zip. Startup
 * checks Play Services and GPS, builds the views and spinners, and waits for the map to load
 * before it reads the my-location point and sends the first listing request. Each listing request
 * is an AsyncWebRequest with this activity as its callback, so its response arrives in
 * finishDataLoadingWithSuccess or finishDataLoadingWithError. Those rebuild alMapItem, the markers
 * and the list. Distance filters run on the device over the last loaded list; the other filters go
 * back to the server.
 */
package com.solvirix.metaltrax;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.solvirix.metaltrax.utils.AsyncWebRequest;
import com.solvirix.metaltrax.utils.AsyncWebRequestProtocol;
import com.solvirix.metaltrax.utils.Commons;
import com.solvirix.metaltrax.utils.Configuration;
import com.solvirix.metaltrax.utils.CustomSpinner;
import com.solvirix.metaltrax.utils.Global_function;
import com.solvirix.metaltrax.utils.Location_pojo;
import com.solvirix.metaltrax.utils.RequestCode;
import com.solvirix.metaltrax.utils.TinyDB;
import com.solvirix.metaltrax.utils.UrlString;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GoogleMap Activity for the purpose of location based search for the
 * customer list along with the quotes and their statuses
 */
public class MapActivity extends FragmentActivity implements View.OnClickListener,AsyncWebRequestProtocol{


    Spinner showFilter;
    CustomSpinner nearFilter;
    GoogleMap googleMap;
    Context mContext;
    ImageView backButton;
    CameraUpdate cameraCurrentLocation;
    ListView listLatLong;
    Typeface fontBold,fontLight;
    /**
     * Lets createAlertForFinish check whether this activity is finishing before it builds a dialog
     * on it.
     */
    WeakReference<MapActivity> mapActivityWeakReference = new WeakReference<MapActivity>(MapActivity.this);
    /**
     * Full result of the last successful MAP_LIST response. Distance filters read from it but
     * never change it, so choosing another range always filters the whole list again.
     */
    ArrayList<MapItems> alMapItem = new ArrayList<MapItems>();
    AsyncWebRequestProtocol mAsyncWebRequestProtocol;
    ProgressDialog mProgressDialog;
    /**
     * Coordinates of the device, set by getLatLong. They are reused by the show filter and the
     * retry dialog, so those requests stay centred on the device even after an alternate location
     * was searched.
     */
    public static double currentLatitude,currentLongitude;
    TextView tvNoRecords;
    /**
     * Filter values sent with each listing request. setItemsOnSpinner sets them from the show
     * spinner position, e.g. "60 days" gives strDays "60" and strType "".
     */
    public static String strDays = "";
    public static String strType = "";
    /**
     * Last alternate-location text entered in showCustomAlert. Later filter, retry and nearby
     * requests keep sending it until a new one is entered.
     */
    String search = "";
    /**
     * False until getLatLong has read the location. While it is false, choosing a show filter only
     * updates the label and the static filter values and sends no request.
     */
    public static boolean underProcessing = false;
    TextView showText,nearText;
    FrameLayout show_layout,near_layout;
    List<String> showListing = new ArrayList<String>();
    List<String> nearListing = new ArrayList<String>();
    private AdapterView.OnItemSelectedListener listener;
    TinyDB db;
    /**
     * One flag per row of alMapItem telling whether that row is expanded. It must stay the same
     * length as alMapItem, because AddressAdapter indexes it by list position.
     */
    ArrayList<Boolean> alExpended;
    ArrayList<Boolean> alCopyExpended;
    /**
     * Copies used for the distance-filtered list, so alMapItem and alExpended keep the full
     * result.
     */
    ArrayList<MapItems> alCopyMapItem;

    /**
     * Tells openRecordActivity which screen to start: FROM_SHOW_IN_MAP selects ShowInMap,
     * FROM_CUSTOMER_INFO selects ShowRecordActivity.
     */
    public static final int FROM_SHOW_IN_MAP = 10;
    public static final int FROM_CUSTOMER_INFO = 12;

    /**
     * Initializing the activity ,
     * checking the availability of the google play services
     */
    protected void onCreate(Bundle savedInstanceState) {
        // alExpended must exist before any response arrives, because finishDataLoadingWithSuccess
        // clears and refills it.
        super.onCreate(savedInstanceState);
        mContext = this;
        db = new TinyDB(mContext);
        alExpended = new ArrayList<Boolean>();
            // Without Play Services the map fragment cannot be used, so the activity ends here.
            // The helper has already shown the platform error dialog.
            if (!isGooglePlayServicesAvailable()) {
                Toast.makeText(this, "Google Play Services are not available ", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            // The user interface is built only when GPS is on. Otherwise both dialog buttons end
            // the activity, and the settings button opens location settings first.
            if (Commons.isGpsEnabled(mContext)) {
                initializeUserInterface();
            } else {
                Commons.displayCustomAlert(mContext,"Enable GPS location settings to proceed","Location Disabled !",goBack,gotoLocationSettings,"Go Back!","Settings");
            }

    }

    /**
     * Negative button of the GPS dialog: closes the activity without building the map screen.
     */
    DialogInterface.OnClickListener goBack = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    };
    /**
     * Opens the location settings so the user can enable the GPS
     */
    DialogInterface.OnClickListener gotoLocationSettings = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
            // The activity is finished, so turning GPS on does not rebuild this screen; the user
            // has to open it again.
            finish();
        }
    };

    /**
     * Initializes the UI elements of the map search
     */
    private void initializeUserInterface() {
        // The no-title feature has to be requested before setContentView, because Android rejects
        // window features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_map);
        // This activity is the callback for each AsyncWebRequest it starts.
        mAsyncWebRequestProtocol = MapActivity.this;
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage("Please wait ..");
        //for custom text style
        fontBold = Typeface.createFromAsset(getAssets(), "fonts/helvetica_bold.ttf");
        fontLight = Typeface.createFromAsset(getAssets(), "fonts/helvetica_light.otf");
        listLatLong = (ListView) findViewById(R.id.latlongLocation);
        tvNoRecords = (TextView) findViewById(R.id.tv_map_no_records);
        show_layout = (FrameLayout)findViewById(R.id.show_layout);
        near_layout = (FrameLayout)findViewById(R.id.near_layout);
        showText = (TextView)findViewById(R.id.show_text);
        nearText = (TextView)findViewById(R.id.near_text);
        backButton = (ImageView) findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        show_layout.setOnClickListener(this);
        near_layout.setOnClickListener(this);
        // The spinner adapters are set up now, but the selection listeners are attached only after
        // a location fix, in getLatLong.
        addItemsOnSpinner();
        SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.googleMap);
        googleMap = supportMapFragment.getMap();
        //To authorize the user
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //runtime permissions are needed from 6.0 on
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                googleMap.setMyLocationEnabled(true);
                googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            } else {
                // Request code 5 is the value onRequestPermissionsResult switches on.
                ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 5);
            }
        } else {
            googleMap.setMyLocationEnabled(true);
        }

        // The dialog stays up until the map reports it has loaded.
        if(!mProgressDialog.isShowing()){
            mProgressDialog.show();
        }

        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
               if(mProgressDialog.isShowing())
                   mProgressDialog.dismiss();
            try{
                getLatLong(1);
                // Moves the camera to the device at zoom 10.22 over two seconds. If the map has no
                // location fix yet, getMyLocation returns null and the catch below takes over.
                cameraCurrentLocation = CameraUpdateFactory.newLatLngZoom(new LatLng(googleMap.getMyLocation().getLatitude(), googleMap.getMyLocation().getLongitude()), 10.22f);
                googleMap.animateCamera(cameraCurrentLocation, 2000, null);
            }catch(NullPointerException nullPoint){
                underProcessing = false;
                // A location failure here resets underProcessing and shows Commons' refresh dialog
                // instead of the map.
                Commons.refreshActivityDialog(MapActivity.this,"Location Not Found !!","Unable to find your current location !!");
            }
            }
        });
    }

    //handles the result of the location permission request
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 5, the location request from initializeUserInterface, is handled. If
        // the request was cancelled the result arrays are empty, and nothing is turned on.
        switch (requestCode) {
            case 5: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The my-location layer and button are turned on if either location permission
                    // is now held.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||  ActivityCompat.checkSelfPermission(this,  Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        googleMap.setMyLocationEnabled(true);
                        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                    }
                }
                return;
            }
        }
    }

    //getting the latitude and longitude of the current location
    public void getLatLong(int count) {
        try {
            currentLatitude =(googleMap.getMyLocation().getLatitude());
            currentLongitude =(googleMap.getMyLocation().getLongitude());
            runDefaultSpinnerSelection();
            setItemsOnSpinner();
            underProcessing = true;
        } catch (Exception e) {
            Log.e("cityName", e.getMessage());
            underProcessing = false;
            // Each failure shows another retry dialog, so the user keeps retrying until a location
            // fix exists.
            retryGetCityNameLocation();
        }
    }

    //retry for getting the city names
    private void retryGetCityNameLocation() {
        Builder retryCityName = new AlertDialog.Builder(mContext);
        retryCityName.setTitle("Error !");
        retryCityName.setMessage("Unable to get your city name !!");
        // Not cancelable: the only way out of the dialog is Retry, which calls getLatLong again.
        retryCityName.setCancelable(false);
        retryCityName.setPositiveButton("Retry",new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getLatLong(1);
            }
        });
        retryCityName.show();
    }

    //adding the filter items to the spinners
    public void addItemsOnSpinner() {
        showFilter = (Spinner) findViewById(R.id.show_filters);
        nearFilter = (CustomSpinner)findViewById(R.id.nearby_filters);
        showListing.clear();
        showListing.add("All days");
        showListing.add("30 days");
        showListing.add("60 days");
        showListing.add("90 days");
        showListing.add("Open quotes");
        showListing.add("Prospects");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, showListing);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        showFilter.setAdapter(dataAdapter);

        nearListing.clear();
        nearListing.add("Current Location");
        nearListing.add("Within 1 mile");
        nearListing.add("Within 2 miles");
        nearListing.add("Within 5 miles");
        nearListing.add("Within 10 miles");
        nearListing.add("Within 25 miles");
        nearListing.add("Alternate Location");
        ArrayAdapter<String> nearAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, nearListing);
        nearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        nearFilter.setAdapter(nearAdapter);
    }

    /**
     * First request after a location fix. Empty days, type and search strings ask for the list
     * around the device with no recency or type filter.
     */
    private void runDefaultSpinnerSelection() {
        mProgressDialog.show();
        AsyncWebRequest listTask = new AsyncWebRequest(mContext,mAsyncWebRequestProtocol,UrlString.getUrlForCustomerListingByCity(""+currentLatitude, ""+ currentLongitude, "", "", ""),RequestCode.MAP_LIST);
        listTask.run();
    }

    //for selecting the items and spinner filtering
    public void setItemsOnSpinner() {
        showFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemview, int position, long id) {
               // The visible label is a TextView over the spinner, so it is updated by hand from
               // the chosen position.
               showText.setText(showListing.get(position));
                switch (position){
                    case 0:
                        strDays = "";
                        strType = "";
                        break;
                    case 1:
                        strDays = "30";
                        strType = "";
                        break;
                    case 2:
                        strDays = "60";
                        strType = "";
                        break;
                    case 3:
                        strDays = "90";
                        strType = "";
                        break;
                    case 4:
                        strDays = "";
                        strType = "open";
                        break;
                    case 5:
                        strDays = "";
                        strType = "prospects";
                        break;
                }

                // The request is sent only once getLatLong has read the location. Before that,
                // only strDays and strType change.
                if(underProcessing){
                    if(Commons.isConnected(mContext)){
                        mProgressDialog.show();
                        // Uses the device coordinates and the current search text with the new
                        // days and type values.
                        AsyncWebRequest listTask = new AsyncWebRequest(mContext, mAsyncWebRequestProtocol, UrlString.getUrlForCustomerListingByCity("" + currentLatitude,"" + currentLongitude,strDays,strType,search), RequestCode.MAP_LIST);
                        listTask.run();
                    }else{
                        Commons.displayAlert(mContext, Configuration.INTERNET_REQUIRED);
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> parentView) {}
        });

        nearFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemview, int position, long id) {
                // Positions 1 to 5 are passed to nearbySearch as they are, and nearbySearch maps
                // them to 1, 2, 5, 10 and 25 miles.
                nearText.setText(nearListing.get(position));
                switch (position){
                    case 0:
                        // Recentres at zoom 12.15 and asks the server for the list around the
                        // device, which replaces any distance-filtered list.
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(googleMap.getMyLocation().getLatitude(), googleMap.getMyLocation().getLongitude()), 12.15f);
                        googleMap.animateCamera(cameraUpdate, 2000, null);
                        sendRequest(String.valueOf(googleMap.getMyLocation().getLatitude()),String.valueOf(googleMap.getMyLocation().getLongitude()));
                        break;
                    case 1:
                        nearbySearch(1);
                        break;
                    case 2:
                        nearbySearch(2);
                        break;
                    case 3:
                        nearbySearch(3);
                        break;
                    case 4:
                        nearbySearch(4);
                        break;
                    case 5:
                        nearbySearch(5);
                        break;
                    case 6:
                        // These labels are compared as strings in showAlert, so they must keep
                        // this exact spelling.
                        List<String> listItems = new ArrayList<String>();
                        listItems.add("City");
                        listItems.add("State");
                        listItems.add("Zip");
                        listItems.add("Cancel");
                        // This exact title makes showAlert build the city, state and zip chooser,
                        // not the multiple-results list.
                        showAlert(listItems,"Choose Location",null);
                        break;
                }
            }
            public void onNothingSelected(AdapterView<?> parentView) {}
        });
    }

    //searching for what is closer to the current latlong for 1, 2, 5, 10 and 25 miles range
    public void nearbySearch(int spinnerItem){
       if(alMapItem.isEmpty() || alMapItem == null)
           Commons.displayAlert(mContext, "Your customer list is empty");
        else {
           // New lists on each call, so the previous filter's items and expand flags are not
           // carried over.
           alCopyMapItem = new ArrayList<MapItems>();
           alCopyExpended = new ArrayList<Boolean>();
           alCopyMapItem.clear();
           alCopyExpended.clear();
           // One Location object is reused for every item. Only its coordinates change before each
           // distance check.
           Location location = new Location("listItemLocation");
           //collecting the items within the selected range, each with a collapsed view
           for (int i = 0; i < alMapItem.size(); i++) {
               location.setLatitude(alMapItem.get(i).getLocation().latitude);
               location.setLongitude(alMapItem.get(i).getLocation().longitude);
               // Measured against the map's current my-location point, not the stored
               // currentLatitude and currentLongitude.
               float distance = location.distanceTo(googleMap.getMyLocation());
               switch (spinnerItem) {
                   case 0:
                    // Position 0 would send one server request per item at that item's
                    // coordinates. The near spinner handles its own position 0 and calls this
                    // method with 1 to 5 only.
                    sendRequest(String.valueOf(location.getLatitude()),String.valueOf(location.getLongitude()));
                       break;
                   case 1:
                       if (distance <= 1609.34) {
                           setUpNearbyList(i,location);
                       }
                       break;
                   case 2:
                       if (distance <= 3218.68) {
                           setUpNearbyList(i,location);
                       }
                       break;
                   case 3:
                       if (distance <= 8046.7) {
                           setUpNearbyList(i,location);
                       }
                       break;
                   case 4:
                       if (distance <= 16093.4) {
                           setUpNearbyList(i,location);
                       }
                       break;
                   case 5:
                       if (distance <= 40233.5) {
                           setUpNearbyList(i,location);
                       }
                       break;
               }
           }
           // The adapter's notifyDataSetChanged override swaps the list for the no-records text
           // when nothing is in range.
           AddressAdapter adapter = new AddressAdapter(alCopyMapItem, mContext, alCopyExpended);
           // The map is cleared and shows only the filtered items, numbered in the same order as
           // the list rows.
           addMarkers(alCopyMapItem);
           listLatLong.setAdapter(adapter);
           adapter.notifyDataSetChanged();
       }
    }

    //adding the item to the nearby list
    public void setUpNearbyList(int listItem,Location location){
        MapItems mapItemObj = new MapItems(alMapItem.get(listItem).getName(), alMapItem.get(listItem).getAddress(), new LatLng(location.getLatitude(), location.getLongitude()),alMapItem.get(listItem).getId(),alMapItem.get(listItem).getPhone(),alMapItem.get(listItem).getCity());
        alCopyMapItem.add(mapItemObj);
        alCopyExpended.add(false);
    }

    /**
     * Shows a list dialog in one of two modes chosen by title. "Choose Location" lists listItems
     * and opens the text entry for the chosen kind. Any other title lists the names in
     * multiple_location_list, which must then be non-null, and sends a listing request for the
     * chosen place.
     */
    public void showAlert(List<String> listItems, String title,List<Location_pojo> multiple_location_list){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        View convertView =  getLayoutInflater().inflate(R.layout.listview, null);
        alertDialog.setView(convertView);
        alertDialog.setTitle(title);
        ListView lv = (ListView) convertView.findViewById(android.R.id.list);
        // The dialog is created before the click listeners are set, so each listener can dismiss
        // it.
        final AlertDialog alertDialogObject = alertDialog.create();
        if(title.equals("Choose Location")) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1, listItems);
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String item = listItems.get(position);
                    // Cancel only closes the dialog. Each other label opens showCustomAlert with
                    // its lower-case kind.
                    if(!item.equals("Cancel")){
                        if(item.equals("City")){
                            showCustomAlert("city");
                        }else if(item.equals("State")){
                            showCustomAlert("state");
                        }else if(item.equals("Zip")){
                            showCustomAlert("zip");
                        }
                    }
                    alertDialogObject.dismiss();
                }
            });
        }else{
            List<String> list = new ArrayList<String>();
            for (Location_pojo pojo : multiple_location_list) {
                list.add(pojo.getName());
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, list);
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Location_pojo item = multiple_location_list.get(position);
                    // The chosen place's coordinates go to the server as the strings parsed from
                    // the response.
                    sendRequest(item.getLatitide(), item.getLongitude());
                    alertDialogObject.dismiss();
                }
            });
        }
        alertDialogObject.show();
    }

    //to send the request for nearby miles
    public void sendRequest(String lat,String longi){
        if(Commons.isConnected(mContext)){
            mProgressDialog.show();
            AsyncWebRequest listTask = new AsyncWebRequest(mContext, mAsyncWebRequestProtocol, UrlString.getUrlForCustomerListingByCity("" + lat,""+ longi,strDays,strType,search), RequestCode.MAP_LIST);
            listTask.run();
        }else{
            Commons.displayAlert(mContext, Configuration.INTERNET_REQUIRED);
        }
    }

    //for custom city, state and zip
    public void  showCustomAlert(final String title){
        Builder helpBuilder = new Builder(this);
        helpBuilder.setTitle("");
        helpBuilder.setCancelable(false);
        // Set Content View to the AlertDialog Objects View
        View PopupLayout = getLayoutInflater().inflate(R.layout.custom_location, null);
        helpBuilder.setView(PopupLayout);
        // The dialog is shown before its views are looked up. The views come from the inflated
        // layout, so they exist either way.
        final AlertDialog helpDialog = helpBuilder.create();
        helpDialog.show();
        TextView tv_title = (TextView)PopupLayout.findViewById(R.id.tv_custom_location_title);
        EditText et_location = (EditText)PopupLayout.findViewById(R.id.et_custom_location);
        Button btn_cancel = (Button)PopupLayout.findViewById(R.id.btn_custom_location_cancel);
        Button btn_done = (Button)PopupLayout.findViewById(R.id.btn_custom_location_done);
        tv_title.setText("Enter "+title+" for Search");
        et_location.setHint(title);
        // Close Button Click
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                helpDialog.dismiss();
            }
        });
        btn_done.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Empty input keeps the dialog open and shows a toast. The length is checked
                // before trimming, so input made only of spaces is accepted and stored as an empty
                // search.
                if(!(et_location.getText().toString().length() == 0)){
                    // Stored in search, so later filter and nearby requests also carry this text.
                    search = et_location.getText().toString().trim();
                    mProgressDialog.show();
                    AsyncWebRequest listTask = new AsyncWebRequest(mContext, mAsyncWebRequestProtocol, UrlString.getUrlForCustomerListingByAlternateLocation(title, search), RequestCode.MAP_LIST);
                    listTask.run();
                    helpDialog.dismiss();
                }else{
                    Toast.makeText(MapActivity.this, "Please select "+title, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Back always opens MainActivity and closes this screen, instead of returning to whatever was
     * on the back stack.
     */
    public void onBackPressed() {
        startActivity(new Intent(MapActivity.this, MainActivity.class));
        finish();
    }


    /**
     * Returns true only when Play Services reports success. Otherwise it shows the platform's
     * error dialog, with request code 0, and returns false.
     */
    private boolean isGooglePlayServicesAvailable() {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (status == ConnectionResult.SUCCESS) {
            return true;
        } else {
            GooglePlayServicesUtil.getErrorDialog(status, this, 0).show();
            return false;
        }

    }

    @Override
    public void onClick(View v) {
        // The two frame layouts cover the spinners. Tapping them opens the matching spinner's
        // dropdown through performClick.
        switch (v.getId()){
            case R.id.back_button:
                startActivity(new Intent(MapActivity.this, MainActivity.class));
                finish();
                break;
            case R.id.show_layout:
                showFilter.performClick();
                break;
            case R.id.near_layout:
                nearFilter.performClick();
                break;
        }
    }

    /**
     * Returns a mutable ARGB_8888 copy of the drawable with text drawn in red bold type, used for
     * the numbered map pins. The copy is needed because a decoded resource bitmap cannot be drawn
     * on.
     */
    private Bitmap writeTextOnDrawable(int drawableId, String text) {

        Bitmap bm = BitmapFactory.decodeResource(getResources(), drawableId).copy(Bitmap.Config.ARGB_8888, true);

        Typeface tf = Typeface.create("Helvetica", Typeface.BOLD);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
        paint.setTypeface(tf);
        paint.setTextAlign(Paint.Align.CENTER);
        // The bounds are measured at 11 dp, but the text is drawn at 10 dp, set below.
        paint.setTextSize(convertToPixels(this, 11));

        Rect textRect = new Rect();
        paint.getTextBounds(text, 0, text.length(), textRect);

        Canvas canvas = new Canvas(bm);

        paint.setTextSize(convertToPixels(this, 10));
        // Paint is centre-aligned, so x is the middle of the text, placed 4 px left of the bitmap
        // centre.
        int xPos = (canvas.getWidth() / 2) - 4 ;

        // ascent is negative, so subtracting a third of descent plus ascent moves the baseline
        // down. For example, height 90, ascent -20 and descent 5 give 30 - (-15 / 3) = 35.
        int yPos = (int) ((canvas.getHeight() / 3)  - ((paint.descent() + paint.ascent()) / 3)) ;

        canvas.drawText(text, xPos, yPos, paint);

        return bm;
    }

    /**
     * Converts density-independent pixels to pixels by multiplying by the screen density and
     * rounding half up. For example, 11 dp at density 1.5 gives 16.5 + 0.5 = 17, and at density
     * 2.0 gives 22.5, truncated to 22.
     */
    public static int convertToPixels(Context context, int nDP)
    {
        final float conversionScale = context.getResources().getDisplayMetrics().density;

        return (int) ((nDP * conversionScale) + 0.5f) ;
    }

    //adding the location points to the map
    public void addMarkers(List<MapItems> alMapItems){
        // clear() removes all markers, so each call shows only the given list.
        googleMap.clear();
        int c = 1;
        for(int i = 0;i < alMapItems.size();i++){
            googleMap.addMarker( new MarkerOptions().position(alMapItems.get(i).getLocation()).icon(BitmapDescriptorFactory.fromBitmap(Commons.getCustomMarker(mContext, R.drawable.pin))).title(alMapItems.get(i).getName()).flat(true).snippet(alMapItems.get(i).getAddress()));
            Marker numberedMarker = googleMap.addMarker(new MarkerOptions().position(alMapItems.get(i).getLocation()).icon(BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable(R.drawable.pin, String.valueOf(c++)))));
            // The map keeps only one info window open at a time, so after the loop at most the
            // last numbered marker shows one.
            numberedMarker.showInfoWindow();
        }
    }

    @Override
    public void finishDataLoadingWithSuccess(String result, RequestCode purpose) {
        try {
            if (purpose == RequestCode.MAP_LIST) {
                // The dialog is dismissed before the result is checked, so it closes even when the
                // response is null.
                mProgressDialog.dismiss();
                if (result == null) {
                    createAlertForFinish("Invalid service response please contact Example Support.");
                } else if (Commons.isParsedJsonResultTrue(result) == 0) {
                    tvNoRecords.setVisibility(View.GONE);
                    listLatLong.setVisibility(View.VISIBLE);
                    // Cleared in place before parsing. The adapter built below wraps this same
                    // list object.
                    alMapItem.clear();
                    alExpended.clear();
                    JSONObject jsonResposne = new JSONObject(result);
                    String rootJsonName = "milesCustomer";
                    String rootProspectName = "milesprospectData";
                    JSONArray jsonArray = null;
                    // The root key tells customers from prospects. The matching marker is written
                    // through db under KEY_INTENT_FROM_PROSPECT, an empty string for customers and
                    // fromProspect for prospects, for other screens to read.
                    if(jsonResposne.has(rootJsonName)){
                        jsonArray = jsonResposne.getJSONArray(rootJsonName);
                        db.putString(Constants.KEY_INTENT_FROM_PROSPECT, "");
                    }else if(jsonResposne.has(rootProspectName)){
                        jsonArray = jsonResposne.getJSONArray(rootProspectName);
                        db.putString(Constants.KEY_INTENT_FROM_PROSPECT, Constants.fromProspect);
                    }

                    for (int i = 0; i < jsonArray.length(); i++) {
                        String name = jsonArray.getJSONObject(i).getString("customerName");
                        String address = jsonArray.getJSONObject(i).getString("mainAddress1");
                        String finalAddress;
                        if(address.isEmpty() || address == null){
                            finalAddress = "";
                        }else{
                            finalAddress = address;
                        }
                        String id = jsonArray.getJSONObject(i).getString("customerId");
                        String city = jsonArray.getJSONObject(i).getString("mainCity");
                        String phone = jsonArray.getJSONObject(i).getString("Phone");
                        double latitude;
                        // An empty latitude string becomes 0.0 instead of being passed to
                        // parseDouble. For example, "" gives 0.0 and "41.5" gives 41.5. The same
                        // holds for longitude below.
                        if(jsonArray.getJSONObject(i).getString("latitude").isEmpty() || jsonArray.getJSONObject(i).isNull("latitude")){
                            latitude = 0.0d;
                        }else{
                            latitude = Double.parseDouble(jsonArray.getJSONObject(i).getString("latitude"));
                        }
                        double longitude;
                        if(jsonArray.getJSONObject(i).getString("longitude").isEmpty() || jsonArray.getJSONObject(i).isNull("longitude")){
                            longitude = 0.0d;
                        }else{
                            longitude = Double.parseDouble(jsonArray.getJSONObject(i).getString("longitude"));
                        }
                        MapItems mapItemObj = new MapItems(name, finalAddress, new LatLng(latitude, longitude),id,phone,city);
                        alMapItem.add(mapItemObj);
                        // One collapsed flag for each parsed item keeps alExpended the same length
                        // as alMapItem.
                        alExpended.add(false);
                    }
                    addMarkers(alMapItem);
                    AddressAdapter addressAdapter = new AddressAdapter(alMapItem, this,alExpended);
                    listLatLong.setAdapter(addressAdapter);
                    addressAdapter.notifyDataSetChanged();

                    if(alMapItem.size() != 0){
                        // The camera moves to the first item at zoom 10, not to the device. An
                        // empty result leaves the camera where it was.
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(alMapItem.get(0).getLocation(), 10));
                    }

                } else if (Commons.isParsedJsonResultTrue(result) == 21) {
                    JSONObject jsonResponse = new JSONObject(result);
                    Commons.displayAlert(MapActivity.this, jsonResponse.getString("statusMessage"));

                } else if(Commons.isParsedJsonResultTrue(result) == 22){
                    JSONObject jsonResponse = new JSONObject(result);
                    listRetryAlert(jsonResponse.getString("statusMessage"));

                } else if(Commons.isParsedJsonResultTrue(result) == 1 || Commons.isParsedJsonResultTrue(result) == 2 || Commons.isParsedJsonResultTrue(result) == 10){
                    googleMap.clear();
                    tvNoRecords.setVisibility(View.VISIBLE);
                    listLatLong.setVisibility(View.GONE);
                    JSONObject jsonResponse = new JSONObject(result);
                    Commons.displayAlert(MapActivity.this, jsonResponse.getString("statusMessage"));
                }

            } else if (purpose == RequestCode.MULTIPLE_LOCAIONS) {
                mProgressDialog.dismiss();
                // Reads results[i].geometry.location.lat and .lng, plus formatted_address as the
                // name of each place.
                JSONObject resObj = new JSONObject(result);
                JSONArray results = resObj.getJSONArray("results");
                // If there is more than one match, the user picks one from the "Multiple Results"
                // dialog. Otherwise the first result is searched right away.
                if(results.length() > 1){
                    List<Location_pojo> listItems = new ArrayList<Location_pojo>();
                    for(int i = 0 ;i < results.length();i++){
                        JSONObject jsonObject = results.getJSONObject(i);
                        JSONObject json_geometry = jsonObject.getJSONObject("geometry");
                        JSONObject json_location = json_geometry.getJSONObject("location");
                        Location_pojo location_pojo = new Location_pojo(jsonObject.getString("formatted_address"),json_location.getString("lat"),json_location.getString("lng"));
                        listItems.add(location_pojo);
                    }
                    showAlert(null, "Multiple Results", listItems);
                }else{
                    JSONObject jsonObject = results.getJSONObject(0);
                    JSONObject json_geometry = jsonObject.getJSONObject("geometry");
                    JSONObject json_location = json_geometry.getJSONObject("location");
                    sendRequest(json_location.getString("lat"), json_location.getString("lng"));
                }
            }else {
                // Any other request code only shows this message. Nothing is changed on the
                // screen.
                Commons.displayAlert(mContext, "We are unable to log you in. Please try again later.");
            }
        }catch (JSONException e) {
            Commons.displayAlert(mContext, "Something went wrong. Please try again.");
        }
    }

    /**
     * Used for MAP_LIST status 22. Retry repeats the listing around the device with the current
     * filters and search, after checking for a connection.
     */
    private void listRetryAlert(String strMessage) {
        try {
            Builder mDialog = new Builder(mContext);
            mDialog.setTitle(Global_function.APP_NAME);
            mDialog.setMessage(strMessage).setCancelable(true).setPositiveButton("Retry", new android.content.DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    if(Commons.isConnected(mContext)){
                        mProgressDialog.show();
                        AsyncWebRequest listTask = new AsyncWebRequest(mContext, mAsyncWebRequestProtocol, UrlString.getUrlForCustomerListingByCity("" + currentLatitude,"" + currentLongitude,strDays,strType,search), RequestCode.MAP_LIST);
                        listTask.run();
                    }else{
                        Commons.displayAlert(mContext, Configuration.INTERNET_REQUIRED);
                    }
                }
            }).show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finishDataLoadingWithError(String explanation , RequestCode purpose) {
        mProgressDialog.dismiss();
        createAlertForFinish("Something went wrong. Please try again.");
    }

    /**
     * Shows a message whose only button closes the activity. Nothing is shown if the activity is
     * already finishing, because a dialog cannot be shown on it then.
     */
    protected void createAlertForFinish(String message){
        if (mapActivityWeakReference != null && !mapActivityWeakReference.get().isFinishing()) {
            Builder builder = new Builder(MapActivity.this);
            builder.setMessage(message).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    finish();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * List adapter for map items. Each row shows its 1-based index, name and address, and can be
     * expanded to show history, quotes and directions buttons. The open or closed state lives in a
     * separate Boolean list indexed by position, so recycled row views come back in the right
     * state.
     */
    public class AddressAdapter extends ArrayAdapter<MapItems>{
        private Context context;
        private ArrayList<MapItems> alAdapter;
        private ArrayList<Boolean> alAdapterExpended;

        /**
         * alAdapter and alExpended are used as given, not copied. They must be the same length, or
         * getView fails on the flag lookup.
         */
        public AddressAdapter(ArrayList<MapItems> alAdapter, Context ctx,ArrayList<Boolean> alExpended) {
            super(ctx,R.layout.map_address_item,alAdapter);
            this.context = ctx;
            this.alAdapter = alAdapter;
            this.alAdapterExpended = alExpended;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.map_address_item,parent,false);
                holder.index = (TextView)convertView.findViewById(R.id.item_index);
                holder.nameView = (TextView)convertView.findViewById(R.id.item_name);
                holder.addressView = (TextView)convertView.findViewById(R.id.item_address);
                holder.ivExpandItem = (ImageView) convertView.findViewById(R.id.iv_expand_collapse);
                holder.llRootItemInfoView = (LinearLayout) convertView.findViewById(R.id.ll_root_item_info);
                holder.llRootExpandView = (LinearLayout) convertView.findViewById(R.id.ll_root_expand_view);
                holder.btHistory = (Button)convertView.findViewById(R.id.btn_history);
                holder.btMap = (Button)convertView.findViewById(R.id.btn_map);
                holder.btQuotes = (Button)convertView.findViewById(R.id.btn_quotes);
                holder.index.setTag(position);
                convertView.setTag(holder);
            } else {
                // A recycled row keeps its views from the holder. Everything below is rebound, so
                // the row shows the item at its new position.
                holder = (ViewHolder) convertView.getTag();
            }
            //index
            int indexInteger = position + 1;
            holder.index.setText(""+ indexInteger);
            holder.index.setTypeface(fontBold);
            //name
            holder.nameView.setText(alAdapter.get(position).getName());
            holder.nameView.setTypeface(fontLight);
            //adddress
            holder.addressView.setText(alAdapter.get(position).getAddress());
            holder.addressView.setTypeface(fontLight);
            //historybtn
            holder.btHistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    db.putString(Constants.KEY_SHARED_CONTACT_HEADER, alAdapter.get(position).getName());
                    db.putString(Constants.KEY_SHARED_CONTACT_ID, alAdapter.get(position).getId());
                    // Passes the type "close" through openRecordActivity, while the quotes button
                    // passes "open". In both cases the contact's name and id are written through
                    // db first, under the shared contact keys.
                    openRecordActivity("close", FROM_CUSTOMER_INFO);
                }
            });
            //quotesbtn
            holder.btQuotes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    db.putString(Constants.KEY_SHARED_CONTACT_HEADER, alAdapter.get(position).getName());
                    db.putString(Constants.KEY_SHARED_CONTACT_ID, alAdapter.get(position).getId());
                    openRecordActivity("open", FROM_CUSTOMER_INFO);
                }
            });

            holder.btMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens directions to the item's coordinates in the Maps app, through a
                    // maps.google.com URI with daddr set to latitude,longitude.
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + String.valueOf(alAdapter.get(position).getLocation().latitude) + "," + String.valueOf(alAdapter.get(position).getLocation().longitude)));
                    intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                    startActivity(intent);
                }
            });

            final int index = position;
            Log.e("index",""+index);
            // Restores the stored state, because a recycled row may still show the layout of
            // another item.
            if(alAdapterExpended.get(index)){
                holder.llRootExpandView.setVisibility(View.VISIBLE);
                holder.ivExpandItem.setImageResource(R.drawable.ic_action_expand);
                Log.e("VISIBLE CASE",""+String.valueOf(alAdapterExpended.get(index)));
            } else{
                holder.llRootExpandView.setVisibility(View.GONE);
                holder.ivExpandItem.setImageResource(R.drawable.ic_action_collapse);
                Log.e("HIDE CASE",""+String.valueOf(alAdapterExpended.get(index)));
            }

            Log.e("SCROLL_STATUS",alAdapterExpended.toString());
            holder.ivExpandItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the row and writes the new state back, so scrolling away and back
                    // keeps it.
                    if(!alAdapterExpended.get(index)){
                        holder.llRootExpandView.setVisibility(View.VISIBLE);
                        holder.ivExpandItem.setImageResource(R.drawable.ic_action_expand);
                        alAdapterExpended.set(index, true);
                    }else if(alAdapterExpended.get(index)){
                        holder.llRootExpandView.setVisibility(View.GONE);
                        holder.ivExpandItem.setImageResource(R.drawable.ic_action_collapse);
                        alAdapterExpended.set(index, false);
                    }
                    Log.e("CLICK_STATUS",alAdapterExpended.toString());
                }
            });

            holder.llRootItemInfoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the item's info area moves the map camera to that item at zoom 10.
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(alAdapter.get(position).getLocation(), 10));
                }
            });
            return convertView;
        }

        /**
         * Writes strType through db under KEY_SHARED_TYPE and then starts the screen chosen by
         * from. That screen reads the type from storage, because nothing is put on the intent.
         */
        private void openRecordActivity(String strType, final int from){
            Intent recordedIntent = null;
            if(from == FROM_CUSTOMER_INFO) {
                recordedIntent = new Intent(MapActivity.this, ShowRecordActivity.class);
            } else if (from == FROM_SHOW_IN_MAP) {
                recordedIntent = new Intent(MapActivity.this, ShowInMap.class);
            }
            db.putString(Constants.KEY_SHARED_TYPE, strType);
            startActivity(recordedIntent);
        }

        public class ViewHolder {
            TextView index,nameView,addressView;
            ImageView ivExpandItem;
            LinearLayout llRootItemInfoView,llRootExpandView;
            Button btMap,btQuotes,btHistory;
        }

        /**
         * Besides refreshing the rows, switches between the list and the no-records text depending
         * on whether this adapter's list is empty.
         */
        public void notifyDataSetChanged() {
            if (alAdapter.isEmpty()) {
                listLatLong.setVisibility(View.GONE);
                tvNoRecords.setVisibility(View.VISIBLE);
            } else {
                listLatLong.setVisibility(View.VISIBLE);
                tvNoRecords.setVisibility(View.GONE);
            }
            super.notifyDataSetChanged();
        }
    }
}
