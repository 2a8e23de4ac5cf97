package water.reminder.tracker.dialog;

import android.view.View;

import water.reminder.tracker.data.ConfigPrefs;
import water.reminder.tracker.ui.dialog.UnitConverter;

/**
 * Refresh button: puts the stored goal back into the seek bar and the number text.
 */
final class DrinkDialog$1 implements View.OnClickListener {
    final DrinkDialog dialog;

    DrinkDialog$1(DrinkDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        float goal = ConfigPrefs.requireInstance().getDrinkNum();
        // The text is set after the progress, so it shows the stored goal even where the seek bar
        // clamps it.
        if (UnitConverter.isMetric()) {
            this.dialog.seekBar.setProgress((int) (goal - this.dialog.baseValue));
            this.dialog.drinkNumView.setText((int) goal + "");
        } else {
            this.dialog.seekBar.setProgress((int) (goal * 10 - this.dialog.baseValue));
            this.dialog.drinkNumView.setText(UnitConverter.roundDisplayVolume(goal) + "");
        }
    }
}
