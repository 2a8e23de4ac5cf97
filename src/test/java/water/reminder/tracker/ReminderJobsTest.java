/*
 * Exercises SetActivity, ReminderActivity, TipActivity and AlarmReceiver against ConfigPrefs,
 * AlertDatabase and Robolectric's alarm and notification shadows. Reminders are inserted with
 * insertAlert, armed alarms are found by the reminder id carried in their intent, and fire
 * delivers one alarm and reports which TipActivity mode opened. The static AlertDatabase helpers
 * are checked on their own, with expected times built by at and dayToken.
 */
package water.reminder.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hsjh.asfi.drink.bxg.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import water.reminder.tracker.a.SetActivity;
import water.reminder.tracker.a.TipActivity;
import water.reminder.tracker.b.MainActivity;
import water.reminder.tracker.b.ReminderActivity;
import water.reminder.tracker.data.AlertDatabase;
import water.reminder.tracker.data.AlertRecord;
import water.reminder.tracker.data.DrinkLogStore;
import water.reminder.tracker.data.DrinkRecord;
import water.reminder.tracker.dialog.TimeWheelView;
import water.reminder.tracker.receiver.AlarmReceiver;

/** Settings, reminder schedule, fired reminders and the tip screen, and their rules. */
public class ReminderJobsTest extends AppTest {

    private static final long DAY = 86400000L;
    private static final String ALL_DAYS = "SunMonTueWedThuFriSat";

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static Dialog dialog() {
        // Lets work posted by the click run before the latest dialog is read.
        idle(100);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps a LoopView wheel the given number of items below its centre; it scrolls there and reports. */
    private static void tapWheel(Dialog d, int wheelId, int items) {
        View wheel = d.findViewById(wheelId);
        // The touch lands items × 36 sp below the centre, two 18 sp steps per item, which the test
        // takes as one wheel row; a negative count taps above.
        float y = wheel.getHeight() / 2f + items * 2 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                wheel.getResources().getDisplayMetrics());
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
        // A second of looper time lets the wheel finish scrolling and report its new value before
        // OK is pressed.
        idle(1000);
    }

    /** Opens a ChoiceDialog row and saves the option with the given radio id. */
    private static void choose(SetActivity a, int rowId, int radioId) {
        a.findViewById(rowId).performClick();
        Dialog d = dialog();
        d.findViewById(radioId).performClick();
        d.findViewById(R.id.save).performClick();
    }

    private void cups(Float... cups) {
        // No arguments means the five default sizes.
        prefs().setCupList(Arrays.asList(cups.length > 0 ? cups : new Float[]{100f, 200f, 300f, 400f, 500f}));
    }

    private long addRecord(float amount, long time) {
        ContentValues cv = new ContentValues();
        cv.put("vol", amount);
        cv.put("cupvol", amount);
        cv.put("time", time);
        // Both vol and cupvol get the amount; the returned row id is later compared with the
        // record's id after unit changes.
        return DrinkLogStore.getInstance(app).dbHelper.getWritableDatabase().insert("log", null, cv);
    }

    private List<DrinkRecord> records() {
        return DrinkLogStore.getInstance(app).getRecords();
    }

    private AlertRecord row(long id) {
        for (AlertRecord r : AlertDatabase.getInstance(app).loadAlerts()) {
            if (r.id == id) return r;
        }
        return null;
    }

    /** The alarm armed for reminder id, or null. */
    private ScheduledAlarm alarm(long id) {
        for (ScheduledAlarm s : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // Matches the int extra under AlarmReceiver.alarmIdExtra, -1 when absent; a reminder
            // whose alarm was cancelled finds no entry and gets null.
            if (shadowOf(s.operation).getSavedIntent().getIntExtra(AlarmReceiver.alarmIdExtra, -1) == id) return s;
        }
        return null;
    }

    private AlertRecord insertAlert(int hour, String repeat, long time) {
        // A range from hour:00 to the same hour:00 yields exactly one reminder at that hour, which
        // is then given its own repeat days and next time.
        AlertRecord r = AlertDatabase.getRecords(hour, 0, hour, 0).get(0);
        r.repeat = repeat;
        r.time = time;
        AlertDatabase.getInstance(app).insert(r);
        return r;
    }

    /** Delivers the reminder's armed broadcast; returns TipActivity's "run" extra, or null if none opened. */
    private String fire(AlertRecord r) {
        // Clearing all notifications first means the check below sees only what this delivery
        // posted.
        app.getSystemService(NotificationManager.class).cancelAll();
        shadowOf(app.getSystemService(AlarmManager.class)).fireAlarm(alarm(r.id));
        idle(10);
        Intent tip = shadowOf(app).getNextStartedActivity();
        boolean notified = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(10086) != null;
        // The test demands that a TipActivity start and the notification appear together or not at
        // all.
        assertEquals(tip != null, notified);
        if (tip == null) return null;
        assertEquals(TipActivity.class.getName(), tip.getComponent().getClassName());
        return tip.getStringExtra("run");
    }

    private static TipActivity tip(String run) {
        return Robolectric.buildActivity(TipActivity.class,
                new Intent().putExtra("run", run)).setup().get();
    }

    @Test
    public void settingsStoreEachChoice() {
        cups();
        SetActivity a = Robolectric.buildActivity(SetActivity.class).setup().get();
        choose(a, R.id.gender, R.id.btn2);
        // The Female option is stored as gender 0; the 1 is only getInt's fallback.
        assertEquals(0, prefs().prefs.getInt("gender", 1));
        assertEquals("Female", text(a.getWindow().getDecorView(), R.id.genderText));

        a.findViewById(R.id.weight).performClick();
        Dialog d = dialog();
        // One row down on the weight wheel saves 71 kg on OK.
        tapWheel(d, R.id.loopView_year, 1);
        d.findViewById(R.id.tv_selectOK).performClick();
        assertEquals(71f, prefs().getWeight(), 0.001);
        assertEquals("71 kg", text(a.getWindow().getDecorView(), R.id.weightnum));

        a.findViewById(R.id.drink).performClick();
        d = dialog();
        ((SeekBar) d.findViewById(R.id.seekbar)).setProgress(1200);
        d.findViewById(R.id.save).performClick();
        assertEquals(2000f, prefs().getDrinkNum(), 0.001);
        assertEquals("2000 ml", text(a.getWindow().getDecorView(), R.id.drinknum));

        a.findViewById(R.id.start_time).performClick();
        d = dialog();
        // One row down on the hour wheel sets the start to 09:00; one row up on the minute wheel
        // sets bed time to 22:59.
        tapWheel(d, R.id.loopView_hour, 1);
        d.findViewById(R.id.tv_selectOK).performClick();
        a.findViewById(R.id.bed_time).performClick();
        d = dialog();
        tapWheel(d, R.id.loopView_minute, -1);
        d.findViewById(R.id.tv_selectOK).performClick();
        assertEquals("09:00", prefs().getStartTime());
        assertEquals("22:59", text(a.getWindow().getDecorView(), R.id.endtime));

        choose(a, R.id.sounds, R.id.btn2);
        assertEquals("Water", prefs().getSound());
        // Each click toggles its row, turning reminders and the further option off.
        a.findViewById(R.id.Enable).performClick();
        a.findViewById(R.id.further).performClick();
        assertFalse(prefs().isEnabled());
        assertFalse(prefs().isFurther());

        choose(a, R.id.mUnit, R.id.btn2);
        assertEquals("lbs", prefs().getUnit());
        // In lbs the goal shows as 67.6 fl oz, 2000 ml over about 29.57 ml per US fluid ounce;
        // switching back restores it to within 2 ml.
        assertEquals("67.6 fl oz", text(a.getWindow().getDecorView(), R.id.drinknum));
        choose(a, R.id.mUnit, R.id.btn1);
        assertEquals("kg", prefs().getUnit());
        assertEquals(2000f, prefs().getDrinkNum(), 2);

        a.findViewById(R.id.back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void reminderScreenAddsSwitchesPicksDaysAndDeletes() {
        // 8:00 to 11:00 gives three reminders, 8:00, 9:30 and 11:00, since the end is included.
        for (AlertRecord r : AlertDatabase.getRecords(8, 0, 11, 0)) AlertDatabase.getInstance(app).insert(r);
        ReminderActivity a = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        ExpandableListView list = a.findViewById(R.id.alert_list);
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());

        a.findViewById(R.id.addtime).performClick();
        Dialog d = dialog();
        ((TimeWheelView) d.findViewById(R.id.startLoopViewData)).setTime("06:45");
        d.findViewById(R.id.tv_selectOK).performClick();
        idle(100);
        ExpandableListAdapter ad = list.getExpandableListAdapter();
        assertEquals(4, ad.getGroupCount());
        long id = ((AlertRecord) ad.getGroup(0)).id;
        assertEquals(45, row(id).minute);
        assertEquals(row(id).time, alarm(id).triggerAtTime);
        View group = list.getChildAt(0);
        assertEquals("06:45", text(group, R.id.time));
        assertEquals("Every day", text(group, R.id.time_date));

        // The switch disables the row and cancels its alarm; a second click enables and re-arms
        // it.
        group.findViewById(R.id.open).performClick();
        assertFalse(row(id).isEnabled());
        assertNull(alarm(id));
        group.findViewById(R.id.open).performClick();
        assertTrue(row(id).isEnabled());
        assertNotNull(alarm(id));

        group.findViewById(R.id.down).performClick();
        idle(100);
        View child = list.getChildAt(1);
        // DAY_OF_WEEK runs 1 for Sunday to 7 for Saturday, so subtracting 1 indexes both boxes and
        // the three-letter tokens of ALL_DAYS.
        int armedDay = row(id).getCalendar().get(Calendar.DAY_OF_WEEK) - 1; // untick the armed day
        int[] boxes = {R.id.sun, R.id.mon, R.id.tue, R.id.wed, R.id.thu, R.id.fri, R.id.sat};
        ((CheckBox) child.findViewById(boxes[armedDay])).performClick();
        AlertRecord r = row(id);
        // Unticking the armed day removes only its token, e.g. index 3 removes "Wed", characters 9
        // to 12.
        assertEquals(ALL_DAYS.replace(ALL_DAYS.substring(3 * armedDay, 3 * armedDay + 3), ""), r.repeat);
        // With that day gone the next alarm falls on the following day, Saturday wrapping to
        // Sunday through % 7, and the armed alarm moves with it.
        assertEquals((armedDay + 1) % 7, r.getCalendar().get(Calendar.DAY_OF_WEEK) - 1);
        assertEquals(r.time, alarm(id).triggerAtTime);
        // Delete removes the row and its alarm, leaving the three original groups.
        child.findViewById(R.id.delete).performClick();
        assertNull(row(id));
        assertNull(alarm(id));
        assertEquals(3, ad.getGroupCount());
    }

    @Test
    public void firedReminderReArmsNotifiesAndOpensTip() {
        assertTrue(app.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.S); // FLAG_ONE_SHOT alone
        long now = System.currentTimeMillis();
        AlertRecord r = insertAlert(8, ALL_DAYS, now);
        assertEquals("run", fire(r));
        AlertRecord next = row(r.id);
        // An every-day reminder is re-armed later than now and within two days, still at 8
        // o'clock.
        assertTrue(next.time > now && next.time < now + 2 * DAY);
        assertEquals(8, next.getCalendar().get(Calendar.HOUR_OF_DAY));
        assertEquals(next.time, alarm(r.id).triggerAtTime);
    }

    @Test
    public void tipDrinkNowOpensMainWhichLogsADrink() {
        cups();
        TipActivity t = tip("run");
        assertEquals(View.VISIBLE, t.findViewById(R.id.to_drink_dialog).getVisibility());
        assertEquals(View.GONE, t.findViewById(R.id.not_reach_goal_dialog).getVisibility());
        t.findViewById(R.id.drink_now).performClick();
        assertTrue(t.isFinishing());
        Intent main = shadowOf(t).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("tip", main.getStringExtra("from"));
        Robolectric.buildActivity(MainActivity.class, main).setup();
        // Three seconds of idling cover MainActivity's delayed logging, which adds one drink of
        // the 300 ml default cup.
        idle(3000);
        assertEquals(1, records().size());
        assertEquals(300f, records().get(0).amount, 0.001);
    }

    @Test
    public void tipOtherwiseShowsNotReachedAndCloseButtonsFinish() {
        TipActivity t = tip("last");
        assertEquals(View.GONE, t.findViewById(R.id.to_drink_dialog).getVisibility());
        assertEquals(View.VISIBLE, t.findViewById(R.id.not_reach_goal_dialog).getVisibility());
        // A click on the panel itself keeps the screen open; each listed view closes it, each
        // tried on a fresh activity.
        t.findViewById(R.id.not_reach_goal_dialog).performClick();
        assertFalse(t.isFinishing());
        for (int id : new int[]{R.id.not_reach_goal_dialog_close, R.id.ok, R.id.close, R.id.text11, R.id.tip}) {
            t = tip("last");
            t.findViewById(id).performClick();
            assertTrue(t.isFinishing());
        }
    }

    @Test
    public void defaultRemindersEveryNinetyMinutesWhileNotPastTheEnd() {
        List<AlertRecord> l = AlertDatabase.getRecords(8, 0, 22, 0);
        assertEquals(10, l.size());
        long now = System.currentTimeMillis();
        for (int i = 0; i < l.size(); i++) {
            AlertRecord r = l.get(i);
            // Minutes since midnight run 480, 570, 660 and on, 90 apart; 22:30 would pass the
            // 22:00 end, so the tenth and last is 21:30.
            assertEquals(480 + 90 * i, r.hour * 60 + r.minute);
            assertTrue(r.isEnabled());
            assertEquals(ALL_DAYS, r.repeat);
            assertTrue(r.time > now && r.time < now + 2 * DAY);
        }
        assertEquals(21, l.get(9).hour);
        assertEquals(30, l.get(9).minute);
        // Ends are inclusive: 8:00 to 9:30 gives two, and 8:00 to 8:00 gives one.
        assertEquals(2, AlertDatabase.getRecords(8, 0, 9, 30).size());
        // From 7:30, 450 minutes, the twelfth step lands on 450 + 11 × 90 = 1440, which is 0:00,
        // and the next, 1:30, passes the 1:00 end.
        List<AlertRecord> night = AlertDatabase.getRecords(7, 30, 1, 0); // through midnight
        assertEquals(12, night.size());
        assertEquals(0, night.get(11).hour * 60 + night.get(11).minute);
        assertEquals(1, AlertDatabase.getRecords(8, 0, 8, 0).size());
    }

    /** Today + days at h:m:s, local time. */
    private static long at(int days, int h, int m, int s) {
        // Whole calendar days are added before the clock fields are set, so the result keeps the
        // wanted local time even across a daylight-saving change.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, h);
        c.set(Calendar.MINUTE, m);
        c.set(Calendar.SECOND, s);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static String dayToken(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        int d = c.get(Calendar.DAY_OF_WEEK);
        // Turns DAY_OF_WEEK into its token: Sunday, 1, gives characters 0 to 3, "Sun", and
        // Saturday, 7, gives 18 to 21, "Sat".
        return ALL_DAYS.substring(3 * d - 3, 3 * d);
    }

    @Test
    public void nextAlarmIsTheNextRepeatDayAfterNow() {
        AlertRecord r = new AlertRecord();
        r.repeat = dayToken(0);
        // Repeating only today at 00:00:00, already passed, moves to the same weekday next week.
        assertEquals(at(7, 0, 0, 0), AlertDatabase.calcNextAlarm(r));
        r.hour = 23;
        r.minute = 59;
        r.second = 59;
        // 23:59:59 today is still ahead, so today is used.
        assertEquals(at(0, 23, 59, 59), AlertDatabase.calcNextAlarm(r));
        r.repeat = dayToken(2) + dayToken(1);
        r.hour = 12;
        r.minute = r.second = 0;
        // With tomorrow and the day after in the repeat string, in either order, the earlier one
        // wins.
        assertEquals(at(1, 12, 0, 0), AlertDatabase.calcNextAlarm(r));
        r.repeat = dayToken(2);
        assertEquals(at(2, 12, 0, 0), AlertDatabase.calcNextAlarm(r));
        r.repeat = "";
        r.hour = 0;
        // An empty repeat string at midnight gives tomorrow's midnight.
        assertEquals(at(1, 0, 0, 0), AlertDatabase.calcNextAlarm(r));
    }

    @Test
    public void receiverChoosesRunLastOrNothingAndReArmsOnlyRepeats() {
        long now = System.currentTimeMillis();
        prefs().setDrinkNum(500);
        // Yesterday's 1500 ml exceeds the 500 ml goal but is ignored, so today's total starts at
        // 0.
        addRecord(1500, now - DAY); // only today's drinks count
        // Under the goal, this reminder stored a day back opens the tip with run set to "last".
        assertEquals("last", fire(insertAlert(8, ALL_DAYS, now - DAY)));
        AlertRecord once = insertAlert(9, "", now);
        assertEquals("run", fire(once));
        // A one-off reminder with an empty repeat keeps its stored time after firing instead of
        // being re-armed.
        assertEquals(now, row(once.id).time);

        addRecord(500, now);
        prefs().prefs.edit().putInt("Further", 0).commit();
        // Once today's 500 ml meets the goal, Further off means no tip and no notification, while
        // Further on opens the tip in run mode.
        assertNull(fire(insertAlert(10, ALL_DAYS, now)));
        prefs().prefs.edit().putInt("Further", 1).commit();
        assertEquals("run", fire(insertAlert(11, ALL_DAYS, now - DAY)));
        prefs().prefs.edit().putInt("Enable", 0).commit();
        AlertRecord off = insertAlert(12, ALL_DAYS, now);
        // With Enable off nothing is shown, yet the repeating reminder is still moved to a later
        // time.
        assertNull(fire(off));
        assertTrue(row(off.id).time > now);
    }

    @Test
    public void unitSwitchConvertsCupsGoalWeightAndRecords() {
        cups(100f, 200f, 300f, 400f, 500f, 250f);
        prefs().setDrinkNum(2000);
        prefs().setWeight(70);
        long id = addRecord(250, 1000L);
        SetActivity a = Robolectric.buildActivity(SetActivity.class).setup().get();
        // Choosing the unit already in use converts nothing, so the record stays 250.
        choose(a, R.id.mUnit, R.id.btn1);
        assertEquals(250f, records().get(0).amount, 0.001);

        choose(a, R.id.mUnit, R.id.btn2);
        // kg to lbs rewrites cups, goal, weight and records to one decimal: 250 ml / 29.5735 =
        // 8.45 gives 8.5 fl oz, and 70 kg gives about 154.3 lbs, while the record keeps its id.
        assertEquals(Arrays.asList(3.4f, 6.8f, 10.1f, 13.5f, 16.9f, 8.5f), prefs().getCupList());
        assertEquals(67.6f, prefs().getDrinkNum(), 0.001);
        assertEquals(154.3f, prefs().getWeight(), 0.1);
        assertEquals(id, records().get(0).id);
        assertEquals(8.5f, records().get(0).amount, 0.001);
        assertEquals(8.5f, records().get(0).cupSize, 0.001);

        choose(a, R.id.mUnit, R.id.btn1);
        List<Float> metric = prefs().getCupList();
        // Back in kg the five presets return exactly, but the custom cup comes back from its
        // rounded value, 8.5 × 29.5735 ≈ 251.4 ml, and the goal as 67.6 × 29.5735 ≈ 1999.2.
        assertEquals(Arrays.asList(100f, 200f, 300f, 400f, 500f), metric.subList(0, 5));
        assertEquals(251.4f, metric.get(5), 0.1);
        assertEquals(1999.2f, prefs().getDrinkNum(), 0.1);
        // Weight returns to 70 within 0.01, and the record keeps its original time.
        assertEquals(70f, prefs().getWeight(), 0.01);
        assertEquals(251.4f, records().get(0).amount, 0.1);
        assertEquals(1000L, records().get(0).time);
    }
}
