/*
 * Drives the notes screen of a customer through Robolectric: the list is checked against what the
 * server returns, notes are added, edited and deleted, and the reminders their follow-up times
 * schedule are fired. Static helpers open the notes screen from a customer's info screen, render
 * each list row as a one-line string, find scheduled alarms by request code or by note text, and
 * save a form by confirming its answer dialog. Alarm checks read the AlarmManager shadow, so a
 * note's alarm is only there after the notes list or a login has loaded it. Firing one then leads
 * to an in-app alert, a notification or nothing, depending on what the test puts in front.
 */
package com.solvirix.metaltrax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvirix.metaltrax.utils.AlarmService;
import com.solvirix.metaltrax.utils.Commons;
import com.solvirix.metaltrax.utils.NotificationActivity;
import com.solvirix.metaltrax.utils.UrlString;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NotesTest extends AppTest {

    /**
     * Taps the contact-manager button on the customer's info screen and returns the notes activity
     * that this tap starts.
     */
    static ContactManger notes(CustomerInfoActivity info) {
        info.findViewById(R.id.btn_contact_manager).performClick();
        return follow(info, ContactManger.class);
    }

    /** The rows, each "date | note | follow-up" as shown. */
    static List<String> rows(ContactManger notes) {
        List<String> rows = new ArrayList<>();
        // Each row is built by asking the adapter for a new view, so the text comes from the
        // adapter's binding and not from views the ListView has laid out.
        for (int i = 0; i < notes.getListView().getCount(); i++) {
            View row = row(notes, i);
            rows.add(((TextView) row.findViewById(R.id.tv_contact_manager_date)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.tv_contact_manager_note)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.tv_contact_manager_follow_up)).getText());
        }
        return rows;
    }

    static View row(ContactManger notes, int position) {
        ListView list = notes.getListView();
        // Passing null as the convert view makes the adapter build a new row for the given
        // position.
        return list.getAdapter().getView(position, null, list);
    }

    static List<ScheduledAlarm> alarms() {
        // Every alarm the application's AlarmManager shadow still holds. A cancelled alarm drops
        // out, and the delete test relies on that.
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    static ScheduledAlarm alarmOf(int noteId) {
        for (ScheduledAlarm alarm : alarms()) {
            // A note's alarm is found by its PendingIntent request code, which matches the note's
            // id. The method returns null when no alarm matches, so callers can assert that an
            // alarm is gone.
            if (shadowOf(alarm.operation).getRequestCode() == noteId) {
                return alarm;
            }
        }
        return null;
    }

    /** Taps Save or Update, then Ok on the answer; returns the answer's message. */
    static String save(Add_update_contact_manager screen) {
        screen.findViewById(R.id.btn_save_update).performClick();
        idle();
        // The message is read before Ok is pressed, because the press dismisses the dialog.
        String message = dialogMessage();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The screen must be finishing after Ok. A save that leaves the form open fails here and
        // does not return its message.
        assertTrue(screen.isFinishing());
        return message;
    }

    static String localFollowUp(String utc) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The text is parsed as UTC and the same instant is then formatted in the default zone, to
        // match the list's local display. For example, 09:00:00 UTC in a zone five hours behind
        // becomes 04:00:00.
        format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        Date date = format.parse(utc);
        format.setTimeZone(java.util.TimeZone.getDefault());
        return format.format(date);
    }

    @Test
    public void notesListShowsTheContactsNotesAndATapShowsTheNote() throws Exception {
        ContactManger notes = notes(ContactsTest.contact("RIVERBEND WELDING"));
        // The expected row is built from the server's own first note for this customer, so its
        // date and follow-up need not be written out in the test.
        JSONObject note = new JSONObject(Commons.GET(UrlString.getUrlContactManager("jdoe", "C1002")))
                .getJSONArray("allNotes").getJSONObject(0);
        assertEquals(List.of(note.getString("date") + " | Asked for sheet stock prices | FollowUp: "
                + localFollowUp(note.getString("followUP"))), rows(notes));
        shadowOf(notes.getListView()).performItemClick(0);
        assertEquals("Asked for sheet stock prices", dialogMessage());

        // With no active network the reopened screen reports no connection. A tap still shows the
        // note, so the rows loaded earlier stay in the list.
        shadowOf(notes.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        reopen(notes);
        assertEquals("Please connect with Internet.", dialogMessage());
        shadowOf(notes.getListView()).performItemClick(0);
        assertEquals("Asked for sheet stock prices", dialogMessage());
    }

    @Test
    public void addSavesTheNoteWithItsFollowUpAndSetsItsAlarm() {
        ContactManger notes = notes(ContactsTest.contact("CAPITOL METAL WORKS"));
        notes.findViewById(R.id.iv_header_plus).performClick();
        Add_update_contact_manager add = follow(notes, Add_update_contact_manager.class);
        assertEquals("Add Contact Manager", text(add, R.id.header_text));
        // The add form starts with today's date in MM-dd-yyyy.
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("MM-dd-yyyy")),
                text(add, R.id.tv_add_contact_manager_date));

        ((EditText) add.findViewById(R.id.et_add_contact_manager_note)).setText("Quote channel for spring job");
        LocalDate followUp = LocalDate.now().plusDays(3);
        add.findViewById(R.id.tv_add_contact_manager_follow_up_date).performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so calendar month 3 is passed as 2.
        datePicker.updateDate(followUp.getYear(), followUp.getMonthValue() - 1, followUp.getDayOfMonth());
        datePicker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        add.findViewById(R.id.tv_add_contact_manager_follow_up_time).performClick();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(14, 30);
        timePicker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The form shows the month and day without leading zeros, so day 7 of month 3 reads 3-7
        // followed by the year.
        assertEquals(followUp.getMonthValue() + "-" + followUp.getDayOfMonth() + "-" + followUp.getYear(),
                text(add, R.id.tv_add_contact_manager_follow_up_date));
        String time = text(add, R.id.tv_add_contact_manager_follow_up_time);
        // Only the hour and minute are chosen and the seconds part varies, so only the 14:30:
        // prefix is checked.
        assertTrue(time, time.startsWith("14:30:"));

        assertEquals("Note added successfully", save(add));
        reopen(notes);
        List<String> rows = rows(notes);
        // The form's seconds may have no leading zero while the list pads them to two digits. For
        // example, 14:30:5 gives 5, which becomes 05, so the expected row has 14:30:05.
        String seconds = String.format("%02d", Integer.parseInt(time.substring(6)));
        String shown = followUp + " 14:30:" + seconds;
        assertTrue(rows.toString(), rows.contains(LocalDate.now() + " | Quote channel for spring job | FollowUp: " + shown));
        // The new note is taken to be the adapter's last item. Its id is the request code its
        // alarm should carry.
        int id = ((ContactManagerPojo) notes.getListAdapter().getItem(rows.size() - 1)).getId();
        // The alarm must go off at the follow-up's wall-clock time in the default zone, given as
        // epoch milliseconds.
        assertEquals(LocalDateTime.parse(shown.replace(' ', 'T')).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(),
                alarmOf(id).triggerAtTime);
    }

    @Test
    public void aBlankNoteIsNotSent() throws Exception {
        ContactManger notes = notes(ContactsTest.contact("LINCOLN IRONWORKS"));
        notes.findViewById(R.id.iv_header_plus).performClick();
        Add_update_contact_manager add = follow(notes, Add_update_contact_manager.class);
        // Empty text and whitespace-only text are both refused. The button stays enabled, the form
        // stays open, and afterwards the server holds no notes for this customer.
        for (String blank : new String[]{"", "   "}) {
            ((EditText) add.findViewById(R.id.et_add_contact_manager_note)).setText(blank);
            add.findViewById(R.id.btn_save_update).performClick();
            idle();
            assertTrue(add.findViewById(R.id.btn_save_update).isEnabled());
            assertFalse(add.isFinishing());
        }
        assertEquals(0, new JSONObject(Commons.GET(UrlString.getUrlContactManager("jdoe", "C1004")))
                .getJSONArray("allNotes").length());
    }

    @Test
    public void aNoteWithoutFollowUpDateIsSaved() {
        ContactManger notes = notes(ContactsTest.contact("CAPITOL METAL WORKS"));
        notes.findViewById(R.id.iv_header_plus).performClick();
        Add_update_contact_manager add = follow(notes, Add_update_contact_manager.class);
        ((EditText) add.findViewById(R.id.et_add_contact_manager_note)).setText("Left a voicemail");
        // No date or time picker is touched, yet the save succeeds and the row still shows the
        // FollowUp label.
        assertEquals("Note added successfully", save(add));
        reopen(notes);
        assertTrue(rows(notes).toString(), rows(notes).toString().contains(" | Left a voicemail | FollowUp: "));
    }

    @Test
    public void editFillsTheFormFromTheNoteAndUpdatesIt() {
        ContactManger notes = notes(RecordsTest.prairie());
        row(notes, 0).findViewById(R.id.iv_contact_manager_edit).performClick();
        Add_update_contact_manager edit = follow(notes, Add_update_contact_manager.class);
        assertEquals("Update Contact Manager", text(edit, R.id.header_text));
        assertEquals("Update", text(edit, R.id.btn_save_update));
        assertEquals("Sent plate quote, call back about delivery", text(edit, R.id.et_add_contact_manager_note));
        // The form's date is the edited note's own date, three days back, not today.
        assertEquals(LocalDate.now().minusDays(3).format(DateTimeFormatter.ofPattern("MM-dd-yyyy")),
                text(edit, R.id.tv_add_contact_manager_date));
        assertFalse(text(edit, R.id.tv_add_contact_manager_follow_up_date).isEmpty());

        ((EditText) edit.findViewById(R.id.et_add_contact_manager_note)).setText("Delivery set for Friday");
        assertEquals("Note updated successfully", save(edit));
        reopen(notes);
        assertTrue(rows(notes).get(0), rows(notes).get(0).contains(" | Delivery set for Friday | "));
    }

    @Test
    public void anUpdateTheServerRefusesIsShownAndTheFormStaysOpen() throws Exception {
        // A note is added straight through the server so that its id is known. It is deleted while
        // the edit form is open, so the update targets a note that no longer exists.
        int id = new JSONObject(Commons.GET(UrlString.baseUrl + "contactManager/add.php?username=jdoe"
                + "&customerID=C1005&date=2026-12-01&note=Gone+note&followUP=2030-01-01+09%3A00%3A00"))
                .getJSONArray("allNotes").getJSONObject(0).getInt("id");
        ContactManger notes = notes(ContactsTest.contact("SANGAMON MACHINE SHOP"));
        row(notes, 0).findViewById(R.id.iv_contact_manager_edit).performClick();
        Add_update_contact_manager edit = follow(notes, Add_update_contact_manager.class);
        Commons.GET(UrlString.deleteUrlContactManager("jdoe", id));
        edit.findViewById(R.id.btn_save_update).performClick();
        idle();
        assertEquals("Note not found", dialogMessage());
        // No progress dialog may still be showing once the refusal is on screen.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof ProgressDialog && shown.isShowing());
        }
        assertFalse(edit.isFinishing());
    }

    @Test
    public void deleteDropsTheNoteAndCancelsItsAlarm() throws Exception {
        // The follow-up in the query is URL-encoded, with + for a space and %3A for a colon.
        JSONObject added = new JSONObject(Commons.GET(UrlString.baseUrl + "contactManager/add.php?username=jdoe"
                + "&customerID=C1005&date=2026-12-01&note=Old+note&followUP=2030-01-01+09%3A00%3A00"));
        int id = added.getJSONArray("allNotes").getJSONObject(0).getInt("id");
        ContactManger notes = notes(ContactsTest.contact("SANGAMON MACHINE SHOP"));
        // Opening the notes list is enough to schedule an alarm for a note that was added outside
        // the app.
        assertTrue(alarmOf(id) != null);

        // The row's delete icon must remove the list entry, cancel the note's alarm and delete the
        // note on the server.
        row(notes, 0).findViewById(R.id.iv_contact_manager_del).performClick();
        idle();
        assertEquals("Deleted Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(0, notes.getListAdapter().getCount());
        assertNull(alarmOf(id));
        assertEquals(0, new JSONObject(Commons.GET(UrlString.getUrlContactManager("jdoe", "C1005")))
                .getJSONArray("allNotes").length());
    }

    /** Logs in, which sets the notes' alarms, and puts the given package's activity on top. */
    static ScheduledAlarm loggedInAlarmWithOnTop(String topPackage) {
        home();
        // The ActivityManager shadow is given a single task whose top activity belongs to the
        // given package. The app's own package puts it in front; any other package puts it behind.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(topPackage, topPackage + ".Main");
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(List.of(task));
        for (ScheduledAlarm alarm : alarms()) {
            // The alarm is picked by the note text carried in its PendingIntent's saved intent. If
            // no alarm carries that text, an AssertionError is thrown.
            if ("Asked for sheet stock prices".equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("note"))) {
                return alarm;
            }
        }
        throw new AssertionError("no alarm for the note");
    }

    static void fire(ScheduledAlarm alarm) {
        // Firing sends the alarm's PendingIntent, and idle follows so that the work it triggers
        // completes before the assertions.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class)).fireAlarm(alarm);
        idle();
    }

    @Test
    public void aReminderWithTheAppInFrontShowsTheNoteInAnAlert() {
        fire(loggedInAlarmWithOnTop(RuntimeEnvironment.getApplication().getPackageName()));
        // With the app in front, the next started activity is NotificationActivity. Starting it
        // with that intent shows an alert with the note as its message and the intent's company
        // extra as its title.
        Intent popup = next(RuntimeEnvironment.getApplication());
        assertEquals(NotificationActivity.class.getName(), popup.getComponent().getClassName());
        NotificationActivity alert = start(NotificationActivity.class, popup);
        assertEquals("Asked for sheet stock prices", dialogMessage());
        assertEquals(popup.getStringExtra("company"), shadowOf(dialog()).getTitle().toString());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(alert.isFinishing());
    }

    @Test
    public void aReminderWithTheAppBehindPostsANotificationThatOpensTheNotes() throws Exception {
        // A launcher package on top puts the app behind, so a notification is posted in place of
        // the popup.
        fire(loggedInAlarmWithOnTop("com.android.launcher"));
        Context app = RuntimeEnvironment.getApplication();
        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("Mobile Contact Manager", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Asked for sheet stock prices", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Starting NotificationActivity with the notification's content intent must lead on to the
        // notes screen.
        NotificationActivity tapped = start(NotificationActivity.class, shadowOf(notification.contentIntent).getSavedIntent());
        follow(tapped, ContactManger.class);
    }

    @Test
    public void remindersWithTheAppsTaskBehindOrGoneEachPostTheirOwnNotification() {
        Context app = RuntimeEnvironment.getApplication();
        ScheduledAlarm first = loggedInAlarmWithOnTop(app.getPackageName());
        // The first alarm fires while the app's task is on top but its process is marked cached,
        // and it still posts a notification.
        ActivityManager.RunningAppProcessInfo behind = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        behind.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(List.of(behind));
        fire(first);
        // The task list is then emptied and the looper advanced one second, so the second alarm
        // fires with no task at all.
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(List.of());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ScheduledAlarm second = null;
        // The second alarm is the last one whose note differs from the first.
        for (ScheduledAlarm alarm : alarms()) {
            if (!"Asked for sheet stock prices".equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("note"))) {
                second = alarm;
            }
        }
        fire(second);

        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        // Each reminder posts its own notification, and each one's tap intent carries its own
        // note.
        assertEquals(2, posted.size());
        List<String> tapped = new ArrayList<>();
        for (Notification notification : posted) {
            tapped.add(shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("note"));
        }
        assertTrue(tapped.toString(), tapped.containsAll(List.of("Asked for sheet stock prices",
                shadowOf(second.operation).getSavedIntent().getStringExtra("note"))));
    }

    @Test
    public void aReminderWhileLoggedOutShowsNothing() {
        Context app = RuntimeEnvironment.getApplication();
        ScheduledAlarm alarm = loggedInAlarmWithOnTop(app.getPackageName());
        // Writing status false into the login preferences marks the user as logged out. The alarm
        // then starts no activity and posts no notification.
        app.getSharedPreferences("login_credentials", Context.MODE_PRIVATE).edit().putBoolean("status", false).commit();
        fire(alarm);
        assertNull(next(RuntimeEnvironment.getApplication()));
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size());
    }

    @Test
    public void alarmServicePostsItsNotificationWhichOpensHome() {
        // Two start commands on one service instance still leave notification 0, whose tap intent
        // opens MainActivity and nothing else.
        Robolectric.buildService(AlarmService.class).create().startCommand(0, 1).startCommand(0, 2);
        Context app = RuntimeEnvironment.getApplication();
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals("Mobile Contact Manager", notification.extras.getString(Notification.EXTRA_TITLE));
        Intent[] tap = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(1, tap.length);
        assertEquals(MainActivity.class.getName(), tap[0].getComponent().getClassName());
    }
}
