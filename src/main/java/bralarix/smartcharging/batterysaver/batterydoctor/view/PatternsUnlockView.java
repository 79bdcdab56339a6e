/*
 * A pattern-entry grid of nine dots. Touch events add each newly hit dot to an ordered list and
 * report the sequence to a GestureCallback, and lifting the finger reports it as complete. onDraw
 * renders that same list as joined lines plus a line trailing to the finger. clearPattern can
 * either wipe the list at once or freeze the drawn pattern, optionally in the error colour, with
 * input blocked. A delayed Runnable on the main-thread Handler then does the clearing.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots, numbered 0 to 8 row by row. Dragging a finger across the dots joins them;
 * the listener hears the sequence as it grows and when the finger lifts.
 */
public class PatternsUnlockView extends View {
    public interface GestureCallback {
        void onPatternProgress(@NonNull int[] pattern);

        void onPatternComplete(@NonNull int[] pattern);

        void onPatternCleared();
    }

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dot indices in the order they were touched; a dot never appears twice.
     */
    private final List<Integer> pattern = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The clear still waiting on the handler, kept so a newer clearPattern call can cancel it.
     */
    private Runnable pendingClear;
    private GestureCallback callback;
    /**
     * False only while a pattern is frozen on screen for a delayed clear.
     */
    private boolean inputEnabled = true;
    private boolean error;
    /**
     * -1 means no finger is down, so no trailing line is drawn.
     */
    private float fingerX = -1;
    private float fingerY = -1;

    public PatternsUnlockView(Context context) {
        this(context, null);
    }

    public PatternsUnlockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setGestureCallback(GestureCallback callback) {
        this.callback = callback;
    }

    /**
     * keepShowing leaves the drawn pattern on screen, in the error colour when asError, and takes
     * no input for delayMs before clearing it; otherwise it clears at once. notifyCleared tells the
     * listener's onPatternCleared once the pattern is gone.
     */
    public void clearPattern(boolean keepShowing, boolean asError, boolean notifyCleared, long delayMs) {
        // Cancelling first means only the most recent clear request takes effect.
        if (pendingClear != null) handler.removeCallbacks(pendingClear);
        Runnable clear = () -> {
            pendingClear = null;
            pattern.clear();
            error = false;
            inputEnabled = true;
            invalidate();
            if (notifyCleared && callback != null) callback.onPatternCleared();
        };
        if (keepShowing) {
            // The pattern stays in the list so onDraw keeps showing it; only the colour and input
            // state change until the delayed clear runs.
            error = asError;
            inputEnabled = false;
            invalidate();
            pendingClear = clear;
            handler.postDelayed(clear, delayMs);
        } else {
            clear.run();
        }
    }

    private float cellSize(boolean horizontal) {
        // The view is split into three equal columns and rows, which need not be square.
        return (horizontal ? getWidth() : getHeight()) / 3f;
    }

    private float centreX(int dot) {
        // Example: dot 5 is in column 5 % 3 = 2; with a width of 300 the cell is 100, so its
        // centre x is 2.5 * 100 = 250.
        return (dot % 3 + 0.5f) * cellSize(true);
    }

    private float centreY(int dot) {
        // Integer division gives the row. Example: dot 5 is in row 1, so with a height of 300 its
        // centre y is 1.5 * 100 = 150.
        return (dot / 3 + 0.5f) * cellSize(false);
    }

    /** The dot under the point, or -1 when the point is outside every dot's touch circle. */
    private int dotAt(float x, float y) {
        // A radius of 0.35 of the smaller cell side keeps neighbouring touch circles apart. With
        // 100 px cells the radius is 35 px, so the gap between dots is 30 px.
        float radius = 0.35f * Math.min(cellSize(true), cellSize(false));
        for (int dot = 0; dot < 9; dot++) {
            float dx = x - centreX(dot);
            float dy = y - centreY(dot);
            if (dx * dx + dy * dy <= radius * radius) return dot;
        }
        return -1;
    }

    private int[] sequence() {
        int[] result = new int[pattern.size()];
        for (int i = 0; i < result.length; i++) result[i] = pattern.get(i);
        return result;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on ACTION_DOWN means the view does not get the rest of that gesture.
        if (!inputEnabled || !isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each new touch starts a fresh pattern and drops any error colour left from
                // before.
                pattern.clear();
                error = false;
                // fall through: the first touch may already land on a dot
            case MotionEvent.ACTION_MOVE:
                fingerX = event.getX();
                fingerY = event.getY();
                int dot = dotAt(fingerX, fingerY);
                // A dot is added only when a sampled touch point falls inside its circle. Dots the
                // finger crosses between samples are not added, and no dot is filled in between
                // two dots that are not next to each other.
                if (dot >= 0 && !pattern.contains(dot)) {
                    pattern.add(dot);
                    // sequence() builds a new array each time, so the callback can keep it.
                    if (callback != null) callback.onPatternProgress(sequence());
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // Clearing the finger position removes the trailing line, but the pattern stays
                // drawn until clearPattern is called.
                fingerX = fingerY = -1;
                invalidate();
                // A touch that never hit a dot reports nothing.
                if (!pattern.isEmpty() && callback != null) callback.onPatternComplete(sequence());
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture is wiped at once, without notifying onPatternCleared.
                clearPattern(false, false, false, 0);
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The same colour is used for the lines and for every selected dot; unselected dots stay
        // light grey.
        int colour = error ? Color.parseColor("#E95E57") : Color.parseColor("#33B87F");
        linePaint.setColor(colour);
        for (int i = 1; i < pattern.size(); i++) {
            canvas.drawLine(centreX(pattern.get(i - 1)), centreY(pattern.get(i - 1)),
                    centreX(pattern.get(i)), centreY(pattern.get(i)), linePaint);
        }
        // Draws the rubber-band line from the last joined dot to the finger while it is down.
        if (!pattern.isEmpty() && fingerX >= 0) {
            int last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centreX(last), centreY(last), fingerX, fingerY, linePaint);
        }
        // Dots are drawn with a radius of 0.12 of a cell, much smaller than the 0.35 touch radius,
        // so a touch counts well outside the visible dot.
        float radius = 0.12f * Math.min(cellSize(true), cellSize(false));
        for (int dot = 0; dot < 9; dot++) {
            dotPaint.setColor(pattern.contains(dot) ? colour : Color.LTGRAY);
            canvas.drawCircle(centreX(dot), centreY(dot), radius, dotPaint);
        }
    }
}
