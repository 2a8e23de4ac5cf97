package water.reminder.tracker.a;

import android.view.View;

/**
 * Tap on the tip text of the to-drink dialog: consumed, the dialog stays.
 */
final class TipActivity$6 implements View.OnClickListener {
    final TipActivity activity;

    TipActivity$6(TipActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Nothing to do: the tap is consumed here.
    }
}
