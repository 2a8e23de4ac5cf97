/*
 * Shows a five-star rating prompt and, after a lower rating, a thank-you dialog. showRateDialog
 * first checks the counters kept in ConfigPrefs and records that it is showing. It then builds the
 * dialog, pulses the stars one after another and lights them yellow in sequence, and only then
 * lets them be tapped. A tap lights the stars up to the chosen one with short delays and closes
 * the prompt. One to four stars lead to showReviewSucceedDialog, while five stars mark the app as
 * rated and open its store page. All timing goes through DelayUtils.runDelayed.
 */
package water.reminder.tracker.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;

import com.hsjh.asfi.drink.bxg.R;

import water.reminder.tracker.AppApplication;
import water.reminder.tracker.data.ConfigPrefs;
import water.reminder.tracker.util.DelayUtils;

public class RateDialog {
    /**
     * Created lazily by getInstance. The class has no instance fields, so one instance serves
     * every caller.
     */
    private static RateDialog instance;
    private static final String logTag = RateDialog.class.getSimpleName();
    private RateDialog() {
    }

    public static RateDialog getInstance() {
        if (instance == null) {
            instance = new RateDialog();
        }
        return instance;
    }


    public final void showRateDialog(final Context context) {
        // Checks in order whether the app is already rated, the prompt was already shown on this
        // day of the year, the first start time was never recorded, or the prompt was shown three
        // times already. Any of these skips the dialog.
        if (ConfigPrefs.getInstance(context).isRated()) {
            return;
        }

        Time time = new Time();
        time.setToNow();
        // Time.yearDay counts from 0 for 1 January. Only this number is saved, so the check
        // compares days of the year without the year.
        int yearDay = time.yearDay;

        if (yearDay == ConfigPrefs.getInstance(context).getShowRateDay()) {
            return;
        }
        if (ConfigPrefs.getInstance(context).getFirstStartTime() == 0) {
            return;
        }

        //一天最多显示一次，一共显示3次
        int showTimes = ConfigPrefs.getInstance(context).getRateTimes();
        if (showTimes >= 3) {
            return;
        }

        // Both counters are saved before the dialog is built, so a prompt closed without a rating
        // still counts. Example: rate_times 2 becomes 3, and later calls return at the check
        // above.
        ConfigPrefs.getInstance(context).setShowRateDay(yearDay);
        ConfigPrefs.getInstance(context).setRateTimes(showTimes + 1);

        // The layout is inflated with no parent because it becomes the window's content after
        // show() below.
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        View view = LayoutInflater.from(context).inflate(R.layout.rate_dialog_layout, null, false);
        ImageView closeButton = (ImageView) view.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        final ImageView starOne = (ImageView) view.findViewById(R.id.star_one);
        final ImageView starTwo = (ImageView) view.findViewById(R.id.star_two);
        final ImageView starThree = (ImageView) view.findViewById(R.id.star_three);
        final ImageView starFour = (ImageView) view.findViewById(R.id.star_four);
        final ImageView starFive = (ImageView) view.findViewById(R.id.star_five);

        // The stars stay disabled, so taps do nothing until the intro animation ends at
        // delayInteractTime.
        starOne.setEnabled(false);
        starTwo.setEnabled(false);
        starThree.setEnabled(false);
        starFour.setEnabled(false);
        starFive.setEnabled(false);

        //1、先清除所有的动画效果
        starOne.clearAnimation();
        starTwo.clearAnimation();
        starThree.clearAnimation();
        starFour.clearAnimation();
        starFive.clearAnimation();

        //2、动画渐入
        starOne.setImageResource(R.mipmap.star_white);
        starTwo.setImageResource(R.mipmap.star_white);
        starThree.setImageResource(R.mipmap.star_white);
        starFour.setImageResource(R.mipmap.star_white);
        starFive.setImageResource(R.mipmap.star_white);

        //动画时间长度
        final int duration = 400;
        //动画时间间隔
        final int durationGap = 200;
        //点亮星星的时间间隔
        final int lightGap = 200;
        // Delay before the first star starts to pulse.
        final int startDelay = 800;

        // Pulse k, from 0 for starOne to 4 for starFive, starts at startDelay + k * durationGap,
        // that is 800, 1000, 1200, 1400 and 1600. Each pulse scales the star to 1.2 about its
        // centre.
        DelayUtils.runDelayed(new Runnable() {
            @Override
            public void run() {
                Animation anim = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                anim.setDuration(duration);
                anim.setFillAfter(true);
                anim.setStartOffset(0);
                starOne.startAnimation(anim);

                // AnimationEndRunnable clears the animation durationGap (200) after it starts,
                // before its 400 duration has run, so the star returns to its normal scale instead
                // of staying enlarged through fillAfter.
                DelayUtils.runDelayed(new AnimationEndRunnable(starOne), durationGap);
            }
        }, startDelay);

        DelayUtils.runDelayed(new Runnable() {
            @Override
            public void run() {
                Animation anim = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                anim.setDuration(duration);
                anim.setFillAfter(true);
                anim.setStartOffset(0);
                starTwo.startAnimation(anim);

                DelayUtils.runDelayed(new AnimationEndRunnable(starTwo), durationGap);
            }
        }, startDelay + durationGap);

        DelayUtils.runDelayed(new Runnable() {
            @Override
            public void run() {
                Animation anim = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                anim.setDuration(duration);
                anim.setFillAfter(true);
                anim.setStartOffset(0);
                starThree.startAnimation(anim);

                DelayUtils.runDelayed(new AnimationEndRunnable(starThree), durationGap);
            }
        }, startDelay + 2 * durationGap);

        DelayUtils.runDelayed(new Runnable() {
            @Override
            public void run() {
                Animation anim = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                anim.setDuration(duration);
                anim.setFillAfter(true);
                anim.setStartOffset(0);
                starFour.startAnimation(anim);

                DelayUtils.runDelayed(new AnimationEndRunnable(starFour), durationGap);
            }
        }, startDelay + 3 * durationGap);

        DelayUtils.runDelayed(new Runnable() {
            @Override
            public void run() {
                Animation anim = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                anim.setDuration(duration);
                anim.setFillAfter(true);
                anim.setStartOffset(0);
                starFive.startAnimation(anim);

                DelayUtils.runDelayed(new AnimationEndRunnable(starFive), durationGap);
            }
        }, startDelay + 4 * durationGap);

        //3、延迟动画点亮
        DelayUtils.runDelayed(new Runnable() {
            @Override
            public void run() {
                // Star k turns yellow at startDelay + duration + lightGap / 2 + k * lightGap: 1300
                // for starOne, then 1500, 1700, 1900 and 2100 for starFive.
                starOne.setImageResource(R.mipmap.star_yellow);
            }
        }, startDelay + duration + lightGap / 2);

        DelayUtils.runDelayed(new Runnable() {
            @Override
            public void run() {
                starTwo.setImageResource(R.mipmap.star_yellow);
            }
        }, startDelay + duration + lightGap / 2 + lightGap);

        DelayUtils.runDelayed(new Runnable() {
            @Override
            public void run() {
                starThree.setImageResource(R.mipmap.star_yellow);
            }
        }, startDelay + duration + lightGap / 2 + 2 * lightGap);

        DelayUtils.runDelayed(new Runnable() {
            @Override
            public void run() {
                starFour.setImageResource(R.mipmap.star_yellow);
            }
        }, startDelay + duration + lightGap / 2 + 3 * lightGap);

        DelayUtils.runDelayed(new Runnable() {
            @Override
            public void run() {
                starFive.setImageResource(R.mipmap.star_yellow);
            }
        }, startDelay + duration + lightGap / 2 + 4 * lightGap);

        //4、延迟事件触发
        final int delayInteractTime = startDelay + duration + lightGap / 2 + 4 * lightGap;
        // delayInteractTime equals the time starFive turns yellow (2100), so taps are enabled just
        // as the last star lights.
        DelayUtils.runDelayed(new Runnable() {
            @Override
            public void run() {
                starOne.setEnabled(true);
                starTwo.setEnabled(true);
                starThree.setEnabled(true);
                starFour.setEnabled(true);
                starFive.setEnabled(true);
            }
        }, delayInteractTime);

        // One star: the thanks dialog opens and the prompt closes at once, with no delay.
        starOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReviewSucceedDialog(context);
                starOne.setImageResource(R.mipmap.star_yellow);
                starTwo.setImageResource(R.mipmap.star_white);
                starThree.setImageResource(R.mipmap.star_white);
                starFour.setImageResource(R.mipmap.star_white);
                starFive.setImageResource(R.mipmap.star_white);
                dialog.dismiss();
            }
        });

        // Two to four stars: higher stars turn white and starOne turns yellow at once. Each next
        // star follows lightGap / 2 (100) later, so two stars finish at 100, three at 200 and four
        // at 300. At that point the thanks dialog opens and the prompt closes.
        starTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                starThree.setImageResource(R.mipmap.star_white);
                starFour.setImageResource(R.mipmap.star_white);
                starFive.setImageResource(R.mipmap.star_white);
                starOne.setImageResource(R.mipmap.star_yellow);

                DelayUtils.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        starTwo.setImageResource(R.mipmap.star_yellow);
                        showReviewSucceedDialog(context);
                        dialog.dismiss();
                    }
                },  lightGap / 2);
            }
        });

        starThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                starFour.setImageResource(R.mipmap.star_white);
                starFive.setImageResource(R.mipmap.star_white);
                starOne.setImageResource(R.mipmap.star_yellow);

                DelayUtils.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        starTwo.setImageResource(R.mipmap.star_yellow);
                    }
                }, lightGap / 2);

                DelayUtils.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        starThree.setImageResource(R.mipmap.star_yellow);
                        showReviewSucceedDialog(context);
                        dialog.dismiss();
                    }
                }, lightGap);
            }
        });

        starFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                starFive.setImageResource(R.mipmap.star_white);
                starOne.setImageResource(R.mipmap.star_yellow);

                DelayUtils.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        starTwo.setImageResource(R.mipmap.star_yellow);
                    }
                }, lightGap / 2);

                DelayUtils.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        starThree.setImageResource(R.mipmap.star_yellow);
                    }
                }, lightGap);

                DelayUtils.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        starFour.setImageResource(R.mipmap.star_yellow);
                        showReviewSucceedDialog(context);
                        dialog.dismiss();
                    }
                }, (int) (lightGap * 1.5));
            }
        });

        // Five stars: the stars fill in at 0, 100, 200, 300 and 400. Only this path sets rated, so
        // lower ratings leave the prompt eligible for its remaining showings.
        starFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                starOne.setImageResource(R.mipmap.star_yellow);

                DelayUtils.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        starTwo.setImageResource(R.mipmap.star_yellow);
                    }
                }, lightGap / 2);

                DelayUtils.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        starThree.setImageResource(R.mipmap.star_yellow);
                    }
                }, lightGap);

                DelayUtils.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        starFour.setImageResource(R.mipmap.star_yellow);
                    }
                }, (int) (lightGap * 1.5));

                DelayUtils.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        starFive.setImageResource(R.mipmap.star_yellow);
                        dialog.dismiss();

                        // rated is written straight into the shared preferences because
                        // ConfigPrefs has no setter for it. isRated then stops every later prompt.
                        ConfigPrefs.getInstance(context).prefs.edit().putBoolean("rated", true).apply();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + AppApplication.instance.getPackageName()));
                        // FLAG_ACTIVITY_NEW_TASK lets the store page open even when context is not
                        // an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }, lightGap * 2);
            }
        });

        // The window is set up after show() because AlertDialog installs its own layout when it is
        // first shown. Setting the content view afterwards replaces that layout with the inflated
        // view.
        Window window = dialog.getWindow();
        dialog.show();
        // A BitmapDrawable with no bitmap draws nothing, which leaves the window background
        // transparent around the custom layout.
        window.setBackgroundDrawable(new BitmapDrawable());
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        // Width is 312 dp converted to pixels; the height keeps the window's existing value.
        int width = DensityUtil.dpToPx(context, 312);
        lp.width = width;
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
        window.setContentView(view);
    }

    /**
     * Inner runnable that stops whatever animation is running on the given view; it is used to end
     * each star pulse.
     */
    private class AnimationEndRunnable implements Runnable {
        private View view;

        AnimationEndRunnable(View view) {
            this.view = view;
        }

        @Override
        public void run() {
            view.clearAnimation();
        }
    }

    /**
     * Thanks dialog shown after a one- to four-star rating. It is set up the same way as the
     * prompt, 297 dp wide with height wrapped to its content, and its OK button closes it.
     */
    public final void showReviewSucceedDialog(final Context context) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.review_succeed, null, false);
        Button okButton = (Button) view.findViewById(R.id.ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Window window = dialog.getWindow();
        dialog.show();
        window.setBackgroundDrawable(new BitmapDrawable());
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = DensityUtil.dpToPx(context, 297);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
        window.setContentView(view);
    }
}
