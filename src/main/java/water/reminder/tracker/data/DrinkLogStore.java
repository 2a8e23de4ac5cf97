/*
 * Gives one shared access point to the drink log. It owns the DbHelper that AlertDatabase also
 * uses, and turns whole-history reads, today's reads and single-row updates into queries on the
 * "log" table. The helper is built from AppApplication.instance, so it needs the application's
 * base context to be attached first.
 */
package water.reminder.tracker.data;

import android.content.ContentValues;
import android.content.Context;

import java.util.Calendar;
import java.util.List;

import water.reminder.tracker.AppApplication;

/**
 * Singleton access to the drink records of the "log" table.
 */
public class DrinkLogStore {
    private static DrinkLogStore instance;
    public final DbHelper dbHelper;

    private DrinkLogStore() {
        dbHelper = new DbHelper(AppApplication.instance);
    }

    /**
     * The context is not used: SetActivity calls this from a field initializer, before the
     * activity has its base context, so the database is opened through the application.
     */
    public static synchronized DrinkLogStore getInstance(Context context) {
        if (instance == null)
            instance = new DrinkLogStore();
        return instance;
    }

    /**
     * Every record, oldest first.
     */
    public List<DrinkRecord> getRecords() {
        // 0 to Long.MAX_VALUE covers every stored non-negative time.
        return dbHelper.getRecordsBetween(0, Long.MAX_VALUE);
    }

    /**
     * The records from today's 00:00 to tomorrow's.
     */
    public List<DrinkRecord> getTodayRecords() {
        // Midnight is taken in the device time zone. Because a calendar day is added rather than
        // 24 hours of milliseconds, a day with a clock change gives a 23- or 25-hour range.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long start = c.getTimeInMillis();
        c.add(Calendar.DAY_OF_MONTH, 1);
        return dbHelper.getRecordsBetween(start, c.getTimeInMillis());
    }

    /**
     * Writes the record's amount, cup size and time to the row with the given id.
     */
    public void updateRecord(long id, DrinkRecord record) {
        ContentValues cv = new ContentValues();
        cv.put("vol", record.amount);
        cv.put("cupvol", record.cupSize);
        cv.put("time", record.time);
        // An id with no matching row updates nothing and throws nothing.
        dbHelper.getWritableDatabase().update("log", cv, "_id = ?", new String[]{String.valueOf(id)});
    }
}
