package water.reminder.tracker.dialog;

import android.view.View;

/**
 * Close button: tells the listener, which closes the dialog.
 */
final class DrinkDialog$4 implements View.OnClickListener {
    final DrinkDialog dialog;

    DrinkDialog$4(DrinkDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        if (this.dialog.listener != null) {
            this.dialog.listener.onClose();
        }
    }
}
