/*
 * Collects the first-run profile (gender, weight with its unit, and a wake and sleep time) and
 * writes it to ConfigPrefs when the next button is pressed. Weight and times are picked in wheel
 * dialogs whose OK callbacks update the labels and prefs at once. The time callbacks also set the
 * startHour to endMinute fields, and those fields are what the reminder records are rebuilt from.
 * On next, the screen stores the label texts and seeds five cup sizes. It then clears
 * AlertDatabase, inserts records for the chosen window, picks a default cup from the average
 * amount per reminder, and moves on to StartActivity.
 */
package water.reminder.tracker.a;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.hsjh.asfi.drink.bxg.R;

import java.util.ArrayList;
import java.util.List;

import water.reminder.tracker.data.AlertDatabase;
import water.reminder.tracker.data.AlertRecord;
import water.reminder.tracker.data.ConfigPrefs;
import water.reminder.tracker.dialog.TimeWheelView;
import water.reminder.tracker.dialog.WeightWheelView;
import water.reminder.tracker.ui.dialog.UnitConverter;

public class SetInformationActivity extends AppCompatActivity {

    TextView weightView;           // 体重的值

    TextView unitText;
    private TextView titleView;
    private RadioGroup genderGroup;             // 男性还是女性

    /**
     * Only the visibility of these icons decides the gender saved on next, not the radio group's
     * checked id.
     */
    ImageView manIcon, womanIcon;

    private Typeface futuraTypeface;
    private Button nextButton;     // 下一步按钮

    TextView startTimeView;                // 开始时间
    TextView endTimeView;                  // 结束时间

    /**
     * Reminder window passed to getRecords: 8:00 to 22:00 until a time dialog changes it. The next
     * button reads these fields, not the text of the time labels.
     */
    int startHour = 8;
    int startMinute = 0;
    int endHour = 22;
    int endMinute = 0;

    private static final String TAG = "SetInformationActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_information);

        // FLAG_TRANSLUCENT_STATUS exists only from API 19 (KitKat), so older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        nextButton = findViewById(R.id.next_button);
        startTimeView = findViewById(R.id.start_time);
        endTimeView = findViewById(R.id.end_time);
        weightView = findViewById(R.id.weight_num);
        genderGroup =  findViewById(R.id.radiogender);
        manIcon = findViewById(R.id.man1);
        unitText = findViewById(R.id.text_kg);
        womanIcon = findViewById(R.id.woman1);
        titleView = findViewById(R.id.title);
        futuraTypeface = Typeface.createFromAsset(getAssets(),"futura.ttf");
        titleView.setTypeface(futuraTypeface);

        weightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectWeightDialog(v);
            }
        });

        startTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wheel opens at the time stored in ConfigPrefs. The clicked view is passed
                // along so the shared OK callback can tell the start label from the end label.
                showTimeDialog(v, R.string.wake_up_time,ConfigPrefs.requireInstance().getStartTime());
            }
        });

        endTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeDialog(v, R.string.sleep_time,ConfigPrefs.requireInstance().getEndTime());
            }
        });

        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other checked id leaves both icons as they are.
                if (checkedId == R.id.man){
                    manIcon.setVisibility(View.VISIBLE);
                    womanIcon.setVisibility(View.INVISIBLE);
                }
                else if(checkedId == R.id.woman){
                    womanIcon.setVisibility(View.VISIBLE);
                    manIcon.setVisibility(View.INVISIBLE);
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gender is 1 when the man icon is visible and 0 in every other case.
                if(manIcon.getVisibility()==View.VISIBLE)
                    ConfigPrefs.requireInstance().setGender(1);
                else
                    ConfigPrefs.requireInstance().setGender(0);

                ConfigPrefs.requireInstance().setStartTime(""+startTimeView.getText());
                ConfigPrefs.requireInstance().setEndTime(""+endTimeView.getText());
                ConfigPrefs.requireInstance().setUnit(""+unitText.getText());
                // Float.valueOf throws NumberFormatException if the weight label holds non-numeric
                // text, which stops the rest of this handler before anything below runs.
                float weight = Float.valueOf(""+weightView.getText());
                ConfigPrefs.requireInstance().setWeight(weight);

                // Five preset sizes from 100 to 500 ml, passed through UnitConverter.convertFromMl
                // when isMetric is false. They must stay in ascending order because the cup choice
                // below walks the list by index.
                List<Float> cupList = new ArrayList<>();
                if(UnitConverter.isMetric()) {
                    cupList.add(100f);
                    cupList.add(200f);
                    cupList.add(300f);
                    cupList.add(400f);
                    cupList.add(500f);
                }
                else {
                    cupList.add(UnitConverter.convertFromMl(100f));
                    cupList.add(UnitConverter.convertFromMl(200f));
                    cupList.add(UnitConverter.convertFromMl(300f));
                    cupList.add(UnitConverter.convertFromMl(400f));
                    cupList.add(UnitConverter.convertFromMl(500f));
                }
                ConfigPrefs.requireInstance().setCupList(cupList);
                Integer.parseInt(UnitConverter.normalizeTime("" + startTimeView.getText()));
                Integer.parseInt(UnitConverter.normalizeTime("" + endTimeView.getText()));

                // The table is cleared before inserting so it holds only records for the current
                // window. The connection is closed once all inserts are done.
                AlertDatabase.getInstance(SetInformationActivity.this).clear();
                AlertDatabase.getInstance(SetInformationActivity.this);
                // Built from the startHour..endMinute fields, so an end of the window never
                // changed in a dialog falls back to 8:00 or 22:00.
                List<AlertRecord> list = AlertDatabase.getRecords(startHour, startMinute, endHour, endMinute);
                for (AlertRecord record : list) {
                    AlertDatabase
                            .getInstance(SetInformationActivity.this)
                            .insert(record);
                }
                AlertDatabase.getInstance(SetInformationActivity.this).close();
                int now = 0;
                // Average amount per reminder, matched to the first cup that holds it. Example:
                // 2000 spread over 8 reminders gives 250; in metric that is above 200 and at most
                // 300, so index 2 is saved. Any average above the fourth cup selects index 4.
                float cupAverage = ConfigPrefs.requireInstance().getDrinkNum() / list.size();
                if (cupAverage <= cupList.get(0)) {
                    now = 0;
                } else if (cupAverage <= cupList.get(1)) {
                    now = 1;
                } else if (cupAverage <= cupList.get(2)) {
                    now = 2;
                } else if (cupAverage <= cupList.get(3)) {
                    now = 3;
                } else {
                    now = 4;
                }
                ConfigPrefs.requireInstance().setNowCup(now);

                // Finishing removes this screen from the back stack, so back from StartActivity
                // does not return to it.
                Intent intent = new Intent(SetInformationActivity.this, StartActivity.class);
                SetInformationActivity.this.startActivity(intent);
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                SetInformationActivity.this.finish();
            }
        });

    }

    /**
     * Shows the weight wheel in a dialog. On OK it closes the dialog and sets the unit label to kg
     * for unit 0 and lbs for any other value. It then stores that unit and shows and stores the
     * weight. Close only dismisses the dialog.
     */
    public void selectWeightDialog(View v){
        View dialogView = View.inflate(this, R.layout.activity_weight,null);
        WeightWheelView weightWheel = (WeightWheelView) dialogView.findViewById(R.id.startLoopViewData);
        AlertDialog alertDialog = new AlertDialog.Builder(this).setView(dialogView).create();
        alertDialog.show();
        weightWheel.setListenerOKClick(new WeightWheelView.OnOkClickListener() {
            @Override
            public void onOk(float weight, int unit) {
                alertDialog.cancel();
                if(unit==0){
                    unitText.setText(R.string.kg);
                }
                else{
                    unitText.setText(R.string.lbs);
                }

                ConfigPrefs.requireInstance().setUnit(""+unitText.getText());
                // Metric weights are displayed truncated to a whole number, so 65.7 shows as 65,
                // while the full float is what gets stored.
                if(UnitConverter.isMetric())
                    weightView.setText("" + (int) weight);
                else
                    weightView.setText(String.valueOf(weight));
                ConfigPrefs.requireInstance().setWeight(weight);
            }

            @Override
            public void onClose() {
                alertDialog.cancel();
            }
        });
    }

    /**
     * Shows a time wheel titled with the given string resource and preset to time. On OK the hour
     * and minute are zero-padded, written to the label of the view that opened the dialog, stored
     * in ConfigPrefs, and checked against night hours.
     */
    public final void showTimeDialog(final View v, int title, String time) {
        View dialogView = View.inflate(this, R.layout.activity_time,null);
        dialogView.getBackground().setAlpha(0);
        TimeWheelView timeWheel = (TimeWheelView)dialogView.findViewById(R.id.startLoopViewData);
        timeWheel.setTitleName(getString(title));
        timeWheel.setTime(time);
        AlertDialog alertDialog = new AlertDialog.Builder(this).setView(dialogView).create();
        alertDialog.show();

        timeWheel.setListenerOKClick(new TimeWheelView.OnOkClickListener() {
            @Override
            public void onOk(int hour, int minute) {
                // Pads each part to two digits, so hour 7 and minute 5 become "07:05".
                String hourText = (hour < 10) ? "0" + hour :
                        String.valueOf(hour);
                String minuteText = (minute < 10) ? "0" + minute :
                        String.valueOf(minute);
                alertDialog.cancel();

                // v is the clicked label, so its id selects which end of the window changes. Any
                // other id only closes the dialog.
                switch (v.getId()){
                    case R.id.start_time:{
                        startHour = hour;
                        startMinute = minute;
                        startTimeView.setText(hourText + ":" + minuteText);
                        ConfigPrefs.requireInstance().setStartTime(""+startTimeView.getText());

                        // 如有符合条件的提醒，弹出提示
                        boolean inSleepHours = false;
                        AlertDatabase.getInstance(SetInformationActivity.this);
                        // Records for the new window are built here only to be inspected; nothing
                        // is written to AlertDatabase.
                        List<AlertRecord> list = AlertDatabase.getRecords(startHour, startMinute, endHour, endMinute);
                        // A record counts as sleep time when its hour is 0 to 5 or it falls
                        // exactly on 6:00. The first match ends the loop, so at most one warning
                        // is shown.
                        for(AlertRecord alertRecord : list){
                            if((alertRecord.hour>=0 && alertRecord.hour<6 )){
                                inSleepHours = true;
                                break;
                            }
                            else if(alertRecord.hour==6 && alertRecord.minute==0){
                                inSleepHours = true;
                                break;
                            }
                        }
                        if(inSleepHours){
                            AlertDialog dialog = new AlertDialog.Builder(SetInformationActivity.this).create();
                            dialog.setTitle(getResources().getString(R.string.wake_up_sleep));
                            dialog.setMessage(getResources().getString(R.string.with_this_time_setting_notifications_will_stay_on_when_you_are_in_sleep_mode_please_make_sure_this_is_what_you_want));
                            dialog.setButton(getResources().getString(R.string.ok1), new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();                           // 隐藏对话框
                                }
                            });
                            dialog.show();
                        }
                        break;
                    }
                    case R.id.end_time:{
                        // Same flow as the start case, applied to the end of the window.
                        endHour = hour;
                        endMinute = minute;
                        endTimeView.setText(hourText + ":" + minuteText);
                        ConfigPrefs.requireInstance().setEndTime(""+endTimeView.getText());

                        // 如有符合条件的提醒，弹出提示
                        boolean inSleepHours = false;
                        AlertDatabase.getInstance(SetInformationActivity.this);
                        List<AlertRecord> list = AlertDatabase.getRecords(startHour, startMinute, endHour, endMinute);
                        for(AlertRecord alertRecord : list){
                            if((alertRecord.hour>=0 && alertRecord.hour<6 )){
                                inSleepHours = true;
                                break;
                            }
                            else if(alertRecord.hour==6 && alertRecord.minute==0){
                                inSleepHours = true;
                                break;
                            }
                        }
                        if(inSleepHours){
                            AlertDialog dialog = new AlertDialog.Builder(SetInformationActivity.this).create();
                            dialog.setTitle(getResources().getString(R.string.wake_up_sleep));
                            dialog.setMessage(getResources().getString(R.string.with_this_time_setting_notifications_will_stay_on_when_you_are_in_sleep_mode_please_make_sure_this_is_what_you_want));
                            dialog.setButton(getResources().getString(R.string.ok1), new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();                           // 隐藏对话框
                                }
                            });
                            dialog.show();
                        }
                        break;
                    }
                }
            }
            @Override
            public void onClose() {
                // Closing the wheel leaves the labels, fields and prefs unchanged.
                alertDialog.cancel();
            }
        });

    }

}
