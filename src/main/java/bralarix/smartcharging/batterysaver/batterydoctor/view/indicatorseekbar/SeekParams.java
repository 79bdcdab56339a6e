/*
 * An immutable snapshot of one progress change: the bar, its new integer value, and whether a user
 * touch caused it. Its constructor is package-private, so only code in this package creates one.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.view.indicatorseekbar;

/**
 * What a seek bar reports while it moves.
 */
public class SeekParams {
    public final IndicatorSeekBar seekBar;
    public final int progress;
    public final boolean fromUser;

    SeekParams(IndicatorSeekBar seekBar, int progress, boolean fromUser) {
        this.seekBar = seekBar;
        this.progress = progress;
        this.fromUser = fromUser;
    }
}
