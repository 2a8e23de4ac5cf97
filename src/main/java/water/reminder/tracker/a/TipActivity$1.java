package water.reminder.tracker.a;

import android.view.View;

/**
 * Tap on the "no drink" text of the to-drink dialog: closes the tip screen.
 */
final class TipActivity$1 implements View.OnClickListener {
    final TipActivity activity;

    TipActivity$1(TipActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.finish();
    }
}
