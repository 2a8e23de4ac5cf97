/*
 * Gathers test launchers for the app's dialogs and tip screens on one screen, and shows the
 * installed version name. onCreate registers this activity as the click listener of every button,
 * the back image and the version text. onClick then picks an action by view id. Each dialog is
 * built when it is tapped, so it reads the values stored in ConfigPrefs at that moment. The "run"
 * extra passed to TipActivity chooses which of its two dialogs is visible. Closing the screen
 * always goes through the overridden finish(), which plays the slide-out animation.
 */
package water.reminder.tracker.b;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hsjh.asfi.drink.bxg.R;

import water.reminder.tracker.a.TipActivity;
import water.reminder.tracker.data.ConfigPrefs;
import water.reminder.tracker.dialog.ChoiceDialog;
import water.reminder.tracker.dialog.CupPickerDialog;
import water.reminder.tracker.dialog.DrinkDialog;
import water.reminder.tracker.dialog.ResultDialog;
import water.reminder.tracker.dialog.TimeWheelView;
import water.reminder.tracker.dialog.WeightWheelView;
import water.reminder.tracker.ui.dialog.RateDialog;

public class AboutActivity extends AppCompatActivity implements View.OnClickListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // A new button needs both a setOnClickListener(this) call here and a matching case in
        // onClick. Without either one, taps on it do nothing.
        Button genderButton = (Button) findViewById(R.id.gender);
        Button timeButton = (Button) findViewById(R.id.time);
        Button weightButton = (Button) findViewById(R.id.weight);
        Button seekButton = (Button) findViewById(R.id.seek);
        Button unitButton = (Button) findViewById(R.id.unit);
        Button cupButton = (Button) findViewById(R.id.cup);
        Button notDrinkButton = (Button) findViewById(R.id.notdrink);
        Button rateButton = (Button) findViewById(R.id.pingjia);
        Button resultButton = (Button) findViewById(R.id.relust);
        Button drinkButton = (Button) findViewById(R.id.drink);
        drinkButton.setOnClickListener(this);
        resultButton.setOnClickListener(this);
        timeButton.setOnClickListener(this);
        genderButton.setOnClickListener(this);
        weightButton.setOnClickListener(this);
        seekButton.setOnClickListener(this);
        unitButton.setOnClickListener(this);
        cupButton.setOnClickListener(this);
        rateButton.setOnClickListener(this);
        notDrinkButton.setOnClickListener(this);
        TextView dataTitle = (TextView) findViewById(R.id.title);
        dataTitle.setTypeface(Typeface.createFromAsset(getAssets(), "futura.ttf"));
        ImageView backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        TextView currentVersion = (TextView) findViewById(R.id.about_app_version);
        // The version text is registered as a listener, but onClick has no case for its id. A tap
        // on it falls through the switch with no action.
        currentVersion.setOnClickListener(this);
        // The lookup uses this app's own package name with flags 0, which requests only the basic
        // PackageInfo. The version name is shown with a "v" prefix.
        PackageManager packageManager = AboutActivity.this.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(AboutActivity.this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        currentVersion.setText("v" + packageInfo.versionName);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by resource id, so one listener serves every button of this layout.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.drink:
                // The value "run" makes TipActivity show the to-drink dialog and hide the
                // not-reach-goal dialog. Any other value, such as "last" below, shows the
                // not-reach-goal dialog instead.
                Intent intent = new Intent(AboutActivity.this, TipActivity.class);
                intent.putExtra("run", "run");
                startActivity(intent);
                break;
            case R.id.notdrink:
                Intent notDrinkIntent = new Intent(AboutActivity.this, TipActivity.class);
                notDrinkIntent.putExtra("run", "last");
                startActivity(notDrinkIntent);
                break;
            case R.id.gender:
                // ChoiceDialog receives a title, two option labels and the current stored value,
                // which is read from ConfigPrefs each time the button is tapped.
                new ChoiceDialog(AboutActivity.this, getString(R.string.gender), getString(R.string.male), getString(R.string.female), ConfigPrefs.requireInstance().getGenderName()).show();
                break;
            case R.id.weight:
                selectWeightDialog(v);
                break;
            case R.id.seek:
                new DrinkDialog(AboutActivity.this).show();
                break;
            case R.id.unit:
                new ChoiceDialog(AboutActivity.this, getString(R.string.unit), getString(R.string.kg_ml), getString(R.string.lbs_fl_oz),
                        ConfigPrefs.requireInstance().getVolumeUnitLong()).show();
                break;
            case R.id.cup:
                // The picker receives the stored cup list and the current cup value, both read
                // from ConfigPrefs when the button is tapped.
                new CupPickerDialog(AboutActivity.this, ConfigPrefs.requireInstance().getCupList(), ConfigPrefs.requireInstance().getNowCupValue()).show();
                break;
            case R.id.pingjia:
                RateDialog.getInstance().showRateDialog(AboutActivity.this);
                break;
            case R.id.relust:
                // The same string is passed for both text arguments of ResultDialog.
                new ResultDialog(AboutActivity.this, getString(R.string.congratualtions), getString(R.string.congratualtions)).show();
                break;
            case R.id.time:
                // The wheel is pre-set to the stored end time and titled with the sleep-time
                // string.
                String endTime=ConfigPrefs.requireInstance().getEndTime();
                View view = View.inflate(AboutActivity.this, R.layout.activity_time, null);
                // An alpha of 0 makes the inflated layout's background fully transparent, so it
                // does not paint over the AlertDialog's own frame.
                view.getBackground().setAlpha(0);
                final TimeWheelView timeWheelView = (TimeWheelView) view.findViewById(R.id.startLoopViewData);
                timeWheelView.setTitleName(getString(R.string.sleep_time));
                timeWheelView.setTime(endTime);
                final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
                dialog.show();
                // Both OK and close only cancel the dialog; the time is not stored.
                timeWheelView.setListenerOKClick(new TimeWheelView.OnOkClickListener() {
                    @Override
                    public void onOk(int hour, int minute) {
                        dialog.cancel();
                    }

                    @Override
                    public void onClose() {
                        dialog.cancel();
                    }
                });
                break;
        }
    }

    /**
     * The animation call follows super.finish(), so the slide applies to this screen's exit. Every
     * path that calls finish() here plays it.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    /**
     * Shows the weight wheel in a plain AlertDialog. Both OK, which reports a weight and a type,
     * and close only cancel the dialog, so nothing is saved. The view argument is not read.
     */
    public void selectWeightDialog(View view) {
        View dialogView = View.inflate(AboutActivity.this, R.layout.activity_weight, null);
        final WeightWheelView weightWheelView = (WeightWheelView) dialogView.findViewById(R.id.startLoopViewData);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).create();
        dialog.show();
        weightWheelView.setListenerOKClick(new WeightWheelView.OnOkClickListener() {
            @Override
            public void onOk(float weight, int type) {
                dialog.cancel();
            }

            @Override
            public void onClose() {
                dialog.cancel();
            }
        });
    }
}
