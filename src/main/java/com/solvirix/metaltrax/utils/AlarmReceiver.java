package com.solvirix.metaltrax.utils;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.solvirix.metaltrax.R;

import java.util.List;

/**
 * Shows the "note" and "company" extras of an alarm broadcast, but only while the login flag in
 * SHARED_PREF is true.
 */
public class AlarmReceiver extends BroadcastReceiver {

	private NotificationManager mManager;
	int count = 0;

	@Override
	public void onReceive(Context context, final Intent intent) {
		Log.i("App", "called receiver method");
		String notes = intent.getStringExtra("note");
		String company_name = intent.getStringExtra("company");

		SharedPreferences myshare = context.getSharedPreferences(Configuration.SHARED_PREF, Context.MODE_PRIVATE);
		// With no stored flag this defaults to false, so nothing is shown.
		boolean status = myshare.getBoolean(Configuration.SHARED_PREF_LOGIN_STATUS, false);

		if (status){

			// App is in the foreground: show the note as a popup
			if (isAppRunning(context)) {
				Intent popupIntent = new Intent(context, NotificationActivity.class);
				popupIntent.putExtra("note", notes);
				popupIntent.putExtra("company", company_name);
				popupIntent.putExtra("isPopUp", true);
				// The receiver's context is not an Activity, so starting an activity from it needs
				// FLAG_ACTIVITY_NEW_TASK.
				popupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(popupIntent);
			}
			// App is not in the foreground - display a notification
			else{
				try {
					generateNotification(context, notes, company_name);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}

	}
	/**
	 * Posts a notification whose tap opens NotificationActivity with isPopUp false.
	 */
	public void generateNotification(Context context, String message,
									 String company_name) {
		count += 1;
		mManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent notificationIntent = new Intent(context,
				NotificationActivity.class);
		notificationIntent.putExtra("note", message);
		notificationIntent.putExtra("company", company_name);
		notificationIntent.putExtra("isPopUp", false);

		// An id from the clock, so several notifications can stay on the status bar. It is also the
		// request code, so each notification keeps its own note; with one code FLAG_UPDATE_CURRENT
		// would rewrite the extras of a shared PendingIntent.
		int notif_id = (int) System.currentTimeMillis();
		PendingIntent pendingIntent = PendingIntent.getActivity(context, notif_id,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle();

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context).setSmallIcon(getNotificationIcon())
				.setContentTitle(Global_function.APP_NAME)
				.setPriority(Notification.PRIORITY_MAX)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))

				.setContentText(message).setNumber(0);
		mBuilder.setLargeIcon(BitmapFactory.decodeResource(
				context.getResources(), getNotificationLargeIcon()));
		notiStyle.bigPicture(BitmapFactory.decodeResource(
				context.getResources(), getNotificationLargeIcon()));
		mBuilder.setContentIntent(pendingIntent);
		// Blue LED, 500 ms on and 500 ms off.
		mBuilder.setLights(Color.BLUE, 500, 500);
		// Vibration timings in ms, starting with a delay: wait 1 s, vibrate 1 s, pause 1 s,
		// vibrate 1 s, pause 1 s.
		long[] pattern = { 1000, 1000, 1000, 1000, 1000 };
		mBuilder.setVibrate(pattern);
		Notification notification = mBuilder.build();
		// The notification is removed once tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		mManager.notify(notif_id, notification);

	}

	/**
	 * Both branches return R.drawable.icon, so the result is the same on every API level.
	 */
	private int getNotificationIcon() {
		boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
		return useWhiteIcon ? R.drawable.icon : R.drawable.icon;
	}

	private int getNotificationLargeIcon() {
		boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
		return useWhiteIcon ? R.drawable.icon : R.drawable.icon;
	}

	/**
	 * Checks only the first entry of getRunningTasks and compares its top activity's package with
	 * this app's package, ignoring case. From API 21 that list holds only this app's own tasks, so
	 * the app also has to be in the foreground; with no task it is not running.
	 */
	public static boolean isAppRunning(final Context context) {
		final ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		final List<ActivityManager.RunningTaskInfo> procInfos = activityManager
				.getRunningTasks(Integer.MAX_VALUE);
		if (procInfos.isEmpty())
			return false;
		final ComponentName componentInfo = procInfos.get(0).topActivity;
		final ActivityManager.RunningAppProcessInfo appProcess = new ActivityManager.RunningAppProcessInfo();
		ActivityManager.getMyMemoryState(appProcess);
		if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				&& componentInfo.getPackageName().toString()
				.equalsIgnoreCase(context.getPackageName().toString()))
			return true;
		return false;

	}

}
