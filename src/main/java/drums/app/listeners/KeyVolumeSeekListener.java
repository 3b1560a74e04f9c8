/*
 * Turns user drags of the pad-volume slider into DrumsActivity state, keeping both the raw
 * progress and keyVolume as progress divided by 100.
 */
package drums.app.listeners;

import android.widget.SeekBar;

import me.talnebex.drumsandpercussions.DrumsActivity;

public class KeyVolumeSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final DrumsActivity activity;


    public KeyVolumeSeekListener(DrumsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic setProgress calls arrive with fromUser false and are ignored, so only a
        // drag changes the volume; progress 40 gives keyVolume 0.4.
        if (fromUser) {
            activity.keyVolumeProgress = progress;
            activity.keyVolume = progress / 100f;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
