/*
 * Shows the drink amount stored in ConfigPrefs with its short unit. The settings icon edits the
 * amount in a DrinkDialog, and the add-water button continues to MainActivity. refreshDrinkCount
 * rereads the prefs, so the label is correct after creation and after every save.
 */
package water.reminder.tracker.a;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hsjh.asfi.drink.bxg.R;

import water.reminder.tracker.b.MainActivity;
import water.reminder.tracker.data.ConfigPrefs;
import water.reminder.tracker.dialog.DrinkDialog;
import water.reminder.tracker.ui.dialog.UnitConverter;

public class StartActivity extends AppCompatActivity implements  View.OnClickListener{

    private LinearLayout addWaterButton;        // 加水按钮
    private ImageView settingsButton;           // 设置按钮
    private TextView drinkCountView;            // 喝水点数
    private TextView drinkUnitView;

    private Typeface unitFont;                  // 字型
    private Typeface numberFont;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        addWaterButton = findViewById(R.id.add_water);

        drinkCountView = findViewById(R.id.drinknum);
        drinkUnitView = findViewById(R.id.drinkunit);
        settingsButton = findViewById(R.id.drinkset);

        unitFont = Typeface.createFromAsset(getAssets(),"futura.ttf");
        numberFont = Typeface.createFromAsset(getAssets(),"righteous.ttf");
        drinkUnitView.setTypeface(unitFont);
        drinkCountView.setTypeface(numberFont);

        settingsButton.setOnClickListener(this);
        addWaterButton.setOnClickListener(this);

        refreshDrinkCount();
    }

    /**
     * Metric amounts are displayed truncated to a whole number, so 1999.6 shows as 1999. Other
     * units go through UnitConverter.formatVolume. The unit label is refreshed from prefs at the
     * same time.
     */
    private void refreshDrinkCount() {
        if(UnitConverter.isMetric())
            drinkCountView.setText("" + (int) ConfigPrefs.requireInstance().getDrinkNum());
        else {
            drinkCountView.setText("" + UnitConverter.formatVolume(ConfigPrefs.requireInstance().getDrinkNum()));
        }
        drinkUnitView.setText("" + ConfigPrefs.requireInstance().getVolumeUnitShort());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.drinkset: {
                DrinkDialog settingsDialog = new DrinkDialog(StartActivity.this);
                settingsDialog.listener = new DrinkDialog.DrinkListener() {
                    @Override
                    public void onSave(String num) {
                        // Float.valueOf throws NumberFormatException on text that is not a number,
                        // which leaves the stored value unchanged and the dialog open. The value
                        // is stored before refreshing so the label shows the new amount.
                        ConfigPrefs.requireInstance().setDrinkNum(Float.valueOf(num));
                        refreshDrinkCount();
                        settingsDialog.cancel();
                    }

                    @Override
                    public void onClose() {
                        settingsDialog.cancel();
                    }
                };
                settingsDialog.show();
                break;
            }
            case R.id.add_water: {
                // Finishing removes this screen, so back from MainActivity does not return here.
                Intent intent = new Intent(StartActivity.this, MainActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                StartActivity.this.finish();
                break;
            }
        }
    }
}
