package water.reminder.tracker.a;

import android.content.Intent;
import android.view.View;

import water.reminder.tracker.b.MainActivity;

/**
 * Drink-now button: opens the main screen, which logs one drink for "from" = "tip", and closes
 * the tip screen.
 */
final class TipActivity$11 implements View.OnClickListener {
    final TipActivity activity;

    TipActivity$11(TipActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(this.activity, MainActivity.class);
        intent.putExtra("from", "tip");
        this.activity.startActivity(intent);
        this.activity.finish();
    }
}
