package water.reminder.tracker.a;

import android.view.View;

/**
 * Close button of the not-reach-goal dialog: closes the tip screen.
 */
final class TipActivity$8 implements View.OnClickListener {
    final TipActivity activity;

    TipActivity$8(TipActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.finish();
    }
}
