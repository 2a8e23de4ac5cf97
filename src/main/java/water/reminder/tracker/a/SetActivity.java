/*
 * A settings screen that shows the stored user preferences and lets each one be changed through a
 * dialog or checkbox. onCreate binds the views and routes every tap to onClick, and each dialog
 * listener writes to the shared ConfigPrefs instance and then calls refreshViews, so the labels
 * are always reread from storage rather than from the dialog. refreshViews also runs on every
 * resume. Switching the measurement system converts the cup list, daily goal, weight and every
 * DrinkRecord held by DrinkLogStore. Leaving the screen goes through finish so the slide-out
 * animation plays.
 */
package water.reminder.tracker.a;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hsjh.asfi.drink.bxg.R;

import java.util.ArrayList;
import java.util.List;

import water.reminder.tracker.b.AboutActivity;
import water.reminder.tracker.b.ReminderActivity;
import water.reminder.tracker.data.ConfigPrefs;
import water.reminder.tracker.data.DrinkLogStore;
import water.reminder.tracker.data.DrinkRecord;
import water.reminder.tracker.dialog.ChoiceDialog;
import water.reminder.tracker.dialog.DrinkDialog;
import water.reminder.tracker.dialog.TimeWheelView;
import water.reminder.tracker.dialog.WeightWheelView;
import water.reminder.tracker.ui.dialog.UnitConverter;

public class SetActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView backButton;
    private RelativeLayout soundLayout, genderLayout, weightLayout, unitLayout, drinkLayout;
    private RelativeLayout reminderLayout,startTimeLayout, bedTimeLayout;
    private TextView soundText, genderText, weightText, unitText, drinkText;
    private TextView  startTimeText, endTimeText;
    private CheckBox furtherBox, enableBox;

    /**
     * Both stores are set up in field initializers, so they are obtained when the activity object
     * is constructed, before onCreate runs; drinkLog receives the activity itself as its argument.
     */
    public ConfigPrefs prefs = ConfigPrefs.requireInstance();
    public DrinkLogStore drinkLog = DrinkLogStore.getInstance(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);

        // The translucent status bar flag is only applied on API 19 and above; older devices keep
        // the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // Every row and checkbox registers this activity as its click listener, so all taps are
        // dispatched by view id in onClick.
        unitText = (TextView) findViewById(R.id.unit);
        weightText = (TextView)findViewById(R.id.weightnum);
        genderText = (TextView)findViewById(R.id.genderText);
        drinkText = (TextView)findViewById(R.id.drinknum);
        endTimeText = (TextView) findViewById(R.id.endtime);
        startTimeText = (TextView) findViewById(R.id.starttme);
        soundText = (TextView) findViewById(R.id.sound);
        enableBox = (CheckBox) findViewById(R.id.Enable);
        furtherBox = (CheckBox) findViewById(R.id.further);
        enableBox.setOnClickListener(this);
        furtherBox.setOnClickListener(this);
        soundLayout = (RelativeLayout) findViewById(R.id.sounds);
        soundLayout.setOnClickListener(this);
        genderLayout = (RelativeLayout) findViewById(R.id.gender);
        genderLayout.setOnClickListener(this);
        weightLayout = (RelativeLayout) findViewById(R.id.weight);
        weightLayout.setOnClickListener(this);
        unitLayout = (RelativeLayout) findViewById(R.id.mUnit);
        unitLayout.setOnClickListener(this);
        drinkLayout = (RelativeLayout) findViewById(R.id.drink);
        drinkLayout.setOnClickListener(this);
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        reminderLayout = (RelativeLayout) findViewById(R.id.reminder_schedule);
        reminderLayout.setOnClickListener(this);
        startTimeLayout = (RelativeLayout) findViewById(R.id.start_time);
        startTimeLayout.setOnClickListener(this);
        bedTimeLayout = (RelativeLayout) findViewById(R.id.bed_time);
        bedTimeLayout.setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.about_btn)).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume means values changed on other screens, such as
        // ReminderActivity, appear when the user comes back here.
        refreshViews();
    }

    /**
     * Metric values are shown as whole numbers by casting, which truncates: a weight of 65.7 shows
     * as "65". Imperial values go through UnitConverter.formatVolume instead.
     */
    public final void refreshViews() {
        genderText.setText(prefs.getGenderName());

        if(UnitConverter.isMetric()){
            weightText.setText((int)prefs.getWeight()+" "+prefs.getUnit());
            drinkText.setText((int)prefs.getDrinkNum()+" "+prefs.getVolumeUnitShort());
        }else{
            weightText.setText(UnitConverter.formatVolume(prefs.getWeight())+" "+prefs.getUnit());
            drinkText.setText(UnitConverter.formatVolume(prefs.getDrinkNum())+" "+prefs.getVolumeUnitShort());
        }
        // Start and end times are shown exactly as stored, already in the zero-padded "HH:mm" form
        // written by showTimePicker.
        startTimeText.setText(prefs.getStartTime());
        endTimeText.setText(prefs.getEndTime());
        // The long volume-unit label shown here is also read back in onClick as the current
        // selection for the unit dialog.
        unitText.setText(prefs.getVolumeUnitLong());
        soundText.setText(prefs.getSound());
        enableBox.setChecked(prefs.isEnabled());
        furtherBox.setChecked(prefs.isFurther());
    }

    @Override
    public void onClick(final View view) {
        // Each case opens a dialog, toggles a flag or navigates. Ids that are not listed fall
        // through with no effect.
        switch (view.getId()){
            case R.id.about_btn:
                Intent intent_about = new Intent(this, AboutActivity.class);
                startActivity(intent_about);
                overridePendingTransition(R.anim.slide_from_left,R.anim.slide_to_right);
                break;
            case R.id.sounds:
                final ChoiceDialog soundDialog = new ChoiceDialog(this,getString(R.string.sound),
                        getString(R.string.system),getString(R.string.water),prefs.getSound());
                soundDialog.listener = new ChoiceDialog.OnChoiceListener() {
                    @Override
                    public void onSave(String data, int index) {
                        // The sound choice is written straight to the underlying SharedPreferences
                        // under "sound". commit() is synchronous, so refreshViews on the next line
                        // reads the new value.
                        prefs.prefs.edit().putString("sound",data).commit();
                        refreshViews();
                        soundDialog.cancel();
                    }

                    @Override
                    public void onClose() {
                        soundDialog.cancel();
                    }
                };
                soundDialog.show();
                break;
            case R.id.reminder_schedule:
                Intent intent_schedule = new Intent(this, ReminderActivity.class);
                startActivity(intent_schedule);
                overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left);
                break;
            case R.id.back:
                this.finish();
                break;
            case R.id.gender:
                final ChoiceDialog genderDialog = new ChoiceDialog(this,getString(R.string.gender),
                        getString(R.string.male),getString(R.string.female),prefs.getGenderName());
                genderDialog.listener = new ChoiceDialog.OnChoiceListener() {
                    @Override
                    public void onSave(String data, int index) {
                        // The label is compared with the localized "male" string. That match
                        // stores 1; any other label, including "female", stores 0.
                        if(getApplicationContext().getResources().getString(R.string.male).equals(data)){
                            prefs.setGender(1);
                        }else
                            prefs.setGender(0);
                        refreshViews();
                        genderDialog.cancel();
                    }

                    @Override
                    public void onClose() {
                        genderDialog.cancel();
                    }
                };
                genderDialog.show();
                break;

            case R.id.weight:
                selectWeightDialog(view);
                break;
            case R.id.bed_time:
                showTimePicker(view, R.string.sleep_time,ConfigPrefs.requireInstance().getEndTime());
                break;
            case R.id.start_time:
                showTimePicker(view, R.string.wake_up_time,ConfigPrefs.requireInstance().getStartTime());
                break;
            case R.id.Enable:
                // A CheckBox has already toggled its state by the time its click listener runs, so
                // isChecked() gives the new state. It is stored as 1 or 0 under "Enable".
                if(enableBox.isChecked()){
                    prefs.prefs.edit().putInt("Enable", 1).commit();
                }else{
                    prefs.prefs.edit().putInt("Enable", 0).commit();
                }
                break;
            case R.id.further:
                // This mirrors the Enable case, persisting the new checked state as 1 or 0 under
                // "Further".
                if(furtherBox.isChecked()){
                    prefs.prefs.edit().putInt("Further", 1).commit();
                }else{
                    prefs.prefs.edit().putInt("Further", 0).commit();
                }
                break;
            case R.id.mUnit:
                final ChoiceDialog unitDialog = new ChoiceDialog(this,getString(R.string.unit),
                        getString(R.string.kg_ml),getString(R.string.lbs_fl_oz),String.valueOf(unitText.getText()));
                unitDialog.listener = new ChoiceDialog.OnChoiceListener() {
                    @Override
                    public void onSave(String data, int index) {

                        // Every stored drink record gets its amount and cup size rewritten in the new
                        // unit and saved back under its own id, so the history stays consistent
                        // with the chosen unit.
                        List<DrinkRecord> list = drinkLog.getRecords();

                        // The conversion runs only when the unit prefix of the chosen label (index
                        // + 1 characters: "kg" or "lbs") differs from the stored unit, so picking
                        // the current system again leaves every stored value untouched.
                        if(!prefs.getUnit().equals(data.substring(0, index + 1))) {
                            // setUnit runs only after this block, so whatever isMetric() reads
                            // here has not yet been changed by this choice and still describes the
                            // system being converted away from.
                            if (UnitConverter.isMetric()) {
                                //公制转为US
                                ArrayList<Float> listData = prefs.getCupList();
                                ArrayList<Float> listDatas = new ArrayList<Float>();
                                // Every cup size is converted, so the list keeps its length and
                                // order.
                                for(int i = 0; i<listData.size();i++) {
                                    listDatas.add(UnitConverter.convertFromMl(listData.get(i)));
                                }
                                prefs.setCupList(listDatas);
                                prefs.setDrinkNum(UnitConverter.convertFromMl(prefs.getDrinkNum()));
                                prefs.setWeight(UnitConverter.kgToLbs(prefs.getWeight()));
                                for(int i = 0; i<list.size();i++){
                                    list.get(i).amount=UnitConverter.convertFromMl(list.get(i).amount);
                                    list.get(i).cupSize=UnitConverter.convertFromMl(list.get(i).cupSize);
                                    // Each record is modified in place and then written back by
                                    // its own id. A failure partway through leaves earlier records
                                    // already converted.
                                    drinkLog.updateRecord(list.get(i).id,list.get(i));
                                }
                            }else{
                                //US转为公制，前五个杯量恢复默认值
                                ArrayList<Float> listData = prefs.getCupList();
                                ArrayList<Float> listDatas = new ArrayList<Float>();
                                // The first five entries are always these fixed values, whatever
                                // the list held before. Only entries from index 5 on are
                                // converted. For example, a list of seven entries gives 100, 200,
                                // 300, 400, 500 followed by two converted values. A list shorter
                                // than five still comes out with exactly five entries.
                                listDatas.add(100f);
                                listDatas.add(200f);
                                listDatas.add(300f);
                                listDatas.add(400f);
                                listDatas.add(500f);
                                for(int i = 5; i<listData.size();i++) {
                                    listDatas.add(UnitConverter.ozToMl(listData.get(i)));
                                }
                                prefs.setCupList(listDatas);
                                prefs.setDrinkNum(UnitConverter.ozToMl(prefs.getDrinkNum()));
                                prefs.setWeight(UnitConverter.lbsToKg(prefs.getWeight()));
                                for(int i = 0; i<list.size();i++){
                                    list.get(i).amount=UnitConverter.ozToMl(list.get(i).amount);
                                    list.get(i).cupSize=UnitConverter.ozToMl(list.get(i).cupSize);
                                    drinkLog.updateRecord(list.get(i).id,list.get(i));
                                }
                            }
                        }
                        // The unit is stored even when no conversion ran, so reselecting the
                        // current system just rewrites the same prefix.
                        prefs.setUnit(data.substring(0, index + 1));
                        refreshViews();
                        unitDialog.cancel();
                    }

                    @Override
                    public void onClose() {
                        unitDialog.cancel();
                    }
                };
                unitDialog.show();
                break;
            case R.id.drink:
                final DrinkDialog drinkDialog = new DrinkDialog(this);
                drinkDialog.listener = new DrinkDialog.DrinkListener() {
                    @Override
                    public void onSave(String data) {

                        // The entered text is parsed as a float, so non-numeric input throws
                        // NumberFormatException here. The value is stored in whatever unit is
                        // currently active, with no conversion.
                        prefs.setDrinkNum(Float.valueOf(data));
                        refreshViews();
                        drinkDialog.cancel();
                    }

                    @Override
                    public void onClose() {
                        drinkDialog.cancel();
                    }
                };
                drinkDialog.show();
                break;
        }

    }

    @Override
    public void finish() {
        // Every exit, whether through the back image, the Back key or any other caller, gets the
        // same slide-right transition because it is applied here after super.finish().
        super.finish();
        overridePendingTransition(R.anim.slide_from_left,R.anim.slide_to_right);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Back key goes through finish() so the slide-out animation plays. Back is consumed
        // and returns true; any other key falls through to the default handling.
        switch (keyCode) {
            // The Back key goes through finish() so the slide-out animation plays.
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }
        // Back is consumed here; other keys reach the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    // 选择体重
    public void selectWeightDialog(View view) {

        // Builds the weight wheel dialog. The dialog is shown before the OK listener is attached,
        // and the listener is only needed once the user presses a button.
        final View dialogView = View.inflate(this, R.layout.activity_weight, null);
        WeightWheelView weightWheelView = (WeightWheelView) dialogView.findViewById(R.id.startLoopViewData);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).create();
        //增加确认取消按钮事件
        dialog.show();
        weightWheelView.setListenerOKClick(new WeightWheelView.OnOkClickListener() {
            @Override
            public void onOk(float data, int len) {
                dialog.cancel();
                // len picks the unit chosen on the wheel: 0 stores kilograms and anything else
                // stores pounds. Both branches store the number as given. Only the weight and unit
                // label are written here; the cup list, daily goal and drink records are not
                // converted the way the unit dialog does it.
                if(len==0) {
                    prefs.setWeight(data );
                    prefs.setUnit(getApplicationContext().getString(R.string.kg));
                }else{
                    prefs.setWeight(data );
                    prefs.setUnit(getApplicationContext().getString(R.string.lbs));
                }
                refreshViews();
            }

            @Override
            public void onClose() {
                dialog.cancel();
            }
        });
    }

    /**
     * view is kept only to find which row opened the picker; its id decides whether the chosen
     * time becomes the start time or the end time. timeStr seeds the wheel with the currently
     * stored time.
     */
    private void showTimePicker(final View view,  final int resId, String timeStr) {
        final View dialogView = View.inflate(this, R.layout.activity_time, null);
        // The inflated layout's background is made fully transparent, so only the wheel's own
        // content is drawn inside the AlertDialog.
        dialogView.getBackground().setAlpha(0);
        TimeWheelView timeWheelView = (TimeWheelView) dialogView.findViewById(R.id.startLoopViewData);
        timeWheelView.setTitleName(getString(resId));
        timeWheelView.setTime(timeStr);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).create();
        dialog.show();
        timeWheelView.setListenerOKClick(new TimeWheelView.OnOkClickListener() {

            @Override
            public void onOk(int hour, int minute) {
                String hourStr;
                String minuteStr;
                // Hour and minute are zero-padded to two digits, so hour 7 and minute 5 become
                // "07:05" while 14 and 30 stay "14:30". Stored times therefore always have the
                // same fixed-width form.
                if (hour < 10) {
                    hourStr = "0" + hour;
                } else {
                    hourStr = String.valueOf(hour);
                }
                if (minute < 10) {
                    minuteStr = "0" + minute;
                } else {
                    minuteStr = String.valueOf(minute);
                }
                dialog.cancel();

                // Only the start_time and bed_time ids store a value. Any other id stores nothing,
                // but the labels are still refreshed.
                switch (view.getId()) {

                    case R.id.start_time:
                        ConfigPrefs.requireInstance().setStartTime(hourStr + ":" + minuteStr);
                        break;
                    case R.id.bed_time:
                        ConfigPrefs.requireInstance().setEndTime(hourStr + ":" + minuteStr);
                        break;

                }
                refreshViews();
            }

            @Override
            public void onClose() {
                dialog.cancel();
            }
        });
    }

}
