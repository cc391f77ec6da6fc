/*
 * Shows one contact's stored location on a full screen map and offers three actions from it.
 * onCreate reads a "lat,lng" string and the contact's header name from TinyDB, puts a custom pin
 * at that point and moves the camera there once the map has loaded. Clicks either close the
 * screen, hand the coordinates to the maps app as a driving destination, or store the record type
 * "open" in TinyDB and open ShowRecordActivity, which reads that type back to build its request.
 */
package com.solvirix.metaltrax;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMapLoadedCallback;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.solvirix.metaltrax.utils.Commons;
import com.solvirix.metaltrax.utils.TinyDB;

/**
 * Show In Map activity allows the user to view the contact location on a full screen map
 *
 * @see OnClickListener
 */


public class ShowInMap extends Activity implements OnClickListener {
    GoogleMap map;
    Context mContext = this;
    Typeface fontBold;
    TinyDB db;
    TextView headerText;
    Location customerLocation;
    String strCustomerName;
    Button btQuotes;
    ImageView ivBack, ivNavigation;

    /**
     * This function is called when the activity is initially created.
     *
     * @param savedInstanceState - Contains Bundle Object
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_show_in_map);
        db = new TinyDB(mContext);
        fontBold = Typeface.createFromAsset(getAssets(), "fonts/helvetica_bold.ttf");
        // If the stored string is empty, the Location keeps its default latitude and longitude of
        // 0.0, so both the marker and the camera go to 0,0.
        customerLocation = new Location("locationnew");
        String strLoc = db.getString(Constants.KEY_SHARED_CONTACT_LOCATION);
        if (!strLoc.isEmpty()) {
            // The stored value must be "lat,lng", for example "12.5,-3.25", which gives 12.5 and
            // -3.25. A value without a comma makes the [1] index below throw.
            customerLocation.setLatitude(Double.parseDouble(strLoc.split(",")[0]));
            customerLocation.setLongitude(Double.parseDouble(strLoc.split(",")[1]));
        }

        strCustomerName = db.getString(Constants.KEY_SHARED_CONTACT_HEADER);
        btQuotes = (Button) findViewById(R.id.btn_quotes);
        ivNavigation = (ImageView) findViewById(R.id.iv_map_navigation);
        ivBack = (ImageView) findViewById(R.id.back_button);
        ivNavigation.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        btQuotes.setOnClickListener(this);
        headerText = (TextView) findViewById(R.id.header_text);
        headerText.setText(strCustomerName);
        headerText.setTypeface(fontBold);
        btQuotes.setTypeface(fontBold);

        if (map == null) {
            // Takes the map from the fragment declared in the layout as fg_show_in_map, so the
            // marker and callback below need that fragment to be present in activity_show_in_map.
            map = ((MapFragment) getFragmentManager().findFragmentById(
                    R.id.fg_show_in_map)).getMap();
        }
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.addMarker(new MarkerOptions().position(new LatLng(customerLocation.getLatitude(), customerLocation.getLongitude())).icon(
                BitmapDescriptorFactory.fromBitmap(Commons.getCustomMarker(mContext, R.drawable.pin))));

        // The camera is moved only after the map reports it has loaded. It is set to zoom 14 with
        // no tilt and no bearing, centred on the same point as the marker.
        map.setOnMapLoadedCallback(new OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {

                CameraUpdate cameraUpdate = CameraUpdateFactory
                        .newCameraPosition(new CameraPosition(new LatLng(customerLocation.getLatitude(), customerLocation.getLongitude()), 14, 0, 0));
                map.animateCamera(cameraUpdate);
            }
        });
    }

    /**
     * This function handles the button click events on the view
     *
     * @param v - View that is clicked
     */

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;

            case R.id.iv_map_navigation:
                // daddr makes the coordinates the navigation destination. The explicit class name
                // sends the intent only to the maps app's own activity, so startActivity throws
                // ActivityNotFoundException when that app is absent.
                final Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?daddr=" + String.valueOf(customerLocation
                                .getLatitude()) + "," + String.valueOf(customerLocation
                                .getLongitude())));
                intent.setClassName("com.google.android.apps.maps",
                        "com.google.android.maps.MapsActivity");
                startActivity(intent);
                break;

            case R.id.btn_quotes:
                Intent intentRecordes = new Intent(ShowInMap.this,
                        ShowRecordActivity.class);
                // ShowRecordActivity builds its records URL from KEY_SHARED_TYPE, so this value
                // has to be stored before that screen starts.
                db.putString(Constants.KEY_SHARED_TYPE, "open");
                startActivity(intentRecordes);
                break;
        }
    }

    /**
     * Overrides the default back button press functionality
     */

    @Override
    public void onBackPressed() {
        // Same effect as the on-screen back button.
        finish();
    }
}
