/*
 * Draws a full grey ring as a track and a round-capped coloured arc over it whose length is the
 * progress fraction of a full turn. setProgress clamps its input to 0..1, and each setter
 * invalidates the view. onDraw refits the oval to the current size on every pass.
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
 * A ring whose arc sweeps clockwise from the top by the progress, a fraction from 0 to 1.
 */
public class CircularProgressBar extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float progress;

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 8 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.parseColor("#33FFFFFF"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.parseColor("#33B87F"));
    }

    public void setProgress(float progress) {
        // Example: 1.3 is stored as 1 (full ring), and -0.2 is stored as 0 (no arc).
        this.progress = Math.max(0, Math.min(1, progress));
        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the stroke width is inset on each side so the ring's outer edge touches the view
        // bounds without being clipped.
        float inset = progressPaint.getStrokeWidth() / 2;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        // -90° is 12 o'clock. For example, progress 0.25 draws a 90° arc from the top to 3
        // o'clock.
        canvas.drawArc(oval, -90, 360 * progress, false, progressPaint);
    }
}
