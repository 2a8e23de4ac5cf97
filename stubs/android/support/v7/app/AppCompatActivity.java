/*
 * Stand-in for the outside appcompat-v7 library: the screens only need a plain Activity.
 */
package android.support.v7.app;

import android.app.Activity;

/**
 * Empty, unlike appcompat's class, which extends FragmentActivity and adds the support action bar.
 */
public class AppCompatActivity extends Activity {
}
