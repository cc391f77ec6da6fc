/*
 * Shows one contact or prospect whose details an earlier screen stored in TinyDB, and lets the
 * user call, email, open the map, history, quotes or contact manager screens, or update the stored
 * location. Each button tap disables the four main buttons. onResume, a cancelled location dialog
 * or a finished update turns them back on. A "current location" update reads the device position
 * from the map's my-location layer and reverse-geocodes it. It sends a URL built by UrlString
 * through UpdateLocationAsync, then writes the returned coordinates back to TinyDB as "lat,lng".
 * The list type from the intent picks the prospect or customer variant of both the URL and the
 * screen's buttons.
 */
package com.solvirix.metaltrax;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.solvirix.metaltrax.utils.AsyncWebRequestProtocol;
import com.solvirix.metaltrax.utils.Commons;
import com.solvirix.metaltrax.utils.Configuration;
import com.solvirix.metaltrax.utils.Global_function;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ShowToast")
public class CustomerInfoActivity extends FragmentActivity implements  OnClickListener, AsyncWebRequestProtocol
{
	private Context mContext =this;
	Button btn_contact_manager;
	GoogleMap googleMap;
	String customerId,username;
	TinyDB db;
	boolean isMultiple=false;
	private ImageView backButton;
	private Button buttonMap,buttonLocation,buttonHistory,buttonQuotes;
	private TextView customerNumber,customerName,customerEmail,customerAddress,customerWebsite,headerText;
	private Location customerLocation;
	/**
	 * Compared only in openRecordActivity to pick the screen to open: 10 opens ShowInMap and 12
	 * opens ShowRecordActivity.
	 */
	public static final int FROM_SHOW_IN_MAP=10;
	public static final int FROM_CUSTOMER_INFO=12;
	private String listType;
	Typeface fontBold,fontLight;
	AlertDialog helpDialog;
	AutoCompleteTextView ac_location;
	UpdateLocationAsync updateLocation;
	ArrayAdapter<String> adapterSearchBox;
	List<String> str_list;
	SearchAddressTask searchAddressTask;
	SupportMapFragment supportMapFragment;
	List<UpdateLocationPojo> locationList;
	public Timer mTimerTask;
	@SuppressLint("ShowToast")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_contact_info);
		db=new TinyDB(CustomerInfoActivity.this);
		SharedPreferences myPrefs = this.getSharedPreferences(Configuration.SHARED_PREF, MODE_PRIVATE);
		username = myPrefs.getString(Configuration.SHARED_PREF_USERNAME_KEY, "");
		customerId=db.getString(Constants.KEY_SHARED_CONTACT_ID);
		fontBold = Typeface.createFromAsset(getAssets(), "fonts/helvetica_bold.ttf");
		fontLight = Typeface.createFromAsset(getAssets(), "fonts/helvetica_light.otf");
		listType=getIntent().getExtras().getString(Constants.KEY_INTENT_FROM_PROSPECT);
		isMultiple=getIntent().getExtras().getBoolean("multiple", false);
		// The list type is saved back into TinyDB, so later screens can read it without getting
		// the intent.
		db.putString(Constants.KEY_INTENT_FROM_PROSPECT, listType);
		customerLocation =new Location("location");
		String strLoc=db.getString(Constants.KEY_SHARED_CONTACT_LOCATION);
		// The stored location has the form "lat,lng" and is split on the comma. For example,
		// "12.5,77.6" gives latitude 12.5 and longitude 77.6. An empty string leaves the Location
		// at its default coordinates.
		if(!strLoc.isEmpty())
		{
			customerLocation.setLatitude(Double.parseDouble(strLoc.split(",")[0]));
			customerLocation.setLongitude(Double.parseDouble(strLoc.split(",")[1]));
		}
		customerId=db.getString(Constants.KEY_SHARED_CONTACT_ID);


		backButton=(ImageView)findViewById(R.id.back_button);
		backButton.setOnClickListener(this);

		headerText=(TextView)findViewById(R.id.header_text);
		headerText.setTypeface(fontBold);
		headerText.setText(settext(db.getString(Constants.KEY_SHARED_CONTACT_HEADER)));

		customerName=(TextView)findViewById(R.id.customer_name);
		customerName.setTypeface(fontBold);

		customerNumber=(TextView)findViewById(R.id.customer_number);
		customerNumber.setTypeface(fontLight);
		customerNumber.setOnClickListener(callListener);

		buttonMap=(Button)findViewById(R.id.btn_map);
		buttonMap.setTypeface(fontBold);

		buttonLocation=(Button)findViewById(R.id.btn_location);
		buttonLocation.setTypeface(fontBold);

		buttonHistory=(Button)findViewById(R.id.btn_history);
		buttonHistory.setTypeface(fontBold);

		buttonQuotes=(Button)findViewById(R.id.btn_quotes);
		buttonQuotes.setTypeface(fontBold);
		buttonQuotes.setOnClickListener(this);
		//Contact manager button
		btn_contact_manager=(Button)findViewById(R.id.btn_contact_manager);
		btn_contact_manager.setTypeface(fontBold);
		btn_contact_manager.setOnClickListener(this);
		customerEmail=(TextView)findViewById(R.id.email);
		customerAddress=(TextView)findViewById(R.id.address);
		customerWebsite=(TextView)findViewById(R.id.homepage);
		customerEmail.setOnClickListener(mailListener);
		supportMapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.googleMap);
		googleMap = supportMapFragment.getMap();
		// On Android 6 and later, the my-location layer is switched on only when both location
		// permissions are already granted. retryAgain reads the position from this layer, so
		// without it getMyLocation() yields nothing and the retry dialog appears.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				googleMap.setMyLocationEnabled(true);
				googleMap.getUiSettings().setMyLocationButtonEnabled(true);
			}
		} else {
			googleMap.setMyLocationEnabled(true);
		}

		customerEmail.setText(Html.fromHtml("<body>" + "<font color='#255389'><b>"
				+ "Email - " + "</b> </font>" + "<font color='#4d4d4d'>"
				+ settext(db.getString(Constants.KEY_SHARED_CONTACT_EMAIL)) + "</font>" + "</body>"));

		customerAddress.setText(Html.fromHtml("<body>" + "<font color='#255389'><b>"
				+ "Address - " + "</b> </font>" + "<font color='#4d4d4d'>"
				+ settext(db.getString(Constants.KEY_SHARED_CONTACT_ADDRESS)) + "</font>" + "</body>"));
		// No website value is stored for the contact, so only the "Home page - " label is drawn.
		customerWebsite.setText(Html.fromHtml("<body>" + "<font color='#255389'><b>"
				+ "Home page - " + "</b> </font>" + "<font color='#4d4d4d'>" + "</font>" + "</body>"));

		customerEmail.setTypeface(fontLight);
		customerAddress.setTypeface(fontLight);
		customerWebsite.setTypeface(fontLight);

		customerName.setText(settext(db.getString(Constants.KEY_SHARED_CONTACT_NAME)));
		customerNumber.setText(Html.fromHtml("<body>" + "<font color='#255389'><b>"
				+ "Phone no - " + "</b> </font>" + "<font color='#4d4d4d'>"
				+ settext(db.getString(Constants.KEY_SHARED_CONTACT_PHONE)) + "</font>" + "</body>"));


		buttonMap.setOnClickListener(this);
		buttonLocation.setOnClickListener(this);
		buttonHistory.setOnClickListener(this);
		buttonQuotes.setOnClickListener(this);

		// A prospect has no history screen, and its quotes button is relabelled. The same listType
		// value later picks the prospect update URL in retryAgain.
		if(listType.equals(Constants.fromProspect))
		{

			buttonHistory.setVisibility(View.GONE);
			buttonQuotes.setText("Open Quotes");
		}

	}

	@Override
	protected void onResume() {
		enableButtons();
		super.onResume();
	}

	public void enableButtons()
	{
		buttonHistory.setEnabled(true);
		buttonLocation.setEnabled(true);
		buttonMap.setEnabled(true);
		buttonQuotes.setEnabled(true);
	}

	/**
	 * Stored values may be the literal text "null". It is shown as an empty string, so "null"
	 * becomes "" while "Acme" comes back unchanged. The value passed in must not itself be null.
	 */
	public String settext(String text)
	{
		if(text.equals("null"))
		{
			return "";
		}
		return text;
	}


	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View view) {
		// The four main buttons are disabled before dispatch so a second tap can't start another
		// screen or dialog. They come back through onResume, the location dialog's Cancel or
		// cancel, or the end of UpdateLocationAsync. The contact manager button is not part of
		// this set.
		buttonHistory.setEnabled(false);
		buttonLocation.setEnabled(false);
		buttonMap.setEnabled(false);
		buttonQuotes.setEnabled(false);
		switch (view.getId()) {
			case R.id.btn_map:
				// The string goes into TinyDB as KEY_SHARED_TYPE for the next screen: "nothing"
				// for the map, "close" for history, "open" for quotes.
				openRecordActivity("nothing", FROM_SHOW_IN_MAP);
				break;
			case R.id.btn_location:
				showAlert();
				break;
			case R.id.back_button:
				finish();
				break;
			case R.id.btn_history:
				openRecordActivity("close", FROM_CUSTOMER_INFO);
				break;
			case R.id.btn_quotes:
				openRecordActivity("open", FROM_CUSTOMER_INFO);
				break;
			case R.id.btn_contact_manager:
				Intent intent_cm=new Intent(CustomerInfoActivity.this,ContactManger.class);
				intent_cm.putExtra("name",db.getString(Constants.KEY_SHARED_CONTACT_HEADER));
				startActivity(intent_cm);
				break;
		}
	}

	OnClickListener callListener=new OnClickListener() {
		@Override
		public void onClick(View view) {
			String phNumber=db.getString(Constants.KEY_SHARED_CONTACT_PHONE);
			// An empty value or "-" means no number, and then the tap does nothing. ACTION_DIAL
			// only fills in the dialer and does not place the call.
			if(!phNumber.isEmpty()&&!phNumber.equals("-"))
			{
				Intent in=new Intent(Intent.ACTION_DIAL);
				in.setData(Uri.parse("tel:"+db.getString(Constants.KEY_SHARED_CONTACT_PHONE)));
				startActivity(in);
			}
		}
	};

	OnClickListener mailListener=new OnClickListener() {
		@Override
		public void onClick(View view) {
			String emailAddress=db.getString(Constants.KEY_SHARED_CONTACT_EMAIL);
			// An empty value or "-" means no address. The address goes both into the mailto URI
			// and into EXTRA_EMAIL, which takes an array.
			if(!emailAddress.isEmpty()&&!emailAddress.equals("-"))
			{
				Intent intent= new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",emailAddress, null));
				intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{emailAddress});
				startActivity(Intent.createChooser(intent,"Send Mail . . ."));
			}
		}
	};


	public void showAlert()
	{
		// The tap handler below matches choices by their label text. A label changed here must
		// also be changed in the matching equals check.
		final CharSequence[] items = new CharSequence[]{"Choose current location",
				"Choose Manual", "Cancel"};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Choose Location");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (items[item].equals("Choose current location")) {
					// The current-location path needs, in order, a network connection, Google Play
					// Services and GPS. Missing Play Services closes the screen. GPS off offers a
					// choice between going back and opening location settings.
					if(Commons.isConnected(mContext))
					{
						if(!isGooglePlayServicesAvailable())
						{
							Toast.makeText(CustomerInfoActivity.this, "Google Play Services are not available ", Toast.LENGTH_SHORT).show();
							finish();
							return;
						}
						if(Commons.isGpsEnabled(mContext))
							retryAgain();
						else
							Commons.displayCustomAlert(mContext,"Enable GPS location settings to proceed",
									"Location Disabled !", goBack, gotoLocationSettings,"Go Back!","Settings");

					}else{
						Commons.displayAlert(mContext, Configuration.INTERNET_REQUIRED);
					}
				} else if (items[item].equals("Choose Manual")) {
					Intent intentSearch = new Intent(CustomerInfoActivity.this, SearchLocation.class);
					intentSearch.putExtra(Constants.KEY_INTENT_FROM_PROSPECT,listType);
					intentSearch.putExtra("multiple",isMultiple);
					startActivity(intentSearch);
				} else if (items[item].equals("Cancel")) {
					enableButtons();
					dialog.dismiss();
				}
			}
		});
		// Back or a touch outside cancels the dialog, and gives the buttons back as Cancel does.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				enableButtons();
			}
		});
		builder.show();
	}

	/**
	 * Used as the "Go Back!" action of the GPS alert; it closes this screen.
	 */
	android.content.DialogInterface.OnClickListener goBack = new android.content.DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();

		}
	};

	/**
	 * Opens the system location settings and closes this screen. After GPS is turned on, the user
	 * has to open the contact again.
	 */
	android.content.DialogInterface.OnClickListener gotoLocationSettings = new android.content.DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent(
					Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivity(intent);
			finish();
		}
	};




	@Override
	public void finishDataLoadingWithSuccess(String result, RequestCode purpose) {
		int statusCode = Commons.isParsedJsonResultTrue(result);
		if(statusCode==0)
		{
			helpDialog.dismiss();
			enableButtons();
			Toast.makeText(CustomerInfoActivity.this, "Updated Successfully", Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void finishDataLoadingWithError(String explaination,	RequestCode purpose) {

	}


	/*****************	   Google Api & Retry again   *********************/
	private boolean isGooglePlayServicesAvailable() {
		boolean returnVal = false;
		// Any status other than SUCCESS shows Play Services' own error dialog with request code 0
		// and returns false.
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (status == ConnectionResult.SUCCESS) {
			returnVal = true;
		} else {
			int requestCode = 0;
			GooglePlayServicesUtil.getErrorDialog(status, this, requestCode)
					.show();
		}
		return returnVal;
	}

	/**
	 * Builds a new UpdateLocationAsync on each call, since an AsyncTask instance can run only
	 * once. This lets the retry dialog call this method again.
	 */
	private void retryAgain()
	{
		updateLocation  = new UpdateLocationAsync();
		Location currentLocation = new Location("currentLocation");
		double currentLatitude = 0.0, currentLongitude = 0.0;
		try {

			// getMyLocation() is null until the map has a fix, and the NullPointerException from
			// calling it is caught below. The handler shows a dialog whose Retry button calls this
			// method again.
			currentLatitude = googleMap.getMyLocation().getLatitude();
			currentLongitude = googleMap.getMyLocation().getLongitude();
			currentLocation.setLatitude(currentLatitude);
			currentLocation.setLongitude(currentLongitude);


			if (currentLocation != null) {
				// The reverse-geocoded address list goes into the request along with the raw
				// coordinates. It may be null when the geocoder fails.
				List<Address> addressList = getAddress(currentLocation);
				if(listType.equals(Constants.fromProspect))
				{
					String url = UrlString.getUrlForUpdateProspectLocation(customerId, String.valueOf(currentLocation.getLatitude()), String.valueOf(currentLocation.getLongitude()), addressList,isMultiple);
					updateLocation.execute(url);
				} else {
					String url = UrlString.getUrlForUpdateLocation(customerId, String.valueOf(currentLocation.getLatitude()), String.valueOf(currentLocation.getLongitude()), addressList,isMultiple);
					updateLocation.execute(url);
				}
			}

		} catch (NullPointerException e) {
			Log.e("cityException", " "+e.getMessage());
			AlertDialog.Builder retryDialog = new AlertDialog.Builder(mContext);
			retryDialog.setTitle("Please try again");
			retryDialog.setPositiveButton("Retry",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							retryAgain();
							dialog.dismiss();

						}
					}).show();
		}

	}


	/**
	 * Asks for at most one address for the point in the default locale. It returns null if the
	 * geocoder throws an IOException, and it may return an empty list when nothing matches.
	 */
	public List<Address> getAddress(Location location)
	{
		Geocoder coder = new Geocoder(this, Locale.getDefault());
		List<Address> address = null;

		try {
			address = coder.getFromLocation(location.getLatitude(),location.getLongitude(), 1);

		} catch (IOException e) {
			e.printStackTrace();
		}
		return address;
	}



	/**
	 * Runs one location update request. The URL is passed as the first parameter, fetched with
	 * Commons.GET off the main thread, and the JSON reply is handled on the main thread.
	 */
	public class UpdateLocationAsync extends AsyncTask<String, Void, String> {

		ProgressDialog pd;

		@Override
		protected String doInBackground(String... part) {
			Log.e("updateLocation", part[0]);
			String json = Commons.GET(part);
			return json;
		}

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(mContext);
			pd.setMessage("Updating Location . . ");
			pd.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			// The progress dialog is closed and the buttons come back before the reply is parsed,
			// so every outcome, failures included, gives control back to the user.
			if(pd.isShowing())
				pd.dismiss();
			enableButtons();
			JSONObject resultJson;
			try {
				resultJson = new JSONObject(result);
				Log.e("updateLocation", result);
				// Status codes: 0 is success, 21 shows the server's statusMessage, and 22 offers a
				// retry with that message. Other codes close the dialog with no message.
				if (Commons.isParsedJsonResultTrue(result) == 0) {
					try{
						// The first element of the "updateLocation" array holds the saved
						// coordinates. They are stored as "lat,lng", the format onCreate splits on
						// the comma.
						String lat=resultJson.optJSONArray("updateLocation").optJSONObject(0).optString("latitude");
						String lng=resultJson.optJSONArray("updateLocation").optJSONObject(0).optString("longitude");
						db.putString(Constants.KEY_SHARED_CONTACT_LOCATION,lat+","+lng);
						Toast.makeText(mContext,"Location Updated!", Toast.LENGTH_LONG).show();
					} catch (Exception e){
						Toast.makeText(mContext,"Location Updated", Toast.LENGTH_LONG).show();
					}
				}
				else if (Commons.isParsedJsonResultTrue(result) == 21) {
					Commons.displayAlert(mContext, resultJson.getString("statusMessage"));
				}
				else if (Commons.isParsedJsonResultTrue(result) == 22) {
					retryUpdateLocation(resultJson.getString("statusMessage"));
				}
			} catch (JSONException e) {
				// A reply that is not valid JSON lands here and shows a generic failure alert.
				e.printStackTrace();
				Commons.displayAlert(mContext, "Unable to update the location. Please try again.");
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Shown for status 22. Retry closes the dialog and checks the connection before sending again,
	 * and it has no other button.
	 */
	public void retryUpdateLocation(String strMessage)
	{
		try
		{
			AlertDialog.Builder mDialog = new AlertDialog.Builder(mContext);
			mDialog.setTitle(Global_function.APP_NAME);
			mDialog.setMessage(strMessage).setCancelable(true)
					.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

									dialog.dismiss();
									if(Commons.isConnected(mContext))
									{
										// Retry resends the device's current position, as the
										// failed update did.
										retryAgain();
									}else{
										Commons.displayAlert(mContext,Configuration.INTERNET_REQUIRED);
									}
								}
							}).show();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}


	/**
	 * Callers pass only FROM_CUSTOMER_INFO or FROM_SHOW_IN_MAP. The type string is saved to TinyDB
	 * first so the started screen can read it.
	 */
	private void openRecordActivity(String strType,int from)
	{
		Intent recordedIntent = null;
		if (from == FROM_CUSTOMER_INFO) {
			recordedIntent = new Intent(CustomerInfoActivity.this, ShowRecordActivity.class);
		}else if (from == FROM_SHOW_IN_MAP){
			recordedIntent = new Intent(CustomerInfoActivity.this, ShowInMap.class);
		}

		db.putString(Constants.KEY_SHARED_TYPE, strType);
		startActivity(recordedIntent);

	}


	/**
	 * Fetches place-autocomplete predictions for the text in the first parameter and fills the
	 * ac_location dropdown with their descriptions.
	 */
	public class SearchAddressTask extends AsyncTask<String,Void,String>
	{

		@Override
		protected void onPreExecute() {
		}
		@Override
		protected String doInBackground(String... params) {
			String strResponse = "";
			// An empty input makes no request and returns "". Parsing that fails below, so the
			// dropdown keeps its earlier adapter.
			if(params[0].length()>0){

				StringBuilder urlString = new StringBuilder();
				urlString.append("https://maps.googleapis.com/maps/api/place/autocomplete/json");
				urlString.append("?input=");
				try {
					// The input is URL-encoded so spaces and symbols can go in the query string.
					// If encoding fails, the input is left out and the request still goes out.
					urlString.append(URLEncoder.encode(params[0], "utf8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				urlString.append("&key=" + "YOUR_GOOGLE_PLACES_API_KEY");
				// The API key is left out of the log
				Log.d("FINAL URL:::   ",urlString.substring(0, urlString.indexOf("&key=")));

				strResponse = Commons.GET(urlString.toString());
			}
			Log.e("strResponse", strResponse);
			return strResponse;
		}
		@Override
		protected void onPostExecute(String result) {
			// Both lists are rebuilt on each reply, so the dropdown shows only the latest
			// predictions. locationList and str_list share indexes: entry i of one describes entry
			// i of the other.
			locationList = new ArrayList<UpdateLocationPojo>();
			str_list=new ArrayList<String>();
			System.out.print(result);
			try {
				JSONObject mainObj = new JSONObject(result);
				JSONArray array=mainObj.getJSONArray("predictions");
				for(int i=0;i<array.length();i++){
					UpdateLocationPojo	loc = new  UpdateLocationPojo(array.getJSONObject(i));
					locationList.add(loc);
					str_list.add(loc.getDescription());
				}
				// A new adapter is attached for each result set instead of changing the old one.
				adapterSearchBox = new ArrayAdapter<String>(mContext,android.R.layout.simple_dropdown_item_1line, str_list);
				ac_location.setAdapter(adapterSearchBox);
				adapterSearchBox.notifyDataSetChanged();

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
}
