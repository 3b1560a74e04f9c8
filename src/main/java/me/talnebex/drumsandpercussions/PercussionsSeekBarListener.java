/*
 * Moves the percussions activity's mediaPlayer to the point the user drags the seek bar to.
 * Progress changes made from code do not move it. The activity is held so the listener can reach
 * its public mediaPlayer and audioSeekBar fields.
 */
package me.talnebex.drumsandpercussions;

import android.widget.SeekBar;

public class PercussionsSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    public final PercussionsActivity activity;

    public PercussionsSeekBarListener(PercussionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek; progress set from code reports fromUser as false and is ignored
        // here.
        if (fromUser) {
            activity.mediaPlayer.seekTo(progress);
            activity.audioSeekBar.setProgress(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
