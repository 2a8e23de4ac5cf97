/*
 * Wraps a ValueAnimator and forwards its update and end events to the public listener field. The
 * field is read on every event, so it can be set or replaced after construction. The WaveView
 * constructor builds a 0-to-1, two-second, endlessly repeating run and installs a listener that
 * passes each value to setWaveShift. Builder makes any other run, which needs listener set before
 * or during play. Nothing moves until start is called.
 */
package water.reminder.tracker.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;

/**
 * Animates a value from one number to another and hands each step to listener. Built from a
 * WaveView, it runs without end and moves that view's waves.
 */
public class WaveAnimator {
    public OnAnimatorListener listener;
    private final ValueAnimator animator;

    /** Keeps the waves of view moving, one wavelength every two seconds. */
    public WaveAnimator(final WaveView view) {
        // INFINITE makes the value climb from 0 to 1 over and over; because phase 0 and 1 look the
        // same, the waves move without a jump at each restart.
        this(new Builder().from(0).to(1).duration(2000).target(ValueAnimator.INFINITE));
        // Set after the delegated constructor; no events arrive before start, so none are missed.
        listener = new OnAnimatorListener() {
            @Override
            public void onAnimationUpdate(float value) {
                view.setWaveShift(value);
            }

            @Override
            public void onFinish() {
            }
        };
    }

    private WaveAnimator(Builder builder) {
        animator = ValueAnimator.ofFloat(builder.from, builder.to);
        animator.setDuration(builder.duration);
        // Builder.target is the repeat count, so its default of 0 plays the animation once.
        animator.setRepeatCount(builder.target);
        // A null interpolator makes the animation linear.
        animator.setInterpolator(builder.interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (listener != null) {
                    // The animated value is a Float because ofFloat built the animator.
                    listener.onAnimationUpdate((Float) animation.getAnimatedValue());
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // An INFINITE run never ends on its own, which is why the WaveView constructor's
                // onFinish is empty.
                if (listener != null) {
                    listener.onFinish();
                }
            }
        });
    }

    public void start() {
        animator.start();
    }

    public interface OnAnimatorListener {
        void onAnimationUpdate(float value);

        void onFinish();
    }

    public static class Builder {
        private float from;
        private float to;
        private long duration;
        private int target;
        private TimeInterpolator interpolator;

        public Builder from(float from) {
            this.from = from;
            return this;
        }

        public Builder to(float to) {
            this.to = to;
            return this;
        }

        public Builder duration(long duration) {
            this.duration = duration;
            return this;
        }

        /** How many times the animation runs again after the first; 0 plays it once. */
        public Builder target(int repeatCount) {
            this.target = repeatCount;
            return this;
        }

        public Builder interpolator(TimeInterpolator interpolator) {
            this.interpolator = interpolator;
            return this;
        }

        /**
         * Unset fields stay 0 or null: duration 0, a single play and a linear interpolator.
         */
        public WaveAnimator build() {
            return new WaveAnimator(this);
        }
    }
}
