/*
 * Launches whatever activity the package manager reports as the app's launch target, lets
 * Robolectric run it through setup, then walks the visible view tree of its window, and of the
 * latest dialog when one is showing, gathering every non-empty TextView text. The collected text
 * is printed, and the test fails only if no visible view carried any text.
 */
package water.reminder.tracker;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app the way Android does (the manifest's launcher activity, through AppApplication)
 * and prints the texts its first screen shows. The README's start command runs this class.
 */
public class AppStartTest extends AppTest {

    @Test
    public void launcherShowsItsFirstScreen() throws Exception {
        Context context = app;
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start, resume and becoming visible, so text
        // filled in during those callbacks is counted.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        StringBuilder shown = new StringBuilder();
        collect(activity.getWindow().getDecorView(), shown);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), shown);
        }
        System.out.println("First screen (" + launcher.getSimpleName() + "):\n" + shown);
        assertFalse(shown.toString().trim().isEmpty());
    }

    private static void collect(View view, StringBuilder out) {
        // An invisible or gone view hides its whole subtree, so the return comes before any child
        // is visited.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
