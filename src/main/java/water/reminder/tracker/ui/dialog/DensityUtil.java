/*
 * Scales dp by the display density and rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
 * plus 0.5, cut to 28 px.
 */
package water.reminder.tracker.ui.dialog;

import android.content.Context;

/**
 * Density-independent pixels to pixels.
 */
public class DensityUtil {
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
