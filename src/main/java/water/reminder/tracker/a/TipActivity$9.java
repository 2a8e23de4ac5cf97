package water.reminder.tracker.a;

import android.view.View;

/**
 * Close button of the to-drink dialog: closes the tip screen.
 */
final class TipActivity$9 implements View.OnClickListener {
    final TipActivity activity;

    TipActivity$9(TipActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.finish();
    }
}
