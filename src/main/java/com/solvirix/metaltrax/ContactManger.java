/*
 * Lists the notes of the customer whose id is stored in TinyDB, fetching them again on every
 * resume and parsing the "allNotes" array into ContactManagerPojo rows. Tapping a row shows its
 * note in an alert, and the plus button opens the add screen. DeleteNote remembers a note and
 * sends a delete; on success the row is removed, the note's alarm is cancelled and notifications
 * are refetched. Two static flags are shared with the add/update screen, which sets them after a
 * successful save.
 */
package com.solvirix.metaltrax;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.solvirix.metaltrax.utils.AlarmReceiver;
import com.solvirix.metaltrax.utils.AsyncWebRequest;
import com.solvirix.metaltrax.utils.AsyncWebRequestProtocol;
import com.solvirix.metaltrax.utils.Commons;
import com.solvirix.metaltrax.utils.Configuration;
import com.solvirix.metaltrax.utils.ContactManagerAdapter;
import com.solvirix.metaltrax.utils.Global_function;
import com.solvirix.metaltrax.utils.RequestCode;
import com.solvirix.metaltrax.utils.TinyDB;
import com.solvirix.metaltrax.utils.UrlString;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactManger extends BaseActivity implements
		AsyncWebRequestProtocol, View.OnClickListener {

	/**
	 * Set true in onCreate and by the add/update screen after a save, and cleared after a list
	 * loads successfully.
	 */
	public static boolean isServiceRequired = true;

	/* Buttons and Views */
	private ImageView backButton;

	ListView lv;
	String username, company_name, customerId;
	TinyDB db;
	ImageView iv_plus;
	List<ContactManagerPojo> contact_manager_list;
	ContactManagerAdapter adapter;
	String result;
	/**
	 * Set by the add/update screen after a save; onResume clears it and refetches notifications.
	 */
	public static boolean isChange = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.list_view);
		isServiceRequired = true;

		lv = (ListView) findViewById(android.R.id.list);
		backButton = (ImageView) findViewById(R.id.back_button);
		iv_plus = (ImageView) findViewById(R.id.iv_header_plus);

		db = new TinyDB(this);
		SharedPreferences prefs = getSharedPreferences(Configuration.SHARED_PREF, MODE_PRIVATE);
		username = prefs.getString(Configuration.SHARED_PREF_USERNAME_KEY, "");
		customerId = db.getString(Constants.KEY_SHARED_CONTACT_ID);
		company_name = db.getString(Constants.KEY_SHARED_CONTACT_HEADER);

		backButton.setOnClickListener(this);
		iv_plus.setOnClickListener(this);

		// Rows map by position to contact_manager_list, which must be the same list that backs the
		// adapter.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				ContactManagerPojo pojo = contact_manager_list.get(position);
				Commons.displayAlert(ContactManger.this, pojo.getNote());
			}
		});

	}

	/**
	 * Shows a progress dialog and requests the list. The answer arrives in
	 * finishDataLoadingWithSuccess as CONTACT_MANAGER_LISTING.
	 */
	public void getRequest() {
		if (Commons.isConnected(ContactManger.this)) {
			setProgressDialogForWaitNotification(Configuration.LOAD_PROGRESS);
			pDialog.show();

			AsyncWebRequest listTask = new AsyncWebRequest(
					ContactManger.this,
					ContactManger.this,
					UrlString.getUrlContactManager(username, customerId),
					RequestCode.CONTACT_MANAGER_LISTING);
			listTask.run();

		} else {
			Commons.displayAlert(ContactManger.this,
					Configuration.INTERNET_REQUIRED);
		}
	}

	/**
	 * Asks the server for all notifications. The answer comes back as GETALLNOTIFCATIONS and is
	 * turned into alarms.
	 */
	public void getNotificationRequest() {

		if (Commons.isConnected(ContactManger.this)) {

			Global_function.getAllNotificationsCall(this, this, username);

		} else {
			Commons.displayAlert(ContactManger.this,
					Configuration.INTERNET_REQUIRED);
		}
	}

	@Override
	public void finishDataLoadingWithSuccess(String result, RequestCode purpose) {

		if (purpose == RequestCode.CONTACT_MANAGER_LISTING) {

			this.result = result;
			pDialog.dismiss();
			// isParsedJsonResultTrue returns 1 for an unreadable answer, so a non-zero code or a
			// body that is not JSON leaves the old rows in place.
			if (isParsedJsonResultTrue(result) == 0) {
				// A fresh list is made for every answer, so a reload never keeps stale rows, and
				// the list stays the one the shown rows come from until the answer arrives.
				contact_manager_list = new ArrayList<ContactManagerPojo>();

				try {

					JSONObject jsonObj = new JSONObject(result);

					// If "allNotes" is missing or a record fails to parse, the rows read so far
					// are kept and the adapter is still set.
					JSONArray jsonArray = jsonObj.getJSONArray("allNotes");
					for (int i = 0; i < jsonArray.length(); ++i) {
						JSONObject rec = jsonArray.getJSONObject(i);

						ContactManagerPojo pojo = new ContactManagerPojo(rec,
								company_name);

						contact_manager_list.add(pojo);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				System.out.println(contact_manager_list);

				adapter = new ContactManagerAdapter(ContactManger.this,
						contact_manager_list, ContactManger.this);
				setListAdapter(adapter);

				// Clearing it here means the flag stays true until a list has loaded successfully
				// after each save.
				if (isServiceRequired) {
					isServiceRequired = false;
				}
			}
		} else if(purpose==RequestCode.GETALLNOTIFCATIONS){

			Global_function.setAlarmsNotifications(result,
					ContactManger.this);
			
		}
		else if (purpose == RequestCode.DELETE) {
			// Acts on the note stored by DeleteNote. If two deletes are sent before the first
			// answer arrives, the one passed last is used.
			if (isParsedJsonResultTrue(result) == 0) {

				System.out.print(result);
				Toast.makeText(this, "Deleted Successfully",
						Toast.LENGTH_LONG).show();
				contact_manager_list.remove(pojo);
				adapter.notifyDataSetChanged();
				// Cancels the alarm that was registered with the note id as its request code.
				deleteNotidication(pojo.getId());
				getNotificationRequest();

			}
		}
	}
	
	
	/**
	 * AlarmManager.cancel matches a PendingIntent with the same receiver and request code, so
	 * building one with the note id as the request code cancels that note's alarm.
	 */
	private void deleteNotidication(int id) {
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(getApplicationContext(), AlarmReceiver.class);
		PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(),
				id, i, PendingIntent.FLAG_UPDATE_CURRENT);

		am.cancel(pi);

	}

	@Override
	public void finishDataLoadingWithError(String explanation,
			RequestCode purpose) {
		pDialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;

		case R.id.iv_header_plus:

			// The intent carries no "update" extra, so the new screen opens in add mode.
			Intent add = new Intent(ContactManger.this,
					Add_update_contact_manager.class);
			startActivity(add);

			break;

		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		// Refetching on every resume shows a note just added or edited once the add/update screen
		// closes.
		getRequest();
		if (isChange) {
			isChange = false;
			getNotificationRequest();
			}
		super.onResume();
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
	}

	ContactManagerPojo pojo;

	/**
	 * Stores the note for the DELETE callback before sending the request, since the callback
	 * receives only the response text.
	 */
	public void DeleteNote(ContactManagerPojo pojo) {

		this.pojo = pojo;

		AsyncWebRequest request = new AsyncWebRequest(ContactManger.this,
				ContactManger.this,
				UrlString.deleteUrlContactManager(username, pojo.getId()),
				RequestCode.DELETE);
		request.run();

	}

}
