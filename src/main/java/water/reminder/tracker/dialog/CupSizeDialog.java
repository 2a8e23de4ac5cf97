/*
 * Collects one cup capacity typed by the user in a bottom-anchored dialog and hands it to a
 * ValueListener. The unit label and the input watcher depend on the metric or imperial setting,
 * and the OK handler checks the text against that system's range. Out-of-range text is replaced by
 * the nearest bound with a toast and is not reported, so the user must press OK again. Only a
 * value inside the range reaches the listener, which is expected to dismiss the dialog.
 */
package water.reminder.tracker.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.hsjh.asfi.drink.bxg.R;

import water.reminder.tracker.data.ConfigPrefs;
import water.reminder.tracker.ui.VolumeTextWatcher;
import water.reminder.tracker.ui.dialog.UnitConverter;

/**
 *选择杯子大小的输入值
 */
public final class CupSizeDialog extends Dialog {
    /**
     * Set by the caller before show; while it is null, an accepted value is simply dropped.
     */
    ValueListener callback;
    private TextView titleView;//标题
    Context context;//上下文
    private TextView mlLabel;//单位
    private Button okButton;//确定按钮

    public CupSizeDialog(Context context) {
        super(context);
        this.context = context;
    }

    EditText input;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        // Touching outside cancels the dialog and discards whatever was typed, without calling the
        // listener.
        this.setCanceledOnTouchOutside(true);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogStyle);
        View decorView = window.getDecorView();
        decorView.setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        setContentView(R.layout.dialog_setcup);
        okButton = findViewById(R.id.ok2);//确定按钮
        input = findViewById(R.id.cup_num);//编辑文本框
        mlLabel = findViewById(R.id.text_ml);//ml


        titleView = findViewById(R.id.title);//title
        final Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "futura.ttf");
        titleView.setTypeface(typeface);

        mlLabel.setText(ConfigPrefs.requireInstance().getVolumeUnitShort());
        if (UnitConverter.isMetric()) {
            input.addTextChangedListener(new VolumeTextWatcher(input, 4, 0));
        } else {
            input.addTextChangedListener(new VolumeTextWatcher(input, 5, 1));
        }
        // "ok" Button
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cup = String.valueOf(input.getText());
                boolean inputValid = false;
                // Empty text stops here with a toast and no callback.
                if (cup.equals("")) {
                    input.setText("");
                    Toast.makeText(context, context.getResources().getString(R.string.the_value_of_the_cup_cannot_be_empty), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Metric accepts 10 to 5000 and imperial accepts 0.3 to 170, both inclusive. For
                // example, 6000 is rewritten to 5000, and a second press then accepts 5000.
                if (UnitConverter.isMetric()) {
                    if (Float.valueOf(cup) > 5000) {
                        input.setText("5000");
                        // Moving the cursor to the end lets further typing continue after the
                        // clamped bound.
                        input.setSelection(input.getText().toString().length());
                        Toast.makeText(context, context.getResources().getString(R.string.the_value_of_the_cup_is_too_large), Toast.LENGTH_SHORT).show();
                    } else if (Float.valueOf(cup) < 10) {
                        input.setText("10");
                        input.setSelection(input.getText().toString().length());
                        Toast.makeText(context, context.getResources().getString(R.string.the_value_of_the_cup_is_too_small), Toast.LENGTH_SHORT).show();
                    } else {
                        inputValid = true;
                    }
                } else {
                    if (Float.valueOf(cup) > 170) {
                        input.setText("170.0");
                        input.setSelection(input.getText().toString().length());
                        Toast.makeText(context, context.getResources().getString(R.string.the_value_of_the_cup_is_too_large), Toast.LENGTH_SHORT).show();
                    } else if (Float.valueOf(cup) < 0.3) {
                        input.setText("0.3");
                        input.setSelection(input.getText().toString().length());
                        Toast.makeText(context, context.getResources().getString(R.string.the_value_of_the_cup_is_too_small), Toast.LENGTH_SHORT).show();
                    } else {
                        inputValid = true;
                    }
                }
                if (inputValid) {
                    // The value is parsed again from the field, so it equals the accepted text.
                    // The dialog stays open until the listener dismisses it.
                    float value = Float.parseFloat(input.getText() + "");
                    if (callback != null) {
                        callback.onValueSet(value);
                    }
                }
            }
        });

    }

    /**
     * Receives the accepted capacity in the unit shown by the label; CupPickerDialog's listener
     * dismisses this dialog, saves the list and redraws.
     */
    public interface ValueListener {
        void onValueSet(float value);
    }
}
