/*
 * Robolectric tests that open DrumsActivity under a chosen layoutVar and drive it like a user:
 * pads by touch, buttons by click, menus by popup items and sliders by a simulated drag. Each test
 * writes layoutVar into the dptPref preferences before building the activity, so the activity
 * reads it when created. Results are read through shadows: the StreamSoundPool shadow for sample
 * playbacks, volumes and stopped streams, the media player shadow for source and state, the
 * recorder shadow for its state, and the latest toast. No test here destroys its activity; each
 * builds a fresh one through open or openOnAndroid9.
 */
package me.talnebex.drumsandpercussions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The drum kit screen, driven as a user drives it: pads by touch, buttons by click, menus by their items. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StreamSoundPool.class)
public class DrumsActivityTest {

    /**
     * The shared test application; preferences, permissions, popups and the connectivity manager
     * are all reached through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private FakeMediaStore media;

    @Before
    public void setUp() {
        // Every source reports 120000 ms, so the seek bar max is 120000 and a non-looping loop
        // ends after later(120000).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(120000, 0));
        // A fresh fake store per test; tests add {id, title, artist} rows before opening the
        // activity so its listings include them.
        media = Robolectric.setupContentProvider(FakeMediaStore.class, "media");
    }

    @Test
    public void layoutVarPicksTheKitArt() {
        // Expected art per layoutVar; 0 and 9 lie outside 1 to 7 and are expected to get the same
        // art as 2.
        int drum2 = R.drawable.drum2_kick_pedal, drum = R.drawable.drum_kick_pedal;
        int hat = R.drawable.drum2_hat_pedal, chimes = R.drawable.anim_chimes, chimes2 = R.drawable.anim_chimes2;
        int[][] expected = { // layoutVar, released kick pedal, chimes animation, released hat pedal
                {1, drum2, chimes, hat}, {2, drum, chimes, hat},
                {3, drum, R.drawable.anim_chimes_flipped, R.drawable.drum_hat_pedal_flipped},
                {4, drum2, chimes, hat}, {5, drum2, chimes, hat}, {6, drum2, chimes2, hat},
                {7, drum, chimes2, hat}, {0, drum, chimes, hat}, {9, drum, chimes, hat}};
        // Each pad is hit, down then up, before its art is read, so the released state is what
        // gets compared.
        for (int[] e : expected) {
            DrumsActivity a = open(e[0]);
            hit(a.findViewById(R.id.button_basspedal), 1);
            hit(a.findViewById(R.id.button_chimes), 1);
            hit(a.findViewById(R.id.button_hihatpedal), 1);
            assertEquals("kick pedal " + e[0], e[1], resId(a.findViewById(R.id.button_basspedal).getBackground()));
            assertEquals("chimes " + e[0], e[2], resId(((ImageView) a.findViewById(R.id.button_chimes)).getDrawable()));
            assertEquals("hat pedal " + e[0], e[3], resId(a.findViewById(R.id.button_hihatpedal).getBackground()));
            // the second kick pedal is button_basspedal3 in the 6-piece set 1 only, button_basspedal2 in the others
            boolean set1 = e[0] == 4;
            // Only one of the two second-pedal IDs may exist in a layout; the other must be
            // absent.
            assertNull("other pedal in " + e[0], a.findViewById(set1 ? R.id.button_basspedal2 : R.id.button_basspedal3));
            // Clears earlier playbacks so the kick check below can only pass through the second
            // pedal.
            pool(a).clearPlayed();
            hit(a.findViewById(set1 ? R.id.button_basspedal3 : R.id.button_basspedal2), 1);
            assertTrue("second pedal in " + e[0], pool(a).wasResourcePlayed(R.raw.std_stu_kick1));
        }
    }

    @Test
    public void padsPlayTheirSamples() {
        DrumsActivity a = open(7);
        StreamSoundPool pool = pool(a);
        // Touch response is on by default: pressure 0.01 on the snare is expected at 0.2 and 0.5
        // on the kick at full volume.
        hit(a.findViewById(R.id.button_snarehead), 0.01f);
        assertEquals(0.2f, lastVolume(pool, R.raw.stu_snare1), 0.001f);
        hit(a.findViewById(R.id.button_basshead), 0.5f);
        assertEquals(1f, lastVolume(pool, R.raw.std_stu_kick1), 0.001f);

        // A drag across a pad must add that pad's roll sample.
        swipe(a.findViewById(R.id.button_snarehead));
        swipe(a.findViewById(R.id.button_hitom));
        assertTrue(pool.wasResourcePlayed(R.raw.common_snareroll));
        assertTrue(pool.wasResourcePlayed(R.raw.std_stu_hitomroll));

        // Each hat cut must stop the open-hat stream started just before it.
        for (int cut : new int[] {R.id.button_closedhat, R.id.button_hihatpedal}) {
            hit(a.findViewById(R.id.button_openhat), 1);
            int openHat = pool.lastStream;
            hit(a.findViewById(cut), 1);
            assertTrue(pool.stopped.contains(openHat));
        }
        // Hit a cymbal, then click its hold: the hold must stop the stream that hit just started.
        int[][] holds = {{R.id.button_crash, R.id.button_crashhold}, {R.id.button_ridetip, R.id.button_ridehold},
                {R.id.button_china, R.id.button_chinahold}};
        for (int[] h : holds) {
            hit(a.findViewById(h[0]), 1);
            int ringing = pool.lastStream;
            a.findViewById(h[1]).performClick();
            assertTrue(pool.stopped.contains(ringing));
        }

        // Chimes must play their sample and start the frame animation set by the layout.
        ImageView chimes = a.findViewById(R.id.button_chimes);
        hit(chimes, 1);
        assertTrue(pool.wasResourcePlayed(R.raw.common_chimes));
        assertTrue(((AnimationDrawable) chimes.getDrawable()).isRunning());
    }

    @Test
    public void rideHoldStopsTheRideBell() {
        // The ride hold is expected to stop a ride-top hit as well as the tip.
        DrumsActivity a = open(7);
        hit(a.findViewById(R.id.button_ridetop), 1);
        int bell = pool(a).lastStream;
        a.findViewById(R.id.button_ridehold).performClick();
        assertTrue(pool(a).stopped.contains(bell));
    }

    @Test
    public void kitMenuSwapsSamplesAndNeedsNetworkForKits2To7() {
        DrumsActivity a = open(7);
        View snare = a.findViewById(R.id.button_snarehead);
        chooseKit(a, R.string.standard_kit);
        assertEquals(a.getString(R.string.standardkit_loaded), ShadowToast.getTextOfLatestToast());
        hit(snare, 1);
        assertTrue(pool(a).wasResourcePlayed(R.raw.std_snare1));

        // Without network the power kit is refused and the snare keeps the standard sample, so
        // pow_snare1 must not play.
        chooseKit(a, R.string.power_kit);
        assertEquals(a.getString(R.string.require_internet), ShadowToast.getTextOfLatestToast());
        hit(snare, 1);
        assertFalse(pool(a).wasResourcePlayed(R.raw.pow_snare1));

        // network(true) reports a network to every registered callback, after which the same pick
        // loads.
        network(true);
        chooseKit(a, R.string.power_kit);
        assertEquals(a.getString(R.string.powerkit_loaded), ShadowToast.getTextOfLatestToast());
        hit(snare, 1);
        assertTrue(pool(a).wasResourcePlayed(R.raw.pow_snare1));
    }

    @Test
    public void touchResponseToggleAndVolumeSliders() {
        DrumsActivity a = open(7);
        View snare = a.findViewById(R.id.button_snarehead);
        ToggleButton toggle = a.findViewById(R.id.button_touch);
        // This click turns touch response off; an off-mode pad plays at the key volume whatever
        // the pressure, here the default 1.
        toggle.performClick();
        assertEquals(R.drawable.ic_touch, resId(toggle.getBackground()));
        hit(snare, 0.01f);
        assertEquals(1f, lastVolume(pool(a), R.raw.stu_snare1), 0.001f);

        a.findViewById(R.id.button_volume).performClick();
        // slide reports a user drag, so the key volume becomes 0.5 and the next off-mode hit plays
        // at 0.5.
        slide(ShadowDialog.getLatestDialog().findViewById(R.id.keyboard_seekBar), 50);
        hit(snare, 0.01f);
        assertEquals(0.5f, lastVolume(pool(a), R.raw.stu_snare1), 0.001f);

        // Back on, the same 0.01 pressure gives 0.2 again, so pressure mode is not scaled by the
        // key volume 0.5.
        toggle.performClick();
        assertEquals(a.getString(R.string.touchOn), ShadowToast.getTextOfLatestToast());
        hit(snare, 0.01f);
        assertEquals(0.2f, lastVolume(pool(a), R.raw.stu_snare1), 0.001f);

        // Media volume 40 must reach the player as 0.4 on the left channel; stop then ends the
        // loop.
        playLoop(a, "Dance_01");
        a.findViewById(R.id.button_volume).performClick();
        slide(ShadowDialog.getLatestDialog().findViewById(R.id.media_seekBar), 40);
        assertEquals(0.4f, shadowOf(a.mediaPlayer).getLeftVolume(), 0.001f);
        a.findViewById(R.id.button_stop).performClick();
    }

    @Test
    public void drumLoopsPlayPauseSeekSkipLoopAndMoveOn() throws InterruptedException {
        DrumsActivity a = open(7);
        playLoop(a, "Dance_01");
        assertEquals(loop("dance_01"), source(a));
        assertTrue(a.mediaPlayer.isPlaying());
        assertTrue(a.mediaPlayer.isLooping());
        assertEquals("  Now Playing:  Dance_01", text(a, R.id.nowPlayingLabel));

        SeekBar bar = a.findViewById(R.id.audio_seekBar);
        // The seek bar max equals the 120000 ms length set in setUp.
        assertEquals(120000, bar.getMax());
        // slide only sends onProgressChanged; the activity is expected to seek there itself,
        // checked below within 1000 ms.
        slide(bar, 65000);
        // waitFor does not idle on its own, so this condition idles before reading the label;
        // 65000 ms reads 1:05.
        waitFor(() -> { idle(); return "1:05".equals(text(a, R.id.elapsedTimeLabel)); });
        assertEquals(65000, a.mediaPlayer.getCurrentPosition(), 1000);
        assertEquals("2:00", text(a, R.id.totalTimeLabel));

        a.findViewById(R.id.button_play).performClick();
        assertFalse(a.mediaPlayer.isPlaying());
        a.findViewById(R.id.button_play).performClick();
        idle();
        assertTrue(a.mediaPlayer.isPlaying());

        // later(1000) advances main-looper time so the skip's delayed work runs before the source
        // is read.
        a.findViewById(R.id.button_skip_next).performClick();
        later(1000);
        assertEquals(loop("dance_02"), source(a));
        a.findViewById(R.id.button_skip_prev).performClick();
        later(1000);
        assertEquals(loop("dance_01"), source(a));

        // Looping off, then skip to dance_02, which must not loop; after its 120000 ms the next
        // loop, latinpop, must be playing.
        a.findViewById(R.id.button_loop).performClick();
        assertEquals(a.getString(R.string.looping_off), ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.button_skip_next).performClick();
        later(1000);
        assertFalse(a.mediaPlayer.isLooping());
        later(120000); // Dance_02 ends, LatinPop follows
        assertEquals(loop("latinpop"), source(a));
        assertTrue(a.mediaPlayer.isPlaying());
        a.findViewById(R.id.button_loop).performClick();
        assertEquals(a.getString(R.string.looping_on), ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.button_stop).performClick();
        idle(); // the progress messages already queued are handled, Stop's reset last
        assertFalse(a.mediaPlayer.isPlaying());
        assertEquals("0:00", text(a, R.id.elapsedTimeLabel));
    }

    @Test
    public void musicLibraryRecordingsAndWebListPlay() {
        // Listing labels read "title - artist" and each content URI ends in the row id, 8 for Song
        // B.
        media.rows.add(new Object[] {7, "Song A", "Artist"});
        media.rows.add(new Object[] {8, "Song B", "Band"});
        // A row titled like a recording, picked below from own recordings.
        media.rows.add(new Object[] {9, "Drums_20260101120000.aac", "<unknown>"});
        DrumsActivity a = open(7);
        choosePlaylist(a, R.string.music_dir);
        choose("Song B - Band");
        assertEquals("content://media/external/audio/media/8", source(a));
        // Skip previous from Song B goes to Song A in list order, and the label shows title and
        // artist.
        a.findViewById(R.id.button_skip_prev).performClick();
        later(1000);
        assertEquals("content://media/external/audio/media/7", source(a));
        assertEquals("  Now Playing:  Song A - Artist", text(a, R.id.nowPlayingLabel));

        choosePlaylist(a, R.string.my_records);
        choose("Drums_20260101120000.aac");
        assertEquals("content://media/external/audio/media/9", source(a));

        // The web list needs a network; without one a toast is shown instead of its menu.
        a.findViewById(R.id.button_webplaylist).performClick();
        assertEquals(a.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        network(true);
        a.findViewById(R.id.button_webplaylist).performClick();
        choose("Samba_01_Emaj");
        assertEquals("https://rhythms.example/soundsamples/rhythm_samples/Samba_01_Emaj.aac", source(a));
        assertEquals(R.drawable.ic_webplaylist_focused, resId(a.findViewById(R.id.button_webplaylist).getBackground()));
        a.findViewById(R.id.button_stop).performClick();
    }

    /**
     * Here play after stop is expected to show the empty-playlist toast rather than start a track.
     */
    @Test
    public void stopThenPlayShowsTheEmptyPlaylistMessage() {
        DrumsActivity a = open(7);
        playLoop(a, "Dance_01");
        a.findViewById(R.id.button_stop).performClick();
        a.findViewById(R.id.button_play).performClick();
        assertEquals(a.getString(R.string.empty_playlist), ShadowToast.getTextOfLatestToast());
        assertFalse(a.mediaPlayer.isPlaying());
    }

    /**
     * Play on a freshly chosen first track pauses it with a toast.
     */
    @Test
    public void playOnTheFirstTrackOfAListPausesIt() {
        DrumsActivity a = open(7);
        playLoop(a, "Ballad_01");
        a.findViewById(R.id.button_play).performClick();
        assertEquals("Paused Playing", ShadowToast.getTextOfLatestToast());
        assertFalse(a.mediaPlayer.isPlaying());
    }

    @Test
    public void playAfterPauseResumesTheSameTrackWhereItWasPaused() {
        // Pause and play must keep the same player and resume near 10000 ms, within a 1000 ms
        // tolerance.
        DrumsActivity a = open(7);
        playLoop(a, "Ballad_01");
        slide(a.findViewById(R.id.audio_seekBar), 10000);
        MediaPlayer player = a.mediaPlayer;
        a.findViewById(R.id.button_play).performClick();
        a.findViewById(R.id.button_play).performClick();
        assertSame(player, a.mediaPlayer);
        assertTrue(player.isPlaying());
        assertEquals(10000, player.getCurrentPosition(), 1000);
        assertEquals("Resumed Playing", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stopEndsAPausedTrackAndAPausedRecording() throws InterruptedException {
        // Granted before open so the activity has the permissions from the start.
        grantRecording();
        DrumsActivity a = open(7);
        playLoop(a, "Ballad_01");
        a.findViewById(R.id.button_play).performClick();
        a.findViewById(R.id.button_stop).performClick();
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(a.mediaPlayer).getState());
        assertTrue(a.findViewById(R.id.button_menu).isEnabled());

        startRecording(a);
        // Held so the released state is checked on this recorder after stop.
        MediaRecorder recorder = a.recorder;
        // Waits out the count-in before pausing the recording.
        waitFor(() -> a.isRecording);
        a.findViewById(R.id.button_record).performClick();
        assertEquals(a.getString(R.string.recording_paused), ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.button_stop).performClick();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
    }

    @Test
    public void skipOnDrumLoopsAfterAMusicLibraryPick() {
        media.rows.add(new Object[] {7, "Song A", "Artist"});
        DrumsActivity a = open(7);
        choosePlaylist(a, R.string.music_dir);
        choose("Song A - Artist");
        playLoop(a, "Dance_01");
        a.findViewById(R.id.button_skip_next).performClick();
        later(1000);
        assertEquals(loop("dance_02"), source(a));
        a.findViewById(R.id.button_stop).performClick();
    }

    @Test
    public void recordingGoesToMediaStoreAndIsListedUnderOwnRecordings() throws InterruptedException {
        grantRecording();
        DrumsActivity a = open(7);
        startRecording(a);
        assertEquals(a.getString(R.string.recording_started), ShadowToast.getTextOfLatestToast());
        // The newest insert is the recording's row; its title must be Drums_ plus 14 digits and
        // .aac, under Music/myRecords/.
        ContentValues saved = media.inserted.get(media.inserted.size() - 1);
        String title = saved.getAsString(MediaStore.Audio.Media.TITLE);
        assertTrue(title, title.matches("Drums_\\d{14}\\.aac"));
        assertEquals("Music/myRecords/", saved.getAsString(MediaStore.Audio.Media.RELATIVE_PATH));
        MediaRecorder recorder = a.recorder;
        waitFor(() -> a.isRecording); // it starts after a three-second count-in
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());

        a.findViewById(R.id.button_stop).performClick();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        choosePlaylist(a, R.string.my_records);
        choose(title);
        assertEquals("content://media/external/audio/media/31", source(a));
        a.findViewById(R.id.button_stop).performClick();
    }

    @Test
    public void recordingBelowApi29OnAFirstRunGetsItsFileName() throws Exception {
        grantRecording();
        DrumsActivity a = openOnAndroid9(); // myRecords does not exist yet and is created here
        startRecording(a);
        // Below API 29 the recorder is given a file path, so the shadow's output path carries the
        // file name.
        String path = shadowOf(a.recorder).getOutputPath();
        assertTrue(path, path != null && path.matches(".*/Music/myRecords/Drums_\\d{14}\\.aac"));
        a.findViewById(R.id.button_stop).performClick();
    }

    @Test
    public void playPausesARecordingPickedOnAnOlderDevice() throws Exception {
        // An earlier recording is listed from recordDir and plays from its file path; play then
        // pauses it.
        DrumsActivity a = openOnAndroid9("Drums_20240101120000.aac");
        choosePlaylist(a, R.string.my_records);
        choose("Drums_20240101120000.aac");
        assertEquals(a.recordDir + "/Drums_20240101120000.aac", source(a));
        a.findViewById(R.id.button_play).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(a.mediaPlayer).getState());
        a.findViewById(R.id.button_stop).performClick();
    }

    @Test
    public void stopOrBackWithinTheCountInReleasesTheRecorder() throws InterruptedException {
        grantRecording();
        DrumsActivity a = open(7);
        startRecording(a);
        View record = a.findViewById(R.id.button_record);
        MediaRecorder counting = a.recorder;
        // Stop inside the count-in must release the recorder, clear the field and reset the record
        // icon.
        a.findViewById(R.id.button_stop).performClick();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(counting).getState());
        assertNull(a.recorder);
        assertEquals(R.drawable.ic_record, resId(record.getBackground()));

        record.performClick();
        counting = a.recorder;
        // Back inside the count-in must release the second recorder too.
        a.onBackPressed();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(counting).getState());
    }

    @Test
    public void menuOpensStartMenuAlsoAfterPlayback() {
        DrumsActivity a = open(7);
        playLoop(a, "Dance_01");
        // Pause then stop must leave the menu enabled; the menu then starts StartMenuActivity and
        // finishes this one.
        a.findViewById(R.id.button_play).performClick();
        a.findViewById(R.id.button_stop).performClick();
        View menu = a.findViewById(R.id.button_menu);
        assertTrue(menu.isEnabled());
        menu.performClick();
        assertEquals(StartMenuActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void menuOpensStartMenuAfterPlayWithNothingChosenAndAfterAPlaybackError() {
        DrumsActivity a = open(7);
        View menu = a.findViewById(R.id.button_menu);
        a.findViewById(R.id.button_play).performClick();
        assertEquals(a.getString(R.string.empty_playlist), ShadowToast.getTextOfLatestToast());
        assertTrue(menu.isEnabled());

        network(true);
        a.findViewById(R.id.button_webplaylist).performClick();
        choose("Samba_01_Emaj");
        a.findViewById(R.id.button_play).performClick(); // pauses
        // The second play resumes and disables the menu; a player error must enable it again.
        a.findViewById(R.id.button_play).performClick();
        assertFalse(menu.isEnabled());
        shadowOf(a.mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        assertTrue(menu.isEnabled());
        menu.performClick();
        assertEquals(StartMenuActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void moreGamesAndBackAsksBeforeQuitting() {
        DrumsActivity a = open(7);
        a.findViewById(R.id.button_moregames).performClick();
        // The SDK call is seen only as a moreGame entry under its log tag.
        assertTrue(ShadowLog.getLogsForTag("ApptuttiSDK").stream().anyMatch(l -> l.msg.equals("moreGame")));

        a.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Negative closes the dialog and keeps the screen; positive on a new dialog finishes it.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(ask.isShowing());
        assertFalse(a.isFinishing());

        a.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
    }

    // ---- helpers ----

    private DrumsActivity open(int layoutVar) {
        // commit() writes synchronously, so the activity built next reads this layoutVar.
        app.getSharedPreferences("dptPref", 0).edit().putInt("layoutVar", layoutVar).commit();
        return Robolectric.buildActivity(DrumsActivity.class).setup().get();
    }

    /** Opens kit 7 as on Android 9 (API 28), with these earlier recordings in its folder. */
    private DrumsActivity openOnAndroid9(String... earlierRecordings) throws Exception {
        // Layout 7 as in open; OlderDevice builds the activity as on API 28 with these files in
        // its folder.
        app.getSharedPreferences("dptPref", 0).edit().putInt("layoutVar", 7).commit();
        return OlderDevice.build(DrumsActivity.class, earlierRecordings).setup().get();
    }

    /**
     * Needed before open in any test that records.
     */
    private void grantRecording() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * A real sleep rather than looper time: 1200 ms leaves 200 ms beyond the readiness second
     * before record is clicked.
     */
    private static void startRecording(DrumsActivity a) throws InterruptedException {
        Thread.sleep(1200); // recording is ready one second after start
        a.findViewById(R.id.button_record).performClick();
    }

    private static StreamSoundPool pool(DrumsActivity a) {
        // The StreamSoundPool shadow behind the activity's pool, which the checks read for
        // lastStream and stopped.
        return Shadow.extract(a.soundPool);
    }

    /**
     * Left volume of the most recent playback of the sample; fails first if it never played.
     */
    private static float lastVolume(ShadowSoundPool pool, int rawId) {
        List<ShadowSoundPool.Playback> played = pool.getResourcePlaybacks(rawId);
        assertFalse("not played", played.isEmpty());
        return played.get(played.size() - 1).leftVolume;
    }

    /**
     * Single-pointer event at (x, 5) with the given pressure; both times are 0.
     */
    private static void touch(View v, int action, float x, float pressure) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 5, pressure, 1, 0, 1, 1, 0, 0));
    }

    /**
     * Down then up at one point, then idle so work posted by the pad runs before checks.
     */
    private static void hit(View v, float pressure) {
        touch(v, MotionEvent.ACTION_DOWN, 5, pressure);
        touch(v, MotionEvent.ACTION_UP, 5, pressure);
        idle();
    }

    /**
     * Down at x 5, one move to 100 and up there: a 95-pixel drag.
     */
    private static void swipe(View v) {
        touch(v, MotionEvent.ACTION_DOWN, 5, 1);
        touch(v, MotionEvent.ACTION_MOVE, 100, 1);
        touch(v, MotionEvent.ACTION_UP, 100, 1);
        idle();
    }

    /** A user drag of the slider to the given position. */
    private static void slide(SeekBar bar, int progress) {
        // setProgress alone reports fromUser false, which KeyVolumeSeekListener and
        // MediaVolumeSeekListener ignore, so onProgressChanged is called again with fromUser true.
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
        idle();
    }

    private static int resId(Drawable d) {
        return shadowOf(d).getCreatedFromResId();
    }

    private static String text(DrumsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * URI of a bundled loop by its lower-case raw name.
     */
    private static String loop(String name) {
        return "android.resource://me.talnebex.drumsandpercussions/raw/" + name;
    }

    /**
     * String form of the player's source URI, compared with loop URIs, content URIs, file paths
     * and web addresses.
     */
    private static String source(DrumsActivity a) {
        return shadowOf(a.mediaPlayer).getSourceUri().toString();
    }

    /**
     * Calls onAvailable or onLost on every registered callback; a registered
     * DefaultNetworkCallback sets hasNetwork to match.
     */
    private static void network(boolean on) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            if (on) callback.onAvailable(ShadowNetwork.newInstance(1));
            else callback.onLost(ShadowNetwork.newInstance(1));
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advances main-looper time, running delayed messages due within it.
     */
    private static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Polls up to 120 times, 50 ms apart (about 6 s), without idling, so only other threads or the
     * condition itself can change the result.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 120 && !condition.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(condition.getAsBoolean());
    }

    private void chooseKit(DrumsActivity a, int kit) {
        a.findViewById(R.id.button_kits).performClick();
        choose(a.getString(kit));
    }

    /**
     * First popup level only; choose(title) then picks the track.
     */
    private void choosePlaylist(DrumsActivity a, int source) {
        a.findViewById(R.id.button_playlist).performClick();
        choose(a.getString(source));
    }

    private void playLoop(DrumsActivity a, String title) {
        choosePlaylist(a, R.string.drumloops);
        choose(title);
    }

    /** Clicks the item with this title in the popup menu on screen. */
    private void choose(String title) {
        // The popup's item list may sit inside a wrapper view, so listIn searches for it.
        ListView list = listIn(shadowOf(app).getLatestPopupWindow().getContentView());
        for (int i = 0; i < list.getCount(); i++) {
            // contentEquals compares against the CharSequence title without converting it; the
            // first match is clicked and queued work run.
            if (title.contentEquals(((android.view.MenuItem) list.getItemAtPosition(i)).getTitle())) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        fail("no menu item " + title);
    }

    /**
     * Depth-first search returning the first ListView at or under view, or null when there is
     * none.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
