/*
 * Robolectric tests that drive DrumPadsActivity through its views as a user would, then check the
 * sound pool, media player, recorder, toasts and backgrounds it leaves behind. setUp gives every
 * media source a three-minute length, fills a fake media store with two songs and starts the
 * activity; tearDown takes it through pause, stop and destroy. Helpers turn view IDs into touches,
 * clicks and popup-menu picks, and read results back through Robolectric shadows and the
 * StreamSoundPool shadow, whose lastStream and stopped fields the choke and hold checks read.
 * Tests are grouped in numbered jobs, from pads and kits through playback and recording to leaving
 * the screen.
 */
package me.talnebex.drumsandpercussions;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

/** The drum pads screen, used as a user uses it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StreamSoundPool.class)
public class DrumPadsActivityTest {

    /**
     * Prefix of the URI a bundled raw loop plays from; assertPlaying callers append the lower-case
     * file name, such as ballad_02.
     */
    private static final String RAW = "android.resource://me.talnebex.drumsandpercussions/raw/";
    /**
     * Prefix of a media store audio URI; the fake store row ID is appended, such as 12 for Song B.
     */
    private static final String MEDIA = "content://media/external/audio/media/";

    /**
     * Kept so tests can move the activity through its lifecycle and tearDown can destroy it;
     * restartOnAndroid9 replaces it with a controller for the older device.
     */
    private ActivityController<DrumPadsActivity> controller;
    private DrumPadsActivity activity;
    /**
     * Fake provider under the "media" authority: rows holds the entries tests add as {id, title,
     * artist}, and inserted collects the ContentValues of each insert.
     */
    private FakeMediaStore media;

    @Before
    public void setUp() {
        // Every source reports 180000 ms, so the total time label reads 3:00 and a seek to 65000
        // ms lies inside the track.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        // Registered before the activity is built so that its music listings and recording inserts
        // reach this fake.
        media = Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        media.rows.add(new Object[] {11, "Song A", "Band"});
        media.rows.add(new Object[] {12, "Song B", "Band"});
        // setup() runs create, start, resume and visible, so views are laid out and listeners
        // attached before a test touches them.
        controller = Robolectric.buildActivity(DrumPadsActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // Runs the rest of the lifecycle so each activity is destroyed before the next test builds
        // a new one.
        controller.pause().stop().destroy();
    }

    // Job 1
    @Test
    public void padsPlayWhileLitRollOnASwipeChokeTheHatAndHoldsStopCymbals() {
        // Pressure 0.015 must light the kick pad only while it is down; with the later 0.5 press
        // at full volume, the two kick playbacks read 0.3 and 1 in order.
        touch(R.id.button_basshead, ACTION_DOWN, 10, 0.015f);
        assertEquals(R.drawable.drumpad_kick_on_bkg, background(R.id.button_basshead));
        touch(R.id.button_basshead, ACTION_UP, 10, 0.015f);
        assertEquals(R.drawable.drumpad_kick_bkg, background(R.id.button_basshead));
        touch(R.id.button_basshead, ACTION_DOWN, 10, 0.5f);
        assertEquals(0.3f, played(R.raw.std_stu_kick1).get(0).leftVolume, 0.001f);
        assertEquals(1f, played(R.raw.std_stu_kick1).get(1).leftVolume, 0.001f);

        // A down, two moves and an up on one pad must play exactly one roll sample, while the
        // snare's initial down still gives one plain hit.
        swipe(R.id.button_snarehead);
        swipe(R.id.button_hitom);
        assertEquals(1, played(R.raw.stu_snare1).size());
        assertEquals(1, played(R.raw.common_snareroll).size());
        assertEquals(1, played(R.raw.std_stu_hitomroll).size());

        // The shadow behind the activity's pool; the test reads lastStream as the stream of the
        // most recent play and stopped as the stopped streams in order.
        StreamSoundPool pool = Shadow.extract(activity.soundPool);
        // Each choke pad must stop the open-hat stream started just before it, checked against the
        // last stopped stream rather than any earlier one.
        for (int choke : new int[] {R.id.button_closedhat, R.id.button_hatpedal}) {
            touch(R.id.button_openhat, ACTION_DOWN, 10, 1);
            int openHat = pool.lastStream;
            touch(choke, ACTION_DOWN, 10, 1);
            assertEquals(openHat, (int) pool.stopped.get(pool.stopped.size() - 1));
        }
        // Pairs of cymbal pad and hold button; clicking the hold must stop the stream the cymbal
        // hit just started.
        int[][] holds = {{R.id.button_crash_cymbal, R.id.button_crashhold},
                {R.id.button_ridetop, R.id.button_ridetophold}, {R.id.button_rideedge, R.id.button_rideedgehold},
                {R.id.button_china_cymbal, R.id.button_chinahold}, {R.id.button_revcymbal, R.id.button_revcymbalhold}};
        for (int[] hold : holds) {
            touch(hold[0], ACTION_DOWN, 10, 1);
            int cymbal = pool.lastStream;
            click(hold[1]);
            assertEquals(cymbal, (int) pool.stopped.get(pool.stopped.size() - 1));
        }
    }

    // Job 2
    @Test
    public void kitMenuSwapsTheSamplesAndKitsTwoToSevenNeedANetwork() {
        // With no network the power kit is refused with the require-internet toast; after
        // networkUp the same pick loads it.
        chooseKit(R.string.power_kit);
        assertEquals(activity.getString(R.string.require_internet), ShadowToast.getTextOfLatestToast());
        networkUp();
        chooseKit(R.string.power_kit);
        assertEquals(activity.getString(R.string.powerkit_loaded), ShadowToast.getTextOfLatestToast());
        // One snare hit on each kit: the counts below prove the power and standard samples each
        // played once and the default studio snare never did.
        touch(R.id.button_snarehead, ACTION_DOWN, 10, 1);
        chooseKit(R.string.standard_kit);
        assertEquals(activity.getString(R.string.standardkit_loaded), ShadowToast.getTextOfLatestToast());
        touch(R.id.button_snarehead, ACTION_DOWN, 10, 1);
        assertEquals(1, played(R.raw.pow_snare1).size());
        assertEquals(1, played(R.raw.std_snare1).size());
        assertEquals(0, played(R.raw.stu_snare1).size());
    }

    /**
     * Picked without networkUp, so the studio kit is expected to load while there is no network.
     */
    @Test
    public void studioKitSaysTheStudioKitIsLoaded() {
        chooseKit(R.string.studio_kit);
        assertEquals(activity.getString(R.string.studiokit_loaded), ShadowToast.getTextOfLatestToast());
    }

    // Job 3
    @Test
    public void touchToggleAndVolumeDialogSetPadAndTrackVolume() {
        // The first click turns touch response off, shown by the plain ic_touch background.
        click(R.id.button_touch);
        assertEquals(R.drawable.ic_touch, background(R.id.button_touch));
        // A loop must be playing so the media volume has a player to reach.
        playFrom(R.string.drumloops, "Ballad_01");
        click(R.id.button_volume);
        // The volume dialog is the platform AlertDialog, while the quit dialog below is the
        // appcompat one.
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) dialog.findViewById(R.id.keyboard_seekBar)).setProgress(40);
        ((SeekBar) dialog.findViewById(R.id.media_seekBar)).setProgress(50);
        // setProgress alone reports fromUser false; the checks below expect the player at 0.5 and
        // a touch-off pad at the key level 0.4 once the positive button is clicked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(0.5f, shadowOf(activity.player).getLeftVolume(), 0.001f);
        // With touch response off this light press is expected at the key volume 0.4 whatever its
        // pressure.
        touch(R.id.button_basshead, ACTION_DOWN, 10, 0.015f);

        // The second click turns touch response back on, with a toast and the focused icon.
        click(R.id.button_touch);
        assertEquals(activity.getString(R.string.touchOn), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_touch_focused, background(R.id.button_touch));
        touch(R.id.button_basshead, ACTION_DOWN, 10, 0.015f);
        // Kick playbacks in order: 0.4 from the touch-off press, then 0.3 from the same 0.015
        // pressure with touch response on.
        assertEquals(0.4f, played(R.raw.std_stu_kick1).get(0).leftVolume, 0.001f);
        assertEquals(0.3f, played(R.raw.std_stu_kick1).get(1).leftVolume, 0.001f);
    }

    // Job 4
    @Test
    public void drumLoopPlaysPausesSeeksSkipsStopsAndGoesOnWithoutLoop() throws Exception {
        // Picking a drum loop must play ballad_02 looping, show it in the label and focus the
        // playlist button.
        playFrom(R.string.drumloops, "Ballad_02");
        assertPlaying(RAW + "ballad_02");
        assertTrue(activity.player.isLooping());
        assertEquals("  Now Playing:  Ballad_02", text(R.id.nowPlayingLabel));
        assertEquals(R.drawable.ic_playlist_focused, background(R.id.button_playlist));

        SeekBar bar = activity.findViewById(R.id.audio_seekBar);
        // setProgress followed by onStopTrackingTouch imitates a user releasing the thumb at 65000
        // ms; the player is expected to seek there.
        bar.setProgress(65000);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle();
        assertEquals(65000, activity.player.getCurrentPosition());
        // 65000 ms reads 1:05 once the activity's progress updates have run, which waitFor allows
        // by idling between polls.
        waitFor(() -> text(R.id.elapsedTimeLabel).equals("1:05"));
        assertEquals("3:00", text(R.id.totalTimeLabel));

        // Kept to check that this same player, not a replacement, was paused.
        MediaPlayer paused = activity.player;
        click(R.id.button_play);
        assertFalse(paused.isPlaying());
        assertEquals(R.drawable.ic_pause_focused, background(R.id.button_play));
        click(R.id.button_play);
        idle();
        assertPlaying(RAW + "ballad_02");

        // idleFor advances main-looper time by one second so delayed work posted by the skip runs
        // before the source is checked.
        click(R.id.button_skip_next);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertPlaying(RAW + "ballad_03");
        click(R.id.button_skip_prev);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertPlaying(RAW + "ballad_02");

        // Stop must halt playback and reset the play button to ic_play.
        click(R.id.button_stop);
        assertFalse(activity.player.isPlaying());
        assertEquals(R.drawable.ic_play, background(R.id.button_play));

        // With looping off the next loop must not repeat, and its completion must move from
        // SwingJazz_01 to swingjazz_02.
        click(R.id.button_loop);
        assertEquals(activity.getString(R.string.looping_off), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_loop, background(R.id.button_loop));
        playFrom(R.string.drumloops, "SwingJazz_01");
        assertFalse(activity.player.isLooping());
        shadowOf(activity.player).invokeCompletionListener();
        idle();
        assertPlaying(RAW + "swingjazz_02");
        // The second completion is expected to end playback instead of advancing, leaving the play
        // icon.
        shadowOf(activity.player).invokeCompletionListener();
        assertFalse(activity.player.isPlaying());
        assertEquals(R.drawable.ic_play, background(R.id.button_play));
    }

    /**
     * After stop, play is expected to start the chosen list again from its first track, here
     * ballad_01.
     */
    @Test
    public void playStartsTheFirstTrackOfTheListAfterStop() {
        playFrom(R.string.drumloops, "Ballad_01");
        click(R.id.button_stop);
        click(R.id.button_play);
        idle();
        assertPlaying(RAW + "ballad_01");
    }

    /**
     * Pausing and playing again must keep the same MediaPlayer and resume near 10000 ms, within a
     * 1000 ms tolerance.
     */
    @Test
    public void playAfterPauseResumesTheSameTrackWhereItWasPaused() {
        playFrom(R.string.drumloops, "Ballad_01");
        SeekBar bar = activity.findViewById(R.id.audio_seekBar);
        bar.setProgress(10000);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle();
        MediaPlayer player = activity.player;
        click(R.id.button_play);
        click(R.id.button_play);
        assertSame(player, activity.player);
        assertPlaying(RAW + "ballad_01");
        assertEquals(10000, player.getCurrentPosition(), 1000);
        assertEquals("Resumed Playing", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Stop must also work from the paused state, both for a track and for a recording.
     */
    @Test
    public void stopEndsAPausedTrackAndAPausedRecording() throws Exception {
        playFrom(R.string.drumloops, "Ballad_01");
        click(R.id.button_play);
        click(R.id.button_stop);
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(activity.player).getState());
        assertTrue(activity.findViewById(R.id.button_menu).isEnabled());

        // The recorder starts only after its count-in, so the test polls until the shadow reports
        // recording before pausing it.
        startRecording();
        ShadowMediaRecorder recorder = shadowOf(activity.recorder);
        waitFor(() -> recorder.getState() == ShadowMediaRecorder.STATE_RECORDING);
        click(R.id.button_record);
        assertEquals(activity.getString(R.string.recording_paused), ShadowToast.getTextOfLatestToast());
        click(R.id.button_stop);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
    }

    /**
     * A music library pick plays its store URI, and the web list needs networkUp before its remote
     * track plays.
     */
    @Test
    public void musicLibraryAndWebListPlayTheirTracks() {
        playFrom(R.string.music_dir, "Song B - Band");
        assertPlaying(MEDIA + 12);

        click(R.id.button_webplaylist);
        assertEquals(activity.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        networkUp();
        click(R.id.button_webplaylist);
        choose("Samba_01_Emaj");
        assertPlaying("https://rhythm-host.example/soundsamples/rhythm_samples/Samba_01_Emaj.aac");
        assertEquals(R.drawable.ic_webplaylist_focused, background(R.id.button_webplaylist));
    }

    /**
     * Both leaving and returning to the screen and opening the playlist popup are expected to
     * clear the chosen list, so play then shows the empty-playlist toast.
     */
    @Test
    public void playAfterLeavingTheScreenOrOpeningThePlaylistMenuSaysThePlaylistIsEmpty() {
        playFrom(R.string.drumloops, "Ballad_02");
        controller.pause().stop().restart().start().resume();
        click(R.id.button_play);
        assertEquals(activity.getString(R.string.empty_playlist), ShadowToast.getTextOfLatestToast());

        playFrom(R.string.drumloops, "Ballad_02");
        click(R.id.button_playlist);
        shadowOf(activity.getApplication()).getLatestPopupWindow().dismiss();
        // The first half already raised the empty-playlist toast, so clearing it makes the check
        // below see one raised by this play.
        ShadowToast.reset();
        click(R.id.button_play);
        assertEquals(activity.getString(R.string.empty_playlist), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Skip next must follow the list chosen last, drum loops, not the earlier music library pick.
     */
    @Test
    public void skippingOnAnotherListAfterAMusicPickPlaysItsNextTrack() {
        playFrom(R.string.music_dir, "Song A - Band");
        playFrom(R.string.drumloops, "Ballad_01");
        click(R.id.button_skip_next);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertPlaying(RAW + "ballad_02");
    }

    /**
     * Play is expected to disable the menu button while a track plays, and stop to enable it
     * again.
     */
    @Test
    public void stoppingWhatPlayStartedEnablesTheMenuButtonAgain() {
        playFrom(R.string.drumloops, "Ballad_02");
        click(R.id.button_play);
        click(R.id.button_play);
        idle();
        assertFalse(activity.findViewById(R.id.button_menu).isEnabled());
        click(R.id.button_stop);
        assertTrue(activity.findViewById(R.id.button_menu).isEnabled());
    }

    /**
     * Play with nothing chosen leaves the menu enabled; a player error during playback must enable
     * it too, and the menu then starts StartMenuActivity.
     */
    @Test
    public void menuOpensTheStartMenuAfterPlayWithNothingChosenAndAfterAPlaybackError() {
        click(R.id.button_play);
        assertEquals(activity.getString(R.string.empty_playlist), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.button_menu).isEnabled());

        networkUp();
        click(R.id.button_webplaylist);
        choose("Samba_01_Emaj");
        click(R.id.button_stop);
        click(R.id.button_play);
        assertFalse(activity.findViewById(R.id.button_menu).isEnabled());
        shadowOf(activity.player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        assertTrue(activity.findViewById(R.id.button_menu).isEnabled());
        click(R.id.button_menu);
        assertEquals(StartMenuActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    // Job 5
    @Test
    public void recordingIsSavedAndFoundUnderOwnRecordings() throws Exception {
        // Starting a recording inserts a media store row titled Drums_ plus 14 digits and .aac,
        // placed under Music/myRecords/.
        startRecording();
        assertEquals(activity.getString(R.string.recording_started), ShadowToast.getTextOfLatestToast());
        ContentValues saved = media.inserted.get(0);
        String title = saved.getAsString(MediaStore.Audio.Media.TITLE);
        assertTrue(title, title.matches("Drums_\\d{14}\\.aac"));
        assertEquals("Music/myRecords/", saved.getAsString(MediaStore.Audio.Media.RELATIVE_PATH));
        ShadowMediaRecorder recorder = shadowOf(activity.recorder);
        waitFor(() -> recorder.getState() == ShadowMediaRecorder.STATE_RECORDING);

        // Stop releases the recorder and resets the record icon; the new recording is then found
        // under own recordings by its title.
        click(R.id.button_stop);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertEquals(R.drawable.ic_record, background(R.id.button_record));
        playFrom(R.string.my_records, title);
        assertPlaying(MEDIA + 31);
    }

    /**
     * The records folder must be absent first, so the older-device path has to create it and still
     * name the file.
     */
    @Test
    public void firstRecordingBelowApi29IsNamedInTheNewRecordsFolder() throws Exception {
        assertFalse(OlderDevice.recordDir().exists());
        restartOnAndroid9();
        startRecording();
        String path = String.valueOf(shadowOf(activity.recorder).getOutputPath());
        // Pattern.quote keeps every character of the folder path literal, so only the 14-digit
        // part is matched as a pattern.
        assertTrue(path, path.matches(Pattern.quote(activity.recordDir + "/Drums_") + "\\d{14}\\.aac"));
    }

    /**
     * On the older device a recording plays from its file path in the records folder, and play
     * pauses it.
     */
    @Test
    public void playPausesARecordingPickedOnAnOlderDevice() throws Exception {
        restartOnAndroid9("Drums_20240101120000.aac");
        playFrom(R.string.my_records, "Drums_20240101120000.aac");
        assertPlaying(OlderDevice.recordDir() + "/Drums_20240101120000.aac");
        click(R.id.button_play);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(activity.player).getState());
    }

    /**
     * Three ways out during the count-in, opening the playlist popup, stop and pausing the
     * activity, must each release the recorder before it starts.
     */
    @Test
    public void stoppingPickingAPlaylistOrLeavingInTheCountInReleasesTheRecorderBeforeItStarts() throws Exception {
        startRecording();
        ShadowMediaRecorder recorder = shadowOf(activity.recorder);
        click(R.id.button_playlist);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertEquals(R.drawable.ic_record, background(R.id.button_record));
        shadowOf(activity.getApplication()).getLatestPopupWindow().dismiss();

        click(R.id.button_record);
        // Each record click creates a new recorder, so its shadow is fetched again.
        recorder = shadowOf(activity.recorder);
        click(R.id.button_stop);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());

        click(R.id.button_record);
        recorder = shadowOf(activity.recorder);
        controller.pause().stop();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        // Returns the activity to resumed so tearDown's pause, stop and destroy run from a valid
        // state.
        controller.restart().start().resume();
    }

    // Job 6
    @Test
    public void menuOpensTheStartMenuAndMoreGamesReachesThePublisherSdk() {
        // More games is expected to reach the SDK, seen as a moreGame entry under its log tag.
        click(R.id.button_moregames);
        assertTrue(ShadowLog.getLogsForTag("ApptuttiSDK").stream().anyMatch(log -> log.msg.equals("moreGame")));
        click(R.id.button_menu);
        assertEquals(StartMenuActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * Negative on the quit dialog must close it and keep the activity; positive on a fresh dialog
     * must finish it.
     */
    @Test
    public void backAsksToQuitNoKeepsTheScreenYesClosesIt() {
        activity.onBackPressed();
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.quitapp_message),
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(ask.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ask = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    /**
     * Single-pointer event at (x, 10) with the given pressure; down and event times are both 0.
     */
    private void touch(int id, int action, float x, float pressure) {
        activity.findViewById(id).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, action, x, 10, pressure, 1, 0, 1, 1, 0, 0));
    }

    /**
     * Down at x 10, moves to 100 and 150, up at 150: the horizontal travel the roll checks expect.
     */
    private void swipe(int id) {
        touch(id, ACTION_DOWN, 10, 1);
        touch(id, ACTION_MOVE, 100, 1);
        touch(id, ACTION_MOVE, 150, 1);
        touch(id, ACTION_UP, 150, 1);
    }

    /**
     * Every playback of one raw sample, in order, with its volumes, from Robolectric's sound pool
     * shadow.
     */
    private List<ShadowSoundPool.Playback> played(int rawId) {
        return shadowOf(activity.soundPool).getResourcePlaybacks(rawId);
    }

    /**
     * Resource ID the view's background was created from, so state changes can be checked by
     * drawable.
     */
    private int background(int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Grants audio and storage permissions, then polls until the activity reports recordReady 1
     * before clicking record.
     */
    private void startRecording() throws InterruptedException {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        waitFor(() -> activity.recordReady == 1);
        click(R.id.button_record);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the entry with this title in the popup menu on screen. */
    private void choose(String title) {
        // The latest popup's content view is taken to be the ListView of its items.
        ListView list = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The first item whose title matches is clicked and queued work is run; with no match
            // the test fails naming the title.
            if (((MenuItem) list.getAdapter().getItem(i)).getTitle().toString().equals(title)) {
                list.performItemClick(null, i, 0);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    private void chooseKit(int kit) {
        click(R.id.button_kits);
        choose(activity.getString(kit));
    }

    /**
     * Two popup levels: the playlist button's source menu, then the track menu that pick opens.
     */
    private void playFrom(int source, String title) {
        click(R.id.button_playlist);
        choose(activity.getString(source));
        choose(title);
    }

    /**
     * Both the data source and the playing state must match, so a loaded but stopped player fails.
     */
    private void assertPlaying(String source) {
        assertEquals(DataSource.toDataSource(source), shadowOf(activity.player).getDataSource());
        assertTrue(activity.player.isPlaying());
    }

    /** Starts the screen again as on Android 9 (API 28), with these earlier recordings in its folder. */
    private void restartOnAndroid9(String... earlierRecordings) throws Exception {
        // Destroys the current activity before OlderDevice builds one as on API 28 with the given
        // files.
        controller.pause().stop().destroy();
        controller = OlderDevice.build(DrumPadsActivity.class, earlierRecordings);
        activity = controller.setup().get();
    }

    /**
     * Calls onAvailable on every callback registered with ConnectivityManager; a registered
     * DefaultNetworkCallback sets hasNetwork to true on it.
     */
    private void networkUp() {
        ConnectivityManager manager = activity.getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
    }

    /**
     * Polls up to 1000 times, 20 ms apart (about 20 s), idling the main looper each time so posted
     * work can change the state; fails if still false.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
