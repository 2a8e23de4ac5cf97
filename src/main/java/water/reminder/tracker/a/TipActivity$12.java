package water.reminder.tracker.a;

import android.view.View;

/**
 * OK button of the not-reach-goal dialog: closes the tip screen.
 */
final class TipActivity$12 implements View.OnClickListener {
    final TipActivity activity;

    TipActivity$12(TipActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.finish();
    }
}
