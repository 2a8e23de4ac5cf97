/*
 * Stores reminders in the "alert" table and keeps one AlarmManager alarm for each enabled row. The
 * row id, cast to int, is both the PendingIntent request code and the extra that AlarmReceiver
 * gets. insert, updateAlert, removeAlert and clear each change a row and its alarm together, so
 * the table and the armed alarms stay in step. calcNextAlarm and getRecords are static helpers
 * that work out times for records before they are stored. The database helper is the one
 * DrinkLogStore owns, so close here also closes the connection the drink log uses.
 */
package water.reminder.tracker.data;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import water.reminder.tracker.receiver.AlarmReceiver;
import water.reminder.tracker.ui.dialog.UnitConverter;

/**
 * Singleton over the "alert" table. Every enabled reminder has an AlarmManager alarm that
 * broadcasts its id to AlarmReceiver.
 */
public class AlertDatabase {
    private static AlertDatabase instance;
    private final Context context;
    /**
     * The same helper as DrinkLogStore's.
     */
    public final DbHelper dbHelper;
    /**
     * The rows as last loaded.
     */
    public List<AlertRecord> alerts;

    private AlertDatabase(Context context) {
        this.context = context;
        // Reusing DrinkLogStore's helper means drink.db is opened through a single
        // SQLiteOpenHelper for both tables.
        dbHelper = DrinkLogStore.getInstance(context).dbHelper;
    }

    public static synchronized AlertDatabase getInstance(Context context) {
        // The application context is kept rather than the caller's, because the singleton outlives
        // any activity.
        if (instance == null)
            instance = new AlertDatabase(context.getApplicationContext());
        return instance;
    }

    /**
     * Reads every row of "alert".
     */
    public List<AlertRecord> loadAlerts() {
        // Rows come back in whatever order SQLite returns them; getReminders sorts them by time of
        // day.
        Cursor c = dbHelper.getReadableDatabase().query("alert", null, null, null, null, null, null);
        List<AlertRecord> list = new ArrayList<>();
        while (c.moveToNext()) {
            AlertRecord r = new AlertRecord();
            r.id = c.getLong(c.getColumnIndexOrThrow("_id"));
            r.repeat = c.getString(c.getColumnIndexOrThrow("repeat"));
            r.time = c.getLong(c.getColumnIndexOrThrow("time"));
            r.hour = c.getInt(c.getColumnIndexOrThrow("hour"));
            r.minute = c.getInt(c.getColumnIndexOrThrow("minute"));
            r.second = c.getInt(c.getColumnIndexOrThrow("second"));
            // enable holds 1 or 0, and any other stored value reads as disabled.
            r.setEnabled(c.getInt(c.getColumnIndexOrThrow("enable")) == 1);
            r.lastShow = c.getLong(c.getColumnIndexOrThrow("lastshow"));
            list.add(r);
        }
        // An empty table gives an empty list, not null.
        c.close();
        return list;
    }

    /**
     * Reloads alerts and returns a new list of them ordered by time of day.
     */
    public List<AlertRecord> getReminders() {
        // This also refreshes the alerts field, which stays in table order; only the copy that is
        // returned gets sorted.
        alerts = loadAlerts();
        List<AlertRecord> list = new ArrayList<>(alerts);
        Collections.sort(list, new Comparator<AlertRecord>() {
            @Override
            public int compare(AlertRecord a, AlertRecord b) {
                // Compares seconds since midnight and ignores the date in time: 8:00:00 is 28800
                // and 21:30:00 is 77400, so 8:00 sorts first. The largest value is 86399, so the
                // int difference cannot overflow.
                return (a.hour * 3600 + a.minute * 60 + a.second) - (b.hour * 3600 + b.minute * 60 + b.second);
            }
        });
        return list;
    }

    /**
     * _id is left out, so insert lets SQLite assign it and update never changes it.
     */
    private static ContentValues toValues(AlertRecord r) {
        ContentValues values = new ContentValues();
        values.put("repeat", r.repeat);
        values.put("time", r.time);
        values.put("hour", r.hour);
        values.put("minute", r.minute);
        values.put("second", r.second);
        values.put("enable", r.isEnabled() ? 1 : 0);
        values.put("lastshow", r.lastShow);
        return values;
    }

    /**
     * Adds the row, gives r its id and arms its alarm.
     */
    public void insert(AlertRecord r) {
        // The id has to be set before scheduleAlarm, because it keys the PendingIntent;
        // SQLiteDatabase.insert returns -1 when the row is not added.
        r.id = dbHelper.getWritableDatabase().insert("alert", null, toValues(r));
        scheduleAlarm(r);
    }

    /**
     * Rewrites the row and re-arms its alarm.
     */
    public void updateAlert(AlertRecord r) {
        dbHelper.getWritableDatabase().update("alert", toValues(r), "_id = ?", new String[]{String.valueOf(r.id)});
        // Cancelling first removes the old alarm even when r is now disabled, since scheduleAlarm
        // then arms nothing.
        cancelAlarm((int) r.id);
        scheduleAlarm(r);
    }

    public void removeAlert(long id) {
        // The alarm is cancelled by id alone, so this works whether or not the row still exists.
        cancelAlarm((int) id);
        dbHelper.getWritableDatabase().delete("alert", "_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Cancels every alarm and deletes every row.
     */
    public void clear() {
        // Rows are read before the delete because their ids are needed to rebuild each
        // PendingIntent.
        for (AlertRecord r : loadAlerts()) {
            cancelAlarm((int) r.id);
        }
        dbHelper.getWritableDatabase().delete("alert", null, null);
    }

    /**
     * Closes the database; the next use opens it again.
     */
    public void close() {
        dbHelper.close();
    }

    private PendingIntent alarmIntent(int id) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra(AlarmReceiver.alarmIdExtra, id);
        // PendingIntents are matched by component and request code, not by extras, so the intent
        // cancelAlarm builds for an id matches the one scheduleAlarm armed for it.
        return PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Arms the alarm of an enabled reminder at its time; a disabled one gets none.
     */
    public void scheduleAlarm(AlertRecord r) {
        if (!r.isEnabled())
            return;
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP fires at wall-clock time r.time, even while the device sleeps. The alarm
        // fires once, so a repeating reminder needs a new time and another scheduleAlarm call.
        am.set(AlarmManager.RTC_WAKEUP, r.time, alarmIntent((int) r.id));
    }

    public void cancelAlarm(int id) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(alarmIntent(id));
    }

    /**
     * The earliest time of the enabled reminders, 0 when there is none.
     */
    public long getNextAlarmTime() {
        long next = 0;
        for (AlertRecord r : loadAlerts()) {
            // A time already in the past still counts, so the result can be earlier than now.
            if (r.isEnabled() && (next == 0 || r.time < next))
                next = r.time;
        }
        return next;
    }

    public long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * The first hour:minute:second after now that falls on a day of repeat (any day when repeat
     * is empty), in ms.
     */
    public static long calcNextAlarm(AlertRecord r) {
        Calendar c = Calendar.getInstance();
        // now is read before the fields are changed, so the first check compares today's
        // hour:minute:second with the current instant.
        long now = c.getTimeInMillis();
        c.set(Calendar.HOUR_OF_DAY, r.hour);
        c.set(Calendar.MINUTE, r.minute);
        c.set(Calendar.SECOND, r.second);
        c.set(Calendar.MILLISECOND, 0);
        // Seven steps cover a week. At 10:00 on a Monday, an 8:00 reminder on the Monday token
        // fails today and each of the six days after. The loop then ends on the next Monday at
        // 8:00 and returns that time. With an empty repeat the first future time wins: today if it
        // is still ahead, otherwise tomorrow.
        for (int i = 0; i < 7; i++) {
            // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one indexes WEEK_DAYS in its
            // Sun..Sat order; contains finds the token anywhere in repeat.
            if (c.getTimeInMillis() > now && (!r.isRepeat()
                    || r.repeat.contains(UnitConverter.WEEK_DAYS[c.get(Calendar.DAY_OF_WEEK) - 1])))
                break;
            // Adding a day keeps the hour fields that were set, and Calendar carries over month
            // and year ends.
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return c.getTimeInMillis();
    }

    /**
     * One enabled every-day reminder each 90 minutes from the start while not past the end: 8:00
     * to 22:00 gives 8:00, 9:30, ... 21:30. An end before the start is on the next day: 7:30 to
     * 1:00 gives 7:30, 9:00, ... 22:30, 0:00.
     */
    public static List<AlertRecord> getRecords(int startH, int startM, int endH, int endM) {
        List<AlertRecord> list = new ArrayList<>();
        // Both bounds are counted in minutes since midnight.
        int start = startH * 60 + startM;
        int end = endH * 60 + endM;
        // 7:30 to 1:00 is 450 to 60, so end becomes 1500 and t runs past midnight.
        if (end < start)
            end += 24 * 60;
        for (int t = start; t <= end; t += 90) {
            AlertRecord r = new AlertRecord();
            // t can pass a full day: 1440 becomes hour 0, minute 0, and second stays 0.
            r.hour = t / 60 % 24;
            r.minute = t % 60;
            // Every weekday token is joined together, so calcNextAlarm accepts any day.
            r.repeat = TextUtils.join("", UnitConverter.WEEK_DAYS);
            r.time = calcNextAlarm(r);
            list.add(r);
        }
        return list;
    }
}
