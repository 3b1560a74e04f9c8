package me.talnebex.drumsandpercussions;

import android.media.SoundPool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.ArrayList;
import java.util.List;

/**
 * SoundPool that gives every play its own stream id and records the streams stopped. Use it with
 * {@code @Config(shadows = StreamSoundPool.class)} and {@code Shadow.extract(soundPool)}.
 */
@Implements(SoundPool.class)
public class StreamSoundPool extends ShadowSoundPool {
    /** The stream ids passed to stop, in order. */
    final List<Integer> stopped = new ArrayList<>();
    /** The stream id of the latest play (0 before any); ids start at 1, as a real pool's do. */
    int lastStream;

    /** The native play of API 34 and later (the robolectric.properties sdk is 35). */
    @Override
    @Implementation(minSdk = 34)
    protected int _play(int soundId, float left, float right, int priority, int loop, float rate, int playerIId) {
        // Calling super keeps the base shadow's record of the play, so wasResourcePlayed still
        // works alongside the stream ids.
        super._play(soundId, left, right, priority, loop, rate, playerIId);
        // The pre-increment makes the first play return 1 and the second 2.
        return ++lastStream;
    }

    @Implementation
    protected void stop(int streamId) {
        // This only records the id.
        stopped.add(streamId);
    }
}
