/*
 * Shows the line items of one order or prospect quotation in a list. The order number, its number
 * type and a list-type flag are read from TinyDB and decide which details URL is requested. This
 * activity receives the reply as the AsyncWebRequestProtocol callback. A status-0 reply is parsed
 * by parseJsonData into item, quantity and price columns under a bold header row; error statuses
 * show the server message, some of them in a message panel that replaces the list.
 */
package com.solvirix.metaltrax;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvirix.metaltrax.utils.AsyncWebRequest;
import com.solvirix.metaltrax.utils.AsyncWebRequestProtocol;
import com.solvirix.metaltrax.utils.Commons;
import com.solvirix.metaltrax.utils.Configuration;
import com.solvirix.metaltrax.utils.RecordListAdapter;
import com.solvirix.metaltrax.utils.RequestCode;
import com.solvirix.metaltrax.utils.TinyDB;
import com.solvirix.metaltrax.utils.UrlString;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener, AsyncWebRequestProtocol {
    TextView headerText;
    AsyncWebRequestProtocol mAsyncWebRequestProtocol;
    Context mContext;
    TinyDB db;
    Typeface fontBold, fontLight;
    private ImageView backButton;
    LinearLayout messageLayout;
    TextView messageText;
    /**
     * Compared with Constants.fromProspect; on a match both the request URL and the JSON array key
     * switch to the prospect form.
     */
    String listType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_records);
        mContext = this;
        db = new TinyDB(mContext);
        listType = db.getString(Constants.KEY_INTENT_FROM_PROSPECT);
        headerText = (TextView) findViewById(R.id.header_text);
        // Fonts loaded from assets; the bold one styles the title and the header row labels.
        fontBold = Typeface.createFromAsset(getAssets(), "fonts/helvetica_bold.ttf");
        fontLight = Typeface.createFromAsset(getAssets(), "fonts/helvetica_light.otf");
        headerText.setText("Order No " + db.getString(Constants.KEY_SHARED_ORDER_NUMBER));
        headerText.setTypeface(fontBold);
        backButton = (ImageView) findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        messageLayout = (LinearLayout) findViewById(R.id.message_layout);
        messageText = (TextView) findViewById(R.id.message_text);
        setProgressDialogForWaitNotification(Configuration.LOAD_PROGRESS);
        // When offline no request is made, and the screen stays empty behind the alert.
        if (Commons.isConnected(this)) {
            pDialog.show();
            AsyncWebRequest orderDetailTask;
            if (!listType.equals(Constants.fromProspect)) {
                // Non-prospect lists send the number together with its type; the prospect URL
                // takes only the number.
                orderDetailTask = new AsyncWebRequest(mContext, this, UrlString.getUrlForOrderDetails(db.getString(Constants.KEY_SHARED_ORDER_NUMBER), db.getString(Constants.KEY_SHARED_NUMBER_TYPE)), RequestCode.ORDER_DETAIL);
            } else {
                orderDetailTask =
                        new AsyncWebRequest(mContext, this, UrlString.getUrlForProspectQuotationDetails(db.getString(Constants.KEY_SHARED_ORDER_NUMBER)), RequestCode.ORDER_DETAIL);
            }
            orderDetailTask.run();
        } else {
            Commons.displayAlert(this, Configuration.INTERNET_REQUIRED);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
        }
    }

    @Override
    public void finishDataLoadingWithSuccess(String result, RequestCode purpose) {
        if (purpose == RequestCode.ORDER_DETAIL) {
            if (result == null) {
                pDialog.dismiss();
                createAlertForFinish(Configuration.INVALID_SERVICE_RESPONSE);
            } else {
                pDialog.dismiss();
                try {
                    if (result != null && isParsedJsonResultTrue(result) == 0 && !result.isEmpty()) {
                        JSONObject jsonResponse = new JSONObject(result);
                        // The stored number type picks the array key: quotation_no reads
                        // quotationNo and sr_no reads srNo. Any other type parses nothing, and in
                        // prospect mode parseJsonData ignores this key but is still reached only
                        // through these two types.
                        if (db.getString(Constants.KEY_SHARED_NUMBER_TYPE).equals("quotation_no")) {
                            parseJsonData("quotationNo", jsonResponse);
                        } else if (db.getString(Constants.KEY_SHARED_NUMBER_TYPE).equals("sr_no")) {
                            parseJsonData("srNo", jsonResponse);
                        }
                    } else if (isParsedJsonResultTrue(result) == 21 || isParsedJsonResultTrue(result) == 1 || isParsedJsonResultTrue(result) == 2) {
                        Commons.displayAlert(this, new JSONObject(result).getString("statusMessage"));
                        getListView().setVisibility(View.GONE);
                        messageLayout.setVisibility(View.VISIBLE);
                        messageText.setText(new JSONObject(result).getString("statusMessage"));
                    } else if (isParsedJsonResultTrue(result) == 22) {
                        Commons.displayAlert(this, new JSONObject(result).getString("statusMessage"));
                    } else {
                        Commons.displayAlert(mContext, "No data found");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Reached when an error reply lacks statusMessage or the body is not a JSON
                    // object.
                    Commons.displayAlert(this, "Something went wrong.");
                }
            }
        }
    }

    @Override
    public void finishDataLoadingWithError(String explanation, RequestCode purpose) {
        // Only the progress dialog is closed; the screen stays open with no list.
        pDialog.dismiss();
        Commons.displayAlert(this, "Something went wrong.");
    }

    @Override
    public void onBackPressed() {
        // Closes directly, the same as the header back button.
        finish();
    }

    /**
     * Reads each element's itemId, orderQty and totalExtendedPrice into three parallel lists of
     * equal length, so adapter row i uses index i of each list. An element missing any of those
     * keys aborts the whole list with an alert.
     */
    public void parseJsonData(String type, JSONObject jsonResponse) {
        try {
            JSONArray tyepData;
            if (!listType.equals(Constants.fromProspect)) {
                tyepData = jsonResponse.getJSONArray(type);
            } else {
                tyepData = jsonResponse.getJSONArray("prospectDetailsWithQuotationNo");
            }
            ArrayList<String> alItemId = new ArrayList<>();
            ArrayList<String> alOrderQuantity = new ArrayList<>();
            ArrayList<String> alTotalExtendedPrice = new ArrayList<>();
            alItemId.clear();
            alOrderQuantity.clear();
            alTotalExtendedPrice.clear();
            for (int i = 0; i < tyepData.length(); i++) {
                alItemId.add(tyepData.getJSONObject(i).getString("itemId"));
                alOrderQuantity.add(tyepData.getJSONObject(i).getString("orderQty"));
                // The price gets a leading dollar sign, so a totalExtendedPrice of "12.50" is
                // shown as "$12.50".
                alTotalExtendedPrice.add("$" + tyepData.getJSONObject(i).getString("totalExtendedPrice"));
            }
            LayoutInflater inflater = getLayoutInflater();
            // Inflated with the list as parent but not attached (false), so addHeaderView can
            // attach it with the list's layout params.
            ViewGroup header = (ViewGroup) inflater.inflate(R.layout.list_item_header_record_detail, getListView(), false);
            TextView numberText = (TextView) header.findViewById(R.id.item_id);
            TextView quantityText = (TextView) header.findViewById(R.id.order_qty);
            TextView priceText = (TextView) header.findViewById(R.id.total);
            numberText.setTypeface(fontBold);
            quantityText.setTypeface(fontBold);
            priceText.setTypeface(fontBold);
            // Added before setAdapter, which older Android versions require; false makes the
            // header row unselectable. An empty array still shows this header with no rows.
            getListView().addHeaderView(header, null, false);
            RecordListAdapter mRecordListAdapter = new RecordListAdapter(this, alItemId, alOrderQuantity, alTotalExtendedPrice);
            getListView().setAdapter(mRecordListAdapter);
            Log.e("strResponse", jsonResponse.toString());
            // Shows the list and hides the message panel, the reverse of what the error branch
            // does.
            getListView().setVisibility(View.VISIBLE);
            messageLayout.setVisibility(View.GONE);
        } catch (JSONException e) {
            e.printStackTrace();
            Commons.displayAlert(this, "Something went wrong.");
        }
    }
}
