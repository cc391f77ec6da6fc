/*
 * Signs a user in. On create it reads the device ID, asking for phone-state permission first where
 * runtime permissions apply. The Login button then sends the user ID, password and that ID to the
 * login URL through AsyncWebRequest, with this activity as the callback. Results come back through
 * finishDataLoadingWithSuccess or finishDataLoadingWithError, which clear the wait state and
 * branch on the response status code. A success saves the user name and a logged-in flag in shared
 * preferences, opens MainActivity and closes this screen; other codes show the server message or a
 * retry prompt.
 */
package com.solvirix.metaltrax;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvirix.metaltrax.utils.AsyncWebRequest;
import com.solvirix.metaltrax.utils.AsyncWebRequestProtocol;
import com.solvirix.metaltrax.utils.Commons;
import com.solvirix.metaltrax.utils.Configuration;
import com.solvirix.metaltrax.utils.Global_function;
import com.solvirix.metaltrax.utils.RequestCode;
import com.solvirix.metaltrax.utils.UrlString;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements AsyncWebRequestProtocol {

    private EditText etUserId;
    private EditText etPassword;
    private Button btnLogin;
    private AsyncWebRequestProtocol mAsyncWebRequestProtocol;
    private String strPassword;
    private String strUserId;
    private Context mContext;
    private SharedPreferences.Editor sharedEditor;
    private SharedPreferences sharedPref;
    /**
     * Device ID sent with each login request; it stays null until it is read, so if phone-state
     * permission is refused it is passed to UrlString.getUrlForLogin as null.
     */
    String str_device_id;
    /**
     * Request codes that tell the two runtime permission answers apart in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_PHONE_STATE = 1;
    private static final int REQUEST_CALL_PHONE = 2;
    private Button btnContact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkForPhoneStatePermission();
        initializeUserInterface();
        // Attaches listeners to the buttons found by initializeUserInterface, so it must run after
        // it.
        implementingActions();
    }

    private void checkForPhoneStatePermission() {
        // Below API 23 permissions are granted at install time, so the ID is read at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // Both branches send the same request; the answer arrives later in
                // onRequestPermissionsResult under REQUEST_PHONE_STATE.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_PHONE_STATE)) {
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_PHONE_STATE}, REQUEST_PHONE_STATE);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_PHONE_STATE}, REQUEST_PHONE_STATE);
                }
            } else {
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                str_device_id = telephonyManager.getDeviceId();
            }
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            str_device_id = telephonyManager.getDeviceId();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PHONE_STATE:
                // An empty grantResults means the request was interrupted and is treated like a
                // denial: only a toast is shown and str_device_id stays unset.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    str_device_id = telephonyManager.getDeviceId();
                } else {
                    Toast.makeText(this, "Unable to continue without granting permission", Toast.LENGTH_SHORT).show();
                }
        }
    }

    private void initializeUserInterface() {
        // requestWindowFeature must run before setContentView, or Android throws an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        mContext = this;
        // The activity is its own callback, so request results come back to
        // finishDataLoadingWithSuccess and finishDataLoadingWithError below.
        mAsyncWebRequestProtocol = this;
        sharedPref = getSharedPreferences(Configuration.SHARED_PREF, MODE_PRIVATE);
        // One editor is kept for the activity's life and committed after a successful login.
        sharedEditor = sharedPref.edit();
        etUserId = (EditText) findViewById(R.id.etUserId);
        etPassword = (EditText) findViewById(R.id.etPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnContact = (Button) findViewById(R.id.btnContact);
        setProgressDialogForWaitNotification(Configuration.LOGIN_PROGRESS);
    }

    /**
     * Text shown in the Contact dialog; the Call button dials its own fixed tel: URI, so changing
     * this text alone does not change the number dialled.
     */
    String ph_no = "555 555-0100";

    private void implementingActions() {
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                strUserId = etUserId.getText().toString();
                strPassword = etPassword.getText().toString();
                // Both fields must be non-empty; when both are empty only the user-ID alert
                // appears, because that check comes first.
                if (!strUserId.isEmpty() && !strPassword.isEmpty()) {
                    if (Commons.isConnected(mContext)) {
                        // Inputs are locked and the wait dialog is shown before the request;
                        // hideWaitNotification undoes this on each login outcome.
                        showWaitNotification();
                        // strUserId and strPassword are kept in fields, so the retry dialog can
                        // resend the same credentials.
                        AsyncWebRequest loginTask = new AsyncWebRequest(mContext, mAsyncWebRequestProtocol, UrlString.getUrlForLogin(strUserId, strPassword, str_device_id), RequestCode.LOGIN);
                        loginTask.run();
                    } else {
                        Commons.displayAlert(mContext, Configuration.INTERNET_REQUIRED);
                    }
                } else if (strUserId.isEmpty()) {
                    Commons.displayAlert(mContext, Configuration.USERID_REQUIRED);
                } else if (strPassword.isEmpty()) {
                    Commons.displayAlert(mContext, Configuration.PASSWORD_REQUIRED);
                }
            }
        });
        btnContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCall();
            }
        });
    }

    /**
     * Shows the contact number in a centred text view. Call places the call directly if CALL_PHONE
     * is granted; otherwise it asks for the permission and places no call.
     */
    public void getCall() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        LinearLayout diagLayout = new LinearLayout(this);
        diagLayout.setOrientation(LinearLayout.VERTICAL);

        final TextView text = new TextView(this);
        text.setText(ph_no);
        text.setPadding(10, 10, 10, 10);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(20);
        diagLayout.addView(text);

        alertDialog.setView(diagLayout);
        alertDialog.setPositiveButton("Call", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String uri = "tel:5555550100";
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse(uri));
                // From API 23 the call permission is asked for at run time; Call works once it is granted.
                if (ContextCompat.checkSelfPermission(LoginActivity.this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(LoginActivity.this, new String[]{android.Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE);
                } else {
                    startActivity(intent);
                }
                // The dialog closes in both cases, so after granting permission the user opens it
                // and presses Call again.
                dialog.dismiss();
            }
        });

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = alertDialog.create();
        dialog.show();

    }

    /**
     * setClickable(false) stops repeat taps on Login while a request is pending.
     */
    protected void showWaitNotification() {
        btnLogin.setClickable(false);
        etUserId.setClickable(false);
        etPassword.setClickable(false);
        pDialog.show();
    }

    protected void hideWaitNotification() {
        btnLogin.setClickable(true);
        etUserId.setClickable(true);
        etPassword.setClickable(true);
        pDialog.cancel();
    }

    /**
     * Handles both the login reply and the notifications reply that a successful login starts,
     * told apart by purpose.
     */
    @Override
    public void finishDataLoadingWithSuccess(String result, RequestCode purpose) {
        try {
            if (purpose == RequestCode.LOGIN) {
                // A null body means there is no usable response, so the invalid-response message
                // is shown through createAlertForFinish.
                if (result == null) {
                    hideWaitNotification();
                    createAlertForFinish(Configuration.INVALID_SERVICE_RESPONSE);
                } else {
                    hideWaitNotification();
                    // Status codes: 0 logs in; 21 and 2 show the server's statusMessage; 22 offers
                    // a retry; anything else is treated as bad credentials. For example, a body
                    // whose code is 22 opens loginRetryAlert with its statusMessage.
                    if (isParsedJsonResultTrue(result) == 0) {
                        // Asks for the user's notifications before leaving; a reply with purpose
                        // GETALLNOTIFCATIONS is passed to Global_function.setAlarmsNotifications
                        // below.
                        Global_function.getAllNotificationsCall(LoginActivity.this, LoginActivity.this, strUserId);
                        sharedEditor.putString(Configuration.SHARED_PREF_USERNAME_KEY, strUserId);
                        sharedEditor.putBoolean(Configuration.SHARED_PREF_LOGIN_STATUS, true);
                        // commit writes synchronously, so the user name and the logged-in flag are
                        // stored before MainActivity starts.
                        sharedEditor.commit();
                        new UrlString(LoginActivity.this, strUserId);
                        startActivity(new Intent(this, MainActivity.class));
                        // finish removes the login screen from the back stack, so Back from
                        // MainActivity does not return here.
                        finish();
                    } else if (isParsedJsonResultTrue(result) == 21) {
                        Commons.displayAlert(this, new JSONObject(result).getString("statusMessage"));
                    } else if (isParsedJsonResultTrue(result) == 22) {
                        loginRetryAlert(this, new JSONObject(result).getString("statusMessage"));
                    } else if (isParsedJsonResultTrue(result) == 2) {
                        Commons.displayAlert(this, new JSONObject(result).getString("statusMessage"));
                    } else {
                        Commons.displayAlert(mContext, "Please input correct credentials.");
                    }
                }
            } else if (purpose == RequestCode.GETALLNOTIFCATIONS) {
                Global_function.setAlarmsNotifications(result, LoginActivity.this);
            } else {
                // Any other purpose gets the generic failure alert.
                Commons.displayAlert(mContext, "We are unable to log you in. Please try again later.");
            }
        } catch (JSONException e) {
            // Reached when a reply with status 21, 22 or 2 has no statusMessage string.
            Commons.displayAlert(mContext, "We are unable to log you in. Please try again later.");
        }
    }

    /**
     * Shows a cancelable dialog with the server message. Retry resends the stored strUserId,
     * strPassword and str_device_id when the device is online, and otherwise shows the
     * internet-required alert. Cancelling leaves the form usable, since the wait state was already
     * cleared. Exceptions while building the dialog are only printed.
     */
    private void loginRetryAlert(final LoginActivity loginActivity, String strMessage) {
        try {
            AlertDialog.Builder mDialog = new AlertDialog.Builder(this.mContext);
            mDialog.setTitle(Global_function.APP_NAME);


            mDialog.setMessage(strMessage).setCancelable(true).setPositiveButton("Retry", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    if (Commons.isConnected(mContext)) {
                        showWaitNotification();
                        pDialog.show();
                        AsyncWebRequest loginTask = new AsyncWebRequest(mContext, mAsyncWebRequestProtocol, UrlString.getUrlForLogin(strUserId, strPassword, str_device_id), RequestCode.LOGIN);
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

    @Override
    public void finishDataLoadingWithError(String explanation, RequestCode purpose) {
        // Clears the wait state first so the form is usable again; the explanation text is not
        // shown to the user.
        hideWaitNotification();
        createAlertForFinish("Something went wrong. Please try again.");
    }

}
