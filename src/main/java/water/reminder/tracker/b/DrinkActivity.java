/*
 * Shows an animated wave screen and, when it closes, updates the stored daily-goal streak counter.
 * onCreate starts a WaveAnimator on the white wave view and applies the Futura asset font to the
 * four texts. The back image and any other call of finish() run the streak update. That update
 * compares today's summed drink amounts with the goal in ConfigPrefs and either adds one to the
 * result or sets it to zero.
 */
package water.reminder.tracker.b;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.hsjh.asfi.drink.bxg.R;

import java.util.List;

import water.reminder.tracker.data.ConfigPrefs;
import water.reminder.tracker.data.DrinkLogStore;
import water.reminder.tracker.data.DrinkRecord;
import water.reminder.tracker.ui.WaveAnimator;
import water.reminder.tracker.ui.WaveView;

public class DrinkActivity extends AppCompatActivity {
    private WaveView waveView;
    private WaveAnimator waveAnimator;
    private ImageView backButton;
    private TextView titleText;
    private TextView keepText;
    private TextView niceText;
    private TextView waterText;
    private Typeface futuraFont;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drink);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        waveView = (WaveView) findViewById(R.id.drink_waveview);
        backButton = (ImageView) findViewById(R.id.back);
        titleText = (TextView) findViewById(R.id.title);
        keepText = (TextView) findViewById(R.id.text_keep);
        niceText = (TextView) findViewById(R.id.text_nice);
        waterText = (TextView) findViewById(R.id.text_water);
        // The first color is opaque white and the second is white with alpha 0x44, so the wave is
        // drawn as a solid layer over a translucent one.
        waveView.setWaveColor(Color.parseColor("#ffffffff"), Color.parseColor("#44FFFFFF"));
        waveAnimator = new WaveAnimator(waveView);
        waveAnimator.start();
        futuraFont = Typeface.createFromAsset(getAssets(), "futura.ttf");
        titleText.setTypeface(futuraFont);
        keepText.setTypeface(futuraFont);
        waterText.setTypeface(futuraFont);
        niceText.setTypeface(futuraFont);

        // Back goes through finish(), so leaving this way also updates the streak.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void finish() {
        // super.finish() runs first, but the rest of the method still completes before the
        // activity is torn down. Each call of finish() applies the update once, so two calls in
        // one day add two.
        super.finish();
        // Sums today's records. For example, with a goal of 2000 and records of
        // 500 + 800 + 900 = 2200, a result of 3 becomes 4. A total of 1900 resets it to 0.
        int result = ConfigPrefs.requireInstance().getResult();
        List<DrinkRecord> records = DrinkLogStore.getInstance(DrinkActivity.this).getTodayRecords();
        // Amounts are summed as a float and compared directly with the goal. A total equal to the
        // goal counts as reached.
        float total = 0;
        for (int i = 0; i < records.size(); i++) {
            total += records.get(i).amount;
        }
        // Goal reached extends the streak, otherwise it is reset
        if (total >= ConfigPrefs.requireInstance().getDrinkNum()) {
            ConfigPrefs.requireInstance().setResult(result + 1);
        } else {
            ConfigPrefs.requireInstance().setResult(0);
        }
    }
}
