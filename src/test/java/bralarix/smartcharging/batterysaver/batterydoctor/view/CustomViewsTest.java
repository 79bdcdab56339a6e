/*
 * Robolectric tests for two custom views, each built directly without an activity.
 * PatternsUnlockView is laid out at 300 × 300 px before every test and fed raw touch events. Its
 * callback logs progress and clears to events and keeps the last completed pattern in completed.
 * The tests check which dots a path picks up and how a shown pattern blocks input until it is
 * cleared. The last test checks that IndicatorSeekBar rounds a set value and reports a tap through
 * its listener in a fixed order.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import bralarix.smartcharging.batterysaver.batterydoctor.view.indicatorseekbar.IndicatorSeekBar;
import bralarix.smartcharging.batterysaver.batterydoctor.view.indicatorseekbar.OnSeekChangeListener;
import bralarix.smartcharging.batterysaver.batterydoctor.view.indicatorseekbar.SeekParams;

@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {
    private PatternsUnlockView view;
    private final List<String> events = new ArrayList<>();
    private int[] completed;

    @Before
    public void layOut() {
        // Measured and placed at 300 × 300 px so the dots sit in a 3 × 3 grid with centres at 50,
        // 150 and 250 on each axis. A dot's number is row × 3 + column, so (150, 150) is 4 and
        // (250, 250) is 8.
        view = new PatternsUnlockView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
        // Progress logs only the pattern's length, one entry per dot added; completion keeps the
        // array for the asserts.
        view.setGestureCallback(new PatternsUnlockView.GestureCallback() {
            @Override
            public void onPatternProgress(@NonNull int[] pattern) {
                events.add("progress " + pattern.length);
            }

            @Override
            public void onPatternComplete(@NonNull int[] pattern) {
                completed = pattern;
            }

            @Override
            public void onPatternCleared() {
                events.add("cleared");
            }
        });
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Calls onTouchEvent directly, skipping dispatch through any parent.
        view.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void aDraggedPathBecomesTheSequenceOfDotsItCrossed() {
        // Top-left, top-middle, centre, bottom-right; the gaps between dots add nothing.
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        touch(MotionEvent.ACTION_MOVE, 100, 50);
        touch(MotionEvent.ACTION_MOVE, 150, 50);
        touch(MotionEvent.ACTION_MOVE, 150, 150);
        // A second move on the centre adds no entry, so the count stays one per dot.
        touch(MotionEvent.ACTION_MOVE, 150, 150);
        touch(MotionEvent.ACTION_MOVE, 250, 250);
        touch(MotionEvent.ACTION_UP, 250, 250);

        assertArrayEquals(new int[]{0, 1, 4, 8}, completed);
        // A progress call comes for each new dot, before completion on lift.
        assertEquals(List.of("progress 1", "progress 2", "progress 3", "progress 4"), events);
    }

    @Test
    public void aShownPatternBlocksInputUntilItIsClearedAndTheListenerIsTold() {
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        touch(MotionEvent.ACTION_MOVE, 50, 150);
        touch(MotionEvent.ACTION_UP, 50, 150);
        // Shows the drawn pattern and schedules its clearing after 300 ms; until then new touches
        // are ignored.
        view.clearPattern(true, true, true, 300L);

        touch(MotionEvent.ACTION_DOWN, 250, 50);
        touch(MotionEvent.ACTION_UP, 250, 50);
        // The tap on dot 2 was ignored, so the last completed pattern is still the first one.
        assertArrayEquals(new int[]{0, 3}, completed);
        assertFalse(events.contains("cleared"));

        // Once 300 ms pass, the clearing runs and tells the callback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(events.contains("cleared"));
        touch(MotionEvent.ACTION_DOWN, 250, 50);
        touch(MotionEvent.ACTION_UP, 250, 50);
        // Input is accepted again: a single tap on a dot completes a pattern of one.
        assertArrayEquals(new int[]{2}, completed);

        // Cleared at once and quietly, as after a pattern that is too short.
        events.clear();
        // With a zero delay and all flags false, the clear needs no looper idle and sends no
        // callback.
        view.clearPattern(false, false, false, 0L);
        assertTrue(events.isEmpty());
    }

    @Test
    public void theSeekBarReportsItsProgressThroughSeekParams() {
        IndicatorSeekBar seekBar = new IndicatorSeekBar(RuntimeEnvironment.getApplication());
        // A max of 40 keeps 25 in range for the first set and puts 75% of the track at 30.
        seekBar.setMax(40f);
        List<String> seen = new ArrayList<>();
        seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                seen.add(seekParams.progress + (seekParams.fromUser ? " by user" : ""));
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar bar) {
                seen.add("start");
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar bar) {
                seen.add("stop " + bar.getProgress());
            }
        });
        seekBar.setProgress(25.4f);
        // 25.4 reads back as the whole number 25.
        assertEquals(25, seekBar.getProgress());

        seekBar.measure(View.MeasureSpec.makeMeasureSpec(440, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        seekBar.layout(0, 0, 440, 80);
        int left = seekBar.getPaddingLeft();
        // Three quarters of the track between the paddings: 0.75 × 40 = 30.
        float x = left + (440 - left - seekBar.getPaddingRight()) * 0.75f;
        long now = SystemClock.uptimeMillis();
        seekBar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 40, 0));
        // A press and lift at one point, with no move, is enough to jump the bar there.
        seekBar.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, 40, 0));

        // The programmatic set reports without fromUser, then the touch gives start, a user seek
        // to 30 and stop at 30.
        assertEquals(List.of("25", "start", "30 by user", "stop 30"), seen);
    }
}
