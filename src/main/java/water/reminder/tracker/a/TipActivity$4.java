package water.reminder.tracker.a;

import android.view.View;

/**
 * Tap inside the to-drink dialog box: consumed, so it does not reach the backdrop.
 */
final class TipActivity$4 implements View.OnClickListener {
    final TipActivity activity;

    TipActivity$4(TipActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Nothing to do: the tap is consumed here.
    }
}
