/*
 * Draws a 270° stroked arc as a grey track and overlays a coloured arc for the progress, then
 * centres a text label in the view. setProgress clamps its input to the range of the current mode,
 * and every setter invalidates so the next onDraw picks up the change. onDraw recomputes the oval
 * from the current size on each pass, so the gauge follows layout changes with no size callback.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

/**
 * An open arc gauge with its value in the middle. Normally the progress runs 0..100 from the left
 * end and the label is a percentage. With two directions it runs -50..+50 from the top centre and
 * the label is the real value: progress / 50 of the real maximum.
 */
public class ArcProgress extends View {
    /**
     * Angles are clockwise from 3 o'clock, so the arc starts at the lower left (135°), sweeps 270°
     * over the top and ends at the lower right (45°), leaving the gap at the bottom.
     */
    private static final float START = 135f;
    private static final float SWEEP = 270f;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Clamped in setProgress to 0..100, or to -50..+50 in two-direction mode; onDraw uses it for
     * both the arc length and the label.
     */
    private float progress;
    /**
     * Real value the label shows when two-direction progress is +50; the arc never uses it.
     */
    private float realValueMax = 100f;
    private boolean twoDirections;

    public ArcProgress(Context context) {
        this(context, null);
    }

    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        for (Paint paint : new Paint[]{trackPaint, progressPaint}) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(8 * density);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }
        trackPaint.setColor(Color.parseColor("#33FFFFFF"));
        progressPaint.setColor(Color.parseColor("#33B87F"));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(20 * density);
    }

    public void setProgress(float progress) {
        // The clamp uses the mode in force at the time of the call, so setTwoDirections should
        // come first. For example, -20 becomes 0 in normal mode but stays -20 in two-direction
        // mode.
        this.progress = twoDirections ? Math.max(-50, Math.min(50, progress)) : Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setRealValueMax(float realValueMax) {
        this.realValueMax = realValueMax;
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        invalidate();
    }

    public void setTwoDirections(boolean twoDirections) {
        this.twoDirections = twoDirections;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by half the stroke width keeps the thick stroke inside the view bounds instead
        // of clipping at the edges.
        float inset = trackPaint.getStrokeWidth() / 2;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(oval, START, SWEEP, false, trackPaint);
        String label;
        if (twoDirections) {
            // The arc starts at 270° (top centre), and a negative sweep draws it
            // counter-clockwise. For example, progress 25 sweeps 270*25/100 = 67.5° to the right,
            // while -50 sweeps -135° and ends exactly at the left end (135°).
            canvas.drawArc(oval, 270f, SWEEP * progress / 100f, false, progressPaint);
            // Example: progress 25 with realValueMax 80 gives 25/50*80 = 40, shown as "40" with no
            // percent sign.
            label = String.format(Locale.getDefault(), "%d", Math.round(progress / 50f * realValueMax));
        } else {
            canvas.drawArc(oval, START, SWEEP * progress / 100f, false, progressPaint);
            // Example: progress 72.6 rounds to 73, and the doubled percent sign in the pattern
            // prints a literal "%", giving "73%".
            label = String.format(Locale.getDefault(), "%d%%", Math.round(progress));
        }
        // Ascent is negative and descent positive, so subtracting their half-sum moves the
        // baseline down until the glyphs are centred vertically on the view's middle.
        canvas.drawText(label, getWidth() / 2f, getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }
}
