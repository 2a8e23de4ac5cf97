/*
 * Trims the text after each edit. It first cuts any digits beyond the allowed decimals, then cuts
 * to maxLength, and writes the text back only when something was removed.
 */
package water.reminder.tracker.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps an EditText's number to maxLength characters and the given count of decimals
 * (0 allows no decimal point).
 */
public class VolumeTextWatcher implements TextWatcher {
    private final EditText editText;
    private final int maxLength;
    private final int decimals;

    public VolumeTextWatcher(EditText editText, int maxLength, int decimals) {
        this.editText = editText;
        this.maxLength = maxLength;
        this.decimals = decimals;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        String kept = text;
        int point = kept.indexOf('.');
        if (point >= 0) {
            // With 1 decimal, "12.345" is cut at index 4, giving "12.3"; with 0 the point and
            // everything after it go, so "12." becomes "12".
            kept = kept.substring(0, Math.min(kept.length(), decimals == 0 ? point : point + 1 + decimals));
        }
        if (kept.length() > maxLength) {
            kept = kept.substring(0, maxLength);
        }
        // setText fires this watcher again, and the second pass finds nothing to cut, which ends
        // the recursion.
        if (!kept.equals(text)) {
            editText.setText(kept);
            // Puts the cursor at the end of the shortened text.
            editText.setSelection(kept.length());
        }
    }
}
