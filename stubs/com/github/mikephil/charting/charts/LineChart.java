// Stand-in for MPAndroidChart's line chart (not served here): draws each data set as a plain line
// (dashed, filled, with circles and icons as the set asks) inside the axes' ranges, the left axis's
// grid and labels, and the x axis's line and labels. No zoom, scroll or touch.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends Chart<LineData> {
    /**
     * Five evenly spaced labels, ends included, whereas MPAndroidChart picks rounded values, six
     * by default.
     */
    private static final int LABEL_COUNT = 5;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    /**
     * Never drawn or used for bounds here, unlike MPAndroidChart's right axis.
     */
    private final YAxis axisRight = new YAxis();
    private float[] viewPortOffsets;
    private float visibleXRange;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float xMin, xMax, yMin, yMax;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** This stand-in never draws a grid background. */
    public void setDrawGridBackground(boolean enabled) {
    }

    /** Fixed margins around the plotting area, in dp: left, top, right, bottom. */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        // Kept in dp and scaled by density when drawn, whereas MPAndroidChart takes these offsets
        // in pixels.
        viewPortOffsets = new float[]{left, top, right, bottom};
    }

    /** Shows at most this much of the x range: the newest part. */
    public void setVisibleXRangeMaximum(float range) {
        visibleXRange = range;
    }

    /** Takes the data's bounds again, for data changed in place. */
    public void notifyDataSetChanged() {
        if (data != null) calcBounds();
    }

    private void calcBounds() {
        float dxMin = Float.MAX_VALUE, dxMax = -Float.MAX_VALUE, dyMin = Float.MAX_VALUE, dyMax = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                dxMin = Math.min(dxMin, e.getX());
                dxMax = Math.max(dxMax, e.getX());
                dyMin = Math.min(dyMin, e.getY());
                dyMax = Math.max(dyMax, e.getY());
            }
        }
        xMin = xAxis.minimumOr(dxMin);
        xMax = xAxis.maximumOr(dxMax);
        if (visibleXRange > 0 && xMax - xMin > visibleXRange) {
            xMin = xMax - visibleXRange;
        }
        // No padding is added, whereas MPAndroidChart's y axis adds 10% space at top and bottom by
        // default.
        yMin = axisLeft.minimumOr(dyMin);
        yMax = axisLeft.maximumOr(dyMax);
        if (xMax <= xMin) xMax = xMin + 1;
        if (yMax <= yMin) yMax = yMin + 1;
    }

    @Override
    protected void drawData(Canvas canvas) {
        calcBounds();
        // Fixed dp margins replace the offsets MPAndroidChart measures from labels and legend.
        float[] o = viewPortOffsets != null ? viewPortOffsets : new float[]{axisLeft.isEnabled() ? 40 : 8, 8, 8, 20};
        RectF area = new RectF(o[0] * density, o[1] * density, getWidth() - o[2] * density, getHeight() - o[3] * density);

        if (axisLeft.isDrawGridLinesBehindDataEnabled()) drawYAxis(canvas, area);
        for (LineDataSet set : data.getDataSets()) {
            drawSet(canvas, area, set);
        }
        if (!axisLeft.isDrawGridLinesBehindDataEnabled()) drawYAxis(canvas, area);

        if (xAxis.isEnabled()) {
            if (xAxis.isDrawAxisLineEnabled()) {
                line(canvas, xAxis.getAxisLineColor(), 1, null, area.left, area.bottom, area.right, area.bottom);
            }
            for (int i = 0; i < LABEL_COUNT; i++) {
                float value = xMin + (xMax - xMin) * i / (LABEL_COUNT - 1);
                float x = toX(area, value);
                if (xAxis.isDrawGridLinesEnabled()) {
                    line(canvas, xAxis.getGridColor(), xAxis.getGridLineWidth(), xAxis.getGridDash(), x, area.top, x, area.bottom);
                }
                if (xAxis.isDrawLabelsEnabled()) {
                    label(canvas, xAxis, Paint.Align.CENTER, value, x, area.bottom + 12 * density);
                }
            }
        }
    }

    private void drawYAxis(Canvas canvas, RectF area) {
        if (!axisLeft.isEnabled()) return;
        for (int i = 0; i < LABEL_COUNT; i++) {
            float value = yMin + (yMax - yMin) * i / (LABEL_COUNT - 1);
            float y = toY(area, value, 1f);
            if (axisLeft.isDrawGridLinesEnabled()) {
                line(canvas, axisLeft.getGridColor(), axisLeft.getGridLineWidth(), axisLeft.getGridDash(), area.left, y, area.right, y);
            }
            if (axisLeft.isDrawLabelsEnabled()) {
                label(canvas, axisLeft, Paint.Align.RIGHT, value, area.left - 2 * density, y);
            }
        }
        if (axisLeft.isDrawZeroLineEnabled() && yMin < 0 && yMax > 0) {
            // Uses the axis line colour at width 1, not a separate zero line colour and width.
            line(canvas, axisLeft.getAxisLineColor(), 1, null, area.left, toY(area, 0, 1f), area.right, toY(area, 0, 1f));
        }
        if (axisLeft.isDrawAxisLineEnabled()) {
            line(canvas, axisLeft.getAxisLineColor(), 1, null, area.left, area.top, area.left, area.bottom);
        }
    }

    private void drawSet(Canvas canvas, RectF area, LineDataSet set) {
        Path path = new Path();
        float firstX = 0, lastX = 0, prevX = 0, prevY = 0;
        boolean started = false;
        for (Entry e : set.getEntries()) {
            if (e.getX() < xMin || e.getX() > xMax) continue;
            float x = toX(area, e.getX());
            float y = toY(area, e.getY(), phaseY);
            if (!started) {
                path.moveTo(x, y);
                firstX = x;
                started = true;
            } else if (set.getMode() == LineDataSet.Mode.HORIZONTAL_BEZIER) {
                float mid = (prevX + x) / 2;
                path.cubicTo(mid, prevY, mid, y, x, y);
            } else {
                path.lineTo(x, y);
            }
            prevX = x;
            prevY = y;
            lastX = x;
        }
        if (!started) return;

        Drawable fill = set.getFillDrawable();
        if (set.isDrawFilledEnabled() && fill != null) {
            Path fillPath = new Path(path);
            fillPath.lineTo(lastX, area.bottom);
            fillPath.lineTo(firstX, area.bottom);
            fillPath.close();
            canvas.save();
            canvas.clipPath(fillPath);
            fill.setBounds((int) area.left, (int) area.top, (int) area.right, (int) area.bottom);
            fill.draw(canvas);
            canvas.restore();
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.getColor(0));
        paint.setStrokeWidth(set.getLineWidth() * density);
        paint.setPathEffect(set.getDash() == null ? null : new DashPathEffect(new float[]{set.getDash()[0], set.getDash()[1]}, set.getDash()[2]));
        canvas.drawPath(path, paint);
        paint.setPathEffect(null);

        for (Entry e : set.getEntries()) {
            if (e.getX() < xMin || e.getX() > xMax) continue;
            float x = toX(area, e.getX());
            float y = toY(area, e.getY(), phaseY);
            if (set.isDrawCirclesEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, set.getCircleRadius() * density, paint);
                if (set.isDrawCircleHoleEnabled()) {
                    // Always white and half the radius, whereas MPAndroidChart uses the set's hole
                    // colour and hole radius.
                    paint.setColor(0xFFFFFFFF);
                    canvas.drawCircle(x, y, set.getCircleRadius() * density / 2, paint);
                }
            }
            Drawable icon = e.getIcon();
            if (set.isDrawIconsEnabled() && icon != null) {
                // Icons are squeezed to 16dp squares instead of drawn at their intrinsic size.
                int half = (int) (8 * density);
                icon.setBounds((int) x - half, (int) y - half, (int) x + half, (int) y + half);
                icon.draw(canvas);
            }
            if (set.isDrawValuesEnabled()) {
                textPaint.setTextAlign(Paint.Align.CENTER);
                // Raw float text such as 3.0, not passed through a value formatter.
                canvas.drawText(String.valueOf(e.getY()), x, y - 4 * density, textPaint);
            }
        }
    }

    private float toX(RectF area, float value) {
        return area.left + (value - xMin) / (xMax - xMin) * area.width();
    }

    private float toY(RectF area, float value, float phase) {
        return area.bottom - (value * phase - yMin) / (yMax - yMin) * area.height();
    }

    private void line(Canvas canvas, int color, float width, float[] dash, float x1, float y1, float x2, float y2) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(width * density);
        paint.setPathEffect(dash == null ? null : new DashPathEffect(new float[]{dash[0], Math.max(dash[1], 0.01f)}, dash[2]));
        canvas.drawLine(x1, y1, x2, y2, paint);
        paint.setPathEffect(null);
    }

    private void label(Canvas canvas, AxisBase axis, Paint.Align align, float value, float x, float y) {
        Paint p = new Paint(textPaint);
        p.setTypeface(axis.getTypeface());
        p.setColor(axis.getTextColor());
        // Fixed at 10dp rather than read from the axis.
        p.setTextSize(10 * density);
        p.setTextAlign(align);
        canvas.drawText(axis.label(value), x, y, p);
    }
}
