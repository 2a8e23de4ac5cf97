package water.reminder.tracker.a;

import android.view.View;

/**
 * Tap on the not-reach-goal description: consumed, the dialog stays.
 */
final class TipActivity$5 implements View.OnClickListener {
    final TipActivity activity;

    TipActivity$5(TipActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Nothing to do: the tap is consumed here.
    }
}
