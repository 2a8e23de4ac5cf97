/*
 * Runs when a scheduled reminder fires. It loads the alert row whose id came in the intent, moves
 * a repeating alert to its next time, and then decides whether to remind the user. A reminder
 * appears only while the Enable flag in ConfigPrefs is on, and then either when today's logged
 * intake is below the goal or, once the goal is met, when the Further flag is on. Each reminder
 * posts a notification through showNotification and opens TipActivity with a "run" extra of "last"
 * or "run". ConfigPrefs must already be initialised, because requireInstance throws otherwise.
 */
package water.reminder.tracker.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.hsjh.asfi.drink.bxg.R;

import java.util.List;

import water.reminder.tracker.AppApplication;
import water.reminder.tracker.a.TipActivity;
import water.reminder.tracker.b.MainActivity;
import water.reminder.tracker.data.AlertDatabase;
import water.reminder.tracker.data.AlertRecord;
import water.reminder.tracker.data.ConfigPrefs;
import water.reminder.tracker.data.DrinkLogStore;
import water.reminder.tracker.data.DrinkRecord;
import water.reminder.tracker.ui.dialog.DebugLog;
import water.reminder.tracker.ui.dialog.UnitConverter;

public class AlarmReceiver extends BroadcastReceiver {
    private static final String logTag = AlarmReceiver.class.getSimpleName();
    /**
     * Key under which the scheduler puts the alert id. It is prefixed with the package name and
     * built when the class loads, so AppApplication.instance must be set by then.
     */
    public static final String alarmIdExtra = AppApplication.instance.getPackageName() + "EXTRA_ALARM_ID";

    private static String channelName = "DRINKWATER";
    /**
     * The builder and the channel created in showNotification both use this id, so the two must
     * stay the same.
     */
    private static String channelId = "drink_notification_chanel";

    @Override
    public void onReceive(Context context, Intent intent) {
        AlertDatabase alertDatabase = AlertDatabase.getInstance(context);
        // 0 is used when the extra is missing, and the query then looks up _id 0.
        int id = intent.getIntExtra(alarmIdExtra, 0);

        SQLiteDatabase db = alertDatabase.dbHelper.getReadableDatabase();
        Cursor c = db.query(
                "alert",
                new String[]{
                        "_id",
                        "repeat",
                        "time",
                        "hour",
                        "minute",
                        "second",
                        "enable",
                        "lastshow"
                },
                "_id = ?",
                new String[]{String.valueOf(id)},
                null,
                null,
                null);
        // If no row matches, record keeps whatever its constructor set; with several matching
        // rows, the last one wins.
        AlertRecord record = new AlertRecord();
        while (c.moveToNext()) {
            record.id = c.getLong(c.getColumnIndexOrThrow("_id"));
            record.time = c.getLong(c.getColumnIndexOrThrow("time"));
            record.hour = c.getInt(c.getColumnIndexOrThrow("hour"));
            record.minute = c.getInt(c.getColumnIndexOrThrow("minute"));
            record.second = c.getInt(c.getColumnIndexOrThrow("second"));
            record.repeat = c.getString(c.getColumnIndexOrThrow("repeat"));
            record.setEnabled(c.getInt(c.getColumnIndexOrThrow("enable")) == 1);
            record.lastShow = c.getLong(c.getColumnIndexOrThrow("lastshow"));
        }
        c.close();

        // Both dates are cut down to "MM-dd", so only month and day are compared. alertDate is
        // computed before calcNextAlarm replaces record.time, so it describes the record as it was
        // read from the database.
        String todayDate = UnitConverter.formatMillis(AlertDatabase.getInstance(context).getCurrentTime());
        todayDate = UnitConverter.reformatDate("yyyy-MM-dd HH:mm:ss", todayDate, "MM-dd");
        String alertDate = UnitConverter.formatMillis(record.getCalendar().getTimeInMillis());
        alertDate = UnitConverter.reformatDate("yyyy-MM-dd HH:mm:ss", alertDate, "MM-dd");
        // A repeating alert gets its next fire time and is written back before the reminder
        // checks. This saves the new time whichever branch below runs.
        if (record.isRepeat()) {
            AlertDatabase.getInstance(context);
            record.time = AlertDatabase.calcNextAlarm(record);
            DebugLog.log(logTag, "NEXT ALARM SETTO: " + UnitConverter.formatMillis(record.getCalendar().getTimeInMillis()));
            AlertDatabase.getInstance(context).updateAlert(record);
        }

        if (ConfigPrefs.requireInstance().isEnabled()) {
            // Compares the sum of today's DrinkRecord amounts with the goal from getDrinkNum. With
            // no records the sum is 0, so any positive goal counts as unmet.
            if (sumAmount(DrinkLogStore.getInstance(context).getTodayRecords()) < ConfigPrefs.requireInstance().getDrinkNum()) {
                // When the two dates give different day numbers, TipActivity gets "last"; on the
                // same day it gets "run".
                if (Integer.parseInt(UnitConverter.toDayNumber(todayDate)) != Integer.parseInt(UnitConverter.toDayNumber(alertDate))) {
                    showNotification(context);
                    Intent tipIntent = new Intent(context, TipActivity.class);
                    tipIntent.putExtra("run", "last");
                    // Starting an activity from a receiver's context needs FLAG_ACTIVITY_NEW_TASK,
                    // because there is no calling activity task to join.
                    tipIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(tipIntent);

                } else {
                    showNotification(context);
                    Intent tipIntent = new Intent(context, TipActivity.class);
                    tipIntent.putExtra("run", "run");
                    tipIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(tipIntent);
                }
            } else {
                // The goal is already met, so a reminder is shown again only when the Further flag
                // is on, which is its default.
                if (ConfigPrefs.requireInstance().isFurther()){
                    showNotification(context);
                    Intent tipIntent = new Intent(context, TipActivity.class);
                    tipIntent.putExtra("run", "run");
                    tipIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(tipIntent);
                }
            }
        }
    }

    /**
     * Builds a notification with a custom layout. Its button opens MainActivity with the action
     * "drink", and its image and title area open MainActivity with the action "notification".
     */
    private static void showNotification(Context context) {
        RemoteViews notificationRemoteView = new RemoteViews(context.getPackageName(), R.layout.notification);
        notificationRemoteView.setTextViewText(R.id.notification_title_des, context.getString(R.string.it_s_time_to_drink));
        notificationRemoteView.setTextViewText(R.id.notification_content_des, context.getString(R.string.drink_water_stay_healthy));
        notificationRemoteView.setTextViewText(R.id.notification_btn, context.getString(R.string.drink));

        Intent drinkIntent = new Intent(context, MainActivity.class);
        drinkIntent.setAction("drink");
        // Both PendingIntents use request code 0 but differ in action, so the system keeps them
        // apart instead of one replacing the other. FLAG_ONE_SHOT lets each be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, drinkIntent, PendingIntent.FLAG_ONE_SHOT);
        notificationRemoteView.setOnClickPendingIntent(R.id.notification_btn, pendingIntent);


        Intent openIntent = new Intent(context, MainActivity.class);
        openIntent.setAction("notification");

        PendingIntent openPendingIntent = PendingIntent.getActivity(context, 0, openIntent, PendingIntent.FLAG_ONE_SHOT);
        notificationRemoteView.setOnClickPendingIntent(R.id.image, openPendingIntent);
        notificationRemoteView.setOnClickPendingIntent(R.id.title_layout, openPendingIntent);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(context.getString(R.string.it_s_time_to_drink))
                .setAutoCancel(true)
                .setContent(notificationRemoteView);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        // Exactly "System" keeps the default sound. Any other value plays the app's raw sound
        // resource, and default vibration is set in both cases.
        if (ConfigPrefs.requireInstance().getSound().equals("System")) {
            notificationBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        } else {
            Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.sound);
            notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
            notificationBuilder.setSound(sound);
        }


        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Creating a channel that already exists leaves it as it
        // is, so calling this on every alarm is harmless. On those versions the channel, not the
        // builder, decides: HIGH importance with vibration lets the reminder sound and vibrate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(true);
            manager.createNotificationChannel(channel);
        }
        // A fixed notification id means each new reminder replaces one still on screen instead of
        // adding another.
        manager.notify(10086, notificationBuilder.build());
    }

    /**
     * Adds up the amount fields; an empty list gives 0.
     */
    private static float sumAmount(List<DrinkRecord> records) {
        float sum = 0;
        for (int i = 0; i < records.size(); i++) {
            sum += records.get(i).amount;
        }
        return sum;
    }
}
