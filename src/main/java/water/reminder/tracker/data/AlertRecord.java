/*
 * Holds one reminder row, filled by AlertDatabase.loadAlerts and written back through its
 * toValues. hour, minute and second give the time of day, while time holds the next absolute
 * moment the alarm fires.
 */
package water.reminder.tracker.data;

import java.util.Calendar;

/**
 * One row of the "alert" table: a reminder at hour:minute:second on the days of repeat.
 */
public class AlertRecord {
    public long id;
    /**
     * The 3-character day tokens it repeats on, in Sun..Sat order, e.g. "SunMonTue".
     */
    public String repeat = "";
    /**
     * When the alarm next fires, in ms.
     */
    public long time;
    public int hour;
    public int minute;
    public int second;
    public long lastShow;
    /**
     * New records start enabled, so one built by getRecords gets an alarm when it is inserted.
     */
    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isRepeat() {
        return !repeat.isEmpty();
    }

    /**
     * A calendar set to time.
     */
    public Calendar getCalendar() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c;
    }
}
