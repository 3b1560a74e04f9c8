/*
 * Runs a touch percussion screen with three parts. Twenty pads play preloaded SoundPool samples. A
 * MediaRecorder saves takes into a Music/myRecords folder. One MediaPlayer plays a track from one
 * of four lists: bundled drum loops, streamed web rhythms, device music or the user's recordings.
 * Each playlist chooser first calls stopAllPlayback, then fills a list, points currentList at it,
 * sets currentSong and calls startPlayback. startPlayback turns the entry into a raw resource URI,
 * file path, web address or MediaStore ID. Playback, recording and selection share mutable fields
 * that most handlers read and write. A background thread polls the player position and posts it to
 * a main-thread Handler that moves the seek bar and time labels; lifecycle calls are passed on to
 * an SDK singleton.
 */
package me.talnebex.drumsandpercussions;

import android.Manifest;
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
import android.graphics.drawable.AnimationDrawable;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.apptutti.sdk.ApptuttiSDK;
import com.apptutti.sdk.UserInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps all state in instance fields used mostly from the main thread. The progress thread writes
 * playbackPosition, the delayed record start writes isRecording, and the one-second startup timer
 * writes timerElapsed, each from its own thread.
 */
public class PercussionsActivity extends AppCompatActivity {

    /**
     * Created while the activity is constructed, on the main thread, so its callback runs there
     * and may change views. startProgressUpdates and stopPlayback send messages to it, with the
     * position in milliseconds carried in Message.what.
     */
    private final Handler progressHandler = new Handler(new ProgressCallback());

    /** Sound vars. */
    float touchVolume = 1.0F;
    /**
     * 1 means each pad tap works out touchVolume from the touch pressure. 0 leaves touchVolume at
     * whatever the keyboard slider or the last pressure-based tap set it to. onTouchButtonClicked
     * switches between the two.
     */
    int touchResponse = 1;
    private MediaRecorder mediaRecorder;
    /**
     * True only while the recorder is actually capturing. It becomes true in the delayed start
     * task or on resume, and false on pause or stop. During the count-in and while paused it is
     * false even though mediaRecorder is set.
     */
    private boolean isRecording;
    /**
     * Holds the timer of the pending delayed start so that stopRecording can cancel it if Stop is
     * pressed during the count-in.
     */
    private Timer recordStartTimer;
    /**
     * The last listing of recordDir. On API 28 and older, the record button builds a file path
     * only when this listing is non-null.
     */
    private File[] recordFiles;
    /**
     * Names of the files in recordDir, in reverse listing order. On API 28 and older it serves as
     * currentList, and startPlayback recognises it by reference to build a file path.
     */
    private ArrayList<String> myRecordsList;
    /**
     * Nothing ever adds to this list. It is only assigned to activeList, so that startPlayback's
     * activeList == webList test fails and the local playlist button is the one highlighted.
     */
    private ArrayList<String> musicPlaylistRef;
    /**
     * Names of the streamed rhythm tracks, filled once by setWebPlaylist. Each name becomes a file
     * name by appending ".aac" to a base address.
     */
    private ArrayList<String> webList;
    /**
     * Names of the bundled loops. startPlayback lowercases each name to form a raw resource name.
     */
    private ArrayList<String> drumLoopList;
    /**
     * Position of currentSong in currentList. Skip, completion and playNextTrack move it with
     * wraparound; stopAllPlayback and the record button set it back to 0.
     */
    private int currentIndex;
    /**
     * Path or address that startPlayback builds for list-based sources. It is never cleared, so it
     * keeps its previous value when a track plays by MediaStore ID.
     */
    private String dataSourceUri;
    MediaPlayer mediaPlayer;
    private String nowPlayingText;
    /**
     * Set by the Yes button of the quit dialog, so that the second pass through onBackPressed
     * finishes the task instead of asking again.
     */
    private boolean exitConfirmed = false;
    /**
     * True while a track is paused. startPlayback then resumes the existing player instead of
     * building a new one. stopPlayback treats it as playing, so a paused player can be stopped.
     */
    private boolean resumePending;
    long songId;
    private AnimationDrawable chimesAnimation;
    /**
     * Cached API level. It decides between MediaStore and direct file access for recordings, and
     * between pause/resume and stop-only recording.
     */
    private final int sdkVersion = Build.VERSION.SDK_INT;
    /**
     * Set only on API 24 and later, when the recorder is paused. stopRecording turns it back into
     * isRecording so that a paused take can still be stopped and saved.
     */
    boolean recordingPaused;
    boolean isPlaying;
    File recordDir;
    /**
     * Last known player position in milliseconds. The progress thread, the seek bar and pause all
     * write it; resume reads it to seek back.
     */
    int playbackPosition;
    /**
     * Read only when a new player is created. True makes that player loop; false registers the
     * completion listener that moves on through the list. Toggling it during a track affects only
     * the next player.
     */
    boolean loopEnabled;
    SeekBar audioSeekBar;
    private TextView elapsedTimeLabel;
    private TextView nowPlayingLabel;
    /**
     * Track length in milliseconds, taken from the prepared player. It sets the seek bar range and
     * the total-time label.
     */
    private int durationMs;
    private TextView totalTimeLabel;
    /**
     * Only ever compared with webList, to choose which playlist button is highlighted during
     * playback.
     */
    ArrayList<String> activeList;
    /**
     * The list that play, skip and completion step through. startPlayback compares it by reference
     * with myRecordsList and drumLoopList to choose the source. If it is null or empty, Play shows
     * the empty-playlist message.
     */
    ArrayList<String> currentList;
    private int currentIndexInList;
    /**
     * Parallel to musicIds: entry i is the "title - artist" label of the MediaStore row whose ID
     * is musicIds entry i. Both lists are refilled together by loadMusicLibrary.
     */
    ArrayList<String> musicTitles;
    /**
     * Player volume from 0 to 1, applied to each new player. The volume slider sets it to progress
     * / 100, so a slider at 35 gives 0.35.
     */
    float mediaVolume = 1.0F;
    ArrayList<Integer> musicIds;
    String currentSong = null;
    /**
     * Set when a device music track is chosen. Title-to-ID lookups then go through musicTitles and
     * musicIds instead of the recording lists.
     */
    boolean musicMode = false;
    private int currentSongId;
    private String currentTitle;
    private String currentArtist;
    /**
     * Stays 0 until one second after onCreate, then becomes 1. The record button only shows a
     * not-ready message while it is 0, and a failed recorder prepare sets it back to 0.
     */
    private int timerElapsed = 0;
    private boolean hideMoreGames = false;

    /**
     * Shared by every pad and limited to 12 streams at once. When more than 12 hits overlap,
     * SoundPool stops one of the sounding streams to make room.
     */
    SoundPool soundPool;
    /**
     * Last slider positions, 0 to 100, kept between openings of the volume dialog. A value of 0 is
     * treated as never moved and is not restored.
     */
    private int savedMediaVolume = 0;
    private int savedKeyboardVolume = 0;

    /**
     * IDs returned by SoundPool.load, which play needs; the raw resource IDs cannot be used there.
     * The six conga-family IDs are replaced each time loadSounds runs.
     */
    int bongoHembraSoundId;
    int bongoMachoSoundId;
    int timbalesLowSoundId;
    int timbalesHighSoundId;
    int congaSoundId;
    int quintoSoundId;
    int tumbaSoundId;
    int congaEdgeSoundId;
    int quintoEdgeSoundId;
    int tumbaEdgeSoundId;
    int tambourineSoundId;
    int maracasSoundId;
    int cabasaSoundId;
    int woodblockHighSoundId;
    int woodblockLowSoundId;
    int chimesSoundId;
    int triangleSoundId;
    int whistleLowSoundId;
    int whistleHighSoundId;
    int cowbellSoundId;

    ArrayList<String> myRecordTitles;
    ArrayList<Integer> myRecordIds;

    Button recordButton;
    Button playButton;
    Button stopButton;
    Button loopButton;
    Button skipPrevButton;
    Button skipNextButton;
    Button menuButton;

    Button playlistButton;
    Button webPlaylistButton;
    Button bongoHembraButton;
    Button bongoMachoButton;
    Button timbalesLowButton;
    Button timbalesHighButton;
    Button congaButton;
    Button tumbaButton;
    Button quintoButton;
    Button congaEdgeButton;
    Button tumbaEdgeButton;
    Button quintoEdgeButton;
    Button tambourineButton;
    Button maracasButton;
    Button cabasaButton;
    Button woodblock1Button;
    Button woodblock2Button;
    Button triangleButton;
    Button whistleLowButton;
    Button whistleHighButton;
    Button cowbellButton;
    ImageView chimesView;

    ToggleButton touchToggle;
    /**
     * On API 24 and later the default-network callback keeps this current; below that it is set
     * once at startup. It gates the web playlist and the chance of an ad after Stop.
     */
    boolean networkConnected;
    private ConnectivityManager.NetworkCallback networkCallback;
    String language;

    /**
     * The progress value 0, sent to put the seek bar and elapsed label back at the start.
     */
    private static final int MEDIA_CHK=0;
    /**
     * True once MediaStore recordings were found. startPlayback and the skip handlers then play
     * recordings by MediaStore ID taken from myRecordTitles and myRecordIds.
     */
    boolean hasMyRecords;
    boolean hasMusicTracks;
    /**
     * Set when a web track is chosen, so that startPlayback builds the streaming address and gives
     * the track to the player by that address.
     */
    boolean webMode;
    boolean drumLoopsLoaded;

    /**
     * Raw resource IDs for each pad. The tuning presets switch the six conga-family fields before
     * loadSounds reads them.
     */
    int bongoHighResId;
    int bongoLowResId;
    int timbalesHighResId;
    int timbalesLowResId;
    int congaEdgeResId;
    int quintoEdgeResId;
    int tumbaEdgeResId;
    int congaResId;
    int quintoResId;
    int tumbaResId;
    int tambourineResId;
    int maracasResId;
    int cabasaResId;
    int woodblockHighResId;
    int woodblockLowResId;
    int triangleResId;
    int whistleLowResId;
    int whistleHighResId;
    int chimesResId;
    int cowbellResId;

    UserInfo userInfo;
    /**
     * The most recent popup, kept so that onPause can dismiss it.
     */
    private PopupMenu popupMenu;
    private SeekBar mediaSeekBar;
    private SeekBar keyboardSeekBar;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle savedInstanceState) {

        // The layout must be set before the findViewById calls below, which would otherwise find
        // nothing.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_percussions);

        //Set SDK start
        Log.d("ATSDKADS","Start initATSDK");
        // The SDK singleton gets onCreate and init before any other SDK call on this screen. The
        // later lifecycle methods forward to the same instance.
        ApptuttiSDK.getInstance().onCreate();
        ApptuttiSDK.getInstance().init(this, new ApptuttiSDK.Listener() {
            @Override
            public void onInitializeFinished(boolean isSuccess, String message) {
            }
        });

        hideSystemUi();

        Button moreGamesButton = findViewById(R.id.button_moregames);
        if (hideMoreGames && !(ApptuttiSDK.getInstance().isAdsEnabled())) {
            moreGamesButton.setVisibility(View.INVISIBLE);
        }

        // On API 24 and later, a registered callback keeps networkConnected in step as the default
        // network comes and goes. The callback is kept in a field so that onDestroy can unregister
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            ConnectivityManager connectivityManager = getSystemService(ConnectivityManager.class);
            connectivityManager.registerDefaultNetworkCallback(networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    networkConnected = true;
                    Log.d("NETWORK","The default network is now isConnected to: " + network);
                }

                @Override
                public void onLost(Network network) {
                    networkConnected = false;
                    Log.d("NETWORK","The default network is now disconnected: " + network);
                }
            });
        } else {
            // Below API 24 the state is read once here. Any connected network whose type name is
            // WIFI or MOBILE sets the flag, and nothing updates it afterwards.
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            for (NetworkInfo networkInfo: connectivityManager.getAllNetworkInfo()) {
                if (networkInfo.getTypeName().equalsIgnoreCase("WIFI")) {
                    if (networkInfo.isConnected()) {
                        networkConnected = true;
                    }
                }
                Log.d("NETWORK","The default network is now isConnected to: " + networkInfo);

                if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
                    if (networkInfo.isConnected()) {
                        networkConnected = true;
                    }
                }
                Log.d("NETWORK","The default network is now isConnected to: " + networkInfo);
            }
        }

        hasRecordPermissions();

        // If write, record or read permission is missing, the system request dialog opens. The
        // outcome only produces a toast in onRequestPermissionsResult.
        if (!hasRecordPermissions()) {
            requestRecordPermissions();
        }

        String parentFolderString;

        // Before API 30, recordings live under an absolute path in the shared Music folder. From
        // API 30 the base is only the relative Music directory name, so recordDir is a relative
        // path there; those versions record through MediaStore.
        if (sdkVersion < Build.VERSION_CODES.R) {
            File parentFolder = new File(Environment.getExternalStorageDirectory()
                    + File.separator + Environment.DIRECTORY_MUSIC);
            parentFolderString = parentFolder.toString();
        } else {
            parentFolderString = Environment.DIRECTORY_MUSIC;
        }

        // File joins the two parts with one separator, so before API 30 the result is <external
        // root>/Music/myRecords.
        recordDir = new File(parentFolderString,"/myRecords");

        Log.d("RECPATH", "recpath Directory Read as: " + recordDir);

        // These lists are created here, before any pad, button or menu handler that reads them can
        // run.
        currentList = new ArrayList<String>();
        musicTitles = new ArrayList<String>();
        musicIds = new ArrayList<Integer>();
        myRecordTitles = new ArrayList<String>();
        myRecordIds = new ArrayList<Integer>();
        // This snapshot of the record folder is taken at start, again below if the folder is
        // created then, and again when a recording stops; stopRecording fills myRecordsList from
        // it, and the records menu fills that list again from the folder.
        recordFiles = recordDir.listFiles();
        myRecordsList = new ArrayList<String>();
        musicPlaylistRef = new ArrayList<String>();
        webList = new ArrayList<String>();
        drumLoopList = new ArrayList<String>();
        currentIndex = 0;

        congaButton = findViewById(R.id.button_conga);
        congaEdgeButton = findViewById(R.id.button_conga_edge);
        tumbaButton = findViewById(R.id.button_tumba);
        tumbaEdgeButton = findViewById(R.id.button_tumba_edge);
        quintoButton = findViewById(R.id.button_quinto);
        quintoEdgeButton = findViewById(R.id.button_quinto_edge);
        bongoHembraButton = findViewById(R.id.button_bongo_hembra);
        bongoMachoButton = findViewById(R.id.button_bongo_macho);
        timbalesLowButton = findViewById(R.id.button_timbales_l);
        timbalesHighButton = findViewById(R.id.button_timbales_h);
        tambourineButton = findViewById(R.id.button_tambourine);
        maracasButton = findViewById(R.id.button_maracas);
        cabasaButton = findViewById(R.id.button_cabasa);
        woodblock1Button = findViewById(R.id.button_woodblock1);
        woodblock2Button = findViewById(R.id.button_woodblock2);
        chimesView = findViewById(R.id.button_chimes);
        cowbellButton = findViewById(R.id.button_cowbell);
        triangleButton = findViewById(R.id.button_triangle);
        whistleLowButton = findViewById(R.id.button_whistle_l);
        whistleHighButton = findViewById(R.id.button_whistle_h);
        Button tuneButton = findViewById(R.id.button_conga_tune);
        touchToggle = findViewById(R.id.button_touch);

        language = Locale.getDefault().getLanguage();
        Log.d("Lang", "Device Language: =" + language);

        stopButton = findViewById(R.id.button_stop);
        recordButton = findViewById(R.id.button_record);
        skipPrevButton = findViewById(R.id.button_skip_prev);
        playButton = findViewById(R.id.button_play);
        skipNextButton = findViewById(R.id.button_skip_next);
        loopButton = findViewById(R.id.button_loop);
        // Looping starts on (loopEnabled is set to true below), so the loop button starts in its
        // highlighted state.
        loopButton.setBackgroundResource(R.drawable.ic_loop_focused);
        elapsedTimeLabel = findViewById(R.id.elapsedTimeLabel);
        nowPlayingLabel = findViewById(R.id.nowPlayingLabel);
        totalTimeLabel = findViewById(R.id.totalTimeLabel);
        menuButton = findViewById(R.id.button_menu);
        audioSeekBar = findViewById(R.id.audio_seekBar);
        playlistButton = findViewById(R.id.button_playlist);
        webPlaylistButton = findViewById(R.id.button_webplaylist);
        Button volume = findViewById(R.id.button_volume);
        volume.setOnClickListener(this::showVolumeDialog);

        // On first run the folder is created and listed again, so that recordFiles becomes a
        // non-null array. mkdir creates only the last path level.
        if(!recordDir.exists()) {
            recordDir.mkdir();
            recordFiles = recordDir.listFiles();
        }

        // The pool is built in a local variable and only then stored in the field that the pad
        // listeners, loadSounds and onDestroy use.
        SoundPool soundPool = null;

        // From API 21 the pool is built with media-usage attributes; older versions use the
        // stream-type constructor on the music stream. Both allow 12 simultaneous streams.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            soundPool = new SoundPool.Builder()
                    .setAudioAttributes(audioAttributes)
                    .setMaxStreams(12)
                    .build();
        } else {
            soundPool=new SoundPool(12, AudioManager.STREAM_MUSIC,0);
        }

        this.soundPool = soundPool;

        // Resource IDs for the fixed pads. The six conga-family IDs are set by useDefaultKit
        // instead.
        bongoLowResId = R.raw.bongo_l;
        bongoHighResId = R.raw.bongo_h;
        timbalesHighResId = R.raw.timbales_h;
        timbalesLowResId = R.raw.timbales_l;
        chimesResId = R.raw.common_chimes;
        tambourineResId = R.raw.tambourine;
        maracasResId = R.raw.maracas;
        cabasaResId = R.raw.cabasa;
        woodblockHighResId = R.raw.woodblock_h;
        woodblockLowResId = R.raw.woodblock_l;
        triangleResId = R.raw.triangle;
        whistleLowResId = R.raw.whistle_l;
        whistleHighResId = R.raw.whistle_h;
        cowbellResId = R.raw.common_cowbell;

        // SoundPool.load returns an ID at once and decodes in the background. A pad tapped before
        // its sample has finished loading plays nothing.
        bongoHembraSoundId = soundPool.load(getApplicationContext(), bongoLowResId, 1);
        bongoMachoSoundId = soundPool.load(getApplicationContext(), bongoHighResId, 1);
        timbalesLowSoundId = soundPool.load(getApplicationContext(), timbalesLowResId, 1);
        timbalesHighSoundId = soundPool.load(getApplicationContext(), timbalesHighResId, 1);
        tambourineSoundId = soundPool.load(getApplicationContext(), tambourineResId, 1);
        maracasSoundId = soundPool.load(getApplicationContext(), maracasResId , 1);
        cabasaSoundId = soundPool.load(getApplicationContext(), cabasaResId, 1);
        woodblockHighSoundId = soundPool.load(getApplicationContext(), woodblockHighResId, 1);
        woodblockLowSoundId = soundPool.load(getApplicationContext(), woodblockLowResId, 1);
        triangleSoundId = soundPool.load(getApplicationContext(), triangleResId, 1);
        whistleLowSoundId = soundPool.load(getApplicationContext(), whistleLowResId, 1);
        whistleHighSoundId = soundPool.load(getApplicationContext(), whistleHighResId, 1);
        chimesSoundId = soundPool.load(getApplicationContext(), chimesResId , 1);
        cowbellSoundId = soundPool.load(getApplicationContext(), cowbellResId, 1);

        // useDefaultKit must run before loadSounds, because loadSounds reads the conga-family
        // resource fields that useDefaultKit sets.
        useDefaultKit();
        loadSounds();

        // Each pad plays its sound on touch down (scaled by pressure when touch response is on)
        // and stays lit until released.
        congaButton.setOnTouchListener((view, event) -> {
            // With touch response on, a pressure below 0.02 is multiplied by 20 into a volume
            // below 0.4; for example, 0.01 gives 0.2. Any harder press plays at full volume 1.0.
            float pressure = event.getPressure();
            // Masking removes the pointer-index bits so the action can be compared directly with
            // ACTION_DOWN and ACTION_UP.
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            if (action == MotionEvent.ACTION_DOWN) {
                if (touchResponse == 1) {
                    if (pressure < 0.02F) {
                        touchVolume = pressure * 20.0F;
                    } else {
                        touchVolume = 1.0F;
                    }
                }
                // Left and right volume both use touchVolume, with priority 0, no repeat, and rate
                // 1.0 (the sample's own pitch).
                this.soundPool.play(congaSoundId, touchVolume, touchVolume, 0, 0, 1.0F);
                congaButton.setBackgroundResource(R.drawable.perc_conga1_lit);
                congaButton.setScaleX(1.06F);
                congaButton.setScaleY(1.06F);
            } else if (action == MotionEvent.ACTION_UP) {
                congaButton.setBackgroundResource(R.drawable.perc_conga1);
                congaButton.setScaleX(1.0F);
                congaButton.setScaleY(1.0F);
            }
            // Returning false lets the Button's own touch handling run as well. That keeps the
            // later events of the gesture, including ACTION_UP, coming to this listener.
            return false;
        });

        congaEdgeButton.setOnTouchListener((view, event) -> {
            float pressure = event.getPressure();
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            if (action == MotionEvent.ACTION_DOWN) {
                if (touchResponse == 1) {
                    if (pressure < 0.02F) {
                        touchVolume = pressure * 20.0F;
                    } else {
                        touchVolume = 1.0F;
                    }
                }
                // The edge pad changes the main conga's background rather than its own, and scales
                // both views together so they light and grow as one drum.
                this.soundPool.play(congaEdgeSoundId, touchVolume, touchVolume, 0, 0, 1.0F);
                congaButton.setBackgroundResource(R.drawable.perc_conga1_lit);
                congaEdgeButton.setScaleX(1.06F);
                congaEdgeButton.setScaleY(1.06F);
                congaButton.setScaleX(1.06F);
                congaButton.setScaleY(1.06F);
            } else if (action == MotionEvent.ACTION_UP) {
                congaButton.setBackgroundResource(R.drawable.perc_conga1);
                congaEdgeButton.setScaleX(1.0F);
                congaEdgeButton.setScaleY(1.0F);
                congaButton.setScaleX(1.0F);
                congaButton.setScaleY(1.0F);
            }
            return false;
        });

        tumbaButton.setOnTouchListener((view, event) -> {
            float pressure = event.getPressure();
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            if (action == MotionEvent.ACTION_DOWN) {
                if (touchResponse == 1) {
                    if (pressure < 0.02F) {
                        touchVolume = pressure * 20.0F;
                    } else {
                        touchVolume = 1.0F;
                    }
                }
                this.soundPool.play(tumbaSoundId, touchVolume, touchVolume, 0, 0, 1.0F);
                tumbaButton.setBackgroundResource(R.drawable.perc_conga3_lit);
                tumbaButton.setScaleX(1.06F);
                tumbaButton.setScaleY(1.06F);
            } else if (action == MotionEvent.ACTION_UP) {
                tumbaButton.setBackgroundResource(R.drawable.perc_conga3);
                tumbaButton.setScaleX(1.0F);
                tumbaButton.setScaleY(1.0F);
            }
            return false;
        });

        tumbaEdgeButton.setOnTouchListener((view, event) -> {
            float pressure = event.getPressure();
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            if (action == MotionEvent.ACTION_DOWN) {
                if (touchResponse == 1) {
                    if (pressure < 0.02F) {
                        touchVolume = pressure * 20.0F;
                    } else {
                        touchVolume = 1.0F;
                    }
                }
                // As with the conga edge, this lights and scales the main tumba view along with
                // the edge view.
                this.soundPool.play(tumbaEdgeSoundId, touchVolume, touchVolume, 0, 0, 1.0F);
                tumbaButton.setBackgroundResource(R.drawable.perc_conga3_lit);
                tumbaEdgeButton.setScaleX(1.06F);
                tumbaEdgeButton.setScaleY(1.06F);
                tumbaButton.setScaleX(1.06F);
                tumbaButton.setScaleY(1.06F);
            } else if (action == MotionEvent.ACTION_UP) {
                tumbaButton.setBackgroundResource(R.drawable.perc_conga3);
                tumbaEdgeButton.setScaleX(1.0F);
                tumbaEdgeButton.setScaleY(1.0F);
                tumbaButton.setScaleX(1.0F);
                tumbaButton.setScaleY(1.0F);
            }
            return false;
        });

        quintoButton.setOnTouchListener((view, event) -> {
            float pressure = event.getPressure();
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            if (action == MotionEvent.ACTION_DOWN) {
                if (touchResponse == 1) {
                    if (pressure < 0.02F) {
                        touchVolume = pressure * 20.0F;
                    } else {
                        touchVolume = 1.0F;
                    }
                }
                this.soundPool.play(quintoSoundId, touchVolume, touchVolume, 0, 0, 1.0F);
                quintoButton.setBackgroundResource(R.drawable.perc_conga1_lit);
                quintoButton.setScaleX(1.06F);
                quintoButton.setScaleY(1.06F);
            } else if (action == MotionEvent.ACTION_UP) {
                quintoButton.setBackgroundResource(R.drawable.perc_conga1);
                quintoButton.setScaleX(1.0F);
                quintoButton.setScaleY(1.0F);
            }
            return false;
        });

        quintoEdgeButton.setOnTouchListener((view, event) -> {
            float pressure = event.getPressure();
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            if (action == MotionEvent.ACTION_DOWN) {
                if (touchResponse == 1) {
                    if (pressure < 0.02F) {
                        touchVolume = pressure * 20.0F;
                    } else {
                        touchVolume = 1.0F;
                    }
                }
                // The quinto edge lights the quinto view with the same conga drawables that the
                // quinto pad uses, scaling both views.
                this.soundPool.play(quintoEdgeSoundId, touchVolume, touchVolume, 0, 0, 1.0F);
                quintoButton.setBackgroundResource(R.drawable.perc_conga1_lit);
                quintoEdgeButton.setScaleX(1.06F);
                quintoEdgeButton.setScaleY(1.06F);
                quintoButton.setScaleX(1.06F);
                quintoButton.setScaleY(1.06F);
            } else if (action == MotionEvent.ACTION_UP) {
                quintoButton.setBackgroundResource(R.drawable.perc_conga1);
                quintoEdgeButton.setScaleX(1.0F);
                quintoEdgeButton.setScaleY(1.0F);
                quintoButton.setScaleX(1.0F);
                quintoButton.setScaleY(1.0F);
            }
            return false;
        });

        bongoHembraButton.setOnTouchListener((view, event) -> {
            float pressure = event.getPressure();
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            if (action == MotionEvent.ACTION_DOWN) {
                if (touchResponse == 1) {
                    if (pressure < 0.02F) {
                        touchVolume = pressure * 20.0F;
                    } else {
                        touchVolume = 1.0F;
                    }
                }
                // The two bongos use different lit images and grow by different factors while
                // held, 1.1 here and 1.12 for the other.
                this.soundPool.play(bongoHembraSoundId, touchVolume, touchVolume, 0, 0, 1.0F);
                bongoHembraButton.setBackgroundResource(R.drawable.perc_bongo2_lit);
                bongoHembraButton.setScaleX(1.1F);
                bongoHembraButton.setScaleY(1.1F);
            } else if (action == MotionEvent.ACTION_UP) {
                bongoHembraButton.setBackgroundResource(R.drawable.perc_bongo2);
                bongoHembraButton.setScaleX(1.0F);
                bongoHembraButton.setScaleY(1.0F);
            }
            return false;
        });

        bongoMachoButton.setOnTouchListener((view, event) -> {
            float pressure = event.getPressure();
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            if (action == MotionEvent.ACTION_DOWN) {
                if (touchResponse == 1) {
                    if (pressure < 0.02F) {
                        touchVolume = pressure * 20.0F;
                    } else {
                        touchVolume = 1.0F;
                    }
                }
                this.soundPool.play(bongoMachoSoundId, touchVolume, touchVolume, 0, 0, 1.0F);
                bongoMachoButton.setBackgroundResource(R.drawable.perc_bongo1_lit);
                bongoMachoButton.setScaleX(1.12F);
                bongoMachoButton.setScaleY(1.12F);
            } else if (action == MotionEvent.ACTION_UP) {
                bongoMachoButton.setBackgroundResource(R.drawable.perc_bongo1);
                bongoMachoButton.setScaleX(1.0F);
                bongoMachoButton.setScaleY(1.0F);
            }
            return false;
        });

        timbalesLowButton.setOnTouchListener((view, event) -> {
            float pressure = event.getPressure();
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            if (action == MotionEvent.ACTION_DOWN) {
                if (touchResponse == 1) {
                    if (pressure < 0.02F) {
                        touchVolume = pressure * 20.0F;
                    } else {
                        touchVolume = 1.0F;
                    }
                }
                // Both timbales heads share the same pair of drawables and the same 1.1 growth;
                // only the sample differs.
                this.soundPool.play(timbalesLowSoundId, touchVolume, touchVolume, 0, 0, 1.0F);
                timbalesLowButton.setBackgroundResource(R.drawable.perc_timbales_head_focused);
                timbalesLowButton.setScaleX(1.1F);
                timbalesLowButton.setScaleY(1.1F);
            } else if (action == MotionEvent.ACTION_UP) {
                timbalesLowButton.setBackgroundResource(R.drawable.perc_timbales_head);
                timbalesLowButton.setScaleX(1.0F);
                timbalesLowButton.setScaleY(1.0F);
            }
            return false;
        });

        timbalesHighButton.setOnTouchListener((view, event) -> {
            float pressure = event.getPressure();
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            if (action == MotionEvent.ACTION_DOWN) {
                if (touchResponse == 1) {
                    if (pressure < 0.02F) {
                        touchVolume = pressure * 20.0F;
                    } else {
                        touchVolume = 1.0F;
                    }
                }
                this.soundPool.play(timbalesHighSoundId, touchVolume, touchVolume, 0, 0, 1.0F);
                timbalesHighButton.setBackgroundResource(R.drawable.perc_timbales_head_focused);
                timbalesHighButton.setScaleX(1.1F);
                timbalesHighButton.setScaleY(1.1F);
            } else if (action == MotionEvent.ACTION_UP) {
                timbalesHighButton.setBackgroundResource(R.drawable.perc_timbales_head);
                timbalesHighButton.setScaleX(1.0F);
                timbalesHighButton.setScaleY(1.0F);
            }
            return false;
        });

        tambourineButton.setOnTouchListener((view, event) -> {
            float pressure = event.getPressure();
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            if (action == MotionEvent.ACTION_DOWN) {
                if (touchResponse == 1) {
                    if (pressure < 0.02F) {
                        touchVolume = pressure * 20.0F;
                    } else {
                        touchVolume = 1.0F;
                    }
                }
                // The small hand-percussion pads grow by 20% while held and return to normal size
                // on release.
                this.soundPool.play(tambourineSoundId, touchVolume, touchVolume, 0, 0, 1.0F);
                tambourineButton.setBackgroundResource(R.drawable.perc_tambourine_lit);
                tambourineButton.setScaleX(1.2F);
                tambourineButton.setScaleY(1.2F);
            } else if (action == MotionEvent.ACTION_UP) {
                tambourineButton.setBackgroundResource(R.drawable.perc_tambourine);
                tambourineButton.setScaleX(1.0F);
                tambourineButton.setScaleY(1.0F);
            }
            return false;
        });

        maracasButton.setOnTouchListener((view, event) -> {
            float pressure = event.getPressure();
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            if (action == MotionEvent.ACTION_DOWN) {
                if (touchResponse == 1) {
                    if (pressure < 0.02F) {
                        touchVolume = pressure * 20.0F;
                    } else {
                        touchVolume = 1.0F;
                    }
                }
                this.soundPool.play(maracasSoundId, touchVolume, touchVolume, 0, 0, 1.0F);
                maracasButton.setBackgroundResource(R.drawable.perc_maracas_lit);
                maracasButton.setScaleX(1.2F);
                maracasButton.setScaleY(1.2F);
            } else if (action == MotionEvent.ACTION_UP) {
                maracasButton.setBackgroundResource(R.drawable.perc_maracas);
                maracasButton.setScaleX(1.0F);
                maracasButton.setScaleY(1.0F);
            }
            return false;
        });

        cabasaButton.setOnTouchListener((view, event) -> {
            float pressure = event.getPressure();
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            if (action == MotionEvent.ACTION_DOWN) {
                if (touchResponse == 1) {
                    if (pressure < 0.02F) {
                        touchVolume = pressure * 20.0F;
                    } else {
                        touchVolume = 1.0F;
                    }
                }
                this.soundPool.play(cabasaSoundId, touchVolume, touchVolume, 0, 0, 1.0F);
                cabasaButton.setBackgroundResource(R.drawable.perc_cabasa_lit);
                cabasaButton.setScaleX(1.2F);
                cabasaButton.setScaleY(1.2F);
            } else if (action == MotionEvent.ACTION_UP) {
                cabasaButton.setBackgroundResource(R.drawable.perc_cabasa);
                cabasaButton.setScaleX(1.0F);
                cabasaButton.setScaleY(1.0F);
            }
            return false;
        });

        woodblock1Button.setOnTouchListener((view, event) -> {
            float pressure = event.getPressure();
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            if (action == MotionEvent.ACTION_DOWN) {
                if (touchResponse == 1) {
                    if (pressure < 0.02F) {
                        touchVolume = pressure * 20.0F;
                    } else {
                        touchVolume = 1.0F;
                    }
                }
                this.soundPool.play(woodblockHighSoundId, touchVolume, touchVolume, 0, 0, 1.0F);
                woodblock1Button.setBackgroundResource(R.drawable.perc_woodblock_lit);
                woodblock1Button.setScaleX(1.2F);
                woodblock1Button.setScaleY(1.2F);
            } else if (action == MotionEvent.ACTION_UP) {
                woodblock1Button.setBackgroundResource(R.drawable.perc_woodblock);
                woodblock1Button.setScaleX(1.0F);
                woodblock1Button.setScaleY(1.0F);
            }
            return false;
        });

        woodblock2Button.setOnTouchListener((view, event) -> {
            float pressure = event.getPressure();
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            if (action == MotionEvent.ACTION_DOWN) {
                if (touchResponse == 1) {
                    if (pressure < 0.02F) {
                        touchVolume = pressure * 20.0F;
                    } else {
                        touchVolume = 1.0F;
                    }
                }
                this.soundPool.play(woodblockLowSoundId, touchVolume, touchVolume, 0, 0, 1.0F);
                woodblock2Button.setBackgroundResource(R.drawable.perc_woodblock_lit);
                woodblock2Button.setScaleX(1.2F);
                woodblock2Button.setScaleY(1.2F);
            } else if (action == MotionEvent.ACTION_UP) {
                woodblock2Button.setBackgroundResource(R.drawable.perc_woodblock);
                woodblock2Button.setScaleX(1.0F);
                woodblock2Button.setScaleY(1.0F);
            }
            return false;
        });

        chimesView.setOnTouchListener((view, event) -> {
            float pressure = event.getPressure();
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                if (touchResponse == 1) {
                    touchVolume = pressure < 0.02F ? pressure * 20.0F : 1.0F;
                }
                // Only touch down is handled. The animation drawable is set on the view, read back
                // as an AnimationDrawable and started, so anim_chimes must be an animation list or
                // the cast fails.
                this.soundPool.play(chimesSoundId, touchVolume, touchVolume, 0, 0, 1.0F);
                chimesView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.anim_chimes, getTheme()));
                chimesAnimation = (AnimationDrawable) chimesView.getDrawable();
                chimesAnimation.start();
            }
            return false;
        });

        whistleLowButton.setOnTouchListener((view, event) -> {
            float pressure = event.getPressure();
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            if (action == MotionEvent.ACTION_DOWN) {
                if (touchResponse == 1) {
                    if (pressure < 0.02F) {
                        touchVolume = pressure * 20.0F;
                    } else {
                        touchVolume = 1.0F;
                    }
                }
                // The whistles grow by 30% while held, more than any other pad.
                this.soundPool.play(whistleLowSoundId, touchVolume, touchVolume, 0, 0, 1.0F);
                whistleLowButton.setBackgroundResource(R.drawable.perc_whistle_lit);
                whistleLowButton.setScaleX(1.3F);
                whistleLowButton.setScaleY(1.3F);
            } else if (action == MotionEvent.ACTION_UP) {
                whistleLowButton.setBackgroundResource(R.drawable.perc_whistle);
                whistleLowButton.setScaleX(1.0F);
                whistleLowButton.setScaleY(1.0F);
            }
            return false;
        });

        whistleHighButton.setOnTouchListener((view, event) -> {
            float pressure = event.getPressure();
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            if (action == MotionEvent.ACTION_DOWN) {
                if (touchResponse == 1) {
                    if (pressure < 0.02F) {
                        touchVolume = pressure * 20.0F;
                    } else {
                        touchVolume = 1.0F;
                    }
                }
                this.soundPool.play(whistleHighSoundId, touchVolume, touchVolume, 0, 0, 1.0F);
                whistleHighButton.setBackgroundResource(R.drawable.perc_whistle_lit);
                whistleHighButton.setScaleX(1.3F);
                whistleHighButton.setScaleY(1.3F);
            } else if (action == MotionEvent.ACTION_UP) {
                whistleHighButton.setBackgroundResource(R.drawable.perc_whistle);
                whistleHighButton.setScaleX(1.0F);
                whistleHighButton.setScaleY(1.0F);
            }
            return false;
        });

        triangleButton.setOnTouchListener((view, event) -> {
            float pressure = event.getPressure();
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            if (action == MotionEvent.ACTION_DOWN) {
                if (touchResponse == 1) {
                    if (pressure < 0.02F) {
                        touchVolume = pressure * 20.0F;
                    } else {
                        touchVolume = 1.0F;
                    }
                }
                this.soundPool.play(triangleSoundId, touchVolume, touchVolume, 0, 0, 1.0F);
                triangleButton.setBackgroundResource(R.drawable.perc_triangle_lit);
                triangleButton.setScaleX(1.2F);
                triangleButton.setScaleY(1.2F);
            } else if (action == MotionEvent.ACTION_UP) {
                triangleButton.setBackgroundResource(R.drawable.perc_triangle);
                triangleButton.setScaleX(1.0F);
                triangleButton.setScaleY(1.0F);
            }
            return false;
        });

        cowbellButton.setOnTouchListener((view, event) -> {
            float pressure = event.getPressure();
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            if (action == MotionEvent.ACTION_DOWN) {
                if (touchResponse == 1) {
                    if (pressure < 0.02F) {
                        touchVolume = pressure * 20.0F;
                    } else {
                        touchVolume = 1.0F;
                    }
                }
                this.soundPool.play(cowbellSoundId, touchVolume, touchVolume, 0, 0, 1.0F);
                cowbellButton.setBackgroundResource(R.drawable.perc_cowbell_lit);
                cowbellButton.setScaleX(1.126F);
                cowbellButton.setScaleY(1.12F);
            } else if (action == MotionEvent.ACTION_UP) {
                cowbellButton.setBackgroundResource(R.drawable.perc_cowbell);
                cowbellButton.setScaleX(1.0F);
                cowbellButton.setScaleY(1.0F);
            }
            return false;
        });

        // Recording is only allowed once this one-second timer has elapsed.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                timerElapsed = 1;
            }
        };
        Timer timer = new Timer();
        timer.schedule(timerTask, 1000);

        //------------ Record Button Listener ------------
        recordButton.setOnClickListener(new View.OnClickListener() {

            // Kept on the listener between presses. On API 29 and later it is opened on each new
            // MediaStore row and closed right after prepare.
            private ParcelFileDescriptor fileDescriptor;

            @Override
            public void onClick(View view) {

                // The name joins the date as yyyyMMdd and the time as HHmmss. A press at 14:03:09
                // adds 140309 after the eight date digits, so two takes started in the same second
                // get the same name.
                DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                DateFormat timeFormat = new SimpleDateFormat("HHmmss", Locale.getDefault());
                String date = dateFormat.format(new Date());
                String time = timeFormat.format(new Date());
                String dateAndTime = date + "" + time;
                Log.d("DATE","Today's date is:" + dateAndTime);

                // On API 29 and later, currentSong is a bare display name for the MediaStore row;
                // on older versions it is a full path inside recordDir. If the last folder listing
                // was null, currentSong keeps its previous value.
                if (sdkVersion > Build.VERSION_CODES.P) {
                    currentSong = getString(R.string.drums) + dateAndTime + ".aac";
                } else {
                    if (recordFiles != null) {
                        currentSong = recordDir + "/" + getString(R.string.drums) + dateAndTime + ".aac";
                    }
                }

                // Recording sets the selection back to the first entry of the list.
                currentIndex = 0;

                if (timerElapsed == 1) {
                    // A press while capturing pauses the take on API 24 and later, where
                    // MediaRecorder supports pause. Older versions can only stop: the take is
                    // saved and any playback is stopped as well.
                    if (isRecording) {
                        if (sdkVersion >= Build.VERSION_CODES.N) {
                            mediaRecorder.pause();
                            recordingPaused = true;
                            isRecording = false;
                            recordButton.setBackgroundResource(R.drawable.ic_pause);
                            Toast.makeText(getApplicationContext(), R.string.recording_paused, Toast.LENGTH_LONG).show();
                        } else {
                            stopRecording();
                            if (isPlaying){
                                stopPlayback();
                            }
                            Toast.makeText(getApplicationContext(), R.string.recording_not_supported, Toast.LENGTH_LONG).show();
                        }
                    } else if (mediaRecorder == null) {

                        // Permissions are checked again at press time. If any is missing, the
                        // request dialog opens and the press is dropped, so Record must be pressed
                        // again after granting.
                        if (!hasRecordPermissions()) {
                            requestRecordPermissions();
                            return;
                        }

                        if (sdkVersion > Build.VERSION_CODES.P) {
                            // Creates a MediaStore audio row in Music/myRecords with an AAC MIME
                            // type and DATE_ADDED in seconds (12 345 678 ms becomes 12 345). Its
                            // content URI is then opened read-write so the recorder can write
                            // through the descriptor.
                            ContentValues values = new ContentValues(4);
                            long current = System.currentTimeMillis()/1000;
                            values.put(MediaStore.Audio.Media.TITLE, currentSong);
                            values.put(MediaStore.Audio.Media.DISPLAY_NAME, currentSong);
                            values.put(MediaStore.Audio.Media.DATE_ADDED, (int) (current));
                            values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/aac");
                            values.put(MediaStore.Audio.Media.RELATIVE_PATH, "Music/myRecords/");

                            Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

                            try {
                                fileDescriptor = getApplicationContext().getContentResolver().openFileDescriptor(uri,"rw");
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        }

                        // Two channels, 44.1 kHz, 128 kbps, AAC. The source must be set before the
                        // output format and the encoder after it; MediaRecorder throws
                        // IllegalStateException for any other order.
                        mediaRecorder = new MediaRecorder();
                        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
                        mediaRecorder.setAudioChannels(2);
                        mediaRecorder.setAudioSamplingRate(44100);
                        mediaRecorder.setAudioEncodingBitRate(128000);
                        // From API 26 the stream is written as MPEG-2 TS, below that as MPEG-4. In
                        // both cases the file name ends in .aac.
                        if (sdkVersion >= Build.VERSION_CODES.O) {
                            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_2_TS);
                        } else {
                            mediaRecorder.setOutputFormat((MediaRecorder.OutputFormat.MPEG_4));
                        }
                        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

                        // On API 29 and later, output goes to the MediaStore descriptor opened
                        // above; on older versions it goes to the path held in currentSong.
                        if (sdkVersion > Build.VERSION_CODES.P) {
                            mediaRecorder.setOutputFile(fileDescriptor.getFileDescriptor());
                            Log.d("FILENAME", "File Descriptor: " + fileDescriptor.getFileDescriptor());
                        } else {
                            mediaRecorder.setOutputFile(currentSong);
                        }

                        try {
                            mediaRecorder.prepare();
                            // The prepared recorder holds its own copy of the descriptor.
                            if (fileDescriptor != null) {
                                fileDescriptor.close();
                            }
                        } catch (IOException e) {
                            // A failed prepare releases the recorder and clears the ready flag so
                            // recording does not start, and further presses show the not-ready
                            // message since nothing sets it back.
                            mediaRecorder.release();
                            mediaRecorder = null;
                            timerElapsed = 0;
                            Log.e("AudioRecording", "prepare() failed");
                        } if (mediaRecorder != null && timerElapsed == 1) {
                            TimerTask startTask = new TimerTask() {
                                @Override
                                public void run() {
                                    // Runs on the Timer's own thread once the 3-second count-in is
                                    // over.
                                    mediaRecorder.start();
                                    isRecording = true;
                                }
                            };
                            // Recording starts on a timer thread 3 s after the press, while the
                            // button and toast show it as started at once; isRecording stays false
                            // during that gap, in which stopRecording cancels this timer.
                            recordStartTimer = new Timer();
                            recordStartTimer.schedule(startTask, 3000);
                            recordButton.setBackgroundResource(R.drawable.ic_record_focused);
                            Toast.makeText(getApplicationContext(), R.string.recording_started, Toast.LENGTH_LONG).show();
                        }
                    } else if (recordingPaused) {
                        // Resumes a paused recorder in place. recordingPaused is only ever set on
                        // API 24 and later, so this branch only runs there.
                        if (sdkVersion >= Build.VERSION_CODES.N) {
                            mediaRecorder.resume();
                            recordButton.setBackgroundResource(R.drawable.ic_record_focused);
                            recordingPaused = false;
                            isRecording = true;
                            Toast.makeText(getApplicationContext(), R.string.recording_resumed, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.recording_notready, Toast.LENGTH_LONG).show();
                }
            }
        });

        //------------ OnClick Listener for Timer Start------------
        playButton.setOnClickListener(view -> {
            hideSystemUi();
            // Without a chosen list (currentList null or empty) there is nothing to play.
            if (currentList != null && !currentList.isEmpty()) {
                menuButton.setEnabled(false);
                // currentIndex must be valid for currentList. The choosers set it with indexOf,
                // which returns the first position of a name that appears more than once.
                currentSong = currentList.get(currentIndex);
                // Pressing Play while a track plays pauses it, and pressing again while paused
                // resumes it; both go through startPlayback.
                startPlayback();
            } else {
                Toast.makeText(getApplicationContext(), R.string.empty_playlist, Toast.LENGTH_LONG).show();
            }
        });

        //------------ OnClick Listener for Timer Start------------
        playButton.setOnClickListener(view -> {
            hideSystemUi();

            if (currentList != null && !currentList.isEmpty()) {
                menuButton.setEnabled(false);
                currentSong = currentList.get(currentIndex);
                startPlayback();
            } else {
                Toast.makeText(getApplicationContext(), R.string.empty_playlist, Toast.LENGTH_LONG).show();
            }
        });

        //------------ OnClick Listener for Timer Stop ------------
        stopButton.setOnClickListener(view -> {
            // Stop first returns both playlist buttons to their plain look, then stops whatever is
            // running.
            playlistButton.setBackgroundResource(R.drawable.ic_playlist);
            webPlaylistButton.setBackgroundResource(R.drawable.ic_webplaylist);
            hideSystemUi();
            // A paused recording or track, or a recording still in its count-in, is stopped as a
            // running one is.
            if (mediaRecorder != null && (isPlaying || resumePending)) {
                stopRecording();
                stopPlayback();
            } else if (mediaRecorder != null) {
                stopRecording();
            } else if (isPlaying || resumePending) {
                stopPlayback();
                // nextInt(2) returns 0 or 1, so about half of the stops that end playback can show
                // an interstitial, and only with a network and no player object.
                Random random = new Random();
                int rand = random.nextInt(2);
                if ((networkConnected) && (rand == 1) && (mediaPlayer == null)) {
                    showInterstitialAd();
                }
            }
        });

        //------------Loop Button Listener ------------
        loopEnabled = true;
        loopButton.setOnClickListener(view -> {
            hideSystemUi();
            // Changing the setting leaves a player that is already playing as it is; the new value
            // applies when startPlayback next creates a player.
            if (loopEnabled) {
                loopEnabled = false;
                Toast.makeText(getApplicationContext(), R.string.looping_off, Toast.LENGTH_SHORT).show();
                loopButton.setBackgroundResource(R.drawable.ic_loop);
            } else {
                loopEnabled = true;
                Toast.makeText(getApplicationContext(), R.string.looping_on, Toast.LENGTH_SHORT).show();
                loopButton.setBackgroundResource(R.drawable.ic_loop_focused);
            }
        });

        /** This listener allows you to skip to previous recording */
        skipPrevButton.setOnClickListener(view -> {
            hideSystemUi();
            // Skip works only while a track is actually playing; when paused or stopped, the press
            // does nothing.
            if (isPlaying) {
                stopPlayback();
                if ((currentList != null) && (currentList.size()>0)) {
                    // Wraps backwards: with 4 entries at index 0, the index first becomes 4 and is
                    // then decremented to 3, the last entry.
                    if (currentIndex == 0) {
                        currentIndex = currentList.size();
                    }
                    currentIndex--;
                    currentSong = currentList.get(currentIndex);
                    // For device music and MediaStore recordings, the title is turned back into a
                    // MediaStore ID through the parallel lists. A title that appears twice maps to
                    // the first ID.
                    if (musicMode) {
                        currentIndexInList = musicTitles.indexOf(currentSong);
                        songId = musicIds.get(currentIndexInList);
                    } else {
                        if (hasMyRecords) {
                            currentIndexInList = myRecordTitles.indexOf(currentSong);
                            songId = myRecordIds.get(currentIndexInList);
                        }
                    }
                    // The next track starts 1 s later on the main thread, after the old player has
                    // been stopped.
                    final Handler handler = new Handler();
                    handler.postDelayed(this::startPlayback, 1000);
                }
            }
        });

        /** This listener allows you to skip to next recording */
        skipNextButton.setOnClickListener(view -> {
            hideSystemUi();
            if (isPlaying) {
                stopPlayback();
                if ((currentList != null) && (currentList.size()>0)) {
                    // Wraps forwards: with 4 entries at index 3, the next index is 0.
                    if (currentIndex == currentList.size()-1) {
                        currentIndex = 0;
                    } else {
                        currentIndex++;
                    }
                    currentSong = currentList.get(currentIndex);
                    if (musicMode) {
                        currentIndexInList = musicTitles.indexOf(currentSong);
                        songId = musicIds.get(currentIndexInList);
                    } else {
                        if (hasMyRecords) {
                            currentIndexInList = myRecordTitles.indexOf(currentSong);
                            songId = myRecordIds.get(currentIndexInList);
                        }
                    }
                    final Handler handler = new Handler();
                    handler.postDelayed(this::startPlayback, 1000);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the volume-control menu into the options menu; returning true lets it be shown.
        getMenuInflater().inflate(R.menu.layout_volume_control, menu);
        return true;
    }

    public void onTouchButtonClicked(View view) {
        // The cast requires the clicked view to be a ToggleButton. Turning the toggle off leaves
        // touchVolume at the last value computed (0.2 after a light tap) until the keyboard slider
        // changes it.
        if (((ToggleButton) view).isChecked()) {
            touchResponse = 1;
            touchToggle.setBackgroundResource(R.drawable.ic_touch_focused);
            Toast.makeText(PercussionsActivity.this, R.string.touchOn, Toast.LENGTH_SHORT).show();
            Log.d("Sus" , "Touch Response = 1");
        } else {
            touchToggle.setBackgroundResource(R.drawable.ic_touch);
            touchResponse = 0;
            Log.d("Sus" , "Touch Response = 0");
        }
        hideSystemUi();
    }

    public void onTuneButtonClicked(View view) {
        // Each of the four items gets a group ID equal to its item ID, 0 to 3, and
        // onTunePopupItemClicked chooses the preset from the group ID.
        popupMenu = new PopupMenu(PercussionsActivity.this, view);

        popupMenu.getMenu().add(0, 0, 0,
                "GCE Tuning");
        popupMenu.getMenu().add(1, 1, 1,
                "ECG Tuning");
        popupMenu.getMenu().add(2, 2, 2,
                "FCA Tuning");
        popupMenu.getMenu().add(3, 3, 3,
                "ACF Tuning");

        popupMenu.setOnMenuItemClickListener(item -> {
            onTunePopupItemClicked(item);
            return false;
        });

        // showing popup menu
        popupMenu.show();
    }

    public void loadSounds() {
        // Loads the six conga-family samples from the current resource fields. The tumba pad IDs
        // come from the conga resource fields and the conga pad IDs from the tumba fields; quinto
        // maps to quinto. unloadSounds should run first when replacing samples.
        tumbaSoundId = soundPool.load(getApplicationContext(), congaResId, 1);
        tumbaEdgeSoundId = soundPool.load(getApplicationContext(), congaEdgeResId, 1);
        quintoSoundId = soundPool.load(getApplicationContext(), quintoResId, 1);
        quintoEdgeSoundId = soundPool.load(getApplicationContext(), quintoEdgeResId, 1);
        congaSoundId = soundPool.load(getApplicationContext(), tumbaResId, 1);
        congaEdgeSoundId = soundPool.load(getApplicationContext(), tumbaEdgeResId, 1);
    }

    public void setupSeekBar() {
        // The range runs from 0 to the track length in milliseconds, so each progress value is a
        // position that can be passed straight to seekTo.
        audioSeekBar.setMax(durationMs);
        audioSeekBar.setOnSeekBarChangeListener(new AudioSeekBarListener());
    }

    /**
     * Runs on the main thread for each progress message. msg.what is an elapsed position in
     * milliseconds: it moves the seek bar and is formatted into the elapsed label. The total label
     * is refreshed from durationMs each time, and returning true marks the message handled.
     */
    public class ProgressCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            int currentTimer = msg.what;

            audioSeekBar.setProgress(currentTimer);

            String elapsedTimeString = formatTime(currentTimer);
            elapsedTimeLabel.setText(elapsedTimeString);

            String totalTimeString = formatTime(durationMs);
            totalTimeLabel.setText(totalTimeString);

            return true;
        }
    }

    /**
     * Integer division drops partial seconds, and minutes are not capped at 60. For example, 125
     * 400 ms gives 125 s, then 2 minutes and 5 seconds, shown as "2:05"; 3 700 000 ms gives
     * "61:40".
     */
    private static String formatTime(int timeInMillis) {
        int totalSeconds = timeInMillis / 1000;
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60;

        String time = minutes + ":";
        if (seconds < 10) {
            time += "0";
        }
        return time + seconds;
    }

    /**
     * Only user drags move the player. Progress set by the handler arrives with fromUser false and
     * is ignored, so display updates do not feed back into seekTo.
     */
    class AudioSeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                playbackPosition = progress;
                mediaPlayer.seekTo(playbackPosition);
                elapsedTimeLabel.setText(formatTime(playbackPosition));
            }
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Does one of three things depending on state: pauses a playing track, resumes a paused one,
     * or builds, configures and asynchronously prepares a new player for currentSong. Callers set
     * currentSong, currentList and the mode flags first. The track only starts in the prepared
     * listener, so isPlaying stays false until the player is ready.
     */
    public final void startPlayback() {
        System.out.println("Start of StartPlaying Method");
        System.out.println("Next Song: " + currentSong);
        Log.d("CURRENTSONG", "Current song is: " + currentSong);

        if (currentSong != null) {
            audioSeekBar.setEnabled(true);
            // The source is chosen by reference, so only the list objects myRecordsList and
            // drumLoopList match here, and webMode selects streaming. Device music and API 29+
            // recordings match none of these and play by songId below.
            if (currentList == myRecordsList) {
                dataSourceUri = recordDir + "/" + currentSong;
            } else if (currentList == drumLoopList) {
                // For example, "Ballad_01" becomes the raw resource URI ending in /raw/ballad_01,
                // because raw resource names are lowercase.
                String currentTrack = currentSong.toLowerCase();
                Log.d("CURRENTSONG", "Current Track is: " + currentTrack);
                dataSourceUri="android.resource://"+getPackageName()+"/raw/" + currentTrack;
            } else if (webMode) {
                String audioPathWeb;
                // One of two base addresses is chosen by API level, and the track name plus ".aac"
                // is appended; "Samba_02_Am" becomes <base>Samba_02_Am.aac.
                if (sdkVersion < Build.VERSION_CODES.P) {
                    audioPathWeb = "http://media.example/audio/rhythm_samples/";
                } else {
                    audioPathWeb = "https://media.example/soundsamples/rhythm_samples/";
                }
                dataSourceUri = audioPathWeb + currentSong + ".aac";
            }

            if ((isPlaying)) {
                // The position is saved so that the resume branch can seek back to it, and
                // resumePending marks the player as paused rather than finished.
                isPlaying = false;
                mediaPlayer.pause();
                resumePending = true;
                playbackPosition = mediaPlayer.getCurrentPosition();
                Toast.makeText(getApplicationContext(), "Paused Playing", Toast.LENGTH_LONG).show();
                playButton.setBackgroundResource(R.drawable.ic_pause_focused);

            } else {
                loopButton.setEnabled(false);
                // Checking if a mediaPlayer object is already
                // pointing to some media. If yes, reset and release it, unless it is paused and
                // waits for the resume branch below.
                if (mediaPlayer != null && !resumePending) {
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                // Creating a new mediaPlayer. Recordings, drum loops and web tracks play from
                // their path; music and MediaStore recordings play from the song ID.
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setVolume(mediaVolume, mediaVolume);
                    // Looping is fixed when the player is created. A looping player never reports
                    // completion, which is why the advancing completion listener below is only
                    // registered when looping is off.
                    if (loopEnabled) {
                        mediaPlayer.setLooping(true);
                    }
                    try {
                        // Path-based sources take the URI built above. Device music and MediaStore
                        // recordings take a content URI built from songId, and any exception from
                        // this whole block is only logged.
                        if ((currentList == myRecordsList) || (currentList == drumLoopList) || webMode ) {
                            mediaPlayer.setDataSource(getApplicationContext(), Uri.parse(dataSourceUri));
                        } else if (musicMode || hasMyRecords) {
                            Uri trackUri = ContentUris.withAppendedId(
                                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                    songId);
                            try {
                                mediaPlayer.setDataSource(getApplicationContext(), trackUri);
                            } catch (Exception e) {
                                Log.e("MUSIC SERVICE", "Error setting data source", e);
                            }
                        }

                        // Once the track is prepared and playing, set up the seek bar.
                        mediaPlayer.setOnPreparedListener(mp -> {
                            // prepareAsync returns at once. This listener runs on the main thread
                            // once the source is ready: it starts the track, and only then sets
                            // isPlaying and starts the progress thread, which needs isPlaying to
                            // be true.
                            mp.start();
                            if (mp.isPlaying()) {
                                isPlaying = true;
                                // A new player always starts from 0, so the position and the seek
                                // bar range are read right after the seek.
                                mp.seekTo(0);
                                playbackPosition = mp.getCurrentPosition();
                                durationMs = mp.getDuration();
                                setupSeekBar();
                                if(playbackPosition < durationMs) {
                                    startProgressUpdates(); // We just started playing music so this will start updating the track progress in the seek bar.
                                }
                                Toast.makeText(getApplicationContext(), "Started Playing!", Toast.LENGTH_LONG).show();
                            }
                        });

                        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                // Only time-out and I/O extras get their own message; any other
                                // error shows just the general one. Returning true marks the error
                                // handled, so MediaPlayer does not also call the completion
                                // listener.
                                switch (extra) {
                                    case MediaPlayer.MEDIA_ERROR_TIMED_OUT: //-110
                                        Toast.makeText(getApplicationContext(), "Media Server Timed Out. Try Again Later!", Toast.LENGTH_LONG).show();
                                        break;
                                    case MediaPlayer.MEDIA_ERROR_IO: //-1004
                                        Toast.makeText(getApplicationContext(), "Media Server Error!", Toast.LENGTH_LONG).show();
                                        break;
                                }
                                mediaPlayer.reset();
                                mediaPlayer.release();
                                isPlaying = false;
                                mediaPlayer = null;
                                menuButton.setEnabled(true);
                                playButton.setBackgroundResource(R.drawable.ic_play);
                                webPlaylistButton.setBackgroundResource(R.drawable.ic_webplaylist);
                                Toast.makeText(getApplicationContext(), "This Service Is Temporarily Unavailable!", Toast.LENGTH_LONG).show();
                                return true;
                            }
                        });

                        // Buffering notices only matter for streams, so the toast is limited to
                        // the web list. Other info codes are ignored.
                        mediaPlayer.setOnInfoListener((mp, what, extra) -> {
                            switch (what) {
                                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                                    if (currentList == webList) {
                                        Toast.makeText(getApplicationContext(), "Buffering Web Streaming Audio", Toast.LENGTH_LONG).show();
                                    }
                            }
                            return true;
                        });

                        // Preparing asynchronously keeps network streams from blocking the main
                        // thread. Success arrives in the prepared listener above; failure arrives
                        // in the error listener.
                        mediaPlayer.prepareAsync();

                    } catch (Exception e) {
                        Log.e("Playing", "Media Player onPrepared failed");
                    }
                    if (mediaPlayer.isPlaying()) {
                        playButton.setBackgroundResource(R.drawable.ic_play_focused);
                        nowPlayingLabel.setText("  Now Playing:  " + currentSong);
                    }
                    // Without looping, move on to the next track when this one completes.
                    if (!loopEnabled)
                        mediaPlayer.setOnCompletionListener(mp -> {
                            // At the last entry, playback stops instead of wrapping. Otherwise
                            // playNextTrack releases this player and starts the next entry.
                            if (currentIndex ==
                                    currentList.size()-1) {
                                Log.i("Completion Listener", " Completion Listener: End of Playlist");
                                stopPlayback();
                            } else playNextTrack();
                        });
                } else { //Play existing mediaPlayer
                    // Reached only with a paused player that the check above kept. It seeks to the
                    // saved position, restarts, rebuilds the seek bar and starts a new progress
                    // thread.
                    isPlaying = true;
                    resumePending = false;
                    mediaPlayer.seekTo(playbackPosition);
                    mediaPlayer.start();
                    audioSeekBar.setMax(durationMs);
                    audioSeekBar.setOnSeekBarChangeListener(new AudioSeekBarListener());
                    if(playbackPosition < durationMs) {
                        startProgressUpdates(); // We just started playing music so this will start updating the track progress in the seek bar.
                    }
                    Toast.makeText(getApplicationContext(), "Resumed Playing", Toast.LENGTH_LONG).show();
                    playButton.setBackgroundResource(R.drawable.ic_play_focused);
                }

                // Highlights the web button for streamed tracks and the local playlist button for
                // every other list.
                if (activeList == webList) {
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
            // A null currentSong, as after stopAllPlayback, only shows a message.
            Toast.makeText(getApplicationContext(),"No recorder assets files found",Toast.LENGTH_LONG).show();
        }
    }

    //Initiates next track and checks for viable next tracks
    public final void playNextTrack () {
        // Releases the finished player so that startPlayback builds a new one, then advances the
        // index with wraparound (with 5 entries, index 4 becomes 5 and then 0). It maps the title
        // back to a MediaStore ID when needed and starts playback.
        System.out.println("Start of PlayNext Method");
        if(mediaPlayer!=null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            playbackPosition = 0;
            isPlaying = false;
        }
        currentIndex++;
        System.out.println("Playing Complete!");
        System.out.println("Playing Next Song");
        Log.i("NextPlay" ,"About to Play Next Song");
        Log.d("LIndex", "LastIndex: " + currentIndex + "  ");
        if (currentIndex == currentList.size()) {
            currentIndex = 0;
        }
        currentSong = currentList.get(currentIndex);

        if (musicMode) {
            currentIndexInList = musicTitles.indexOf(currentSong);
            songId = musicIds.get(currentIndexInList);
        } else {
            if (hasMyRecords) {
                currentIndexInList = myRecordTitles.indexOf(currentSong);
                songId = myRecordIds.get(currentIndexInList);
            }
        }

        startPlayback();
    }

    public void stopPlayback() {
        // A paused player counts as playing here, so Stop also works from pause. The player is
        // stopped but kept; the next startPlayback resets and releases it before making a new one.
        if (resumePending) {
            isPlaying = true;
            resumePending = false;
        }
        if (mediaPlayer != null && isPlaying) {
            mediaPlayer.stop();
            playbackPosition = 0;
            isPlaying = false;
            if (mediaPlayer == null || MEDIA_CHK == 0) { // Reset the progress display to the beginning.
                Message msg = new Message();
                msg.what = MEDIA_CHK;
                progressHandler.sendMessage(msg);
            }
            // Re-enables the controls that playback disabled and returns the play button to its
            // idle look.
            recordButton.setEnabled(true);
            audioSeekBar.setEnabled(false);
            loopButton.setEnabled(true);
            playButton.setEnabled(true);
            menuButton.setEnabled(true);
            playButton.setBackgroundResource(R.drawable.ic_play);
            Toast.makeText(getApplicationContext(),"Playing Stopped",Toast.LENGTH_SHORT).show();
        }
    }

    public void hideSystemUi() {

        // On API 19 and later, sets sticky immersive full-screen flags that hide the status and
        // navigation bars. Most handlers call this again after user actions and popups, so the
        // bars are hidden again after they have been shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

    }

    public final void startProgressUpdates() {
        Thread timerThread;
        // Starts a polling thread that runs while a player exists and isPlaying is true. It posts
        // the position every 200 ms to progressHandler, because only the main thread may change
        // the views.
        if (mediaPlayer != null && isPlaying) {
            timerThread = new Thread (() -> {
                while (mediaPlayer != null && isPlaying) {
                    MediaPlayer player = mediaPlayer;
                    Message msg = new Message();
                    try {
                        // Once a reading lands within the last 50 ms, every later message sends 0
                        // instead of the position. With a 30 000 ms track, a reading of 29 960
                        // makes each following message reset the display.
                        if (player != null && playbackPosition <= (durationMs-50)) {
                            playbackPosition = player.getCurrentPosition();
                            msg.what = playbackPosition;
                        } else {
                            msg.what = MEDIA_CHK;
                        }
                        progressHandler.sendMessage(msg);
                        Thread.sleep(200);
                    } catch (InterruptedException | IllegalStateException e) {
                        msg.what = MEDIA_CHK;
                        progressHandler.sendMessage(msg);
                        Log.e("Playing", "getCurrentPosition() failed");
                    }
                }
            });
            timerThread.start();
        } else { //mediaPlayer = null
            // With no playing player, a single reset message is sent instead of starting a thread.
            Message msg = new Message();
            msg.what = MEDIA_CHK;
            progressHandler.sendMessage(msg);
        }
    }

    public void setWebPlaylist(View v) {
        // Stops everything first. With a connection, it builds the web list if needed and shows it
        // as a popup; choosing an item makes webList the current list and starts streaming.
        stopAllPlayback();
        if (networkConnected) {
            // stopAllPlayback has just cleared webMode, so the isEmpty test alone decides, and the
            // names are added once per activity instance. One name is listed three times, and
            // indexOf below maps any of those items to the first.
            if (!webMode && webList.isEmpty()) {
                webList.add("RnB_Magic_Amaj9");
                webList.add("Bossanova_Fmaj7");
                webList.add("Calypso_01_Cmaj7");
                webList.add("Calypso_02_Gmaj");
                webList.add("Reggae_01_Gmaj");
                webList.add("Reggae_02_Am");
                webList.add("Rhumbaflamenco_Am");
                webList.add("Rhumbaflamenco_Am9");
                webList.add("Samba_01_Emaj");
                webList.add("Samba_02_Am");
                webList.add("Bachata-D-G-A");
                webList.add("Cuban-C-Am7-Dm7-G");
                webList.add("Cuban-Am-G-C-E");
                webList.add("Bolero-Dm7-G-CM7-A7");
                webList.add("Cha-Cha-Am-G-F-E-Dm-E");
                webList.add("FastBossa-CM7-Am7-FM9-Em7-Dm7-G");
                webList.add("Country-C-Am-Dm-G");
                webList.add("Country-G_Em-C-D");
                webList.add("Soul-CM7-Am-Dm-G");
                webList.add("SlowBlues-E7-A7-B7");
                webList.add("PopRock-Am-G-F-Dm-E");
                webList.add("8BeatPop-FM7-Em7-Dm7-G-CM7-C7");
                webList.add("Pop-G-B7-Em7-Am7-D");
                webList.add("Pop-Am-G-F-Dm-G");
                webList.add("Pop-Am-G-F-Dm-G");
                webList.add("Pop-Am-G-F-Dm-G");
                webList.add("8BeatPop-Am7-FM7-Dm7-G");
                webList.add("PopShuffle-Am7-FM7-Dm7-G");
                webList.add("PopBallad-CM7-Am7-FM7-Em7-Dm7");
                webList.add("OrchestralBallad-C-Am-F-G-Dm7");
                webList.add("Dance-Am7+9-F9-Dm9-G-E");
                webList.add("CHartRnB-Am-F-Dm-G-E");
                webList.add("TechnoParty-Dm7-Em7-FM7-G-Am-G-E");
            }

            popupMenu = new PopupMenu(PercussionsActivity.this, v);
            popupMenu.inflate(R.menu.popup_menu);

            if (webList !=null) {
                for (int i = 0; i <= webList.size() - 1; i++) {
                    // Adding array items to list
                    System.out.println("Index: " + i + " - Item: " + webList.get(i));
                    // Every item gets item ID 1 and order i, so items are told apart only by their
                    // titles.
                    popupMenu.getMenu().add(0, 1, i, webList.get(i));
                }
            } else {
                try {
                    Toast.makeText(PercussionsActivity.this, R.string.empty_playlist, Toast.LENGTH_SHORT).show();
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                }
            }

            popupMenu.setOnMenuItemClickListener(item -> {

                currentSong = (String) item.getTitle();

                System.out.println("Selected File: " + currentSong);
                currentList = webList;
                activeList = currentList;
                currentIndex = currentList.indexOf(currentSong);
                webMode = true;
                startPlayback();
                hideSystemUi();
                return false;
            });

            // showing popup menu
            popupMenu.show();

        } else {
            Toast.makeText(PercussionsActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressWarnings("UnusedReturnValue")
    public boolean onTunePopupItemClicked(MenuItem item) {
        // Group 0 restores the default kit. Groups 1 to 3 free the six samples and set new
        // resource IDs and button labels, and any other group takes the last branch. loadSounds
        // then loads the chosen samples, so a retune is heard once SoundPool has decoded them.
        int id = item.getGroupId();

        if (id == 0) { //GCE
            useDefaultKit();
        } else if (id == 1) { //ECG
            unloadSounds();
            tumbaResId = R.raw.tumba_e;
            tumbaEdgeResId = R.raw.tumba_edge_e;
            quintoResId = R.raw.quinto_c;
            quintoEdgeResId = R.raw.quinto_edge_c;
            congaResId = R.raw.conga_g;
            congaEdgeResId = R.raw.conga_edge_g;
            // The conga and tumba labels swap between the low and high strings to match each
            // preset.
            congaButton.setText(R.string.conga_l);
            tumbaButton.setText(R.string.conga_h);
        } else if (id == 2) { //FCA
            unloadSounds();
            congaResId = R.raw.tumba_f;
            congaEdgeResId = R.raw.tumba_edge_f;
            quintoResId = R.raw.quinto_c;
            quintoEdgeResId = R.raw.quinto_edge_c;
            tumbaResId = R.raw.conga_a;
            tumbaEdgeResId = R.raw.conga_edge_a;
            congaButton.setText(R.string.conga_h);
            tumbaButton.setText(R.string.conga_l);
        } else { //ACF
            unloadSounds();
            tumbaResId = R.raw.tumba_f;
            tumbaEdgeResId = R.raw.tumba_edge_f;
            quintoResId = R.raw.quinto_c;
            quintoEdgeResId = R.raw.quinto_edge_c;
            congaResId = R.raw.conga_a;
            congaEdgeResId = R.raw.conga_edge_a;
            congaButton.setText(R.string.conga_l);
            tumbaButton.setText(R.string.conga_h);
        }
        loadSounds();
        hideSystemUi();
        return false;
    }

    public void useDefaultKit() {
        // Sets only the default (GCE) resource IDs and button labels and loads nothing, so
        // loadSounds must follow for the pads to sound.
        congaResId = R.raw.tumba_e;
        congaEdgeResId = R.raw.tumba_edge_e;
        quintoResId = R.raw.quinto_c;
        quintoEdgeResId = R.raw.quinto_edge_c;
        tumbaResId = R.raw.conga_g;
        tumbaEdgeResId = R.raw.conga_edge_g;
        congaButton.setText(R.string.conga_h);
        tumbaButton.setText(R.string.conga_l);
    }

    public void unloadSounds() {
        // Frees the six conga-family samples by their current IDs. loadSounds must follow to give
        // those pads new IDs, because play with an unloaded ID plays nothing.
        soundPool. unload(congaSoundId);
        soundPool. unload(quintoSoundId);
        soundPool. unload(tumbaSoundId);
        soundPool. unload(congaEdgeSoundId);
        soundPool. unload(quintoEdgeSoundId);
        soundPool. unload(tumbaEdgeSoundId);
    }

    public void setDrumLoopPlaylist(View v) {
        stopAllPlayback();
        // stopAllPlayback has just cleared drumLoopsLoaded, so the list is filled only while it is
        // empty, once per activity instance.
        if (!drumLoopsLoaded && drumLoopList.isEmpty()) {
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

        popupMenu = new PopupMenu(PercussionsActivity.this, v);
        popupMenu.inflate(R.menu.popup_main);

        if (drumLoopList !=null) {
            for (int i = 0; i <= drumLoopList.size() - 1; i++) {
                // Adding array items to list
                System.out.println("Index: " + i + " - Item: " + drumLoopList.get(i));
                popupMenu.getMenu().add(0, 1, i, drumLoopList.get(i));
            }
        } else {
            try {
                Toast.makeText(PercussionsActivity.this, R.string.empty_playlist, Toast.LENGTH_SHORT).show();
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }
        }

        popupMenu.setOnMenuItemClickListener(item -> {

            currentSong = (String) item.getTitle();

            System.out.println("Selected File: " + currentSong);
            currentList = drumLoopList;
            activeList = currentList;
            // currentList points at drumLoopList itself, which startPlayback recognises by
            // reference to build a raw resource URI.
            currentIndex = currentList.indexOf(currentSong);
            drumLoopsLoaded = true;
            startPlayback();
            hideSystemUi();
            return false;
        });

        // showing popup menu
        popupMenu.show();
    }

    @SuppressLint("RestrictedApi")
    public void setPlaylist(View anchor) {
        // A MenuBuilder shown through MenuPopupHelper lets the entries show icons. These are
        // AppCompat internal classes, hence the RestrictedApi suppressions.
        stopAllPlayback();
        @SuppressLint("RestrictedApi") MenuBuilder menu =
                new MenuBuilder(PercussionsActivity.this);

        MenuInflater inflater = new MenuInflater(PercussionsActivity.this);

        inflater.inflate(R.menu.popup_playlist, menu);

        MenuPopupHelper popup = new MenuPopupHelper(PercussionsActivity.this, menu, anchor);

        popup.setForceShowIcon(true);
        menu.setCallback(new MenuBuilder.Callback() {
            @Override
            public void onMenuModeChange(MenuBuilder menu) {}
            @SuppressLint("NonConstantResourceId")
            @Override
            public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                // Each entry opens its chooser anchored on the same view and returns true to mark
                // the item handled; unknown IDs return false.
                switch (item.getItemId()) {
                    case R.id.drumloops:
                        setDrumLoopPlaylist(anchor);
                        return true;
                    case R.id.music_dir:
                        setMusicPlaylist(anchor);
                        return true;
                    case R.id.my_records:
                        setMyRecordsPlaylist(anchor);
                        return true;
                    default:
                        return false;
                }
            }
        });
        popup.show();
        hideSystemUi();
    }

    public void setMusicPlaylist(View anchor) {
        stopAllPlayback();
        // stopAllPlayback clears hasMusicTracks, so the MediaStore is queried again on every call,
        // which also refreshes the recording lists.
        if (!hasMusicTracks) {
            loadMusicLibrary();
        }

        popupMenu = new PopupMenu(PercussionsActivity.this, anchor);
        popupMenu.inflate(R.menu.popup_menu);
        if (!(musicTitles == null || musicTitles.isEmpty())) {
            for (int i = 0; i <= musicTitles.size() - 1; i++) {
                currentTitle = musicTitles.get(i);
                popupMenu.getMenu().add(currentSongId, 1, i, currentTitle);
            }
        }

        popupMenu.setOnMenuItemClickListener(item -> {
            // The chosen label is turned back into a MediaStore ID through the parallel lists.
            // Labels are "title - artist", so two rows with the same title and artist resolve to
            // the first.
            currentSong = (String) item.getTitle();

            currentIndexInList = musicTitles.indexOf(currentSong);

            songId = musicIds.get(currentIndexInList);

            System.out.println("Selected File: " + currentSong);
            // activeList gets the empty marker list so the local playlist button lights.
            // currentList becomes musicTitles so that skip and completion walk the device library.
            activeList = musicPlaylistRef;
            currentIndex = musicTitles.indexOf(currentSong);
            currentList = musicTitles;
            musicMode = true;
            Log.d("SONG", "SONG ID: " + songId);

            startPlayback();
            return false;
        });

        // showing popup menu
        popupMenu.show();
        hideSystemUi();
    }

    public void setMyRecordsPlaylist(View anchor) {
        stopAllPlayback();
        // On API 29 and later, recordings come from the MediaStore query and play by ID. On older
        // versions the recording folder is listed and files play by path.
        if(sdkVersion < Build.VERSION_CODES.R) {
            String dstPath = getExternalCacheDir().getAbsolutePath()+"/MyRecords";
            copyFolder(dstPath, "null");
        }

        popupMenu = new PopupMenu(PercussionsActivity.this, anchor);
        popupMenu.inflate(R.menu.popup_menu);

        if (sdkVersion > Build.VERSION_CODES.P) {
            // loadMusicLibrary rebuilds myRecordTitles and myRecordIds. hasMyRecords is set only
            // when at least one recording was found, which makes startPlayback and the skip
            // handlers use MediaStore IDs.
            loadMusicLibrary();
            if (!(myRecordTitles == null || myRecordTitles.isEmpty())) {
                for (int i = 0; i <= myRecordTitles.size() - 1; i++) {
                    currentTitle = myRecordTitles.get(i);
                    popupMenu.getMenu().add(currentSongId, 1, i, currentTitle);
                    Log.d("SONG", "Song Index: " + i);
                }
                hasMyRecords = true;
            }
        } else {
            // With hasMyRecords false, startPlayback plays these files because currentList is
            // myRecordsList, building a path inside recordDir.
            hasMyRecords = false;
            File[] files = recordDir.listFiles();
            myRecordsList.clear();
            if (files != null) {
                if (files.length > 0) {
                    for (int i = 0; i <= files.length - 1; i++) {
                        // Adding array items to list
                        String myRecord = files[files.length-1-i].getName();
                        System.out.println("Index: " + i + " - Item: " + myRecord);
                        popupMenu.getMenu().add(0, 1, i, myRecord);
                        myRecordsList.add(myRecord);
                    }
                } else {
                    // A null listing, such as a missing or unreadable folder, shows neither items
                    // nor this message.
                    Toast.makeText(PercussionsActivity.this, R.string.no_record_found, Toast.LENGTH_SHORT).show();
                }
            }
        }

        popupMenu.setOnMenuItemClickListener(item -> {
            if (sdkVersion > Build.VERSION_CODES.P) {
                // On API 29 and later, the title is mapped to its MediaStore ID through the
                // parallel recording lists, and the first match wins for duplicate titles.
                currentSong = (String) item.getTitle();

                currentIndexInList = myRecordTitles.indexOf(currentSong);

                songId = myRecordIds.get(currentIndexInList);

                System.out.println("Selected File: " + currentSong);
                activeList = musicPlaylistRef;
                currentList = myRecordTitles;
            } else {
                currentSong = (String) item.getTitle();
                // myRecordsList was filled above with the menu's files, in the menu's order.
                currentList = myRecordsList;
            }
            currentIndex = currentList.indexOf(currentSong);
            System.out.println("Selected File: " + currentSong);
            activeList = musicPlaylistRef;
            Log.d("SONG", "SONG ID: " + songId);

            startPlayback();
            return false;
        });

        // showing popup menu
        popupMenu.show();
        hideSystemUi();
    }

    public void loadMusicLibrary() {

        // Refills four parallel lists from one query of all external audio rows. Music goes in as
        // "title - artist" with its ID; recordings go in by title with their ID. The two flags are
        // only ever set true here; stopAllPlayback clears them.
        if(!musicTitles.isEmpty()) {
            musicTitles.clear();
        }

        if(!musicIds.isEmpty()) {
            musicIds.clear();
        }

        if(!myRecordTitles.isEmpty()) {
            myRecordTitles.clear();
        }

        if(!myRecordIds.isEmpty()) {
            myRecordIds.clear();
        }

        ContentResolver musicResolver = getContentResolver();
        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // A null projection returns every column. No selection or sort order is given, so rows
        // come in the provider's default order.
        Cursor musicCursor = musicResolver.query(musicUri, null, null, null, null);

        // A null cursor or an empty result leaves all four lists empty and the flags unchanged.
        if (musicCursor != null && musicCursor.moveToFirst()) {
            int idColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media._ID);
            int titleColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.TITLE);
            int artistColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.ARTIST);

            do {
                currentSongId = musicCursor.getInt(idColumn);
                currentTitle = musicCursor.getString(titleColumn);
                currentArtist = musicCursor.getString(artistColumn);
                Log.d("SONG", "Song id: " + currentSongId);
                Log.d("SONG", "Song Title: " + currentTitle + " - " + currentArtist);

                // Own recordings are told apart from music by their title prefix.
                if (!currentTitle.contains("Rec_") && !currentTitle.contains("Drums_")) {
                    // For example, a row titled "Intro" with artist "Band" is stored as "Intro -
                    // Band", the same label the music popup shows.
                    musicTitles.add(currentTitle + " - " + currentArtist);
                    musicIds.add(currentSongId);
                    hasMusicTracks = true;
                } else {
                    myRecordTitles.add(currentTitle);
                    myRecordIds.add(currentSongId);
                    hasMyRecords = true;
                }

                Log.d("SONG", "musicList SIZE: " + musicTitles.size());
            } while (musicCursor.moveToNext());
        }
        if (musicCursor != null) {
            musicCursor.close();
        }
    }

    @SuppressLint("RestrictedApi")
    public void setMenu(View v) {
        // Stops playback and recording, opens the start menu screen and finishes this one. The
        // slide transition is set right after startActivity and finish so that it applies to this
        // switch.
        stopAllPlayback();
        Intent appStartMenu = new Intent(this, StartMenuActivity.class);
        this.startActivity(appStartMenu);
        this.finish();
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public void stopAllPlayback() {
        // Stops the player, then the recorder, and clears the mode flags and the selection. After
        // this, Play shows the empty-playlist message until a list is chosen again. Every playlist
        // chooser, the back press, onStop and onDestroy go through here.
        stopPlayback();
        stopRecording();
        webMode = false;
        hasMyRecords = false;
        hasMusicTracks = false;
        drumLoopsLoaded = false;
        musicMode = false;
        currentSong = null;
        currentList = null;
        currentIndex = 0;
    }

    public void copyFolder(String src, String dst) {
        try {
            File f = new File(src);
            File destDir = new File(dst, f.getName());
            String[] files = f.list();
            if (files != null) {
                for (String value : files) {
                    File file = new File(src, value);
                    copyFolder(file.getPath(), destDir.getPath());
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The first press stops everything and passes the back press to the SDK. It then either
        // hands exit to the SDK or asks for confirmation; after confirmation, exitConfirmed sends
        // the repeated call to the finishing branch.
        stopAllPlayback();

        ApptuttiSDK.getInstance().onBackPressed();

        if (exitConfirmed == false) {
            if (ApptuttiSDK.getInstance().isSupport("exit")) {
                ApptuttiSDK.getInstance().exit();
            } else {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(PercussionsActivity.this);
                final String message = getString(R.string.quitapp_message);
                final String positiveButton = getString(R.string.yes);
                final String negativeButton = getString(R.string.no);

                builder.setTitle(R.string.quitapp_title);

                builder.setMessage(message);
                builder.setCancelable(false);

                // Confirming marks the exit and runs the back press again to close the app.
                builder.setPositiveButton(positiveButton, (dialog, which) -> {
                    // Setting the flag first makes the nested onBackPressed call reach the else
                    // branch below, which finishes the task.
                    exitConfirmed = true;
                    PercussionsActivity.this.onBackPressed();
                    getOnBackPressedDispatcher().onBackPressed();

                });
                builder.setNegativeButton(negativeButton, (dialog, which) -> {
                });

                builder.create().show();
            }
        } else {
            // finishAndRemoveTask exists from API 21, so older versions fall back to
            // finishAffinity.
            if (sdkVersion < Build.VERSION_CODES.LOLLIPOP) {
                finishAffinity();
            } else if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                finishAndRemoveTask();
            }
        }
    }

    /**
     * Check if recording permission has already been granted
     */
    public boolean hasRecordPermissions() {
        // Returns true only when write, record and read are all granted. The record button checks
        // this before creating a recorder.
        int permissionWrite = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionRecord = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO);
        int permissionRead = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        return (permissionWrite == PackageManager.PERMISSION_GRANTED &&
                permissionRecord == PackageManager.PERMISSION_GRANTED &&
                permissionRead == PackageManager.PERMISSION_GRANTED);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void showVolumeDialog(View view) {

        // Builds a dialog with two sliders mapped to 0-1 volumes. The media slider drives the
        // player and the keyboard slider drives the pads.
        AlertDialog.Builder alertDG = new AlertDialog.Builder(this);

        // create a view
        View vw = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.volumedialog,
                findViewById(R.id.layout_seekbar));

        alertDG.setTitle("Volume Control");
        alertDG.setView(vw);

        mediaSeekBar = vw.findViewById(R.id.media_seekBar);

        // The media slider is restored and wired only while a track plays, because its listener
        // changes mediaPlayer directly. A saved 0 is treated as never set and is not restored.
        if (isPlaying) {
            if (savedMediaVolume != 0) {
                mediaSeekBar.setProgress(savedMediaVolume);
                mediaVolume = (float) savedMediaVolume / 100;
                mediaPlayer.setVolume(mediaVolume, mediaVolume);
            }
            mediaSeekBar.setOnSeekBarChangeListener(new MediaVolumeListener());
        }

        keyboardSeekBar = vw.findViewById(R.id.keyboard_seekBar);
        // Restoring the keyboard level also resets touchVolume; a saved 40 gives 0.4. With touch
        // response on, the next tap replaces it with its own pressure-based volume.
        if (savedKeyboardVolume != 0){
            keyboardSeekBar.setProgress(savedKeyboardVolume);
            touchVolume = (float) savedKeyboardVolume / 100;
        }

        keyboardSeekBar.setOnSeekBarChangeListener(new KeyboardVolumeListener());

        // alert dialog positive button
        alertDG.setPositiveButton("OK"
                , (dialog, which) -> dialog.dismiss());

        // showing the alert dialog
        alertDG.create();
        alertDG.show();
        hideSystemUi();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards configuration changes to the SDK after the default handling.
        ApptuttiSDK.getInstance().onConfigurationChanged(newConfig);
    }

    /**
     * Maps user slider moves to player volume: progress 75 becomes 0.75 on both channels. The
     * value is remembered for the next dialog and, through mediaVolume, applied to new players.
     */
    class MediaVolumeListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                savedMediaVolume = progress;
                mediaVolume = (float) savedMediaVolume / 100;
                mediaPlayer.setVolume(mediaVolume, mediaVolume);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    /**
     * Sets the pad volume from the slider; 20 gives 0.2. The pads use it as it is only while touch
     * response is off.
     */
    class KeyboardVolumeListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                savedKeyboardVolume = progress;
                touchVolume = (float) savedKeyboardVolume / 100;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    /**
     * Requests recording permission
     */
    public final void requestRecordPermissions() {
        // Uses request code 1. The result handler checks only grantResults[0], which is
        // RECORD_AUDIO, the first entry in this array.
        ActivityCompat.requestPermissions(PercussionsActivity.this,
                new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                RECORD_AUDIO_REQUEST_CODE);
    }

    public void stopRecording() {
        // On API 24 and later, a paused take is first marked as recording again, so the branch
        // below stops it, releases it and lists it.
        if (sdkVersion >= Build.VERSION_CODES.N){
            if (recordingPaused){
                recordButton.setBackgroundResource(R.drawable.ic_record_focused);
                recordingPaused = false;
                isRecording = true;
            }
        }
        // With no recorder, nothing else happens here. A capturing take is stopped and saved; a
        // take still in its count-in is cancelled.
        if (mediaRecorder != null) {
            if (isRecording) {
                mediaRecorder.stop();
                mediaRecorder.release();
                mediaRecorder = null;
                isRecording = false;
                recordButton.setBackgroundResource(R.drawable.ic_record);
                Toast.makeText(getApplicationContext(), "Recording Stopped", Toast.LENGTH_LONG).show();
                // The folder is listed again so the new recording is included, and its names
                // replace the list instead of being appended to it; with one file only that file
                // is added.
                recordFiles = recordDir.listFiles();
                myRecordsList.clear();
                if (recordFiles != null && recordFiles.length > 0) {
                    for (int i = 0; i <= recordFiles.length - 1; i++) {
                        // Adding array items to list
                        String myRecord = recordFiles[recordFiles.length-1-i].getName();
                        myRecordsList.add(myRecord); //Add each list item to the myRecords ArrayList with the sort order
                        System.out.println("Index: " + i + " - Item: " + myRecord);
                        if (recordFiles.length-1 == 0) {
                            break;
                        }
                    }
                }

                recordButton.setEnabled(true);
                audioSeekBar.setEnabled(false);
                loopButton.setEnabled(true);
                playButton.setEnabled(true);
                playButton.setBackgroundResource(R.drawable.ic_play);
                Toast.makeText(getApplicationContext(),"Recording Stopped",Toast.LENGTH_SHORT).show();
            } else {
                // Still in the 3 s count-in: the recorder has not started, so its start is
                // cancelled and the prepared recorder released.
                if (recordStartTimer != null) {
                    recordStartTimer.cancel();
                }
                mediaRecorder.release();
                mediaRecorder = null;
                recordButton.setBackgroundResource(R.drawable.ic_record);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the SDK after the default handling.
        ApptuttiSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        // Immersive mode is reapplied each time the screen returns to the foreground.
        hideSystemUi();
        super.onResume();
        ApptuttiSDK.getInstance().onResume();
    }

    @Override
    public void onStart() {
        hideSystemUi();
        super.onStart();
        ApptuttiSDK.getInstance().onStart();
    }


    @Override
    public void onDestroy() {
        // Frees the pad samples and the pool, then stops playback and recording. The network
        // callback is unregistered only when one was registered, which happens on API 24 and
        // later.
        soundPool.unload(bongoHembraSoundId);
        soundPool.unload(bongoMachoSoundId);
        soundPool.unload(timbalesLowSoundId);
        soundPool.unload(timbalesHighSoundId);
        soundPool.unload(tambourineSoundId);
        soundPool.unload(maracasSoundId);
        soundPool.unload(woodblockHighSoundId);
        soundPool.unload(woodblockLowSoundId);
        soundPool.unload(triangleSoundId);
        soundPool.unload(whistleLowSoundId);
        soundPool.unload(whistleHighSoundId);
        soundPool.unload(chimesSoundId);
        soundPool.unload(whistleLowSoundId);
        soundPool.unload(whistleHighSoundId);
        soundPool.release();
        soundPool = null;
        stopAllPlayback();
        // networkCallback is assigned only in the API 24+ branch of onCreate, so it stays null on
        // older versions.
        if (networkCallback != null) {
            getSystemService(ConnectivityManager.class).unregisterNetworkCallback(networkCallback);
        }
        super.onDestroy();

        ApptuttiSDK.getInstance().onDestroy();
    }

    @Override
    public void onStop() {
        // Leaving the screen ends playback and any recording, including a paused take, and clears
        // the chosen list.
        stopAllPlayback();
        super.onStop();
        ApptuttiSDK.getInstance().onStop();
    }
    @Override
    public void onPause() {
        // An open popup is dismissed when the screen pauses, and the reference is dropped.
        if (popupMenu != null){
            popupMenu.dismiss();
        }

        this.popupMenu = null;
        super.onPause();
        ApptuttiSDK.getInstance().onPause();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Forwards new intents to the SDK after the default handling.
        super.onNewIntent(intent);
        ApptuttiSDK.getInstance().onNewIntent(intent);
    }

    /**
     * Matches the code passed by requestRecordPermissions. As an instance field initialiser it is
     * set at construction, before any callback runs.
     */
    private final int RECORD_AUDIO_REQUEST_CODE = 1;
    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        switch (requestCode) {
            case RECORD_AUDIO_REQUEST_CODE:
                // An empty result array returns without a message; the platform delivers one when
                // the request is interrupted.
                if(grantResults.length <= 0) {
                    return;
                }

                // For code 1, only the first result decides whether the granted or the denied
                // toast appears.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Toast.makeText(getApplicationContext(),
                            R.string.permission_granted,
                            Toast.LENGTH_LONG).show();

                } else {

                    Toast.makeText(getApplicationContext(),
                            R.string.permission_denied,
                            Toast.LENGTH_LONG).show();

                }
                break;

            case 200:
                if(grantResults.length <= 0) {
                    return;
                }

                // Reads the first two results as write and read storage, and reports granted only
                // when both are.
                boolean WRITE_EXTERNAL_STORAGE= grantResults[0]==
                        PackageManager.PERMISSION_GRANTED;

                boolean READ_EXTERNAL_STORAGE=grantResults[1]==
                        PackageManager.PERMISSION_GRANTED;

                if(WRITE_EXTERNAL_STORAGE && READ_EXTERNAL_STORAGE) {
                    Toast.makeText(getApplicationContext(),
                            R.string.permission_granted,
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(),
                            R.string.permission_denied,
                            Toast.LENGTH_LONG).show();
                }

        }
    }

    public void showInterstitialAd(){
        // Shows an interstitial only when the SDK reports ads enabled; otherwise it only logs.
        if (ApptuttiSDK.getInstance().isAdsEnabled()) {
            ApptuttiSDK.getInstance().interstitialAd();
            Log.d("ATSDKADS","Loaded Interstitial ad");
        } else {
            Log.d("ATSDKADS", "Interstitial Ad not enabled");
        }
    }

    public void moreGames(View view) {
        // Handler taking the clicked view; it asks the SDK to open its more-games screen.
        ApptuttiSDK.getInstance().moreGame();
    }
}
