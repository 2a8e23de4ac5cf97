/*
 * Runs at launch: asks for privacy consent, then either starts first-run setup or forwards to the
 * main screen. Consent is kept in the "cf" preferences under "agree". Until it is true, every
 * launch shows a dialog with links to the terms and the policy; the left button finishes this
 * screen and the right one records agreement. Separately, the ConfigPrefs day counter picks the
 * path. At 0 the start button seeds default cups and 8:00–22:00 reminders and opens
 * SetInformationActivity; otherwise the button is hidden and MainActivity opens after a delay.
 * Both paths raise the counter.
 */
package water.reminder.tracker.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.net.Uri;

import com.hsjh.asfi.drink.bxg.R;

import java.util.ArrayList;
import java.util.List;

import water.reminder.tracker.data.AlertDatabase;
import water.reminder.tracker.data.AlertRecord;
import water.reminder.tracker.data.ConfigPrefs;
import water.reminder.tracker.b.MainActivity;
import water.reminder.tracker.util.DelayUtils;
import water.reminder.tracker.ui.dialog.UnitConverter;

public class SplashActivity extends AppCompatActivity {

    private Button startButton;         // 开始按钮
    private TextView drinkText;         // 显示的文字
    private Typeface fontTypeface;      // 字体
    /**
     * Screen density, cached for the whole process and read from the display only while it is
     * still 0.
     */
    private static float density = 0f;
    AlertDialog privacyDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash1);
        drinkText = findViewById(R.id.text_drink);
        startButton = findViewById(R.id.start);
        fontTypeface = Typeface.createFromAsset(getAssets(),"futura.ttf");
        drinkText.setTypeface(fontTypeface);

        SharedPreferences sharedPre = getSharedPreferences("cf", MODE_PRIVATE);
        boolean flag = sharedPre.getBoolean("agree", false);

        if (false == flag) {
            if (privacyDialog != null) {
                privacyDialog.dismiss();
            }
            // Disagreeing finishes this activity without saving anything, so the dialog comes back
            // on the next launch.
            DialogInterface.OnClickListener leftlistener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }

            };
            DialogInterface.OnClickListener rightlistener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    privacyDialog.dismiss();
                }

            };
            // The dialog uses a custom layout. Its two text buttons call these listeners by hand
            // and then cancel the dialog.
            privacyDialog = new AlertDialog.Builder(SplashActivity.this).create();
            LayoutInflater inflater = LayoutInflater.from(SplashActivity.this);
            View rootView = inflater.inflate(R.layout.cn_privacy_service_dialog_layout, null, false);
            TextView leftbtn = rootView
                    .findViewById(R.id.not_used_btn);
            TextView rightbtn = rootView.findViewById(R.id.agree_btn);
            TextView suggesttext = rootView.findViewById(R.id.description);
            Spanned spanned = Html.fromHtml(getResources().getString(R.string.cn_privacy_policy_terms_of_service_description));
            SpannableString spannable = new SpannableString(spanned);
            String content = spannable.toString();
            // The description string must contain this marker, because both link spans are placed
            // from its index. A missing marker gives -1, and setSpan then throws.
            int startIndex1 = content.indexOf("《服务条款》");

            // The first link covers the six characters starting at the marker and opens the
            // R.string.tos address with a VIEW intent. Exceptions, such as no app handling the
            // intent, are caught and printed.
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(getString(R.string.tos));
                        intent.setData(content_url);
                        SplashActivity.this.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            }, startIndex1, startIndex1 + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The second link spans marker+7 to marker+13, so the policy name must follow the
            // marker after exactly one character. It opens the R.string.pp address.
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(getString(R.string.pp));
                        intent.setData(content_url);
                        SplashActivity.this.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            }, startIndex1 + 7, startIndex1 + 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            suggesttext.setText(spannable);
            // LinkMovementMethod lets taps on the text reach the spans' onClick.
            suggesttext.setMovementMethod(LinkMovementMethod.getInstance());
            leftbtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    leftlistener.onClick(privacyDialog, 0);
                    privacyDialog.cancel();
                }

            });
            rightbtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Agreement is written with apply, an asynchronous commit, and from then on
                    // the "agree" check skips the dialog.
                    rightlistener.onClick(privacyDialog, 1);
                    privacyDialog.cancel();
                    SharedPreferences.Editor editor = sharedPre.edit();
                    editor.putBoolean("agree", true);
                    editor.apply();
                }

            });

            privacyDialog.setView(rootView);
            // Neither outside touches nor the back key close the dialog, so the user must pick a
            // button.
            privacyDialog.setCanceledOnTouchOutside(false);
            privacyDialog.setCancelable(false);
            Window window = privacyDialog.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            if (0 == density) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                display.getMetrics(displayMetrics);
                density = displayMetrics.density;
            }
            // 280 dp converted to pixels with rounding; at density 2.75 that is 280 × 2.75 + 0.5 =
            // 770.5, truncated to 770.
            layoutParams.width = (int) (280 * density  + 0.5f);
            window.setGravity(Gravity.CENTER);
            // Replaces the window's default background with an empty bitmap drawable so only the
            // layout draws.
            window.setBackgroundDrawable(new BitmapDrawable());
            window.setAttributes(layoutParams);
            // The dialog is not shown if the activity is already finishing.
            if (!isFinishing()) {
                privacyDialog.show();
            }
        }


        // A day count of 0 sends the user to setup. On this path the counter is raised only when
        // the start button is pressed.
        if(ConfigPrefs.requireInstance().getDay()==0){//第一次
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The setup screen is started first, and the defaults are stored afterwards in
                    // the same click: five cup sizes and reminders for 8:00 to 22:00. Those times
                    // match SetInformationActivity's window defaults.
                    Intent intent = new Intent(SplashActivity.this, SetInformationActivity.class);
                    SplashActivity.this.startActivity(intent);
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
                    AlertDatabase.getInstance(getApplicationContext());
                    List<AlertRecord> list = AlertDatabase.getRecords(8, 0, 22, 0);
                    for (AlertRecord record : list) {
                        AlertDatabase
                                .getInstance(getApplicationContext())
                                .insert(record);
                    }

                    // After this increment, later launches take the delayed path instead.
                    ConfigPrefs.requireInstance().setDay(ConfigPrefs.requireInstance().getDay()+1);
                    overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    SplashActivity.this.finish();
                }
            });
        }
        else {// 除了第一天之外的天数
            startButton.setVisibility(View.GONE);
            // Later launches hide the button and move to the main screen after 2000 ms, unless the
            // screen was closed before then.
            DelayUtils.runDelayed(new DelayUtils.DelayCallback() {
                @Override
                public void callback() {
                    if (!isFinishing())
                        startMainActivity();
                }
            }, 2000);

            // The counter is raised immediately, before the delayed callback runs.
            ConfigPrefs.requireInstance().setDay(ConfigPrefs.requireInstance().getDay()+1);
        }
    }

    /**
     * Opens the main screen with the slide transition and finishes this one, so back does not
     * return to the splash.
     */
    private void startMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        finish();
    }

}
