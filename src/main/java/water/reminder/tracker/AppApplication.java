package water.reminder.tracker;

import android.app.Application;

import water.reminder.tracker.data.ConfigPrefs;

/**
 * The application named in the manifest. ConfigPrefs reads {@link #instance} while its class
 * loads, so the field is set before anything touches ConfigPrefs.
 */
public class AppApplication extends Application {

    public static AppApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ConfigPrefs.init(this);
    }
}
