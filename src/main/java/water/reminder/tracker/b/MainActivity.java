/*
 * Main screen of the water tracker. It shows today's total against the daily goal, the current cup
 * size and the next reminder time, and it logs one cup per tap. A drink tap inserts a row into the
 * "log" table and refreshes the texts through updateStats. The same tap animates the wave from
 * waveProgress by the cup's share of the goal. onResume rebuilds the wave level from today's
 * records, shows the guide mask once, stores the first start time and shows the congratulation
 * dialog when the result flag is 1. A notification intent can schedule a delayed drink tap and
 * clear the notification, and other buttons open the history, settings, cup picker and today's log
 * screens.
 */
package water.reminder.tracker.b;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hsjh.asfi.drink.bxg.R;
import com.yy.mobile.rollingtextview.RollingTextView;
import com.yy.mobile.rollingtextview.strategy.Direction;
import com.yy.mobile.rollingtextview.strategy.Strategy;

import java.util.List;

import water.reminder.tracker.a.SetActivity;
import water.reminder.tracker.data.AlertDatabase;
import water.reminder.tracker.data.ConfigPrefs;
import water.reminder.tracker.data.DbHelper;
import water.reminder.tracker.data.DrinkLogStore;
import water.reminder.tracker.data.DrinkRecord;
import water.reminder.tracker.dialog.CupPickerDialog;
import water.reminder.tracker.dialog.ResultDialog;
import water.reminder.tracker.util.DelayUtils;
import water.reminder.tracker.ui.dialog.DebugLog;
import water.reminder.tracker.ui.dialog.DensityUtil;
import water.reminder.tracker.ui.dialog.RateDialog;
import water.reminder.tracker.ui.dialog.UnitConverter;
import water.reminder.tracker.ui.WaveAnimator;
import water.reminder.tracker.ui.WaveView;

/**
 * Handles its own clicks: the single onClick switches on view id for every listener wired in
 * initViews, plus the mask's drink button wired in onResume.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * Tag used when openDrinkLog dumps the stored records to the debug log.
     */
    static final String MAIN_TAG = "MainActivity";

    /**
     * The wave's level at rest, in percent. onResume recomputes it from today's total, and each
     * drink animation starts from it and adds the cup's percent when it finishes.
     */
    float waveProgress = 2;   // Initial wave animation starting percent

    WaveView waveView;
    /**
     * Shared store taken from the application context. Its dbHelper is used directly for the
     * insert on a drink tap.
     */
    private DrinkLogStore recordStore;

    // UI Elements
    private RollingTextView drinkCountView;
    private TextView volumeText;  // 当前杯量
    private TextView unitText;    // 单位ML/OZ
    private TextView fromText;
    private TextView addWaterText;
    Button drinkWaterButton;
    private Button drinkLogButton;
    private Button changeBottleButton;
    private ImageView settingsButton;
    private LinearLayout historyLayout;
    private ImageView upButton;
    private ViewGroup waterArea;
    private ImageView drinkButton;
    private TextView nextAlarmText;
    /**
     * Guide overlay. It is hidden by tapping it, or by logging a drink while it is visible.
     */
    RelativeLayout maskLayout;

    private Typeface righteousFont;
    private Typeface futuraFont;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Initialize record store
        recordStore = DrinkLogStore.getInstance(getApplicationContext());

        // This runs before initViews. Any click it triggers is delayed, so it fires only after the
        // views exist. A recreated screen has handled its intent already.
        if (savedInstanceState == null)
            handleIntent(getIntent());

        initViews();

        RateDialog.getInstance().showRateDialog(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Here the screen already exists, so the views the delayed drink click uses are in place.
        handleIntent(intent);
        super.onNewIntent(intent);
    }

    private void handleIntent(Intent intent){
        /** 从通知栏进入 */
        String from = intent.getStringExtra("from");
        String action =  intent.getAction();
        // Either the "drink" action or a "tip" value in the "from" extra counts as a drink
        // request. The isEmpty checks let a missing action or extra fall through without calling
        // equals on null.
        if((!TextUtils.isEmpty(action) && action.equals("drink")) || (!TextUtils.isEmpty(from) && from.equals("tip") )) {
            // Goes through onClick's drink case, so it logs exactly one cup of the current size,
            // just like a tap.
            DelayUtils.runDelayed(new Runnable() {
                @Override
                public void run() {
                    onClick(findViewById(R.id.btn_drink_water));
                }
            },200);
            // Clears the posted notification by its id. The "notification" action below only
            // clears it and logs nothing.
            NotificationManager notifyMgr = (NotificationManager) getSystemService(Activity.NOTIFICATION_SERVICE);
            notifyMgr.cancel(10086);
        }
        if((!TextUtils.isEmpty(action) && action.equals("notification")) ){
            NotificationManager notifyMgr = (NotificationManager) getSystemService(Activity.NOTIFICATION_SERVICE);
            notifyMgr.cancel(10086);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Update main displays
        updateStats();

        // Recomputed on every resume, because reminder times can be changed on other screens.
        updateNextAlarm();
        // Show the guide mask once
        if(!ConfigPrefs.requireInstance().isMask())
        {
            // The flag is committed before the delayed block runs, so the mask is set up on at
            // most one resume, even if the screen resumes again within the delay.
            ConfigPrefs.requireInstance().prefs.edit().putInt("Mask", 1).commit();
            // Waits 500 ms so that layout has placed drinkWaterButton before getLocationInWindow
            // reads its position.
            DelayUtils.runDelayed(new Runnable() {
                @Override
                public void run() {
                    maskLayout.setVisibility(View.VISIBLE);
                    // The overlay's drink button reuses this activity's onClick and shares the
                    // drink case with the real button.
                    ImageView drinkbtn = (ImageView) findViewById(R.id.drinkbutton);
                    drinkbtn.setOnClickListener(MainActivity.this);
                    RelativeLayout.LayoutParams  para = (RelativeLayout.LayoutParams)drinkbtn.getLayoutParams();
                    int[] location = new int[2];
                    drinkWaterButton.getLocationInWindow(location);
                    int statusBarHeight = 0 ;//获取状态栏高度
                    // Looks up the platform's status_bar_height dimension. If it is absent, the
                    // height stays 0 and nothing is subtracted.
                    int resourceId = getApplicationContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
                    if (resourceId > 0)
                    {
                        statusBarHeight = getApplicationContext().getResources().getDimensionPixelSize(resourceId);
                    }
                    para.topMargin = location[1]-DensityUtil.dpToPx(MainActivity.this,23);
                    // The margin ends up as the button's window y minus the status bar height. For
                    // example, y 1300 px with a 72 px bar gives 1228.
                    para.topMargin = location[1]-statusBarHeight;
                    drinkbtn.setLayoutParams(para);

                    final RelativeLayout startDrink = (RelativeLayout) findViewById(R.id.start_drink);
                    RelativeLayout.LayoutParams  startDrinkPara = (RelativeLayout.LayoutParams)startDrink.getLayoutParams();
                    // The hint panel is placed 108 dp above the overlay button.
                    startDrinkPara.topMargin = para.topMargin-DensityUtil.dpToPx(MainActivity.this,108);
                    startDrink.setLayoutParams(startDrinkPara);
                }
            },500);
        }

        // Stores the first start time once; a stored 0 means no time has been recorded yet.
        if(ConfigPrefs.requireInstance().getFirstStartTime() == 0){
            ConfigPrefs config = ConfigPrefs.requireInstance();
            config.prefs.edit().putLong("first_start_time", System.currentTimeMillis()).commit();
        }

        // Built on every resume, but shown only when the result flag equals 1.
        final ResultDialog resultDialog = new ResultDialog(this,getString(R.string.congratualtions),getString(R.string.congratualtions));
        // NextActivity sets result 1 when an edit or delete first brings today's total to the
        // goal. Setting 2 here keeps the dialog from showing again until the flag drops to 0 and
        // then rises to 1 again.
        if( ConfigPrefs.requireInstance().getResult() == 1){
            DelayUtils.runDelayed(new Runnable() {
                @Override
                public void run() {
                    resultDialog.show();
                    ConfigPrefs.requireInstance().setResult(2);
                }
            },300);

        }

        // Today's total as a percent of the goal, truncated, plus a 2 percent base. For example,
        // 500 of 2000 gives 25, which is stored as 27. A finite value needs a nonzero goal.
        waveProgress = sumVolume(DrinkLogStore.getInstance(MainActivity.this).getTodayRecords()) / ConfigPrefs.requireInstance().getDrinkNum() * 100;
        waveProgress = (int) waveProgress + 2;
        waveView.setProgress(waveProgress);
    }

    /**
     * 计算下次提醒的时间，并显示
     */
    private void updateNextAlarm(){
        long nextAlarm = AlertDatabase.getInstance(getApplicationContext()).getNextAlarmTime();
        nextAlarmText.setText(UnitConverter.formatTime(nextAlarm));
    }

    /**
     * Handle View and screen initialization
     */
    final void initViews() {
        // Wave view stuff
        waveView = (WaveView) findViewById(R.id.main_waveview);
        // Shows the field's starting value until onResume recomputes it from the log.
        waveView.setProgress(waveProgress);

        // Stat displays
        drinkCountView = (RollingTextView) findViewById(R.id.main_tv_drinknum); // current drink num
        // Metric totals are whole numbers, so their digits roll in numeric order. Otherwise the
        // counter uses a one-direction downward strategy with a letter order, as updateStats does
        // for imperial values.
        if(UnitConverter.isMetric()) {
            drinkCountView.setCharStrategy(Strategy.NormalAnimation());
            drinkCountView.addCharOrder("0123456789");
        }
        else{
            drinkCountView.setCharStrategy(Strategy.SameDirectionAnimation(Direction.SCROLL_DOWN));
            drinkCountView.addCharOrder("abcdefghijklmnopqrstuvwxyz");
        }
        // The 1500 ms duration matches the wave animator in onClick, so the count and the wave
        // finish together.
        drinkCountView.setAnimationDuration(1500L);
        drinkCountView.setAnimationInterpolator(new AccelerateDecelerateInterpolator());

        unitText = (TextView) findViewById(R.id.main_tv_unit);

        fromText = (TextView) findViewById(R.id.main_tv_from);

        volumeText = (TextView) findViewById(R.id.main_tv_vol);

        addWaterText = (TextView) findViewById(R.id.main_tv_add_water);

        changeBottleButton = (Button) findViewById(R.id.btn_change_bottle);
        drinkButton = (ImageView) findViewById(R.id.drinkbutton);
        maskLayout = (RelativeLayout) findViewById(R.id.mask);
        // Fonts
        righteousFont = Typeface.createFromAsset(getAssets(), "righteous.ttf");
        futuraFont = Typeface.createFromAsset(getAssets(), "futura.ttf");

        drinkCountView.setTypeface(righteousFont);
        unitText.setTypeface(righteousFont);
        fromText.setTypeface(futuraFont);
        volumeText.setTypeface(righteousFont);
        addWaterText.setTypeface(righteousFont);
        // Drink water button
        drinkWaterButton = (Button) findViewById(R.id.btn_drink_water);
        drinkWaterButton.setOnClickListener(this);

        // Drink log button
        drinkLogButton = (Button) findViewById(R.id.btn_drink_log);
        drinkLogButton.setOnClickListener(this);

        changeBottleButton.setOnClickListener(this);

        // History layout button
        historyLayout = (LinearLayout) findViewById(R.id.main_tv_history);
        historyLayout.setOnClickListener(this);

        upButton = (ImageView) findViewById(R.id. up);
        upButton.setOnClickListener(this);

        settingsButton = (ImageView) findViewById(R.id.btn_settings);
        settingsButton.setOnClickListener(this);
        // The mask takes its own taps, so tapping anywhere on it dismisses it.
        maskLayout.setOnClickListener(this);

        waterArea = (ViewGroup) findViewById(R.id.water_area);

        nextAlarmText = (TextView) findViewById(R.id.main_next_alarm);
        // Needs nextAlarmText assigned on the line above. onResume refreshes this text again
        // later.
        updateNextAlarm();
    }

    /**
     * Refresh main display UI
     */
    final void updateStats() {

        // Metric values are cast to int, which drops fractions. For example, a 250.0 cup shows as
        // 250 followed by the short unit.
        if(UnitConverter.isMetric()) {
            volumeText.setText((int) ConfigPrefs.requireInstance().getNowCupValue() + ConfigPrefs.requireInstance().getVolumeUnitShort());
            addWaterText.setText((int) ConfigPrefs.requireInstance().getNowCupValue() + ConfigPrefs.requireInstance().getVolumeUnitShort());
            boolean alertOpen = true;
            // Scans the text the counter shows now, before the new total is set. If it contains a
            // '.', the downward strategy is used for this change; otherwise the digits roll
            // numerically.
            for(int i=0;i<drinkCountView.getCurrentText().length;i++){
                if(drinkCountView.getCurrentText()[i] == '.'){
                    alertOpen = false;
                }
            }
            if(alertOpen) {
                drinkCountView.setCharStrategy(Strategy.NormalAnimation());
                drinkCountView.addCharOrder("0123456789");
            }
            else{
                drinkCountView.setCharStrategy(Strategy.SameDirectionAnimation(Direction.SCROLL_DOWN));
                drinkCountView.addCharOrder("abcdefghijklmnopqrstuvwxyz");
            }
            // The count is summed from today's records, so a row inserted just before this call is
            // included.
            drinkCountView.setText(""+(int)sumVolume(DrinkLogStore.getInstance(this).getTodayRecords()));
            fromText.setText("from "+(int)ConfigPrefs.requireInstance().getDrinkNum());
        }
        else {
            // Imperial values go through formatVolume instead of an int cast, and they always use
            // the downward strategy.
            volumeText.setText(UnitConverter.formatVolume(ConfigPrefs.requireInstance().getNowCupValue()) + ConfigPrefs.requireInstance().getVolumeUnitShort());
            addWaterText.setText(UnitConverter.formatVolume(ConfigPrefs.requireInstance().getNowCupValue()) + ConfigPrefs.requireInstance().getVolumeUnitShort());
            drinkCountView.setCharStrategy(Strategy.SameDirectionAnimation(Direction.SCROLL_DOWN));
            drinkCountView.addCharOrder("abcdefghijklmnopqrstuvwxyz");
            drinkCountView.setText("" + UnitConverter.formatVolume(sumVolume(DrinkLogStore.getInstance(this).getTodayRecords())));
            fromText.setText("from "+UnitConverter.formatVolume(ConfigPrefs.requireInstance().getDrinkNum()));
        }

        unitText.setText(ConfigPrefs.requireInstance().getVolumeUnitShort());
    }

    @Override
    public void onClick(View v) {
        // Ids that are not listed below fall through and do nothing.
        switch (v.getId()) {
            case R.id.drinkbutton:
            case R.id.btn_drink_water:

                // Calculate and display wave
                DrinkRecord record = new DrinkRecord();
                // amount and cupSize start out equal. NextActivity's edit later copies only amount
                // into its cached record.
                record.amount = ConfigPrefs.requireInstance().getNowCupValue();
                record.cupSize = ConfigPrefs.requireInstance().getNowCupValue();
                record.time = System.currentTimeMillis();

                DbHelper helper = recordStore.dbHelper;
                DebugLog.log(DbHelper.TAG, "ENTRY: " + record.amount);
                // Writes straight through the store's helper to the "log" table, with the columns
                // vol, cupvol and time holding the record's fields.
                SQLiteDatabase db = helper.getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put("vol", record.amount);
                cv.put("cupvol", record.cupSize);
                cv.put("time", record.time);
                db.insert("log", null, cv);

                // The cup's share of the goal as a whole percent. For example, 250 of 2000 gives
                // 12.5, which is truncated to 12.
                final int percent = (int) (ConfigPrefs.requireInstance().getNowCupValue() / ConfigPrefs.requireInstance().getDrinkNum() * 100);

                // Runs after the insert, so the recomputed total is read once the new row is in
                // the table.
                updateStats();

                // Animates a fraction from 0 to 1 over 1500 ms. Each update draws the wave at the
                // base plus that fraction of percent.
                WaveAnimator animator = new WaveAnimator.Builder()
                        .from(0)
                        .to(1)
                        .duration(1500)
                        .target(0)
                        .interpolator(new DecelerateInterpolator())
                        .build();
                animator.listener = new WaveAnimator.OnAnimatorListener() {
                    @Override
                    public void onAnimationUpdate(float currentPercent) {
                        waveView.setProgress(waveProgress + currentPercent * percent);
                    }

                    @Override
                    public void onFinish() {
                        // The rise is added to the base only at the end, so a tap made during the
                        // animation starts its own animation from the earlier base.
                        waveProgress += percent;
                    }
                };
                animator.start();

                //立即显示增加
                final TextView view = addWaterText;
                // Floats the cup label up 150 px in 500 ms. The end listener then snaps it back to
                // rest at full alpha.
                ObjectAnimator animatorUp =  ObjectAnimator.ofFloat(view, "translationY", 0, -150);
                animatorUp.setDuration(500);
                animatorUp.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Float value = (Float)animation.getAnimatedValue();
                        view.setAlpha(1-value/200);
                    }
                });
                animatorUp.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setTranslationY(0);
                        view.setAlpha(1f);
                    }



                });

                // Next, after its own 500 ms delay, the label slides up from 150 px below back to
                // its place over 500 ms.
                ObjectAnimator animatorDown =  ObjectAnimator.ofFloat(view, "translationY", 150, 0);
                animatorDown.setDuration(500);
                animatorDown.setStartDelay(500);
                animatorDown.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Float value = (Float)animation.getAnimatedValue();
                        view.setAlpha(1-(150-value)/200);
                    }
                });
                final AnimatorSet animatorSet = new AnimatorSet();
                // before() chains the two, so the downward part starts only after the upward one
                // ends; the whole sequence takes about 1.5 s.
                animatorSet.play(animatorUp).before(animatorDown);
                animatorSet.start();

                // Logging a drink also dismisses the guide mask if it is still showing.
                if(maskLayout.getVisibility() == View.VISIBLE){
                    maskLayout.setVisibility(View.GONE);
                }

                break;

            case R.id.btn_drink_log:
                openDrinkLog();
                break;

            case R.id.main_tv_history:
                startActivity(new Intent(this, HistoryActivity.class));
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                break;

            case R.id.btn_settings:
                startActivity(new Intent(this, SetActivity.class));
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;

            case R.id.btn_change_bottle:
                // The picker receives the cup list and the current cup value.
                final CupPickerDialog cupDialog = new CupPickerDialog(this,
                        ConfigPrefs.requireInstance().getCupList(),
                        ConfigPrefs.requireInstance().getNowCupValue());
                // Dialog.cancel also dismisses the dialog, so after a selection updateStats runs
                // both in the callback and here. Closing without a choice still refreshes the
                // texts.
                cupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        updateStats();
                    }
                });
                cupDialog.callback = new CupPickerDialog.Callback() {
                    @Override
                    public void onCupSelected(int index) {
                        // Stores the chosen index as the current cup, which later drink taps and
                        // texts read.
                        ConfigPrefs.requireInstance().setNowCup(index);
                        updateStats();
                        cupDialog.cancel();
                    }

                    @Override
                    public void onClose() {
                        cupDialog.cancel();
                    }
                };
                cupDialog.show();
                break;

            // Opens the same screen as the drink log button, but without the record dump.
            case R.id. up:
                startActivity(new Intent(this, NextActivity.class));
                overridePendingTransition(R.anim.slide_form_down, R.anim.slide_to_up);
                break;
            case R.id. mask:
                maskLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Open the drinklog Activity
     */
    private void openDrinkLog() {
        // Writes every stored record's amount and time to the debug log before opening the screen.
        for(DrinkRecord d:recordStore.getRecords()){
            DebugLog.log(MAIN_TAG,"VOL: "+d.amount+"    TIME: "+d.time);
        }

        startActivity(new Intent(this, NextActivity.class));
        overridePendingTransition(R.anim.slide_form_down, R.anim.slide_to_up);
    }

    /**
     * Adds up the amounts; an empty list yields 0.
     */
    private static float sumVolume(List<DrinkRecord> list) {
        float sum = 0;
        for (int i = 0; i < list.size(); i++) {
            sum += list.get(i).amount;
        }
        return sum;
    }
}
