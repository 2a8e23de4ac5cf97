package water.reminder.tracker.dialog;

import android.widget.SeekBar;

import water.reminder.tracker.ui.dialog.UnitConverter;

/**
 * Seek bar listener: shows baseValue + progress, in whole ml, or in fl oz where progress counts
 * tenths.
 */
final class DrinkDialog$2 implements SeekBar.OnSeekBarChangeListener {
    final DrinkDialog dialog;

    DrinkDialog$2(DrinkDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (UnitConverter.isMetric()) {
            this.dialog.drinkNumView.setText((int) (this.dialog.baseValue + progress) + "");
        } else {
            // A whole number of tenths divided by 10 prints with one decimal, e.g. 25.3.
            this.dialog.drinkNumView.setText((this.dialog.baseValue + progress) / 10 + "");
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
