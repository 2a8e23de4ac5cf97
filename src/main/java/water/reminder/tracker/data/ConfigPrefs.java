/*
 * Wraps the app-private SharedPreferences file "global_config" in a process-wide singleton. It
 * stores the reminder window, weight, gender, unit, cup sizes, daily goal and rating-prompt
 * counters. init must run first, because it is the only place that sets appContext, which
 * getGenderName, the volume-unit getters, getSound and appendAlarmTime read. Most setters write
 * with commit, so the value is on disk when they return; the two rating setters use apply and
 * write in the background. getDrinkNum derives a fallback goal from the stored weight and unit,
 * and appendAlarmTime hands a time to AlertDatabase.
 */
package water.reminder.tracker.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.hsjh.asfi.drink.bxg.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import water.reminder.tracker.AppApplication;
import water.reminder.tracker.ui.dialog.UnitConverter;

public class ConfigPrefs {

    /**
     * Single shared instance; created by init or getInstance, whichever runs first, and never
     * replaced afterwards.
     */
    private static ConfigPrefs instance;
    /**
     * Public so callers can write keys that have no setter here; RateDialog writes the rated flag
     * through it.
     */
    public final SharedPreferences prefs;
    /**
     * Set only by init; stays null if the instance was first created through getInstance.
     */
    private static Context appContext;
    /**
     * Resolved when the class loads, so AppApplication.instance must already be set by then;
     * defaultUnit is the fallback returned by getUnit.
     */
    public static final String defaultUnit = AppApplication.instance.getResources().getString(R.string.kg);
    public static final String lbsUnit = AppApplication.instance.getResources().getString(R.string.lbs);

    private ConfigPrefs(Context context) {
        prefs = context.getSharedPreferences("global_config", Context.MODE_PRIVATE);
    }

    /**
     * Only the first call has effect: once an instance exists, neither it nor appContext changes.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new ConfigPrefs(context);
            appContext = context;
        }
    }

    /**
     * Lazily creates the instance without setting appContext, so methods that read string
     * resources still depend on init having run.
     */
    public static synchronized ConfigPrefs getInstance(Context context) {
        if (instance == null)
            instance = new ConfigPrefs(context);
        return instance;
    }

    /**
     * For callers that cannot pass a Context, such as AlarmReceiver; it throws instead of creating
     * an instance.
     */
    public static synchronized ConfigPrefs requireInstance() {
        if (instance == null) {
            throw new IllegalStateException(ConfigPrefs.class.getSimpleName() + " is not initialized, " +
                    "call init(..) method first.");
        }
        return instance;
    }
    /**
     * This class has no setter for this key; 0 means it was never written, and RateDialog then
     * does not prompt.
     */
    public long getFirstStartTime(){
        return prefs.getLong("first_start_time", 0L);
    }

    public void setStartTime(String startTime) {
        prefs.edit().putString("startTime", startTime).commit();
    }

    public void setEndTime(String endTime) {
        prefs.edit().putString("endTime", endTime).commit();
    }

    public void setWeight(float weight) {
        prefs.edit().putFloat("weight", weight).commit();
    }

    public void setGender(int gender) {
        prefs.edit().putInt("gender", gender).commit();
    }

    public String getStartTime() {
        // Times are "HH:mm" strings; 08:00 and 22:00 apply until a value is saved.
        return prefs.getString("startTime", "08:00");
    }

    public String getEndTime() {
        return prefs.getString("endTime", "22:00");
    }

    public float getWeight() {
        // Read in the user's chosen unit: getDrinkNum treats it as kg when metric and as lbs
        // otherwise. The default is 70.
        return prefs.getFloat("weight", 70);
    }

    /**
     * get gender name (Male/Female)
     */
    public String getGenderName() {
        // Any stored value other than 1 yields the female label; the default 1 gives male.
        int gender = prefs.getInt("gender", 1);
        if (gender == 1) {
            return appContext.getString(R.string.male);
        } else {
            return appContext.getString(R.string.female);
        }
    }

    public void setDay(int day) {
        prefs.edit().putInt("Day", day).commit();
    }

    public int getDay() {
        return prefs.getInt("Day", 0);
    }

    public void setUnit(String unit) {
        prefs.edit().putString("unit", unit).commit();
    }

    public String getUnit() {
        return prefs.getString("unit", defaultUnit);
    }

    public void setDrinkNum(float num) {
        prefs.edit().putFloat("drinkNum", num).commit();
    }

    public float getDrinkNum() {
        // The weight-based figure is only the fallback: once drinkNum is saved, the stored value
        // is returned without the clamp. Example: 70 kg gives 2100; 150 kg gives 4500, clamped to
        // 3750; 20 kg gives 600, raised to 900.
        if(UnitConverter.isMetric()){
            float num = getWeight() * 30;
            if (num > 3750) num = 3750;
            if (num < 900) num = 900;
            return prefs.getFloat("drinkNum", num);
        }else {
            // Imperial goals are based on the weight in kg (lbsToKg) and pass through the same
            // clamp, then are converted to fl oz with convertFromMl.
            float weightKg = UnitConverter.lbsToKg(getWeight());
            float num = 30 * weightKg;
            if (num > 3750) num = 3750;
            if (num < 900) num = 900;
            return prefs.getFloat("drinkNum", UnitConverter.convertFromMl(num));
        }
    }

    public String getVolumeUnitLong() {
        // Only the length of the unit string is checked: exactly two characters selects the metric
        // labels, anything else the imperial ones.
        if (getUnit().length() == 2) {
            return appContext.getString(R.string.kg_ml);
        } else {
            return appContext.getString(R.string.lbs_fl_oz);
        }
    }

    public String getVolumeUnitShort() {
        if (getUnit().length()== 2) {
            return appContext.getString(R.string.ml);
        } else {
            return appContext.getString(R.string.fl_oz);
        }
    }

    /**
     * get sound
     */
    public String getSound() {
        // AlarmReceiver plays the default sound only when this returns exactly "System".
        return prefs.getString("sound", appContext.getString(R.string.system));
    }


    /**
     * Joins the entries with commas and no trailing comma, so [100f, 200f] is stored as
     * "100.0,200.0". An empty list is stored as "".
     */
    public void setCupList(List<Float> cupList) {
        String newData = "";
        for (int i = 0; i < cupList.size(); i++) {
            if (i != cupList.size() - 1) {
                newData += cupList.get(i) + ",";
            } else {
                newData += cupList.get(i);
            }
        }
        prefs.edit().putString("Cup", newData).commit();
    }

    public ArrayList<Float> getCupList() {
        // Reverses setCupList, so "100.0,200.0" becomes [100.0, 200.0]. Each piece must parse as a
        // float, or Float.valueOf throws NumberFormatException.
        String data = prefs.getString("Cup", "");
        ArrayList<String> list = new ArrayList<>(Arrays.asList(data.split(",")));
        ArrayList<Float> cups = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            cups.add(Float.valueOf(list.get(i)));
        }
        return cups;
    }

    /**
     * Inserts an enabled every-day reminder at time ("HH:mm") into AlertDatabase and arms it.
     */
    public void appendAlarmTime(String time) {
        // time must be "HH:mm". A string without a colon, or with non-numeric parts, throws from
        // the array access or from parseInt.
        String[] parts = time.split(":");
        int hour = Integer.parseInt(parts[0]);
        int minute = Integer.parseInt(parts[1]);
        // A window that starts and ends at the same minute yields just that reminder.
        AlertDatabase.getInstance(appContext).insert(AlertDatabase.getRecords(hour, minute, hour, minute).get(0));
    }

    public void setNowCup(int position) {
        prefs.edit().putInt("nowCup", position).commit();
    }

    public float getNowCupValue() {
        // The saved index, default 2, selects the third cup. It must be below getCupList().size(),
        // or get throws IndexOutOfBoundsException.
        return getCupList().get(prefs.getInt("nowCup", 2));
    }

    public Boolean isEnabled() {
        // Flags are stored as ints, with 1 meaning on. Enable and Further default to on and Mask
        // to off, and this class has no setter for any of them.
        return prefs.getInt("Enable", 1) == 1;
    }

    public void setResult(int result) {
        prefs.edit().putInt("result", result).commit();
    }

    public int getResult() {
        return prefs.getInt("result", 0);
    }

    public Boolean isMask() {
        return prefs.getInt("Mask", 0) == 1;
    }

    public Boolean isFurther() {
        return prefs.getInt("Further", 1) == 1;
    }

    public void setShowRateDay(int yearDay) {
        // Holds a day of the year, not a full date, and is written with apply each time RateDialog
        // records a prompt.
        prefs.edit().putInt("show_rate_day", yearDay).apply();
    }

    public int getShowRateDay() {
        return prefs.getInt("show_rate_day", 0);
    }

    public boolean isRated() {
        return prefs.getBoolean("rated", false);
    }

    public void setRateTimes(int rateTimes) {
        prefs.edit().putInt("rate_times", rateTimes).apply();
    }

    public int getRateTimes() {
        return prefs.getInt("rate_times", 0);
    }


}
