/*
 * Schedules work on the main thread's looper after a delay in milliseconds; the DelayCallback
 * overload wraps its callback in a Runnable and goes through the same Handler path.
 */
package water.reminder.tracker.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs code on the main thread after a delay.
 */
public class DelayUtils {

    public interface DelayCallback {
        void callback();
    }

    public static void runDelayed(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    public static void runDelayed(final DelayCallback callback, long delayMillis) {
        runDelayed(new Runnable() {
            @Override
            public void run() {
                callback.callback();
            }
        }, delayMillis);
    }
}
