/*
 * Static helpers for unit and time text: millilitres to fluid ounces and back, kilograms to pounds
 * and back, rounding to one decimal, and formatting and parsing with SimpleDateFormat in the
 * default locale and time zone. The weekday tokens come from string resources in a static block
 * that reads AppApplication.instance. The class therefore must not load before the application has
 * its base context.
 */
package water.reminder.tracker.ui.dialog;

import android.content.res.Resources;

import com.hsjh.asfi.drink.bxg.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import water.reminder.tracker.AppApplication;
import water.reminder.tracker.data.ConfigPrefs;

/**
 * Unit conversions and time formatting. Imperial volumes are US fluid ounces, shown with one
 * decimal.
 */
public class UnitConverter {
    private static final float ML_PER_OZ = 29.5735f;
    private static final float LBS_PER_KG = 2.20462f;

    /**
     * The weekday tokens in Sun..Sat order, the same strings as R.string.sun..sat.
     */
    public static final String[] WEEK_DAYS;

    static {
        // Runs once when the class loads, so the tokens that AlertDatabase matches against repeat
        // text follow the app's language at that moment.
        Resources res = AppApplication.instance.getResources();
        WEEK_DAYS = new String[]{res.getString(R.string.sun), res.getString(R.string.mon),
                res.getString(R.string.tue), res.getString(R.string.wed), res.getString(R.string.thu),
                res.getString(R.string.fri), res.getString(R.string.sat)};
    }

    /**
     * Metric when the stored unit is the 2-character one ("kg").
     */
    public static boolean isMetric() {
        // Only the length of the stored unit text is tested, so any 2-character value counts as
        // metric.
        return ConfigPrefs.requireInstance().getUnit().length() == 2;
    }

    /**
     * Millilitres to fluid ounces, rounded to one decimal: 100 gives 3.4.
     */
    public static float convertFromMl(float ml) {
        // 100 / 29.5735 is 3.381, which rounds to 3.4.
        return roundDisplayVolume(ml / ML_PER_OZ);
    }

    public static float ozToMl(float oz) {
        // Not rounded: 8 oz gives about 236.6 ml.
        return oz * ML_PER_OZ;
    }

    public static float kgToLbs(float kg) {
        // Not rounded: 70 kg gives about 154.3 lbs.
        return kg * LBS_PER_KG;
    }

    public static float lbsToKg(float lbs) {
        // Returns the plain quotient: 150 lbs gives about 68.04 kg.
        return lbs / LBS_PER_KG;
    }

    /**
     * Rounds to one decimal: 3.38 gives 3.4.
     */
    public static float roundDisplayVolume(float value) {
        // Math.round rounds halves up: 2.25 gives 2.3, and -2.25 gives -2.2.
        return Math.round(value * 10) / 10f;
    }

    /**
     * The value rounded to one decimal, as text: 30 gives "30.0".
     */
    public static String formatVolume(float value) {
        // Float text, so whole numbers keep their ".0".
        return String.valueOf(roundDisplayVolume(value));
    }

    /**
     * "HH:mm" of a time in milliseconds.
     */
    public static String formatTime(long millis) {
        // A new formatter is made on each call rather than sharing a SimpleDateFormat, which is
        // not thread-safe; it uses the default time zone.
        return new SimpleDateFormat("HH:mm").format(new Date(millis));
    }

    /**
     * 12-hour "hh:mm": 0:05 gives "12:05", 13:30 gives "01:30". getTimeUnit gives the AM/PM.
     */
    public static String formatTime(int hour, int minute) {
        // Hour 12 gives 0 and then 12, so noon shows "12:00", and getTimeUnit gives PM.
        int h = hour % 12;
        if (h == 0) h = 12;
        return String.format("%02d:%02d", h, minute);
    }

    public static String getTimeUnit(int hour) {
        // Hours 0 to 11 are AM and 12 to 23 are PM.
        return hour < 12 ? "AM" : "PM";
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" of a time in milliseconds.
     */
    public static String formatMillis(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    /**
     * Parses text with fromPattern and formats it with toPattern.
     */
    public static String reformatDate(String fromPattern, String text, String toPattern) {
        try {
            // "13:05" read with "HH:mm" and written with "hhmm" gives "0105". Text that does not
            // match fromPattern becomes an unchecked IllegalArgumentException wrapping the
            // ParseException.
            return new SimpleDateFormat(toPattern).format(new SimpleDateFormat(fromPattern).parse(text));
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The digits of a date text: "03-15" gives "0315".
     */
    public static String toDayNumber(String text) {
        return text.replaceAll("\\D", "");
    }

    /**
     * "HH:mm" to "HHmm".
     */
    public static String normalizeTime(String time) {
        return time.replace(":", "");
    }

    /**
     * A field of the current time, by SimpleDateFormat pattern: "H", "m" or "s".
     */
    public static int getTimeField(String pattern) {
        // "H" gives 0 to 23 and "m" gives 0 to 59; a pattern that formats to non-digits, such as
        // "a", throws NumberFormatException.
        return Integer.parseInt(new SimpleDateFormat(pattern).format(new Date()));
    }
}
