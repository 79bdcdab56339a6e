/*
 * Draws one round-capped arc inside the view's padding. The progress is taken directly as degrees
 * of sweep, clamped to 0..360, and the colour can be replaced through setBarColor.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A wheel whose bar is an arc of progress degrees (0..360), drawn clockwise from the top.
 */
public class WheelProgressBar extends View {
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public WheelProgressBar(Context context) {
        this(context, null);
    }

    public WheelProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(10 * getResources().getDisplayMetrics().density);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setColor(Color.parseColor("#33B87F"));
    }

    public void setBarColor(int color) {
        barPaint.setColor(color);
        invalidate();
    }

    public void setProgress(int degrees) {
        // Example: 400 is stored as 360 (a full circle) and -10 as 0.
        progress = Math.max(0, Math.min(360, degrees));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = barPaint.getStrokeWidth() / 2;
        // The oval respects the padding on each side and is inset a further half stroke so the 10
        // dp stroke is not clipped.
        oval.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        // -90° is 12 o'clock. For example, progress 90 draws a quarter arc from the top round to 3
        // o'clock.
        canvas.drawArc(oval, -90, progress, false, barPaint);
    }
}
