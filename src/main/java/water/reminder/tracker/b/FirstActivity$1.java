package water.reminder.tracker.b;

import android.content.Intent;
import android.view.View;

import com.hsjh.asfi.drink.bxg.R;

import water.reminder.tracker.a.SetInformationActivity;
import water.reminder.tracker.data.ConfigPrefs;

/**
 * Go button listener. It holds the splash activity so it can start the next screen and close this
 * one.
 */
final class FirstActivity$1 implements View.OnClickListener {
   final FirstActivity activity;

   FirstActivity$1(FirstActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View v) {
      Intent intent = new Intent(this.activity, SetInformationActivity.class);
      this.activity.startActivity(intent);
      // The day counter is set to 1 on every Go press.
      ConfigPrefs.requireInstance().setDay(1);
      // The transition must follow startActivity. finish() removes the splash screen, so back does
      // not return to it.
      this.activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
      this.activity.finish();
   }
}
