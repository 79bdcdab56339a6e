/*
 * Receives an IndicatorSeekBar's progress changes, as SeekParams, and the start and end of each
 * drag.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.view.indicatorseekbar;

public interface OnSeekChangeListener {
    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
