/*
 * Gives every Robolectric test a fresh start: before each test the static instance fields of four
 * singleton classes are cleared by reflection, then ConfigPrefs is initialised on the current
 * application so prefs() can hand it out.
 */
package water.reminder.tracker;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import water.reminder.tracker.data.AlertDatabase;
import water.reminder.tracker.data.ConfigPrefs;
import water.reminder.tracker.data.DrinkLogStore;
import water.reminder.tracker.ui.dialog.RateDialog;

/**
 * Base of the Robolectric tests. Robolectric gives each test a new AppApplication but keeps the
 * classes loaded, so the app's singletons are dropped and ConfigPrefs is set up again for it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected AppApplication app;

    @Before
    public void resetSingletons() throws Exception {
        for (Class<?> c : new Class<?>[]{ConfigPrefs.class, DrinkLogStore.class, AlertDatabase.class, RateDialog.class}) {
            // Each listed class must declare a static field named instance, otherwise
            // getDeclaredField throws and every test fails in setup.
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        app = (AppApplication) RuntimeEnvironment.getApplication();
        ConfigPrefs.init(app);
    }

    protected static ConfigPrefs prefs() {
        return ConfigPrefs.requireInstance();
    }
}
