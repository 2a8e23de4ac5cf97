package water.reminder.tracker.dialog;

import android.view.View;

/**
 * Save button: hands the shown number to the listener, which stores it and closes the dialog.
 */
final class DrinkDialog$3 implements View.OnClickListener {
    final DrinkDialog dialog;

    DrinkDialog$3(DrinkDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        if (this.dialog.listener != null) {
            this.dialog.listener.onSave(this.dialog.drinkNumView.getText().toString());
        }
    }
}
