/*
 * Drives the percussion play screen under Robolectric through the user's gestures: pad touches
 * with pressure, popup menus for tuning and playlists, the volume dialog, transport buttons,
 * recording, and the quit dialog on back. Before each test, setUp grants audio and storage
 * permissions, registers FakeMediaStore with two library songs, makes every media source report a
 * 60-second length, and builds the screen. tearDown pauses, stops and destroys whichever
 * controller is current. The helpers read back what the screen did through the popup menu's
 * ListView and the shadows of SoundPool, MediaPlayer, Toast and the log. Recording tests sleep the
 * test thread rather than moving the looper clock to get past the screen's delays.
 */
package me.talnebex.drumsandpercussions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentUris;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric simulates the Android views, media classes and content providers on the JVM, so no
 * device is needed.
 */
@RunWith(RobolectricTestRunner.class)
public class PercussionsActivityTest {

    /**
     * restartOnAndroid9 replaces both fields, so tearDown always ends the screen that is current.
     */
    private ActivityController<PercussionsActivity> controller;
    private PercussionsActivity activity;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // The permissions are granted before the screen is built, so any permission check it makes
        // during setup already passes.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // MediaStore.AUTHORITY is "media", so the screen's queries and inserts on MediaStore URIs
        // reach this provider. Rows 1 and 2 are the library songs, and the first recording the
        // screen inserts gets id 31.
        FakeMediaStore media = Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        media.rows.add(new Object[] {1, "Song One", "Artist A"});
        media.rows.add(new Object[] {2, "Song Two", "Artist B"});
        // Every data source reports a 60000 ms length and no preparation delay, which gives the
        // 1:00 total time checked later.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // setup runs create, start, postCreate, resume and visible, so the screen is fully shown
        // before any test touches it.
        controller = Robolectric.buildActivity(PercussionsActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy(); // stops playback, which ends the progress thread
    }

    // ---- helpers: the user's gestures ----

    private static void idle() {
        // Runs every task already due on the main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void later(int ms) {
        // Moves the main looper's clock forward by ms and runs the tasks that fall due, so delayed
        // posts such as the track change after a skip get to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void touch(int id, int action, float pressure) {
        long now = SystemClock.uptimeMillis();
        // One pointer at (5, 5) with the given pressure and size 1; down time and event time are
        // both now. The pads read the pressure to choose their volume.
        MotionEvent event = MotionEvent.obtain(now, now, action, 5, 5, pressure, 1, 0, 1, 1, 0, 0);
        activity.findViewById(id).dispatchTouchEvent(event);
        // Returns the event to MotionEvent's pool once the view has handled it.
        event.recycle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling after the click lets posted work, such as showing a popup or a toast, finish
        // before the test asserts.
        idle();
    }

    private static ListView popupList() {
        // Idles first so that a popup just requested is showing before its window is fetched.
        idle();
        View view = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        while (!(view instanceof ListView)) view = ((ViewGroup) view).getChildAt(0);
        return (ListView) view;
    }

    /** The titles of the popup menu now shown. */
    private static List<String> menuTitles() {
        ListView list = popupList();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each item in a popup menu's list adapter is a MenuItem, and its title is the text
            // the user sees.
            titles.add(((MenuItem) list.getAdapter().getItem(i)).getTitle().toString());
        }
        return titles;
    }

    /** Taps the item with this title in the popup menu now shown. */
    private static void pick(String title) {
        int position = menuTitles().indexOf(title);
        // indexOf gives -1 for a title that is absent, which this assert turns into a failure
        // naming that title.
        assertTrue("no menu item " + title, position >= 0);
        // The list is looked up again, which idles again, before the item at that position is
        // clicked.
        popupList().performItemClick(null, position, 0);
        idle();
    }

    /** Playlist button, then a source of its menu, then a track. */
    private void playFromPlaylist(int source, String track) {
        click(R.id.button_playlist);
        // The second pick acts on the submenu that the first pick opened, so these steps only work
        // in this order.
        pick(activity.getString(source));
        pick(track);
    }

    /** The system reports a default network to the callback the screen registered. */
    private void goOnline() {
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // Only callbacks the screen has registered by the time this runs are told that a network
        // is available.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
    }

    private static int drawableOf(View view) {
        // The resource id the background was inflated from tells the lit and unlit images apart.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** The backing track now heard comes from this address. */
    private void assertPlaying(String uri) {
        MediaPlayer player = activity.mediaPlayer;
        assertNotNull(player);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        // The expected source is built with DataSource from a Uri of the text, so resource,
        // content, file and web addresses are all compared the same way.
        assertEquals(DataSource.toDataSource(activity, Uri.parse(uri)), shadowOf(player).getDataSource());
    }

    /** Starts the screen again as on Android 9 (API 28), with these earlier recordings in its folder. */
    private void restartOnAndroid9(String... earlierRecordings) throws Exception {
        // The current screen is ended first so its playback stops before the replacement starts.
        controller.pause().stop().destroy();
        // build sets sdkVersion to 28 before setup, so the screen is created on the older-device
        // storage path.
        controller = OlderDevice.build(PercussionsActivity.class, earlierRecordings);
        activity = controller.setup().get();
    }

    /**
     * android.resource prefix for the app's raw files; the tests append each loop's lower-case
     * resource name to it.
     */
    private static final String RAW = "android.resource://me.talnebex.drumsandpercussions/raw/";

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private float lastVolume(ShadowSoundPool pool, int rawRes) {
        // The shadow keeps each play of a raw sample; the last one is the play from the latest
        // touch.
        List<ShadowSoundPool.Playback> plays = pool.getResourcePlaybacks(rawRes);
        // This throws if the sample never played, and that fails the test.
        return plays.get(plays.size() - 1).leftVolume;
    }

    // ---- job 1: the pads ----

    @Test
    public void everyPadPlaysItsSampleWithPressureVolumeAndIsLitWhileHeld() {
        ShadowSoundPool pool = shadowOf(activity.soundPool);
        // pad, sample, the view that lights, lit and unlit drawable
        int[][] pads = {
            {R.id.button_conga, R.raw.conga_g, R.id.button_conga, R.drawable.perc_conga1_lit, R.drawable.perc_conga1},
            {R.id.button_conga_edge, R.raw.conga_edge_g, R.id.button_conga, R.drawable.perc_conga1_lit, R.drawable.perc_conga1},
            {R.id.button_tumba, R.raw.tumba_e, R.id.button_tumba, R.drawable.perc_conga3_lit, R.drawable.perc_conga3},
            {R.id.button_tumba_edge, R.raw.tumba_edge_e, R.id.button_tumba, R.drawable.perc_conga3_lit, R.drawable.perc_conga3},
            {R.id.button_quinto, R.raw.quinto_c, R.id.button_quinto, R.drawable.perc_conga1_lit, R.drawable.perc_conga1},
            {R.id.button_quinto_edge, R.raw.quinto_edge_c, R.id.button_quinto, R.drawable.perc_conga1_lit, R.drawable.perc_conga1},
            {R.id.button_bongo_hembra, R.raw.bongo_l, R.id.button_bongo_hembra, R.drawable.perc_bongo2_lit, R.drawable.perc_bongo2},
            {R.id.button_bongo_macho, R.raw.bongo_h, R.id.button_bongo_macho, R.drawable.perc_bongo1_lit, R.drawable.perc_bongo1},
            {R.id.button_timbales_l, R.raw.timbales_l, R.id.button_timbales_l, R.drawable.perc_timbales_head_focused, R.drawable.perc_timbales_head},
            {R.id.button_timbales_h, R.raw.timbales_h, R.id.button_timbales_h, R.drawable.perc_timbales_head_focused, R.drawable.perc_timbales_head},
            {R.id.button_tambourine, R.raw.tambourine, R.id.button_tambourine, R.drawable.perc_tambourine_lit, R.drawable.perc_tambourine},
            {R.id.button_maracas, R.raw.maracas, R.id.button_maracas, R.drawable.perc_maracas_lit, R.drawable.perc_maracas},
            {R.id.button_cabasa, R.raw.cabasa, R.id.button_cabasa, R.drawable.perc_cabasa_lit, R.drawable.perc_cabasa},
            {R.id.button_woodblock1, R.raw.woodblock_h, R.id.button_woodblock1, R.drawable.perc_woodblock_lit, R.drawable.perc_woodblock},
            {R.id.button_woodblock2, R.raw.woodblock_l, R.id.button_woodblock2, R.drawable.perc_woodblock_lit, R.drawable.perc_woodblock},
            {R.id.button_whistle_l, R.raw.whistle_l, R.id.button_whistle_l, R.drawable.perc_whistle_lit, R.drawable.perc_whistle},
            {R.id.button_whistle_h, R.raw.whistle_h, R.id.button_whistle_h, R.drawable.perc_whistle_lit, R.drawable.perc_whistle},
            {R.id.button_triangle, R.raw.triangle, R.id.button_triangle, R.drawable.perc_triangle_lit, R.drawable.perc_triangle},
            {R.id.button_cowbell, R.raw.common_cowbell, R.id.button_cowbell, R.drawable.perc_cowbell_lit, R.drawable.perc_cowbell},
        };
        // For each pad, a light touch must light the drum and enlarge the pad, release must
        // restore the unlit image and a scale of 1, and a 0.5 pressure must reach full volume.
        for (int[] pad : pads) {
            // The pad's resource entry name labels every assertion, so a failure says which pad it
            // was.
            String name = activity.getResources().getResourceEntryName(pad[0]);
            View padView = activity.findViewById(pad[0]);
            // Edge pads light their drum rather than themselves, so the view that lights can
            // differ from the one touched.
            View litView = activity.findViewById(pad[2]);

            touch(pad[0], MotionEvent.ACTION_DOWN, 0.01F); // a light touch plays at 0.2
            assertEquals(name, 0.2F, lastVolume(pool, pad[1]), 1e-4);
            assertEquals(name, pad[3], drawableOf(litView));
            // While the pad is held its scale is above 1, and release sets it back to exactly 1.
            assertTrue(name, padView.getScaleX() > 1 && padView.getScaleY() > 1);

            touch(pad[0], MotionEvent.ACTION_UP, 0.01F);
            assertEquals(name, pad[4], drawableOf(litView));
            assertTrue(name, padView.getScaleX() == 1 && padView.getScaleY() == 1);

            touch(pad[0], MotionEvent.ACTION_DOWN, 0.5F); // a firm touch plays at full volume
            assertEquals(name, 1F, lastVolume(pool, pad[1]), 1e-4);
            touch(pad[0], MotionEvent.ACTION_UP, 0.5F);
        }

        // The chimes are checked on their own: a down touch starts their AnimationDrawable instead
        // of swapping a lit image.
        touch(R.id.button_chimes, MotionEvent.ACTION_DOWN, 0.01F);
        assertEquals(0.2F, lastVolume(pool, R.raw.common_chimes), 1e-4);
        ImageView chimes = activity.findViewById(R.id.button_chimes);
        assertTrue(((AnimationDrawable) chimes.getDrawable()).isRunning());
    }

    // ---- job 2: conga tuning ----

    @Test
    public void eachTuningSwapsTheCongaSamplesAndLabels() {
        ShadowSoundPool pool = shadowOf(activity.soundPool);
        Button conga = activity.findViewById(R.id.button_conga);
        Button tumba = activity.findViewById(R.id.button_tumba);
        String high = activity.getString(R.string.conga_h);
        String low = activity.getString(R.string.conga_l);
        // tuning: conga, conga edge, tumba, tumba edge samples; conga and tumba labels
        Object[][] tunings = {
            {"ECG Tuning", R.raw.tumba_e, R.raw.tumba_edge_e, R.raw.conga_g, R.raw.conga_edge_g, low, high},
            {"FCA Tuning", R.raw.conga_a, R.raw.conga_edge_a, R.raw.tumba_f, R.raw.tumba_edge_f, high, low},
            {"ACF Tuning", R.raw.tumba_f, R.raw.tumba_edge_f, R.raw.conga_a, R.raw.conga_edge_a, low, high},
            {"GCE Tuning", R.raw.conga_g, R.raw.conga_edge_g, R.raw.tumba_e, R.raw.tumba_edge_e, high, low},
        };
        int[] padIds = {R.id.button_conga, R.id.button_conga_edge, R.id.button_tumba, R.id.button_tumba_edge};
        // Each tuning is chosen from the tune button's popup, and then every conga pad is tapped
        // once.
        for (Object[] tuning : tunings) {
            click(R.id.button_conga_tune);
            pick((String) tuning[0]);
            for (int i = 0; i < padIds.length; i++) {
                // The played list is cleared before each tap so that wasResourcePlayed only sees
                // the sample from that tap.
                pool.clearPlayed();
                touch(padIds[i], MotionEvent.ACTION_DOWN, 1F);
                touch(padIds[i], MotionEvent.ACTION_UP, 1F);
                // tuning[i + 1] pairs padIds[i] with its column: conga, conga edge, tumba, tumba
                // edge.
                assertTrue(tuning[0] + " pad " + i, pool.wasResourcePlayed((Integer) tuning[i + 1]));
            }
            // Column 5 is the conga label and column 6 the tumba label. For example, ECG puts the
            // low label on the conga button and the high label on the tumba.
            assertEquals(tuning[5], conga.getText().toString());
            assertEquals(tuning[6], tumba.getText().toString());
        }
    }

    // ---- job 3: touch response and the volume dialog ----

    @Test
    public void touchToggleAndVolumeSlidersSetPadAndTrackVolume() {
        ShadowSoundPool pool = shadowOf(activity.soundPool);
        // A track must be playing so the media slider acts on a player whose volume can be read.
        playFromPlaylist(R.string.drumloops, "Ballad_02");

        click(R.id.button_volume);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        SeekBar media = dialog.findViewById(R.id.media_seekBar);
        SeekBar pads = dialog.findViewById(R.id.keyboard_seekBar);
        // The listeners are called directly with fromUser true. Progress 50 must give a track
        // volume of 0.5, and 40 must give the pads 0.4.
        shadowOf(media).getOnSeekBarChangeListener().onProgressChanged(media, 50, true);
        shadowOf(pads).getOnSeekBarChangeListener().onProgressChanged(pads, 40, true);
        assertEquals(0.5F, shadowOf(activity.mediaPlayer).getLeftVolume(), 1e-4);

        click(R.id.button_touch); // touch response off: the pad slider's volume, whatever the pressure
        touch(R.id.button_conga, MotionEvent.ACTION_DOWN, 0.01F);
        // 0.4 is the pad slider's value of 40; the 0.01 pressure plays no part.
        assertEquals(0.4F, lastVolume(pool, R.raw.conga_g), 1e-4);

        click(R.id.button_touch); // on again: pressure sets the volume
        assertEquals(activity.getString(R.string.touchOn), ShadowToast.getTextOfLatestToast());
        touch(R.id.button_conga, MotionEvent.ACTION_DOWN, 0.01F);
        // Touch response is on again and a 0.01 press gives 0.2, as in the first test, so the pad
        // slider does not scale the volume set by pressure.
        assertEquals(0.2F, lastVolume(pool, R.raw.conga_g), 1e-4);
    }

    // ---- job 4: backing tracks ----

    @Test
    public void eachPlaylistSourcePlaysThePickedTrack() {
        playFromPlaylist(R.string.drumloops, "SlowBossa");
        assertPlaying(RAW + "slowbossa");
        // The label keeps leading spaces and two spaces after the colon, exactly as the screen
        // writes it.
        assertEquals("  Now Playing:  SlowBossa", text(R.id.nowPlayingLabel));

        playFromPlaylist(R.string.music_dir, "Song Two - Artist B");
        // Library row 2 is listed as "title - artist" and plays from its MediaStore content URI
        // with id 2.
        assertPlaying(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 2).toString());

        click(R.id.button_webplaylist); // offline: no list
        assertEquals(activity.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        // The screen builds the web list only after its network callback reports a network, so the
        // second click can open the list.
        goOnline();
        click(R.id.button_webplaylist);
        pick("Samba_02_Am");
        // A web track plays from a remote .aac address made from the picked title.
        assertPlaying("https://media.example/soundsamples/rhythm_samples/Samba_02_Am.aac");
    }

    @Test
    public void playPauseStopAndSkipDriveTheTrack() {
        playFromPlaylist(R.string.drumloops, "Ballad_02");
        assertPlaying(RAW + "ballad_02");

        click(R.id.button_play); // pauses
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(activity.mediaPlayer).getState());
        // The menu button stays disabled while a track is paused, not only while it plays.
        assertFalse(activity.menuButton.isEnabled());
        click(R.id.button_play); // plays again
        assertPlaying(RAW + "ballad_02");

        click(R.id.button_stop);
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(activity.mediaPlayer).getState());
        assertTrue(activity.menuButton.isEnabled()); // Play disabled it; stop gives it back

        click(R.id.button_play);
        assertPlaying(RAW + "ballad_02");
        click(R.id.button_skip_next);
        // After a skip the next track starts after a delay, so the clock moves one second forward
        // before each check. Skip next goes from ballad_02 to ballad_03, and skip back returns to
        // ballad_02.
        later(1000);
        assertPlaying(RAW + "ballad_03");
        click(R.id.button_skip_prev);
        later(1000);
        assertPlaying(RAW + "ballad_02");
    }

    @Test
    public void playStartsTheFirstTrackOfTheListAfterStop() {
        playFromPlaylist(R.string.drumloops, "Ballad_01");
        click(R.id.button_stop);
        // Ballad_01 is both the track that was picked and the first entry of the list, so Play
        // after stop must start it again.
        click(R.id.button_play);
        assertPlaying(RAW + "ballad_01");
    }

    @Test
    public void playAfterPauseResumesTheSameTrackWhereItWasPaused() {
        playFromPlaylist(R.string.drumloops, "Ballad_01");
        SeekBar bar = activity.findViewById(R.id.audio_seekBar);
        // The seek uses the listener, the way a user drag does; after pause and play, the track
        // must resume within 1000 ms of 10000.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 10000, true);
        idle();
        MediaPlayer player = activity.mediaPlayer;
        click(R.id.button_play); // pauses
        click(R.id.button_play);
        // assertSame checks that resuming reuses the paused player rather than creating a new one.
        assertSame(player, activity.mediaPlayer);
        assertPlaying(RAW + "ballad_01");
        assertEquals(10000, player.getCurrentPosition(), 1000);
        assertEquals("Resumed Playing", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stopEndsAPausedTrackAndAPausedRecording() throws InterruptedException {
        playFromPlaylist(R.string.drumloops, "Ballad_01");
        click(R.id.button_play); // pauses
        // Stop must end a track even while it is paused, and give the menu button back.
        click(R.id.button_stop);
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(activity.mediaPlayer).getState());
        assertTrue(activity.menuButton.isEnabled());

        Thread.sleep(1500); // the record button is ready one second after start
        click(R.id.button_record);
        Thread.sleep(3700); // the recorder starts three seconds after the press
        click(R.id.button_record);
        // A second press of record during recording pauses it; stop then ends the paused recording
        // and restores the record icon.
        assertEquals(activity.getString(R.string.recording_paused), ShadowToast.getTextOfLatestToast());
        click(R.id.button_stop);
        assertEquals("Recording Stopped", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_record, drawableOf(activity.findViewById(R.id.button_record)));
    }

    @Test
    public void seekBarShowsTimesAndTrackLoopsOrMovesOnAtTheEnd() throws InterruptedException {
        playFromPlaylist(R.string.drumloops, "Ballad_02");
        // A newly picked track loops by default.
        assertTrue(activity.mediaPlayer.isLooping());

        SeekBar bar = activity.findViewById(R.id.audio_seekBar);
        // Seeks to 30 s. The loop below checks up to 60 times, 50 ms apart, about 3 s in all,
        // until a post from the progress thread has moved the bar.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 30000, true);
        idle();
        // the progress thread posts the player's position every 200 ms
        for (int i = 0; i < 60 && bar.getProgress() < 30000; i++) {
            Thread.sleep(50);
            idle();
        }
        // Times show as m:ss: 30000 ms shows as 0:30, and the 60000 ms length set in setUp shows
        // as 1:00.
        assertEquals(30, bar.getProgress() / 1000);
        assertEquals("0:30", text(R.id.elapsedTimeLabel));
        assertEquals("1:00", text(R.id.totalTimeLabel));

        click(R.id.button_loop); // loop off: at the end the next track follows
        assertEquals(activity.getString(R.string.looping_off), ShadowToast.getTextOfLatestToast());
        // The track is picked again, so this check runs on a player created after looping was
        // turned off.
        playFromPlaylist(R.string.drumloops, "Ballad_02");
        assertFalse(activity.mediaPlayer.isLooping());
        // Completion is fired directly; with looping off, the next track in the list, ballad_03,
        // must start.
        shadowOf(activity.mediaPlayer).invokeCompletionListener();
        idle();
        assertPlaying(RAW + "ballad_03");
    }

    // ---- job 5: recording ----

    @Test
    public void aRecordingIsFoundUnderOwnRecordings() throws InterruptedException {
        Thread.sleep(1500); // the record button is ready one second after start
        click(R.id.button_record);
        assertEquals(activity.getString(R.string.recording_started), ShadowToast.getTextOfLatestToast());
        Thread.sleep(3700); // the recorder starts three seconds after the press
        // Stop comes after the recorder has started, so a recording exists to be listed.
        click(R.id.button_stop);
        assertEquals("Recording Stopped", ShadowToast.getTextOfLatestToast());

        click(R.id.button_playlist);
        pick(activity.getString(R.string.my_records));
        List<String> records = menuTitles();
        // The recording was inserted into FakeMediaStore, which lists it as a new row, so own
        // recordings must hold exactly that one entry.
        assertEquals(1, records.size());
        // The name must be Drums_ followed by 14 digits and .aac.
        assertTrue(records.get(0), records.get(0).matches("Drums_\\d{14}\\.aac"));
        pick(records.get(0));
        // 31 is FakeMediaStore.FIRST_INSERTED_ID, the id given to the first insert.
        assertPlaying(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 31).toString());
    }

    // ---- job 6: menu, more games, back ----

    @Test
    public void menuOpensStartMenuAndMoreGamesReachesTheSdk() {
        click(R.id.button_moregames);
        // More games must log the message "moreGame" under the SDK's log tag.
        assertTrue(ShadowLog.getLogsForTag("ApptuttiSDK").stream().anyMatch(log -> log.msg.equals("moreGame")));

        click(R.id.button_menu);
        // Menu must start StartMenuActivity and finish this screen.
        assertEquals(StartMenuActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuOpensStartMenuAfterPlayWithNothingChosenAndAfterAPlaybackError() {
        click(R.id.button_play);
        // With nothing chosen, Play shows the empty-playlist toast and leaves the menu button
        // enabled.
        assertEquals(activity.getString(R.string.empty_playlist), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.menuButton.isEnabled());

        goOnline();
        click(R.id.button_webplaylist);
        pick("Samba_02_Am");
        click(R.id.button_stop);
        click(R.id.button_play);
        // Stop and then Play restart the web track, which disables the menu button.
        assertFalse(activity.menuButton.isEnabled());
        // An IO error reported by the player must enable the menu button again so the user can
        // leave the screen.
        shadowOf(activity.mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        assertTrue(activity.menuButton.isEnabled());
        click(R.id.button_menu);
        assertEquals(StartMenuActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backAsksToQuitNoStaysYesCloses() {
        activity.onBackPressed();
        // The quit dialog is an AppCompat AlertDialog, so it is cast to that type to reach its
        // buttons.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // The negative button closes the dialog and leaves the screen running.
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button finishes the screen.
        assertTrue(activity.isFinishing());
    }

    // ---- faults ----

    @Test
    public void reopeningTheWebAndDrumLoopListsDoesNotRepeatTitles() {
        goOnline();
        click(R.id.button_webplaylist);
        // The web list has 33 titles and the drum loops have 14; opening a list a second time must
        // replace its entries, not add to them.
        assertEquals(33, menuTitles().size());
        click(R.id.button_webplaylist);
        assertEquals(33, menuTitles().size());

        click(R.id.button_playlist);
        pick(activity.getString(R.string.drumloops));
        assertEquals(14, menuTitles().size());
        click(R.id.button_playlist);
        pick(activity.getString(R.string.drumloops));
        assertEquals(14, menuTitles().size());
    }

    @Test
    public void aFirstRecordingOnAnOlderDeviceIsNamedInTheNewRecordFolder() throws Exception {
        // No earlier recordings are given, so the myRecords folder does not exist yet; build only
        // creates Music.
        restartOnAndroid9(); // first launch: no record folder yet
        Thread.sleep(1500); // the record button is ready one second after start
        click(R.id.button_record);
        assertEquals(activity.getString(R.string.recording_started), ShadowToast.getTextOfLatestToast());
        // String.valueOf turns whatever currentSong holds into a path for comparison.
        File recording = new File(String.valueOf(activity.currentSong));
        // The recording must be placed in Music/myRecords even though that folder was missing at
        // launch.
        assertEquals(OlderDevice.recordDir(), recording.getParentFile());
        assertTrue(recording.getName(), recording.getName().matches("Drums_\\d{14}\\.aac"));
    }

    @Test
    public void stopWithinTheCountInCancelsTheRecording() throws InterruptedException {
        Thread.sleep(1500); // the record button is ready one second after start
        click(R.id.button_record);
        click(R.id.button_stop); // before the recorder starts, three seconds after the press
        // Stop during the count-in restores the record icon at once.
        assertEquals(R.drawable.ic_record, drawableOf(activity.findViewById(R.id.button_record)));
        Thread.sleep(3700);
        click(R.id.button_record); // nothing was started meanwhile, so this starts a new recording
        assertEquals(activity.getString(R.string.recording_started), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playPausesAndResumesARecordingPickedOnAnOlderDevice() throws Exception {
        restartOnAndroid9("Drums_20240101120000.aac");
        playFromPlaylist(R.string.my_records, "Drums_20240101120000.aac");
        String file = OlderDevice.recordDir() + "/Drums_20240101120000.aac";
        // On API 28, own recordings play from their plain file path, not from a content URI.
        assertPlaying(file);
        click(R.id.button_play);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(activity.mediaPlayer).getState());
        click(R.id.button_play);
        assertPlaying(file);
    }

    @Test
    public void playAndSkipAfterChangingListsDoNotThrow() {
        playFromPlaylist(R.string.drumloops, "Ballad_02");
        click(R.id.button_playlist); // opening the playlist menu stops all playback
        click(R.id.button_play);
        // The playlist menu stopped playback and left no list chosen, so Play shows the
        // empty-playlist toast.
        assertEquals(activity.getString(R.string.empty_playlist), ShadowToast.getTextOfLatestToast());

        playFromPlaylist(R.string.music_dir, "Song Two - Artist B");
        // After switching from the library to the drum loops, skip next must move through the drum
        // loop list, from ballad_02 to ballad_03.
        playFromPlaylist(R.string.drumloops, "Ballad_02");
        click(R.id.button_skip_next);
        later(1000);
        assertPlaying(RAW + "ballad_03");
    }
}
