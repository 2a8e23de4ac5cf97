package water.reminder.tracker.b;

import android.app.AlertDialog;

import water.reminder.tracker.dialog.TimeWheelView;

/**
 * Sleep-time wheel listener of the about screen. It holds the dialog the wheel sits in; both OK
 * and close only cancel it, the time is not stored.
 */
final class AboutActivity$2 implements TimeWheelView.OnOkClickListener {
    final AboutActivity activity;
    final AlertDialog dialog;

    AboutActivity$2(AboutActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onOk(int hour, int minute) {
        this.dialog.cancel();
    }

    @Override
    public final void onClose() {
        this.dialog.cancel();
    }
}
