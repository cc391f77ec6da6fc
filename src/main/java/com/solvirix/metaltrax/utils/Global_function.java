/*
 * Static helpers shared across the app: date and time pickers that write into a TextView,
 * conversions between MM-dd-yyyy screen dates and yyyy-MM-dd server dates, UTC and local
 * conversion of "yyyy-MM-dd HH:mm:ss" stamps, a one-button alert, and alarms for note follow-ups.
 * getAllNotificationsCall starts the notifications request. setAlarmsNotifications takes a JSON
 * body with an "allNotes" array and converts each follow-up through getLocalFromUtc and
 * getMiliseconds into an alarm broadcast to AlarmReceiver. The date picker and mDateSetListener
 * share the static text field, so only the most recent picker's TextView receives the chosen date.
 */
package com.solvirix.metaltrax.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.solvirix.metaltrax.ContactManagerPojo;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Global_function {

    public static String APP_NAME="Mobile Contact Manager";

    /**
     * Opens a date picker set to today; the chosen date reaches the TextView through
     * mDateSetListener.
     */
    public static void setDatePickerDialog(Activity con,TextView text)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        String str_currentDate=sdf.format(c.getTime());
        // Must be set before the dialog is shown, because the shared listener reads this static
        // field when a date is picked.
        Global_function.text=text;

        DatePickerDialog dialog = new DatePickerDialog(con, mDateSetListener, mYear, mMonth, mDay);
            dialog.show();

    }
    /**
     * Shows a 24-hour time picker. The picker has no seconds, so the second at the moment the
     * picker opened is appended to the result. Fields are not zero-padded: picking 9:05 at second
     * 7 gives "9:5:7".
     */
    public static void setTimerDialog(Activity con, final TextView textView)
    {
        SimpleDateFormat sdf=new SimpleDateFormat("HH:mm:ss");

        Calendar mcurrentTime = Calendar.getInstance();
         int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
         int minute = mcurrentTime.get(Calendar.MINUTE);
         final int sec = mcurrentTime.get(Calendar.SECOND);

        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(con,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker,
                                          int selectedHour, int selectedMinute) {
                        textView.setText(selectedHour + ":" + selectedMinute+":"+sec);
                    }
                }, hour, minute, true);//Yes 24 hour time
        mTimePicker.setTitle("Select Time");
        mTimePicker.show();
    }

    /**
     * Holds the target of the latest setDatePickerDialog call until the next call replaces it.
     */
    static TextView text;
    public static  DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    // Writes M-d-yyyy without padding, so monthOfYear 2 and dayOfMonth 5 give
                    // "3-5-" followed by the year. reverseDate's MM-dd-yyyy parse still accepts
                    // one-digit fields.
                    text.setText(
                            new StringBuilder()
                                    // Month is 0 based, just add 1
                                    .append(monthOfYear + 1).append("-")
                                    .append(dayOfMonth).append("-").append(year));

                }
            };


    /**
     * Converts MM-dd-yyyy text to yyyy-MM-dd. Null, empty or unparseable input returns an empty
     * string.
     */
    public static String reverseDate(String str_Date)
    {
        String str="";
        if(str_Date!=null&&!str_Date.equals(""))
        {
            SimpleDateFormat sdf =
                    new SimpleDateFormat("MM-dd-yyyy");
            SimpleDateFormat sdf_rev =
                    new SimpleDateFormat("yyyy-MM-dd");

            Date date=null;
            try {
                // SimpleDateFormat is lenient by default, so out-of-range fields roll over: month
                // 13 becomes January of the next year instead of failing.
                date = sdf.parse(str_Date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if(date!=null)
            str=sdf_rev.format(date);
        }
        return str;
    }
    /**
     * Converts yyyy-MM-dd text to MM-dd-yyyy. The all-zero "0000-00-00" is mapped straight to
     * "00-00-0000" without parsing. Null, empty or unparseable input returns "".
     */
    public static String getDate(String str_Date)
    {
        String str="";
        if(str_Date!=null&&!str_Date.equals(""))
        {
            if(str_Date.equals("0000-00-00"))
                str="00-00-0000";
            else
            {
                SimpleDateFormat sdf =
                        new SimpleDateFormat("MM-dd-yyyy");
                SimpleDateFormat sdf_rev =
                        new SimpleDateFormat("yyyy-MM-dd");

                Date date=null;
                try {
                    date = sdf_rev.parse(str_Date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if(date!=null)
                str=sdf.format(date);
            }

        }
        return str;
    } public static String reverseDateTime(String str_Date)
    {
        // reverseDateTime turns "MM-dd-yyyy HH:mm:ss" into "yyyy-MM-dd HH:mm:ss" and returns ""
        // for null, empty or unparseable input. The time part is required, so a date-only string
        // fails to parse.
        String str="";
        SimpleDateFormat sdf_rev =
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        if(str_Date!=null&&!str_Date.equals(""))
        {

            Date date=null;
            try {

                SimpleDateFormat sdf =
                        new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");

                date=sdf.parse(str_Date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if(date!=null)
            str=sdf_rev.format(date);
        }

        return str;
    }

    /**
     * reverseDates parses the same "MM-dd-yyyy HH:mm:ss" input in the device zone but returns the
     * Date itself. It returns null for null, empty or unparseable input.
     */
    public static Date reverseDates(String str_Date)
    {


        Date date=null;
        SimpleDateFormat sdf_rev =
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        if(str_Date!=null&&!str_Date.equals(""))
        {
            try {

                SimpleDateFormat sdf =
                        new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");

                date=sdf.parse(str_Date);



            } catch (ParseException e) {
                e.printStackTrace();
            }
        }



        return date;
    }



    /**
     * The input needs a numeric zone offset after the time, such as "+0000". Output is day-first
     * dd-MM-yyyy in Asia/Kolkata, so 10:00:00 +0000 becomes 15:30:00. A parse failure returns "".
     */
    public static String getCurrentZoneToIndiaDate(String inputDateString)
    {
        String outputDateStr="";
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
        try {
            Date date = dateFormat.parse(inputDateString);
            DateFormat formatters = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

            formatters.setTimeZone(java.util.TimeZone.getTimeZone("Asia/Kolkata"));
            outputDateStr = formatters.format(date);
            System.out.print(outputDateStr);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return outputDateStr;
    }
    /**
     * Same as above but renders in the device's default zone; looking the zone up again by its ID
     * gives that same zone.
     */
    public static String getCurrentTimeZoneDate(String inputDateString)
    {
        TimeZone tz = TimeZone.getDefault();
        String time_zone = tz.getID();

        String outputDateStr="";
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
        try {

            Date date = dateFormat.parse(inputDateString);
            DateFormat formatters = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

            formatters.setTimeZone(java.util.TimeZone.getTimeZone(time_zone));
            outputDateStr = formatters.format(date);
            System.out.print(outputDateStr);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return outputDateStr;
    }

    /**
     * Builds a non-cancelable alert. The button is added only for a non-empty label, so without
     * one the user cannot close the dialog. Any exception while building or showing is only
     * logged, so the caller is not told that nothing appeared.
     */
    public static void displayCustomAlertSingle(Context mContext, String strMessage,String title,DialogInterface.OnClickListener listener,String strbutton) {
        AlertDialog alert;
       final AlertDialog.Builder mDialog;
        try {
            mDialog = new AlertDialog.Builder(mContext);
            mDialog.setTitle(title);
            mDialog.setCancelable(false);
            mDialog.setMessage(strMessage).setTitle(title);
            if(strbutton!=null&&!strbutton.isEmpty())
                mDialog.setPositiveButton(strbutton, listener);

            alert = mDialog.create();
            if (!alert.isShowing())
                alert.show();

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the device zone to epoch milliseconds. "" becomes the zero
     * date, which lenient parsing rolls back to a far-past instant and a large negative value.
     * Null input throws at equals. Other unparseable text leaves mDate null, so getTime throws
     * NullPointerException.
     */
    public static long  getMiliseconds(String str_Date)
    {
        if(str_Date.equals(""))
        {
            str_Date="0000-00-00 00:00:00";
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date mDate=null;
        try {
            mDate = formatter.parse(str_Date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        long miliseconds=mDate.getTime();



        return miliseconds;
    }

    /**
     * Builds the request from UrlString.getAllNotifications(id), tags it GETALLNOTIFCATIONS and
     * hands it the caller's protocol.
     */
    public static void getAllNotificationsCall(Activity act,AsyncWebRequestProtocol mAsyncWebRequestProtocol,String id) {
        AsyncWebRequest notesTask = new AsyncWebRequest(act,
                mAsyncWebRequestProtocol, UrlString.getAllNotifications(id), RequestCode.GETALLNOTIFCATIONS);

        notesTask.run();
    }

    public static void setAlarmsNotifications(String result,Activity act)
    {
        List<ContactManagerPojo> contact_manager_list=new ArrayList<ContactManagerPojo>();

        // A JSON error is logged and not rethrown, so notes parsed before it are still scheduled,
        // and a body without "allNotes" schedules nothing.
        try {
             JSONObject json=new JSONObject(result);

            JSONArray jarray=json.getJSONArray("allNotes");

            for(int i=0;i<jarray.length();i++)
            {
                JSONObject jsonObject=jarray.getJSONObject(i);
                ContactManagerPojo pojo=new ContactManagerPojo(jsonObject,"");
                contact_manager_list.add(pojo);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Schedule one alarm broadcast per note at its local follow-up time
        for(int i=0;i<contact_manager_list.size();i++) {
            ContactManagerPojo pojo=  contact_manager_list.get(i);
            // The UTC follow-up becomes a local string and is parsed back in the device zone, so
            // the epoch value equals the original UTC instant.
            long followUpTime=getMiliseconds(Global_function.getLocalFromUtc(pojo.getFollowUp()));
            System.out.print(pojo.getFollowUp());
            Intent intent = new Intent(act, AlarmReceiver.class);
            intent.putExtra("note", pojo.getNote());
            intent.putExtra("company", pojo.getCompany_name());

            // The note id is the request code, and FLAG_CANCEL_CURRENT replaces any pending intent
            // with the same id. Rescheduling a note therefore replaces its alarm, while different
            // ids keep separate alarms.
            PendingIntent sender = PendingIntent.getBroadcast(act, contact_manager_list.get(i).getId(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager alarmManager = (AlarmManager) act.getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP uses wall-clock time and wakes the device. A time already past fires at
            // once. On newer Android, set is inexact and may fire late.
            alarmManager.set(AlarmManager.RTC_WAKEUP, followUpTime, sender);
        }

    }

    public static void removeNotifications(String result, Activity act)
    {
    }

    /**
     * Renders the instant in UTC using the same pattern getLocalFromUtc reads.
     */
    public static String getCurrentUTC(Date date)
    {
        SimpleDateFormat outputFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        outputFmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        String formattedDate=outputFmt.format(date);

        return formattedDate;
    }
    /**
     * Inverse of getCurrentUTC in the same pattern. For example, 10:00:00 UTC becomes 05:00:00 on
     * a UTC-5 device. Unparseable text, such as a missing follow-up, gives "".
     */
    public static String getLocalFromUtc(String str_date)
    {
        SimpleDateFormat outputFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        outputFmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date=null;
        try {
            date = outputFmt.parse(str_date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The same formatter is switched to the device zone after parsing, so the output keeps the
        // input's pattern.
        outputFmt.setTimeZone(TimeZone.getDefault());
        String formattedDate=date==null?"":outputFmt.format(date);


        return formattedDate;
    }
}
