/*
 * Sends a debug-level message to Android's log under the given tag.
 */
package water.reminder.tracker.ui.dialog;

import android.util.Log;

/**
 * Debug logging.
 */
public class DebugLog {
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
