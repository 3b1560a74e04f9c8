/*
 * Plays drum samples from on-screen pads through a SoundPool, records microphone audio with
 * MediaRecorder, and plays backing tracks (bundled drum loops, streamed loops, device music and
 * saved recordings) through one MediaPlayer. onCreate creates the pool, points the resource-id
 * fields at a kit, loads them into sample ids and wires each pad's touch listener; a kit change
 * must run unloadSounds, then reassign the resource ids, then loadSounds. The playlist choosers
 * clear playback state, fill a title list and set currentPlaylist plus flags that startPlaying
 * reads to pick a data source. A background thread polls the player position and posts it to a
 * main-thread Handler that moves the seek bar and time labels. Each activity lifecycle callback is
 * also forwarded to the ad SDK.
 */
package me.talnebex.drumsandpercussions;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.apptutti.sdk.ApptuttiSDK;
import com.apptutti.sdk.UserInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Most state lives in public fields shared by the pad listeners, the recorder button, the player
 * callbacks and the progress thread, so a change to one field's meaning touches several of these
 * paths at once.
 */
public class DrumPadsActivity extends AppCompatActivity {

    // Buttons
    public Button menuButton, playlistButton, webPlaylistButton,
            bassHeadButton, snareHeadButton, rimshotButton, openHatButton, closedHatButton,
            hatPedalButton,
            crashButton, splashButton, hiTomButton, midTomButton, lowTomButton,
            rideTopButton, chinaButton, chimesButton,
            rideEdgeButton,
            cowbellButton, clapperButton, revCymbalButton, snareRimButton, sticksButton,
            skipNextButton, skipPrevButton, loopButton, recordButton, playButton, stopButton;

    // Media Player
    public MediaPlayer player;

    // SeekBar
    public SeekBar audioSeekBar, mediaSeekBar, keyboardSeekBar;
    /**
     * Length in milliseconds of the prepared track, read from the player in its prepared callback;
     * it is the seek bar maximum, the bound the progress thread checks, and the value shown in the
     * total-time label.
     */
    public int songDuration;

    // Progress Control
    public boolean isPlaying;
    /**
     * True while a track is paused from the play button; startPlaying then resumes the kept player
     * instead of building a new one, and stopPlayback treats the paused track as playing so it can
     * still be stopped.
     */
    public boolean resumeAfterPause;
    /**
     * Last known playback position in milliseconds, written by the progress thread, the seek bar
     * release and pause; the resume branch of startPlaying seeks back to it.
     */
    public int playPosition;
    public String nowPlayingText;

    // Labels
    public TextView nowPlayingLabel, elapsedTimeLabel, totalTimeLabel;

    // Volume Control
    public float volumeLevel = 1f;
    /**
     * With its default of false, the more-games button in onCreate stays visible whatever the ad
     * SDK reports about ads.
     */
    public boolean hideMoreGames = false;

    // Menu Popup
    public PopupMenu popupMenu;

    // File variables
    public File recordDir;

    /**
     * Holds the track title during playback, but the record button reuses it for the new
     * recording's display name or full file path, so recording overwrites whatever track name was
     * there.
     */
    public String currentSong = null;

    // Initialize soundPool &  touch response variables
    public SoundPool soundPool;
    /**
     * Volume from 0 to 1 used by every pad; pressure-sensitive pads recompute it on touch-down,
     * while the crash, china and ride pads play at whatever value it last held.
     */
    public float touchVolume = 1;
    /**
     * Guards the swipe rolls on the snare and toms: a roll sets it to 2 so one touch triggers at
     * most one roll, and lifting the finger resets it to 1; it starts at 0, which also allows a
     * roll.
     */
    public int touchState;
    /**
     * 1 makes the pads derive touchVolume from touch pressure, 0 keeps the current touchVolume;
     * onTouchButtonClicked switches between the two.
     */
    public int touchResponse = 1;
    /**
     * X coordinate at touch-down and at the latest move, shared by the snare and tom pads to
     * measure the horizontal swipe that triggers a roll.
     */
    public float touchDownX, touchMoveX;
    public ToggleButton touchToggle;

    // Sample IDs loaded into the sound pool
    public int kickSoundId, snareSoundId, rimshotSoundId, snareRollSoundId, closedHatSoundId, openHatSoundId,
            hatPedalSoundId, crashSoundId, crashBellSoundId, splashSoundId, stickSoundId, hiTomSoundId,
            hiTomRollSoundId, midTomSoundId, midTomRollSoundId, lowTomSoundId, lowTomRollSoundId,
            rideBellSoundId, rideTipSoundId, rideCrashSoundId, chinaSoundId, chinaBellSoundId, chimesSoundId,
            revCymbalSoundId, clapperSoundId, rimSoundId, cowbellSoundId;

    // Stream IDs of the sounds that the hold buttons can stop
    public int openHatStreamId, crashStreamId, rideStreamId, rideEdgeStreamId, chinaStreamId, revCymbalStreamId;

    // Raw resources of the current kit
    public int kickResId, closedHatResId, openHatResId, hatPedalResId, snareResId, rimshotResId, snareRollResId,
            crashResId, rideTipResId, crashBellResId, splashResId, hiTomResId, hiTomRollResId, midTomResId,
            midTomRollResId, lowTomResId, lowTomRollResId, rideBellResId, rideCrashResId, chinaResId,
            chinaBellResId, chimesResId, clapperResId, revCymbalResId, rimResId, stickResId, cowbellResId;

    //ArrayList instances
    public ArrayList<String> currentPlaylist, musicTitles, recordTitles, recordNames, musicQueue, webLoopList, drumLoopList, activePlaylist;

    /**
     * Parallel to musicTitles and recordTitles: the MediaStore id at index i belongs to the title
     * at the same index, so the lists must be filled and cleared together.
     */
    public ArrayList<Integer> musicIds, recordIds;
    /**
     * isMusicPlaylist and isRecordsPlaylist tell playNextSong and the skip buttons to translate
     * the current title into a MediaStore id; webLoaded makes startPlaying build a streaming URL.
     */
    public boolean isLooping, musicLoaded = false, webLoaded = false, drumLoopLoaded = false, isMusicPlaylist = false, isRecordsPlaylist;

    /**
     * Becomes true only once the delayed start has run on the timer thread, so during the count-in
     * a recorder exists while this is still false.
     */
    public boolean isRecording = false;

    /**
     * Non-null from the record tap that prepares it until stopRecording releases it, including the
     * count-in and any pause.
     */
    public MediaRecorder recorder;
    public Timer recordStartTimer;

    /**
     * Listing of recordDir; File.listFiles returns null when the directory is missing or cannot be
     * read, which the record button checks before building a file path.
     */
    public File[] recordFiles;

    /**
     * Source string for the next player: a record file path, a raw resource URI or a web URL,
     * chosen in startPlaying from the current playlist.
     */
    public String streamUrl;
    /**
     * Slider positions remembered between openings of the volume dialog; 0 counts as never set, so
     * the dialog only restores non-zero values.
     */
    public int mediaVolume = 0;
    public int keyboardVolume = 0;

    /**
     * Set for each row while the MediaStore cursor is scanned; after the scan lastSongId holds the
     * last row's id and is reused as the menu group id for every playlist entry.
     */
    public int lastSongId;
    public String lastSongTitle;
    public String lastArtist;
    /**
     * 0 until a timer sets it to 1 one second after onCreate; the record button refuses to start
     * while it is 0, and a failed prepare sets it back to 0.
     */
    public int recordReady = 0;
    /**
     * True between pausing and resuming a recording; stopRecording clears it first so a paused
     * recorder is still stopped.
     */
    public boolean isRecordingPaused;
    /**
     * Position of currentSong within currentPlaylist, advanced with wrap-around by the skip
     * buttons and playNextSong.
     */
    public int playlistIndex;
    /**
     * MediaStore id of the selected music or record entry; startPlaying appends it to the audio
     * content URI for those two playlists.
     */
    public long songId;
    /**
     * Set by the quit dialog's yes button so the re-entered onBackPressed finishes instead of
     * asking again.
     */
    public boolean exitConfirmed;
    public String deviceLanguage;
    public UserInfo userInfo;

    /**
     * Read by the web playlist, the stop button's ad draw and the downloadable kits; kept current
     * by a network callback on Android N and later, and set once in onCreate below that.
     */
    public boolean hasNetwork;
    /**
     * Kept so onDestroy can unregister it; it stays null below Android N, where no callback is
     * registered, and the unregister is skipped.
     */
    public ConnectivityManager.NetworkCallback networkCallback;

    /**
     * Index of the current title within musicTitles or recordTitles, used only to look up the
     * matching MediaStore id.
     */
    public int songIndex;

    /**
     * Get Current SDK Version
     */
    public final int sdkVersion = Build.VERSION.SDK_INT;

    /**
     * Builds the whole screen: ad SDK setup, network tracking, permissions, record directory,
     * sound pool, the default kit and every button listener. The pool must exist before
     * loadStandardKit and loadSounds run, and loadStandardKit must come first because loadSounds
     * reads the resource-id fields it sets.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drumpads);
        Log.d("ATSDKADS", "Start initATSDK");
        ApptuttiSDK.getInstance().onCreate();
        // onInit only logs success or the error text from the SDK; onNewIntent finishes this
        // activity and starts the intent the SDK hands over, so that intent replaces this screen.
        ApptuttiSDK.getInstance().init(this, new ApptuttiSDK.Callback() {
            @Override
            public void onInit(String errorMessage) {
                if (TextUtils.isEmpty(errorMessage)) {
                    Log.d("ATSDKADS", "Init AppTutti SDK success");
                } else {
                    Log.d("ATSDKADS", "Init AppTutti SDK failed errorMessage=" + errorMessage);
                }
            }

            @Override
            public void onNewIntent(Intent intent) {
                finish();
                startActivity(intent);
            }
        });
        // Called here and again after most taps and dialogs, since showing a toast, popup or
        // dialog can bring the system bars back.
        hideSystemUi();

        Button moreGamesButton = (Button) findViewById(R.id.button_moregames);
        // The button is hidden only when both hideMoreGames is true and the SDK reports ads
        // disabled.
        if (hideMoreGames && !ApptuttiSDK.getInstance().isAdsEnabled()) {
            moreGamesButton.setVisibility(View.INVISIBLE);
        }

        // Check Network State
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On Android N and later the default-network callback keeps hasNetwork current for the
            // activity's lifetime; onAvailable sets it true and onLost sets it false.
            final ConnectivityManager connectivityManager = getSystemService(ConnectivityManager.class);
            connectivityManager.registerDefaultNetworkCallback(networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(@NonNull Network network) {
                    hasNetwork = true;
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    Log.d("NETWORK", "The default network is now isConnected to: " + networkInfo);
                }

                @Override
                public void onLost(@NonNull Network network) {
                    hasNetwork = false;
                    Log.d("NETWORK", "No Connection");
                }
            });
        } else {
            // Below Android N this is a one-time check: hasNetwork becomes true if any network
            // named WIFI or MOBILE reports connected, and no later change is tracked.
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] activeNetworkInfo = cm.getAllNetworkInfo();
            for (NetworkInfo anInfo : activeNetworkInfo) {
                if (anInfo.getTypeName().equalsIgnoreCase("WIFI"))
                    if (anInfo.isConnected()) hasNetwork = true;
                Log.d("NETWORK", "The default network is now isConnected to: " + anInfo);
                if (anInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                    if (anInfo.isConnected()) hasNetwork = true;
                Log.d("NETWORK", "The default network is now isConnected to: " + anInfo);
            }
        }

        // Check if we have audio record permissions and request is necessary
        checkPermissions();
        // When any of the three permissions is missing a request is made with request code 1,
        // whose result lands in onRequestPermissionsResult.
        if (!checkPermissions()) requestAudioPermissions();

        String mdir;

        // Set target folder variable to relevant sdk directory paths
        if (sdkVersion < Build.VERSION_CODES.R){
            // Below Android R the records folder is an absolute path under external storage's
            // Music directory; from R on only the bare directory name is used, and those versions
            // save recordings through MediaStore instead.
            mdir= Environment.getExternalStorageDirectory() + File.separator +Environment.DIRECTORY_MUSIC;
        }else{
            mdir = Environment.DIRECTORY_MUSIC;
        }

        recordDir = new File(mdir, "/myRecords");
        Log.d("RECPATH", "recpath Directory Read as: " + recordDir);

        currentPlaylist = new ArrayList<>();
        musicTitles = new ArrayList<>();
        musicIds = new ArrayList<>();
        recordTitles = new ArrayList<>();
        recordIds = new ArrayList<>();
        // listFiles returns null if the folder does not exist yet; the check further down creates
        // it and lists again.
        recordFiles = recordDir.listFiles();
        recordNames = new ArrayList<>();
        musicQueue = new ArrayList<>();

        webLoopList = new ArrayList<>();
        drumLoopList = new ArrayList<>();
        // Playback starts from the first entry of whichever playlist is chosen later.
        playlistIndex = 0;

        // Access widgets in drumpads layout
        bassHeadButton = (Button) findViewById(R.id.button_basshead);
        snareHeadButton = (Button) findViewById(R.id.button_snarehead);
        rimshotButton = (Button) findViewById(R.id.button_rimshot);
        openHatButton = (Button) findViewById(R.id.button_openhat);
        closedHatButton = (Button) findViewById(R.id.button_closedhat);
        hatPedalButton = (Button) findViewById(R.id.button_hatpedal);
        crashButton = (Button) findViewById(R.id.button_crash_cymbal);
        splashButton = (Button) findViewById(R.id.button_splash_cymbal);
        hiTomButton = (Button) findViewById(R.id.button_hitom);
        midTomButton = (Button) findViewById(R.id.button_midtom);
        lowTomButton = (Button) findViewById(R.id.button_lowtom);
        rideTopButton = (Button) findViewById(R.id.button_ridetop);
        rideEdgeButton = (Button) findViewById(R.id.button_rideedge);
        chinaButton = (Button) findViewById(R.id.button_china_cymbal);
        chimesButton = (Button) findViewById(R.id.button_chimes);
        sticksButton = (Button) findViewById(R.id.button_sticks);

        //Access Hold Buttons
        Button rideTopHoldButton = (Button) findViewById(R.id.button_ridetophold);
        final Button rideEdgeHoldButton = (Button) findViewById(R.id.button_rideedgehold);
        final Button crashHoldButton = (Button) findViewById(R.id.button_crashhold);
        final Button chinaHoldButton = (Button) findViewById(R.id.button_chinahold);

        // Access 2x2 Cymbals
        cowbellButton = (Button) findViewById(R.id.button_cowbell);
        clapperButton = (Button) findViewById(R.id.button_clapper);
        revCymbalButton = (Button) findViewById(R.id.button_revcymbal);
        snareRimButton = (Button) findViewById(R.id.button_snarerim);

        // Switch Kit Button
        Button kitsButton = (Button) findViewById(R.id.button_kits);

        // Touch Response Toggle Button
        touchToggle = (ToggleButton) findViewById(R.id.button_touch);

        // Check Device Language Settings
        final Locale current = Locale.getDefault();
        deviceLanguage = current.getLanguage();
        Log.d("Lang", "Device Language: =" + deviceLanguage);

        stopButton = (Button) findViewById(R.id.button_stop);
        recordButton = (Button) findViewById(R.id.button_record);
        skipPrevButton = (Button) findViewById(R.id.button_skip_prev);
        playButton = (Button) findViewById(R.id.button_play);
        skipNextButton = (Button) findViewById(R.id.button_skip_next);
        loopButton = (Button) findViewById(R.id.button_loop);
        // Shown as focused because isLooping is set to true further down before any tap can reach
        // the loop button.
        loopButton.setBackgroundResource(R.drawable.ic_loop_focused);

        // Access Labels

        elapsedTimeLabel = (TextView) findViewById(R.id.elapsedTimeLabel);
        nowPlayingLabel = (TextView) findViewById(R.id.nowPlayingLabel);
        totalTimeLabel = (TextView) findViewById(R.id.totalTimeLabel);
        menuButton = (Button) findViewById(R.id.button_menu);
        audioSeekBar = (SeekBar) findViewById(R.id.audio_seekBar);
        playlistButton = (Button) findViewById(R.id.button_playlist);
        webPlaylistButton = (Button) findViewById(R.id.button_webplaylist);

        // Volume Control Dialog Box

        Button volumeButton = (Button) findViewById(R.id.button_volume);
        // The dialog builds fresh seek bars on each opening and restores their remembered
        // positions from mediaVolume and keyboardVolume.
        volumeButton.setOnClickListener(this::showVolumeDialog);

        // File.mkdir creates only the last path element, so the folder is made only when its
        // parent already exists; the listing is then refreshed so recordFiles is not left null.
        if (!recordDir.exists()) {
            recordDir.mkdir();
            recordFiles = recordDir.listFiles();
        }

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            // At most 12 samples sound at once; all pads play at priority 0, so a pad hit beyond
            // that limit makes the pool stop another stream.
            soundPool = new SoundPool.Builder()
                    .setAudioAttributes(audioAttributes)
                    .setMaxStreams(12)
                    .build();
        } else {
            // Pre-Lollipop constructor: same 12-stream limit on the music stream, with the unused
            // quality argument 0.
            soundPool = new SoundPool(12, AudioManager.STREAM_MUSIC, 0);
        }

        // Load the default kit
        loadStandardKit();
        // SoundPool loads asynchronously, so a pad tapped before its sample finishes loading plays
        // nothing.
        loadSounds();

        // Set OnTouch Listeners for each button
        bassHeadButton.setOnTouchListener((v, event) -> {

            float changeVolume = event.getPressure();
            final int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN: {
                    if (touchResponse == 1) {
                        if (changeVolume < 0.02F) {
                            touchVolume = (changeVolume * 20);
                        } else {
                            touchVolume = 1f;
                        }
                    }
                    // Arguments are left and right volume, priority 0, loop 0 (play once) and rate
                    // 1 (original pitch); the returned stream id is not kept because the kick has
                    // no hold button.
                    soundPool.play(kickSoundId, touchVolume, touchVolume, 0, 0, 1);
                    bassHeadButton.setBackgroundResource(R.drawable.drumpad_kick_on_bkg);
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    bassHeadButton.setBackgroundResource(R.drawable.drumpad_kick_bkg);
                    break;
                }
            }
            return false;
        });

        // Snare adds a swipe roll: with touch-down at x=100, a move to x=170 differs by 70, which
        // is over 60, so the roll sample plays once and touchState becomes 2; later moves in that
        // touch play nothing more until lifting resets it to 1.
        snareHeadButton.setOnTouchListener((v, event) -> {

            float changeVolume = event.getPressure();
            final int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN: {
                    if (touchResponse == 1) {
                        if (changeVolume < 0.02F) {
                            touchVolume = (changeVolume * 20);
                        } else {
                            touchVolume = 1f;
                        }
                    }
                    // The down position is stored before playing so the move case can measure the
                    // swipe from it.
                    touchDownX = event.getX();
                    soundPool.play(snareSoundId, touchVolume, touchVolume, 0, 0, 1);
                    snareHeadButton.setBackgroundResource(R.drawable.drumpad_snare_on_bkg);
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    touchMoveX = event.getX();
                    if (Math.abs(touchDownX - touchMoveX) > 60 && touchState < 2) {
                        soundPool.play(snareRollSoundId, touchVolume, touchVolume, 0, 0, 1);
                        touchState = 2;
                    }
                    snareHeadButton.setBackgroundResource(R.drawable.drumpad_snare_on_bkg);
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    touchState = 1;
                    snareHeadButton.setBackgroundResource(R.drawable.drumpad_snare_bkg);
                    break;
                }
            }

            return false;
        });

        // Same pressure-to-volume rule as the kick, sharing the snare artwork for its pressed and
        // released states.
        rimshotButton.setOnTouchListener((v, event) -> {

            float changeVolume = event.getPressure();
            final int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN: {
                    if (touchResponse == 1) {
                        if (changeVolume < 0.02F) {
                            touchVolume = (changeVolume * 20);
                        } else {
                            touchVolume = 1f;
                        }
                    }
                    soundPool.play(rimshotSoundId, touchVolume, touchVolume, 0, 0, 1);
                    rimshotButton.setBackgroundResource(R.drawable.drumpad_snare_on_bkg);
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    rimshotButton.setBackgroundResource(R.drawable.drumpad_snare_bkg);
                    break;
                }
            }

            return false;
        });

        // Plays the rim sample, which each kit points at its own resource through rimResId.
        snareRimButton.setOnTouchListener((v, event) -> {

            float changeVolume = event.getPressure();
            final int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN: {
                    if (touchResponse == 1) {
                        if (changeVolume < 0.02F) {
                            touchVolume = (changeVolume * 20);
                        } else {
                            touchVolume = 1f;
                        }
                    }
                    soundPool.play(rimSoundId, touchVolume, touchVolume, 0, 0, 1);
                    snareRimButton.setBackgroundResource(R.drawable.drumpad_snare_on_bkg);
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    snareRimButton.setBackgroundResource(R.drawable.drumpad_snare_bkg);
                    break;
                }
            }

            return false;
        });

        // Clapper pad: one sample per touch-down with the shared pressure rule and no swipe
        // behavior.
        clapperButton.setOnTouchListener((v, event) -> {

            float changeVolume = event.getPressure();
            final int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN: {
                    if (touchResponse == 1) {
                        if (changeVolume < 0.02F) {
                            touchVolume = (changeVolume * 20);
                        } else {
                            touchVolume = 1f;
                        }
                    }
                    soundPool.play(clapperSoundId, touchVolume, touchVolume, 0, 0, 1);
                    clapperButton.setBackgroundResource(R.drawable.drumpad_snare_on_bkg);
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    clapperButton.setBackgroundResource(R.drawable.drumpad_snare_bkg);
                    break;
                }
            }

            return false;
        });

        final Button revCymbalHoldButton = (Button) findViewById(R.id.button_revcymbalhold);

        // The hold button is enabled on every event reaching this pad, and the stream id of the
        // latest touch-down is kept so the hold button can cut that sound.
        revCymbalButton.setOnTouchListener((v, event) -> {

            float changeVolume = event.getPressure();
            revCymbalHoldButton.setEnabled(true);
            final int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN: {
                    if (touchResponse == 1) {
                        if (changeVolume < 0.02F) {
                            touchVolume = (changeVolume * 20);
                        } else {
                            touchVolume = 1f;
                        }
                    }
                    revCymbalStreamId = soundPool.play(revCymbalSoundId, touchVolume, touchVolume, 0, 0, 1);
                    revCymbalButton.setBackgroundResource(R.drawable.drumpad_cymbal_on_bkg);
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    revCymbalButton.setBackgroundResource(R.drawable.drumpad_cymbal_bkg);
                    break;
                }

            }
            return false;
        });

        // Stops only the stream from the latest reverse-cymbal hit; a stream that has already
        // ended makes stop have no effect.
        revCymbalHoldButton.setOnClickListener(v -> soundPool.stop(revCymbalStreamId));

        openHatButton.setOnTouchListener((v, event) -> {

            float changeVolume = event.getPressure();
            final int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN: {
                    if (touchResponse == 1) {
                        if (changeVolume < 0.02F) {
                            touchVolume = (changeVolume * 20);
                        } else {
                            touchVolume = 1f;
                        }
                    }
                    // Keeping this stream id lets the closed hat and the hat pedal choke a ringing
                    // open hat.
                    openHatStreamId = soundPool.play(openHatSoundId, touchVolume, touchVolume, 0, 0, 1);
                    openHatButton.setBackgroundResource(R.drawable.drumpad_cymbal_on_bkg);
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    openHatButton.setBackgroundResource(R.drawable.drumpad_cymbal_bkg);
                    break;
                }
            }

            return false;
        });

        closedHatButton.setOnTouchListener((v, event) -> {

            float changeVolume = event.getPressure();
            final int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN: {
                    if (touchResponse == 1) {
                        if (changeVolume < 0.02F) {
                            touchVolume = (changeVolume * 20);
                        } else {
                            touchVolume = 1f;
                        }
                    }
                    soundPool.play(closedHatSoundId, touchVolume, touchVolume, 0, 0, 1);
                    closedHatButton.setBackgroundResource(R.drawable.drumpad_cymbal_on_bkg);
                    // Choke: hitting the closed hat stops the most recent open-hat stream; earlier
                    // overlapping open-hat hits are not tracked and keep ringing.
                    soundPool.stop(openHatStreamId);
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    closedHatButton.setBackgroundResource(R.drawable.drumpad_cymbal_bkg);
                    break;
                }
            }

            return false;
        });

        hatPedalButton.setOnTouchListener((v, event) -> {

            float changeVolume = event.getPressure();
            final int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN: {
                    if (touchResponse == 1) {
                        if (changeVolume < 0.02F) {
                            touchVolume = (changeVolume * 20);
                        } else {
                            touchVolume = 1f;
                        }
                    }
                    soundPool.play(hatPedalSoundId, touchVolume, touchVolume, 0, 0, 1);
                    hatPedalButton.setBackgroundResource(R.drawable.drumpad_cymbal_on_bkg);
                    // The pedal chokes the open hat the same way the closed hat does.
                    soundPool.stop(openHatStreamId);
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    hatPedalButton.setBackgroundResource(R.drawable.drumpad_cymbal_bkg);
                    break;
                }
            }

            return false;
        });

        // The crash ignores touchResponse and plays at the current touchVolume; pressure chooses
        // the sample instead, so 0.025 (below 0.03) plays the bell sample and 0.5 plays the crash.
        crashButton.setOnTouchListener((v, event) -> {

            float changeVolume = event.getPressure();
            crashHoldButton.setEnabled(true);
            final int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN: {
                    if (changeVolume < 0.03F) {
                        crashStreamId = soundPool.play(crashBellSoundId, touchVolume, touchVolume, 0, 0, 1);
                        crashButton.setBackgroundResource(R.drawable.drumpad_cymbal_on_bkg);
                    } else {
                        crashStreamId = soundPool.play(crashSoundId, touchVolume, touchVolume, 0, 0, 1);
                        crashButton.setBackgroundResource(R.drawable.drumpad_cymbal_on_bkg);
                    }
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    crashButton.setBackgroundResource(R.drawable.drumpad_cymbal_bkg);
                }

            }

            return false;
        });
        // Stops the latest crash stream and disables itself until the next touch on the crash pad
        // enables it again.
        crashHoldButton.setOnClickListener(v -> {
            soundPool.stop(crashStreamId);
            crashHoldButton.setEnabled(false);
        });

        // Splash has no hold button, so its stream id is dropped.
        splashButton.setOnTouchListener((v, event) -> {

            float changeVolume = event.getPressure();
            final int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN: {
                    if (touchResponse == 1) {
                        if (changeVolume < 0.02F) {
                            touchVolume = (changeVolume * 20);
                        } else {
                            touchVolume = 1f;
                        }
                    }
                    soundPool.play(splashSoundId, touchVolume, touchVolume, 0, 0, 1);
                    splashButton.setBackgroundResource(R.drawable.drumpad_cymbal_on_bkg);
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    splashButton.setBackgroundResource(R.drawable.drumpad_cymbal_bkg);
                    break;
                }
            }

            return false;
        });

        // High tom: same swipe-roll rule as the snare, sharing touchDownX and touchState with the
        // other roll pads.
        hiTomButton.setOnTouchListener((v, event) -> {

            float changeVolume = event.getPressure();
            final int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN: {
                    if (touchResponse == 1) {
                        if (changeVolume < 0.02F) {
                            touchVolume = (changeVolume * 20);
                        } else {
                            touchVolume = 1f;
                        }
                    }
                    touchDownX = event.getX();
                    soundPool.play(hiTomSoundId, touchVolume, touchVolume, 0, 0, 1);
                    hiTomButton.setBackgroundResource(R.drawable.drumpad_tom_on_bkg);
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    touchMoveX = event.getX();
                    if (Math.abs(touchDownX - touchMoveX) > 60 && touchState < 2) {
                        soundPool.play(hiTomRollSoundId, touchVolume, touchVolume, 0, 0, 1);
                        touchState = 2;
                    }
                    hiTomButton.setBackgroundResource(R.drawable.drumpad_tom_on_bkg);
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    touchState = 1;
                    hiTomButton.setBackgroundResource(R.drawable.drumpad_tom_bkg);
                    break;
                }
            }

            return false;
        });

        // Mid tom: a swipe of more than 60 along x plays the mid-tom roll once per touch.
        midTomButton.setOnTouchListener((v, event) -> {

            float changeVolume = event.getPressure();
            final int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN: {
                    if (touchResponse == 1) {
                        if (changeVolume < 0.02F) {
                            touchVolume = (changeVolume * 20);
                        } else {
                            touchVolume = 1f;
                        }
                    }
                    touchDownX = event.getX();
                    soundPool.play(midTomSoundId, touchVolume, touchVolume, 0, 0, 1);
                    midTomButton.setBackgroundResource(R.drawable.drumpad_tom_on_bkg);
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    touchMoveX = event.getX();
                    if (Math.abs(touchDownX - touchMoveX) > 60 && touchState < 2) {
                        soundPool.play(midTomRollSoundId, touchVolume, touchVolume, 0, 0, 1);
                        touchState = 2;
                    }
                    midTomButton.setBackgroundResource(R.drawable.drumpad_tom_on_bkg);
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    touchState = 1;
                    midTomButton.setBackgroundResource(R.drawable.drumpad_tom_bkg);
                    break;
                }
            }

            return false;
        });

        // The low tom handles events differently: down and move break out of the switch and reach
        // the pressed artwork below, while up, cancel and any other action return early, so only
        // up restores the released artwork.
        lowTomButton.setOnTouchListener((v, event) -> {

            float changeVolume = event.getPressure();
            final int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN: {
                    if (touchResponse == 1) {
                        if (changeVolume < 0.02F) {
                            touchVolume = (changeVolume * 20);
                        } else {
                            touchVolume = 1f;
                        }
                    }
                    touchDownX = event.getX();
                    soundPool.play(lowTomSoundId, touchVolume, touchVolume, 0, 0, 1);
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    touchMoveX = event.getX();
                    if (Math.abs(touchDownX - touchMoveX) > 60 && touchState < 2) {
                        soundPool.play(lowTomRollSoundId, touchVolume, touchVolume, 0, 0, 1);
                        touchState = 2;
                    }
                    break;
                }

                case MotionEvent.ACTION_UP:

                    touchState = 1;
                    lowTomButton.setBackgroundResource(R.drawable.drumpad_tom_bkg);

                    return false;

                // A cancelled gesture resets the roll guard so the next touch can roll again.
                case MotionEvent.ACTION_CANCEL:

                    touchState = 1;
                    return false;

                default:
                    return false;
            }
            // Reached only after a down or move, which is what lights the pad here.
            lowTomButton.setBackgroundResource(R.drawable.drumpad_tom_on_bkg);
            return false;
        });

        // Every event on the ride top enables its hold button; pressure selects between the bell
        // and crash samples at the current touchVolume.
        rideTopButton.setOnTouchListener((v, event) -> {

            float changeVolume = event.getPressure();
            float shiftedVolume = changeVolume + 1;
            rideTopHoldButton.setEnabled(true);
            final int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN: {
                    // Pressure exactly 1 or below 0.04 plays the bell. For any other positive
                    // value shiftedVolume exceeds 1, so the second test holds whenever pressure is
                    // under 1 or over 0.04: 0.5 plays the crash, and exactly 0.04 fails the first
                    // test and also plays the crash.
                    if (changeVolume == 1 || changeVolume < 0.04F) {
                        rideStreamId = soundPool.play(rideBellSoundId, touchVolume, touchVolume, 0, 0, 1);
                    } else if ((changeVolume < 1 && shiftedVolume > 1) || changeVolume > 0.04F) {
                        rideStreamId = soundPool.play(rideCrashSoundId, touchVolume, touchVolume, 0, 0, 1);
                    }
                    rideTopButton.setBackgroundResource(R.drawable.drumpad_cymbal_on_bkg);
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    rideTopButton.setBackgroundResource(R.drawable.drumpad_cymbal_bkg);
                    break;
                }

            }

            return false;
        });
        // Stops only the latest ride-top stream and disables the button until the pad is touched
        // again.
        rideTopHoldButton.setOnClickListener(v -> {
            soundPool.stop(rideStreamId);
            rideTopHoldButton.setEnabled(false);
        });

        // Same pressure thresholds as the ride top, choosing between the tip and crash samples;
        // both ride pads share rideCrashSoundId but keep separate stream ids.
        rideEdgeButton.setOnTouchListener((v, event) -> {

            float changeVolume = event.getPressure();
            float shiftedVolume = changeVolume + 1;
            rideEdgeHoldButton.setEnabled(true);
            final int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN: {
                    if (changeVolume == 1 || changeVolume < 0.04F) {
                        rideEdgeStreamId = soundPool.play(rideTipSoundId, touchVolume, touchVolume, 0, 0, 1);
                    } else if ((changeVolume < 1 && shiftedVolume > 1) || changeVolume > 0.04F) {
                        rideEdgeStreamId = soundPool.play(rideCrashSoundId, touchVolume, touchVolume, 0, 0, 1);
                    }
                    rideEdgeButton.setBackgroundResource(R.drawable.drumpad_cymbal_on_bkg);
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    rideEdgeButton.setBackgroundResource(R.drawable.drumpad_cymbal_bkg);
                    break;
                }

            }

            return false;
        });
        // Cuts the latest ride-edge stream and disables itself until the next edge touch.
        rideEdgeHoldButton.setOnClickListener(v -> {
            soundPool.stop(rideEdgeStreamId);
            rideEdgeHoldButton.setEnabled(false);
        });

        // Like the crash pad: the current touchVolume is used, and pressure below 0.03 plays the
        // china bell sample instead of the china.
        chinaButton.setOnTouchListener((v, event) -> {

            float changeVolume = event.getPressure();
            chinaHoldButton.setEnabled(true);
            final int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN: {
                    if (changeVolume < 0.03F) {
                        chinaStreamId = soundPool.play(chinaBellSoundId, touchVolume, touchVolume, 0, 0, 1);
                        chinaButton.setBackgroundResource(R.drawable.drumpad_cymbal_on_bkg);
                    } else {
                        chinaStreamId = soundPool.play(chinaSoundId, touchVolume, touchVolume, 0, 0, 1);
                        chinaButton.setBackgroundResource(R.drawable.drumpad_cymbal_on_bkg);
                    }
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    chinaButton.setBackgroundResource(R.drawable.drumpad_cymbal_bkg);
                    break;
                }

            }

            return false;
        });
        // Stops the latest china stream, then disables itself until the next china touch.
        chinaHoldButton.setOnClickListener(v -> {
            soundPool.stop(chinaStreamId);
            chinaHoldButton.setEnabled(false);
        });

        // Chimes pad: one sample per touch-down at the pressure-derived volume.
        chimesButton.setOnTouchListener((v, event) -> {

            float changeVolume = event.getPressure();
            final int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN: {
                    if (touchResponse == 1) {
                        if (changeVolume < 0.02F) {
                            touchVolume = (changeVolume * 20);
                        } else {
                            touchVolume = 1f;
                        }
                    }
                    soundPool.play(chimesSoundId, touchVolume, touchVolume, 0, 0, 1);
                    chimesButton.setBackgroundResource(R.drawable.drumpad_chimes_on_bkg);
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    chimesButton.setBackgroundResource(R.drawable.drumpad_chimes_bkg);
                    break;
                }
            }

            return false;
        });

        // Cowbell pad, sharing the sticks artwork for its pressed and released states.
        cowbellButton.setOnTouchListener((v, event) -> {

            float changeVolume = event.getPressure();
            final int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN: {
                    if (touchResponse == 1) {
                        if (changeVolume < 0.02F) {
                            touchVolume = (changeVolume * 20);
                        } else {
                            touchVolume = 1f;
                        }
                    }
                    soundPool.play(cowbellSoundId, touchVolume, touchVolume, 0, 0, 1);
                    cowbellButton.setBackgroundResource(R.drawable.drumpad_sticks_on_bkg);
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    cowbellButton.setBackgroundResource(R.drawable.drumpad_sticks_bkg);
                    break;
                }
            }

            return false;
        });

        // Sticks pad, using the same pressure rule as the other single-shot pads.
        sticksButton.setOnTouchListener((v, event) -> {

            float changeVolume = event.getPressure();
            final int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN: {
                    if (touchResponse == 1) {
                        if (changeVolume < 0.02F) {
                            touchVolume = (changeVolume * 20);
                        } else {
                            touchVolume = 1f;
                        }
                    }
                    soundPool.play(stickSoundId, touchVolume, touchVolume, 0, 0, 1);
                    sticksButton.setBackgroundResource(R.drawable.drumpad_sticks_on_bkg);
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    sticksButton.setBackgroundResource(R.drawable.drumpad_sticks_bkg);
                    break;
                }
            }

            return false;
        });

        // The record button stays locked for the first second: this timer thread sets recordReady
        // to 1 after 1000 ms, and taps before then show the not-ready toast.
        final Timer timer = new Timer();

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                recordReady = 1;
            }
        }, 1000);

        // The record button cycles three states: with no recorder it prepares one and schedules
        // its start, while recording it pauses (Android N and later) or stops, and while paused it
        // resumes. A tap during the 3 s count-in, when a recorder exists but is neither recording
        // nor paused, changes nothing.
        recordButton.setOnClickListener(new View.OnClickListener() {
            // Holds the MediaStore file opened for the new recording between the insert and
            // prepare; it is closed after prepare succeeds.
            public ParcelFileDescriptor fileDescriptor;

            @Override
            public void onClick(View v) {

                // A yyyyMMdd date followed by an HHmmss time forms a 14-digit stamp that keeps
                // each recording name distinct to the second.
                String currentDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
                String currentTime = new SimpleDateFormat("HHmmss", Locale.getDefault()).format(new Date());
                String todayIs = currentDate + "" + currentTime;
                Log.d("DATE", "Today's date is:" + todayIs);

                // Check SDK Version to allow set recordDir to music library directory based on device OS;
                if (sdkVersion > Build.VERSION_CODES.P) {
                    // From Android Q on only a display name is needed because MediaStore places
                    // the file; at P and below the name is a full path under recordDir, built only
                    // when the folder listing succeeded, otherwise currentSong keeps its old
                    // value.
                    currentSong = getString(R.string.drums) + todayIs + ".aac";
                } else {
                    if(recordFiles != null) {
                        currentSong = recordDir + "/" + getString(R.string.drums) + todayIs + ".aac";
                    }
                }

                // Recording resets the playlist position, so the next play starts from the first
                // entry.
                playlistIndex = 0;

                // Check if ready to start recording
                if (recordReady == 1) {

                    // MediaRecorder.pause exists only from Android N, so older versions end the
                    // recording here and also stop any playing track.
                    if (isRecording) {

                        if (sdkVersion >= Build.VERSION_CODES.N) {
                            recorder.pause();
                            isRecordingPaused = true;
                            isRecording = false;
                            recordButton.setBackgroundResource(R.drawable.ic_pause);
                            Toast.makeText(getApplicationContext(), R.string.recording_paused, Toast.LENGTH_LONG).show();
                        } else {
                            stopRecording();
                            if (isPlaying) {
                                stopPlayback();
                            }
                            Toast.makeText(getApplicationContext(), R.string.recording_stopped, Toast.LENGTH_LONG).show();
                        }

                    } else {
                        // A new recording is set up only when no recorder exists; otherwise the
                        // tap can only resume a paused one.
                        if (recorder == null) {
                            if (!checkPermissions()) {
                                requestAudioPermissions();
                                return;
                            } else {
                                // RELATIVE_PATH needs Android Q, which this branch guarantees; the
                                // entry lands in Music/myRecords with an AAC MIME type, and
                                // DATE_ADDED is in seconds, hence the division by 1000.
                                if (sdkVersion > Build.VERSION_CODES.P) {
                                    ContentValues contentValues = new ContentValues(4);
                                    contentValues.put(MediaStore.Audio.Media.TITLE, currentSong);
                                    contentValues.put(MediaStore.Audio.AudioColumns.DISPLAY_NAME, currentSong);
                                    contentValues.put(MediaStore.Audio.AudioColumns.DATE_ADDED, (int) (System.currentTimeMillis() / 1000));
                                    contentValues.put(MediaStore.Audio.Media.MIME_TYPE, "audio/aac");
                                    contentValues.put(MediaStore.Audio.Media.RELATIVE_PATH, "Music/" + "myRecords" + "/");

                                    Uri recordingUri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, contentValues);
                                    try {
                                        fileDescriptor = getApplicationContext().getContentResolver().
                                                openFileDescriptor(recordingUri, "rw");
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // MediaRecorder requires the source, then the output format, then the
                            // encoder, in that order. Settings are stereo, 44100 Hz and 128000
                            // bit/s AAC, in an MPEG-2 transport stream on Android O and later,
                            // where that format was added, and MPEG-4 below.
                            recorder = new MediaRecorder();
                            recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
                            recorder.setAudioChannels(2);
                            recorder.setAudioSamplingRate(44100);
                            recorder.setAudioEncodingBitRate(128000);
                            recorder.setOutputFormat(sdkVersion >= Build.VERSION_CODES.O ? MediaRecorder.OutputFormat.MPEG_2_TS : MediaRecorder.OutputFormat.MPEG_4);
                            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

                            // Check SDK version prior to setting output file
                            if (sdkVersion > Build.VERSION_CODES.P) {
                                // Q and later write through the MediaStore descriptor opened
                                // above; older versions write straight to the file path in
                                // currentSong.
                                recorder.setOutputFile(fileDescriptor.getFileDescriptor());
                                Log.d("FILENAME", "File Descriptor: " + fileDescriptor.getFileDescriptor());
                            } else {
                                recorder.setOutputFile(currentSong);
                            }

                            // If prepare throws, the recorder is released and dropped and
                            // recordReady falls to 0, which makes the check below return without
                            // scheduling a start.
                            try {
                                recorder.prepare();
                                // The recorder holds its own copy of the descriptor once prepared.
                                if (fileDescriptor != null) fileDescriptor.close();
                            } catch (IOException e) {
                                recordReady = 0;
                                recorder.release();
                                recorder = null;
                                Log.e("AudioRecording", "prepare() failed");
                            }

                            if (recorder == null || recordReady != 1) return;

                            // Delay start of Recording
                            recordStartTimer = new Timer();

                            // Recording starts 3 s after the tap, on the timer thread; isRecording
                            // stays false until then, so pause taps inside that window do not
                            // reach this recorder, and stopRecording cancels the timer instead.
                            recordStartTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {

                                    // Runs on the timer thread, not the main thread; isRecording
                                    // flips only after start succeeds here.
                                    recorder.start();
                                    isRecording = true;
                                }
                            }, 3000);

                            // The button shows recording right away even though audio capture
                            // begins only when the count-in ends.
                            recordButton.setBackgroundResource(R.drawable.ic_record_focused);
                            Toast.makeText(getApplicationContext(), R.string.recording_started, Toast.LENGTH_LONG).show();

                        } else if (isRecordingPaused) {

                            // Pausing happens only on Android N and later, so below N there is
                            // nothing to resume.
                            if (sdkVersion < Build.VERSION_CODES.N) return;
                            recorder.resume();
                            recordButton.setBackgroundResource(R.drawable.ic_record_focused);

                            isRecordingPaused = false;
                            isRecording = true;

                            Toast.makeText(getApplicationContext(), R.string.recording_resumed, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    // Shown until the startup timer has set recordReady, or after a failed prepare
                    // has reset it.
                    Toast.makeText(getApplicationContext(), R.string.recording_notready, Toast.LENGTH_LONG).show();
                }
            }
        });

        // Play needs a chosen playlist; the menu button is disabled while a track is active, and
        // stopPlayback or a player error enables it again.
        playButton.setOnClickListener(v -> {
            hideSystemUi();

            // Without a chosen playlist (null or empty) there is nothing to play.
            if (currentPlaylist != null && !currentPlaylist.isEmpty()) {
                menuButton.setEnabled(false);
                currentSong = currentPlaylist.get(playlistIndex);
                startPlaying();
            } else {
                Toast.makeText(getApplicationContext(), R.string.empty_playlist, Toast.LENGTH_LONG).show();
            }
        });

        playButton.setOnClickListener(v -> {
            hideSystemUi();

            if (currentPlaylist != null && !currentPlaylist.isEmpty()) {
                menuButton.setEnabled(false);
                // startPlaying acts as a toggle: a tap while playing pauses, a tap while paused
                // resumes from playPosition, and otherwise the entry at playlistIndex is loaded.
                currentSong = currentPlaylist.get(playlistIndex);
                startPlaying();
            } else {
                Toast.makeText(getApplicationContext(), R.string.empty_playlist, Toast.LENGTH_LONG).show();
            }
        });

        stopButton.setOnClickListener(view -> {

            // Stop clears both playlist highlights before deciding what to stop.
            playlistButton.setBackgroundResource(R.drawable.ic_playlist);
            webPlaylistButton.setBackgroundResource(R.drawable.ic_webplaylist);
            hideSystemUi();
            // A paused recording or track, or a recording still in its count-in, is stopped as a
            // running one is.
            if (recorder != null && (isPlaying || resumeAfterPause)) {
                // Both a live recorder and a playing or paused track exist, so both are stopped.
                stopRecording();
                stopPlayback();
            } else if (recorder != null) {
                stopRecording();
            } else if (isPlaying || resumeAfterPause) {
                stopPlayback();
                // nextInt(2) returns 0 or 1, so the interstitial is tried on about half of the
                // stops that end playback alone, and only while online with no player object
                // present.
                Random rand = new Random();
                int randNum = rand.nextInt(2);
                if (hasNetwork && randNum == 1 && player == null) showInterstitialAd();
            }
        });

        // Looping starts on; startPlaying reads this only when it builds a new player, so toggling
        // affects the next track, not the one already playing.
        isLooping = true;

        loopButton.setOnClickListener(v -> {
            hideSystemUi();
            if (isLooping) {
                isLooping = false;
                Toast.makeText(getApplicationContext(), R.string.looping_off, Toast.LENGTH_SHORT).show();
                loopButton.setBackgroundResource(R.drawable.ic_loop);
            } else {
                isLooping = true;
                Toast.makeText(getApplicationContext(), R.string.looping_on, Toast.LENGTH_SHORT).show();
                loopButton.setBackgroundResource(R.drawable.ic_loop_focused);
            }
        });

        // Skips back only while playing; the track is stopped first, and the index wraps: with 5
        // entries and index 0 it becomes 5 and then 4, the last entry.
        skipPrevButton.setOnClickListener(v -> {
            hideSystemUi();

            if (isPlaying) {
                stopPlayback();
                if (currentPlaylist != null && currentPlaylist.size() > 0) {
                    if (playlistIndex == 0) {
                        playlistIndex = currentPlaylist.size();
                    }
                    playlistIndex--;
                    currentSong = currentPlaylist.get(playlistIndex);

                    if (isMusicPlaylist) {
                        // indexOf finds the first entry with this title, so for duplicate titles
                        // the id of the first one is used.
                        songIndex = musicTitles.indexOf(currentSong);
                        // Music and record playlists are played by MediaStore id, so the id must
                        // follow the title.
                        songId = musicIds.get(songIndex);
                    } else if (isRecordsPlaylist) {
                        songIndex = recordTitles.indexOf(currentSong);
                        songId = recordIds.get(songIndex);
                    }

                    Handler handler = new Handler();
                    // The next track starts one second later through a Handler on the main
                    // thread's looper, after the stop has taken effect.
                    handler.postDelayed(this::startPlaying, 1000);
                }
            }
        });

        // Skips forward only while playing, wrapping from the last entry to the first: with 5
        // entries, index 4 becomes 0.
        skipNextButton.setOnClickListener(v -> {

            hideSystemUi();
            if (isPlaying) {
                stopPlayback();
                if (currentPlaylist != null && currentPlaylist.size() > 0) {
                    if (playlistIndex < (currentPlaylist.size() - 1)) {
                        playlistIndex++;
                    } else {
                        playlistIndex = 0;
                    }
                    currentSong = currentPlaylist.get(playlistIndex);

                    if (isMusicPlaylist) {
                        songIndex = musicTitles.indexOf(currentSong);
                        // As with skip back, the MediaStore id must follow the new title for music
                        // and record playlists.
                        songId = musicIds.get(songIndex);
                    } else if (isRecordsPlaylist) {
                        songIndex = recordTitles.indexOf(currentSong);
                        songId = recordIds.get(songIndex);
                    }

                    Handler handler = new Handler();
                    handler.postDelayed(this::startPlaying, 1000);
                }
            }
        });

    }

    /**
     * Seeks only when the finger is released, not while dragging; it needs a live player, which
     * holds while the bar is enabled because startPlaying enables it and stopPlayback disables it.
     */
    public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();
            player.seekTo(progress);
            // Storing the new position keeps the progress thread and a later resume in step with
            // the seek.
            playPosition = progress;
        }

        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }
    }

    // Set Seek Bar values
    public void setupAudioSeekBar() {

        // Define SeekBar maximum value
        audioSeekBar.setMax(songDuration);

        // Define SeekBar Listener
        audioSeekBar.setOnSeekBarChangeListener(new SeekBarListener());

    }

    // Import Number and Format into Time code
    public static String formatTime(DrumPadsActivity activity, int duration) {
        // Integer division gives whole seconds: 125000 ms gives 2 minutes and 5 seconds, padded to
        // 2:05; minutes do not roll into hours, so 3725000 ms reads 62:05.
        int seconds = duration / 1000 % 60;
        int minutes = duration / 1000 / 60;
        String rString = minutes + ":";

        if (seconds < 10) {
            rString += "0";
        }

        rString += seconds;
        return rString;
    }

    // Update the Media Position every 200 milliseconds
    public final Handler progressHandler = new Handler(new ProgressCallback());

    /**
     * While a player exists and isPlaying holds, a background thread reads the position every 200
     * ms and posts it as msg.what; the thread ends once either condition turns false, and with
     * nothing playing one 0 is posted to reset the display.
     */
    public final void startProgressUpdates() {

        // Define and run separate thread
        if (player != null && isPlaying) {

            new Thread(() -> {
                while (player != null && isPlaying) {

                    // Send update message to main activity thread (mediaHandler)
                    Message msg = new Message();
                    // The main thread may drop the player at any time, so it is read once per pass.
                    MediaPlayer current = player;
                    // Once the last position read lies within 50 ms of songDuration, for example
                    // 9960 of a 10000 ms track, the pass posts 0 instead of reading the player
                    // again.
                    try {
                        if (current != null && playPosition <= songDuration - 50) {
                            playPosition = current.getCurrentPosition();
                            msg.what = playPosition;
                        } else msg.what = 0;
                        // progressHandler was created with the activity on the main thread, so its
                        // callback touches the views there, never on this worker thread.
                        progressHandler.sendMessage(msg);

                        // pause a fraction of a second
                        Thread.sleep(200);
                    } catch (InterruptedException | IllegalStateException exp) {
                        // getCurrentPosition throws IllegalStateException on a player that has
                        // been stopped or released in the meantime; the display is reset to 0 and
                        // the failure logged.
                        msg.what = 0;
                        progressHandler.sendMessage(msg);
                        Log.e("Playing", "getCurrentPosition() failed");
                    }
                }
            }).start();

        } else {
            // Nothing is playing, so the display is zeroed at once.
            Message msg = new Message();
            msg.what = 0;
            progressHandler.sendMessage(msg);
        }
    }

    // Update UI position via callback handler (running on main thread)
    public class ProgressCallback implements Handler.Callback {
        /**
         * Runs on the main thread for every posted position and updates the seek bar and both time
         * labels; the total is taken from songDuration each time.
         */
        @Override
        public boolean handleMessage(Message msg) {

            int position = msg.what;

            // A position above the bar's maximum is clamped by SeekBar.
            audioSeekBar.setProgress(position);

            String time = formatTime(DrumPadsActivity.this, position);
            elapsedTimeLabel.setText(time);

            time = formatTime(DrumPadsActivity.this, songDuration);
            totalTimeLabel.setText(time);

            return true;
        }
    }

    /**
     * Two sliders whose progress is divided by 100 into a 0 to 1 volume, so progress 40 gives 0.4.
     * The media slider is wired only while a track is playing; the pad slider sets touchVolume,
     * which pads with touch response on overwrite from pressure at their next touch-down.
     */
    public void showVolumeDialog(View view) {

        // Popup dialog for media and pad volume
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        // The layout is inflated against a view group from the activity; the seek bars are then
        // looked up in the inflated layout itself.
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.volumedialog, (ViewGroup) findViewById(R.id.layout_seekbar));

        alertDialog.setTitle("Volume Control");
        alertDialog.setView(layout);

        mediaSeekBar = (SeekBar) layout.findViewById(R.id.media_seekBar);

        // Media Player seekBar Listener, only while media is playing
        if (isPlaying) {

            // Restore the previous media player volume
            if (mediaVolume != 0) {
                // Reapplies the stored media volume to both the slider and the live player when
                // the dialog opens.
                mediaSeekBar.setProgress(mediaVolume);
                volumeLevel = ((float) mediaVolume / 100);
                player.setVolume(volumeLevel, volumeLevel);
            }
            mediaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Each slider move sets the player volume right away and remembers the
                    // position for the next opening.
                    float volume = ((float) progress / 100);
                    volumeLevel = volume;
                    player.setVolume(volume, volume);
                    mediaVolume = progress;
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }

        keyboardSeekBar = (SeekBar) layout.findViewById(R.id.keyboard_seekBar);

        // Restore the previous keyboard volume value
        if (keyboardVolume != 0) {

            // Restores the pad slider and touchVolume from the remembered position, so a pad that
            // ignores pressure plays at this level.
            keyboardSeekBar.setProgress(keyboardVolume);
            touchVolume = ((float) keyboardVolume / 100);
        }

        // Keyboard seekBar Listener
        keyboardSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Moving the pad slider updates touchVolume for the next hit; no sample is
                // replayed.
                touchVolume = ((float) progress / 100);
                keyboardVolume = progress;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        alertDialog.setPositiveButton("OK", (dialog, which) -> dialog.dismiss());
        alertDialog.create();
        alertDialog.show();
        hideSystemUi();
    }

    /**
     * The options menu comes from a resource and has no item handler here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.layout_volume_control, menu);
        return true;
    }

    /**
     * Leaving the screen stops playback and any recording and clears the chosen playlist before
     * the SDK hears of it.
     */
    @Override
    public void onStop() {
        resetPlaybackState();
        super.onStop();
        ApptuttiSDK.getInstance().onStop();
    }

    /**
     * The bars are hidden before the SDK is told the activity started.
     */
    @Override
    public void onStart() {
        hideSystemUi();
        super.onStart();
        ApptuttiSDK.getInstance().onStart();
    }

    @Override
    public void onRestart() {
        hideSystemUi();
        super.onRestart();
    }

    @Override
    public void onResume() {
        hideSystemUi();
        super.onResume();
        ApptuttiSDK.getInstance().onResume();
    }

    /**
     * An open popup is dismissed so it does not stay attached to a paused window; the reference is
     * cleared either way.
     */
    @Override
    public void onPause() {
        if(popupMenu != null) {
            popupMenu.dismiss();
        }
        popupMenu = null;
        super.onPause();
        ApptuttiSDK.getInstance().onPause();
    }

    @Override
    public void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        ApptuttiSDK.getInstance().onNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ApptuttiSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ApptuttiSDK.getInstance().onConfigurationChanged(newConfig);
    }

    /**
     * Only Android N and later register a callback, so it is unregistered only when one exists;
     * samples are unloaded before the pool is released and the pool reference is dropped, so later
     * sound calls need a new pool.
     */
    @Override
    public void onDestroy() {
        if (networkCallback != null) getSystemService(ConnectivityManager.class).unregisterNetworkCallback(networkCallback);
        unloadSounds();
        soundPool.release();
        soundPool = null;
        resetPlaybackState();
        super.onDestroy();
        ApptuttiSDK.getInstance().onDestroy();
    }

    /**
     * The first back press stops playback and recording, then either hands exit to the ad SDK when
     * it supports that or shows a quit dialog. Choosing yes sets exitConfirmed and calls
     * onBackPressed again, which reaches the finishing branch.
     */
    @Override
    public void onBackPressed() {
        resetPlaybackState();
        ApptuttiSDK.getInstance().onBackPressed();
        if (!exitConfirmed) {
            if(ApptuttiSDK.getInstance().isSupport("exit")){
                ApptuttiSDK.getInstance().exit();
                return;
            }
            androidx.appcompat.app.AlertDialog.Builder adb = new androidx.appcompat.app.AlertDialog.Builder(this);
            String sMessage = getString(R.string.quitapp_message);
            String sYes = getString(R.string.yes);
            String sNo = getString(R.string.no);
            adb.setTitle(R.string.quitapp_title);
            adb.setMessage(sMessage);
            adb.setCancelable(false);
            adb.setPositiveButton(sYes, (dialog, id) -> {
                exitConfirmed = true;
                onBackPressed();
                dispatchBackPressed(DrumPadsActivity.this);
            });
            adb.setNegativeButton(sNo, (dialog, id) -> {
                dialog.cancel();
                hideSystemUi();
            });
            adb.create().show();
        } else {
            // Below Lollipop finishAffinity closes this task's activities; from Lollipop
            // finishAndRemoveTask also removes the task from recents.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                finishAffinity();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAndRemoveTask();
                }
            }
        }
    }

    /**
     * Routes a back press through the activity's OnBackPressedDispatcher.
     */
    public static void dispatchBackPressed(DrumPadsActivity activity) {
        activity.getOnBackPressedDispatcher().onBackPressed();
    }

    /**
     * Must run before the resource ids are replaced, since the old sound ids are dropped here.
     */
    public void unloadSounds() {
        // Unloads each sample id that loadSounds assigns, freeing the pool slots of the outgoing
        // kit.
        soundPool.unload(kickSoundId);
        soundPool.unload(snareSoundId);
        soundPool.unload(rimshotSoundId);
        soundPool.unload(snareRollSoundId);
        soundPool.unload(closedHatSoundId);
        soundPool.unload(openHatSoundId);
        soundPool.unload(crashSoundId);
        soundPool.unload(crashBellSoundId);
        soundPool.unload(rideCrashSoundId);
        soundPool.unload(splashSoundId);
        soundPool.unload(hiTomSoundId);
        soundPool.unload(hiTomRollSoundId);
        soundPool.unload(midTomSoundId);
        soundPool.unload(midTomRollSoundId);
        soundPool.unload(lowTomSoundId);
        soundPool.unload(lowTomRollSoundId);
        soundPool.unload(rideBellSoundId);
        soundPool.unload(rideCrashSoundId);
        soundPool.unload(chinaSoundId);
        soundPool.unload(chinaBellSoundId);
        soundPool.unload(revCymbalSoundId);
        soundPool.unload(chimesSoundId);
        soundPool.unload(clapperSoundId);
        soundPool.unload(rimSoundId);
        soundPool.unload(stickSoundId);
        soundPool.unload(hatPedalSoundId);
        soundPool.unload(rideTipSoundId);
        soundPool.unload(cowbellSoundId);
    }

    /**
     * Loads each current resource id into the pool and stores the new sample id the pad listeners
     * play. Loading is asynchronous, and the resource-id fields must already name the wanted kit.
     */
    public void loadSounds() {
        // Load up Assets for SoundPool
        kickSoundId = soundPool.load(getApplicationContext(), kickResId, 1);
        // The trailing 1 is the load priority argument; every sample uses the same value.
        snareSoundId = soundPool.load(getApplicationContext(), snareResId, 1);
        rimshotSoundId = soundPool.load(getApplicationContext(), rimshotResId, 1);
        snareRollSoundId = soundPool.load(getApplicationContext(), snareRollResId, 1);
        closedHatSoundId = soundPool.load(getApplicationContext(), closedHatResId, 1);
        openHatSoundId = soundPool.load(getApplicationContext(), openHatResId, 1);
        hatPedalSoundId = soundPool.load(getApplicationContext(), hatPedalResId, 1);
        crashSoundId = soundPool.load(getApplicationContext(), crashResId, 1);
        crashBellSoundId = soundPool.load(getApplicationContext(), crashBellResId, 1);
        splashSoundId = soundPool.load(getApplicationContext(), splashResId, 1);
        hiTomSoundId = soundPool.load(getApplicationContext(), hiTomResId, 1);
        hiTomRollSoundId = soundPool.load(getApplicationContext(), hiTomRollResId, 1);
        midTomSoundId = soundPool.load(getApplicationContext(), midTomResId, 1);
        midTomRollSoundId = soundPool.load(getApplicationContext(), midTomRollResId, 1);
        lowTomSoundId = soundPool.load(getApplicationContext(), lowTomResId, 1);
        lowTomRollSoundId = soundPool.load(getApplicationContext(), lowTomRollResId, 1);
        rideBellSoundId = soundPool.load(getApplicationContext(), rideBellResId, 1);
        rideTipSoundId = soundPool.load(getApplicationContext(), rideTipResId, 1);
        rideCrashSoundId = soundPool.load(getApplicationContext(), rideCrashResId, 1);
        chinaSoundId = soundPool.load(getApplicationContext(), chinaResId, 1);
        chinaBellSoundId = soundPool.load(getApplicationContext(), chinaBellResId, 1);
        chimesSoundId = soundPool.load(getApplicationContext(), chimesResId, 1);
        revCymbalSoundId = soundPool.load(getApplicationContext(), revCymbalResId, 1);
        clapperSoundId = soundPool.load(getApplicationContext(), clapperResId, 1);
        rimSoundId = soundPool.load(getApplicationContext(), rimResId, 1);
        stickSoundId = soundPool.load(getApplicationContext(), stickResId, 1);
        cowbellSoundId = soundPool.load(getApplicationContext(), cowbellResId, 1);
    }

    /**
     * Called from the completion listener when looping is off: the finished player is stopped and
     * released, the index advances with wrap-around, and the next entry is started with a fresh
     * player.
     */
    public final void playNextSong() {

        System.out.println("Start of PlayNext Method");

        // The old player is stopped and released before being dropped.
        if (player != null) {
            // Releasing before dropping the reference frees the player's native resources; with
            // player null, startPlaying builds a new one.
            player.stop();
            player.release();
            player = null;
            playPosition = 0;
            isPlaying = false;
        }
        playlistIndex++;

        System.out.println("Playing Complete!");
        System.out.println("Playing Next Song");
        Log.i("NextPlay", "About to Play Next Song");
        Log.d("LIndex", "LastIndex: " + playlistIndex + "  ");

        // Wrap around at the end of the playlist
        if (playlistIndex == currentPlaylist.size()) {
            // With 3 entries, index 2 becomes 3 here and wraps to 0, so the playlist repeats from
            // the start.
            playlistIndex = 0;
        }
        currentSong = currentPlaylist.get(playlistIndex);
        if (isMusicPlaylist) {
            songIndex = musicTitles.indexOf(currentSong);
            // Library and record playlists are played by MediaStore id, so the id is looked up
            // from the new title.
            songId = musicIds.get(songIndex);
        } else if (isRecordsPlaylist) {
            songIndex = recordTitles.indexOf(currentSong);
            songId = recordIds.get(songIndex);
        }
        startPlaying();
    }

    public void setDrumLoopPlaylist(View view) {

        resetPlaybackState();

        // The list is filled once per activity and then reused; since startPlaying compares lists
        // by identity, reusing the same object is what marks a track as a drum loop.
        if (drumLoopList.isEmpty()) {

            drumLoopList.add("Ballad_01");
            drumLoopList.add("Ballad_02");
            drumLoopList.add("Ballad_03");
            drumLoopList.add("Dance_01");
            drumLoopList.add("Dance_02");
            drumLoopList.add("LatinPop");
            drumLoopList.add("PopRock_01");
            drumLoopList.add("PopRock_02");
            drumLoopList.add("PopRock_03");
            drumLoopList.add("PopRock_04");
            drumLoopList.add("RockMetal_01");
            drumLoopList.add("SlowBossa");
            drumLoopList.add("SwingJazz_01");
            drumLoopList.add("SwingJazz_02");
        }

        popupMenu = new PopupMenu(this, view);
        popupMenu.inflate(R.menu.popup_main);

        if (drumLoopList != null) {

            for (int index = 0; index <= drumLoopList.size() - 1; index++) {
                System.out.println("Index: " + index + " - Item: " + drumLoopList.get(index));
                // Arguments are group 0, item id 1 for every entry, order index and title; the
                // click handler looks the track up by title, not by id.
                popupMenu.getMenu().add(0, 1, index, drumLoopList.get(index));
            }
        } else {
            try {
                Toast.makeText(this, R.string.empty_playlist, Toast.LENGTH_SHORT).show();
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }
        }

        // Handle Menu Selection Click
        popupMenu.setOnMenuItemClickListener(item -> {

            currentSong = (String) item.getTitle();
            System.out.println("Selected File: " + currentSong);

            // Prepare media player for playback
            currentPlaylist = drumLoopList;
            // Both references point at the same list object, which is how startPlaying and the
            // button highlighting recognise this source.
            activePlaylist = drumLoopList;
            // indexOf returns the first match, so playback continues from the chosen entry's
            // position.
            playlistIndex = drumLoopList.indexOf(currentSong);
            drumLoopLoaded = true;
            startPlaying();

            hideSystemUi();
            return false;
        });
        popupMenu.show();
    }

    /**
     * Works only while hasNetwork is true. Chosen names become the last path segment of a
     * streaming URL with .aac appended.
     */
    public void setWebPlaylist(View view) {

        resetPlaybackState();

        if (hasNetwork) {
            if (webLoopList.isEmpty()) {

                webLoopList.add("RnB_Magic_Amaj9");
                webLoopList.add("Bossanova_Fmaj7");
                webLoopList.add("Calypso_01_Cmaj7");
                webLoopList.add("Calypso_02_Gmaj");
                webLoopList.add("Reggae_01_Gmaj");
                webLoopList.add("Reggae_02_Am");
                webLoopList.add("Rhumbaflamenco_Am");
                webLoopList.add("Rhumbaflamenco_Am9");
                webLoopList.add("Samba_01_Emaj");
                webLoopList.add("Samba_02_Am");
                webLoopList.add("Bachata-D-G-A");
                webLoopList.add("Cuban-C-Am7-Dm7-G");
                webLoopList.add("Cuban-Am-G-C-E");
                webLoopList.add("Bolero-Dm7-G-CM7-A7");
                webLoopList.add("Cha-Cha-Am-G-F-E-Dm-E");
                webLoopList.add("FastBossa-CM7-Am7-FM9-Em7-Dm7-G");
                webLoopList.add("Country-C-Am-Dm-G");
                webLoopList.add("Country-G_Em-C-D");
                webLoopList.add("Soul-CM7-Am-Dm-G");
                webLoopList.add("SlowBlues-E7-A7-B7");
                webLoopList.add("PopRock-Am-G-F-Dm-E");
                webLoopList.add("8BeatPop-FM7-Em7-Dm7-G-CM7-C7");
                webLoopList.add("Pop-G-B7-Em7-Am7-D");
                webLoopList.add("Pop-Am-G-F-Dm-G");
                // A title listed more than once resolves by indexOf to its first position, so
                // choosing any copy continues from that position.
                webLoopList.add("Pop-Am-G-F-Dm-G");
                webLoopList.add("Pop-Am-G-F-Dm-G");
                webLoopList.add("8BeatPop-Am7-FM7-Dm7-G");
                webLoopList.add("PopShuffle-Am7-FM7-Dm7-G");
                webLoopList.add("PopBallad-CM7-Am7-FM7-Em7-Dm7");
                webLoopList.add("OrchestralBallad-C-Am-F-G-Dm7");
                webLoopList.add("Dance-Am7+9-F9-Dm9-G-E");
                webLoopList.add("CHartRnB-Am-F-Dm-G-E");
                webLoopList.add("TechnoParty-Dm7-Em7-FM7-G-Am-G-E");
            }

            popupMenu = new PopupMenu(this, view);
            popupMenu.inflate(R.menu.popup_menu);

            if (webLoopList != null) {

                for (int index = 0; index <= webLoopList.size() - 1; index++) {
                    System.out.println("Index: " + index + " - Item: " + webLoopList.get(index));
                    popupMenu.getMenu().add(0, 1, index, webLoopList.get(index));
                }
            } else {
                try {
                    Toast.makeText(this, R.string.empty_playlist, Toast.LENGTH_SHORT).show();
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                }
            }

            // Handle Menu Selection Click
            popupMenu.setOnMenuItemClickListener(item -> {

                currentSong = (String) item.getTitle();
                System.out.println("Selected File: " + currentSong);

                // Prepare media player for streaming
                currentPlaylist = webLoopList;
                // activePlaylist set to the web list makes startPlaying highlight the web button
                // instead of the playlist button.
                activePlaylist = webLoopList;
                playlistIndex = webLoopList.indexOf(currentSong);
                // webLoaded makes startPlaying build a web URL and use it as the data source.
                webLoaded = true;
                startPlaying();

                hideSystemUi();
                return false;
            });
            popupMenu.show();
        } else {
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * True only when storage write, audio recording and storage read are all granted.
     */
    public boolean checkPermissions() {
        int writeExternalStorage = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int recordAudio = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.RECORD_AUDIO);
        int readExternalStorage = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE);
        return writeExternalStorage == PackageManager.PERMISSION_GRANTED && recordAudio == PackageManager.PERMISSION_GRANTED && readExternalStorage == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The set used at startup and for menu group 1; it matches group 0's assignments except for
     * the snare and rimshot resources. It sets ids only, so loadSounds must follow.
     */
    public void loadStandardKit() {

        kickResId = R.raw.std_stu_kick1;
        snareResId = R.raw.stu_snare1;
        rimshotResId = R.raw.stu_rimshot;
        snareRollResId = R.raw.common_snareroll;
        closedHatResId = R.raw.common_closedhat;
        openHatResId = R.raw.common_openhat;
        crashResId = R.raw.common_crash_a1;
        stickResId = R.raw.common_stick;
        crashBellResId = R.raw.common_crash_a1_bell;
        splashResId = R.raw.common_splash;
        hiTomResId = R.raw.std_stu_hitom;
        hiTomRollResId = R.raw.std_stu_hitomroll;
        midTomResId = R.raw.std_stu_midtom;
        midTomRollResId = R.raw.std_stu_midtomroll;
        lowTomResId = R.raw.std_stu_lowfloortom;
        rimResId = R.raw.common_rim;
        lowTomRollResId = R.raw.common_lowtomroll;
        rideBellResId = R.raw.common_ridebell1;
        rideCrashResId = R.raw.common_ridecrash1;
        chinaResId = R.raw.common_china;
        chinaBellResId = R.raw.common_chinabell;
        chimesResId = R.raw.common_chimes;
        clapperResId = R.raw.common_clapper;
        revCymbalResId = R.raw.common_revcymbal;
        cowbellResId = R.raw.common_cowbell;
        hatPedalResId = R.raw.common_hatpedal;
        rideTipResId = R.raw.common_ridetip;
    }

    /**
     * Request code 1 matches the case handled in onRequestPermissionsResult.
     */
    public final void requestAudioPermissions() {
        String[] perms = {android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
        ActivityCompat.requestPermissions(this, perms, 1);
    }

    /**
     * Shows an interstitial only when the SDK reports ads enabled; otherwise it only logs.
     */
    public void showInterstitialAd(){
        if(ApptuttiSDK.getInstance().isAdsEnabled()){
            ApptuttiSDK.getInstance().interstitialAd();
            Log.d("ATSDKADS", "Loaded Interstitial ad");
        }else{
            Log.d("ATSDKADS", "Interstitial Ad not enabled");
        }
    }

    /**
     * For request code 1 only the first result is checked, which is RECORD_AUDIO because it is
     * first in the requested array; an empty result array, as when the request is interrupted,
     * shows nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length <= 0) {
                    return;
                }
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), R.string.permission_granted, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.permission_denied, Toast.LENGTH_LONG).show();
                }
                return;
            }
            case 200: {
                if (grantResults.length > 0) {
                    boolean permissionToRecordAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean permissionToStoreAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    if (permissionToRecordAccepted && permissionToStoreAccepted) {
                        Toast.makeText(getApplicationContext(), R.string.permission_granted, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.permission_denied, Toast.LENGTH_LONG).show();
                    }
                } else {
                    return;
                }
            }
        }

    }

    /**
     * A play toggle: a playing track is paused, a paused one resumes on the same player, and
     * otherwise a new player is built for currentSong and prepared asynchronously. The data source
     * depends on which list object currentPlaylist is and on the webLoaded and library flags.
     */
    public final void startPlaying() {
        System.out.println("Start of StartPlaying Method");
        System.out.println("Next Song: " + currentSong);
        Log.d("CURRENTSONG", "Current song is: " + currentSong);

        // Make sure there's something to play

        if (currentSong != null) {
            // The seek bar is enabled for any action with a track name, including pause.
            audioSeekBar.setEnabled(true);
            // Records at P and below are plain files in recordDir, so the URL is that folder plus
            // the file name.
            if (currentPlaylist == recordNames) {
                streamUrl = recordDir + "/" + currentSong;
            } else {
                if (currentPlaylist == drumLoopList) {
                    // Raw resource names are lowercase, so the menu title is lowercased to form
                    // the resource path.
                    String track = currentSong.toLowerCase();
                    Log.d("CURRENTSONG", "Current Track is: " + track);
                    streamUrl = "android.resource://" + getPackageName() + "/raw/" + track;
                } else {
                    // Below Android P a plain http address is used; from P on an https one.
                    if (webLoaded) {
                        if (sdkVersion < Build.VERSION_CODES.P) {
                            streamUrl = "http://rhythm-host.example/audio/rhythm_samples/" + currentSong + ".aac";
                        } else {
                            streamUrl = "https://rhythm-host.example/soundsamples/rhythm_samples/" + currentSong + ".aac";
                        }
                    }
                }
            }

            // Pausing keeps the player and stores its position so the resume branch can seek back
            // to it.
            if (isPlaying) {

                isPlaying = false;
                player.pause();
                resumeAfterPause = true;
                playPosition = player.getCurrentPosition();
                Toast.makeText(getApplicationContext(), "Paused Playing", Toast.LENGTH_LONG).show();
                playButton.setBackgroundResource(R.drawable.ic_pause_focused);
            } else {

                loopButton.setEnabled(false);
                // A paused player is kept for the resume branch below; any other is replaced.
                if (player != null && !resumeAfterPause) {
                    // reset before release returns the player to idle first; a new player is built
                    // below.
                    player.reset();
                    player.release();
                    player = null;
                }
                // Create a new player if there is none

                if (player == null) {
                    // Volume and looping are fixed when the player is built, so later toggles of
                    // the loop button apply only to the next player.
                    player = new MediaPlayer();
                    player.setVolume(volumeLevel, volumeLevel);
                    if (isLooping) {
                        player.setLooping(true);
                    }
                    try {
                        // Main player for Drum Loop, Web or My Records Playlists
                        if (currentPlaylist == recordNames || currentPlaylist == drumLoopList || webLoaded) {
                            // These three sources use streamUrl; the other playlists play by
                            // MediaStore id.
                            player.setDataSource(getApplicationContext(), Uri.parse(streamUrl));
                        } else {
                            // Music library and media store records are played by content URI
                            if (isMusicPlaylist || isRecordsPlaylist) {
                                // The content URI is the external audio collection with songId
                                // appended.
                                Uri trackUri = ContentUris.withAppendedId(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId);
                                try {
                                    player.setDataSource(getApplicationContext(), trackUri);
                                } catch (Exception e) {
                                    Log.e("MUSIC SERVICE", "Error setting data source", e);
                                }
                            }
                        }

                        // set here a listener to control prepare states
                        player.setOnPreparedListener(mp -> {

                            // start play when prepared
                            mp.start();
                            // The player seeks back to 0 right after starting, so playback begins
                            // from the top and playPosition reads 0.
                            if (mp.isPlaying()) {

                                isPlaying = true;
                                mp.seekTo(0);
                                playPosition = mp.getCurrentPosition();

                                // Define Duration
                                songDuration = mp.getDuration();

                                // Set up Seek Bars
                                setupAudioSeekBar();

                                // Set up Progress thread
                                if (playPosition < songDuration) {
                                    // The progress thread is started only once the player is
                                    // playing and a duration is known.
                                    startProgressUpdates();
                                }
                                Toast.makeText(getApplicationContext(), "Started Playing!", Toast.LENGTH_LONG).show();
                            }
                        });

                        // set here a listener to handle the player errors
                        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            // Any playback error releases and drops the player, stops counting it
                            // as playing and restores the buttons; returning true marks the error
                            // handled, so the completion listener is not called for it.
                            @Override
                            public boolean onError(MediaPlayer m, int what, int extra) {
                                // The detail code sits in extra: a timeout and an I/O error each
                                // get their own toast, and every error then gets the generic
                                // unavailable message.
                                switch (extra) {
                                    case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                                        Toast.makeText(getApplicationContext(), "Media Server Timed Out. Try Again Later!", Toast.LENGTH_LONG).show();
                                        break;
                                    case MediaPlayer.MEDIA_ERROR_IO:
                                        Toast.makeText(getApplicationContext(), "Media Server Error!", Toast.LENGTH_LONG).show();
                                        break;
                                }
                                player.reset();
                                player.release();
                                isPlaying=false;
                                player=null;
                                menuButton.setEnabled(true);
                                playButton.setBackgroundResource(R.drawable.ic_play);
                                webPlaylistButton.setBackgroundResource(R.drawable.ic_webplaylist);
                                Toast.makeText(getApplicationContext(), "This Service Is Temporarily Unavailable!", Toast.LENGTH_LONG).show();

                                return true;
                            }
                        });

                        // Buffering toasts appear only for the web list.
                        player.setOnInfoListener((mp, what, extra) -> {

                            switch (what) {
                                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                                    if (currentPlaylist == webLoopList) {
                                        Toast.makeText(getApplicationContext(), "Buffering Web Streaming Audio", Toast.LENGTH_LONG).show();
                                    }
                            }
                            return true;
                        });

                        // prepareAsync returns at once; start happens later in the prepared
                        // listener, on the main thread that built the player.
                        player.prepareAsync();

                    } catch (Exception e) {
                        Log.e("Playing", "Media Player onPrepared failed");
                    }
                    //Showing the info message
                    if (player.isPlaying()) {
                        playButton.setBackgroundResource(R.drawable.ic_play_focused);
                        nowPlayingLabel.setText("  Now Playing:  " + currentSong);
                    }

                    // A looping player repeats and never completes, so the listener is set only
                    // without looping: at the last entry playback stops, otherwise the next entry
                    // plays.
                    if (!isLooping) {
                        player.setOnCompletionListener(mp -> {
                            // check if playback has reached the end of a track
                            if (playlistIndex == currentPlaylist.size() - 1) {
                                // Finishing the last entry ends playback instead of wrapping
                                // around to the first.
                                Log.i("Completion Listener", " Completion Listener: End of Playlist");
                                stopPlayback();
                            } else {
                                playNextSong();
                            }
                        });
                    }
                } else {
                    // Resume: the kept player seeks back to the stored position and restarts; the
                    // seek bar and progress thread are set up again because stopPlayback and
                    // pausing do not keep them running.
                    isPlaying = true;
                    resumeAfterPause = false;
                    player.seekTo(playPosition);
                    player.start();

                    setupAudioSeekBar();

                    if (playPosition < songDuration) startProgressUpdates();
                    Toast.makeText(getApplicationContext(), "Resumed Playing", Toast.LENGTH_LONG).show();
                    playButton.setBackgroundResource(R.drawable.ic_play_focused);
                }
                // Only the web list lights the web button; every other source lights the playlist
                // button.
                if (activePlaylist == webLoopList) {
                    webPlaylistButton.setBackgroundResource(R.drawable.ic_webplaylist_focused);
                    playlistButton.setBackgroundResource(R.drawable.ic_playlist);
                } else {
                    playlistButton.setBackgroundResource(R.drawable.ic_playlist_focused);
                    webPlaylistButton.setBackgroundResource(R.drawable.ic_webplaylist);
                }
                playButton.setBackgroundResource(R.drawable.ic_play_focused);

                nowPlayingText = "  Now Playing:  " + currentSong;
                nowPlayingLabel.setText(nowPlayingText);
            }
        } else {
            // currentSong is null, so there is nothing to load.
            Toast.makeText(getApplicationContext(), "No recorder assets files found", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stops playback, then any recording, then forgets the chosen playlist and its flags, so play
     * shows the empty-playlist toast until a new list is chosen; activePlaylist is left as it was.
     */
    public void resetPlaybackState() {
        stopPlayback();
        stopRecording();
        webLoaded = false;
        isRecordsPlaylist = false;
        isMusicPlaylist = false;
        musicLoaded = false;
        drumLoopLoaded = false;
        currentSong = null;
        currentPlaylist = null;
        playlistIndex = 0;
    }

    /**
     * Recurses through sourcePath: File.list returns null for a plain file or a missing path,
     * which ends the recursion there, and any exception is printed and swallowed.
     */
    public void copyFiles(String sourcePath, String targetPath) {

        try {

            File sourceLocation = new File(sourcePath);
            File targetLocation = new File(targetPath, sourceLocation.getName());
            String[] children = sourceLocation.list();
            if (children != null) {
                for (String f : children) {
                    copyFiles(new File(sourceLocation, f).getPath(), targetLocation.getPath());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Stop Playback at completion of song
    public void stopPlayback() {
        // A paused track counts as playing here so the stop below applies to it as well.
        if (resumeAfterPause) {
            isPlaying = true;
            resumeAfterPause = false;
        }
        if (player != null && isPlaying) {
            // The player is stopped but kept; the next startPlaying finds resumeAfterPause false
            // and releases it before building a new one.
            player.stop();
            playPosition = 0;
            isPlaying = false;

            // playPosition was just zeroed, so a 0 position is posted to reset the seek bar and
            // the elapsed label.
            if (player == null || playPosition == 0) {

                // update UI
                Message msg = new Message();
                msg.what = 0;
                progressHandler.sendMessage(msg);
            }
            // Re-enables the controls that playback disabled: record, loop, play and menu, while
            // the seek bar is disabled again.
            recordButton.setEnabled(true);
            audioSeekBar.setEnabled(false);
            loopButton.setEnabled(true);
            playButton.setEnabled(true);
            menuButton.setEnabled(true);
            playButton.setBackgroundResource(R.drawable.ic_play);
            Toast.makeText(getApplicationContext(), "Playing Stopped", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds both library lists from MediaStore audio. A title containing Rec_ or Drums_ goes to
     * the record lists under its bare title; any other goes to the music lists as title, dash,
     * artist. Ids are added at the same index as titles.
     */
    public void loadMusicLibrary() {

        if (!musicTitles.isEmpty()) musicTitles.clear();
        if (!musicIds.isEmpty()) musicIds.clear();
        if (!recordTitles.isEmpty()) recordTitles.clear();
        if (!recordIds.isEmpty()) recordIds.clear();

        ContentResolver contentResolver = getContentResolver();
        Uri musicUri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // A null projection returns every column and no selection returns every audio row, in the
        // provider's default order.
        Cursor musicCursor = contentResolver.query(musicUri, null, null, null, null);
        // moveToFirst is false for an empty result, so both lists stay empty and no flag is set.
        if (musicCursor != null && musicCursor.moveToFirst()) {
            //get columns
            int idColumn = musicCursor.getColumnIndex
                    (android.provider.MediaStore.Audio.Media._ID);
            int titleColumn = musicCursor.getColumnIndex
                    (android.provider.MediaStore.Audio.Media.TITLE);
            int artistColumn = musicCursor.getColumnIndex
                    (android.provider.MediaStore.Audio.Media.ARTIST);
            //add songs to list
            do {
                lastSongId = musicCursor.getInt(idColumn);
                lastSongTitle = musicCursor.getString(titleColumn);
                lastArtist = musicCursor.getString(artistColumn);
                Log.d("SONG", "Song id: " + lastSongId);
                Log.d("SONG", "Song Title: " + lastSongTitle + " - " + lastArtist);
                // A title matched here, such as Drums_ followed by a stamp, lands in recordTitles
                // and sets isRecordsPlaylist.
                if (lastSongTitle.contains("Rec_") || lastSongTitle.contains("Drums_")) {
                    recordTitles.add(lastSongTitle);
                    recordIds.add(lastSongId);
                    isRecordsPlaylist = true;
                } else {
                    // The music title includes the artist, and the click handlers look up ids by
                    // this combined string.
                    musicTitles.add(lastSongTitle + " - " + lastArtist);
                    musicIds.add(lastSongId);
                    musicLoaded = true;
                }
                Log.d("SONG", "musicList SIZE: " + musicTitles.size());
            } while (musicCursor.moveToNext());
        }
        // The cursor is closed whether or not any rows were read.
        if (musicCursor != null) musicCursor.close();
    }

    /**
     * resetPlaybackState has just cleared musicLoaded, so the library is queried again on each
     * call; the popup lists the combined title and artist strings.
     */
    public void setMusicPlaylist(View view) {

        resetPlaybackState();

        if (!musicLoaded)loadMusicLibrary();

        popupMenu = new PopupMenu(this, view);
        popupMenu.inflate(R.menu.popup_menu);

        // Populate menu options with music titles
        if (musicTitles != null && !musicTitles.isEmpty()) {

            for (int index = 0; index <= musicTitles.size() - 1; index++) {
                lastSongTitle = musicTitles.get(index);
                // Every item gets whatever lastSongId holds as its group id; the click handler
                // finds the track by title, so the group value plays no part in selection.
                popupMenu.getMenu().add(lastSongId, 1, index, lastSongTitle);
            }
        }
        // Handle Menu Selection Click
        popupMenu.setOnMenuItemClickListener(item -> {

            currentSong = (String) item.getTitle();
            songIndex = musicTitles.indexOf(currentSong);
            // The id comes from the parallel list at the title's index.
            songId = musicIds.get(songIndex);

            System.out.println("Selected File: " + currentSong);

            // activePlaylist is set to the queue list, which is not the web list, so the playlist
            // button is the one highlighted.
            activePlaylist = musicQueue;
            playlistIndex = musicTitles.indexOf(currentSong);
            currentPlaylist = musicTitles;
            isMusicPlaylist = true;

            Log.d("SONG", "SONG ID: " + songId);
            startPlaying();
            return false;
        });
        popupMenu.show();
        hideSystemUi();

    }

    /**
     * Records come from MediaStore above Android P and from the record folder at P and below. The
     * click handler then sets currentPlaylist to the matching list so startPlaying picks the right
     * source.
     */
    public void setMyRecordsPlaylist(View view) {

        resetPlaybackState();

        // Walk the cached records directory below SDK 30
        if (sdkVersion < Build.VERSION_CODES.R) {
            // Below Android R the external cache's MyRecords folder is walked first;
            // getExternalCacheDir returns null when shared storage is unavailable.
            String cacheDir = getExternalCacheDir().getAbsolutePath();

            copyFiles(cacheDir + "/MyRecords", "null");
        }

        popupMenu = new PopupMenu(this, view);
        popupMenu.inflate(R.menu.popup_menu);

        // Populate menu options with music titles for SDK Version > 28
        if (sdkVersion > Build.VERSION_CODES.P) {

            // The full library scan refills recordTitles and recordIds, keeping entries whose
            // titles contain Rec_ or Drums_.
            loadMusicLibrary();
            if (recordTitles != null && !recordTitles.isEmpty()) {

                for (int index = 0; index <= recordTitles.size() - 1; index++) {
                    lastSongTitle = recordTitles.get(index);
                    popupMenu.getMenu().add(lastSongId, 1, index, lastSongTitle);
                    Log.d("SONG", "Song Index: " + index);
                }
                isRecordsPlaylist = true;
            }
        } else {

            isRecordsPlaylist = false;
            // Below Q the folder listing is shown newest index first: a listing of a, b, c gives
            // menu entries and recordNames in the order c, b, a; File.listFiles does not guarantee
            // any order.
            File[] files = recordDir.listFiles();
            recordNames.clear();
            if (files != null) {
                if (files.length > 0) {
                    for (int index = 0; index <= files.length - 1; index++) {

                        int lastIndex = files.length - 1;
                        int fileIndex = lastIndex - index;
                        File entry = files[fileIndex];
                        String fileName = entry.getName();
                        System.out.println("Index: " + index + " - Item: " + fileName);
                        popupMenu.getMenu().add(0, 1, index, fileName);
                        recordNames.add(fileName);
                    }
                } else {
                    // An existing but empty folder shows a toast; a null listing shows nothing.
                    Toast.makeText(this, R.string.no_record_found, Toast.LENGTH_SHORT).show();
                }
            }
        }

        // Handle Menu Selection Click
        popupMenu.setOnMenuItemClickListener(item -> {
            if (sdkVersion > Build.VERSION_CODES.P) {
                currentSong = (String) item.getTitle();
                songIndex = recordTitles.indexOf(currentSong);
                // Q and later play by MediaStore id, so the title is mapped to its id through the
                // parallel lists.
                songId = recordIds.get(songIndex);
                System.out.println("Selected File: " + currentSong);
                activePlaylist = musicQueue;
                currentPlaylist = recordTitles;
            } else {
                currentSong = (String) item.getTitle();
                // Playback of this list uses recordNames, filled above with the menu's files, in
                // the menu's order.
                currentPlaylist = recordNames;

            }

            // The index is looked up in the list just assigned, so skipping and completion step
            // through the same order the menu showed.
            playlistIndex = currentPlaylist.indexOf(currentSong);
            System.out.println("Selected File: " + currentSong);
            activePlaylist = musicQueue;

            Log.d("SONG", "SONG ID: " + songId);
            startPlaying();
            return false;
        });
        popupMenu.show();
        hideSystemUi();

    }

    /**
     * Stops a running or paused recorder and refreshes the record name list, or releases a
     * recorder still in its count-in. A paused recorder is first marked as recording because
     * MediaRecorder.stop also works from the paused state.
     */
    public void stopRecording() {

        if (sdkVersion >= Build.VERSION_CODES.N && isRecordingPaused) {
            recordButton.setBackgroundResource(R.drawable.ic_record_focused);
            isRecordingPaused = false;
            isRecording = true;
        }
        if (recorder != null && isRecording) {
            // stop finalises the file, release frees the recorder; the field is cleared so the
            // next record tap builds a new one.
            recorder.stop();
            recorder.release();
            recorder = null;
            isRecording = false;

            recordButton.setBackgroundResource(R.drawable.ic_record);
            Toast.makeText(getApplicationContext(), "Recording Stopped", Toast.LENGTH_LONG).show();

            // The directory is listed again so the new recording is included, and its names
            // replace recordNames instead of being appended to it; a single-entry listing stops
            // after one add.
            recordFiles = recordDir.listFiles();
            // Entries are added from last to first: a listing of a, b, c gives recordNames c, b,
            // a.
            recordNames.clear();
            if (recordFiles != null && recordFiles.length > 0) {
                for (int i = 0; i <= recordFiles.length - 1; i++) {

                    File entry = recordFiles[recordFiles.length - 1 - i];
                    String fileName = entry.getName();
                    recordNames.add(fileName);
                    System.out.println("Index: " + i + " - Item: " + fileName);

                    if (recordFiles.length - 1 == 0) break;
                }
            }

            // Restore play & record buttons, SeekBar state, loop function
            recordButton.setEnabled(true);
            // The same controls are restored as after playback, with the seek bar disabled since
            // nothing is playing.
            audioSeekBar.setEnabled(false);
            loopButton.setEnabled(true);
            playButton.setEnabled(true);
            playButton.setBackgroundResource(R.drawable.ic_play);

            Toast.makeText(getApplicationContext(), "Recording Stopped", Toast.LENGTH_SHORT).show();
        } else if (recorder != null) {
            // Stopped within the 3 s count-in: the recorder was prepared but never started.
            if (recordStartTimer != null) recordStartTimer.cancel();
            // The pending start is cancelled first so the timer thread cannot start a recorder
            // that has been released.
            recorder.release();
            recorder = null;
            recordButton.setBackgroundResource(R.drawable.ic_record);
        }
    }

    /**
     * Uses the restricted MenuBuilder and MenuPopupHelper classes so the playlist popup can show
     * icons; each item opens one of the three choosers for the same anchor view.
     */
    @SuppressLint("RestrictedApi")
    public void setPlaylist(View view) {

        resetPlaybackState();

        MenuBuilder menuBuilder = new MenuBuilder(this);
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.popup_playlist, menuBuilder);
        MenuPopupHelper optionsMenu = new MenuPopupHelper(this, menuBuilder, view);
        optionsMenu.setForceShowIcon(true);

        menuBuilder.setCallback(new MenuBuilder.Callback() {
            @Override
            public void onMenuModeChange(MenuBuilder menu) {

            }

            @Override
            @SuppressLint("NonConstantResourceId")
            public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                // Menu ids are resolved from resources, so a switch on them needs the suppression
                // above.
                switch (item.getItemId()) {

                    case R.id.drumloops:
                        setDrumLoopPlaylist(view);
                        return true;

                    case R.id.my_records:
                        setMyRecordsPlaylist(view);
                        return true;

                    case R.id.music_dir:
                        setMusicPlaylist(view);
                        return true;

                    default:
                        return false;
                }
            }
        });
        optionsMenu.show();
        hideSystemUi();
    }

    /**
     * Each kit is added with its index as both group id and order; onDrumKitSelected reads the
     * group id, so these numbers must match its branches.
     */
    public void setDrumkits(View view) {

        popupMenu = new PopupMenu(this, view);
        popupMenu.inflate(R.menu.popup_menu);

        // Add one entry per kit
        popupMenu.getMenu().add(0, 1, 0, R.string.standard_kit);
        // Group ids run from 0 to 7; the item id 1 is shared and not used for selection.
        popupMenu.getMenu().add(1, 1, 1, R.string.studio_kit);
        popupMenu.getMenu().add(2, 1, 2, R.string.power_kit);
        popupMenu.getMenu().add(3, 1, 3, R.string.electronic);
        popupMenu.getMenu().add(4, 1, 4, R.string.hit_kit);
        popupMenu.getMenu().add(5, 1, 5, R.string.jazz_kit);
        popupMenu.getMenu().add(6, 1, 6, R.string.brush_kit);
        popupMenu.getMenu().add(7, 1, 7, R.string.analog_kit);

        // Handle Menu Selection Click
        popupMenu.setOnMenuItemClickListener(this::onDrumKitSelected);
        popupMenu.show();

    }

    /**
     * Groups 0 and 1 switch kits offline; every other group is handled only while hasNetwork is
     * true, otherwise a toast asks for a connection and the current kit stays loaded. Each switch
     * unloads the old samples, assigns new resource ids and loads them, and an interstitial is
     * tried after any selection.
     */
    public boolean onDrumKitSelected(MenuItem item) {

        int menuIndex = item.getGroupId();
        if (menuIndex == 0) {

            // Switch buttons to new Kit Sounds
            unloadSounds();
            // Define Current Kit Sound Files
            kickResId = R.raw.std_stu_kick1;
            // Group 0 differs from loadStandardKit only in its snare and rimshot resources.
            snareResId = R.raw.std_snare1;
            rimshotResId = R.raw.std_rimshot;
            snareRollResId = R.raw.common_snareroll;
            closedHatResId = R.raw.common_closedhat;
            openHatResId = R.raw.common_openhat;
            crashResId = R.raw.common_crash_a1;
            crashBellResId = R.raw.common_crash_a1_bell;
            splashResId = R.raw.common_splash;
            hiTomResId = R.raw.std_stu_hitom;
            hiTomRollResId = R.raw.std_stu_hitomroll;
            midTomResId = R.raw.std_stu_midtom;
            midTomRollResId = R.raw.std_stu_midtomroll;
            lowTomResId = R.raw.std_stu_lowfloortom;
            stickResId = R.raw.common_stick;
            rimResId = R.raw.common_rim;
            lowTomRollResId = R.raw.common_lowtomroll;
            rideBellResId = R.raw.common_ridebell1;
            rideCrashResId = R.raw.common_ridecrash1;
            chinaResId = R.raw.common_china;
            chinaBellResId = R.raw.common_chinabell;
            chimesResId = R.raw.common_chimes;
            clapperResId = R.raw.common_clapper;
            revCymbalResId = R.raw.common_revcymbal;
            cowbellResId = R.raw.common_cowbell;
            hatPedalResId = R.raw.common_hatpedal;
            rideTipResId = R.raw.common_ridetip;
            loadSounds();

            Toast.makeText(this, R.string.standardkit_loaded, Toast.LENGTH_SHORT).show();

        } else {
            if (menuIndex == 1) {
                // Switch buttons to new Kit Sounds
                unloadSounds();
                // Group 1 reuses the startup set.
                loadStandardKit();
                loadSounds();

                Toast.makeText(this, R.string.studiokit_loaded, Toast.LENGTH_SHORT).show();

            } else {
                if (hasNetwork) {
                    if (menuIndex == 2) {
                        if (hasNetwork) {
                            // Switch buttons to new Kit Sounds
                            unloadSounds();
                            // Define Current Kit Sound Files
                            kickResId = R.raw.pow_kick1;
                            // Kits 2 to 7 never assign hatPedalResId, so the pedal keeps the
                            // sample from the startup or standard sets.
                            snareResId = R.raw.pow_snare1;
                            rimshotResId = R.raw.pow_rimshot1;
                            snareRollResId = R.raw.common_snareroll;
                            closedHatResId = R.raw.common_closedhat;
                            openHatResId = R.raw.common_openhat;
                            crashResId = R.raw.common_crash_a1;
                            crashBellResId = R.raw.common_crash_a1_bell;
                            splashResId = R.raw.common_splash;
                            hiTomResId = R.raw.pow_hitom;
                            hiTomRollResId = R.raw.pow_hitomroll;
                            midTomResId = R.raw.pow_midtom;
                            midTomRollResId = R.raw.pow_midtomroll;
                            lowTomResId = R.raw.pow_lowfloortom;
                            stickResId = R.raw.common_stick;
                            rimResId = R.raw.common_rim;
                            lowTomRollResId = R.raw.common_lowtomroll;
                            rideBellResId = R.raw.common_ridebell1;
                            rideCrashResId = R.raw.common_ridecrash1;
                            chinaResId = R.raw.common_china;
                            chinaBellResId = R.raw.common_chinabell;
                            chimesResId = R.raw.common_chimes;
                            clapperResId = R.raw.common_clapper;
                            revCymbalResId = R.raw.common_revcymbal;
                            cowbellResId = R.raw.common_cowbell;
                            rideTipResId = R.raw.common_ridetip;
                            loadSounds();
                            Toast.makeText(this, R.string.powerkit_loaded, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (menuIndex == 3) {
                            if (hasNetwork) {
                                // Switch buttons to new Kit Sounds
                                unloadSounds();
                                // Define Current Kit Sound Files
                                kickResId = R.raw.el_kick1;
                                snareResId = R.raw.el_snare1;
                                rimshotResId = R.raw.el_rimshot;
                                snareRollResId = R.raw.common_snareroll;
                                closedHatResId = R.raw.common_closedhat;
                                openHatResId = R.raw.common_openhat;
                                crashResId = R.raw.common_crash_a1;
                                crashBellResId = R.raw.common_crash_a1_bell;
                                splashResId = R.raw.common_splash;
                                hiTomResId = R.raw.el_hitom;
                                hiTomRollResId = R.raw.el_hitomroll;
                                midTomResId = R.raw.el_midtom;
                                midTomRollResId = R.raw.el_midtomroll;
                                lowTomResId = R.raw.el_lowfloortom;
                                stickResId = R.raw.common_stick;
                                rimResId = R.raw.common_rim;
                                lowTomRollResId = R.raw.el_lowfloortomroll;
                                rideBellResId = R.raw.common_ridebell1;
                                rideCrashResId = R.raw.common_ridecrash1;
                                chinaResId = R.raw.common_china;
                                chinaBellResId = R.raw.common_chinabell;
                                chimesResId = R.raw.common_chimes;
                                clapperResId = R.raw.common_clapper;
                                revCymbalResId = R.raw.common_revcymbal;
                                cowbellResId = R.raw.common_cowbell;
                                rideTipResId = R.raw.common_ridetip;
                                loadSounds();
                                Toast.makeText(this, R.string.electronickit_loaded, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (menuIndex == 4) {
                                if (hasNetwork) {
                                    // Switch buttons to new Kit Sounds
                                    unloadSounds();
                                    // Define Current Kit Sound Files
                                    kickResId = R.raw.hit_kick1;
                                    snareResId = R.raw.hit_snare1;
                                    rimshotResId = R.raw.hit_rimshot;
                                    snareRollResId = R.raw.common_snareroll;
                                    closedHatResId = R.raw.common_closedhat;
                                    openHatResId = R.raw.common_openhat;
                                    crashResId = R.raw.common_crash_a1;
                                    // In this kit the crash bell id points at the ride bell
                                    // resource, so a light crash hit sounds the ride bell.
                                    crashBellResId = R.raw.common_ridebell1;
                                    splashResId = R.raw.common_splash;
                                    hiTomResId = R.raw.hit_hitom;
                                    hiTomRollResId = R.raw.common_hitomroll;
                                    midTomResId = R.raw.hit_midtom;
                                    midTomRollResId = R.raw.common_midtomroll;
                                    lowTomResId = R.raw.hit_lowfloortom;
                                    stickResId = R.raw.common_stick;
                                    rimResId = R.raw.common_rim;
                                    lowTomRollResId = R.raw.hit_lowfloortomroll;
                                    rideBellResId = R.raw.common_ridebell1;
                                    rideCrashResId = R.raw.common_ridecrash1;
                                    chinaResId = R.raw.common_china;
                                    chinaBellResId = R.raw.common_chinabell;
                                    chimesResId = R.raw.common_chimes;
                                    clapperResId = R.raw.common_clapper;
                                    revCymbalResId = R.raw.common_revcymbal;
                                    cowbellResId = R.raw.common_cowbell;
                                    rideTipResId = R.raw.common_ridetip;
                                    loadSounds();
                                    Toast.makeText(this, R.string.hitkit_loaded, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                if (menuIndex == 5) {
                                    // Switch buttons to new Kit Sounds
                                    unloadSounds();
                                    // Define Current Kit Sound Files
                                    kickResId = R.raw.jazz_kick1;
                                    snareResId = R.raw.jazz_snare1;
                                    rimshotResId = R.raw.jazz_rimshot1;
                                    snareRollResId = R.raw.common_snareroll;
                                    closedHatResId = R.raw.common_closedhat;
                                    openHatResId = R.raw.common_openhat;
                                    crashResId = R.raw.common_crash_a1;
                                    crashBellResId = R.raw.common_crash_a1_bell;
                                    splashResId = R.raw.common_splash;
                                    hiTomResId = R.raw.jazz_hitom;
                                    hiTomRollResId = R.raw.jazz_hitomroll;
                                    midTomResId = R.raw.jazz_midtom;
                                    midTomRollResId = R.raw.jazz_midtomroll;
                                    lowTomResId = R.raw.jazz_lowfloortom;
                                    stickResId = R.raw.common_stick;
                                    rimResId = R.raw.jazz_rimshot1;
                                    lowTomRollResId = R.raw.jazz_lowfloortomroll;
                                    rideBellResId = R.raw.common_ridebell1;
                                    rideCrashResId = R.raw.common_ridecrash1;
                                    chinaResId = R.raw.common_china;
                                    chinaBellResId = R.raw.common_chinabell;
                                    chimesResId = R.raw.common_chimes;
                                    clapperResId = R.raw.common_clapper;
                                    revCymbalResId = R.raw.common_revcymbal;
                                    cowbellResId = R.raw.common_cowbell;
                                    rideTipResId = R.raw.common_ridetip;
                                    loadSounds();
                                    Toast.makeText(this, R.string.jazzkit_loaded, Toast.LENGTH_SHORT).show();
                                } else {
                                    if (menuIndex == 6) {
                                        if (hasNetwork) {
                                            // Switch buttons to new Kit Sounds
                                            unloadSounds();
                                            // Define Current Kit Sound Files
                                            kickResId = R.raw.brush_kick1;
                                            snareResId = R.raw.brush_snare1;
                                            rimshotResId = R.raw.brush_rimshot;
                                            snareRollResId = R.raw.common_snareroll;
                                            closedHatResId = R.raw.brush_closedhat;
                                            openHatResId = R.raw.brush_openhat;
                                            crashResId = R.raw.brush_crash_a;
                                            crashBellResId = R.raw.brush_crash_b_tip;
                                            splashResId = R.raw.common_splash;
                                            hiTomResId = R.raw.brush_hitom;
                                            // The brush kit points the tom roll ids at the plain
                                            // tom hits, so a swipe on those pads replays the hit
                                            // sample.
                                            hiTomRollResId = R.raw.brush_hitom;
                                            midTomResId = R.raw.brush_midtom;
                                            midTomRollResId = R.raw.brush_midtom;
                                            lowTomResId = R.raw.brush_lowfloortom;
                                            stickResId = R.raw.common_stick;
                                            rimResId = R.raw.common_rim;
                                            lowTomRollResId = R.raw.brush_lowfloortomroll;
                                            rideBellResId = R.raw.brush_ridebell;
                                            rideCrashResId = R.raw.brush_ridecrash;
                                            chinaResId = R.raw.common_china;
                                            chinaBellResId = R.raw.common_chinabell;
                                            chimesResId = R.raw.common_chimes;
                                            clapperResId = R.raw.common_clapper;
                                            revCymbalResId = R.raw.common_revcymbal;
                                            cowbellResId = R.raw.common_cowbell;
                                            rideTipResId = R.raw.common_ridetip;
                                            loadSounds();
                                            Toast.makeText(this, R.string.brushkit_loaded, Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        if (menuIndex == 7) {
                                            if (hasNetwork) {
                                                // Switch buttons to new Kit Sounds
                                                unloadSounds();
                                                // Define Current Kit Sound Files
                                                kickResId = R.raw.an_kick1;
                                                snareResId = R.raw.an_snare1;
                                                rimshotResId = R.raw.an_rimshot;
                                                snareRollResId = R.raw.common_snareroll;
                                                closedHatResId = R.raw.common_closedhat;
                                                openHatResId = R.raw.an_openhat;
                                                crashResId = R.raw.common_crash_a1;
                                                crashBellResId = R.raw.common_crash_a1_bell;
                                                splashResId = R.raw.common_splash;
                                                hiTomResId = R.raw.an_hitom;
                                                // The analog kit also maps its high and mid roll ids
                                                // to the plain tom samples.
                                                hiTomRollResId = R.raw.an_hitom;
                                                midTomResId = R.raw.an_midtom;
                                                midTomRollResId = R.raw.an_midtom;
                                                lowTomResId = R.raw.an_lowfloortom;
                                                stickResId = R.raw.common_stick;
                                                rimResId = R.raw.common_rim;
                                                lowTomRollResId = R.raw.an_lowfloortomroll;
                                                rideBellResId = R.raw.common_ridebell1;
                                                rideCrashResId = R.raw.an_ridecrash;
                                                chinaResId = R.raw.common_china;
                                                chinaBellResId = R.raw.common_chinabell;
                                                chimesResId = R.raw.common_chimes;
                                                clapperResId = R.raw.common_clapper;
                                                revCymbalResId = R.raw.common_revcymbal;
                                                cowbellResId = R.raw.common_cowbell;
                                                rideTipResId = R.raw.common_ridetip;
                                                loadSounds();
                                                Toast.makeText(this, R.string.analogkit_loaded, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else
                    Toast.makeText(this, R.string.require_internet, Toast.LENGTH_LONG).show();
            }
        }
        // Called after any kit choice, including an offline refusal; it shows an ad only when the
        // SDK has ads enabled.
        showInterstitialAd();
        hideSystemUi();

        return false;
    }

    /**
     * Stops playback and recording, opens the start menu, finishes this screen and slides the
     * transition.
     */
    @SuppressLint("RestrictedApi")
    public void setMenu(View view) {
        resetPlaybackState();
        Intent intent = new Intent(this, StartMenuActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Switches pressure sensitivity: on sets touchResponse to 1 so pads compute volume from
     * pressure; off sets 0 so they keep the current touchVolume from the slider or the last
     * pressure reading.
     */
    public void onTouchButtonClicked(View view) {
        // Is the toggle on?

        boolean on = ((ToggleButton) view).isChecked();
        // Builds the log line from the prefix and the new touchResponse value.
        String prefix = "Touch Response = ", message;

        if (on) {
            // Enable pressure-dependent pad volume
            touchResponse = 1;
            // The focused icon marks pressure response as on.
            touchToggle.setBackgroundResource(R.drawable.ic_touch_focused);

            Toast.makeText(this, R.string.touchOn, Toast.LENGTH_SHORT).show();
            message = prefix + "1";
            Log.d("Sus", message);
        } else {
            touchToggle.setBackgroundResource(R.drawable.ic_touch);
            touchResponse = 0;
            message = prefix + "0";
            Log.d("Sus", message);
        }
        hideSystemUi();
    }

    public void hideSystemUi() {

        // These immersive flags exist from KitKat on; older versions leave the system bars as they
        // are.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Sticky immersive mode hides the status and navigation bars, lets a swipe show them
            // only briefly and keeps the layout full-screen so the pads do not shift.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
    }

    /**
     * Passes the tap to the ad SDK's more-games screen.
     */
    public void moreGames(View view) {
        ApptuttiSDK.getInstance().moreGame();
    }

}
