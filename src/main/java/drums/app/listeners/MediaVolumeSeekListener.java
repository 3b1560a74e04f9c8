/*
 * Applies user drags of the track-volume slider to DrumsActivity, storing progress and mediaVolume
 * and pushing the new level straight to its MediaPlayer.
 */
package drums.app.listeners;

import android.widget.SeekBar;

import me.talnebex.drumsandpercussions.DrumsActivity;

public class MediaVolumeSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final DrumsActivity activity;


    public MediaVolumeSeekListener(DrumsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            activity.mediaVolumeProgress = progress;
            activity.mediaVolume = progress / 100f;
            // Same level on both channels, so progress 40 sets 0.4 left and right;
            // activity.mediaPlayer must already exist when the user drags.
            activity.mediaPlayer.setVolume(activity.mediaVolume, activity.mediaVolume);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
