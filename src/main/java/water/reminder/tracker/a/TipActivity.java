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
        if (Build.VERSION.SDK_INT >= 19) {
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
        noDrinkText.setOnClickListener(new TipActivity$1(this));
        notReachDescription.setOnClickListener(new TipActivity$5(this));
        tipText.setOnClickListener(new TipActivity$6(this));
        notReachGoalDialogImage.setOnClickListener(new TipActivity$7(this));
        notReachGoalDialogClose.setOnClickListener(new TipActivity$8(this));
        closeButton.setOnClickListener(new TipActivity$9(this));
        okButton = (Button) findViewById(R.id.ok);
        image.setOnClickListener(new TipActivity$10(this));
        drinkNowButton.setOnClickListener(new TipActivity$11(this));
        okButton.setOnClickListener(new TipActivity$12(this));
        // Both containers must be looked up before their listeners are set and before the
        // visibility switch below uses them.
        tipLayout = (RelativeLayout) findViewById(R.id.tip);
        toDrinkDialog = (LinearLayout) findViewById(R.id.to_drink_dialog);
        tipLayout.setOnClickListener(new TipActivity$2(this));
        notReachGoalDialog.setOnClickListener(new TipActivity$3(this));
        toDrinkDialog.setOnClickListener(new TipActivity$4(this));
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
