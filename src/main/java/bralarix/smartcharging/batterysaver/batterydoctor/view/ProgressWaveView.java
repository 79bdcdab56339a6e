/*
 * Draws one flat rectangle from the bottom edge up to the level's share of the height, in a colour
 * that setWaveColor can replace. Each setter invalidates the view.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A battery level gauge: the view fills from the bottom to the level (0..100) in the wave colour.
 */
public class ProgressWaveView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public ProgressWaveView(Context context) {
        super(context);
        paint.setColor(Color.parseColor("#33B87F"));
    }

    public ProgressWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#33B87F"));
    }

    public void setProgress(int progress) {
        // Example: 130 is stored as 100 and -5 as 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setWaveColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: height 200 and progress 30 give top = 200 * 70 / 100 = 140, so the bottom 60 px
        // are filled.
        float top = getHeight() * (100 - progress) / 100f;
        canvas.drawRect(0, top, getWidth(), getHeight(), paint);
    }
}
