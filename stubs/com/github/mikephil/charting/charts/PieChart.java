// Stand-in for MPAndroidChart's pie chart (not served here): draws the slices in their colours from
// the rotation angle, the hole and its ring, and on a tap reports the slice under the finger to
// the listener (the selected slice moves out by the set's selection shift). No spinning.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

public class PieChart extends Chart<PieData> {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float[] extraOffsets = {0, 0, 0, 0};
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private float holeRadius = 50f;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private float transparentCircleRadius = 55f;
    private float rotationAngle = 270f;
    private boolean highlightPerTap = true;
    private int selected = -1;
    private OnChartValueSelectedListener listener;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Values are drawn as shares of the whole; this stand-in draws no value texts. */
    public void setUsePercentValues(boolean enabled) {
    }

    /** Extra margins in dp: left, top, right, bottom. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets = new float[]{left, top, right, bottom};
    }

    /** The pie does not spin in this stand-in. */
    public void setDragDecelerationFrictionCoef(float coefficient) {
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    /** Hole radius in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    /** Radius of the ring around the hole, in percent of the pie's radius. */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    /** This stand-in draws no centre text. */
    public void setDrawCenterText(boolean enabled) {
    }

    /** This stand-in draws no entry labels. */
    public void setDrawEntryLabels(boolean enabled) {
    }

    /** Where the first slice starts, in degrees clockwise from three o'clock. */
    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    /** The pie does not spin in this stand-in. */
    public void setRotationEnabled(boolean enabled) {
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    /** Selects the slice whose x is the first highlight's; null or empty clears the selection. */
    public void highlightValues(Highlight[] highlights) {
        selected = -1;
        if (highlights != null && highlights.length > 0 && !isEmpty()) {
            List<PieEntry> entries = data.getDataSets().get(0).getEntries();
            for (int i = 0; i < entries.size(); i++) {
                if (entries.get(i).getX() == highlights[0].getX()) selected = i;
            }
        }
        invalidate();
    }

    private float total(List<PieEntry> entries) {
        float sum = 0;
        for (PieEntry e : entries) sum += e.getY();
        return sum;
    }

    private RectF pieBounds() {
        float l = extraOffsets[0] * density, t = extraOffsets[1] * density;
        float w = getWidth() - l - extraOffsets[2] * density, h = getHeight() - t - extraOffsets[3] * density;
        float shift = data.getDataSets().get(0).getSelectionShift() * density;
        float r = Math.max(0, Math.min(w, h) / 2 - shift);
        return new RectF(l + w / 2 - r, t + h / 2 - r, l + w / 2 + r, t + h / 2 + r);
    }

    @Override
    protected void drawData(Canvas canvas) {
        PieDataSet set = data.getDataSets().get(0);
        List<PieEntry> entries = set.getEntries();
        float sum = total(entries);
        RectF pie = pieBounds();
        float r = pie.width() / 2;
        float gap = set.getSliceSpace() * density / Math.max(r, 1) * (float) (180 / Math.PI);
        float angle = rotationAngle;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < entries.size(); i++) {
            float sweep = sum > 0 ? entries.get(i).getY() / sum * 360f * phaseY : 0;
            RectF oval = new RectF(pie);
            if (i == selected) oval.inset(-set.getSelectionShift() * density, -set.getSelectionShift() * density);
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle + gap / 2, Math.max(0, sweep - gap), true, paint);
            angle += sweep;
        }
        if (drawHole) {
            paint.setColor(transparentCircleColor);
            paint.setAlpha(transparentCircleAlpha);
            canvas.drawCircle(pie.centerX(), pie.centerY(), r * transparentCircleRadius / 100f, paint);
            paint.setColor(holeColor);
            canvas.drawCircle(pie.centerX(), pie.centerY(), r * holeRadius / 100f, paint);
        }
    }

    /** The slice under (x, y), or -1 off the pie or inside the hole. */
    private int sliceAt(float x, float y) {
        if (isEmpty()) return -1;
        RectF pie = pieBounds();
        float dx = x - pie.centerX(), dy = y - pie.centerY();
        double distance = Math.hypot(dx, dy), r = pie.width() / 2;
        if (distance > r || (drawHole && distance < r * holeRadius / 100f)) return -1;
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        angle = ((angle - rotationAngle) % 360 + 360) % 360;
        List<PieEntry> entries = data.getDataSets().get(0).getEntries();
        float sum = total(entries), start = 0;
        for (int i = 0; i < entries.size(); i++) {
            start += entries.get(i).getY() / sum * 360f;
            if (angle < start) return i;
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || !highlightPerTap) return false;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int slice = sliceAt(event.getX(), event.getY());
            selected = slice == selected ? -1 : slice;
            invalidate();
            if (listener != null) {
                if (selected < 0) {
                    listener.onNothingSelected();
                } else {
                    PieEntry entry = data.getDataSets().get(0).getEntries().get(selected);
                    listener.onValueSelected(entry, new Highlight(entry.getX()));
                }
            }
            performClick();
        }
        return true;
    }
}
