/*
 * Drives MainActivity, NextActivity and HistoryActivity through Robolectric and checks what the
 * drink log in DrinkLogStore and the values in ConfigPrefs hold afterwards. Each test starts from
 * five cups of 100 to 500 and a goal of 2000, set after AppTest has reset the singletons. The add
 * helper writes records with chosen timestamps straight into the log table, and today reads back
 * what the store counts as today. Delayed UI work only runs when idle advances the paused main
 * looper, so checks on animations, delayed logging or dialogs follow an idle call long enough for
 * them.
 */
package water.reminder.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hsjh.asfi.drink.bxg.R;
import com.yy.mobile.rollingtextview.RollingTextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import water.reminder.tracker.b.HistoryActivity;
import water.reminder.tracker.b.MainActivity;
import water.reminder.tracker.b.NextActivity;
import water.reminder.tracker.data.DrinkLogStore;
import water.reminder.tracker.data.DrinkRecord;
import water.reminder.tracker.dialog.ResultDialog;

/** Logging a drink, changing the cup, today's log and the history, with their rules. */
public class DrinkJobsTest extends AppTest {

    @Before
    public void defaults() {
        cups(100f, 200f, 300f, 400f, 500f);
        prefs().setDrinkNum(2000);
    }

    @Test
    public void drinkButtonLogsCurrentCup() throws Exception {
        prefs().appendAlarmTime("10:15");
        MainActivity a = main(new Intent());
        RollingTextView num = a.findViewById(R.id.main_tv_drinknum);
        View wave = a.findViewById(R.id.main_waveview);
        // With nothing logged the counter reads 0 and the wave sits at progress 2; after one drink
        // of the current 300 ml cup and 1600 ms of animation it must read 17.
        assertEquals("0", new String(num.getCurrentText()));
        assertEquals("10:15", text(a, R.id.main_next_alarm));
        assertEquals(2f, (Float) field(wave, "progress"), 0.01);
        a.findViewById(R.id.btn_drink_water).performClick();
        List<DrinkRecord> r = today();
        assertEquals(1, r.size());
        assertEquals(300f, r.get(0).amount, 0);
        assertEquals(300f, r.get(0).cupSize, 0);
        assertEquals("300", new String(num.getCurrentText()));
        assertEquals("from 2000", text(a, R.id.main_tv_from));
        assertEquals("300ml", text(a, R.id.main_tv_vol));
        // The progress field only reaches its new value once the animation has run, so the looper
        // is advanced before the second check.
        idle(1600);
        assertEquals(17f, (Float) field(wave, "progress"), 0.01);
    }

    @Test
    public void guideMaskOnceAndCongratulation() {
        // A stored result of 1 makes MainActivity show the ResultDialog once, within 600 ms of
        // starting, and move the result to 2, while the guide mask is visible.
        prefs().setResult(1);
        MainActivity a = main(new Intent());
        View mask = a.findViewById(R.id.mask);
        idle(600);
        assertEquals(View.VISIBLE, mask.getVisibility());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ResultDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, prefs().getResult());
        // Tapping the drink button under the mask both hides the mask and logs a drink.
        a.findViewById(R.id.drinkbutton).performClick();
        assertEquals(View.GONE, mask.getVisibility());
        assertEquals(1, today().size());
        // A second launch must show neither the mask nor another ResultDialog; getShownDialogs
        // spans both activities, so a count of exactly one proves it was shown once.
        MainActivity b = main(new Intent());
        idle(600);
        assertEquals(View.GONE, b.findViewById(R.id.mask).getVisibility());
        int results = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ResultDialog) results++;
        assertEquals(1, results);
    }

    @Test
    public void drinkIntentsLogAfterDelayAndClearNotification() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent[] intents = {new Intent("drink"), new Intent().putExtra("from", "tip"), new Intent("notification")};
        // Action "drink" and the "from"="tip" extra each log one drink, while action
        // "notification" logs none, so the running total goes 1, 2, 2.
        int[] expected = {1, 2, 2};
        for (int i = 0; i < intents.length; i++) {
            // The notification is posted again before every launch, so the assertNull below shows
            // that each kind of launch cancels it at once, before the delayed drink is logged.
            nm.notify(10086, new Notification.Builder(app, "c").setSmallIcon(R.mipmap.cup_0).build());
            main(intents[i]);
            assertNull(shadowOf(nm).getNotification(10086));
            idle(250);
            assertEquals(expected[i], today().size());
        }
        // A fresh activity with the drink action logs a third drink; recreating it must not log
        // again, so the count stays 3.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intents[0]).setup();
        idle(250);
        c.recreate();
        idle(250);
        assertEquals(3, today().size());
    }

    @Test
    public void cupPickerPicksAddsAndDeletes() {
        MainActivity a = main(new Intent());
        Dialog p = picker(a);
        assertEquals("Customize", text(p, R.id.text6));
        // Choosing a cup needs a pressed check box, so tap is used; the picker then closes and the
        // main screen shows the new cup.
        tap(p.findViewById(R.id.image4));
        assertFalse(p.isShowing());
        assertEquals(400f, prefs().getNowCupValue(), 0);
        assertEquals("400ml", text(a, R.id.main_tv_vol));
        p = picker(a);
        // The slot right after the five cups is the customize slot, and a plain click on it opens
        // the size dialog without the pressed state.
        p.findViewById(R.id.image6).performClick();
        Dialog s = ShadowDialog.getLatestDialog();
        ((EditText) s.findViewById(R.id.cup_num)).setText("250");
        s.findViewById(R.id.ok2).performClick();
        assertFalse(s.isShowing());
        // A new size is appended to the end of the cup list, and the customize slot moves on from
        // slot 6 to slot 7.
        assertEquals(Arrays.asList(100f, 200f, 300f, 400f, 500f, 250f), prefs().getCupList());
        assertEquals("250ml", text(p, R.id.text6));
        assertEquals("Customize", text(p, R.id.text7));
        // A long click on a custom cup deletes it, returning the list to five cups, the customize
        // label to slot 6 and hiding slot 7's button.
        p.findViewById(R.id.image6).performLongClick();
        assertEquals(5, prefs().getCupList().size());
        assertEquals("Customize", text(p, R.id.text6));
        assertEquals(View.GONE, p.findViewById(R.id.button7).getVisibility());
    }

    @Test
    public void cupPickerKeepsPresetsCheckedCupAndNineSlots() {
        cups(100f, 200f, 300f, 400f, 500f, 250f, 600f, 700f);
        prefs().setNowCup(5);
        Dialog p = picker(main(new Intent()));
        // Long clicks on a preset cup and on the checked custom cup at index 5 are both ignored,
        // so the list keeps eight entries.
        p.findViewById(R.id.image1).performLongClick();
        p.findViewById(R.id.image6).performLongClick();
        assertEquals(8, prefs().getCupList().size());
        // With eight cups the customize slot is slot 9; adding 800 fills it and leaves no slot
        // labelled Customize among the first eight.
        p.findViewById(R.id.image9).performClick();
        Dialog s = ShadowDialog.getLatestDialog();
        ((EditText) s.findViewById(R.id.cup_num)).setText("800");
        s.findViewById(R.id.ok2).performClick();
        assertEquals(9, prefs().getCupList().size());
        assertEquals("800ml", text(p, R.id.text9));
        int[] labels = {R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5, R.id.text6, R.id.text7, R.id.text8};
        for (int id : labels) assertNotEquals("Customize", text(p, id));
        p.findViewById(R.id.image9).performLongClick();
        assertEquals(8, prefs().getCupList().size());
        assertEquals("Customize", text(p, R.id.text9));
    }

    @Test
    public void cupPickerDeleteBeforeTheCurrentCupKeepsIt() {
        cups(100f, 200f, 300f, 400f, 500f, 250f, 600f, 700f);
        // The current cup is index 7, 700 ml, and index 5 is deleted in front of it; the current
        // value must still read 700 after the list shrinks.
        prefs().setNowCup(7);
        MainActivity a = main(new Intent());
        Dialog p = picker(a);
        p.findViewById(R.id.image6).performLongClick();
        p.findViewById(R.id.close).performClick();
        idle(1);
        assertFalse(p.isShowing());
        assertEquals(700f, prefs().getNowCupValue(), 0);
        assertEquals("700ml", text(a, R.id.main_tv_vol));
    }

    @Test
    public void cupSizeRefusesEmptyTooSmallTooLarge() {
        MainActivity a = main(new Intent());
        Dialog s = sizeDialog(a);
        EditText in = s.findViewById(R.id.cup_num);
        String[] typed = {"", "5", "9999"};
        // Each invalid entry shows its toast and leaves five cups; an empty field stays empty,
        // while 5 is raised to the minimum 10 and 9999 lowered to the maximum 5000 in the field.
        String[] shown = {"", "10", "5000"};
        String[] toast = {"The cup size cannot be empty", "The cup size is too small", "The cup size is too large"};
        for (int i = 0; i < typed.length; i++) {
            in.setText(typed[i]);
            s.findViewById(R.id.ok2).performClick();
            assertEquals(toast[i], ShadowToast.getTextOfLatestToast());
            assertEquals(shown[i], in.getText().toString());
            assertEquals(5, prefs().getCupList().size());
        }
        // Pressing ok again on the clamped 5000 saves it as the sixth cup.
        s.findViewById(R.id.ok2).performClick();
        assertEquals(5000f, prefs().getCupList().get(5), 0);
        // In lbs the same dialog works in fl oz: 0.1 is raised to 0.3 and 200 lowered to 170.0,
        // and neither press saves a cup, so the list stays at six.
        prefs().setUnit("lbs");
        s = sizeDialog(a);
        in = s.findViewById(R.id.cup_num);
        in.setText("0.1");
        s.findViewById(R.id.ok2).performClick();
        assertEquals("0.3", in.getText().toString());
        in.setText("200");
        s.findViewById(R.id.ok2).performClick();
        assertEquals("170.0", in.getText().toString());
        assertEquals(6, prefs().getCupList().size());
    }

    @Test
    public void todaysLogEditsAndDeletes() {
        // The goal of 150 is half the 300 ml cup, so after the edit below today's total meets the
        // goal and the stored result reads 1; once the drink is deleted it drops to 0.
        prefs().setDrinkNum(150);
        MainActivity a = main(new Intent());
        a.findViewById(R.id.up).performClick();
        NextActivity n = next(a);
        assertEquals(View.VISIBLE, n.findViewById(R.id.tip1).getVisibility());
        assertEquals(View.VISIBLE, n.findViewById(R.id.tip2).getVisibility());
        a.findViewById(R.id.btn_drink_water).performClick();
        a.findViewById(R.id.btn_drink_log).performClick();
        n = next(a);
        ListView list = n.findViewById(R.id.next_list);
        assertEquals(View.GONE, n.findViewById(R.id.tip1).getVisibility());
        assertEquals("＋ 300ml", row(list, 0));
        // A row click opens its edit dialog; b2 is the second of four quarter portions, half of
        // 300, and ok saves 150 and closes the dialog.
        Dialog d = entry(list, 0);
        d.findViewById(R.id.b2).performClick();
        d.findViewById(R.id.ok).performClick();
        assertFalse(d.isShowing());
        assertEquals(150f, today().get(0).amount, 0);
        assertEquals("＋ 150ml", row(list, 0));
        assertEquals(1, prefs().getResult());
        entry(list, 0).findViewById(R.id.delete).performClick();
        // Delete asks in an AlertDialog; only its positive button removes the record, after which
        // the list is empty and the first tip shows again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1);
        assertTrue(today().isEmpty());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, n.findViewById(R.id.tip1).getVisibility());
        assertEquals(0, prefs().getResult());
    }

    @Test
    public void drinkLogPortionsLabelsAndPreselection() {
        long day = startOfToday();
        // Four drinks from a 250 ml cup: a quarter, a half, the whole cup, and 100 ml, which
        // matches no portion.
        float[] amounts = {62.5f, 125f, 250f, 100f};
        for (int i = 0; i < amounts.length; i++) add(amounts[i], 250f, day + i * 60000L);
        ListView list = Robolectric.buildActivity(NextActivity.class).setup().get().findViewById(R.id.next_list);
        int[] b = {R.id.b1, R.id.b2, R.id.b3, R.id.b4};
        int[] a = {R.id.a1, R.id.a2, R.id.a3, R.id.a4};
        // Portion labels are quarters of the cup with the fraction dropped, so 62.5 shows as 62
        // and 187.5 as 187, while the saved amounts keep the fraction.
        String[] labels = {"62ml", "125ml", "187ml", "250ml"};
        // Preselected portion per drink; the b and a rows must be checked in step, and the 100 ml
        // drink preselects the third portion.
        int[] preselected = {0, 1, 3, 2};
        // a[3] saves the whole cup, b[2] three quarters, b[0] a quarter and b[1] a half, giving
        // the saved values in order.
        int[] picked = {a[3], b[2], b[0], b[1]};
        float[] saved = {250f, 187.5f, 62.5f, 125f};
        for (int i = 0; i < amounts.length; i++) {
            Dialog d = entry(list, i);
            for (int k = 0; k < 4; k++) {
                assertEquals(labels[k], text(d, b[k]));
                assertEquals(k == preselected[i], ((CompoundButton) d.findViewById(b[k])).isChecked());
                assertEquals(k == preselected[i], ((CompoundButton) d.findViewById(a[k])).isChecked());
            }
            d.findViewById(picked[i]).performClick();
            d.findViewById(R.id.ok).performClick();
            assertEquals(saved[i], today().get(i).amount, 0);
        }
    }

    @Test
    public void todaysLogShowsPresetIconsInFlOz() {
        prefs().setUnit("lbs");
        // In lbs the five default presets read 3.4 to 16.9 fl oz, and a record whose cup matches
        // one shows that preset's icon; 8.5 matches none and gets the customize icon.
        float[] oz = {3.4f, 6.8f, 10.1f, 13.5f, 16.9f, 8.5f};
        int[] icons = {R.mipmap.cup_0, R.mipmap.tea_cup_0, R.mipmap.coffee_cup_0, R.mipmap.sport_cup_0,
                R.mipmap.large_cup_0, R.mipmap.customize_cup_2};
        for (int i = 0; i < oz.length; i++) add(oz[i], oz[i], startOfToday() + i * 60000L);
        ListView list = Robolectric.buildActivity(NextActivity.class).setup().get().findViewById(R.id.next_list);
        for (int i = 0; i < oz.length; i++) {
            View cup = list.getAdapter().getView(i, null, list).findViewById(R.id.cup);
            assertEquals(icons[i], shadowOf(cup.getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void historyShowsTotalsAndThisWeek() throws Exception {
        // A record at 1000 ms, long before this week, counts in the totals but in no weekday
        // column.
        add(500f, 500f, 1000L);
        add(1000f, 1000f, System.currentTimeMillis());
        add(1500f, 1500f, System.currentTimeMillis());
        HistoryActivity h = history();
        assertEquals("3000", text(h, R.id.drinknum));
        assertEquals("3", text(h, R.id.drinktimes));
        // Totals cover all three records: 3000 ml, 3 drinks, and a completion of 150, matching
        // 3000 / 2000 × 100.
        assertEquals("150", text(h, R.id.drinkcompletion));
        assertEquals("ml", text(h, R.id.drinknum1));
        // Whole days since Sunday 00:00 give today's column index, 0 for Sunday to 6 for Saturday.
        int dow = (int) ((System.currentTimeMillis() - weekStart()) / 86400000L);
        // Today's column holds today's two drinks against the goal: (1000 + 1500) / 2000 × 100 =
        // 125.
        assertEquals(125, field(h.findViewById(COLUMNS[dow]), "target_value"));
        View medal = h.findViewById(MEDALS[dow]);
        assertEquals(View.VISIBLE, medal.getVisibility());
        assertNotEquals(R.mipmap.chart_prize_2, shadowOf(medal.getBackground()).getCreatedFromResId());
    }

    @Test
    public void historyWeekColumnsAndMedalsByDay() throws Exception {
        long sunrise = weekStart(), day = 86400000L;
        // Even days get 2000 ml, exactly the goal, and odd days 1999 ml, so the columns read 100
        // and 99, the 99.95 percent shown as 99.
        for (int k = 0; k < 7; k++) add(k % 2 == 0 ? 2000f : 1999f, 500f, sunrise + k * day);
        // One 700 ml record a millisecond before Sunday 00:00 and one at the next Sunday 00:00
        // fall outside the week and must change no column.
        add(700f, 500f, sunrise - 1);
        add(700f, 500f, sunrise + 7 * day);
        HistoryActivity h = history();
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        for (int k = 0; k < 7; k++) {
            View medal = h.findViewById(MEDALS[k]);
            assertEquals(k % 2 == 0 ? 100 : 99, field(h.findViewById(COLUMNS[k]), "target_value"));
            // Medals are visible only for days up to today, compared through DAY_OF_WEEK where
            // Sunday is 1, and only the days under the goal use chart_prize_2.
            assertEquals(k + 1 <= today ? View.VISIBLE : View.INVISIBLE, medal.getVisibility());
            assertEquals(k % 2 == 1, shadowOf(medal.getBackground()).getCreatedFromResId() == R.mipmap.chart_prize_2);
        }
    }

    /**
     * Sunday-first order, matching both the dow index and the weekStart offsets.
     */
    private static final int[] COLUMNS = {R.id.column_sun, R.id.column_mon, R.id.column_tue, R.id.column_wed,
            R.id.column_thu, R.id.column_fri, R.id.column_sat};
    private static final int[] MEDALS = {R.id.sun_medal, R.id.mon_medal, R.id.tue_medal, R.id.wed_medal,
            R.id.thu_medal, R.id.fri_medal, R.id.sat_medal};

    protected static void cups(Float... sizes) {
        prefs().setCupList(Arrays.asList(sizes));
    }

    protected static MainActivity main(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    protected static NextActivity next(Activity from) {
        return Robolectric.buildActivity(NextActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /**
     * Opens the history through the main screen's history link, so HistoryActivity gets the intent
     * the app itself starts.
     */
    protected HistoryActivity history() {
        MainActivity a = main(new Intent());
        a.findViewById(R.id.main_tv_history).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        return Robolectric.buildActivity(HistoryActivity.class, i).setup().get();
    }

    protected static Dialog picker(MainActivity a) {
        a.findViewById(R.id.btn_change_bottle).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** Opens the picker and taps its customize slot (right after the cups). */
    protected static Dialog sizeDialog(MainActivity a) {
        int[] checks = {R.id.image1, R.id.image2, R.id.image3, R.id.image4, R.id.image5, R.id.image6, R.id.image7,
                R.id.image8, R.id.image9};
        // The customize slot index equals the cup count because checks is zero-based; with nine
        // cups the index runs past the array, so this helper only works below nine.
        picker(a).findViewById(checks[prefs().getCupList().size()]).performClick();
        return ShadowDialog.getLatestDialog();
    }

    protected static Dialog entry(ListView list, int position) {
        list.performItemClick(null, position, 0);
        return ShadowDialog.getLatestDialog();
    }

    protected static String row(ListView list, int position) {
        // Builds a fresh row view from the adapter, so the row is read even when the ListView has
        // no laid-out children.
        View v = list.getAdapter().getView(position, null, list);
        return ((TextView) v.findViewById(R.id.water)).getText().toString();
    }

    /** A finger tap: the picker only reacts to pressed check boxes. */
    protected static void tap(View v) {
        v.setPressed(true);
        v.performClick();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    protected static void idle(long ms) {
        // Advances the paused main looper's clock by ms, running every task due in that window,
        // including tasks posted during it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so the field must be declared
        // there, not inherited.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    protected void add(float vol, float cup, long time) {
        ContentValues cv = new ContentValues();
        cv.put("vol", vol);
        cv.put("cupvol", cup);
        cv.put("time", time);
        // Writes straight into the log table with chosen vol, cupvol and time, bypassing the app's
        // logging so records can sit on any day.
        DrinkLogStore.getInstance(app).dbHelper.getWritableDatabase().insert("log", null, cv);
    }

    protected List<DrinkRecord> today() {
        return DrinkLogStore.getInstance(app).getTodayRecords();
    }

    /** Sunday 00:00 of this week, as HistoryActivity finds it. */
    protected static long weekStart() {
        Calendar c = Calendar.getInstance();
        // Fixing Sunday as the first day before setting DAY_OF_WEEK picks the Sunday that starts
        // this week; in a Monday-first locale it would pick the Sunday that ends it.
        c.setFirstDayOfWeek(Calendar.SUNDAY);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.clear(Calendar.MINUTE);
        c.clear(Calendar.SECOND);
        c.clear(Calendar.MILLISECOND);
        c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        return c.getTimeInMillis();
    }

    protected static long startOfToday() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
