/*
 * One screen both adds and edits a contact-manager note. If the launching intent has a parcelable
 * under "update", the form is filled from it and saving sends an update for that note; otherwise
 * today's date is shown and saving sends an add for the customer id read from TinyDB. Saving needs
 * a non-blank note and a connection. It joins the follow-up date and time, converts them to UTC,
 * disables the button, shows a progress dialog and runs an AsyncWebRequest.
 * finishDataLoadingWithSuccess then reads statusCode and, on success, sets ContactManger's static
 * flags and closes the screen once the user confirms.
 */
package com.solvirix.metaltrax;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvirix.metaltrax.utils.AsyncWebRequest;
import com.solvirix.metaltrax.utils.AsyncWebRequestProtocol;
import com.solvirix.metaltrax.utils.Commons;
import com.solvirix.metaltrax.utils.Configuration;
import com.solvirix.metaltrax.utils.Global_function;
import com.solvirix.metaltrax.utils.RequestCode;
import com.solvirix.metaltrax.utils.TinyDB;
import com.solvirix.metaltrax.utils.UrlString;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Add_update_contact_manager extends Activity implements View.OnClickListener, AsyncWebRequestProtocol{
	
	
	TextView tv_header;
	/**
	 * username comes from the shared preferences, with "" as the default. customerId comes from
	 * TinyDB and is sent only when a new note is added.
	 */
	String username, customerId;


	public Typeface fontBold, fontLight;

	ImageView iv_back;
	TinyDB db;
	TextView tv_date;
	EditText et_notes;

	TextView tv_date_text;
	TextView tv_note_text;
	TextView tv_follow_text;
	TextView tv_follow_date;
	TextView tv_follow_time;
	Button btn_save_update;
	
	/**
	 * Created by setProgressDialogForWaitNotification just before a request is sent. It is
	 * dismissed in the success callback and in onDestroy.
	 */
	protected ProgressDialog pDialog;
	/**
	 * Non-null means edit mode. It decides both the labels set in onCreate and which request the
	 * save button sends.
	 */
	ContactManagerPojo pojo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_contact_manager);
		
		
		db=new TinyDB(this);
		SharedPreferences prefs = getSharedPreferences(Configuration.SHARED_PREF, MODE_PRIVATE);
		username = prefs.getString(Configuration.SHARED_PREF_USERNAME_KEY, "");
		// Read under the same key that ContactManger uses, so both screens work on the same
		// customer.
		customerId=db.getString(Constants.KEY_SHARED_CONTACT_ID);
		
		
		tv_header = (TextView) findViewById(R.id.header_text);
		iv_back = (ImageView) findViewById(R.id.back_button);
		tv_date_text=(TextView)findViewById(R.id.tv_date);
		tv_note_text=(TextView)findViewById(R.id.tv_note);
		tv_follow_text=(TextView)findViewById(R.id.tv_follow_up);
		btn_save_update=(Button)findViewById(R.id.btn_save_update);
		
		tv_date=(TextView)findViewById(R.id.tv_add_contact_manager_date);
		et_notes=(EditText)findViewById(R.id.et_add_contact_manager_note);
		tv_follow_date=(TextView)findViewById(R.id.tv_add_contact_manager_follow_up_date);
		tv_follow_time=(TextView)findViewById(R.id.tv_add_contact_manager_follow_up_time);
		
		
		fontBold=Typeface.createFromAsset(getAssets(), "fonts/helvetica_bold.ttf");
		fontLight=Typeface.createFromAsset(getAssets(), "fonts/helvetica_light.otf");
		
		// ContactManger's plus button starts this screen with no extras, so in that case this is
		// null and the screen opens in add mode.
		pojo=getIntent().getParcelableExtra("update");
		
		if(pojo!=null){
			tv_header.setText("Update Contact Manager");
			btn_save_update.setText("Update");
			setValues(pojo);
		}else{
			// Only a new note gets today's date here; an edited note keeps its stored date through
			// setValues.
			setCurrentDate();
			tv_header.setText("Add Contact Manager");
			btn_save_update.setText("Save");
		}
		
		

		
	    // Clicks
		iv_back.setOnClickListener(this);
		// Tapping the follow-up fields opens the date and time pickers in onClick, which write
		// their choice back into these fields.
		tv_follow_date.setOnClickListener(this);
		tv_follow_time.setOnClickListener(this);
		btn_save_update.setOnClickListener(this);

		tv_date_text.setTypeface(fontLight);
		tv_date.setTypeface(fontLight);
		tv_note_text.setTypeface(fontLight);
		et_notes.setTypeface(fontLight);
		tv_follow_text.setTypeface(fontLight);
		tv_follow_date.setTypeface(fontLight);
		tv_follow_time.setTypeface(fontLight);
		btn_save_update.setTypeface(fontLight);
		
		
	}

	

	
    /**
     * Uses the device's current time and default time zone, formatted as two-digit month,
     * two-digit day and four-digit year joined by hyphens. This is the text that save later passes
     * to reverseDate.
     */
    public void setCurrentDate(){
    	
    	Calendar c = Calendar.getInstance();
 	    SimpleDateFormat df = new SimpleDateFormat("MM-dd-yyyy");
 	    String formattedDate = df.format(c.getTime());
 	    tv_date.setText(formattedDate);
 	    
 	    
    }
	
    /**
     * Fills the form from a stored note. The note date goes through getDate, and the follow-up is
     * first converted from UTC to local time.
     */
    public void setValues(ContactManagerPojo pojo){
    	
    	tv_date.setText(Global_function.getDate(pojo.getDate()));
    	et_notes.setText(pojo.getNote());
    	
    	
    	// The text before the converted follow-up's space fills the date field and the text after
    	// it fills the time field; a follow-up with no space leaves the time blank.
    	String[] followUpParts=Global_function.getLocalFromUtc(pojo.getFollowUp()).split(" ");
    	// Only the date part goes through getDate; the time part is shown as it comes out of the
    	// conversion.
    	tv_follow_date.setText(Global_function.getDate(followUpParts[0]));
    	
    	tv_follow_time.setText(followUpParts.length > 1 ? followUpParts[1] : "");
    	
    	
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
			
		case R.id.btn_save_update:
			
			// Only the note is checked, so a note with a blank date or follow-up can still be
			// saved.
			if (isValidate()) {

				if (Commons.isConnected(Add_update_contact_manager.this)) {
				// A blank follow-up time becomes "00:00:00" and a blank date becomes "00-00-0000",
				// so the joined value always has a date part and a time part.
				String str_follow_time="";
				
				// The check uses the untrimmed text, so a value made only of spaces passes it and
				// is then trimmed to an empty string.
				if(tv_follow_time.getText().toString().length()==0){
					str_follow_time="00:00:00";
				}else{
					str_follow_time=tv_follow_time.getText().toString().trim();
				}

				String str_follow_date="";
				
				if(tv_follow_date.getText().toString().length()==0){
					str_follow_date="00-00-0000";
				}else{
					str_follow_date=tv_follow_date.getText().toString().trim();
				}
				
				
				// Disabled so that a second tap cannot send a second request while this one runs.
				// It is enabled again when the success callback runs.
				btn_save_update.setEnabled(false);
				
				str_follow_date=str_follow_date+" "+str_follow_time;
				
				// Replaces any dialog left from an earlier save before this one is shown.
				setProgressDialogForWaitNotification(Configuration.PLEASE_WAIT);
				if (!pDialog.isShowing()) {
					pDialog.show();
				}
				
				
				 // The joined follow-up text is parsed and converted to UTC before it is sent.
				 // With both fields blank it becomes "00-00-0000 00:00:00".
				 Date date=Global_function.reverseDates(str_follow_date);
				 
				   // This UTC text is URL-encoded and sent as the follow-up for both add and
				   // update.
				   String followUpUtc=Global_function.getCurrentUTC(date);
				   System.out.print(followUpUtc);
				 
				// Edit mode sends the stored note's id to the update URL; add mode sends
				// customerId to the add URL. Both send the date through reverseDate and the
				// trimmed, encoded note.
				if (pojo != null) {

					// The RequestCode passed here is the purpose that finishDataLoadingWithSuccess
					// switches on.
					AsyncWebRequest saveTask = new AsyncWebRequest(
                                                                   Add_update_contact_manager.this,
                                                                   Add_update_contact_manager.this,
                                                                   UrlString
                                                                   .updateUrlContactManager(
                                                                     username,
                                                                     pojo.getId(),
                                                                     Global_function.reverseDate(tv_date
                                                                       .getText()
                                                                       .toString()
                                                                       .trim()),
                                                                       UrlString.encodeString(et_notes.getText().toString()
                                                                    		   .trim()),
                                                                       						UrlString.encodeString(followUpUtc)),
                                                                       RequestCode.UPDATE_CONTACT_MANAGER);
					saveTask.run();
				}else{

					AsyncWebRequest saveTask = new AsyncWebRequest(
                                                                   Add_update_contact_manager.this,
                                                                   Add_update_contact_manager.this,
                                                                   UrlString
                                                                   .AddUrlContactManager(
                                                                     username,
                                                                     customerId,
                                                                     Global_function.reverseDate(tv_date
                                                                       .getText()
                                                                       .toString()
                                                                       .trim()),
                                                                                                                                    UrlString.encodeString(et_notes.getText().toString()
                                                                                                                                    		.trim()),
                                                                                                                                                                                                                           UrlString.encodeString(followUpUtc)),
                                                                       RequestCode.ADD_CONTACT_MANAGER);
					saveTask.run();
				}
				} else {
					// Without a connection, nothing is sent and the button stays enabled.
					Commons.displayAlert(Add_update_contact_manager.this,
	                                     Configuration.INTERNET_REQUIRED);
				}
			}
			break;
			
		case R.id.tv_add_contact_manager_follow_up_date:
			// The picker writes the chosen date into tv_follow_date, which save reads later.
			Global_function.setDatePickerDialog(Add_update_contact_manager.this, tv_follow_date);
			break;
		case R.id.tv_add_contact_manager_follow_up_time:
			// The picker writes the chosen time into tv_follow_time; if none is picked, save uses
			// midnight.
			Global_function.setTimerDialog(Add_update_contact_manager.this, tv_follow_time);
			break;
			
		default:
			break;
		}
	}

	/**
	 * Returns true only when the note has at least one non-whitespace character. On false, the
	 * save tap does nothing and shows no message.
	 */
	public boolean isValidate() {

		if (et_notes.getText().toString().trim().length() == 0) {
			return false;
		}

		
		return true;
	}

	/**
	 * Dismissing the previous dialog first keeps a single dialog on screen. The dialog can be
	 * cancelled with back but not by touching outside it.
	 */
	protected void setProgressDialogForWaitNotification(String message) {
		if (pDialog != null) {
			pDialog.dismiss();
		}
		pDialog = new ProgressDialog(Add_update_contact_manager.this);
		pDialog.setMessage(message);
		pDialog.setCancelable(true);
		pDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Overriding: Method to destroy the dialog when this Activity is
	 * destroyed
	 */
	@Override
	protected void onDestroy() {
		// Dismissed here so the dialog is not left attached to the window of a destroyed activity.
		if (pDialog != null) {
			pDialog.dismiss();
		}


		super.onDestroy();
	}
	
	
	/**
	 * Re-enables save and hides the progress dialog before the response is read. pDialog is set
	 * here because save creates it before sending.
	 */
	@Override
	public void finishDataLoadingWithSuccess(String result, RequestCode purpose) {
		
		
		btn_save_update.setEnabled(true);
		pDialog.dismiss();
		switch (purpose) {
		
		case ADD_CONTACT_MANAGER:
			try {
				JSONObject json = new JSONObject(result);
				// getInt throws if statusCode is missing or not a number, and the catch below
				// shows a generic alert instead.
				int statusCode = json.getInt("statusCode");
				// Only statusCode 0 counts as success. Any other code, or a body that is not JSON,
				// is shown and leaves this screen open.
				if (statusCode == 0) {
					ContactManger.isServiceRequired = true;
					Global_function.displayCustomAlertSingle(this,
							"Note added successfully", Global_function.APP_NAME,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									
									// isChange makes ContactManger refetch notifications on its
									// next resume. finish runs before the alert is dismissed, so
									// the list screen comes back once this one closes.
									ContactManger.isChange=true;
									Add_update_contact_manager.this.finish();
									dialog.dismiss();
									setNotification();
								}
							}, "Ok");

				} else {
					// optString gives an empty message when statusMessage is absent.
					Commons.displayAlert(this, json.optString("statusMessage"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Commons.displayAlert(this, "Something went wrong.");
			}
			System.out.println(result);
			break;

			
		// Same handling as an add, apart from the message; this branch does not call
		// setNotification.
		case UPDATE_CONTACT_MANAGER:
			
			try {
				JSONObject json = new JSONObject(result);
				int statusCode = json.getInt("statusCode");
				if (statusCode == 0) {
					ContactManger.isServiceRequired = true;

					Global_function.displayCustomAlertSingle(this, "Note updated successfully",
															 Global_function.APP_NAME,
															 new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Sets the same flag as an add, so a changed follow-up also makes the
							// list screen refetch notifications.
							ContactManger.isChange=true;
							Add_update_contact_manager.this.finish();
							dialog.dismiss();
						}
					}, "Ok");

				} else {
					Commons.displayAlert(this, json.optString("statusMessage"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Commons.displayAlert(this, "Something went wrong.");
			}
			
			
			break;
			
		default:
			break;
		}

		
	}
	
	
	public void setNotification(){
		}

	

	@Override
	public void finishDataLoadingWithError(String explanation,
			RequestCode purpose) {

	}
}
