/*
 * Draws a vertical wheel of text items and turns touch input into a scroll offset. Drags move
 * offset directly through GestureDetector. Flings, taps and releases go through scrollTo, which
 * animates to a whole multiple of itemHeight and reports the item only when it gets there. In loop
 * mode offset has no bounds and indexes wrap with floorMod; otherwise clamp holds offset between
 * the first and last item. A new touch cancels the running animation, and a cancelled animation
 * reports nothing, so the listener only hears about positions the wheel actually rests on.
 */
package water.reminder.tracker.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel of strings. Dragging and flinging scroll it; when it comes to rest it snaps to the nearest
 * item and reports that item's index to the listener. offset is the scroll distance in pixels, so
 * item i sits in the centre when offset is i * itemHeight.
 */
public class LoopView extends View {
    /**
     * Number of rows shown at once: it sets the preferred height and how many rows onDraw paints.
     */
    private static final int VISIBLE_ITEMS = 5;

    /** Wrap around from the last item to the first. */
    public boolean isLoop = true;

    private List<String> items = new ArrayList<>();
    private OnItemSelectedListener listener;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Row pitch in pixels, twice the 18sp text size.
     */
    private final float itemHeight;
    private float offset;
    /**
     * The current settle animation, kept so that a touch or setCurrentPosition can stop it.
     */
    private ValueAnimator animator;
    private final GestureDetector detector;

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics());
        itemHeight = textSize * 2;
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(0xFFAFAFAF);
        centerPaint.set(textPaint);
        centerPaint.setColor(0xFF000000);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops a settle in progress so the finger takes over at the current offset; the
                // cancel also keeps that animation from reporting.
                if (animator != null) {
                    animator.cancel();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dy is the distance since the last scroll event, positive when the finger moves
                // up. Adding it makes the rows follow the finger.
                offset = clamp(offset + dy);
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // Travels as far as an eighth of a second at the release speed, then slows down.
                scrollTo(offset - vy / 8, 600);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Raises the target by the tap's distance from the centre, bringing the tapped row
                // to the middle: with itemHeight 60, a tap 120 px below centre moves on two items.
                scrollTo(offset + e.getY() - getHeight() / 2f, 300);
                return true;
            }
        });
    }

    public void setItems(List<String> items) {
        this.items = items;
        invalidate();
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setCenterTextColor(int color) {
        centerPaint.setColor(color);
        invalidate();
    }

    /** Shows the item at position in the centre without telling the listener. */
    public void setCurrentPosition(int position) {
        if (animator != null) {
            animator.cancel();
        }
        // Sets offset with no animation, so no callback fires; the caller has to keep its own copy
        // of the position.
        offset = position * itemHeight;
        invalidate();
    }

    private float clamp(float value) {
        if (isLoop) {
            return value;
        }
        // Outside loop mode the range is 0 to the last item's offset; with an empty list the upper
        // bound is negative and max gives 0.
        return Math.max(0, Math.min(value, (items.size() - 1) * itemHeight));
    }

    /** Animates to the item nearest target, then reports it. */
    private void scrollTo(float target, long duration) {
        // Rounds to the nearest whole row before clamping: with itemHeight 60, a target of 170
        // becomes 180, which is item 3.
        final float end = clamp(Math.round(target / itemHeight) * itemHeight);
        // Starts from the current offset, so a settle that begins mid-drag continues without a
        // jump.
        animator = ValueAnimator.ofFloat(offset, end);
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // Kept per animator because ValueAnimator calls onAnimationEnd after onAnimationCancel
            // too; this flag keeps a cancelled run from reporting.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && listener != null) {
                    // In loop mode end can be negative or past the list: -60 with itemHeight 60
                    // and 24 items gives -1, which floorMod turns into 23.
                    listener.onItemSelected(Math.floorMod(Math.round(end / itemHeight), items.size()));
                }
            }
        });
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // A drag that ends without a fling still has to settle on an item.
        if (!detector.onTouchEvent(event)
                && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            // On release the detector returns true only when onFling or onSingleTapUp handled the
            // event, so this settle runs only for slow drags and cancels.
            scrollTo(offset, 200);
        }
        // Always returning true keeps the rest of each gesture coming to this view.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height prefers five rows but gives way to an exact or smaller limit from the parent.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (itemHeight * VISIBLE_ITEMS), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items.isEmpty()) {
            return;
        }
        float centerY = getHeight() / 2f;
        float x = getWidth() / 2f;
        // Baseline shift that centres the text vertically on its slot.
        float textShift = -(textPaint.ascent() + textPaint.descent()) / 2;
        // Starts one row above the topmost visible slot. With offset 300 and itemHeight 60, first
        // is 5 - 2 - 1 = 2, and the loop paints rows 2 to 9, covering the part-shown rows at both
        // edges.
        int first = (int) Math.floor(offset / itemHeight) - VISIBLE_ITEMS / 2 - 1;
        for (int i = first; i <= first + VISIBLE_ITEMS + 2; i++) {
            if (!isLoop && (i < 0 || i >= items.size())) {
                continue;
            }
            // Each row sits away from the centre by the gap between its own offset and the current
            // one.
            float y = centerY + i * itemHeight - offset;
            // Only the row within half a row of the centre is drawn with centerPaint.
            boolean center = Math.abs(y - centerY) < itemHeight / 2;
            canvas.drawText(items.get(Math.floorMod(i, items.size())), x, y + textShift,
                    center ? centerPaint : textPaint);
        }
        // These two lines mark the selected band and use the item paint.
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, textPaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, textPaint);
    }
}
