/*
 * Holds string keys shared by the screens: the contact keys name values stored through TinyDB, and
 * the last two are used with intents.
 */
package com.solvirix.metaltrax;

public class Constants
{
	
	public static String KEY_SHARED_CONTACT_TITLE="Title_shared";
	public static String KEY_SHARED_CONTACT_EMAIL="Email_shared";
	public static String KEY_SHARED_CONTACT_PHONE="Phone_shared";
	public static String KEY_SHARED_CONTACT_ADDRESS="Address_shared";
	public static String KEY_SHARED_CONTACT_LOCATION="custLOC_shared";
	/**
	 * Both the list screen and the add/update screen read the customer id under this key.
	 */
	public static String KEY_SHARED_CONTACT_ID="customerId_shared";
	/**
	 * The list screen reads the company name under this key and passes it into each
	 * ContactManagerPojo.
	 */
	public static String KEY_SHARED_CONTACT_HEADER="customerName_shared";
	public static String KEY_SHARED_CONTACT_NAME="name_shared";
	public static String KEY_SHARED_ORDER_NUMBER="orderNo";
	public static String KEY_SHARED_NUMBER_TYPE="numberType";
	public static String KEY_SHARED_TYPE="TYPE";

	
	public static String KEY_INTENT_FROM_PROSPECT="intent_from_prospect_n2345n436lk34n6kln";
	public static String fromProspect="from_prospect";
	

		
}
