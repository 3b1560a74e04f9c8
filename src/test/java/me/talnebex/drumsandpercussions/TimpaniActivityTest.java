/*
 * Robolectric tests that store a layoutVar in "dptPref", build the timpani screen, check the four
 * pad labels in order and touch the first pad. The played sound is read from the shadow of the
 * activity's soundPool field. With 10 the pads run from 32" down to 23" and the first pad plays
 * timpani_1. With 11 the order is reversed and the first pad plays timpani_4.
 */
package me.talnebex.drumsandpercussions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The timpani screen: pad order from layoutVar, a touch plays the pad's drum. */
@RunWith(RobolectricTestRunner.class)
public class TimpaniActivityTest {

    /**
     * The value must be committed before buildActivity, because the pad order checked afterwards
     * depends on it.
     */
    private static TimpaniActivity openTimpani(int layoutVar) {
        RuntimeEnvironment.getApplication().getSharedPreferences("dptPref", Context.MODE_PRIVATE)
                .edit().putInt("layoutVar", layoutVar).commit();
        return Robolectric.buildActivity(TimpaniActivity.class).setup().get();
    }

    /**
     * labels must hold at least four entries, one per pad from timpani1 to timpani4, or the loop
     * throws.
     */
    private static void assertPads(TimpaniActivity timpani, String... labels) {
        int[] ids = {R.id.button_timpani1, R.id.button_timpani2, R.id.button_timpani3, R.id.button_timpani4};
        for (int pad = 0; pad < 4; pad++) {
            assertEquals(labels[pad], ((Button) timpani.findViewById(ids[pad])).getText().toString());
        }
    }

    private static void touch(TimpaniActivity timpani, int id) {
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_DOWN at (1, 1) is sent, with no ACTION_UP, so a passing test means the
        // sound plays on the press itself.
        timpani.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    @Test
    public void padsFollowTheOrderAndPlayTheirDrum() {
        TimpaniActivity us = openTimpani(10);
        assertPads(us, "32\"", "29\"", "26\"", "23\"");
        touch(us, R.id.button_timpani1);
        // soundPool is read directly because the test shares the activity's package;
        // ShadowSoundPool records each resource that was played.
        assertTrue(shadowOf(us.soundPool).wasResourcePlayed(R.raw.timpani_1));

        TimpaniActivity german = openTimpani(11);
        assertPads(german, "23\"", "26\"", "29\"", "32\"");
        touch(german, R.id.button_timpani1);
        assertTrue(shadowOf(german.soundPool).wasResourcePlayed(R.raw.timpani_4));
    }
}
