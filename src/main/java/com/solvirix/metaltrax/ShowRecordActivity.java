/*
 * Loads and lists the quotation and order records of the contact stored in TinyDB. onCreate
 * chooses between the records URL and the prospect order details URL using the stored list type.
 * It then sends one RECORD_LIST request, and finishDataLoadingWithSuccess handles the answer. On
 * status 0 the first array key found in the response is passed to parseJsonData. That method
 * builds the rows, a list header and an item click handler, and the handler stores the chosen
 * number and its kind in TinyDB before opening OrderDetailActivity. Statuses 1, 2 and 21 swap the
 * list for a message.
 */
package com.solvirix.metaltrax;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvirix.metaltrax.utils.AsyncWebRequest;
import com.solvirix.metaltrax.utils.AsyncWebRequestProtocol;
import com.solvirix.metaltrax.utils.Commons;
import com.solvirix.metaltrax.utils.Configuration;
import com.solvirix.metaltrax.utils.OrderDetailPojo;
import com.solvirix.metaltrax.utils.OrderQuotesListAdapter;
import com.solvirix.metaltrax.utils.RequestCode;
import com.solvirix.metaltrax.utils.TinyDB;
import com.solvirix.metaltrax.utils.UrlString;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ShowRecordActivity lists the quotation and order records of the selected contact
 *
 * @see BaseActivity
 * @see View.OnClickListener
 * @see AsyncWebRequestProtocol
 */

public class ShowRecordActivity extends BaseActivity implements OnClickListener, AsyncWebRequestProtocol {
    private ImageView backButton;
    Typeface fontBold, fontLight;
    Context mContext;
    TextView headerText, messageText;
    TinyDB db;
    LinearLayout messageLayout;
    /**
     * Compared with Constants.fromProspect to pick which server endpoint supplies the records.
     */
    String listType;

    AsyncWebRequestProtocol mAsyncWebRequestProtocol;

    /**
     * This function is called when the activity is initially created.
     *
     * @param savedInstanceState - Contains Bundle Object
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_records);
        mContext = this;
        db = new TinyDB(mContext);
        // Read from TinyDB rather than the intent. The equals call below needs this to be
        // non-null.
        listType = db.getString(Constants.KEY_INTENT_FROM_PROSPECT);
        headerText = (TextView) findViewById(R.id.header_text);
        fontBold = Typeface.createFromAsset(getAssets(), "fonts/helvetica_bold.ttf");
        fontLight = Typeface.createFromAsset(getAssets(), "fonts/helvetica_light.otf");
        headerText.setText(db.getString(Constants.KEY_SHARED_CONTACT_HEADER));
        headerText.setTypeface(fontBold);
        backButton = (ImageView) findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        messageLayout = (LinearLayout) findViewById(R.id.message_layout);
        messageText = (TextView) findViewById(R.id.message_text);
        // The dialog is created whether or not there is a connection, so
        // finishDataLoadingWithSuccess always has a pDialog to dismiss. It is shown only when the
        // request is actually sent.
        setProgressDialogForWaitNotification(Configuration.LOAD_PROGRESS);

        // checking for internet connection
        if (Commons.isConnected(this)) {
            pDialog.show();
            AsyncWebRequest recordTask;
            // Both URLs take the stored record type (for example "open", set by ShowInMap) and the
            // contact id. They differ only in which endpoint they point to.
            if (!listType.equals(Constants.fromProspect))
                recordTask = new AsyncWebRequest(mContext, this, UrlString.getUrlForRecords(
                        db.getString(Constants.KEY_SHARED_TYPE), db.getString(Constants.KEY_SHARED_CONTACT_ID)), RequestCode.RECORD_LIST);
            else
                recordTask = new AsyncWebRequest(mContext, this, UrlString.getUrlForProspectOrderDetails(
                        db.getString(Constants.KEY_SHARED_TYPE), db.getString(Constants.KEY_SHARED_CONTACT_ID)), RequestCode.RECORD_LIST);

            // The reply arrives in finishDataLoadingWithSuccess with purpose RECORD_LIST.
            recordTask.run();
        } else {
            // Without a connection no request is sent, the dialog is never shown and the list
            // stays as the layout defines it.
            Commons.displayAlert(this, Configuration.INTERNET_REQUIRED);
        }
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

            default:
                break;
        }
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

            case RECORD_LIST:
                // The dialog is dismissed in both branches, so it closes before any parsing or
                // alert.
                if (result == null) {
                    pDialog.dismiss();
                    createAlertForFinish("Invalid service response please contact Acme Support.");
                } else {
                    pDialog.dismiss();
                    try {
                        // The status code is parsed again for each comparison. With status 0 the
                        // keys are tried in a fixed order and the first one present wins. A
                        // response holding both typeClose and typeOpen therefore shows only
                        // typeClose, and a response with none of the four keys changes nothing on
                        // screen.
                        if (isParsedJsonResultTrue(result) == 0) {
                            JSONObject jsonResponse = new JSONObject(result);
                            if (jsonResponse.has("typeClose"))
                                parseJsonData("typeClose", jsonResponse);
                            else if (jsonResponse.has("typeOpen"))
                                parseJsonData("typeOpen", jsonResponse);
                            else if (jsonResponse.has("prospectTypeClose")) {
                                parseJsonData("prospectTypeClose", jsonResponse);
                            } else if (jsonResponse.has("prospectTypeOpen")) {
                                parseJsonData("prospectTypeOpen", jsonResponse);
                            }
                        } else if ((isParsedJsonResultTrue(result) == 21) ||
                                (isParsedJsonResultTrue(result) == 1) ||
                                (isParsedJsonResultTrue(result) == 2)) {
                            Commons.displayAlert(this, new JSONObject(result).getString("statusMessage"));
                            getListView().setVisibility(View.GONE);
                            messageLayout.setVisibility(View.VISIBLE);
                            messageText.setText(new JSONObject(result).getString("statusMessage"));
                        } else if (isParsedJsonResultTrue(result) == 22) {
                            Commons.displayAlert(this, new JSONObject(result).getString("statusMessage"));
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        Commons.displayAlert(this, "Something went wrong.");
                    }
                }
                break;


            default:
                break;
        }
    }

    /**
     * This function is used to parse the JSON String
     *
     * @param type type of the data which has to parse
     * @param jsonResponse response String object to parse
     */

    public void parseJsonData(String type, JSONObject jsonResponse) {
        try {
            // Every entry must carry quotationNo, soNo, orderDate and totalExtendedPrice. One
            // missing field throws and stops the whole list, which then falls through to the alert
            // in the catch.
            JSONArray tyepData = jsonResponse.getJSONArray(type);
            final ArrayList<String> alQuotationNumber = new ArrayList<String>();
            final ArrayList<String> alSerialNumber = new ArrayList<String>();
            final ArrayList<String> alOrderDate = new ArrayList<String>();
            final ArrayList<String> alTotalExtendedPrice = new ArrayList<String>();
            final ArrayList<String> alShowNumber = new ArrayList<String>();
            final ArrayList<OrderDetailPojo> alOrderDetail = new ArrayList<OrderDetailPojo>();
            alQuotationNumber.clear();
            alSerialNumber.clear();
            alOrderDetail.clear();
            alOrderDate.clear();
            alTotalExtendedPrice.clear();
            for (int i = 0; i < tyepData.length(); i++) {
                alQuotationNumber.add(tyepData.getJSONObject(i).getString("quotationNo"));
                alSerialNumber.add(tyepData.getJSONObject(i).getString("soNo"));
                final String sNo = tyepData.getJSONObject(i).getString("soNo");
                final String qNo = tyepData.getJSONObject(i).getString("quotationNo");
                // The quotation number is shown unless it is "0", then the sales order number
                // unless that is "0". If both are "0", quotation "0" is used. For example, qNo "0"
                // and sNo "1042" give "1042" of type "sr_no", while qNo "77" and sNo "1042" give
                // "77" of type "quotation_no".
                if (!qNo.equals("0")) {
                    alShowNumber.add(qNo);
                    alOrderDetail.add(new OrderDetailPojo(qNo, "quotation_no"));
                } else if (!sNo.equals("0")) {
                    alShowNumber.add(sNo);
                    alOrderDetail.add(new OrderDetailPojo(sNo, "sr_no"));
                } else {
                    alShowNumber.add(qNo);
                    alOrderDetail.add(new OrderDetailPojo(qNo, "quotation_no"));
                }
                alOrderDate.add(tyepData.getJSONObject(i).getString("orderDate"));
                alTotalExtendedPrice.add(tyepData.getJSONObject(i).getString("totalExtendedPrice"));
            }
            // Row positions include the header, so the row at position 3 reads alOrderDetail index
            // 2. The id and type are stored in TinyDB before OrderDetailActivity starts.
            OnItemClickListener itemListener = new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    Intent informedIntent = new Intent(ShowRecordActivity.this,
                            OrderDetailActivity.class);
                    // position 0 is the list header
                    db.putString(Constants.KEY_SHARED_ORDER_NUMBER,
                            alOrderDetail.get(position - 1).getId());
                    db.putString(Constants.KEY_SHARED_NUMBER_TYPE,
                            alOrderDetail.get(position - 1).getType());
                    startActivity(informedIntent);
                }
            };

            getListView().setOnItemClickListener(itemListener);

            LayoutInflater inflater = getLayoutInflater();
            ViewGroup header = (ViewGroup) inflater.inflate(
                    R.layout.list_item_header_record, getListView(), false);
            TextView noText = (TextView) header.findViewById(R.id.q_no);
            TextView dateText = (TextView) header.findViewById(R.id.q_date);
            TextView priceText = (TextView) header.findViewById(R.id.q_price);
            noText.setTypeface(fontBold);
            dateText.setTypeface(fontBold);
            priceText.setTypeface(fontBold);
            // The header is added with no data and marked not selectable, so a tap on it does not
            // reach the listener. It is added before setAdapter, which older Android versions
            // require.
            getListView().addHeaderView(header, null, false);

            // The adapter gets three lists that line up by index, one entry per JSON record, in
            // the order of the array.
            OrderQuotesListAdapter mQuotesListAdapter = new OrderQuotesListAdapter(
                    this, alOrderDetail, alOrderDate, alTotalExtendedPrice);
            getListView().setAdapter(mQuotesListAdapter);
            Log.e("strResponse", jsonResponse.toString());
            // This reverses the error branch, which hid the list and showed the message area.
            getListView().setVisibility(View.VISIBLE);
            messageLayout.setVisibility(View.GONE);

        } catch (JSONException e) {
            e.printStackTrace();
            Commons.displayAlert(this, "Something went wrong.");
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
    }
    /**
     * Overrides the default back button press functionality
     */

    @Override
    public void onBackPressed() {
        finish();
    }
}
