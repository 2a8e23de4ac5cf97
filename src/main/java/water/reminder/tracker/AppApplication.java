/*
 * Keeps the one Application object in a static field from the moment its base context is attached,
 * so UnitConverter and DrinkLogStore can reach resources and the database without being handed a
 * context. ConfigPrefs is then set up in onCreate.
 */
package water.reminder.tracker;

import android.app.Application;
import android.content.Context;

import water.reminder.tracker.data.ConfigPrefs;

/**
 * The application named in the manifest. ConfigPrefs and AlarmReceiver read {@link #instance}
 * while their classes load, so the field is set as soon as the base context is attached: the
 * manifest's receivers are loaded before onCreate.
 */
public class AppApplication extends Application {

    public static AppApplication instance;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ConfigPrefs.init(this);
    }
}
