/*
 * Creates drink.db at version 1, with the drink log and reminder tables, the first time the
 * database is opened. It also reads the log by time range for DrinkLogStore. AlertDatabase uses
 * this same helper instance for the alert table.
 */
package water.reminder.tracker.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the app database, which holds the drink "log" and the reminder "alert" tables.
 */
public class DbHelper extends SQLiteOpenHelper {
    public static final String TAG = DbHelper.class.getSimpleName();

    public enum Weekday {SUN, MON, TUE, WED, THU, FRI, SAT}

    /**
     * Only keeps the context; the database is opened on first use.
     */
    public DbHelper(Context context) {
        super(context, "drink.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The time columns hold milliseconds since the epoch, read into DrinkRecord.time and
        // AlertRecord.time; enable holds 1 or 0.
        db.execSQL("CREATE TABLE log (_id INTEGER PRIMARY KEY AUTOINCREMENT, vol REAL, cupvol REAL, time INTEGER)");
        db.execSQL("CREATE TABLE alert (_id INTEGER PRIMARY KEY AUTOINCREMENT, repeat TEXT, time INTEGER, "
                + "hour INTEGER, minute INTEGER, second INTEGER, enable INTEGER, lastshow INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The records with from <= time < to, oldest first.
     */
    public List<DrinkRecord> getRecordsBetween(long from, long to) {
        // from is inclusive and to is exclusive, so one day's range and the next never share a
        // record. Ordering by time gives oldest first.
        Cursor c = getReadableDatabase().query("log", null, "time >= ? AND time < ?",
                new String[]{String.valueOf(from), String.valueOf(to)}, null, null, "time");
        List<DrinkRecord> records = new ArrayList<>();
        while (c.moveToNext()) {
            DrinkRecord record = new DrinkRecord();
            record.id = c.getLong(c.getColumnIndexOrThrow("_id"));
            // vol and cupvol are REAL columns, read here as float.
            record.amount = c.getFloat(c.getColumnIndexOrThrow("vol"));
            record.cupSize = c.getFloat(c.getColumnIndexOrThrow("cupvol"));
            record.time = c.getLong(c.getColumnIndexOrThrow("time"));
            records.add(record);
        }
        c.close();
        return records;
    }
}
