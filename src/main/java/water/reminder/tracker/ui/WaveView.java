/*
 * Paints two filled sine curves on each draw, the translucent back wave first so the opaque front
 * wave covers it. progress sets the mean water line and waveShift sets the phase. Each setter only
 * stores its value and invalidates, leaving all geometry to drawWave, which reuses one Path.
 */
package water.reminder.tracker.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Two sine waves filling the view from the bottom up to the level setProgress gives, in percent
 * (half the view until it gives one).
 * The back wave is drawn half a wavelength ahead of the front one; WaveAnimator moves both by
 * shifting their phase.
 */
public class WaveView extends View {
    private final Paint frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint behindPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float progress = 50;
    private float waveShift;

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWaveColor(0xFF4FC3F7, 0x664FC3F7);
    }

    public void setWaveColor(int frontColor, int behindColor) {
        frontPaint.setColor(frontColor);
        behindPaint.setColor(behindColor);
        invalidate();
    }

    /** Water level in percent of the view's height. */
    public void setProgress(float percent) {
        progress = percent;
        invalidate();
    }

    /** Phase of the waves in wavelengths; 0 and 1 look the same. */
    void setWaveShift(float shift) {
        waveShift = shift;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Adding 0.5 puts the back wave's crests over the front wave's troughs.
        drawWave(canvas, behindPaint, waveShift + 0.5f);
        drawWave(canvas, frontPaint, waveShift);
    }

    private void drawWave(Canvas canvas, Paint paint, float shift) {
        int width = getWidth();
        int height = getHeight();
        // With height 400 and progress 25 the mean line is at y 300, a quarter of the way up; 0
        // puts it at the bottom and 100 at the top.
        float level = height * (1 - progress / 100);
        // Crests rise 3% of the height above the line.
        float amplitude = height * 0.03f;
        path.reset();
        // Starting at the bottom-left corner lets close fill everything below the curve.
        path.moveTo(0, height);
        // One full wavelength spans the width, sampled every 4 px. When the width is not a
        // multiple of 4 the last sample falls short of the edge, and the next lineTo joins it to
        // the bottom-right corner.
        for (int x = 0; x <= width; x += 4) {
            double angle = 2 * Math.PI * ((double) x / width + shift);
            path.lineTo(x, level + amplitude * (float) Math.sin(angle));
        }
        path.lineTo(width, height);
        path.close();
        canvas.drawPath(path, paint);
    }
}
