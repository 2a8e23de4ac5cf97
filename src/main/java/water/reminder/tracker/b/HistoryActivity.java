/*
 * Shows drinking statistics and a Sunday-to-Saturday weekly chart. onCreate sums all records from
 * DrinkLogStore into the total, count and completion texts. It then computes the midnights of the
 * current week, loads each day's records from DbHelper and stores them in recordsByDay. Each day's
 * Column is set to that day's percentage of the goal. The medal block that follows reads
 * recordsByDay, so it must run after the map is filled. A medal is hidden for days after today and
 * swapped to the second prize image when that day's goal was not reached.
 */
package water.reminder.tracker.b;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.hsjh.asfi.drink.bxg.R;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import water.reminder.tracker.columnview.Column;
import water.reminder.tracker.data.ConfigPrefs;
import water.reminder.tracker.data.DbHelper;
import water.reminder.tracker.data.DrinkLogStore;
import water.reminder.tracker.data.DrinkRecord;
import water.reminder.tracker.ui.dialog.DebugLog;
import water.reminder.tracker.ui.dialog.UnitConverter;

public class HistoryActivity extends AppCompatActivity {
    private static final String TAG = "HistoryActivity";
    private TextView dataTitle;
    private ImageView backButton;
    private TextView titleText;
    private TextView drinkNumText;
    private TextView drinkTimesText;
    private TextView drinkCompletionText;
    private TextView weekDrinkNum;
    private TextView weekDrinkTimes;
    private TextView weekDrinkCompletion;
    private Typeface righteousFont;
    private Typeface futuraFont;
    private ImageView sunMedal;
    private ImageView monMedal;
    private ImageView tueMedal;
    private ImageView wedMedal;
    private ImageView thuMedal;
    private ImageView friMedal;
    private ImageView satMedal;
    /**
     * Holds the full list returned by getRecords(). The top texts are computed from it, not from
     * the current week.
     */
    private List<DrinkRecord> records;
    private Column sunColumn;
    private Column monColumn;
    private Column tueColumn;
    private Column wedColumn;
    private Column thuColumn;
    private Column friColumn;
    private Column satColumn;
    /**
     * Keyed by DbHelper.Weekday and filled once in onCreate. Each value is the record list of one
     * day of the current week.
     */
    private Map<Enum, List<DrinkRecord>> recordsByDay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // get Id
        dataTitle = (TextView) findViewById(R.id.data_title);
        titleText = (TextView) findViewById(R.id.title);
        drinkNumText = (TextView) findViewById(R.id.drinknum);
        drinkTimesText = (TextView) findViewById(R.id.drinktimes);
        drinkCompletionText = (TextView) findViewById(R.id.drinkcompletion);
        weekDrinkNum = (TextView) findViewById(R.id.drinknum1);
        weekDrinkTimes = (TextView) findViewById(R.id.drinktimes1);
        weekDrinkCompletion = (TextView) findViewById(R.id.drinkcompletion1);
        sunMedal = (ImageView) findViewById(R.id.sun_medal);
        monMedal = (ImageView) findViewById(R.id.mon_medal);
        tueMedal = (ImageView) findViewById(R.id.tue_medal);
        wedMedal = (ImageView) findViewById(R.id.wed_medal);
        thuMedal = (ImageView) findViewById(R.id.thu_medal);
        friMedal = (ImageView) findViewById(R.id.fri_medal);
        satMedal = (ImageView) findViewById(R.id.sat_medal);
        sunColumn = (Column) findViewById(R.id.column_sun);
        monColumn = (Column) findViewById(R.id.column_mon);
        tueColumn = (Column) findViewById(R.id.column_tue);
        wedColumn = (Column) findViewById(R.id.column_wed);
        thuColumn = (Column) findViewById(R.id.column_thu);
        friColumn = (Column) findViewById(R.id.column_fri);
        satColumn = (Column) findViewById(R.id.column_sat);
        righteousFont = Typeface.createFromAsset(getAssets(), "righteous.ttf");
        futuraFont = Typeface.createFromAsset(getAssets(), "futura.ttf");
        dataTitle.setTypeface(futuraFont);
        titleText.setTypeface(futuraFont);
        drinkNumText.setTypeface(righteousFont);
        drinkTimesText.setTypeface(righteousFont);
        drinkCompletionText.setTypeface(righteousFont);
        weekDrinkNum.setTypeface(righteousFont);
        weekDrinkTimes.setTypeface(righteousFont);
        weekDrinkCompletion.setTypeface(righteousFont);
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        records = DrinkLogStore.getInstance(HistoryActivity.this).getRecords();
        {
            // The total is rounded to one decimal. Metric shows a truncated whole number,
            // and the other unit shows the float.
            float totalDrinks = UnitConverter.roundDisplayVolume(sumDrinks(records));
            if (UnitConverter.isMetric()) {
                drinkNumText.setText("" + (int) totalDrinks);
            } else {
                drinkNumText.setText(String.valueOf(totalDrinks));
            }
            // This text shows the unit label, such as the short volume unit, not a weekly number.
            weekDrinkNum.setText(ConfigPrefs.getInstance(this).getVolumeUnitShort());
            // The drink count is the number of records, not a volume.
            drinkTimesText.setText("" + records.size());

            // The goal is read once and reused for the completion text and all seven columns.
            // Completion is truncated to an int: a total of 1500 against a goal of 2000 gives 75.
            float goal = ConfigPrefs.requireInstance().getDrinkNum();
            drinkCompletionText.setText((int) (100.0 * totalDrinks / goal) + "");

            DbHelper dbHelper = DrinkLogStore.getInstance(HistoryActivity.this).dbHelper;
            // Start of the current week (Sunday, 00:00)
            Calendar c = Calendar.getInstance();
            // Setting SUNDAY as the first day, then setting DAY_OF_WEEK to it, moves the date back
            // to this week's Sunday. On a Sunday the date stays the same. For example, Wednesday
            // 15:40 becomes the preceding Sunday at 00:00.
            c.setFirstDayOfWeek(Calendar.SUNDAY);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.clear(Calendar.MINUTE);
            c.clear(Calendar.SECOND);
            c.clear(Calendar.MILLISECOND);
            c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
            long sunStart = c.getTimeInMillis();
            DebugLog.log(DbHelper.TAG, "====" + UnitConverter.formatTime(sunStart));
            // Every boundary is the next calendar day's 00:00, so a day that a daylight-saving
            // change makes 23 or 25 hours long still ends at midnight.
            c.add(Calendar.DATE, 1);
            long monStart = c.getTimeInMillis();
            c.add(Calendar.DATE, 1);
            long tueStart = c.getTimeInMillis();
            c.add(Calendar.DATE, 1);
            long wedStart = c.getTimeInMillis();
            c.add(Calendar.DATE, 1);
            long thuStart = c.getTimeInMillis();
            c.add(Calendar.DATE, 1);
            long friStart = c.getTimeInMillis();
            c.add(Calendar.DATE, 1);
            long satStart = c.getTimeInMillis();
            c.add(Calendar.DATE, 1);
            long endTime = c.getTimeInMillis();
            // Adjacent ranges share a boundary, so the seven ranges run from sunStart to endTime
            // without gaps.
            List<DrinkRecord> sunrecords = dbHelper.getRecordsBetween(sunStart, monStart);
            List<DrinkRecord> monrecords = dbHelper.getRecordsBetween(monStart, tueStart);
            List<DrinkRecord> tuerecords = dbHelper.getRecordsBetween(tueStart, wedStart);
            List<DrinkRecord> wedrecords = dbHelper.getRecordsBetween(wedStart, thuStart);
            List<DrinkRecord> thurecords = dbHelper.getRecordsBetween(thuStart, friStart);
            List<DrinkRecord> frirecords = dbHelper.getRecordsBetween(friStart, satStart);
            List<DrinkRecord> satrecords = dbHelper.getRecordsBetween(satStart, endTime);
            recordsByDay = new HashMap<>();
            recordsByDay.put(DbHelper.Weekday.SUN, sunrecords);
            recordsByDay.put(DbHelper.Weekday.MON, monrecords);
            recordsByDay.put(DbHelper.Weekday.TUE, tuerecords);
            recordsByDay.put(DbHelper.Weekday.WED, wedrecords);
            recordsByDay.put(DbHelper.Weekday.THU, thurecords);
            recordsByDay.put(DbHelper.Weekday.FRI, frirecords);
            recordsByDay.put(DbHelper.Weekday.SAT, satrecords);
            // Column values are the day's percentage of the goal, truncated and not capped. For
            // example, 2500 against a goal of 2000 gives 125, and a day with no records gives 0.
            sunColumn.setData((int) (100.0 * sumDrinks(recordsByDay.get(DbHelper.Weekday.SUN)) / goal));
            monColumn.setData((int) (100.0 * sumDrinks(recordsByDay.get(DbHelper.Weekday.MON)) / goal));
            tueColumn.setData((int) (100.0 * sumDrinks(recordsByDay.get(DbHelper.Weekday.TUE)) / goal));
            wedColumn.setData((int) (100.0 * sumDrinks(recordsByDay.get(DbHelper.Weekday.WED)) / goal));
            thuColumn.setData((int) (100.0 * sumDrinks(recordsByDay.get(DbHelper.Weekday.THU)) / goal));
            friColumn.setData((int) (100.0 * sumDrinks(recordsByDay.get(DbHelper.Weekday.FRI)) / goal));
            satColumn.setData((int) (100.0 * sumDrinks(recordsByDay.get(DbHelper.Weekday.SAT)) / goal));
        }
        // Day numbers follow Calendar, from SUNDAY = 1 to SATURDAY = 7. If today is Tuesday (3),
        // the medals for Wednesday through Saturday (4 to 7) become INVISIBLE, which keeps their
        // layout space. A missed goal only changes the image, so a hidden future day also gets the
        // second prize image.
        if (!isDayReached(Calendar.SUNDAY, currentDayOfWeek())) {
            sunMedal.setVisibility(View.INVISIBLE);
        }
        if (!isGoalReached(recordsByDay.get(DbHelper.Weekday.SUN))) {
            sunMedal.setBackgroundResource(R.mipmap.chart_prize_2);
        }
        if (!isDayReached(Calendar.MONDAY, currentDayOfWeek())) {
            monMedal.setVisibility(View.INVISIBLE);
        }
        if (!isGoalReached(recordsByDay.get(DbHelper.Weekday.MON))) {
            monMedal.setBackgroundResource(R.mipmap.chart_prize_2);
        }
        if (!isDayReached(Calendar.TUESDAY, currentDayOfWeek())) {
            tueMedal.setVisibility(View.INVISIBLE);
        }
        if (!isGoalReached(recordsByDay.get(DbHelper.Weekday.TUE))) {
            tueMedal.setBackgroundResource(R.mipmap.chart_prize_2);
        }
        if (!isDayReached(Calendar.WEDNESDAY, currentDayOfWeek())) {
            wedMedal.setVisibility(View.INVISIBLE);
        }
        if (!isGoalReached(recordsByDay.get(DbHelper.Weekday.WED))) {
            wedMedal.setBackgroundResource(R.mipmap.chart_prize_2);
        }
        if (!isDayReached(Calendar.THURSDAY, currentDayOfWeek())) {
            thuMedal.setVisibility(View.INVISIBLE);
        }
        if (!isGoalReached(recordsByDay.get(DbHelper.Weekday.THU))) {
            thuMedal.setBackgroundResource(R.mipmap.chart_prize_2);
        }
        if (!isDayReached(Calendar.FRIDAY, currentDayOfWeek())) {
            friMedal.setVisibility(View.INVISIBLE);
        }
        if (!isGoalReached(recordsByDay.get(DbHelper.Weekday.FRI))) {
            friMedal.setBackgroundResource(R.mipmap.chart_prize_2);
        }
        if (!isDayReached(Calendar.SATURDAY, currentDayOfWeek())) {
            satMedal.setVisibility(View.INVISIBLE);
        }
        if (!isGoalReached(recordsByDay.get(DbHelper.Weekday.SAT))) {
            satMedal.setBackgroundResource(R.mipmap.chart_prize_2);
        }
    }

    /**
     * The slide runs right to left. It is applied after super.finish() so it belongs to this exit.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    /**
     * Back goes through finish() so the transition runs. Other keys reach the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for back marks the key as handled, so the default back handling does not
        // finish the screen a second time.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * Sums the amount field of each record as a float. An empty list gives 0.
     */
    private static float sumDrinks(List<DrinkRecord> list) {
        float sum = 0;
        for (int i = 0; i < list.size(); i++) {
            sum += list.get(i).amount;
        }
        return sum;
    }

    /**
     * Both arguments are Calendar DAY_OF_WEEK values. The result is true when day is on or before
     * today.
     */
    private static Boolean isDayReached(int day, int today) {
        return day <= today;
    }


    /**
     * Reads the goal again at each call. A sum equal to the goal counts as reached, so an empty
     * day counts only if the goal is 0 or less.
     */
    private static Boolean isGoalReached(List<DrinkRecord> drinkRecordList) {
        return ConfigPrefs.requireInstance().getDrinkNum() <= sumDrinks(drinkRecordList);
    }

    /**
     * Returns today's Calendar DAY_OF_WEEK (1 to 7) in the default time zone. It is evaluated
     * again for each of the seven medal checks.
     */
    private static int currentDayOfWeek() {
        Date today = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(today);
        return cal.get(Calendar.DAY_OF_WEEK);
    }
}
