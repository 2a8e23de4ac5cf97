/*
 * Robolectric tests that launch the splash, profile, goal, drink, first-run and about screens.
 * They drive each screen with clicks, simulated touches and looper time, then check what it saved
 * in shared preferences and the two databases and which activity it started next. Every test
 * builds its activity through launch, which runs the whole lifecycle, and then reads the newest
 * dialog from ShadowDialog. The helper idle advances the main looper's clock for delayed work, and
 * clock sets the wall clock to a chosen day so the rate prompt's daily and total limits can be
 * exercised. The helpers spin and pickTime turn the wheel pickers with synthetic taps.
 */
package water.reminder.tracker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hsjh.asfi.drink.bxg.R;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import water.reminder.tracker.a.SetInformationActivity;
import water.reminder.tracker.a.SplashActivity;
import water.reminder.tracker.a.StartActivity;
import water.reminder.tracker.a.TipActivity;
import water.reminder.tracker.b.AboutActivity;
import water.reminder.tracker.b.DrinkActivity;
import water.reminder.tracker.b.FirstActivity;
import water.reminder.tracker.b.MainActivity;
import water.reminder.tracker.data.AlertDatabase;
import water.reminder.tracker.data.AlertRecord;
import water.reminder.tracker.data.DrinkLogStore;
import water.reminder.tracker.dialog.DrinkDialog;

/** The start screens, the side screens and the rate prompt. */
public class StartJobsTest extends AppTest {

    @Test
    public void privacyConsentLinksTitlesAndIsAskedUntilAgreed() {
        // Nothing has set "agree" yet, so the consent dialog is already up once launch returns,
        // and d is that dialog.
        SplashActivity s = launch(SplashActivity.class);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        TextView text = d.findViewById(R.id.description);
        Spanned sp = (Spanned) text.getText();
        ClickableSpan[] links = sp.getSpans(0, sp.length(), ClickableSpan.class); // the two titles
        // The text between each span's start and end must equal the given title exactly, so a span
        // attached at shifted indices fails here.
        assertEquals("\u300a\u670d\u52a1\u6761\u6b3e\u300b", sp.subSequence(sp.getSpanStart(links[0]), sp.getSpanEnd(links[0])).toString());
        assertEquals("\u300a\u9690\u79c1\u653f\u7b56\u300b", sp.subSequence(sp.getSpanStart(links[1]), sp.getSpanEnd(links[1])).toString());
        // Clicking the second link must start an activity whose data string is the R.string.pp
        // string.
        links[1].onClick(text);
        assertEquals(app.getString(R.string.pp), shadowOf(s).getNextStartedActivity().getDataString());
        // Declining must close the dialog and finish the splash without storing "agree", which
        // reads false by default, so the prompt comes back on the next launch.
        d.findViewById(R.id.not_used_btn).performClick();
        SharedPreferences cf = app.getSharedPreferences("cf", Context.MODE_PRIVATE);
        assertTrue(s.isFinishing());
        // Both checks sit in one assertFalse, so a dialog that is still visible or a stored
        // agreement each fail it.
        assertFalse(d.isShowing() || cf.getBoolean("agree", false));

        s = launch(SplashActivity.class);
        d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.agree_btn).performClick();
        assertTrue(cf.getBoolean("agree", false));
        assertFalse(d.isShowing() || s.isFinishing());
        // Once "agree" is stored, a third launch must show no new dialog, so the latest dialog is
        // still the one just dismissed.
        launch(SplashActivity.class);
        assertSame(d, ShadowDialog.getLatestDialog());
    }

    @Test
    public void startButtonSetsUpFirstRunAndLaterLaunchesOpenMain() {
        SplashActivity s = launch(SplashActivity.class);
        s.findViewById(R.id.start).performClick();
        assertEquals(SetInformationActivity.class.getName(), started(s));
        assertTrue(s.isFinishing());
        // A first run must store five default cup sizes, ten reminders from 08:00 to 21:30 (08:00
        // plus nine 90-minute steps), one alarm per reminder and day 1.
        assertEquals(Arrays.asList(100f, 200f, 300f, 400f, 500f), prefs().getCupList());
        List<AlertRecord> rs = AlertDatabase.getInstance(app).getReminders();
        assertEquals(10, rs.size());
        // Comparing hour * 60 + minute checks hour and minute in one assert; 08:00 is 480.
        assertEquals(8 * 60, rs.get(0).hour * 60 + rs.get(0).minute);
        assertEquals(21 * 60 + 30, rs.get(9).hour * 60 + rs.get(9).minute);
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(10, shadowOf(am).getScheduledAlarms().size());
        assertEquals(1, prefs().getDay());

        // t0 is read before the second launch so that the delayed start is measured from the
        // moment the splash was created.
        long t0 = SystemClock.uptimeMillis();
        // A later launch hides the start button, raises the day counter to 2 and forwards to Main
        // by itself.
        s = launch(SplashActivity.class);
        assertEquals(View.GONE, s.findViewById(R.id.start).getVisibility());
        assertEquals(2, prefs().getDay());
        idle(t0 + 1999 - SystemClock.uptimeMillis()); // the launch moves the clock a little
        // Nothing has started 1999 ms after t0, but Main has started 100 ms later, which pins the
        // delay between those two bounds.
        assertNull(shadowOf(s).getNextStartedActivity());
        idle(100);
        assertEquals(MainActivity.class.getName(), started(s));
        assertTrue(s.isFinishing());
    }

    @Test
    public void profileSetUpSavesAllAndRebuildsReminders() {
        // A lone 03:00 reminder is stored first so the test can show that saving the profile
        // replaces the old reminders rather than appending to them.
        AlertDatabase.getInstance(app).insert(AlertDatabase.getRecords(3, 0, 3, 0).get(0));
        SetInformationActivity a = launch(SetInformationActivity.class);
        a.findViewById(R.id.woman).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.woman1).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.man1).getVisibility());
        // The weight picker uses the loopView_year wheel, and a tap ten items above its centre
        // must leave it on 60.
        a.findViewById(R.id.weight_num).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        spin(d.findViewById(R.id.loopView_year), -10);
        d.findViewById(R.id.tv_selectOK).performClick();
        assertFalse(d.isShowing());
        assertEquals("60", text(a, R.id.weight_num));
        // The wheels start from the defaults 08:00 and 22:00: one hour back plus thirty minutes
        // gives 07:30, and one hour forward gives 23:00.
        pickTime(a, R.id.start_time, -1, 30);
        pickTime(a, R.id.end_time, 1, 0);
        assertEquals("07:30", text(a, R.id.start_time));
        assertEquals("23:00", text(a, R.id.end_time));
        a.findViewById(R.id.next_button).performClick();

        assertEquals(app.getString(R.string.female), prefs().getGenderName());
        assertEquals("07:30", prefs().getStartTime());
        assertEquals("23:00", prefs().getEndTime());
        assertEquals("kg", prefs().getUnit());
        assertEquals(60f, prefs().getWeight(), 0);
        List<AlertRecord> rs = AlertDatabase.getInstance(app).getReminders();
        assertEquals(11, rs.size()); // 7:30 .. 22:30 every 90 min, the 3:00 one is gone
        assertEquals(7 * 60 + 30, rs.get(0).hour * 60 + rs.get(0).minute);
        assertEquals(22 * 60 + 30, rs.get(10).hour * 60 + rs.get(10).minute);
        assertEquals(200f, prefs().getNowCupValue(), 0); // goal 1800 / 11 reminders <= 200
        assertEquals(StartActivity.class.getName(), started(a));
        assertTrue(a.isFinishing());
    }

    @Test
    public void sleepModeNoticeWhenAReminderFallsBeforeSix() {
        SetInformationActivity a = launch(SetInformationActivity.class);
        // Each pickTime turns the wheels from wherever the previous call left them, so the times
        // in the trailing comments build on each other: 08:00, then 06:30, 06:00, 04:30 and 07:30.
        pickTime(a, R.id.start_time, -2, 30);
        assertFalse(notice()); // 06:30
        pickTime(a, R.id.start_time, 0, -30);
        // A start of exactly 06:00 already raises the notice, while 06:30 does not.
        assertTrue(notice()); // 06:00
        pickTime(a, R.id.start_time, -2, 30);
        assertTrue(notice()); // 04:30
        pickTime(a, R.id.start_time, 3, 0);
        assertFalse(notice()); // 07:30 to 22:00
        pickTime(a, R.id.end_time, 3, 0);
        assertTrue(notice()); // 07:30 to 01:00 runs through 00:00
    }

    @Test
    public void goalScreenSavesTheGoalAndOpensMain() {
        StartActivity s = launch(StartActivity.class);
        // With no goal saved, the screen shows 2100.
        assertEquals("2100", text(s, R.id.drinknum));
        assertEquals(app.getString(R.string.ml), text(s, R.id.drinkunit));
        s.findViewById(R.id.drinkset).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof DrinkDialog && d.isShowing());
        SeekBar bar = d.findViewById(R.id.seekbar);
        // The seek bar sits 800 below the goal: a goal of 2100 appears as progress 1300, and
        // progress 1700 reads 2500.
        assertEquals(1300, bar.getProgress());
        bar.setProgress(1700);
        assertEquals("2500", ((TextView) d.findViewById(R.id.drinknum)).getText().toString());
        d.findViewById(R.id.save).performClick();
        assertFalse(d.isShowing());
        assertEquals(2500f, prefs().getDrinkNum(), 0);
        assertEquals("2500", text(s, R.id.drinknum));
        s.findViewById(R.id.add_water).performClick();
        assertEquals(MainActivity.class.getName(), started(s));
        assertTrue(s.isFinishing());
    }

    @Test
    public void leavingDrinkScreenRaisesOrResetsTheStreak() {
        // The streak starts at 3 so that both a reset to 0 and a rise to 4 can be told apart from
        // it.
        prefs().setResult(3);
        log(2100);
        DrinkLogStore.getInstance(app).dbHelper.getWritableDatabase().execSQL("UPDATE log SET time = time - 86400000"); // yesterday's
        log(2000); // goal 2100
        // Leaving while today holds only 2000, under the 2100 goal, must set the streak to 0.
        DrinkActivity d = launch(DrinkActivity.class);
        d.findViewById(R.id.back).performClick();
        assertTrue(d.isFinishing());
        assertEquals(0, prefs().getResult());
        // Another 100 brings today to 2100, which meets the goal, so leaving raises the streak
        // from 3 to 4.
        log(100);
        prefs().setResult(3);
        d = launch(DrinkActivity.class);
        d.findViewById(R.id.back).performClick();
        assertEquals(4, prefs().getResult());
    }

    @Test
    public void goSetsDayOneAndOpensProfile() {
        // Day 5 is stored first so the reset to 1 by go is visible.
        prefs().setDay(5);
        FirstActivity f = launch(FirstActivity.class);
        f.findViewById(R.id.go_button).performClick();
        assertEquals(1, prefs().getDay());
        assertEquals(SetInformationActivity.class.getName(), started(f));
        assertTrue(f.isFinishing());
    }

    @Test
    public void aboutShowsVersionAndOpensTipAndDialogs() {
        AboutActivity a = launch(AboutActivity.class);
        assertEquals("v1.0", text(a, R.id.about_app_version));
        a.findViewById(R.id.drink).performClick();
        Intent tip = shadowOf(a).getNextStartedActivity();
        assertEquals(TipActivity.class.getName(), tip.getComponent().getClassName());
        // The tip screen receives an extra named "run" whose value is also "run".
        assertEquals("run", tip.getStringExtra("run"));
        a.findViewById(R.id.time).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.tv_selectOK).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void ratePromptFromMainLightsStarsAndRates() {
        prefs().setCupList(Arrays.asList(100f, 200f, 300f, 400f, 500f));
        // Day 10 at noon, which is 907200000 ms.
        clock(10);
        launch(MainActivity.class);
        assertEquals(0, rateShows()); // no first_start_time yet
        assertTrue(prefs().getFirstStartTime() > 0);
        // The controller is only created at first so the prompt can be checked before any looper
        // time passes: every star is white and the fifth star is disabled.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create();
        assertEquals(1, rateShows());
        Dialog d = ShadowDialog.getLatestDialog();
        ImageView one = d.findViewById(R.id.star_one), five = d.findViewById(R.id.star_five);
        assertEquals(R.mipmap.star_white, image(one));
        assertFalse(five.isEnabled());
        c.start().postCreate(null).resume().visible();
        idle(2100); // the stars light up one by one from 1300 ms on, taps count from 2100 ms
        assertEquals(R.mipmap.star_yellow, image(one));
        assertEquals(R.mipmap.star_yellow, image(five));
        assertTrue(five.isEnabled());
        // Two stars must close the prompt after 100 ms and open a thank-you dialog, and must not
        // mark the app as rated.
        d.findViewById(R.id.star_two).performClick();
        idle(100);
        assertFalse(d.isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.ok_button)); // thank-you
        assertFalse(prefs().isRated());
        launch(MainActivity.class);
        assertEquals(1, rateShows()); // once a day

        // On the next day the prompt shows again; five stars, after 400 ms, mark the app rated and
        // open its Play Store page by package name.
        clock(11);
        MainActivity m = launch(MainActivity.class);
        assertEquals(2, rateShows());
        idle(2100);
        ShadowDialog.getLatestDialog().findViewById(R.id.star_five).performClick();
        idle(400);
        assertTrue(prefs().isRated());
        Intent store = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), store.getDataString());
        clock(12);
        launch(MainActivity.class);
        assertEquals(2, rateShows()); // rated: never again
    }

    @Test
    public void ratePromptShowsThreeTimesInAll() {
        // A first start time is stored directly, so the about screen's rating button does not
        // depend on a Main launch.
        prefs().prefs.edit().putLong("first_start_time", 1).commit();
        AboutActivity a = launch(AboutActivity.class);
        // From day 20 to day 23 the count goes 1, 2, 3 and then stays at 3, as min(day - 19, 3)
        // expects.
        for (int day = 20; day < 24; day++) {
            clock(day);
            a.findViewById(R.id.pingjia).performClick();
            assertEquals(Math.min(day - 19, 3), rateShows());
            Dialog d = ShadowDialog.getLatestDialog();
            d.findViewById(R.id.close_button).performClick();
            assertFalse(d.isShowing());
        }
        // Four taps over four days leave the stored count at 3, because it tracks only the prompts
        // actually shown.
        assertEquals(3, prefs().getRateTimes());
    }

    /**
     * setup runs create, start, postCreate, resume and visible, so the returned activity is fully
     * shown.
     */
    private static <T extends Activity> T launch(Class<T> c) {
        return Robolectric.buildActivity(c).setup().get();
    }

    /**
     * Runs the main-looper work due within ms milliseconds and advances the looper clock by that
     * amount.
     */
    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Sets the clock to noon of the given day of 1970 (RateDialog compares days of the year). */
    private static void clock(int day) {
        // 86400000 ms is one day and 43200000 ms half a day; noon keeps the same date in any time
        // zone within twelve hours of UTC.
        assertTrue(SystemClock.setCurrentTimeMillis(day * 86400000L + 43200000L));
    }

    /**
     * Takes the next started intent off the shadow's queue, so repeated calls read successive
     * starts; with none started, getComponent is called on null and throws.
     */
    private static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Gives the resource id the drawable was built from, so star images are compared as mipmap
     * ids.
     */
    private static int image(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /**
     * Counts every dialog shown so far that has a star_one view, dismissed ones included, which is
     * every rate prompt shown during the test.
     */
    private static int rateShows() {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.star_one) != null) n++;
        }
        return n;
    }

    /**
     * Writes straight into the log table, with vol and cupvol both set to ml and time set to the
     * current wall clock.
     */
    private void log(float ml) {
        ContentValues cv = new ContentValues();
        cv.put("vol", ml);
        cv.put("cupvol", ml);
        cv.put("time", System.currentTimeMillis());
        DrinkLogStore.getInstance(app).dbHelper.getWritableDatabase().insert("log", null, cv);
    }

    /** Drags a wheel by steps items with a tap that far from its centre, and lets it settle. */
    private static void spin(View wheel, int steps) {
        // One wheel item is taken as 36 sp, converted to pixels with the wheel's display metrics.
        float item = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 36, wheel.getResources().getDisplayMetrics());
        // Negative steps tap above the centre and positive ones below it; for example, -10 taps
        // ten items above.
        float y = wheel.getHeight() / 2f + steps * item;
        long t = SystemClock.uptimeMillis();
        // The down and up events share the same time and position, so no movement is reported
        // between them.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, y, 0));
        idle(400);
    }

    /** Opens the time picker of the given field, turns its wheels and taps OK. */
    private static void pickTime(Activity a, int field, int hours, int minutes) {
        a.findViewById(field).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        spin(d.findViewById(R.id.loopView_hour), hours);
        spin(d.findViewById(R.id.loopView_minute), minutes);
        d.findViewById(R.id.tv_selectOK).performClick();
        assertFalse(d.isShowing());
    }

    /** Whether the sleep-mode notice is up; closes it. */
    private boolean notice() {
        // The latest alert dialog may be an older one that was already dismissed, which is why
        // isShowing is checked as well as its message.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        boolean shown = d.isShowing() && app.getString(R.string.with_this_time_setting_notifications_will_stay_on_when_you_are_in_sleep_mode_please_make_sure_this_is_what_you_want)
                .equals(shadowOf(d).getMessage().toString());
        // Dismissing it means a later call cannot count the same notice a second time.
        d.dismiss();
        return shown;
    }
}
