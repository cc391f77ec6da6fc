/*
 * Shows a searchable list of customers or prospects fetched from the server, then fetches the
 * details of a tapped entry and hands them on. Each onResume rebuilds the lists and sends a
 * CUSTOMER_LIST request, and finishDataLoadingWithSuccess parses the reply into ContactInfo rows
 * shown through a SearchListAdapter. Typing in the search box rebuilds a filtered copy and a new
 * adapter. A tap sends a DETAILED_VIEW request for the id at that position; its reply either opens
 * CustomerInfoActivity directly or first shows a pick-one dialog. The chosen contact's fields
 * reach CustomerInfoActivity through TinyDB under the shared contact keys, while the Intent
 * carries only the list type and a "multiple" flag.
 */
package com.solvirix.metaltrax;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvirix.metaltrax.utils.AsyncWebRequest;
import com.solvirix.metaltrax.utils.AsyncWebRequestProtocol;
import com.solvirix.metaltrax.utils.Commons;
import com.solvirix.metaltrax.utils.Configuration;
import com.solvirix.metaltrax.utils.Global_function;
import com.solvirix.metaltrax.utils.RequestCode;
import com.solvirix.metaltrax.utils.SearchListAdapter;
import com.solvirix.metaltrax.utils.TinyDB;
import com.solvirix.metaltrax.utils.UrlString;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerListActivity extends BaseActivity implements
        View.OnClickListener, AsyncWebRequestProtocol {
    /**
     * Written with the selected contact's name, phone, email, address, id, location and header
     * just before CustomerInfoActivity starts.
     */
    TinyDB db;
    private Context mContext = this;
    /**
     * Index of the row picked in the multi-match dialog, with -1 meaning nothing is picked yet. It
     * is static, so one value is shared by every instance of this screen and outlives a single
     * dialog until it is overwritten.
     */
    private static int itemPosition = -1;
    /**
     * Provider name given to each Location built from the server's latitude and longitude, since
     * these points come from no real location provider.
     */
    public static final String LOCATION_PROVIDER = "contact_location_provider";
    Typeface fontBold;
    Typeface fontLight;
    /**
     * Every row parsed from the list reply, in server order. Rows are only appended, and
     * initializeUi replaces the list with a new one on each resume.
     */
    private ArrayList<ContactInfo> alContactInfo;
    /**
     * Rows whose name starts with the search text. While it is null or empty, taps index into
     * alContactInfo instead, so a tap position always refers to whichever list is on screen.
     */
    ArrayList<ContactInfo> alCopyContactInfo;
    SearchListAdapter listAdapter;
    TextView headerText;
    String listType;
    String str_header;
    private List<Object[]> alphabet;
    private int indexListSize;
    /**
     * Holds this activity so the Retry handler inside an anonymous listener can pass it as the
     * callback, because "this" there means the listener.
     */
    AsyncWebRequestProtocol mAsyncWebRequestProtocol;
    private EditText searchBox;
    private TextView tvNoResult;
    /**
     * Position tapped in the list, kept until the detail reply arrives so that reply can find the
     * same row's id, location and name.
     */
    private int listIndexClicked = 0;
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_contacts);
        mAsyncWebRequestProtocol = this;
        db = new TinyDB(mContext);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding here means that returning from CustomerInfoActivity fetches the whole list
        // again rather than keeping the previous one.
        initializeUi();
    }

    private void initializeUi() {
        alphabet = new ArrayList<>();
        alContactInfo = new ArrayList<>();
        alCopyContactInfo = new ArrayList<>();
        // The extra decides both which endpoint is called and which JSON keys are read, here and
        // in every reply handler.
        listType = getIntent().getStringExtra(Constants.KEY_INTENT_FROM_PROSPECT);
        str_header = getIntent().getStringExtra("list");
        // Defaulting to an empty string lets the later listType.equals(...) calls run safely when
        // the extra is absent; an empty value is handled as the customer case.
        if (listType == null) listType = "";
        searchBox = findViewById(R.id.searchBox);
        headerText = findViewById(R.id.header_text);
        fontBold = Typeface.createFromAsset(getAssets(), "fonts/helvetica_bold.ttf");
        fontLight = Typeface.createFromAsset(getAssets(), "fonts/helvetica_light.otf");
        // Any "list" value other than "cust" gives the prospects heading.
        if (str_header.equals("cust")) {
            headerText.setText("All Contacts");
        } else {
            headerText.setText("All prospects");
        }
        headerText.setTypeface(fontBold);
        backButton = findViewById(R.id.back_button);
        tvNoResult = findViewById(R.id.tv_no_results);
        tvNoResult.setTypeface(fontLight);
        backButton.setOnClickListener(this);
        // pDialog must be built here before show() is called below and before any reply handler
        // calls dismiss().
        setProgressDialogForWaitNotification(Configuration.LOAD_PROGRESS);

        // When offline, no request is sent and the list stays empty, but search is still set up.
        if (Commons.isConnected(this)) {
            pDialog.show();
            // Both branches use RequestCode.CUSTOMER_LIST. The reply handler tells prospects and
            // customers apart by listType, not by the request code.
            if (listType != null && listType.equals(Constants.fromProspect)) {
                AsyncWebRequest listTask = new AsyncWebRequest(mContext, this,
                        UrlString.getUrlForProspectList(),
                        RequestCode.CUSTOMER_LIST);
                listTask.run();
            } else {
                AsyncWebRequest listTask = new AsyncWebRequest(mContext, this,
                        UrlString.getUrlForCustomerList(),
                        RequestCode.CUSTOMER_LIST);
                listTask.run();
            }
        } else {
            Commons.displayAlert(this, Configuration.INTERNET_REQUIRED);
        }
        // Called after the request is started; the filter reads alContactInfo at each keystroke,
        // so typing before the reply arrives only finds an empty list.
        setupSearch();
    }

    /**
     * Filters on each text change by a case-insensitive prefix match on the name. Because names
     * are stored uppercased, "ac" and "AC" both match "ACME CORP", but "corp" does not.
     */
    public void setupSearch() {
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                String searchString = searchBox.getText().toString();
                // A fresh list is made on each keystroke so the adapter built below never shares
                // rows with the previous filter.
                alCopyContactInfo = new ArrayList<>();
                for (int i = 0; i < alContactInfo.size(); i++) {
                    if (alContactInfo.get(i).getName().toLowerCase().startsWith(searchString.toLowerCase()))
                        alCopyContactInfo.add(alContactInfo.get(i));
                }
                // With no match, the "no results" text replaces the list view. Clearing the box
                // matches every row again, because any string starts with "".
                if (alCopyContactInfo.isEmpty()) {
                    tvNoResult.setVisibility(View.VISIBLE);
                    getListView().setVisibility(View.GONE);
                } else {
                    tvNoResult.setVisibility(View.GONE);
                    getListView().setVisibility(View.VISIBLE);
                }
                listAdapter = new SearchListAdapter(
                        mContext, alCopyContactInfo, fontLight);
                setListAdapter(listAdapter);
                // The click listener is set again each time a new adapter is installed.
                getListView().setOnItemClickListener(itemListener);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Sends a detail request for the tapped row's id when online. The id comes from the filtered
     * list if it has rows, otherwise from the full list. For example, after typing "B" with two
     * matches, position 1 is the second "B" name, not the second row overall.
     */
    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view,
                                final int position, long id) {
            if (Commons.isConnected(mContext)) {
                AsyncWebRequest detailedTask = null;
                // Stored before the request so the detail reply can look up the same row.
                listIndexClicked = position;
                setProgressDialogForWaitNotification(Configuration.LOAD_PROGRESS);
                pDialog.show();
                if (listType.equals(Constants.fromProspect)) {
                    detailedTask = new AsyncWebRequest(mContext, CustomerListActivity.this, UrlString.getUrlForProspectDetails((alCopyContactInfo == null || alCopyContactInfo.isEmpty() ? alContactInfo.get(position).getId() : alCopyContactInfo.get(position).getId())), RequestCode.DETAILED_VIEW);
                } else {
                    detailedTask = new AsyncWebRequest(mContext, CustomerListActivity.this, UrlString.getUrlForCustomerDetails((alCopyContactInfo == null || alCopyContactInfo.isEmpty() ? alContactInfo.get(position).getId() : alCopyContactInfo.get(position).getId())), RequestCode.DETAILED_VIEW);
                }
                detailedTask.run();
            } else {
                Commons.displayAlert(mContext, Configuration.INTERNET_REQUIRED);
            }
        }
    };

    public void updateList() {
        // alphabet is only ever set to an empty list in this class, so this returns at once unless
        // something else fills it first.
        indexListSize = alphabet.size();
        if (indexListSize < 1) {
            return;
        }
        // For n greater than 0, the integer division n / n gives a step of 1. With 3 entries, i
        // takes the values 1, 2 and 3 and reads indices 0, 1 and 2.
        for (double i = 1, delta = (indexListSize > 0) ? (indexListSize / indexListSize)
                : 1; i <= indexListSize; i += delta) {
            // Reads the first element of each Object[] entry as the label text.
            String tmpLetter = alphabet.get((int) i - 1)[0].toString();

            TextView tmpTV = new TextView(this);
            tmpTV.setText(tmpLetter);
            tmpTV.setGravity(Gravity.CENTER);
            tmpTV.setTextSize(15);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.weight = 1.0f;
            tmpTV.setLayoutParams(params);
        }
    }

    @Override
    public void onClick(View v) {
        // The back button is the only view given this listener, so it is the only case handled.
        switch (v.getId()) {
            case R.id.back_button:
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
        }
    }

    @Override
    public void finishDataLoadingWithSuccess(String result, RequestCode purpose) {
        if (purpose == RequestCode.CUSTOMER_LIST) {
            if (result == null) {
                pDialog.dismiss();
                createAlertForFinish(Configuration.INVALID_SERVICE_RESPONSE);
            } else {
                pDialog.dismiss();
                try {
                    // isParsedJsonResultTrue is inherited. Only 0 fills the list, 21 shows the
                    // server's statusMessage, and 22 offers a Retry. Any other value dismisses the
                    // progress dialog and shows nothing.
                    if (isParsedJsonResultTrue(result) == 0) {
                        JSONArray actualData;
                        JSONObject apiResponse = new JSONObject(result);
                        if (listType.equals(Constants.fromProspect)) {
                            // The array key depends on the list type: "prospectCustomerList" for
                            // prospects, "customerData" for customers. A missing key throws and
                            // ends in the catch below.
                            actualData = apiResponse.getJSONArray("prospectCustomerList");
                        } else {
                            actualData = apiResponse.getJSONArray("customerData");
                        }
                        for (int i = 0; i < actualData.length(); i++) {
                            double latitude = 0.0;
                            double longitude = 0.0;
                            // A missing, empty or non-numeric coordinate leaves 0.0. For example,
                            // optString returns "" for an absent key, parseDouble throws, and the
                            // row gets latitude 0.0 instead of failing the whole list.
                            try {
                                latitude = Double.parseDouble(actualData
                                        .getJSONObject(i).optString("latitude"));
                            } catch (Exception e) {
                            }
                            try {
                                longitude = Double.parseDouble(actualData
                                        .getJSONObject(i).optString("longitude"));
                            } catch (Exception e) {
                            }
                            Location location = new Location(LOCATION_PROVIDER);
                            location.setLatitude(latitude);
                            location.setLongitude(longitude);
                            String customerId = "";
                            if (listType.equals(Constants.fromProspect)) {
                                // getString throws when the id key is missing, which abandons the
                                // rest of the loop. Rows already added stay in alContactInfo, but
                                // the adapter below is not set.
                                customerId = actualData.getJSONObject(i).getString("prospectId");
                            } else {
                                customerId = actualData.getJSONObject(i).getString("customerId");
                            }
                            // Names are uppercased at load time, and the search filter relies on
                            // this when it lowercases both sides.
                            String name = listType.equals(Constants.fromProspect) ? actualData.getJSONObject(i).getString("prospectName").toUpperCase() : actualData.getJSONObject(i).getString("customerName").toUpperCase();
                            ContactInfo contactInfo = new ContactInfo(customerId, name, location);
                            alContactInfo.add(contactInfo);
                        }
                        // The full list is shown before any filtering, so alCopyContactInfo is
                        // still empty and taps index into alContactInfo.
                        listAdapter = new SearchListAdapter(mContext, alContactInfo, fontLight);
                        Log.e("list size", " " + listAdapter.getCount());
                        setListAdapter(listAdapter);
                        getListView().setOnItemClickListener(itemListener);
                    } else if (isParsedJsonResultTrue(result) == 21) {
                        JSONObject jsonResponse = new JSONObject(result);
                        Commons.displayAlert(this, jsonResponse.getString("statusMessage"));
                    } else if (isParsedJsonResultTrue(result) == 22) {
                        JSONObject jsonResponse = new JSONObject(result);
                        listRetryAlert(this, jsonResponse.getString("statusMessage"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Commons.displayAlert(this, "Something went wrong.");
                }
            }
        } else if (purpose == RequestCode.DETAILED_VIEW) {
            JSONArray fullData;
            // Dismissed before any branch, so every detail reply outcome closes the spinner.
            pDialog.dismiss();
            if (result == null) {
                createAlertForFinish(Configuration.INVALID_SERVICE_RESPONSE);
            } else {
                try {
                    // A "No Record Found" status still goes through the data handling
                    if (isParsedJsonResultTrue(result) == 0 || new JSONObject(result).optString("statusMessage").equals("No Record Found")) {
                        JSONObject jsonResponse = new JSONObject(result);
                        if (listType.equals(Constants.fromProspect)) {
                            // optJSONArray returns null for a missing or non-array key instead of
                            // throwing, and the null case is handled below.
                            fullData = jsonResponse.optJSONArray("prospectCustomerDetails");
                        } else {
                            fullData = jsonResponse.optJSONArray("customerData");
                        }
                        // Branches on the array size: more than one entry shows a chooser, null
                        // shows "Records not Found", and exactly one opens the details directly.
                        // An empty array matches none of these and shows nothing.
                        if (fullData != null && fullData.length() != 1) {
                            if (fullData.length() > 1) {
                                ArrayList<String> alTitles = new ArrayList<>();
                                ArrayList<String> alPhones = new ArrayList<>();
                                ArrayList<String> alEmails = new ArrayList<>();
                                ArrayList<String> alAddresses = new ArrayList<>();
                                ArrayList<String> alNames = new ArrayList<>();

                                alTitles.clear();
                                alPhones.clear();
                                alEmails.clear();
                                alAddresses.clear();
                                alNames.clear();
                                // Prospect rows are read with capitalised keys and customer rows
                                // with lowercase ones, except "name", which is lowercase for both.
                                for (int i = 0; i < fullData.length(); i++) {
                                    if (listType.equals(Constants.fromProspect)) {
                                        alTitles.add(!fullData.getJSONObject(i).optString("Title").isEmpty() ? fullData.getJSONObject(i).getString("Title") : "(no name)");
                                        alPhones.add(fullData.getJSONObject(i).optString("Phone"));
                                        alEmails.add(fullData.getJSONObject(i).optString("Email"));
                                        alAddresses.add(fullData.getJSONObject(i).optString("Address"));
                                        alNames.add(fullData.getJSONObject(i).optString("name"));
                                    } else {
                                        alTitles.add(!fullData.getJSONObject(i).optString("title").isEmpty() ? fullData.getJSONObject(i).getString("title") : "(no name)");
                                        alPhones.add(fullData.getJSONObject(i).optString("phone"));
                                        alEmails.add(fullData.getJSONObject(i).optString("email"));
                                        alAddresses.add(fullData.getJSONObject(i).optString("address"));
                                        alNames.add(fullData.getJSONObject(i).optString("name"));
                                    }
                                }
                                AlertDialog.Builder selectionDialog = new AlertDialog.Builder(this);
                                selectionDialog.setTitle("Select a Name");
                                // On Select, the picked row's fields come from fullData at
                                // itemPosition, while the id, location and header come from the
                                // tapped list row. Then CustomerInfoActivity starts with
                                // "multiple" set to true.
                                selectionDialog.setPositiveButton("Select", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent detailedView = new Intent(CustomerListActivity.this, CustomerInfoActivity.class);
                                        detailedView.putExtra(Constants.KEY_INTENT_FROM_PROSPECT, listType);
                                        detailedView.putExtra("multiple", true);
                                        try {
                                            // A negative index means no row was picked. The dialog
                                            // is then kept from opening details and asks for a
                                            // choice; the button is disabled until a row is
                                            // chosen.
                                            if (itemPosition >= 0) {
                                                if (!listType.equals(Constants.fromProspect)) {
                                                    db.putString(Constants.KEY_SHARED_CONTACT_NAME, !fullData.getJSONObject(itemPosition).optString("name").isEmpty() ? fullData.getJSONObject(itemPosition).getString("name") : "(no name)");
                                                    db.putString(Constants.KEY_SHARED_CONTACT_PHONE, fullData.getJSONObject(itemPosition).optString("Phone"));
                                                    db.putString(Constants.KEY_SHARED_CONTACT_EMAIL, fullData.getJSONObject(itemPosition).optString("Email"));
                                                    db.putString(Constants.KEY_SHARED_CONTACT_ADDRESS, fullData.getJSONObject(itemPosition).optString("Address"));
                                                } else {
                                                    db.putString(Constants.KEY_SHARED_CONTACT_NAME, !fullData.getJSONObject(itemPosition).optString("name").isEmpty() ? fullData.getJSONObject(itemPosition).getString("name") : "(no name)");
                                                    db.putString(Constants.KEY_SHARED_CONTACT_PHONE, fullData.getJSONObject(itemPosition).optString("phone"));
                                                    db.putString(Constants.KEY_SHARED_CONTACT_EMAIL, fullData.getJSONObject(itemPosition).optString("email"));
                                                    db.putString(Constants.KEY_SHARED_CONTACT_ADDRESS, fullData.getJSONObject(itemPosition).optString("address"));
                                                }
                                                // The same rule as the click listener decides which
                                                // list listIndexClicked refers to, so the id stored
                                                // matches the row that was tapped.
                                                if (alCopyContactInfo != null && !alCopyContactInfo.isEmpty()) {
                                                    Location loc = alCopyContactInfo.get(listIndexClicked).getLoc();
                                                    db.putString(Constants.KEY_SHARED_CONTACT_ID, alCopyContactInfo.get(listIndexClicked).getId());
                                                    // Stored as "latitude,longitude" text. For example,
                                                    // 12.5 and -3.25 become "12.5,-3.25", and a row
                                                    // whose coordinates failed to parse gives "0.0,0.0".
                                                    db.putString(Constants.KEY_SHARED_CONTACT_LOCATION, loc.getLatitude() + "," + loc.getLongitude());
                                                    db.putString(Constants.KEY_SHARED_CONTACT_HEADER, alCopyContactInfo.get(listIndexClicked).getName());
                                                } else {
                                                    Location loc = alContactInfo.get(listIndexClicked).getLoc();
                                                    db.putString(Constants.KEY_SHARED_CONTACT_ID, alContactInfo.get(listIndexClicked).getId());
                                                    db.putString(Constants.KEY_SHARED_CONTACT_LOCATION, loc.getLatitude() + "," + loc.getLongitude());
                                                    db.putString(Constants.KEY_SHARED_CONTACT_HEADER, alContactInfo.get(listIndexClicked).getName());
                                                }
                                                startActivity(detailedView);
                                                dialog.dismiss();
                                            } else {
                                                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                                                itemPosition = -1;
                                                Toast.makeText(CustomerListActivity.this, "Please select an item", Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                selectionDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                // The chooser lists the "name" field of each row, in the same
                                // order as fullData, so the index "which" selects the matching
                                // JSON object.
                                String[] strArrayTitles = new String[alNames.size()];
                                strArrayTitles = alNames.toArray(strArrayTitles);
                                // -1 starts the dialog with no row checked. Tapping a row records
                                // its index in itemPosition and enables Select.
                                selectionDialog.setSingleChoiceItems(strArrayTitles, -1, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                                        itemPosition = which;
                                    }
                                });
                                // The positive button only exists once the dialog is shown, so it
                                // is disabled after show() to force a choice first.
                                AlertDialog selectionAlert = selectionDialog.create();
                                if (!selectionAlert.isShowing()) {
                                    selectionAlert.show();
                                }
                                selectionAlert.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                            }
                        } else if (fullData == null) {
                            Commons.displayAlert(this, "Records not Found");
                        } else {
                            // The single-result path stores row 0 and starts CustomerInfoActivity
                            // without the "multiple" extra.
                            Intent detailedView = new Intent(this, CustomerInfoActivity.class);
                            detailedView.putExtra(Constants.KEY_INTENT_FROM_PROSPECT, listType);
                            if (!listType.equals(Constants.fromProspect)) {
                                // Customer rows read "Phone", "Email" and "Address", and prospect
                                // rows their lowercase forms; an empty "name" is stored as "(no
                                // name)".
                                db.putString(Constants.KEY_SHARED_CONTACT_NAME, !fullData.getJSONObject(0).optString("name").isEmpty() ? fullData.getJSONObject(0).optString("name") : "(no name)");
                                db.putString(Constants.KEY_SHARED_CONTACT_PHONE, fullData.getJSONObject(0).optString("Phone"));
                                db.putString(Constants.KEY_SHARED_CONTACT_EMAIL, fullData.getJSONObject(0).optString("Email"));
                                db.putString(Constants.KEY_SHARED_CONTACT_ADDRESS, fullData.getJSONObject(0).optString("Address"));
                            } else {
                                db.putString(Constants.KEY_SHARED_CONTACT_NAME, !fullData.getJSONObject(0).optString("name").isEmpty() ? fullData.getJSONObject(0).optString("name") : "(no name)");
                                db.putString(Constants.KEY_SHARED_CONTACT_PHONE, fullData.getJSONObject(0).optString("phone"));
                                db.putString(Constants.KEY_SHARED_CONTACT_EMAIL, fullData.getJSONObject(0).optString("email"));
                                db.putString(Constants.KEY_SHARED_CONTACT_ADDRESS, fullData.getJSONObject(0).optString("address"));
                            }
                            // Picks the same list the tapped position came from, so the stored id,
                            // location and header describe the row the user touched.
                            if (alCopyContactInfo != null && !alCopyContactInfo.isEmpty()) {
                                Location loc = alCopyContactInfo.get(listIndexClicked).getLoc();
                                db.putString(Constants.KEY_SHARED_CONTACT_ID, alCopyContactInfo.get(listIndexClicked).getId());
                                db.putString(Constants.KEY_SHARED_CONTACT_LOCATION, loc.getLatitude() + "," + loc.getLongitude());
                                db.putString(Constants.KEY_SHARED_CONTACT_HEADER, alCopyContactInfo.get(listIndexClicked).getName());
                            } else {
                                Location loc = alContactInfo.get(listIndexClicked).getLoc();
                                db.putString(Constants.KEY_SHARED_CONTACT_ID, alContactInfo.get(listIndexClicked).getId());
                                db.putString(Constants.KEY_SHARED_CONTACT_LOCATION, loc.getLatitude() + "," + loc.getLongitude());
                                db.putString(Constants.KEY_SHARED_CONTACT_HEADER, alContactInfo.get(listIndexClicked).getName());
                            }
                            startActivity(detailedView);
                        }
                    } else if (isParsedJsonResultTrue(result) == 1) {
                        Commons.displayAlert(this, "Failed to get detailed Information.");
                    } else if ((isParsedJsonResultTrue(result) == 2) || (isParsedJsonResultTrue(result) == 21) || (isParsedJsonResultTrue(result) == 22)) {
                        JSONObject jsonResponse = new JSONObject(result);
                        Commons.displayAlert(this, jsonResponse.getString("statusMessage"));
                    }
                } catch (JSONException e) {
                    Commons.displayAlert(this, "Something went wrong.");
                }
            }
        } else {
            Commons.displayAlert(this, "We are unable to display contacts. Please try again later.");
        }
    }

    @Override
    public void finishDataLoadingWithError(String explanation, RequestCode purpose) {
        pDialog.dismiss();
        Commons.displayAlert(this, "Something went wrong.");
    }

    /**
     * Shows the server message with a Retry button that sends the list request again, choosing the
     * endpoint by listType as initializeUi does.
     */
    private void listRetryAlert(Context mContext, String strMessage) {
        try {
            AlertDialog.Builder mDialog = new AlertDialog.Builder(mContext);
            mDialog.setTitle(Global_function.APP_NAME);
            mDialog.setMessage(strMessage).setCancelable(true).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    // Retrying offline shows the internet-required alert instead of sending a
                    // request, and the user gets no further Retry prompt.
                    if (Commons.isConnected(mContext)) {
                        // The same pDialog is reused, and the list-reply handler dismisses it when
                        // the retried request finishes.
                        pDialog.show();
                        // The callback is mAsyncWebRequestProtocol because "this" inside this
                        // listener is not the activity. The reply comes back to
                        // finishDataLoadingWithSuccess as CUSTOMER_LIST.
                        AsyncWebRequest loginTask = new AsyncWebRequest(
                                mContext, mAsyncWebRequestProtocol,
                                listType.equals(Constants.fromProspect)
                                        ? UrlString.getUrlForProspectList()
                                        : UrlString.getUrlForCustomerList(),
                                RequestCode.CUSTOMER_LIST);
                        loginTask.run();
                    } else {
                        Commons.displayAlert(mContext, Configuration.INTERNET_REQUIRED);
                    }
                }
            }).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
