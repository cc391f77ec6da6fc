/*
 * Names which web request a response belongs to; Global_function tags the notifications request
 * with GETALLNOTIFCATIONS.
 */
package com.solvirix.metaltrax.utils;

public enum RequestCode {

	LOGIN,
	CUSTOMER_LIST,
	PROSPECT_LIST,
	DETAILED_VIEW, 
	MAP_LIST, 
	RECORD_LIST,
	ORDER_DETAIL,
	CONTACT_MANAGER_LISTING,
	ADD_CONTACT_MANAGER,
	UPDATE_CONTACT_MANAGER,
	DELETE,
	UPDATE_LOCATION,
	SEARCH_LAT_LONG,
	GET_ADDRESS,
	MULTIPLE_LOCAIONS,
	GETALLNOTIFCATIONS
}
