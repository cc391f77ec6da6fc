/*
 * Constants shared across the app: timeout values, user-facing messages, and SharedPreferences
 * file and key names. AlarmReceiver reads the boolean under SHARED_PREF_LOGIN_STATUS in the
 * SHARED_PREF file, defaulting to false, to decide whether to alert at all.
 */
package com.solvirix.metaltrax.utils;

public class Configuration
{

	// Timeout
	public static final int CONNECTION_TIME_OUT = 15000;
	public static final int SOCKET_TIME_OUT = 30000;

	public static final String INVALID_SERVICE_RESPONSE = "Invalid service response please contact PSG.";

	/**
	 * These messages are not final, so code can reassign them at run time.
	 */
	public static String USERID_REQUIRED = "Please input your userid.";
	public static String PASSWORD_REQUIRED = "Please input your password.";
	public static String INTERNET_REQUIRED = "Please connect with Internet.";
	public static String LOGIN_PROGRESS = "Please wait while we log you in.";
	public static String LOAD_PROGRESS = "Please wait while we are loading data.";

	// Shared preferences
	public static final String SHARED_PREF = "login_credentials";
	public static final String SHARED_PREF_LOGIN_STATUS = "status";
	public static final String SHARED_PREF_USERNAME_KEY = "username_sig";
	public static final String SHARED_PREF_PASS_KEY = "pass_signat";


	public static final String PLEASE_WAIT = "Please Wait...";

}
