package water.reminder.tracker.a;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hsjh.asfi.drink.bxg.R;

import water.reminder.tracker.b.MainActivity;

/**
 * Overlay screen showing exactly one of two dialogs: the to-drink dialog or the not-reach-goal
 * dialog. The "run" extra chooses which one.
 */
public class TipActivity extends Activity {
    private ImageView image;
    private RelativeLayout tipLayout;
    private LinearLayout toDrinkDialog;
    private RelativeLayout notReachGoalDialog;
    private Button okButton;
    private Button drinkNowButton;
    private ImageView closeButton;
    private ImageView notReachGoalDialogImage;
    private ImageView notReachGoalDialogClose;
    private TextView notReachDescription;
    private TextView tipText;
    private CheckBox checkBox;
    private TextView noDrinkText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tip);
        // FLAG_TRANSLUCENT_STATUS exists only from API 19, so older versions keep an opaque status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        checkBox = (CheckBox) findViewById(R.id.checkbox);
        image = (ImageView) findViewById(R.id.image);
        closeButton = (ImageView) findViewById(R.id.close);
        drinkNowButton = (Button) findViewById(R.id.drink_now);
        notReachGoalDialogImage = (ImageView) findViewById(R.id.not_reach_goal_dialog_image);
        notReachGoalDialogClose = (ImageView) findViewById(R.id.not_reach_goal_dialog_close);
        notReachGoalDialog = (RelativeLayout) findViewById(R.id.not_reach_goal_dialog);
        notReachDescription = (TextView) findViewById(R.id.not_reach_goal_dialog_description);
        noDrinkText = (TextView) findViewById(R.id.text11);
        tipText = (TextView) findViewById(R.id.text12);
        // The "no drink" text of the to-drink dialog closes the tip screen.
        noDrinkText.setOnClickListener(v -> finish());
        // Taps on the texts and pictures of the dialogs are consumed; the dialog stays.
        notReachDescription.setOnClickListener(v -> { });
        tipText.setOnClickListener(v -> { });
        notReachGoalDialogImage.setOnClickListener(v -> { });
        // The close buttons of both dialogs close the tip screen.
        notReachGoalDialogClose.setOnClickListener(v -> finish());
        closeButton.setOnClickListener(v -> finish());
        okButton = (Button) findViewById(R.id.ok);
        image.setOnClickListener(v -> { });
        // Drink now opens the main screen, which logs one drink for "from" = "tip", and closes the
        // tip screen.
        drinkNowButton.setOnClickListener(v -> {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("from", "tip");
            startActivity(intent);
            finish();
        });
        // OK of the not-reach-goal dialog closes the tip screen.
        okButton.setOnClickListener(v -> finish());
        // Both containers must be looked up before their listeners are set and before the
        // visibility switch below uses them.
        tipLayout = (RelativeLayout) findViewById(R.id.tip);
        toDrinkDialog = (LinearLayout) findViewById(R.id.to_drink_dialog);
        // A tap on the backdrop around the dialogs closes the tip screen. Taps inside either dialog
        // box are consumed, so they do not reach the backdrop.
        tipLayout.setOnClickListener(v -> finish());
        notReachGoalDialog.setOnClickListener(v -> { });
        toDrinkDialog.setOnClickListener(v -> { });
        Intent i = getIntent();
        // Only the exact value "run" shows the to-drink dialog. Any other value, such as the
        // "last" sent by AboutActivity, shows the not-reach-goal dialog. Both launchers in
        // AboutActivity put this extra.
        if (i.getStringExtra("run").equals("run")) {
            toDrinkDialog.setVisibility(View.VISIBLE);
            notReachGoalDialog.setVisibility(View.GONE);
        } else {
            toDrinkDialog.setVisibility(View.GONE);
            notReachGoalDialog.setVisibility(View.VISIBLE);
        }
    }
}
