/*
 * Stand-in for the outside RollingTextView library: a View that shows a short text and, when the
 * text changes, rolls each changed character through its char order (like a counter wheel).
 * Text size and colour come from android:textSize / android:textColor when the layout sets them.
 */
package com.yy.mobile.rollingtextview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.yy.mobile.rollingtextview.strategy.Direction;
import com.yy.mobile.rollingtextview.strategy.Strategy;

import java.util.ArrayList;
import java.util.List;

public class RollingTextView extends View {
    /** A column with no character (the texts are aligned to the right). */
    private static final char NONE = 0;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> charOrders = new ArrayList<>();
    private Strategy strategy = Strategy.NormalAnimation();
    private long duration = 750L;
    private Interpolator interpolator = new LinearInterpolator();
    private char[] currentText = new char[0];
    /** Per column, the characters it passes through, first to last. */
    private char[][] paths = new char[0][];
    /** Per column, true when it rolls down. */
    private boolean[] down = new boolean[0];
    private float progress = 1f;
    private ValueAnimator animator;

    public RollingTextView(Context context) {
        this(context, null);
    }

    public RollingTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RollingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The attribute ids must be in ascending order for obtainStyledAttributes.
        TypedArray a = context.obtainStyledAttributes(attrs,
                new int[]{android.R.attr.textSize, android.R.attr.textColor}, defStyleAttr, 0);
        // Only text size and colour come from the layout; the library's view also reads other XML
        // attributes, such as android:text and android:gravity, which this stub ignores.
        paint.setTextSize(a.getDimension(0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics())));
        paint.setColor(a.getColor(1, Color.BLACK));
        a.recycle();
    }

    /** Adds a char order; a changed character rolls through the first order holding both its old and new value. */
    public void addCharOrder(CharSequence order) {
        if (!charOrders.contains(order.toString())) {
            charOrders.add(order.toString());
        }
    }

    public void setCharStrategy(Strategy strategy) {
        this.strategy = strategy;
    }

    public void setAnimationDuration(long duration) {
        this.duration = duration;
    }

    public void setAnimationInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        requestLayout();
        invalidate();
    }

    /** The text set last (the target of a running animation). */
    public char[] getCurrentText() {
        return currentText;
    }

    /** Shows the text, rolling each changed character from the old text to it. */
    public void setText(CharSequence text) {
        char[] from = currentText;
        char[] to = text.toString().toCharArray();
        int length = Math.max(from.length, to.length);
        paths = new char[length][];
        down = new boolean[length];
        for (int i = 0; i < length; i++) {
            int fromIndex = i - (length - from.length);
            int toIndex = i - (length - to.length);
            buildPath(i, fromIndex >= 0 ? from[fromIndex] : NONE, toIndex >= 0 ? to[toIndex] : NONE);
        }
        currentText = to;
        if (animator != null) {
            animator.cancel();
        }
        progress = 0f;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
        requestLayout();
        invalidate();
    }

    /** Fills paths[column] and down[column] for a change from one character to another. */
    private void buildPath(int column, char from, char to) {
        down[column] = strategy.sameDirection && strategy.direction == Direction.SCROLL_DOWN;
        if (from == to) {
            paths[column] = new char[]{to};
            return;
        }
        String order = null;
        for (String o : charOrders) {
            if (o.indexOf(from) >= 0 && o.indexOf(to) >= 0) {
                order = o;
                break;
            }
        }
        if (order == null) {
            // Characters outside every order change in one step.
            paths[column] = new char[]{from, to};
            return;
        }
        int n = order.length();
        int start = order.indexOf(from);
        int steps = order.indexOf(to) - start;
        if (strategy.sameDirection) {
            steps = (steps + n) % n;
        } else {
            if (steps > n / 2) {
                steps -= n;
            } else if (steps < -n / 2) {
                steps += n;
            }
            down[column] = steps < 0;
        }
        int sign = steps < 0 ? -1 : 1;
        char[] path = new char[Math.abs(steps) + 1];
        for (int k = 0; k < path.length; k++) {
            path[k] = order.charAt(((start + sign * k) % n + n) % n);
        }
        paths[column] = path;
    }

    private float widthOf(char c) {
        return c == NONE ? 0f : paint.measureText(String.valueOf(c));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float width = 0f;
        for (char[] path : paths) {
            float widest = 0f;
            for (char c : path) {
                widest = Math.max(widest, widthOf(c));
            }
            width += widest;
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        int w = (int) Math.ceil(width) + getPaddingLeft() + getPaddingRight();
        int h = (int) Math.ceil(fm.descent - fm.ascent) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        float baseline = getPaddingTop() - fm.ascent;
        canvas.save();
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getPaddingTop() + lineHeight);
        // Drawing always starts at the left padding, whatever the gravity, while the library's
        // view places the text by android:gravity.
        float x = getPaddingLeft();
        for (int i = 0; i < paths.length; i++) {
            char[] path = paths[i];
            float position = progress * (path.length - 1);
            int k = Math.min((int) position, path.length - 1);
            float fraction = position - k;
            char current = path[k];
            char next = k + 1 < path.length ? path[k + 1] : NONE;
            // Rolling up, the current character leaves upwards and the next comes in from below.
            float direction = down[i] ? 1f : -1f;
            if (current != NONE) {
                canvas.drawText(String.valueOf(current), x, baseline + direction * fraction * lineHeight, paint);
            }
            if (next != NONE && fraction > 0f) {
                canvas.drawText(String.valueOf(next), x, baseline - direction * (1f - fraction) * lineHeight, paint);
            }
            x += widthOf(current) + (widthOf(next) - widthOf(current)) * fraction;
        }
        canvas.restore();
    }
}
