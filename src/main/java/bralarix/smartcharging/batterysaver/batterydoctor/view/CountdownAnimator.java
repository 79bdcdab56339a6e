/*
 * Counts down on the main thread with a single self-reposting Runnable. Each tick writes the
 * current number, plays the optional animation and reschedules itself one second later, and the
 * listener fires on the tick after the number 1. start() and stop() both remove any pending tick
 * first, so only one chain runs at a time.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.view;

import android.os.Handler;
import android.os.Looper;
import android.view.animation.Animation;
import android.widget.TextView;

/**
 * Counts down once a second in a text view, from the start number to 1, playing the tick
 * animation on each number; then tells the listener.
 */
public class CountdownAnimator {
    public interface OnCountdownFinishedListener {
        void onCountdownFinished(CountdownAnimator animator);
    }

    private final TextView textView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int remaining;
    private Animation tickAnimation;
    private OnCountdownFinishedListener listener;

    /**
     * Example with start 3: "3" appears at once, "2" after 1 s, "1" after 2 s, and the listener
     * fires at 3 s, after which nothing is reposted. A start of 0 or less fires the listener on
     * the first run.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (remaining <= 0) {
                if (listener != null) listener.onCountdownFinished(CountdownAnimator.this);
                return;
            }
            textView.setText(String.valueOf(remaining));
            if (tickAnimation != null) textView.startAnimation(tickAnimation);
            remaining--;
            handler.postDelayed(this, 1000);
        }
    };

    public CountdownAnimator(TextView textView, int start) {
        this.textView = textView;
        this.remaining = start;
    }

    public void setTickAnimation(Animation animation) {
        tickAnimation = animation;
        // The animation length is forced to one second so it matches the gap between ticks.
        if (animation != null) animation.setDuration(1000);
    }

    public void setOnCountdownFinishedListener(OnCountdownFinishedListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Removing first stops a second call from starting a parallel chain that would count down
        // twice as fast.
        handler.removeCallbacks(tick);
        // remaining is never reset, so calling start() after the countdown finishes fires the
        // listener again straight away.
        handler.post(tick);
    }

    public void stop() {
        // remaining keeps its value, so a later start() shows the number after the last one
        // displayed.
        handler.removeCallbacks(tick);
        textView.clearAnimation();
    }
}
