/*
 * Draws one vertical bar with rounded corners that grows up from the bottom of the view. setData
 * stores a target and resets the bar to zero. Each draw pass then raises current_value by a step
 * and posts another invalidate until it reaches target_value, so the bar animates over many
 * frames. A zero target draws only a 20 dp stub at the bottom.
 */
package water.reminder.tracker.columnview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.hsjh.asfi.drink.bxg.R;

import water.reminder.tracker.ui.dialog.DensityUtil;

/**
 * Drawn column chart.
 */
public class Column extends View {
    Paint paint;
    Context context;
    int color;

    /**
     * number which will be set as 100%
     */
    int maxValue = 100;
    int radius = 40;
    /**
     * value which will be display
     */
    int target_value = 0;
    /**
     * value which will incrise to final value.
     */
    int current_value = 0;
    /**
     * padding
     */
    int padding = 20;

    public Column(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        paint = new Paint();
        paint.setAntiAlias(true);

        color = this.context.getResources().getColor(R.color.column);
        paint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (target_value == 0) {
            paint.setTextSize(getWidth() / 2);

            RectF rect1 = new RectF(0
                    , getHeight() - (DensityUtil.dpToPx(context, 20.0F))
                    , getWidth(), getHeight());
            canvas.drawRoundRect(rect1, DensityUtil.dpToPx(context, radius), DensityUtil.dpToPx(context, radius), paint);
        } else {
            // Grow the bar step by step until it reaches the target value
            int step = target_value / 100 + 1;
            // A target of 250 gives step 3: current_value runs 0, 3, ... 246, 249, and then the
            // else branch snaps it to 250.
            if (current_value < target_value - step) {
                current_value += step;
            } else {
                current_value = target_value;
            }

            // Only the zero branch sets paint's text size, to half the view width; until that
            // branch has run, the default size is used here.
            float textHeight = (paint.descent() - paint.ascent());
            float emptyHeight = getHeight() - textHeight - DensityUtil.dpToPx(context, padding) * 2;
            // A current_value equal to maxValue fills the free height; for example, 400 px free
            // and a value of 50 give a 200 px bar.
            float csHeight = emptyHeight / maxValue * current_value;
            RectF rect1 = new RectF(0, getHeight() - csHeight, getWidth(), getHeight());
            canvas.drawRoundRect(rect1, DensityUtil.dpToPx(context, radius), DensityUtil.dpToPx(context, radius), paint);

            if (current_value != target_value) {
                postInvalidate();
            }
        }
    }

    /**
     * Set data
     *
     * @param value value to show
     */
    public final void setData(int value) {
        this.target_value = value;
        current_value = 0;
        maxValue = 100;
        postInvalidate();
    }
}
