/*
 * Shows today's drink records, the next reminder time and empty-state tips, and lets each record
 * be edited or deleted through DrinkLogDialog. loadRecords reloads today's records into a new
 * CupAdapter on both create and resume. The item handler then works on the records field by the
 * tapped position. After each edit or delete, the day's total is recomputed and the shared result
 * flag is raised or reset; MainActivity reads that flag to show its congratulation dialog. Leaving
 * by the down button or the back key slides the screen downward.
 */
package water.reminder.tracker.b;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hsjh.asfi.drink.bxg.R;

import java.util.List;

import water.reminder.tracker.adapter.CupAdapter;
import water.reminder.tracker.data.AlertDatabase;
import water.reminder.tracker.data.ConfigPrefs;
import water.reminder.tracker.data.DrinkLogStore;
import water.reminder.tracker.data.DrinkRecord;
import water.reminder.tracker.dialog.DrinkLogDialog;
import water.reminder.tracker.ui.dialog.UnitConverter;

public class NextActivity extends AppCompatActivity {

    private ImageView downButton;
    private ListView recordList;
    private TextView titleText;
    private TextView nextTimeText;
    private CupAdapter recordAdapter;
    /**
     * Today's records as last loaded. Both the list adapter and the item handler read entries from
     * it by position.
     */
    private List<DrinkRecord> records;

    private ImageView tip1Image;
    private TextView tip2Text;

    private Typeface displayFont;
    private Typeface bodyFont;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_next);

        // Views must be bound before loadRecords touches the tip views and the list.
        initViews();

        loadRecords();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on return so that entries logged or changed elsewhere appear. On first start
        // this loads a second time, right after onCreate.
        loadRecords();

        long nextAlarm = AlertDatabase.getInstance(getApplicationContext()).getNextAlarmTime();
        nextTimeText.setText(UnitConverter.formatTime(nextAlarm));
    }

    private void initViews(){
        // The translucent status bar flag exists only from KitKat on, so older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        titleText = (TextView) findViewById(R.id.title);
        nextTimeText = (TextView) findViewById(R.id.next_time);
        recordList = (ListView) findViewById(R.id.next_list);
        tip1Image = (ImageView) findViewById(R.id.tip1);
        tip2Text = (TextView) findViewById(R.id.tip2);
        displayFont = Typeface.createFromAsset(getAssets(), "righteous.ttf");
        bodyFont = Typeface.createFromAsset(getAssets(), "futura.ttf");
        titleText.setTypeface(bodyFont);
        nextTimeText.setTypeface(displayFont);
        downButton = (ImageView) findViewById(R.id.down);
        downButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadRecords(){

        records = DrinkLogStore.getInstance(this).getTodayRecords();
        // The tips are visible only when today has no records.
        if(records.isEmpty()){
            tip1Image.setVisibility(View.VISIBLE);
            tip2Text.setVisibility(View.VISIBLE);
        }
        else{
            tip1Image.setVisibility(View.GONE);
            tip2Text.setVisibility(View.GONE);
        }
        // A fresh adapter is built on each load, using the application context.
        recordAdapter = new CupAdapter(records, this.getApplicationContext());
        recordList.setAdapter(recordAdapter);
        final NextActivity activity = this;
        recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The dialog receives the tapped record, and its callbacks below act on that same
                // position.
                final DrinkLogDialog dialog = new DrinkLogDialog(activity, records.get(position));
                dialog.callback = new DrinkLogDialog.DrinkLogListener() {
                    @Override
                    public void onDelete(long recordId) {
                        // Drops the entry from the list and removes the row from "log" by the id
                        // passed in.
                        records.remove(position);
                        DrinkLogStore.getInstance(activity).dbHelper.getWritableDatabase().delete("log", "_id = ?", new String[]{String.valueOf(recordId)});
                        recordAdapter.setCups(records);

                        // At or above the goal, the result counter rises by one; below it, the
                        // counter resets to 0. For example, starting from 0, a total of 2100
                        // against a goal of 2000 gives 1, which MainActivity shows as the
                        // congratulation on its next resume.
                        int result = ConfigPrefs.requireInstance().getResult();
                        float sum = 0;
                        List<DrinkRecord> list = DrinkLogStore.getInstance(activity).getTodayRecords();
                        for (int i = 0; i < list.size(); i++) {
                            sum += list.get(i).amount;
                        }
                        if(sum >= ConfigPrefs.requireInstance().getDrinkNum()){
                            ConfigPrefs.requireInstance().setResult(result+1);
                        }
                        else{
                            ConfigPrefs.requireInstance().setResult(0);
                        }
                        // When the last entry is removed, the screen reruns its setup so that
                        // loadRecords shows the empty-state tips.
                        if(records.size() == 0){
                            initViews();
                            loadRecords();
                        }
                        dialog.cancel();

                    }

                    @Override
                    public void onSave(DrinkRecord record) {
                        // The database is written first, then the cached entry. Only amount is
                        // copied into the cached record.
                        DrinkLogStore.getInstance(activity).updateRecord(records.get(position).id, record);
                        Log.d("nextActivtiy-vol","---------"+record.amount);
                        records.get(position).amount = record.amount;
                        recordAdapter.setCups(records);
                        // Same goal check as on delete, run against the totals after the update.
                        int result = ConfigPrefs.requireInstance().getResult();
                        float sum = 0;
                        List<DrinkRecord> list = DrinkLogStore.getInstance(activity).getTodayRecords();
                        for (int i = 0; i < list.size(); i++) {
                            sum += list.get(i).amount;
                        }
                        if(sum >= ConfigPrefs.requireInstance().getDrinkNum()){
                            ConfigPrefs.requireInstance().setResult(result+1);
                        }
                        else{
                            ConfigPrefs.requireInstance().setResult(0);
                        }
                        dialog.cancel();
                    }

                    @Override
                    public void onCancel() {
                        dialog.cancel();
                    }
                };
                dialog.show();
            }
        });
    }

    @Override
    public void finish() {
        // Every finish, whether from the down button or the back key, uses the downward slide.
        super.finish();
        overridePendingTransition(R.anim.slide_form_up, R.anim.slide_to_down);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        // Back is consumed after finishing, so the default handling does not run as well. Other
        // keys go to the superclass.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
