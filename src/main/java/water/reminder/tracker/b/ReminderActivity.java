/*
 * Lists reminder times from AlertDatabase in an expandable list and lets a new time be added
 * through a time wheel dialog. setupList loads the reminders, binds a ReminderAdapter and wires
 * the back and add buttons. On OK, the chosen time is appended through ConfigPrefs and the list is
 * reloaded into a new adapter. The screen closes with a slide back to the right.
 */
package water.reminder.tracker.b;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.hsjh.asfi.drink.bxg.R;

import java.util.List;

import water.reminder.tracker.adapter.ReminderAdapter;
import water.reminder.tracker.data.AlertDatabase;
import water.reminder.tracker.data.AlertRecord;
import water.reminder.tracker.data.ConfigPrefs;
import water.reminder.tracker.dialog.TimeWheelView;

public class ReminderActivity extends AppCompatActivity {

    private static final String REMINDER_TAG = "ReminderActivity";
    private TextView titleText;
    private ExpandableListView alertList;

    private ImageView addTimeButton;
    private ImageView backButton;

    /**
     * The list the current adapter was built on. After each addition it is replaced, not edited.
     */
    private List<AlertRecord> reminders;
    private ReminderAdapter reminderAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        titleText = (TextView) findViewById(R.id.title);
        alertList = (ExpandableListView) findViewById(R.id.alert_list);
        backButton = (ImageView) findViewById(R.id.back);
        addTimeButton = (ImageView) findViewById(R.id.addtime);
        Typeface bodyFont = Typeface.createFromAsset(getAssets(), "futura.ttf");
        titleText.setTypeface(bodyFont);

        setupList();
    }

    /**
     * Also wires the button listeners, so it expects the views from onCreate to be bound first.
     */
    final void setupList(){
        reminders = AlertDatabase.getInstance(getApplicationContext()).getReminders();
        reminderAdapter = new ReminderAdapter(reminders, getApplicationContext(),alertList);
        alertList.setAdapter(reminderAdapter);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //添加一个提醒时间
        addTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ReminderActivity activity = ReminderActivity.this;
                View dialogView = View.inflate(activity, R.layout.activity_time, null);
                // Clears the inflated layout's background so that only its content shows inside
                // the dialog.
                dialogView.getBackground().setAlpha(0);
                TimeWheelView timeWheel = (TimeWheelView) dialogView
                        .findViewById(R.id.startLoopViewData);
                timeWheel.setTitleName(activity.getString(R.string.drink_time));
                final AlertDialog dialog = new AlertDialog.Builder(activity).setView(dialogView).create();
                dialog.show();
                // The wheel's time string goes to ConfigPrefs unchanged.
                timeWheel.setListenerOKClick(new TimeWheelView.OKClickListener() {
                    @Override
                    public void OKClick(String time) {
                        dialog.cancel();
                        // The append comes first, so the reload from AlertDatabase that follows
                        // can include the new time.
                        ConfigPrefs.requireInstance().appendAlarmTime(time);
                        // Empties the list the old adapter holds before the field takes the
                        // freshly loaded one. The new adapter is built with this activity as its
                        // context.
                        reminders.clear();
                        reminders = AlertDatabase.getInstance(activity).getReminders();
                        reminderAdapter = new ReminderAdapter(reminders, activity ,alertList);
                        alertList.setAdapter(reminderAdapter);
                    }
                });
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        // Back is consumed after finish so it is not handled twice. Other keys go to the
        // superclass.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
