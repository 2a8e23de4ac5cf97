package water.reminder.tracker.a;

import android.view.View;

/**
 * Tap on the backdrop around the dialogs: closes the tip screen.
 */
final class TipActivity$2 implements View.OnClickListener {
    final TipActivity activity;

    TipActivity$2(TipActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.finish();
    }
}
