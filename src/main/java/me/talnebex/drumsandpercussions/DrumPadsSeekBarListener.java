/*
 * Moves the drum-pad activity's player to the point the user drags the seek bar to. Progress
 * changes made from code do not move the player. The activity is held so the listener can reach
 * its public player and audioSeekBar fields.
 */
package me.talnebex.drumsandpercussions;

import android.widget.SeekBar;

public class DrumPadsSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    public final DrumPadsActivity activity;


    public DrumPadsSeekBarListener(DrumPadsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only a user drag seeks, because progress set from code reports fromUser as false and so
        // never moves the player.
        if (fromUser) {
            activity.player.seekTo(progress);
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
