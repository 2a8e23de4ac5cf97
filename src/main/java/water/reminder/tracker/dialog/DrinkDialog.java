package water.reminder.tracker.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hsjh.asfi.drink.bxg.R;

import water.reminder.tracker.data.ConfigPrefs;
import water.reminder.tracker.ui.dialog.UnitConverter;

/**
 * Dialog for choosing the drink amount with a seek bar. Results are reported through listener.
 */
public final class DrinkDialog extends Dialog {
    private Context context;
    private TextView titleView;
    private ImageView closeButton;
    private ImageView refreshButton;
    private Button saveButton;
    private TextView drinkUnitView;
    public DrinkListener listener;
    TextView drinkNumView;
    SeekBar seekBar;
    double baseValue;

    public DrinkDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dialog_drink);
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        setCanceledOnTouchOutside(true);

        drinkNumView = (TextView) findViewById(R.id.drinknum);
        drinkUnitView = (TextView) findViewById(R.id.drinkunit);
        refreshButton = (ImageView) findViewById(R.id.drinkRefresh);
        closeButton = (ImageView) findViewById(R.id.close);
        saveButton = (Button) findViewById(R.id.save);
        titleView = (TextView) findViewById(R.id.tv_data_title);
        titleView.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "futura.ttf"));

        seekBar = (SeekBar) findViewById(R.id.seekbar);
        // Progress is kept relative to baseValue. In metric mode it covers 800 to 4600. In
        // imperial mode progress is in tenths, covering 25.0 to 155.0.
        if (UnitConverter.isMetric()) {
            seekBar.setMax(3800);
            baseValue = 800.0;
        } else {
            seekBar.setMax(1300);
            baseValue = 250.0;
        }

        drinkUnitView.setText(ConfigPrefs.requireInstance().getVolumeUnitShort());
        if (UnitConverter.isMetric()) {
            drinkNumView.setText((int) ConfigPrefs.requireInstance().getDrinkNum() + "");
            // In metric mode a stored 1000 gives progress 200.
            seekBar.setProgress((int) ((ConfigPrefs.requireInstance().getDrinkNum()) - baseValue));
        } else {
            drinkNumView.setText(UnitConverter.roundDisplayVolume(ConfigPrefs.requireInstance().getDrinkNum()) + "");
            // In imperial mode a stored 30 gives 30 * 10 - 250 = 50. Values below the base come
            // out negative, and SeekBar clamps them to 0.
            seekBar.setProgress((int) (ConfigPrefs.requireInstance().getDrinkNum() * 10 - baseValue));
        }
        // Refresh puts the stored goal back into the seek bar and the number text.
        refreshButton.setOnClickListener(v -> {
            float goal = ConfigPrefs.requireInstance().getDrinkNum();
            // The text is set after the progress, so it shows the stored goal even where the seek
            // bar clamps it.
            if (UnitConverter.isMetric()) {
                seekBar.setProgress((int) (goal - baseValue));
                drinkNumView.setText((int) goal + "");
            } else {
                seekBar.setProgress((int) (goal * 10 - baseValue));
                drinkNumView.setText(UnitConverter.roundDisplayVolume(goal) + "");
            }
        });

        // The seek bar shows baseValue + progress, in whole ml, or in fl oz where progress counts
        // tenths.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (UnitConverter.isMetric()) {
                    drinkNumView.setText((int) (baseValue + progress) + "");
                } else {
                    // A whole number of tenths divided by 10 prints with one decimal, e.g. 25.3.
                    drinkNumView.setText((baseValue + progress) / 10 + "");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Save hands the shown number to the listener, which stores it and closes the dialog.
        saveButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSave(drinkNumView.getText().toString());
            }
        });

        // Close tells the listener, which closes the dialog.
        closeButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClose();
            }
        });
    }

    /**
     * onSave receives the amount as text.
     */
    public interface DrinkListener {
        void onSave(String str);

        void onClose();
    }
}
