/*
 * Rounds the image corners by clipping the canvas to a rounded rectangle of the view size, 12 dp
 * in radius, before the normal image drawing runs.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view whose corners are rounded.
 */
public class RoundImageView extends AppCompatImageView {
    private final Path clip = new Path();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = 12 * getResources().getDisplayMetrics().density;
        // The single Path is reused on every draw, so it is reset to avoid adding rectangles on
        // top of old ones.
        clip.reset();
        clip.addRoundRect(0, 0, getWidth(), getHeight(), radius, radius, Path.Direction.CW);
        // The clip has to be set before super.onDraw, because only drawing done after it is
        // confined.
        canvas.clipPath(clip);
        super.onDraw(canvas);
    }
}
