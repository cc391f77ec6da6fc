/*
 * Builds request URLs for a remote PHP API by appending an endpoint name and query parameters to
 * baseUrl. The constructor stores the activity in a static field and saves the username to
 * SharedPreferences. Most builders then call assignUsername, which reads that username back
 * through the stored activity, so an instance must be created before those builders run. The login
 * and contact-manager builders take the username as an argument instead. Some values pass through
 * encodeString for URL encoding; others are appended exactly as given.
 */
package com.solvirix.metaltrax.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class UrlString {
	// The system property "metaltrax.baseUrl" points the app at another server.
	public final static String baseUrl = System.getProperty("metaltrax.baseUrl", "http://api-host.example/metaltraxapi/");
	/**
	 * Shared by every builder and overwritten on each assignUsername call.
	 */
	public static String username;
	/**
	 * Static; assignUsername dereferences it, so it is null, and that call throws, until the
	 * constructor has run.
	 */
	static Activity mActivity;

	public static void assignUsername() {
		// Falls back to "" when the preference key is absent, which yields "username=" in the URL.
		username = mActivity.getSharedPreferences(Configuration.SHARED_PREF,
				Context.MODE_PRIVATE).getString(Configuration.SHARED_PREF_USERNAME_KEY, "");
	}

	/**
	 * Both static fields are written here, so the latest instance decides which activity and
	 * username every builder uses.
	 */
	public UrlString(Activity mActivity, String USERNAME) {
		this.username = USERNAME;
		this.mActivity = mActivity;
		SharedPreferences prefs = mActivity.getSharedPreferences(
				Configuration.SHARED_PREF, Context.MODE_PRIVATE);
		// commit() writes synchronously, so a following assignUsername reads the username just
		// saved.
		prefs.edit().putString(Configuration.SHARED_PREF_USERNAME_KEY, USERNAME).commit();
	}

	public static String getUrlForLogin(String userName, String password,
			String device_id) {
		// Reads no preferences; userName and password are encoded, for example "a b&c" becomes
		// "a+b%26c", while device_id is appended as given.
		return baseUrl + "login.php?username=" + encodeString(userName) + "&userpassword="
				+ encodeString(password) + "&uid=" + device_id;
	}

	public static String getUrlForCustomerList() {
		assignUsername();
		return baseUrl + "customer_list.php?username=" + username;
	}

	public static String getUrlForOrderDetails(String strOrderNumber,
			String numberType) {
		assignUsername();
		// numberType becomes the parameter name itself: numberType "type" with order number "12/3"
		// gives "&type=12%2F3".
		return baseUrl + "details_with_order_no.php?username=" + username
				+ "&" + numberType + "=" + encodeString(strOrderNumber);
	}

	public static String getUrlForCustomerDetails(String strCustomerId) {
		assignUsername();
		return baseUrl + "customer_full_details.php?username=" + username
				+ "&customer_id=" + strCustomerId;
	}

	public static String getUrlForCustomerListingByCity(String latitude,
			String longitude, String strDays, String strType, String search) {
		assignUsername();
		// Each value is encoded, and a null turns into an empty value, for example a null search
		// gives "&search=".
		return baseUrl + "lat_long_customers.php?username=" + username
				+ "&lat=" + encodeString(latitude) + "&long="
				+ encodeString(longitude) + "&day=" + encodeString(strDays)
				+ "&type=" + encodeString(strType) + "&search=" + encodeString(search);
	}

	public static String getUrlForCustomerListingByAlternateLocation(
			String field_type, String search) {
		String url;
		String field = field_type;

		assignUsername();

		// Only "zip" is renamed, to "zipcode"; any other field name passes through unchanged, and
		// a null field_type throws at equals.
		if (field.equals("zip")) {
			field = "zipcode";

			url = baseUrl + "lat_long_customers.php?username=" + username
					+ "&type=customer&field=" + field + "&search=" + encodeString(search);
		} else {
			url = baseUrl + "lat_long_customers.php?username=" + username
					+ "&type=customer&field=" + field + "&search=" + encodeString(search);
		}

		return url;
	}

	public static String getUrlForUpdateLocation(String customerId, String lat,
			String longi, List<Address> addressList, boolean isUpdateBothTable) {
		assignUsername();
		// Only the first Address is used, so an empty list throws IndexOutOfBoundsException; the
		// boolean is appended as "true" or "false".
		return baseUrl + "customUpdateLocation.php?username=" + username
				+ "&customerID=" + customerId + "&latitude=" + lat
				+ "&longitude=" + longi + "&address="
				+ encodeString(addressLines(addressList.get(0))) + "&city="
				+ encodeString(addressList.get(0).getLocality()) + "&state="
				+ encodeString(addressList.get(0).getAdminArea()) + "&country="
				+ encodeString(addressList.get(0).getCountryName()) + "&zipcode="
				+ encodeString(addressList.get(0).getPostalCode()) + "&updateBothTable="
				+ isUpdateBothTable;

	}

	public static String getUrlForRecords(String strType, String strCustomerId) {
		assignUsername();
		return baseUrl + "sales_order_history.php?username=" + username
				+ "&customer_id=" + encodeString(strCustomerId) + "&type="
				+ encodeString(strType);
	}

	public static String getUrlForProspectList() {
		assignUsername();
		return baseUrl + "prospectCustomerList.php?username=" + username;
	}

	public static String getUrlForProspectDetails(String strCustomerId) {
		assignUsername();
		return baseUrl + "prospectCustomerDetails.php?username=" + username
				+ "&prospectId=" + strCustomerId;
	}

	public static String getUrlForUpdateProspectLocation(String customerId,
			String lat, String longitude, List<Address> addressList,
			boolean isUpDateBothTable) {
		assignUsername();
		// Same shape as the customer version but keyed by prospectID, with no country parameter.
		return baseUrl + "customProspectUpdateLocation.php?username="
				+ username + "&prospectID=" + customerId + "&latitude=" + lat
				+ "&longitude=" + longitude + "&address="
				+ encodeString(addressLines(addressList.get(0))) + "&city="
				+ encodeString(addressList.get(0).getLocality()) + "&state="
				+ encodeString(addressList.get(0).getAdminArea()) + "&zipcode="
				+ encodeString(addressList.get(0).getPostalCode()) + "&updateBothTable="
				+ isUpDateBothTable;
	}

	public static String getUrlForProspectOrderDetails(String type,
			String prospectId) {
		assignUsername();
		// Neither type nor prospectId is encoded.
		String url = baseUrl + "prospectOrdersHistory.php?username=" + username
				+ "&prospectId=" + prospectId + "&type=" + type;
		return url;
	}

	public static String getUrlForProspectQuotationDetails(String quotationNo) {
		assignUsername();
		String url = baseUrl
				+ "prospectDetailsWithQuotationNo.php?username=" + username
				+ "&quotationNo=" + quotationNo;
		return url;
	}

	/**
	 * Its username parameter shadows the static field, so preferences are not read.
	 */
	public static String getUrlContactManager(String username,
			String customer_id) {

		return baseUrl + "contactManager/getAllNotes.php?username=" + username
				+ "&customerID=" + customer_id;
	}

	public static String AddUrlContactManager(String username,
			String customer_id, String str_date, String str_note,
			String follow_date_time) {

		// Date, note and follow-up values are appended as given, without encoding.
		return baseUrl + "contactManager/add.php?username=" + username
				+ "&customerID=" + customer_id + "&date=" + str_date + "&note="
				+ str_note + "&followUP=" + follow_date_time;
	}

	public static String updateUrlContactManager(String username, int id,
			String str_date, String str_note, String follow_date_time) {

		// The numeric id is appended as its decimal text.
		return baseUrl + "contactManager/update.php?username=" + username
				+ "&id=" + id + "&date=" + str_date + "&note=" + str_note
				+ "&followUP=" + follow_date_time;
	}

	public static String deleteUrlContactManager(String username, int id) {

		return baseUrl + "contactManager/delete.php?username=" + username
				+ "&id=" + id;
	}

	public static String updateLocationCustomer(String customer_id,
			String lat, String longi, String address, String city,
			String state, String zipcode, boolean isMultiple) {
		assignUsername();

		// Takes address parts already split, appends them unencoded, and writes the address
		// parameter twice.
		return baseUrl + "customUpdateLocation.php?username=" + username
				+ "&customerID=" + customer_id + "&latitude=" + lat
				+ "&longitude=" + longi + "&address=" + address + "&address="
				+ address + "&city=" + city + "&state=" + state + "&zipcode="
				+ zipcode + "&updateBothTable=" + isMultiple;
	}

	public static String updateLocationProspect(String customer_id,
			String lat, String longi, String address, String city,
			String state, String zipcode, boolean isMultiple) {
		assignUsername();

		// Same layout as updateLocationCustomer, keyed by prospectID.
		return baseUrl + "customProspectUpdateLocation.php?username=" + username
				+ "&prospectID=" + customer_id + "&latitude=" + lat
				+ "&longitude=" + longi + "&address=" + address + "&address="
				+ address + "&city=" + city + "&state=" + state + "&zipcode="
				+ zipcode + "&updateBothTable=" + isMultiple;
	}

	/** The first two address lines, joined with ", "; a missing second line is left out. */
	static String addressLines(Address address) {
		return address.getAddressLine(1) == null ? address.getAddressLine(0)
				: address.getAddressLine(0) + ", " + address.getAddressLine(1);
	}

	public static String encodeString(String value) {

		// Stays null if encoding throws, after the stack trace is printed.
		String encodedString = null;
		if (value == null) {
			encodedString = "";
		} else {
			try {
				// Form encoding: a space becomes "+" and "&" becomes "%26", so values cannot split
				// the query string.
				encodedString = URLEncoder.encode(value, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return encodedString;
	}

	public static String getAllNotifications(String username) {
		// Same endpoint as getUrlContactManager, without a customerID parameter.
		return baseUrl + "contactManager/getAllNotes.php?username=" + username;
	}

}
