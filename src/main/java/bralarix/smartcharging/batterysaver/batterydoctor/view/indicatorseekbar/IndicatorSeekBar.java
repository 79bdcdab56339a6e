/*
 * Extends the platform seek bar with a text label drawn above the thumb, and sends seek events
 * through the package's own listener types. The constructor installs an internal SeekBar listener
 * that wraps each change in a SeekParams and passes it to the OnSeekChangeListener. The
 * constructor also enlarges the top padding so the label has room. onDraw draws the normal bar,
 * then places the label at the thumb's horizontal position.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.view.indicatorseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A seek bar from 0 to its maximum (100 unless set) that shows its value above the thumb, written
 * with the indicator format ("${PROGRESS}" stands for the value), and reports each change to its
 * listener.
 */
public class IndicatorSeekBar extends AppCompatSeekBar {
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * With the default format the label is just the number.
     */
    private String indicatorFormat = "${PROGRESS}";
    private OnSeekChangeListener listener;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        // scaledDensity follows the user's font-size setting, so the label scales like sp text.
        labelPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        // The top padding is raised to at least 1.5 times the label size to make space above the
        // track. For example, a 24 px label needs 36 px of top padding.
        setPadding(getPaddingLeft(), Math.max(getPaddingTop(), (int) (labelPaint.getTextSize() * 1.5f)),
                getPaddingRight(), getPaddingBottom());
        // This internal bridge is the base class's only listener; calling
        // setOnSeekBarChangeListener on this view would replace it and stop the
        // OnSeekChangeListener callbacks.
        super.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) listener.onSeeking(new SeekParams(IndicatorSeekBar.this, progress, fromUser));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) listener.onStartTrackingTouch(IndicatorSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) listener.onStopTrackingTouch(IndicatorSeekBar.this);
            }
        });
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    public void setProgress(float progress) {
        // Rounds to the nearest integer. For example, 49.5 becomes 50 and 49.4 becomes 49.
        setProgress(Math.round(progress));
    }

    public void setMax(float max) {
        setMax(Math.round(max));
    }

    public void setTypeface(Typeface typeface) {
        labelPaint.setTypeface(typeface);
        invalidate();
    }

    public void setIndicatorTextFormat(String format) {
        indicatorFormat = format;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int track = getWidth() - getPaddingLeft() - getPaddingRight();
        // The thumb position is the padding plus the progress share of the track. For example, a
        // track of 300 with progress 25 and max 100 gives paddingLeft + 75. A max of 0 puts the
        // label at the left padding.
        float x = getPaddingLeft() + (getMax() > 0 ? track * getProgress() / (float) getMax() : 0);
        // Every "${PROGRESS}" in the format is replaced by the integer progress. The baseline at y
        // = text size keeps the label inside the enlarged top padding.
        canvas.drawText(indicatorFormat.replace("${PROGRESS}", String.valueOf(getProgress())), x, labelPaint.getTextSize(), labelPaint);
    }
}
