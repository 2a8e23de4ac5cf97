/*
 * Serves as the welcome screen: an animated white wave, a guiding text and a go button with custom
 * asset fonts. Tapping go opens SetInformationActivity, stores day 1 in ConfigPrefs and slides to
 * the left. It then finishes this screen so it is removed from the back stack and back does not
 * return to it.
 */
package water.reminder.tracker.b;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.hsjh.asfi.drink.bxg.R;

import water.reminder.tracker.a.SetInformationActivity;
import water.reminder.tracker.data.ConfigPrefs;
import water.reminder.tracker.ui.WaveAnimator;
import water.reminder.tracker.ui.WaveView;

public class FirstActivity extends AppCompatActivity {
    private Button goButton;
    private TextView guidingLanguageText;
    private WaveView splashWaveView;
    private WaveAnimator waveAnimator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        goButton = (Button) findViewById(R.id.go_button);
        guidingLanguageText = (TextView) findViewById(R.id.Guiding_language);
        splashWaveView = (WaveView) findViewById(R.id.splash_waveview);
        splashWaveView.setWaveColor(Color.parseColor("#ffffffff"), Color.parseColor("#44FFFFFF"));
        waveAnimator = new WaveAnimator(splashWaveView);
        waveAnimator.start();
        // Asset font file names must match the files in assets exactly, spaces included, or
        // createFromAsset fails.
        Typeface futuraFont = Typeface.createFromAsset(getAssets(), "Futura LT Bold.ttf");
        guidingLanguageText.setTypeface(futuraFont);
        Typeface robotoFont = Typeface.createFromAsset(getAssets(), "Roboto-Medium.ttf");
        goButton.setTypeface(robotoFont);
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FirstActivity.this, SetInformationActivity.class);
                startActivity(intent);
                // The day counter is reset to 1 on each tap, after the next screen has been
                // requested.
                ConfigPrefs.requireInstance().setDay(1);
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                // Calling finish() after startActivity() leaves SetInformationActivity as the top
                // screen, with this one gone from the stack.
                finish();
            }
        });
    }
}
