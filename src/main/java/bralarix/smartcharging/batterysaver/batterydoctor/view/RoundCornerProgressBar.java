/*
 * Draws a full-width rounded track, then three rounded segments placed end to end from the left.
 * Each segment's width is its percentage of the view width, and the running start position carries
 * from one segment to the next. The setters store values without clamping. onDraw treats negative
 * values as zero and stops any segment at the right edge.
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
 * A rounded bar on a 0..100 scale with three segments drawn one after another from the left: the
 * progress, the secondary progress and the third progress. The third keeps the track colour.
 */
public class RoundCornerProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float progress;
    private float secondaryProgress;
    private float threeProgress;
    private int progressColor = Color.parseColor("#33B87F");
    private int secondaryProgressColor = Color.parseColor("#FF9900");
    /**
     * Used for the background track and, in onDraw, for the third segment as well.
     */
    private final int trackColor = Color.parseColor("#33FFFFFF");

    public RoundCornerProgressBar(Context context) {
        super(context);
    }

    public RoundCornerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setSecondaryProgress(float secondaryProgress) {
        this.secondaryProgress = secondaryProgress;
        invalidate();
    }

    public void setThreeProgress(float threeProgress) {
        this.threeProgress = threeProgress;
        invalidate();
    }

    public void setProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    public void setSecondaryProgressColor(int color) {
        secondaryProgressColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float radius = getHeight() / 2f;
        rect.set(0, 0, width, getHeight());
        paint.setColor(trackColor);
        // The track covers the whole view first, so the segments are drawn on top of it.
        canvas.drawRoundRect(rect, radius, radius, paint);
        float start = 0;
        float[] segments = {progress, secondaryProgress, threeProgress};
        // Colours line up by index with segments.
        int[] colors = {progressColor, secondaryProgressColor, trackColor};
        for (int i = 0; i < segments.length; i++) {
            // Example: width 200, progress 30 and secondary 20 give segments 0..60 and 60..100. A
            // third of 70 would reach 240 but stops at 200.
            float end = Math.min(width, start + width * Math.max(0, segments[i]) / 100f);
            paint.setColor(colors[i]);
            rect.set(start, 0, end, getHeight());
            // The corner radius is half the height, so every segment has fully rounded ends,
            // including where it meets the previous one.
            canvas.drawRoundRect(rect, radius, radius, paint);
            start = end;
        }
    }
}
