package water.reminder.tracker.a;

import android.view.View;

/**
 * Tap inside the not-reach-goal dialog box: consumed, so it does not reach the backdrop.
 */
final class TipActivity$3 implements View.OnClickListener {
    final TipActivity activity;

    TipActivity$3(TipActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Nothing to do: the tap is consumed here.
    }
}
