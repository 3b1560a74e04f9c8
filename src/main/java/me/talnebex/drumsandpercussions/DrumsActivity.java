/*
 * Runs a touch drum kit screen: it plays pad sounds through one SoundPool, plays music, drum
 * loops, web rhythm streams and the user's recordings through one MediaPlayer, and records audio
 * with a MediaRecorder. onCreate picks one of several kit layouts from a saved preference, loads
 * the current kit's samples and attaches a handler to every pad and transport button. The kit
 * menus swap the raw resource ids, unload the old samples and load the new ones. Playback state
 * lives in shared fields: playlist points at one source list, playlistIndex picks the entry, and
 * startPlaying pauses, resumes or builds a fresh player, while a background thread posts positions
 * to progressHandler for the seek bar and time labels. Recording starts three seconds after a
 * press and can pause and resume on API 24 and up; stopAll ends both and clears the chosen source,
 * and lifecycle callbacks are forwarded to an ad SDK singleton.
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
import android.content.SharedPreferences;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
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

import drums.app.listeners.AtsdkInitListener;
import drums.app.listeners.DefaultNetworkCallback;
import drums.app.listeners.KeyVolumeSeekListener;
import drums.app.listeners.MediaVolumeSeekListener;
import drums.app.listeners.QuitCancelListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps all drum, playback and recording state in public fields. The listener objects built with
 * this activity are handed the activity itself, so they can reach that state without extra
 * accessors.
 */
public class DrumsActivity extends AppCompatActivity {

    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper. The progress thread posts through it and ProgressCallback updates the views there.
     * message.what carries a position in milliseconds, or 0 to reset the display.
     */
    public final Handler progressHandler = new Handler(new ProgressCallback());
    /**
     * The entry to play or being played: a menu title, a file name, or for recordings below API 29
     * a full path built when recording starts. null means nothing is chosen, and startPlaying then
     * only shows a message.
     */
    public String currentSongName = null;
    /**
     * Points at one of the source lists (musicList, recordNames, recordFileNames, drumLoopList or
     * webList) and is not a copy of it. startPlaying compares it by identity to decide how to
     * build the data source, and stopAll sets it to null.
     */
    public ArrayList<String> playlist;
    /**
     * Also a reference to a list. startPlaying reads it only to pick which playlist icon to light:
     * webList lights the web icon, and any other list lights the local one.
     */
    public ArrayList<String> playlistSource;
    /**
     * musicList and musicIds run in parallel: entry i of musicIds is the MediaStore id of entry i
     * of musicList. loadMusicLibrary fills both in one pass, so they stay the same length.
     */
    public ArrayList<String> musicList;
    public ArrayList<Integer> musicIds;
    /**
     * recordNames and recordIds run in parallel in the same way. They hold the MediaStore rows
     * whose title contains Rec_ or Drums_.
     */
    public ArrayList<String> recordNames;
    public ArrayList<Integer> recordIds;
    /**
     * Raw listing of recordDir, which can be null if the directory cannot be listed. Below API 29
     * the record button builds a file path only when this is not null.
     */
    public File[] recordFiles;
    /**
     * File names from recordDir in reverse listing order. It serves as the playlist below API 29,
     * and startPlaying joins each name to recordDir to get the path.
     */
    public ArrayList<String> recordFileNames;
    /**
     * Assigned to playlistSource when a music or record entry is chosen. Because it is not
     * webList, the local playlist icon is the one that lights.
     */
    public ArrayList<String> recordsPlaylist;
    /**
     * Names of web rhythm streams, filled by setWebPlaylist. startPlaying appends .aac to a name
     * to build the stream address.
     */
    public ArrayList<String> webList;
    /**
     * Names of bundled drum loops. Lowercased, each name is a raw resource name that startPlaying
     * turns into an android.resource URI.
     */
    public ArrayList<String> drumLoopList;

    /**
     * Read once. The recording and library code branch on it at the N, O, P, Q and R levels.
     */
    public final int sdkVersion = Build.VERSION.SDK_INT;

    /**
     * Request code passed by requestRecordPermissions, which onRequestPermissionsResult matches
     * on.
     */
    protected static final int PERMISSION_REQUEST_CODE = 1;
    protected static final int REQUEST_PERMISSIONS_REQUEST_CODE = 200;

    /**
     * MediaStore _ID of the chosen music or record entry, which startPlaying turns into a content
     * URI. It is looked up by name in the parallel id lists whenever the entry changes.
     */
    public long currentSongId = 0;
    /**
     * Position of currentSongName in musicList or recordNames. It is used only to index the
     * matching id list.
     */
    public int currentSongIndex;
    /**
     * Scratch values that loadMusicLibrary writes for each cursor row. After a query songIdTemp
     * keeps the id of the last row read.
     */
    public int songIdTemp;
    public String songTitleTemp;
    public String songArtistTemp;
    /**
     * Player and pad volumes in the 0 to 1 range. The volume dialog sets them as progress divided
     * by 100, so a progress of 75 gives 0.75.
     */
    public float mediaVolume = 1.0f;
    public float keyVolume = 1.0f;
    /**
     * Last slider progress from the volume dialog. A value of 0 counts as not yet set, and the
     * dialog then leaves the slider and the volume as they are.
     */
    public int mediaVolumeProgress = 0;
    public int keyVolumeProgress = 0;
    public SeekBar mediaSeekBar;
    public SeekBar keyboardSeekBar;
    /**
     * isPlaying is true while the player sounds. pausedByUser is true when startPlaying paused the
     * player and kept it for a later resume. stopPlayback clears both flags.
     */
    public boolean isPlaying;
    public boolean pausedByUser;
    /**
     * isRecording becomes true only once the recorder has really started, three seconds after the
     * press. isRecordingPaused marks a recorder paused through the API 24 pause call.
     */
    public boolean isRecording = false;
    public boolean isRecordingPaused;
    /**
     * Starts true, so the first player loops its track. While it is true no completion listener is
     * set, and the playlist never advances by itself.
     */
    public boolean looping = true;
    public boolean isMyRecords;
    /**
     * Set once loadMusicLibrary or a drum loop choice has filled its list. stopAll clears both
     * flags.
     */
    public boolean musicLoaded = false;
    public boolean drumLoopsLoaded = false;
    /**
     * Both values are in milliseconds. playbackPosition is the last position read or saved, and
     * duration is read once the player has been prepared.
     */
    public int playbackPosition;
    public int duration;
    /**
     * Index of the current entry in playlist. Previous, next and completion wrap it so it stays
     * between 0 and size minus 1.
     */
    public int playlistIndex;
    /**
     * 1 makes pad volume follow touch pressure. 0 leaves keyVolume at its last value, which the
     * volume dialog can also set.
     */
    public int touchResponse = 1;
    /**
     * Stays 0 until a timer sets it to 1 one second after onCreate. A failed recorder prepare puts
     * it back to 0.
     */
    public int recordReady = 0;
    /**
     * Shared by every pad that has a roll. touchStartX is the down position and lastTouchX the
     * latest move. swipeState 2 blocks a second roll until the finger lifts and sets it back to 1.
     */
    public float touchStartX;
    public float lastTouchX;
    public int swipeState;
    /**
     * Set when a web stream is chosen, so startPlaying builds a stream address instead of a local
     * source.
     */
    public boolean isWebSource = false;
    /**
     * On API 24 and up onCreate does not set this itself; it registers a network callback that is
     * given this activity. On older releases onCreate sets it once from the connected networks.
     * Kit groups 2 to 7 load only when it is true.
     */
    public boolean hasNetwork;
    public DefaultNetworkCallback networkCallback;
    public boolean musicLibrary = false;
    /**
     * Set by the exit dialog's yes button. The repeated onBackPressed call then closes the task
     * instead of asking again.
     */
    public boolean exitConfirmed;
    public ToggleButton touchToggle;
    public AnimationDrawable chimesAnimation;
    /**
     * One pool shared by every pad, limited to 12 sounds at once and released in onDestroy.
     */
    public SoundPool soundPool;
    /**
     * Stream ids returned by SoundPool.play for sounds that another control later cuts off. The
     * closed hat and the pedal choke the open hat, and the hold buttons stop the crash, reverse
     * cymbal, ride and china streams. Each id is 0 until its first hit.
     */
    public int hatStreamId;
    public int crashStreamId;
    public int rideBellStreamId;
    public int rideStreamId;
    public int revCymbalStreamId;
    public int chinaStreamId;

    /**
     * Sample ids returned by SoundPool.load for the current kit. loadSounds replaces all of them
     * and unloadSounds frees them.
     */
    public int kick1Id;
    public int kick2Id;
    public int snare1Id;
    public int snare2Id;
    public int rimshotId;
    public int snareRollId;
    public int hiTomId;
    public int hiTomRollId;
    public int himidTomId;
    public int himidTomRollId;
    public int midTomId;
    public int midTomRollId;
    public int hiFloorTomId;
    public int hiFloorTomRollId;
    public int lowFloorTomId;
    public int lowFloorTomRollId;
    public int rimId;
    public int openHatId;
    public int closedHatId;
    public int hatPedalId;
    public int crashA1Id;
    public int crashA1TipId;
    public int revCymbalId;
    public int crashBId;
    public int crashBBellId;
    public int rideBellId;
    public int rideCrashId;
    public int rideTipId;
    public int rideSizzlerId;
    public int splashId;
    public int chinaId;
    public int chinaBellId;
    public int stickId;
    public int clapperId;
    public int cowbellId;
    public int chimesId;

    /**
     * Raw resource ids of the current kit's samples. A kit change sets all of these first and then
     * calls loadSounds, which reads them.
     */
    public int kick1Raw;
    public int kick2Raw;
    public int snare1Raw;
    public int snare2Raw;
    public int rimshotRaw;
    public int snareRollRaw;
    public int hiTomRaw;
    public int hiTomRollRaw;
    public int himidTomRaw;
    public int himidTomRollRaw;
    public int midTomRaw;
    public int midTomRollRaw;
    public int hiFloorTomRaw;
    public int hiFloorTomRollRaw;
    public int lowFloorTomRaw;
    public int lowFloorTomRollRaw;
    public int rimRaw;
    public int openHatRaw;
    public int closedHatRaw;
    public int hatPedalRaw;
    public int crashA1Raw;
    public int crashA1TipRaw;
    public int revCymbalRaw;
    public int crashBRaw;
    public int crashBBellRaw;
    public int rideBellRaw;
    public int rideCrashRaw;
    public int rideTipRaw;
    public int rideSizzlerRaw;
    public int splashRaw;
    public int chinaRaw;
    public int chinaBellRaw;
    public int stickRaw;
    public int clapperRaw;
    public int cowbellRaw;
    public int chimesRaw;


    public ImageButton hatPedalButton;
    public Button bassPedalButton;
    public Button rideTipButton;
    public Button rideCrashButton;
    public Button rideTopButton;
    public Button rideSizzlerButton;
    public Button cowbellButton;
    public Button clapperButton;
    public Button splashButton;
    public Button chinaButton;
    public Button rimshotButton;
    public Button openHatButton;
    public Button closedHatButton;
    public Button crashButton;
    public Button crashTipButton;
    public Button crashBBellButton;
    public Button crashBButton;
    public Button sticksButton;
    public Button hiTomButton;
    public Button bassPedal2Button;
    public Button snareHeadButton;
    public Button snareHead2Button;
    public Button snareRimButton;
    public Button midTomButton;
    public Button revCymbalButton;
    public Button himidTomButton;
    /**
     * Drum and cymbal images that grow to 1.06, or shrink to 0.95 for the hat, while their pad is
     * held and go back to 1 on release.
     */
    public ImageView hatImage;
    public ImageView rideImage;
    public ImageView rideSizzlerImage;
    public ImageView crashImage;
    public ImageView crashBImage;
    public ImageView splashImage;
    public ImageView kick2Image;
    public ImageView snareImage;
    public ImageView snare2Image;
    public ImageView hiTomImage;
    public ImageView midTomImage;
    public ImageView lowFloorTomImage;
    public ImageView chimesImage;
    public ImageView kickImage;
    public ImageView chinaImage;
    public ImageView himidTomImage;
    public ImageView hftImage;
    public Button menuButton;

    public Button playButton;
    public Button skipPrevButton;
    public Button skipNextButton;
    public Button stopButton;
    public Button recordButton;
    public Button loopButton;
    public Button playlistButton;
    public Button webPlaylistButton;
    public Button volumeButton;
    /**
     * The single player for every playback source. startPlaying creates it, and it is released on
     * an error, in playNext, or when a fresh start replaces a finished player.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Non-null from the press that prepares it until stopRecording releases it. A non-null
     * recorder with isRecording false is either still in the count-in or paused.
     */
    public MediaRecorder recorder;
    /**
     * Timer for the delayed start. It is kept so stopRecording can cancel a start that has not
     * fired yet.
     */
    public Timer recordStartTimer;
    public TextView elapsedTimeLabel;
    public TextView nowPlayingLabel;
    public TextView totalTimeLabel;
    public SeekBar audioSeekBar;
    public String currentSongPath;
    /**
     * Directory for recordings below API 29, and the base of the paths built from recordFileNames
     * entries.
     */
    public File recordDir;
    public String nowPlayingText;
    /**
     * The popup shown most recently, kept so onPause can dismiss it.
     */
    public PopupMenu popupMenu;

    /**
     * When true, onCreate hides the more-games button unless the SDK reports that ads are enabled.
     */
    public boolean adsHideMoreGames = false;

    public String language;

    public UserInfo userInfo;
    
    /**
     * Builds the whole screen. It picks the layout, starts the SDK, checks the network, prepares
     * the recordings directory and the sound pool, loads the kit, and attaches a touch handler to
     * every pad and a click handler to every transport button. The view fields must be found
     * before the listeners that call methods on them are attached.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutVar;
        // The layout choice is an int in the dptPref preferences. Values 1 to 6 select the five,
        // six and seven piece layouts, and any other value, including the default 0, gives the
        // eight piece kit.
        SharedPreferences settings = getSharedPreferences("dptPref", Context.MODE_PRIVATE);
        layoutVar = settings.getInt("layoutVar",0);
        if(layoutVar==1){
            setContentView(R.layout.activity_drums5piece);
        }else if(layoutVar==2){
            setContentView(R.layout.activity_drums5piece_transp);
        }else if(layoutVar==3){
            setContentView(R.layout.activity_drums5piece_pov);
        }else if(layoutVar==4){
            setContentView(R.layout.activity_drums6piece_set1);
        }else if(layoutVar==5){
            setContentView(R.layout.activity_drums6piece_set2);
        }else if(layoutVar==6) {
            setContentView(R.layout.activity_drums7piece);
        }else{
            setContentView(R.layout.activity_drums8piece);
        }

        /////SDK
        Log.d("ATSDKADS", "Start initATSDK");
        // The SDK singleton gets onCreate before init. The other lifecycle callbacks below forward
        // to it in the same way.
        ApptuttiSDK.getInstance().onCreate();
        ApptuttiSDK.getInstance().init(this, new AtsdkInitListener(this));
        // Immersive mode is applied here and again from many touch handlers, dialogs and lifecycle
        // callbacks, so the bars are hidden once more after anything brings them back.
        hideSystemUi();

        Button moreGamesButton = findViewById(R.id.button_moregames);
        if (adsHideMoreGames && !ApptuttiSDK.getInstance().isAdsEnabled()){
            moreGamesButton.setVisibility(View.INVISIBLE);
        }

        // From API 24 a default network callback is registered and kept in networkCallback, so
        // onDestroy can unregister it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //check Network
            ConnectivityManager connectivityManager = getSystemService(ConnectivityManager.class);
            connectivityManager.registerDefaultNetworkCallback(networkCallback = new DefaultNetworkCallback(this));

        } else {
            // Older releases take a one-time snapshot. hasNetwork becomes true if any network of
            // type WIFI or MOBILE is connected, stays false otherwise, and is not refreshed later.
            ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] netInfo = connMgr.getAllNetworkInfo();
            for (NetworkInfo ni : netInfo) {
                if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                    if (ni.isConnected()) {
                        hasNetwork = true;
                    }
                Log.d("NETWORK", "The default network is now isConnected to: " + ni);
                if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                    if (ni.isConnected()) {
                        hasNetwork = true;
                    }
                Log.d("NETWORK", "The default network is now isConnected to: " + ni);
            }
        }

        boolean hasLowLatency = getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean hasPro = getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUDIO_PRO);
        }

        //make sure we have permissions before creating recordings directory
        hasRecordPermissions();
        // Asks for record and storage permissions at start so the recordings directory below can
        // be created. The answer arrives later in onRequestPermissionsResult, after onCreate has
        // already moved on.
        if (!hasRecordPermissions() ) requestRecordPermissions();					// First ask for permission


        String appdatadir;
        // Below API 29 the directory is an absolute path under the shared Music folder. From API
        // 29 only the relative name Music is used, and recordings go through MediaStore instead.
        if(sdkVersion < Build.VERSION_CODES.Q) {
            appdatadir = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_MUSIC;
        } else {
            appdatadir = Environment.DIRECTORY_MUSIC;
        }

        //set the recordings path variables
        recordDir = new File(appdatadir, "/myRecords");
        Log.d("RECPATH", "recpath Directory Read as: " + recordDir);
        playlist = new ArrayList<>();
        musicList = new ArrayList<>();
        musicIds = new ArrayList<>();
        recordNames = new ArrayList<>();
        recordIds = new ArrayList<>();
        // This listing is taken at start, again below if the directory is created then, and again
        // each time a recording stops, so recordings made later are in it from then on.
        recordFiles = recordDir.listFiles();
        recordFileNames=new ArrayList<>();
        recordsPlaylist=new ArrayList<>();
        webList=new ArrayList<>();
        drumLoopList=new ArrayList<>();
        // Playback starts from the first entry of a list until a menu choice or a skip changes the
        // index.
        playlistIndex=0;

        Button bassHeadButton =  findViewById(R.id.button_basshead);
        Button bassHead2Button = findViewById(R.id.button_basshead2);
        bassPedalButton =  findViewById(R.id.button_basspedal);
        bassPedal2Button = findViewById(R.id.button_basspedal2);
        snareHeadButton = findViewById(R.id.button_snarehead);
        snareHead2Button = findViewById(R.id.button_snarehead2);
        snareRimButton =  findViewById(R.id.button_snarerim);
        rimshotButton = findViewById(R.id.button_rimshot);
        hiTomButton =  findViewById(R.id.button_hitom);
        himidTomButton =  findViewById(R.id.button_himidtom);
        midTomButton =  findViewById(R.id.button_midtom);
        Button floorTomButton =  findViewById(R.id.button_hft);
        Button lowFloorTomButton = findViewById(R.id.button_lowfloortom);
        openHatButton = findViewById(R.id.button_openhat);
        closedHatButton = findViewById(R.id.button_closedhat);
        hatPedalButton = findViewById(R.id.button_hihatpedal);

        crashButton = findViewById(R.id.button_crash);
        crashTipButton = findViewById(R.id.button_crashcymbal_tip);
        crashBButton = findViewById(R.id.button_crashB);
        crashBBellButton = findViewById(R.id.button_crashB_bell);

        revCymbalButton = findViewById(R.id.button_revcymbal1);
        rideCrashButton = findViewById(R.id.button_ridecrash);
        rideTopButton = findViewById(R.id.button_ridetop);
        rideTipButton = findViewById(R.id.button_ridetip);

        rideSizzlerButton =  findViewById(R.id.button_ridesizzler);
        chinaButton =  findViewById(R.id.button_china);
        splashButton = findViewById(R.id.button_splash);
        sticksButton = findViewById(R.id.button_sticks);
        cowbellButton =  findViewById(R.id.button_cowbell);
        clapperButton = findViewById(R.id.button_clapper);
        Button kitsButton =  findViewById(R.id.button_kits);
        Button rideHoldButton =  findViewById(R.id.button_ridehold);
        Button crashHoldButton =  findViewById(R.id.button_crashhold);
        Button chinaHoldButton =  findViewById(R.id.button_chinahold);

        chimesImage = findViewById(R.id.button_chimes);

        hatImage = findViewById(R.id.imageView_hat);
        rideImage = findViewById(R.id.imageView_ridecymbal);
        rideSizzlerImage =  findViewById(R.id.imageView_ridesizzler);

        crashImage = findViewById(R.id.imageView_crashcymbal);
        crashBImage = findViewById(R.id.imageView_crashcymbalB);
        splashImage = findViewById(R.id.imageView_splashcymbal);
        chinaImage =  findViewById(R.id.imageView_china);
        kickImage =  findViewById(R.id.imageV_kickbarrel);
        kick2Image =  findViewById(R.id.imageV_kickbarrel2);
        snareImage = findViewById(R.id.imageV_snarebarrel);
        snare2Image =  findViewById(R.id.imageV_snarebarrel2);
        hiTomImage = findViewById(R.id.imageV_hitombarrel);
        himidTomImage = findViewById(R.id.imageV_himidtombarrel);
        midTomImage = findViewById(R.id.imageV_midtombarrel);
        hftImage = findViewById(R.id.imageV_HFTbarrel);
        lowFloorTomImage = findViewById(R.id.imageV_lowfloortombarrel);

        touchToggle = findViewById(R.id.button_touch);

        // Get the device's default language
        language = Locale.getDefault().getLanguage();
        Log.d("Lang", "Device Language: =" + language);

        stopButton = findViewById(R.id.button_stop);
        recordButton = findViewById(R.id.button_record);
        skipPrevButton = findViewById(R.id.button_skip_prev);
        playButton = findViewById(R.id.button_play);
        skipNextButton = findViewById(R.id.button_skip_next);
        loopButton = findViewById(R.id.button_loop);
        // Loop starts on, matching the initial value of looping, so the focused icon is shown from
        // the start.
        loopButton.setBackgroundResource(R.drawable.ic_loop_focused);
        elapsedTimeLabel = findViewById(R.id.elapsedTimeLabel);
        nowPlayingLabel = findViewById(R.id.nowPlayingLabel);
        totalTimeLabel = findViewById(R.id.totalTimeLabel);
        menuButton = findViewById(R.id.button_menu);
        audioSeekBar = findViewById(R.id.audio_seekBar);
        playlistButton = findViewById(R.id.button_playlist);

        webPlaylistButton = findViewById(R.id.button_webplaylist);
        volumeButton = findViewById(R.id.button_volume);

        // Opens the volume dialog with the clicked view as its argument.
        volumeButton.setOnClickListener(this::showVolumeDialog);

        //do we have the directory for recordings, if not create it
        if (!recordDir.exists()){
            // After the directory is created it is listed again, so recordFiles reflects the new,
            // empty directory instead of the earlier listing.
            recordDir.mkdir();
            recordFiles = recordDir.listFiles();
        }

        // From API 21 the pool is built with media usage attributes, and older releases use the
        // constructor on the music stream. In both cases at most 12 sounds play at once, and a
        // further hit makes the pool stop one of the running streams.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            soundPool = new SoundPool.Builder()
                    .setAudioAttributes(attributes)
                    .setMaxStreams(12)
                    .build();
        } else {
            soundPool = new SoundPool(12, AudioManager.STREAM_MUSIC, 0);
        }

        //set the studio kit raw resources
        setStudioKitResources();

        //loads the initial sounds
        loadSounds();

        // Kick pads share one pattern. On down, keyVolume is set from pressure when touch response
        // is on, the sample plays, and the drum image grows. On up, the image goes back to its
        // normal size. With touch response on, a pressure below 0.02 scales linearly (0.01 gives
        // 0.2, 0.015 gives 0.3), and 0.02 or more gives full volume.
        bassHead2Button.setOnTouchListener((view, motionEvent) -> {
            hideSystemUi();
            float pressure=motionEvent.getPressure();
            // Masking with 0xFF drops the pointer index bits and keeps only the action code.
            switch (motionEvent.getAction() & 0xFF) {
                case MotionEvent.ACTION_DOWN:
                    if (touchResponse==1) {
                        if (pressure < 0.02f) {
                            keyVolume = pressure * 20;
                        } else {
                            keyVolume = 1;
                        }
                    }
                    soundPool.play(kick2Id, keyVolume, keyVolume, 0, 0, 1f);
                    kick2Image.setScaleX(1.06f);
                    kick2Image.setScaleY(1.06f);
                    break;
                case MotionEvent.ACTION_UP:
                    kick2Image.setScaleX(1f);
                    kick2Image.setScaleY(1f);
                    break;
            }
            // Returning false lets the button's own touch handling run as well. That handling
            // takes the gesture, so the later move and up events keep arriving in this listener.
            return false;
        });

        bassHeadButton.setOnTouchListener((view, motionEvent) -> {
            hideSystemUi();
            float pressure=motionEvent.getPressure();
            switch (motionEvent.getAction() & 0xFF) {
                case MotionEvent.ACTION_DOWN:
                    if (touchResponse==1) {
                        if (pressure < 0.02f) {
                            keyVolume = pressure * 20;
                        } else {
                            keyVolume = 1;
                        }
                    }
                    soundPool.play(kick1Id, keyVolume, keyVolume, 0, 0, 1f);
                    kickImage.setScaleX(1.06f);
                    kickImage.setScaleY(1.06f);
                    break;
                case MotionEvent.ACTION_UP:
                    kickImage.setScaleX(1f);
                    kickImage.setScaleY(1f);
                    break;
            }
            return false;
        });

        // Copied into a local that never changes, so the lambdas below can read the layout choice.
        final int finalLayoutVar = layoutVar;
        // Layout 4 puts the second pedal under a different view id, so the handler attached below
        // goes to that view instead of the one found earlier.
        if(layoutVar==4){
            bassPedal2Button =  findViewById(R.id.button_basspedal3);
        }else{
            bassPedal2Button =  findViewById(R.id.button_basspedal2);
        }
        // The main pedal plays kick1, swaps to the pressed pedal image and enlarges the first
        // kick.
        bassPedalButton.setOnTouchListener((view, motionEvent) -> {
            float pressure=motionEvent.getPressure();
            switch (motionEvent.getAction() & 0xFF) {
                case MotionEvent.ACTION_DOWN:
                    if (touchResponse==1) {
                        if (pressure < 0.02f) {
                            keyVolume = pressure*20;
                        } else {
                            keyVolume = 1;
                        }
                    }
                    soundPool.play(kick1Id, keyVolume, keyVolume, 0, 0, 1f);
                    bassPedalButton.setBackgroundResource(R.drawable.drum_kick_pedal_down);
                    kickImage.setScaleX(1.06f);
                    kickImage.setScaleY(1.06f);
                    break;
                case MotionEvent.ACTION_UP:
                    // Layouts 1, 4, 5 and 6 use the drum2 pedal artwork, so release restores that
                    // image; the other layouts restore the default pedal.
                    if(finalLayoutVar ==1|| finalLayoutVar ==4|| finalLayoutVar ==5|| finalLayoutVar ==6){
                        bassPedalButton.setBackgroundResource(R.drawable.drum2_kick_pedal);
                    }else{
                        bassPedalButton.setBackgroundResource(R.drawable.drum_kick_pedal);
                    }
                    kickImage.setScaleX(1f);
                    kickImage.setScaleY(1f);
                    break;
            }
            return false;
        });

        // The second pedal plays the same kick1 sample but animates the second kick drum image,
        // and it always restores the drum2 pedal artwork.
        bassPedal2Button.setOnTouchListener((view, motionEvent) -> {
            float pressure=motionEvent.getPressure();
            switch (motionEvent.getAction() & 0xFF) {
                case MotionEvent.ACTION_DOWN:
                    if (touchResponse==1) {
                        if (pressure < 0.02f) {
                            keyVolume = pressure*20;
                        } else {
                            keyVolume = 1;
                        }
                    }
                    soundPool.play(kick1Id, keyVolume, keyVolume, 0, 0, 1f);
                    bassPedal2Button.setBackgroundResource(R.drawable.drum_kick_pedal_down);
                    kick2Image.setScaleX(1.06f);
                    kick2Image.setScaleY(1.06f);
                    break;
                case MotionEvent.ACTION_UP:
                    bassPedal2Button.setBackgroundResource(R.drawable.drum2_kick_pedal);
                    kick2Image.setScaleX(1f);
                    kick2Image.setScaleY(1f);
                    break;
            }
            return false;
        });

        // Snares add a swipe roll. touchStartX is saved on down, and during moves a horizontal
        // distance of more than 60 pixels plays the roll sample once for that touch. For example,
        // a press at x 100 that moves to x 170 is 70 pixels away, so the roll plays.
        snareHeadButton.setOnTouchListener((view, motionEvent) -> {
            hideSystemUi();
            float pressure=motionEvent.getPressure();
            switch (motionEvent.getAction() & 0xFF) {
                case MotionEvent.ACTION_DOWN:
                    if (touchResponse==1) {
                        if (pressure < 0.02f) {
                            keyVolume = pressure*20;
                        } else {
                            keyVolume = 1;
                        }
                    }
                    touchStartX = motionEvent.getX();
                    // play snare sound
                    soundPool.play(snare1Id, keyVolume, keyVolume, 0, 0, 1f);
                    snareHeadButton.setScaleX(1.06f);
                    snareHeadButton.setScaleY(1.06f);
                    snareImage.setScaleX(1.06f);
                    snareImage.setScaleY(1.06f);
                    break;
                case MotionEvent.ACTION_MOVE:
                    lastTouchX = motionEvent.getX();
                    // If the user has swiped more than a certain distance, play the roll
                    if (Math.abs(touchStartX - lastTouchX) > 60 && swipeState<2) {
                        soundPool.play(snareRollId, keyVolume, keyVolume, 0, 0, 1f);
                        swipeState=2;
                    }
                    snareHeadButton.setScaleX(1.06f);
                    snareHeadButton.setScaleY(1.06f);
                    snareImage.setScaleX(1.06f);
                    snareImage.setScaleY(1.06f);
                    break;
                case MotionEvent.ACTION_UP:
                    snareHeadButton.setScaleX(1f);
                    snareHeadButton.setScaleY(1f);
                    snareImage.setScaleX(1f);
                    snareImage.setScaleY(1f);
                    // Reset to 1 rather than 0. Any value below 2 allows the next roll.
                    swipeState =1;
                    break;
                // A cancelled gesture also clears the roll lock, so the next touch can roll again.
                case MotionEvent.ACTION_CANCEL:
                    swipeState =1;

                    break;
            }
            return false;
        });

        // The second snare uses the same roll logic with the snare2 sample. It shares the snare
        // roll sample and the swipeState lock with every other rolling pad.
        snareHead2Button.setOnTouchListener((view, motionEvent) -> {
            hideSystemUi();
            float pressure=motionEvent.getPressure();
            switch (motionEvent.getAction() & 0xFF) {
                case MotionEvent.ACTION_DOWN:
                    if (touchResponse==1) {
                        if (pressure < 0.02f) {
                            keyVolume = pressure*20;
                        } else {
                            keyVolume = 1;
                        }
                    }
                    touchStartX = motionEvent.getX();
                    // play snare sound
                    soundPool.play(snare2Id, keyVolume, keyVolume, 0, 0, 1f);
                    snareHead2Button.setScaleX(1.06f);
                    snareHead2Button.setScaleY(1.06f);
                    snare2Image.setScaleX(1.06f);
                    snare2Image.setScaleY(1.06f);
                    break;
                case MotionEvent.ACTION_MOVE:
                    lastTouchX = motionEvent.getX();
                    // If the user has swiped more than a certain distance, play the roll
                    if (Math.abs(touchStartX - lastTouchX) > 60 && swipeState<2) {
                        soundPool.play(snareRollId, keyVolume, keyVolume, 0, 0, 1f);
                        swipeState=2;
                    }
                    snareHead2Button.setScaleX(1.06f);
                    snareHead2Button.setScaleY(1.06f);
                    snare2Image.setScaleX(1.06f);
                    snare2Image.setScaleY(1.06f);
                    break;
                case MotionEvent.ACTION_UP:
                    snareHead2Button.setScaleX(1f);
                    snareHead2Button.setScaleY(1f);
                    snare2Image.setScaleX(1f);
                    snare2Image.setScaleY(1f);
                    swipeState =1;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    swipeState =1;

                    break;
            }
            return false;
        });

        // Pads without an image of their own swap the button background to the lit drumpad image
        // on down and back to the default on up.
        rimshotButton.setOnTouchListener((view, motionEvent) -> {
            float pressure=motionEvent.getPressure();
            switch (motionEvent.getAction() & 0xFF) {
                case MotionEvent.ACTION_DOWN:
                    if (touchResponse==1) {
                        if (pressure < 0.02f) {
                            keyVolume = pressure*20;
                        } else {
                            keyVolume = 1;
                        }
                    }
                    touchStartX=motionEvent.getX();
                    soundPool.play(rimshotId, keyVolume,keyVolume, 0, 0,1f);
                    rimshotButton.setBackgroundResource(R.drawable.drumpad_snare_on_bkg);
                    break;
                case MotionEvent.ACTION_UP:
                    rimshotButton.setBackgroundResource(R.drawable.button_default);
                    break;
            }
            return false;
        });


        // The open hat's stream id is saved so the closed hat and the pedal can choke it. In
        // layout 3 the button itself shrinks to 0.95; in other layouts the shared hat image does.
        openHatButton.setOnTouchListener((view, motionEvent) -> {
            hideSystemUi();
            float pressure=motionEvent.getPressure();
            switch (motionEvent.getAction() & 0xFF) {
                case MotionEvent.ACTION_DOWN:
                    if (touchResponse==1) {
                        if (pressure < 0.02f) {
                            keyVolume = pressure*20;
                        } else {
                            keyVolume = 1;
                        }
                    }
                    hatStreamId=soundPool.play(openHatId, keyVolume,keyVolume, 0, 0,1f);
                    if (finalLayoutVar ==3){
                        openHatButton.setScaleX(0.95f);
                        openHatButton.setScaleY(0.95f);
                    }else{
                        hatImage.setScaleX(0.95f);
                        hatImage.setScaleY(0.95f);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (finalLayoutVar ==3){
                        openHatButton.setScaleX(1f);
                        openHatButton.setScaleY(1f);
                    }else{
                        hatImage.setScaleX(1f);
                        hatImage.setScaleY(1f);
                    }
                    break;
            }
            return false;
        });
        closedHatButton.setOnTouchListener((view, motionEvent) -> {
            hideSystemUi();
            float pressure=motionEvent.getPressure();
            switch (motionEvent.getAction() & 0xFF) {
                case MotionEvent.ACTION_DOWN:
                    if (touchResponse==1) {
                        if (pressure < 0.02f) {
                            keyVolume = pressure*20;
                        } else {
                            keyVolume = 1;
                        }
                    }
                    // The closed hat sound starts before the open hat stream is stopped, so a
                    // ringing open hat is cut off by the closing sound. Stopping a stream that has
                    // already ended has no effect.
                    soundPool.play(closedHatId, keyVolume,keyVolume, 0, 0,1f);
                    soundPool.stop(hatStreamId);
                    if (finalLayoutVar ==3){
                        closedHatButton.setScaleX(0.95f);
                        closedHatButton.setScaleY(0.95f);
                    }else{
                        hatImage.setScaleX(0.95f);
                        hatImage.setScaleY(0.95f);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (finalLayoutVar ==3){
                        closedHatButton.setScaleX(1f);
                        closedHatButton.setScaleY(1f);
                    }else{
                        hatImage.setScaleX(1f);
                        hatImage.setScaleY(1f);
                    }
                    break;
            }
            return false;
        });
        // The pedal also chokes the open hat. In layout 3 it swaps the open hat button to the
        // closed hat picture while held and back to the open one on release; other layouts shrink
        // the hat image instead.
        hatPedalButton.setOnTouchListener((view, motionEvent) -> {
            float pressure=motionEvent.getPressure();
            switch (motionEvent.getAction() & 0xFF) {
                case MotionEvent.ACTION_DOWN:
                    if (touchResponse==1) {
                        if (pressure < 0.02f) {
                            keyVolume = pressure*20;
                        } else {
                            keyVolume = 1;
                        }
                    }
                    soundPool.play(hatPedalId, keyVolume,keyVolume, 0, 0,1f);
                    soundPool.stop(hatStreamId);
                    if (finalLayoutVar ==3){
                        hatPedalButton.setBackgroundResource(R.drawable.drum_hat_pedal_down_flipped);
                        openHatButton.setBackgroundResource(R.drawable.drum_hat_closed);}
                    else{
                        hatPedalButton.setBackgroundResource(R.drawable.drum2_hat_pedal_down);
                        hatImage.setScaleX(0.95f);
                        hatImage.setScaleY(0.95f);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (finalLayoutVar ==3){
                        hatPedalButton.setBackgroundResource(R.drawable.drum_hat_pedal_flipped);
                        openHatButton.setBackgroundResource(R.drawable.drum_hat_open);
                    }else{
                        hatPedalButton.setBackgroundResource(R.drawable.drum2_hat_pedal);
                        hatImage.setScaleX(1f);
                        hatImage.setScaleY(1f);
                    }
                    break;
            }
            return false;
        });

        // Cymbal pads use a wider pressure range and ignore the touch response setting. Below 0.3
        // the volume is pressure times 20, so 0.01 gives 0.2 and 0.04 gives 0.8; from 0.3 up it is
        // 1.
        crashButton.setOnTouchListener((view, motionEvent) -> {
            float pressure=motionEvent.getPressure();
            // Enabled on every event of the touch, not only on down, so the hold button is active
            // whenever this crash has been touched.
            crashHoldButton.setEnabled(true);
            switch (motionEvent.getAction() & 0xFF) {
                case MotionEvent.ACTION_DOWN:
                    if (pressure < 0.3f) {
                        keyVolume = pressure*20f;
                    } else {
                        keyVolume = 1;
                    }
                    // Only the main crash's stream id is kept, and the hold button stops that
                    // stream.
                    crashStreamId=soundPool.play(crashA1Id, keyVolume,keyVolume, 0, 0,1f);
                    crashImage.setScaleX(1.06f);
                    crashImage.setScaleY(1.06f);
                    break;
                case MotionEvent.ACTION_UP:
                    crashImage.setScaleX(1f);
                    crashImage.setScaleY(1f);
                    break;
            }
            return false;
        });
        // The tip sample plays without its stream being saved, so the crash hold button does not
        // stop it.
        crashTipButton.setOnTouchListener((view, motionEvent) -> {
            float pressure=motionEvent.getPressure();
            crashHoldButton.setEnabled(true);
            switch (motionEvent.getAction() & 0xFF) {
                case MotionEvent.ACTION_DOWN:
                    if (pressure < 0.3f) {
                        keyVolume = pressure*20;
                    } else {
                        keyVolume = 1;
                    }
                    soundPool.play(crashA1TipId, keyVolume,keyVolume, 0, 0,1f);
                    crashImage.setScaleX(1.06f);
                    crashImage.setScaleY(1.06f);
                    break;
                case MotionEvent.ACTION_UP:
                    crashImage.setScaleX(1f);
                    crashImage.setScaleY(1f);
                    break;
            }
            return false;
        });
        // The second crash has no hold button. Its body and bell pads both animate the same crashB
        // image.
        crashBButton.setOnTouchListener((view, motionEvent) -> {
            hideSystemUi();
            float pressure=motionEvent.getPressure();
            switch (motionEvent.getAction() & 0xFF) {
                case MotionEvent.ACTION_DOWN:
                    if (pressure < 0.3f) {
                        keyVolume = pressure*20;
                    } else {
                        keyVolume = 1;
                    }
                    soundPool.play(crashBId, keyVolume,keyVolume, 0, 0,1f);
                    crashBImage.setScaleX(1.06f);
                    crashBImage.setScaleY(1.06f);
                    break;
                case MotionEvent.ACTION_UP:
                    crashBImage.setScaleX(1f);
                    crashBImage.setScaleY(1f);
                    break;
            }
            return false;
        });
        crashBBellButton.setOnTouchListener((view, motionEvent) -> {
            hideSystemUi();
            float pressure=motionEvent.getPressure();
            switch (motionEvent.getAction() & 0xFF) {
                case MotionEvent.ACTION_DOWN:
                    if (pressure < 0.3f) {
                        keyVolume = pressure*20;
                    } else {
                        keyVolume = 1;
                    }
                    soundPool.play(crashBBellId, keyVolume,keyVolume, 0, 0,1f);
                    crashBImage.setScaleX(1.06f);
                    crashBImage.setScaleY(1.06f);
                    break;
                case MotionEvent.ACTION_UP:
                    crashBImage.setScaleX(1f);
                    crashBImage.setScaleY(1f);
                    break;
            }
            return false;
        });
        // The reverse cymbal uses the drum pressure rule and the touch response setting. Its
        // stream id is saved so the crash hold can stop it.
        revCymbalButton.setOnTouchListener((view, motionEvent) -> {
            float pressure=motionEvent.getPressure();
            crashHoldButton.setEnabled(true);
            switch (motionEvent.getAction() & 0xFF) {
                case MotionEvent.ACTION_DOWN:
                    if (touchResponse==1) {
                        if (pressure < 0.02f) {
                            keyVolume = pressure*20;
                        } else {
                            keyVolume = 1;
                        }
                    }
                    revCymbalStreamId=soundPool.play(revCymbalId, keyVolume,keyVolume, 0, 0,1f);
                    crashImage.setScaleX(1.06f);
                    crashImage.setScaleY(1.06f);
                    break;
                case MotionEvent.ACTION_UP:
                    crashImage.setScaleX(1f);
                    crashImage.setScaleY(1f);
                    break;
            }
            return false;
        });
        // Stops the saved crash and reverse cymbal streams, resets the image, and disables itself
        // until the next crash touch enables it again.
        crashHoldButton.setOnClickListener(view -> {
            soundPool.stop(crashStreamId);
            soundPool.stop(revCymbalStreamId);
            crashHoldButton.setEnabled(false);
            crashImage.setScaleX(1f);
            crashImage.setScaleY(1f);
        });
        // The splash enlarges its image before the sound plays and uses the drum pressure rule.
        splashButton.setOnTouchListener((view, motionEvent) -> {
            hideSystemUi();
            float pressure=motionEvent.getPressure();
            switch (motionEvent.getAction() & 0xFF) {
                case MotionEvent.ACTION_DOWN:
                    splashImage.setScaleX(1.06f);
                    splashImage.setScaleY(1.06f);
                    if (touchResponse==1) {
                        if (pressure < 0.02f) {
                            keyVolume = pressure*20;
                        } else {
                            keyVolume = 1;
                        }
                    }
                    soundPool.play(splashId, keyVolume,keyVolume, 0, 0,1f);
                    break;
                case MotionEvent.ACTION_UP:
                    splashImage.setScaleX(1f);
                    splashImage.setScaleY(1f);
                    break;
            }
            return false;
        });
        // Ride pads play at the current keyVolume without reading pressure, so their level is
        // whatever the last pressure-sensitive hit or the volume dialog left. Each saves its
        // stream in rideStreamId for the hold button.
        rideTipButton.setOnTouchListener((view, motionEvent) -> {
            rideHoldButton.setEnabled(true);
            switch (motionEvent.getAction() & 0xFF) {
                case MotionEvent.ACTION_DOWN:
                    rideStreamId=soundPool.play(rideTipId, keyVolume,keyVolume, 0, 0,1f);
                    rideImage.setScaleX(1.06f);
                    rideImage.setScaleY(1.06f);
                    break;
                case MotionEvent.ACTION_UP:
                    rideImage.setScaleX(1f);
                    rideImage.setScaleY(1f);
                    break;
            }
            return false;
        });
        rideCrashButton.setOnTouchListener((view, motionEvent) -> {
            hideSystemUi();
            rideHoldButton.setEnabled(true);
            switch (motionEvent.getAction() & 0xFF) {
                case MotionEvent.ACTION_DOWN:
                    rideStreamId=soundPool.play(rideCrashId, keyVolume,keyVolume, 0, 0,1f);
                    rideImage.setScaleX(1.06f);
                    rideImage.setScaleY(1.06f);
                    break;
                case MotionEvent.ACTION_UP:
                    rideImage.setScaleX(1f);
                    rideImage.setScaleY(1f);
                    break;
            }
            return false;
        });
        rideTopButton.setOnTouchListener((view, motionEvent) -> {
            rideHoldButton.setEnabled(true);
            switch (motionEvent.getAction() & 0xFF) {
                case MotionEvent.ACTION_DOWN:
                    // The bell stream is saved under both ids, so the hold handler's bell branch
                    // and its general branch stop the same stream.
                    rideStreamId=rideBellStreamId=soundPool.play(rideBellId, keyVolume,keyVolume, 0, 0,1f);
                    rideImage.setScaleX(1.06f);
                    rideImage.setScaleY(1.06f);
                    break;
                case MotionEvent.ACTION_UP:
                    rideImage.setScaleX(1f);
                    rideImage.setScaleY(1f);
                    break;
            }
            return false;
        });
        // Stops the latest ride stream only. Earlier ride hits whose ids were overwritten keep
        // ringing until they end.
        rideHoldButton.setOnClickListener(view -> {
            if(rideStreamId==0){
                soundPool.stop(0);
            }else if(rideStreamId==rideBellStreamId){
                soundPool.stop(rideBellStreamId);
            }else{
                soundPool.stop(rideStreamId);}
            rideHoldButton.setEnabled(false);
            rideImage.setScaleX(1f);
            rideImage.setScaleY(1f);
        });
        // The sizzler's stream is not saved, so no hold button stops it.
        rideSizzlerButton.setOnTouchListener((view, motionEvent) -> {
            switch (motionEvent.getAction() & 0xFF) {
                case MotionEvent.ACTION_DOWN:
                    soundPool.play(rideSizzlerId, keyVolume,keyVolume, 0, 0,1f);
                    rideSizzlerImage.setScaleX(1.06f);
                    rideSizzlerImage.setScaleY(1.06f);
                    break;
                case MotionEvent.ACTION_UP:
                    rideSizzlerImage.setScaleX(1f);
                    rideSizzlerImage.setScaleY(1f);
                    break;
            }
            return false;
        });
        // Pressure picks the sample: below 0.03 the china bell plays, and at 0.03 or more the full
        // china. In both cases the stream is saved for the china hold.
        chinaButton.setOnTouchListener((view, motionEvent) -> {
            hideSystemUi();
            float pressure=motionEvent.getPressure();
            chinaHoldButton.setEnabled(true);
            switch (motionEvent.getAction() & 0xFF) {
                case MotionEvent.ACTION_DOWN:
                    if (pressure < 0.03f) {
                        chinaStreamId=soundPool.play(chinaBellId, keyVolume,keyVolume, 0, 0,1f);
                    } else {
                        chinaStreamId=soundPool.play(chinaId, keyVolume,keyVolume, 0, 0,1f);
                    }
                    chinaImage.setScaleX(1.06f);
                    chinaImage.setScaleY(1.06f);
                    break;
                case MotionEvent.ACTION_UP:
                    chinaImage.setScaleX(1f);
                    chinaImage.setScaleY(1f);
                    break;
            }
            return false;
        });
        // Stops the saved china stream and disables itself until the next china touch enables it.
        chinaHoldButton.setOnClickListener(view -> {
            soundPool.stop(chinaStreamId);
            chinaHoldButton.setEnabled(false);
            chinaImage.setScaleX(1f);
            chinaImage.setScaleY(1f);
        });
        // The sticks pad enlarges the button itself because it has no separate image.
        sticksButton.setOnTouchListener((view, motionEvent) -> {
            float pressure=motionEvent.getPressure();
            switch (motionEvent.getAction() & 0xFF) {
                case MotionEvent.ACTION_DOWN:
                    if (touchResponse==1) {
                        if (pressure < 0.02f) {
                            keyVolume = pressure*20;
                        } else {
                            keyVolume = 1;
                        }
                    }
                    soundPool.play(stickId, keyVolume,keyVolume, 0, 0,1f);
                    sticksButton.setScaleX(1.06f);
                    sticksButton.setScaleY(1.06f);
                    break;
                case MotionEvent.ACTION_UP:
                    sticksButton.setScaleX(1f);
                    sticksButton.setScaleY(1f);
                    break;
            }
            return false;
        });
        // Toms follow the snare pattern. A swipe of more than 60 pixels from the down position
        // plays the tom's roll sample once, and up resets swipeState to 1. Both the image and the
        // button enlarge while held.
        hiTomButton.setOnTouchListener((view, motionEvent) -> {
            float pressure=motionEvent.getPressure();
            switch (motionEvent.getAction() & 0xFF) {
                case MotionEvent.ACTION_DOWN:
                    if (touchResponse==1) {
                        if (pressure < 0.02f) {
                            keyVolume = pressure*20;
                        } else {
                            keyVolume = 1;
                        }
                    }
                    touchStartX=motionEvent.getX();
                    soundPool.play(hiTomId, keyVolume,keyVolume, 0, 0,1f);
                    hiTomImage.setScaleX(1.06f);
                    hiTomImage.setScaleY(1.06f);
                    hiTomButton.setScaleX(1.06f);
                    hiTomButton.setScaleY(1.06f);
                    break;
                case MotionEvent.ACTION_MOVE:
                    lastTouchX = motionEvent.getX();
                    // If the user has swiped more than a certain distance, play the roll
                    if (Math.abs(touchStartX - lastTouchX) > 60 && swipeState<2) {
                        soundPool.play(hiTomRollId, keyVolume, keyVolume, 0, 0, 1f);
                        swipeState=2;
                    }
                    hiTomImage.setScaleX(1.06f);
                    hiTomImage.setScaleY(1.06f);
                    hiTomButton.setScaleX(1.06f);
                    hiTomButton.setScaleY(1.06f);
                    break;
                case MotionEvent.ACTION_UP:
                    hiTomImage.setScaleX(1f);
                    hiTomImage.setScaleY(1f);
                    hiTomButton.setScaleX(1f);
                    hiTomButton.setScaleY(1f);
                    swipeState =1;
                    break;
            }
            return false;
        });
        himidTomButton.setOnTouchListener((view, motionEvent) -> {
            float pressure=motionEvent.getPressure();
            switch (motionEvent.getAction() & 0xFF) {
                case MotionEvent.ACTION_DOWN:
                    if (touchResponse==1) {
                        if (pressure < 0.02f) {
                            keyVolume = pressure*20;
                        } else {
                            keyVolume = 1;
                        }
                    }
                    touchStartX=motionEvent.getX();
                    soundPool.play(himidTomId, keyVolume,keyVolume, 0, 0,1f);
                    himidTomImage.setScaleX(1.06f);
                    himidTomImage.setScaleY(1.06f);
                    himidTomButton.setScaleX(1.06f);
                    himidTomButton.setScaleY(1.06f);
                    break;
                case MotionEvent.ACTION_MOVE:
                    lastTouchX = motionEvent.getX();
                    // If the user has swiped more than a certain distance, play the roll
                    if (Math.abs(touchStartX - lastTouchX) > 60 && swipeState<2) {
                        soundPool.play(himidTomRollId, keyVolume, keyVolume, 0, 0, 1f);
                        swipeState=2;
                    }
                    himidTomImage.setScaleX(1.06f);
                    himidTomImage.setScaleY(1.06f);
                    himidTomButton.setScaleX(1.06f);
                    himidTomButton.setScaleY(1.06f);
                    break;
                case MotionEvent.ACTION_UP:
                    himidTomImage.setScaleX(1f);
                    himidTomImage.setScaleY(1f);
                    himidTomButton.setScaleX(1f);
                    himidTomButton.setScaleY(1f);
                    swipeState =1;

                    break;
            }
            return false;
        });
        midTomButton.setOnTouchListener((view, motionEvent) -> {
            float pressure=motionEvent.getPressure();
            switch (motionEvent.getAction() & 0xFF) {
                case MotionEvent.ACTION_DOWN:
                    if (touchResponse==1) {
                        if (pressure < 0.02f) {
                            keyVolume = pressure*20;
                        } else {
                            keyVolume = 1;
                        }
                    }
                    touchStartX=motionEvent.getX();
                    soundPool.play(midTomId, keyVolume,keyVolume, 0, 0,1f);
                    midTomImage.setScaleX(1.06f);
                    midTomImage.setScaleY(1.06f);
                    midTomButton.setScaleX(1.06f);
                    midTomButton.setScaleY(1.06f);
                    break;
                case MotionEvent.ACTION_MOVE:
                    lastTouchX = motionEvent.getX();
                    // If the user has swiped more than a certain distance, play the roll
                    if (Math.abs(touchStartX - lastTouchX) > 60 && swipeState<2) {
                        soundPool.play(midTomRollId, keyVolume, keyVolume, 0, 0, 1f);
                        swipeState=2;
                    }
                    midTomImage.setScaleX(1.06f);
                    midTomImage.setScaleY(1.06f);
                    midTomButton.setScaleX(1.06f);
                    midTomButton.setScaleY(1.06f);
                    break;
                case MotionEvent.ACTION_UP:
                    midTomImage.setScaleX(1f);
                    midTomImage.setScaleY(1f);
                    midTomButton.setScaleX(1f);
                    midTomButton.setScaleY(1f);
                    swipeState =1;

                    break;
            }
            return false;
        });
        // The high floor tom uses the local floorTomButton view and the hft image. Only the image
        // enlarges.
        floorTomButton.setOnTouchListener((view, motionEvent) -> {
            float pressure=motionEvent.getPressure();
            switch (motionEvent.getAction() & 0xFF) {
                case MotionEvent.ACTION_DOWN:
                    if (touchResponse==1) {
                        if (pressure < 0.02f) {
                            keyVolume = pressure*20;
                        } else {
                            keyVolume = 1;
                        }
                    }
                    touchStartX=motionEvent.getX();
                    soundPool.play(hiFloorTomId, keyVolume,keyVolume, 0, 0,1f);
                    hftImage.setScaleX(1.06f);
                    hftImage.setScaleY(1.06f);
                    break;
                case MotionEvent.ACTION_MOVE:
                    lastTouchX = motionEvent.getX();
                    // If the user has swiped more than a certain distance, play the roll
                    if (Math.abs(touchStartX - lastTouchX) > 60 && swipeState<2) {
                        soundPool.play(hiFloorTomRollId, keyVolume, keyVolume, 0, 0, 1f);
                        swipeState=2;
                    }
                    hftImage.setScaleX(1.06f);
                    hftImage.setScaleY(1.06f);
                    break;

                case MotionEvent.ACTION_UP:
                    hftImage.setScaleX(1f);
                    hftImage.setScaleY(1f);
                    swipeState =1;
                    break;
            }
            return false;
        });
        lowFloorTomButton.setOnTouchListener((view, motionEvent) -> {
            float pressure=motionEvent.getPressure();
            switch (motionEvent.getAction() & 0xFF) {
                case MotionEvent.ACTION_DOWN:
                    if (touchResponse==1) {
                        if (pressure < 0.02f) {
                            keyVolume = pressure*20;
                        } else {
                            keyVolume = 1;
                        }
                    }
                    touchStartX=motionEvent.getX();
                    soundPool.play(lowFloorTomId, keyVolume,keyVolume, 0, 0,1f);
                    lowFloorTomImage.setScaleX(1.06f);
                    lowFloorTomImage.setScaleY(1.06f);
                    break;
                case MotionEvent.ACTION_MOVE:
                    lastTouchX = motionEvent.getX();
                    // If the user has swiped more than a certain distance, play the roll
                    if (Math.abs(touchStartX - lastTouchX) > 60 && swipeState<2) {
                        soundPool.play(lowFloorTomRollId, keyVolume, keyVolume, 0, 0, 1f);
                        swipeState=2;
                    }
                    lowFloorTomImage.setScaleX(1.06f);
                    lowFloorTomImage.setScaleY(1.06f);
                    break;
                case MotionEvent.ACTION_UP:
                    lowFloorTomImage.setScaleX(1f);
                    lowFloorTomImage.setScaleY(1f);
                    swipeState =1;
                    break;
            }
            return false;
        });
        // The chimes image reacts only to down. It first shows a blank drawable and then installs
        // a new animation drawable chosen by layout: flipped for 3, the second set for 6 and 7,
        // and the default otherwise. Each hit therefore restarts the animation from its first
        // frame.
        chimesImage.setOnTouchListener((view, motionEvent) -> {
            float pressure=motionEvent.getPressure();
            switch (motionEvent.getAction() & 0xFF) {
                case MotionEvent.ACTION_DOWN:
                    if (touchResponse==1) {
                        if (pressure < 0.02f) {
                            keyVolume = pressure*20;
                        } else {
                            keyVolume = 1;
                        }
                    }
                    soundPool.play(chimesId, keyVolume,keyVolume, 0, 0,1f);

                    chimesImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.drum_blank, getTheme()));
                    if(finalLayoutVar ==3) {
                        chimesImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.anim_chimes_flipped, getTheme()));
                    }else if(finalLayoutVar ==6 || finalLayoutVar ==7){
                        chimesImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.anim_chimes2, getTheme()));
                    }else {
                        chimesImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.anim_chimes, getTheme()));
                    }
                    // The cast requires each of those drawables to be an animation-list; any other
                    // drawable type would throw a ClassCastException here.
                    chimesAnimation=(AnimationDrawable) chimesImage.getDrawable();

                    chimesAnimation.start();

                    break;
            }
            return false;
        });

        // The snare rim pad lights its background while held, like the rimshot.
        snareRimButton.setOnTouchListener((view, motionEvent) -> {
            float pressure=motionEvent.getPressure();
            switch (motionEvent.getAction() & 0xFF) {
                case MotionEvent.ACTION_DOWN:
                    if (touchResponse==1) {
                        if (pressure < 0.02f) {
                            keyVolume = pressure*20;
                        } else {
                            keyVolume = 1;
                        }
                    }
                    soundPool.play(rimId, keyVolume,keyVolume, 0, 0,1f);
                    snareRimButton.setBackgroundResource(R.drawable.drumpad_snare_on_bkg);
                    break;
                case MotionEvent.ACTION_UP:
                    snareRimButton.setBackgroundResource(R.drawable.button_default);
                    break;
            }
            return false;
        });
        clapperButton.setOnTouchListener((view, motionEvent) -> {
            float pressure=motionEvent.getPressure();
            switch (motionEvent.getAction() & 0xFF) {
                case MotionEvent.ACTION_DOWN:
                    if (touchResponse==1) {
                        if (pressure < 0.02f) {
                            keyVolume = pressure*20;
                        } else {
                            keyVolume = 1;
                        }
                    }
                    soundPool.play(clapperId, keyVolume,keyVolume, 0, 0,1f);
                    clapperButton.setBackgroundResource(R.drawable.drumpad_snare_on_bkg);
                    break;
                case MotionEvent.ACTION_UP:
                    clapperButton.setBackgroundResource(R.drawable.button_default);
                    break;
            }
            return false;
        });
        // The cowbell swaps to its lit image and enlarges while held, then restores both on
        // release.
        cowbellButton.setOnTouchListener((view, motionEvent) -> {
            float pressure=motionEvent.getPressure();
            switch (motionEvent.getAction() & 0xFF) {
                case MotionEvent.ACTION_DOWN:
                    if (touchResponse==1) {
                        if (pressure < 0.02f) {
                            keyVolume = pressure*20;
                        } else {
                            keyVolume = 1;
                        }
                    }
                    soundPool.play(cowbellId, keyVolume,keyVolume, 0, 0,1f);
                    cowbellButton.setBackgroundResource(R.drawable.perc_cowbell_lit_01);
                    cowbellButton.setScaleX(1.06f);
                    cowbellButton.setScaleY(1.06f);
                    break;
                case MotionEvent.ACTION_UP:
                    cowbellButton.setBackgroundResource(R.drawable.perc_cowbell_01);
                    cowbellButton.setScaleX(1f);
                    cowbellButton.setScaleY(1f);
                    break;
            }
            return false;
        });

        //recording becomes available one second after start
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer runs on its own background thread, so this write happens off the main
                // thread. A failed prepare later sets the value back to 0.
                recordReady=1; //enables recording!
            }
            },1000);

        // The record button moves through states. While not ready it shows a message. With no
        // recorder it prepares one and starts it after a count-in. While recording it pauses (API
        // 24 and up) or stops (older). While paused it resumes. A press during the count-in, when
        // a recorder exists but is neither recording nor paused, does nothing.
        recordButton.setOnClickListener(new View.OnClickListener() {
            // Holds the MediaStore file descriptor between the insert and the prepare. It is
            // closed once the recorder has been prepared.
            public ParcelFileDescriptor outputFile;

            @Override
            public void onClick(View view) {

                //create the filename based on date and time
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                String dateStr = df.format(new Date());
                dateStr += new SimpleDateFormat("HHmmss", Locale.getDefault()).format(new Date());
                Log.d("DATE", "Today's date is:" + dateStr);
                // From API 29 the name is bare, because MediaStore places the file under
                // Music/myRecords. Below that it is a full path in recordDir, built only when
                // recordFiles is not null; otherwise the previous name stays.
                if (sdkVersion > Build.VERSION_CODES.P) {
                    currentSongName = "Drums_" + dateStr + ".aac";} else
                if (recordFiles != null) {
                    currentSongName = recordDir + "/Drums_" + dateStr + ".aac";
                }
                // Starting a recording sets the selection back to the first entry of the list.
                playlistIndex=0; //reset playlist index

                if (recordReady == 1) {
                    if (isRecording){
                        // Below API 24 MediaRecorder has no pause, so a second press stops the
                        // recording and any playback and tells the user that pausing is not
                        // supported.
                        if (sdkVersion < Build.VERSION_CODES.N){
                            stopRecording();
                            if(isPlaying) stopPlayback();
                            Toast.makeText(getApplicationContext(), R.string.recording_not_supported, Toast.LENGTH_LONG).show();
                        }else{
                            // isRecording goes false while paused. The next press then reaches the
                            // resume branch further down, and stopRecording recognises a paused
                            // recorder by isRecordingPaused.
                            recorder.pause();
                            isRecordingPaused = true;
                            isRecording = false;
                            recordButton.setBackgroundResource(R.drawable.ic_pause);
                            Toast.makeText(getApplicationContext(), R.string.recording_paused, Toast.LENGTH_LONG).show();}
                    } else if (recorder == null) {
                        //before start make sure we have permissions else request
                        if (!hasRecordPermissions()) {
                            requestRecordPermissions();
                        } else {
                            if (sdkVersion > Build.VERSION_CODES.P) {
                                // The MediaStore row gets the title, display name, time added in
                                // seconds, AAC type and the Music/myRecords relative path. The
                                // title starts with Drums_, which is how loadMusicLibrary later
                                // lists the row as a recording.
                                ContentValues values = new ContentValues(4);
                                values.put(MediaStore.Audio.AudioColumns.TITLE, currentSongName);
                                values.put(MediaStore.Audio.AudioColumns.DISPLAY_NAME, currentSongName);
                                values.put(MediaStore.Audio.AudioColumns.DATE_ADDED, (int) (System.currentTimeMillis() / 1000));
                                values.put(MediaStore.Audio.AudioColumns.MIME_TYPE, "audio/aac");
                                values.put(MediaStore.Audio.AudioColumns.RELATIVE_PATH, "Music/myRecords/");
                                Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                                try {
                                    outputFile = getApplicationContext().getContentResolver().openFileDescriptor(uri, "rw");
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }

                            // The audio source must be set before the output format and the format
                            // before the encoder, with prepare last. The channel, rate and
                            // bit-rate settings only have to come before prepare: here stereo at
                            // 44.1 kHz and 128 kbps.
                            recorder = new MediaRecorder();
                            recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
                            recorder.setAudioChannels(2);
                            recorder.setAudioSamplingRate(44100);
                            recorder.setAudioEncodingBitRate(128000);
                            // API 26 and up writes an MPEG-2 transport stream and older releases
                            // an MPEG-4 container; both carry AAC audio.
                            recorder.setOutputFormat(sdkVersion>=Build.VERSION_CODES.O?MediaRecorder.OutputFormat.MPEG_2_TS:MediaRecorder.OutputFormat.MPEG_4);
                            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                            if (sdkVersion > Build.VERSION_CODES.P) {
                                recorder.setOutputFile(outputFile.getFileDescriptor());
                                Log.d("FILENAME", "File Descriptor: " + outputFile.getFileDescriptor());
                            } else {
                                recorder.setOutputFile(currentSongName);
                            }
                            // prepare the recorder for us
                            try {
                                recorder.prepare();
                                // The prepared recorder holds its own copy of the descriptor.
                                if (outputFile != null) outputFile.close();
                            } catch (IOException e) {
                                // A failed prepare releases the recorder and resets recordReady to
                                // 0. This skips the start, and later presses only show the
                                // not-ready message until the activity is created again.
                                recordReady = 0;
                                recorder.release();
                                recorder = null;
                                Log.e("AudioRecording", "prepare() failed");
                            }
                            if (recorder != null && recordReady == 1) {
                                //start recording after a 3 second delay; stopRecording cancels it
                                //within that delay
                                recordStartTimer = new Timer();
                                recordStartTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        // This runs on the timer's thread, so isRecording becomes
                                        // true from there three seconds after the press.
                                        recorder.start(); // Recording is now in progress...
                                        isRecording = true;
                                    }
                                }, 3000);
                                // The icon and the toast change at once, before the recorder has
                                // actually started.
                                recordButton.setBackgroundResource(R.drawable.ic_record_focused);
                                Toast.makeText(getApplicationContext(), R.string.recording_started, Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        // Only a paused recorder resumes here. isRecording is set again, so the
                        // next press pauses it.
                        if (isRecordingPaused && sdkVersion >= Build.VERSION_CODES.N) {
                            recorder.resume();
                            recordButton.setBackgroundResource(R.drawable.ic_record_focused);
                            isRecordingPaused = false;
                            isRecording = true;
                            Toast.makeText(getApplicationContext(), R.string.recording_resumed, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.recording_notready, Toast.LENGTH_LONG).show();
                }
            }
        });

        playButton.setOnClickListener(view -> {
            hideSystemUi();
            // Without a chosen list (playlist null or empty) there is nothing to play.
            if (playlist != null && !playlist.isEmpty()) {
                menuButton.setEnabled(false);
                currentSongName = playlist.get(playlistIndex);
                startPlaying();
            } else {
                Toast.makeText(getApplicationContext(), R.string.empty_playlist, Toast.LENGTH_LONG).show();
            }
        });

        // Takes the entry at playlistIndex and calls startPlaying. That method pauses when
        // something is playing and resumes a paused player, so this one button toggles between
        // play and pause. The menu button stays disabled until playback stops or fails.
        playButton.setOnClickListener(view -> {
            if (playlist != null && !playlist.isEmpty()) {
                menuButton.setEnabled(false);
                currentSongName = playlist.get(playlistIndex);
                startPlaying();
            } else {
                Toast.makeText(getApplicationContext(), R.string.empty_playlist, Toast.LENGTH_LONG).show();
            }

        });

        // Resets both playlist icons and calls stopAll, which ends playback and recording and
        // forgets the chosen list.
        stopButton.setOnClickListener((view) -> {
            //reset playlist icons
            playlistButton.setBackgroundResource(R.drawable.ic_playlist);
            webPlaylistButton.setBackgroundResource(R.drawable.ic_webplaylist);

            hideSystemUi();
            stopAll();

        });
        // Only the flag changes here. The new loop setting takes effect when startPlaying next
        // builds a player, because looping and the completion listener are applied only at that
        // point.
        loopButton.setOnClickListener((view) -> {
            hideSystemUi();
            if (looping){
                looping = false;
                Toast.makeText(getApplicationContext(), R.string.looping_off, Toast.LENGTH_SHORT).show();
                loopButton.setBackgroundResource(R.drawable.ic_loop);
            } else {
                looping = true;
                Toast.makeText(getApplicationContext(), R.string.looping_on, Toast.LENGTH_SHORT).show();
                loopButton.setBackgroundResource( R.drawable.ic_loop_focused);
            }
        });
        // Works only while playing. It stops the player, steps back with wrap-around (at index 0
        // of a 3-entry list it goes to 2), refreshes the MediaStore id for library and record
        // lists, and restarts playback after one second.
        skipPrevButton.setOnClickListener((view) -> {
            int index;
            if(isPlaying){
                stopPlayback();
                if (playlist != null && playlist.size() > 0) {
                    index = playlistIndex;
                    if (index == 0){ index = playlist.size(); }
                    index--;
                    playlistIndex = index;
                    currentSongName = playlist.get(index);
                    if (musicLibrary) {
                        // indexOf returns the first match, so two entries with the same name both
                        // map to the id of the first one.
                        currentSongIndex = musicList.indexOf(currentSongName);
                        currentSongId = musicIds.get(currentSongIndex);
                    } else if (isMyRecords) {
                        currentSongIndex = recordNames.indexOf(currentSongName);
                        currentSongId = recordIds.get(currentSongIndex);
                    }
                    // The handler is bound to the main thread, so startPlaying runs there after
                    // the 1000 ms delay.
                    Handler handler = new Handler();
                    handler.postDelayed(this::startPlaying, 1000);
                }
            }
        });

        // Steps forward and wraps to 0 after the last entry, so index 2 of a 3-entry list becomes
        // 0. The rest works like the previous button.
        skipNextButton.setOnClickListener((view) -> {
            int index;
            if(isPlaying){
                stopPlayback();
                if (playlist != null && playlist.size() > 0) {
                    if (playlistIndex < playlist.size() - 1) {
                        index = playlistIndex + 1;
                    } else {
                        index = 0;
                    }
                    playlistIndex = index;
                    currentSongName = playlist.get(index);
                    if (musicLibrary) {
                        currentSongIndex = musicList.indexOf(currentSongName);
                        currentSongId = musicIds.get(currentSongIndex);
                    } else if (isMyRecords) {
                        currentSongIndex = recordNames.indexOf(currentSongName);
                        currentSongId = recordIds.get(currentSongIndex);
                    }
                    Handler handler = new Handler();
                    handler.postDelayed(this::startPlaying, 1000);
                }
            }
        });
    } // END ON CREATE

    /**
     * Sets every raw id to the studio kit. This is the starting kit, and the studio menu choice
     * calls this method again; loadSounds has to follow for the change to be heard.
     */
    public void setStudioKitResources(){
        kick1Raw=R.raw.std_stu_kick1;
        kick2Raw=R.raw.std_stu_kick2;
        snare1Raw=R.raw.stu_snare1;
        snare2Raw=R.raw.stu_snare2;
        rimshotRaw=R.raw.stu_rimshot;
        closedHatRaw=R.raw.common_closedhat;
        rimRaw=R.raw.common_rim;
        snareRollRaw=R.raw.common_snareroll;
        hiTomRaw=R.raw.std_stu_hitom;
        hiTomRollRaw=R.raw.std_stu_hitomroll;
        himidTomRaw=R.raw.std_stu_himidtom;
        himidTomRollRaw=R.raw.std_stu_himidtomroll;
        midTomRaw=R.raw.std_stu_midtom;
        midTomRollRaw=R.raw.std_stu_midtomroll;
        hiFloorTomRaw=R.raw.std_stu_hifloortom;
        hiFloorTomRollRaw=R.raw.std_stu_hifloortomroll;
        lowFloorTomRaw=R.raw.std_stu_lowfloortom;
        lowFloorTomRollRaw=R.raw.std_stu_lowfloortomroll;
        openHatRaw=R.raw.common_openhat;
        hatPedalRaw=R.raw.common_hatpedal;
        crashA1Raw=R.raw.common_crash_a1;
        crashA1TipRaw=R.raw.common_crash_a1_tip;
        crashBRaw=R.raw.common_crash_b;
        crashBBellRaw=R.raw.common_crash_b_bell;
        revCymbalRaw=R.raw.common_revcymbal;
        rideBellRaw=R.raw.common_ridebell1;
        rideCrashRaw=R.raw.common_ridecrash1;
        rideTipRaw=R.raw.common_ridetip;
        rideSizzlerRaw=R.raw.common_ridesizzler6rivets1;
        splashRaw=R.raw.common_splash;
        chinaRaw=R.raw.common_china;
        chinaBellRaw=R.raw.common_chinabell;
        chimesRaw=R.raw.common_chimes;
        clapperRaw=R.raw.common_clapper;
        cowbellRaw=R.raw.common_cowbell;
        stickRaw=R.raw.common_stick;

    }

    /**
     * Builds the volume dialog each time it opens. The media slider is wired only while something
     * is playing, and then the stored media level is applied to the player again. The pad slider
     * always restores the stored pad level. Slider changes are handled by listener objects that
     * receive this activity.
     */
    public void showVolumeDialog(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.volumedialog, (ViewGroup) findViewById(R.id.layout_seekbar));
        builder.setTitle("Volume Control");
        builder.setView(layout);
        layout.setAlpha(0.6f);

        //media volume seekbar
        mediaSeekBar = layout.findViewById(R.id.media_seekBar);
        //get the current media and set the seekbar to that level
        if (isPlaying) {
            // A progress of 0 counts as never set, so the player keeps its current volume and the
            // slider keeps its default position.
            if(mediaVolumeProgress!= 0) {
                mediaSeekBar.setProgress(mediaVolumeProgress);
                mediaVolume = (mediaVolumeProgress / 100f);
                mediaPlayer.setVolume(mediaVolume, mediaVolume);
            }

            mediaSeekBar.setOnSeekBarChangeListener(new MediaVolumeSeekListener(this));
        }

        //keyboard volume seekbar
        keyboardSeekBar = layout.findViewById(R.id.keyboard_seekBar);
        //restore the stored keyboard volume

        if(keyVolumeProgress!= 0) {
            // Restores the pad level from the stored progress, so 40 gives a keyVolume of 0.4.
            keyboardSeekBar.setProgress(keyVolumeProgress);
            keyVolume = (keyVolumeProgress / 100f);
        }
        keyboardSeekBar.setOnSeekBarChangeListener(new KeyVolumeSeekListener(this));


        builder.setPositiveButton("OK", (dialogInterface, i) -> dialogInterface.dismiss()).create();

        // Create and show the dialog
        builder.create().show();
        hideSystemUi();
    }

    // Load kit sound resources used for performance
    public void loadSounds() {
        // Each load returns an id at once while decoding continues in the background, so a pad hit
        // right after a kit change may be silent until its sample is ready. The priority argument
        // is passed as 1, the value SoundPool asks for.
        kick1Id=soundPool.load(getApplicationContext(), kick1Raw,1);
        kick2Id=soundPool.load(getApplicationContext(), kick2Raw,1);
        snare1Id=soundPool.load(getApplicationContext(), snare1Raw,1);
        snare2Id=soundPool.load(getApplicationContext(), snare2Raw,1);
        rimshotId=soundPool.load(getApplicationContext(), rimshotRaw,1);
        snareRollId=soundPool.load(getApplicationContext(), snareRollRaw,1);
        rimId=soundPool.load(getApplicationContext(), rimRaw,1);
        hiTomId=soundPool.load(getApplicationContext(), hiTomRaw,1);
        hiTomRollId=soundPool.load(getApplicationContext(), hiTomRollRaw,1);
        himidTomId=soundPool.load(getApplicationContext(), himidTomRaw,1);
        himidTomRollId=soundPool.load(getApplicationContext(), himidTomRollRaw,1);
        midTomId=soundPool.load(getApplicationContext(), midTomRaw,1);
        midTomRollId=soundPool.load(getApplicationContext(), midTomRollRaw,1);
        hiFloorTomId=soundPool.load(getApplicationContext(), hiFloorTomRaw,1);
        hiFloorTomRollId=soundPool.load(getApplicationContext(), hiFloorTomRollRaw,1);
        lowFloorTomId=soundPool.load(getApplicationContext(), lowFloorTomRaw,1);
        lowFloorTomRollId=soundPool.load(getApplicationContext(), lowFloorTomRollRaw,1);
        closedHatId=soundPool.load(getApplicationContext(), closedHatRaw,1);
        openHatId=soundPool.load(getApplicationContext(), openHatRaw,1);
        hatPedalId=soundPool.load(getApplicationContext(), hatPedalRaw,1);
        crashA1Id=soundPool.load(getApplicationContext(), crashA1Raw,1);
        crashA1TipId=soundPool.load(getApplicationContext(), crashA1TipRaw,1);
        revCymbalId=soundPool.load(getApplicationContext(), revCymbalRaw,1);
        crashBId=soundPool.load(getApplicationContext(), crashBRaw,1);
        crashBBellId=soundPool.load(getApplicationContext(), crashBBellRaw,1);
        rideBellId=soundPool.load(getApplicationContext(), rideBellRaw,1);
        rideTipId=soundPool.load(getApplicationContext(), rideTipRaw,1);
        rideCrashId=soundPool.load(getApplicationContext(), rideCrashRaw,1);
        rideSizzlerId=soundPool.load(getApplicationContext(), rideSizzlerRaw,1);
        splashId=soundPool.load(getApplicationContext(), splashRaw,1);
        chinaId=soundPool.load(getApplicationContext(), chinaRaw,1);
        chinaBellId=soundPool.load(getApplicationContext(), chinaBellRaw,1);
        stickId=soundPool.load(getApplicationContext(), stickRaw,1);
        chimesId=soundPool.load(getApplicationContext(), chimesRaw,1);
        clapperId=soundPool.load(getApplicationContext(), clapperRaw,1);
        cowbellId=soundPool.load(getApplicationContext(), cowbellRaw,1);
    }

    /**
     * Advances after a track completes. It releases the finished player, moves playlistIndex
     * forward with wrap-around (in a 5-entry list, index 4 goes to 5 and then back to 0),
     * refreshes the MediaStore id for library and record lists, and starts the new entry.
     */
    public final void playNext() {
        System.out.println("Start of PlayNext Method" );

        // The old player is stopped and released before it is dropped. Its playing state is cleared
        // so startPlaying() takes the start branch.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            playbackPosition=0;
            isPlaying=false;
        }

        playlistIndex++;
        System.out.println("Playing Complete!");
        System.out.println("Playing Next Song");
        Log.i("NextPlay", "About to Play Next Song");
        Log.d("LIndex", "LastIndex: " + playlistIndex + "  ");

        if (playlistIndex == playlist.size()) {
            playlistIndex=0;
        }
        currentSongName = playlist.get(playlistIndex);


        if (musicLibrary) {
            currentSongIndex=musicList.indexOf(currentSongName);
            currentSongId=musicIds.get(currentSongIndex);
        } else if (isMyRecords) {
            currentSongIndex=recordNames.indexOf(currentSongName);
            currentSongId=recordIds.get(currentSongIndex);
        }

        startPlaying();
    }

    /**
     * Shows an interstitial only when the SDK reports that ads are enabled; otherwise it only
     * logs.
     */
    public void showInterstitialAd() {
        String msgtext="Interstitial Ad not enabled";
        if(ApptuttiSDK.getInstance().isAdsEnabled()) {
            ApptuttiSDK.getInstance().interstitialAd();
            msgtext="Loaded Interstitial ad";
        }
        Log.d("ATSDKADS", msgtext);
    }

    /**
     * Toggles play and pause on the shared player. When playing, it pauses and keeps the player
     * and its position. Otherwise it replaces a finished player and prepares a fresh one from the
     * chosen source, or resumes a paused one at its saved position. It then lights the source's
     * icon and shows the now playing text.
     */
    public final void startPlaying() {
        System.out.println("Start of StartPlaying Method");
        System.out.println("Next Song: " + currentSongName);
        Log.d("CURRENTSONG", "Current song is: " + currentSongName);
        if (currentSongName != null) {
            audioSeekBar.setEnabled(true);

            // The source is chosen by which list object playlist is, not by its contents.
            // Recordings below API 29 become a file path, drum loops a raw resource URI, and web
            // entries a stream address.
            if (playlist == recordFileNames) {
                currentSongPath = recordDir + "/" + currentSongName;
            } else if (playlist == drumLoopList) {
                // Raw resource names are lowercase, so Ballad_01 becomes the resource path ending
                // in raw/ballad_01.
                String track = currentSongName.toLowerCase();
                Log.d("CURRENTSONG", "Current Track is: " + track);
                currentSongPath = "android.resource://" + getPackageName() + "/raw/" + track;
            } else if (isWebSource) {
                // Below API 28 the stream address uses plain http with a different path; from API
                // 28 it uses https.
                if (sdkVersion < Build.VERSION_CODES.P){
                currentSongPath = "http://rhythms.example/audio/rhythm_samples/" + currentSongName + ".aac";
                } else{
                currentSongPath = "https://rhythms.example/soundsamples/rhythm_samples/" + currentSongName + ".aac";
                }

            }
            // While playing, a press pauses and saves the position. pausedByUser keeps the player
            // alive for the resume branch.
            if (isPlaying) {
                isPlaying = false;
                mediaPlayer.pause();
                pausedByUser=true;
                playbackPosition = mediaPlayer.getCurrentPosition();
                Toast.makeText(getApplicationContext(), "Paused Playing", Toast.LENGTH_LONG).show();
                playButton.setBackgroundResource(R.drawable.ic_pause_focused);
            } else {
                // Loop cannot be toggled while a track is being set up or is playing; stopPlayback
                // enables it again.
                loopButton.setEnabled(false);
                // A player that is finished is reset and released, and a fresh one is built. A
                // player paused by the user is kept, so the resume branch below carries on from
                // the old position.
                if (mediaPlayer != null && !pausedByUser) {
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                // Only a missing player (never made, finished, or dropped after an error) takes
                // the fresh-start path; a paused one goes to the resume branch.
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setVolume(mediaVolume,mediaVolume);
                    // setLooping is called only when looping is true, because a new player does
                    // not loop by default.
                    if (looping) {
                        mediaPlayer.setLooping(true);
                    }
                    try {
                        // Library and record entries from MediaStore are opened through content
                        // URIs built from currentSongId; every other source uses currentSongPath.
                        if (playlist != recordFileNames && playlist != drumLoopList && !isWebSource) {
                            if (musicLibrary || isMyRecords) {
                                Uri contentUri = ContentUris.withAppendedId(
                                        android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, currentSongId);
                                try {
                                    mediaPlayer.setDataSource(getApplicationContext(), contentUri);
                                } catch (Exception e) {
                                    Log.e("MUSIC SERVICE", "Error setting data source", e);
                                }
                            }
                        } else {
                            mediaPlayer.setDataSource(getApplicationContext(), Uri.parse(currentSongPath));
                        }
                        // Runs when preparation finishes. It starts playback, seeks to 0, reads
                        // the duration, wires the seek bar, and starts the progress thread if the
                        // position is before the end.
                        mediaPlayer.setOnPreparedListener(mp -> {
                            mp.start();
                            if (mp.isPlaying()) {
                                isPlaying = true;
                                mp.seekTo(0);
                                playbackPosition = mp.getCurrentPosition();
                                duration = mp.getDuration();
                                setupSeekBar();
                                if (playbackPosition<duration) {
                                    startProgressUpdates();
                                }
                                Toast.makeText(getApplicationContext(), "Started Playing!", Toast.LENGTH_LONG).show();
                            }
                        });

                        // Any error releases the player and puts the transport back into its
                        // stopped look. Only the IO and timed-out codes get their own message.
                        // Returning true marks the error as handled, so no completion callback
                        // follows it.
                        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                switch (extra) {
                                    case MediaPlayer.MEDIA_ERROR_IO:
                                        Toast.makeText(getApplicationContext(), "Media Server Error!", Toast.LENGTH_LONG).show();
                                        break;
                                    case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                                        Toast.makeText(getApplicationContext(), "Media Server Timed Out. Try Again Later!", Toast.LENGTH_LONG).show();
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

                        // Shows a buffering message only for web streams. Returning true marks the
                        // info as handled.
                        mediaPlayer.setOnInfoListener((mp, what, extra) -> {
                            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                                if (playlist == webList) {
                                    Toast.makeText(getApplicationContext(), "Buffering Web Streaming Audio", Toast.LENGTH_LONG).show();
                                }
                            }
                            return true;
                        });

                        // Preparation goes on in the background, and the prepared listener above
                        // starts playback.
                        mediaPlayer.prepareAsync();
                    } catch (Exception e) {
                        Log.e("Playing", "Media Player onPrepared failed");
                    }

                    if (mediaPlayer.isPlaying()) {
                        playButton.setBackgroundResource(R.drawable.ic_play_focused);
                        String nowPlaying = "  Now Playing:  " + currentSongName;
                        nowPlayingLabel.setText(nowPlaying);
                    }


                    if (!looping) {
                        if (!looping) {
                            // Without looping, completion stops at the last entry or moves on with
                            // playNext. With looping this listener is never set, and the same
                            // track repeats.
                            mediaPlayer.setOnCompletionListener(mediaPlayer -> {
                                if (playlistIndex == playlist.size() - 1) {
                                    Log.i("Completion Listener", " Completion Listener: End of Playlist");
                                    stopPlayback();
                                } else {
                                playNext();}
                            });
                        }
                    }
                } else {
                        // The resume path restarts the kept player at playbackPosition and reuses
                        // the duration read when the player was first prepared.
                        isPlaying = true;
                        pausedByUser = false;
                        mediaPlayer.seekTo(playbackPosition);
                        mediaPlayer.start();
                        audioSeekBar.setMax(duration);
                        audioSeekBar.setOnSeekBarChangeListener(new DrumsSeekBarListener(this));
                        if (playbackPosition<duration) {
                        startProgressUpdates();
                        }
                        Toast.makeText(getApplicationContext(), "Resumed Playing", Toast.LENGTH_LONG).show();
                        playButton.setBackgroundResource(R.drawable.ic_play_focused);
                }
                if (playlistSource==webList) {
                    webPlaylistButton.setBackgroundResource(R.drawable.ic_webplaylist_focused);
                    playlistButton.setBackgroundResource(R.drawable.ic_playlist);
                } else {
                    playlistButton.setBackgroundResource(R.drawable.ic_playlist_focused);
                    webPlaylistButton.setBackgroundResource(R.drawable.ic_webplaylist);
                }
                playButton.setBackgroundResource(R.drawable.ic_play_focused);
                nowPlayingText = "  Now Playing:  " + currentSongName;
                nowPlayingLabel.setText(nowPlayingText);
            }
        } else {
            // Reached when no entry has been chosen.
            Toast.makeText(getApplicationContext(), "No recorder assets files found", Toast.LENGTH_LONG).show();
        }

    }
    
    /**
     * Ends playback and recording and clears every source flag, so the next play needs a new menu
     * choice. The stop button, every source menu, onStop and onDestroy call it.
     */
    public void stopAll() {
        stopPlayback();
        stopRecording();
        isWebSource =false;
        isMyRecords=false;
        musicLibrary=false;
        musicLoaded=false;
        drumLoopsLoaded=false;
        currentSongName=null;
        // With playlist null, skip does nothing and play shows the empty
        // playlist message until a source menu assigns a list again.
        playlist=null;
        playlistIndex=0;
    }


    /**
     * Stops a playing or user-paused player without releasing it; startPlaying releases it on the
     * next fresh start. A 0 progress message resets the seek bar and the elapsed label, and the
     * transport buttons are enabled again.
     */
    public void stopPlayback() {
        // A player paused by the user counts as playing here, so the stop branch below runs for it
        // too.
        if (pausedByUser) {
            isPlaying = true;
            pausedByUser = false;
        }
        if (mediaPlayer != null) {
            if (isPlaying) {
                mediaPlayer.stop();
                playbackPosition = 0;
                isPlaying=false;
                if (mediaPlayer != null) {
                    Message message = new Message();
                    message.what = 0;
                    progressHandler.sendMessage(message);
                }
                recordButton.setEnabled(true);
                audioSeekBar.setEnabled(false);
                loopButton.setEnabled(true);
                playButton.setEnabled(true);
                menuButton.setEnabled(true);
                playButton.setBackgroundResource(R.drawable.ic_play);
                Toast.makeText(getApplicationContext(), "Playing Stopped", Toast.LENGTH_SHORT).show();
             }
        }
    }

  /**
   * Stops and releases a running or paused recorder and refreshes the recordings list, or cancels
   * a recorder still in its count-in. Nothing happens when no recorder exists.
   */
  public void stopRecording() {
      if (sdkVersion >= Build.VERSION_CODES.N) {
          // A paused recorder is marked as recording so the stop branch below handles it as well.
          if (isRecordingPaused) {
              recordButton.setBackgroundResource(R.drawable.ic_record_focused);
              isRecordingPaused = false;
              isRecording = true;
          }
      }

        // stop recording and free up resources
        if (recorder != null) {
            if (isRecording) {
                recorder.stop();
                recorder.release();
                recorder = null;
                isRecording = false;
                recordButton.setBackgroundResource(R.drawable.ic_record);
                Toast.makeText(getApplicationContext(), "Recording Stopped", Toast.LENGTH_LONG).show();
                // The directory is listed again so the new recording is included, and its names
                // replace the list instead of being appended to it.
                recordFiles = recordDir.listFiles();
                recordFileNames.clear();
                if (recordFiles != null) {
                    if (recordFiles.length>0) {
                        // Copied in reverse, so a listing a, b, c becomes c, b, a.
                        for (int i = 0; i <= recordFiles.length - 1; i++) { //adding files in descending order for playlist order
                            String item = recordFiles[recordFiles.length - 1 - i].getName();
                            recordFileNames.add(item);
                            System.out.println("Index: " + i + " - Item: " + item);
                            if (recordFiles.length - 1 == 0) break;
                        }
                    }
                }
                recordButton.setEnabled(true);
                audioSeekBar.setEnabled(false);
                loopButton.setEnabled(true);
                playButton.setEnabled(true);
                playButton.setBackgroundResource(R.drawable.ic_play);
                Toast.makeText(getApplicationContext(), "Recording Stopped", Toast.LENGTH_SHORT).show();
            } else {
                // Still in the 3 s count-in: the recorder was prepared but never started.
                if (recordStartTimer != null) recordStartTimer.cancel();
                recorder.release();
                recorder = null;
                recordButton.setBackgroundResource(R.drawable.ic_record);
            }
        }
    }
    
    /**
     * Frees every loaded sample before a kit change or in onDestroy. The id fields point at
     * nothing until loadSounds assigns new ones.
     */
    public void unloadSounds(){
        soundPool.unload(kick1Id);
        soundPool.unload(kick2Id);
        soundPool.unload(snare1Id);
        soundPool.unload(snare2Id);
        soundPool.unload(rimshotId);
        soundPool.unload(snareRollId);
        soundPool.unload(rimId);
        soundPool.unload(hiTomId);
        soundPool.unload(hiTomRollId);
        soundPool.unload(himidTomId);
        soundPool.unload(himidTomRollId);
        soundPool.unload(midTomId);
        soundPool.unload(midTomRollId);
        soundPool.unload(hiFloorTomId);
        soundPool.unload(hiFloorTomRollId);
        soundPool.unload(lowFloorTomId);
        soundPool.unload(lowFloorTomRollId);
        soundPool.unload(closedHatId);
        soundPool.unload(openHatId);
        soundPool.unload(hatPedalId);
        soundPool.unload(crashA1Id);
        soundPool.unload(crashA1TipId);
        soundPool.unload(revCymbalId);
        soundPool.unload(crashBId);
        soundPool.unload(crashBBellId);
        soundPool.unload(rideBellId);
        soundPool.unload(rideTipId);
        soundPool.unload(rideCrashId);
        soundPool.unload(rideSizzlerId);
        soundPool.unload(splashId);
        soundPool.unload(chinaId);
        soundPool.unload(chinaBellId);
        soundPool.unload(stickId);
        soundPool.unload(chimesId);
        soundPool.unload(revCymbalId);
        soundPool.unload(clapperId);
        soundPool.unload(cowbellId);
    }

    /**
     * Sets the seek bar's range to the track length in milliseconds, so progress values from the
     * poller map straight onto it.
     */
    public void setupSeekBar() {
        audioSeekBar.setMax(duration);
        audioSeekBar.setOnSeekBarChangeListener(new DrumsSeekBarListener(this));
    }

    /**
     * Starts a background poller when the player is running; otherwise it posts 0 once to reset
     * the display. Each call starts a new thread, and each thread ends when the player is dropped
     * or isPlaying turns false.
     */
    public final void startProgressUpdates() {
        if (mediaPlayer != null && isPlaying) {
            new Thread(() -> {
                while (mediaPlayer != null && isPlaying) {
                    Message message = new Message();
                    // The main thread may drop the player at any time, so it is read once per pass.
                    MediaPlayer player = mediaPlayer;
                    try {
                        // Within 50 ms of the end the position is not read for one pass and 0 is
                        // posted instead. With a 180000 ms track, any playbackPosition above 179950
                        // resets the bar to 0:00 rather than showing the last few milliseconds.
                        if (player != null && playbackPosition <= (duration - 50)) {
                            playbackPosition = player.getCurrentPosition();
                            message.what = playbackPosition;
                        } else {
                            message.what = 0;
                            // A looping track starts again, so the next pass reads its position.
                            playbackPosition = 0;
                        }
                        // The 200 ms sleep sets the refresh rate at five updates a second.
                        progressHandler.sendMessage(message);
                        Thread.sleep(200);
                    } catch (InterruptedException | IllegalStateException e) {
                        message.what = 0;
                        progressHandler.sendMessage(message);
                        Log.e("Playing", "getCurrentPosition() failed");
                    }
                }
            }).start();
        } else {
            Message message = new Message();
            message.what = 0;
            progressHandler.sendMessage(message);
        }
    }

    /**
     * Formats milliseconds as minutes and zero-padded seconds. 65000 gives 1:05, and 3600000 gives
     * 60:00 because hours are not split out.
     */
    public static String formatTime(DrumsActivity playerActivity, int milliseconds) {
        int seconds = milliseconds / 1000;
        int minutes = seconds / 60;
        seconds = seconds % 60;
        String timeString = minutes + ":";
        if (seconds < 10) {
            timeString += "0";
        }
        timeString += seconds;
        return timeString;
    }

    // runs the base activity's back handling on the given activity
    public static void dispatchBackPressed(DrumsActivity activity) {
        activity.getOnBackPressedDispatcher().onBackPressed();
    }

    /**
     * Asks the SDK to show its more-games screen.
     */
    public void moreGames(View view) {
        ApptuttiSDK.getInstance().moreGame();
    }

    /**
     * Dismisses any open popup and forgets it before the base class pauses.
     */
    @Override
    public void onPause() {
        if (popupMenu != null) {
            popupMenu.dismiss();
        }
        popupMenu = null;
        hideSystemUi();
        super.onPause();
        ApptuttiSDK.getInstance().onPause();
    }

    /**
     * Unregisters the network callback only if one was registered (API 24 and up). It then frees
     * every sample and the pool and stops playback and recording before the base class and the SDK
     * tear down.
     */
    @Override
    public void onDestroy() {
        if (networkCallback != null) getSystemService(ConnectivityManager.class).unregisterNetworkCallback(networkCallback);
        unloadSounds();
        soundPool.release();
        soundPool = null;
        stopAll();
        super.onDestroy();
        ApptuttiSDK.getInstance().onDestroy();
    }

    /**
     * Back first stops playback and recording. Without confirmation it hands the exit to the SDK
     * if the SDK supports it, or shows a yes/no dialog. Yes sets exitConfirmed and runs this
     * method again, which then closes the task.
     */
    @Override
    public void onBackPressed() {
        // Playback and recording (one still in its 3 s count-in too) are stopped before any exit
        // prompt. A cancelled exit still leaves both stopped.
        if (isPlaying && recorder != null) {
            stopPlayback();
            stopRecording();
        } else if (recorder != null) {
            stopRecording();
        } else if (isPlaying) {
            stopPlayback();
        }
        ApptuttiSDK.getInstance().onBackPressed();
        if(!exitConfirmed) {
            if(ApptuttiSDK.getInstance().isSupport("exit")) {
                ApptuttiSDK.getInstance().exit();
            } else {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                String message = getString(R.string.quitapp_message);
                String buttonOK = getString(R.string.yes);
                String buttonCANCEL = getString(R.string.no);
                builder.setTitle(R.string.quitapp_title);
                builder.setMessage(message);
                builder.setCancelable(false);
                // The dialog cannot be dismissed by tapping outside, so the user must answer with
                // yes or no.
                builder.setPositiveButton(buttonOK, (dialog, which) -> {
                    exitConfirmed = true;
                    onBackPressed();
                    DrumsActivity.dispatchBackPressed(DrumsActivity.this);
                });
                builder.setNegativeButton(buttonCANCEL, new QuitCancelListener(this));
                builder.create().show();
            }
        }
        else{
            // close activity
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // Before API 21 finishAffinity closes this task's activities. From API 21
                // finishAndRemoveTask also removes the task from the recents list.
                finishAffinity();
            }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAndRemoveTask();
            }
        }
    }
    
    /**
     * This and the following overrides call the base class first and then forward the same event
     * to the SDK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ApptuttiSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ApptuttiSDK.getInstance().onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ApptuttiSDK.getInstance().onConfigurationChanged(newConfig);
    }
    
    /**
     * Immersive mode is applied again before the screen comes back.
     */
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

    @Override
    public void onStart() {
        hideSystemUi();
        super.onStart();
        ApptuttiSDK.getInstance().onStart();
    }

    /**
     * Leaving the screen ends playback and recording and forgets the chosen list, so nothing keeps
     * playing in the background.
     */
    @Override
    public void onStop() {
        stopAll();
        super.onStop();
        ApptuttiSDK.getInstance().onStop();
    }

    /**
     * Handles the touch toggle. On restores pressure-sensitive pad volume; off leaves keyVolume at
     * its current value for every hit.
     */
    public void onTouchButtonClicked(View view) {
        boolean on = ((ToggleButton) view).isChecked();
        String message;
        if (on) {
            touchResponse=1;
            touchToggle.setBackgroundResource(R.drawable.ic_touch_focused);
            Toast.makeText(this, R.string.touchOn, Toast.LENGTH_SHORT).show();
            message= "Touch "+"Response = "+touchResponse;
        } else {
            touchToggle.setBackgroundResource(R.drawable.ic_touch);
            touchResponse=0;
            message= "Touch "+"Response = "+touchResponse;
        }
        Log.d("Sus", message);
        hideSystemUi();

    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.layout_volume_control, menu);
        return true;
    }
    
    /**
     * Swaps kits by the group id set in setDrumkits: 0 standard, 1 studio, and 2 to 7 the power,
     * electronic, hit, jazz, brush and analog kits, which load only when hasNetwork is true. Each
     * swap unloads the old samples, sets every raw id and reloads. Without a network the extra
     * kits show a message and keep the current kit. An interstitial is offered after every choice,
     * and false is returned.
     */
    public boolean onDrumKitSelected(MenuItem item) {
        if (item.getGroupId()==0){
            unloadSounds();
            // The standard kit differs from the studio kit only in its two snares and its rimshot.
            kick1Raw=R.raw.std_stu_kick1;
            kick2Raw=R.raw.std_stu_kick2;
            snare1Raw=R.raw.std_snare1;
            snare2Raw=R.raw.std_snare2;
            rimshotRaw=R.raw.std_rimshot;
            rimRaw=R.raw.common_rim;
            snareRollRaw=R.raw.common_snareroll;
            hiTomRaw=R.raw.std_stu_hitom;
            hiTomRollRaw=R.raw.std_stu_hitomroll;
            himidTomRaw=R.raw.std_stu_himidtom;
            himidTomRollRaw=R.raw.std_stu_himidtomroll;
            midTomRaw=R.raw.std_stu_midtom;
            midTomRollRaw=R.raw.std_stu_midtomroll;
            hiFloorTomRaw=R.raw.std_stu_hifloortom;
            hiFloorTomRollRaw=R.raw.std_stu_hifloortomroll;
            lowFloorTomRaw=R.raw.std_stu_lowfloortom;
            lowFloorTomRollRaw=R.raw.std_stu_lowfloortomroll;
            closedHatRaw=R.raw.common_closedhat;
            openHatRaw=R.raw.common_openhat;
            hatPedalRaw=R.raw.common_hatpedal;
            crashA1Raw=R.raw.common_crash_a1;
            crashA1TipRaw=R.raw.common_crash_a1_tip;
            crashBRaw=R.raw.common_crash_b;
            crashBBellRaw=R.raw.common_crash_b_bell;
            revCymbalRaw=R.raw.common_revcymbal;
            rideBellRaw=R.raw.common_ridebell1;
            rideCrashRaw=R.raw.common_ridecrash1;
            rideTipRaw=R.raw.common_ridetip;
            rideSizzlerRaw=R.raw.common_ridesizzler6rivets1;
            splashRaw=R.raw.common_splash;
            chinaRaw=R.raw.common_china;
            chinaBellRaw=R.raw.common_chinabell;
            chimesRaw=R.raw.common_chimes;
            clapperRaw=R.raw.common_clapper;
            cowbellRaw=R.raw.common_cowbell;
            stickRaw=R.raw.common_stick;
            loadSounds();
            Toast.makeText(this, R.string.standardkit_loaded, Toast.LENGTH_SHORT).show();
        } else if (item.getGroupId()==1) {
            unloadSounds();
            setStudioKitResources();
            loadSounds();
            Toast.makeText(this, R.string.studiokit_loaded, Toast.LENGTH_SHORT).show();
        } else if (hasNetwork){
                if (item.getGroupId() == 2) {
                    if (hasNetwork) {
                        unloadSounds();
                        // Power kit: its own kicks, snares, rimshot and toms, while the rim, roll,
                        // hats and cymbals stay the common samples.
                        kick1Raw = R.raw.pow_kick1;
                        kick2Raw = R.raw.pow_kick2;
                        snare1Raw = R.raw.pow_snare1;
                        snare2Raw = R.raw.pow_snare2;
                        rimshotRaw = R.raw.pow_rimshot1;
                        rimRaw = R.raw.common_rim;
                        snareRollRaw = R.raw.common_snareroll;
                        hiTomRaw = R.raw.pow_hitom;
                        hiTomRollRaw = R.raw.pow_hitomroll;
                        himidTomRaw = R.raw.pow_himidtom;
                        himidTomRollRaw = R.raw.pow_himidtomroll;
                        midTomRaw = R.raw.pow_midtom;
                        midTomRollRaw = R.raw.pow_midtomroll;
                        hiFloorTomRaw = R.raw.pow_hifloortom;
                        hiFloorTomRollRaw = R.raw.pow_hifloortomroll;
                        lowFloorTomRaw = R.raw.pow_lowfloortom;
                        lowFloorTomRollRaw = R.raw.pow_lowfloortomroll;
                        closedHatRaw = R.raw.common_closedhat;
                        openHatRaw = R.raw.common_openhat;
                        hatPedalRaw = R.raw.common_hatpedal;
                        crashA1Raw = R.raw.common_crash_a1;
                        crashA1TipRaw = R.raw.common_crash_a1_tip;
                        crashBRaw = R.raw.common_crash_b;
                        crashBBellRaw = R.raw.common_crash_b_bell;
                        revCymbalRaw = R.raw.common_revcymbal;
                        rideBellRaw = R.raw.common_ridebell1;
                        rideCrashRaw = R.raw.common_ridecrash1;
                        rideTipRaw = R.raw.common_ridetip;
                        rideSizzlerRaw = R.raw.common_ridesizzler6rivets1;
                        splashRaw = R.raw.common_splash;
                        chinaRaw = R.raw.common_china;
                        chinaBellRaw = R.raw.common_chinabell;
                        chimesRaw = R.raw.common_chimes;
                        clapperRaw = R.raw.common_clapper;
                        cowbellRaw = R.raw.common_cowbell;
                        stickRaw = R.raw.common_stick;
                        loadSounds();
                        Toast.makeText(this, R.string.powerkit_loaded, Toast.LENGTH_SHORT).show();
                    }
                } else if (item.getGroupId() == 3) {
                    if (hasNetwork) {
                        unloadSounds();
                        // Electronic kit: same pattern, with its own kicks, snares, rimshot and
                        // toms.
                        kick1Raw = R.raw.el_kick1;
                        kick2Raw = R.raw.el_kick2;
                        snare1Raw = R.raw.el_snare1;
                        snare2Raw = R.raw.el_snare2;
                        rimshotRaw = R.raw.el_rimshot;
                        rimRaw = R.raw.common_rim;
                        snareRollRaw = R.raw.common_snareroll;
                        hiTomRaw = R.raw.el_hitom;
                        hiTomRollRaw = R.raw.el_hitomroll;
                        himidTomRaw = R.raw.el_himidtom;
                        himidTomRollRaw = R.raw.el_himidtomroll;
                        midTomRaw = R.raw.el_midtom;
                        midTomRollRaw = R.raw.el_midtomroll;
                        hiFloorTomRaw = R.raw.el_hifloortom;
                        hiFloorTomRollRaw = R.raw.el_hifloortomroll;
                        lowFloorTomRaw = R.raw.el_lowfloortom;
                        lowFloorTomRollRaw = R.raw.el_lowfloortomroll;
                        closedHatRaw = R.raw.common_closedhat;
                        openHatRaw = R.raw.common_openhat;
                        hatPedalRaw = R.raw.common_hatpedal;
                        crashA1Raw = R.raw.common_crash_a1;
                        crashA1TipRaw = R.raw.common_crash_a1_tip;
                        crashBRaw = R.raw.common_crash_b;
                        crashBBellRaw = R.raw.common_crash_b_bell;
                        revCymbalRaw = R.raw.common_revcymbal;
                        rideBellRaw = R.raw.common_ridebell1;
                        rideCrashRaw = R.raw.common_ridecrash1;
                        rideTipRaw = R.raw.common_ridetip;
                        rideSizzlerRaw = R.raw.common_ridesizzler6rivets1;
                        splashRaw = R.raw.common_splash;
                        chinaRaw = R.raw.common_china;
                        chinaBellRaw = R.raw.common_chinabell;
                        chimesRaw = R.raw.common_chimes;
                        clapperRaw = R.raw.common_clapper;
                        cowbellRaw = R.raw.common_cowbell;
                        stickRaw = R.raw.common_stick;
                        loadSounds();
                        Toast.makeText(this, R.string.electronickit_loaded, Toast.LENGTH_SHORT).show();
                    }
                } else if (item.getGroupId() == 4) {
                    if (hasNetwork) {
                        unloadSounds();
                        // Hit kit: same pattern again, with the remaining samples common.
                        kick1Raw = R.raw.hit_kick1;
                        kick2Raw = R.raw.hit_kick2;
                        snare1Raw = R.raw.hit_snare1;
                        snare2Raw = R.raw.hit_snare2;
                        rimshotRaw = R.raw.hit_rimshot;
                        rimRaw = R.raw.common_rim;
                        snareRollRaw = R.raw.common_snareroll;
                        hiTomRaw = R.raw.hit_hitom;
                        hiTomRollRaw = R.raw.hit_hitomroll;
                        himidTomRaw = R.raw.hit_himidtom;
                        himidTomRollRaw = R.raw.hit_himidtomroll;
                        midTomRaw = R.raw.hit_midtom;
                        midTomRollRaw = R.raw.hit_midtomroll;
                        hiFloorTomRaw = R.raw.hit_hifloortom;
                        hiFloorTomRollRaw = R.raw.hit_hifloortomroll;
                        lowFloorTomRaw = R.raw.hit_lowfloortom;
                        lowFloorTomRollRaw = R.raw.hit_lowfloortomroll;
                        closedHatRaw = R.raw.common_closedhat;
                        openHatRaw = R.raw.common_openhat;
                        hatPedalRaw = R.raw.common_hatpedal;
                        crashA1Raw = R.raw.common_crash_a1;
                        crashA1TipRaw = R.raw.common_crash_a1_tip;
                        crashBRaw = R.raw.common_crash_b;
                        crashBBellRaw = R.raw.common_crash_b_bell;
                        revCymbalRaw = R.raw.common_revcymbal;
                        rideBellRaw = R.raw.common_ridebell1;
                        rideCrashRaw = R.raw.common_ridecrash1;
                        rideTipRaw = R.raw.common_ridetip;
                        rideSizzlerRaw = R.raw.common_ridesizzler6rivets1;
                        splashRaw = R.raw.common_splash;
                        chinaRaw = R.raw.common_china;
                        chinaBellRaw = R.raw.common_chinabell;
                        chimesRaw = R.raw.common_chimes;
                        clapperRaw = R.raw.common_clapper;
                        cowbellRaw = R.raw.common_cowbell;
                        stickRaw = R.raw.common_stick;
                        loadSounds();
                        Toast.makeText(this, R.string.hitkit_loaded, Toast.LENGTH_SHORT).show();
                    }
                } else if (item.getGroupId() == 5) {
                    unloadSounds();
                    // Jazz kit: also swaps the closed and open hats for its own.
                    kick1Raw = R.raw.jazz_kick1;
                    kick2Raw = R.raw.jazz_kick2;
                    snare1Raw = R.raw.jazz_snare1;
                    snare2Raw = R.raw.jazz_snare2;
                    rimshotRaw = R.raw.jazz_rimshot1;
                    rimRaw = R.raw.common_rim;
                    snareRollRaw = R.raw.common_snareroll;
                    hiTomRaw = R.raw.jazz_hitom;
                    hiTomRollRaw = R.raw.jazz_hitomroll;
                    himidTomRaw = R.raw.jazz_himidtom;
                    himidTomRollRaw = R.raw.jazz_himidtomroll;
                    midTomRaw = R.raw.jazz_midtom;
                    midTomRollRaw = R.raw.jazz_midtomroll;
                    hiFloorTomRaw = R.raw.jazz_hifloortom;
                    hiFloorTomRollRaw = R.raw.jazz_hifloortomroll;
                    lowFloorTomRaw = R.raw.jazz_lowfloortom;
                    lowFloorTomRollRaw = R.raw.jazz_lowfloortomroll;
                    closedHatRaw = R.raw.jazz_closedhat;
                    openHatRaw = R.raw.jazz_openhat;
                    hatPedalRaw = R.raw.common_hatpedal;
                    crashA1Raw = R.raw.common_crash_a1;
                    crashA1TipRaw = R.raw.common_crash_a1_tip;
                    crashBRaw = R.raw.common_crash_b;
                    crashBBellRaw = R.raw.common_crash_b_bell;
                    revCymbalRaw = R.raw.common_revcymbal;
                    rideBellRaw = R.raw.common_ridebell1;
                    rideCrashRaw = R.raw.common_ridecrash1;
                    rideTipRaw = R.raw.common_ridetip;
                    rideSizzlerRaw = R.raw.common_ridesizzler6rivets1;
                    splashRaw = R.raw.common_splash;
                    chinaRaw = R.raw.common_china;
                    chinaBellRaw = R.raw.common_chinabell;
                    chimesRaw = R.raw.common_chimes;
                    clapperRaw = R.raw.common_clapper;
                    cowbellRaw = R.raw.common_cowbell;
                    stickRaw = R.raw.common_stick;
                    loadSounds();
                    Toast.makeText(this, R.string.jazzkit_loaded, Toast.LENGTH_SHORT).show();
                } else if (item.getGroupId() == 6) {
                        if (hasNetwork) {
                            unloadSounds();
                            // Brush kit: like jazz, it swaps both hats as well as the drums.
                            kick1Raw = R.raw.brush_kick1;
                            kick2Raw = R.raw.brush_kick2;
                            snare1Raw = R.raw.brush_snare1;
                            snare2Raw = R.raw.brush_snare2;
                            rimshotRaw = R.raw.brush_rimshot;
                            rimRaw = R.raw.common_rim;
                            snareRollRaw = R.raw.common_snareroll;
                            hiTomRaw = R.raw.brush_hitom;
                            hiTomRollRaw = R.raw.brush_hitomroll;
                            himidTomRaw = R.raw.brush_himidtom;
                            himidTomRollRaw = R.raw.brush_himidtomroll;
                            midTomRaw = R.raw.brush_midtom;
                            midTomRollRaw = R.raw.brush_midtomroll;
                            hiFloorTomRaw = R.raw.brush_hifloortom;
                            hiFloorTomRollRaw = R.raw.brush_hifloortomroll;
                            lowFloorTomRaw = R.raw.brush_lowfloortom;
                            lowFloorTomRollRaw = R.raw.brush_lowfloortomroll;
                            closedHatRaw = R.raw.brush_closedhat;
                            openHatRaw = R.raw.brush_openhat;
                            hatPedalRaw = R.raw.common_hatpedal;
                            crashA1Raw = R.raw.common_crash_a1;
                            crashA1TipRaw = R.raw.common_crash_a1_tip;
                            crashBRaw = R.raw.common_crash_b;
                            crashBBellRaw = R.raw.common_crash_b_bell;
                            revCymbalRaw = R.raw.common_revcymbal;
                            rideBellRaw = R.raw.common_ridebell1;
                            rideCrashRaw = R.raw.common_ridecrash1;
                            rideTipRaw = R.raw.common_ridetip;
                            rideSizzlerRaw = R.raw.common_ridesizzler6rivets1;
                            splashRaw = R.raw.common_splash;
                            chinaRaw = R.raw.common_china;
                            chinaBellRaw = R.raw.common_chinabell;
                            chimesRaw = R.raw.common_chimes;
                            clapperRaw = R.raw.common_clapper;
                            cowbellRaw = R.raw.common_cowbell;
                            stickRaw = R.raw.common_stick;
                            loadSounds();
                            Toast.makeText(this, R.string.brushkit_loaded, Toast.LENGTH_SHORT).show();
                        }
                    } else if (item.getGroupId() == 7) {
                if (hasNetwork) {
                unloadSounds();
                // Analog kit: swaps the open hat, ride crash and cowbell too, but keeps the common
                // closed hat.
                kick1Raw = R.raw.an_kick1;
                kick2Raw = R.raw.an_kick2;
                snare1Raw = R.raw.an_snare1;
                snare2Raw = R.raw.an_snare2;
                rimshotRaw = R.raw.an_rimshot;
                rimRaw = R.raw.common_rim;
                snareRollRaw = R.raw.common_snareroll;
                hiTomRaw = R.raw.an_hitom;
                hiTomRollRaw = R.raw.an_hitomroll;
                himidTomRaw = R.raw.an_himidtom;
                himidTomRollRaw = R.raw.an_himidtomroll;
                midTomRaw = R.raw.an_midtom;
                midTomRollRaw = R.raw.an_midtomroll;
                hiFloorTomRaw = R.raw.an_hifloortom;
                hiFloorTomRollRaw = R.raw.an_hifloortomroll;
                lowFloorTomRaw = R.raw.an_lowfloortom;
                lowFloorTomRollRaw = R.raw.an_lowfloortomroll;
                closedHatRaw = R.raw.common_closedhat;
                openHatRaw = R.raw.an_openhat;
                hatPedalRaw = R.raw.common_hatpedal;
                crashA1Raw = R.raw.common_crash_a1;
                crashA1TipRaw = R.raw.common_crash_a1_tip;
                crashBRaw = R.raw.common_crash_b;
                crashBBellRaw = R.raw.common_crash_b_bell;
                revCymbalRaw = R.raw.common_revcymbal;
                rideBellRaw = R.raw.common_ridebell1;
                rideCrashRaw = R.raw.an_ridecrash;
                rideTipRaw = R.raw.common_ridetip;
                rideSizzlerRaw = R.raw.common_ridesizzler6rivets1;
                splashRaw = R.raw.common_splash;
                chinaRaw = R.raw.common_china;
                chinaBellRaw = R.raw.common_chinabell;
                chimesRaw = R.raw.common_chimes;
                clapperRaw = R.raw.common_clapper;
                cowbellRaw = R.raw.an_cowbell;
                stickRaw = R.raw.common_stick;
                loadSounds();
                Toast.makeText(this, R.string.analogkit_loaded, Toast.LENGTH_SHORT).show();
            }}
        } else{
        // Shown when an extra kit is chosen without a network; the current kit stays loaded.
        Toast.makeText(this, R.string.require_internet, Toast.LENGTH_LONG).show();
        }
        showInterstitialAd();
        hideSystemUi();

        return false;
    }

    /**
     * Runs on the main thread for each progress message. message.what is the elapsed time in
     * milliseconds shown on the seek bar and the elapsed label, and the total label is refreshed
     * from duration every time.
     */
    public class ProgressCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message message) {
            int progress = message.what;
            audioSeekBar.setProgress(progress);

            String elapsedTime = formatTime(DrumsActivity.this, progress);
            elapsedTimeLabel.setText(elapsedTime);

            String totalTime = formatTime(DrumsActivity.this, duration);
            totalTimeLabel.setText(totalTime);

            return true;
        }
    }

    /**
     * Requests sticky immersive full screen: status and navigation bars hidden, content laid out
     * behind them, and bars that a swipe brings back hide again by themselves. Below API 19 it
     * does nothing.
     */
    public void hideSystemUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }}

    /**
     * Returns to the start menu. It stops all audio, opens StartMenuActivity, finishes this screen
     * and plays the slide transition.
     */
    @SuppressLint("RestrictedApi")
    public void setMenu(View view){
        stopAll();
        Intent myIntent = new Intent(this, StartMenuActivity.class);
        startActivity(myIntent);
        this.finish();
        this.overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
    }

    /**
     * Each kit item uses its kit number as both group id and order, and every item has id 1, so
     * onDrumKitSelected tells the kits apart by group id alone.
     */
    public void setDrumkits(View view){
        hideSystemUi();
        //New Popup
        popupMenu = new PopupMenu(this, view);
        popupMenu.inflate(R.menu.popup_menu);
        popupMenu.getMenu().add(0, 1, 0, R.string.standard_kit);
        popupMenu.getMenu().add(1, 1, 1, R.string.studio_kit);
        popupMenu.getMenu().add(2, 1, 2, R.string.power_kit);
        popupMenu.getMenu().add(3, 1, 3, R.string.electronic);
        popupMenu.getMenu().add(4, 1, 4, R.string.hit_kit);
        popupMenu.getMenu().add(5, 1, 5, R.string.jazz_kit);
        popupMenu.getMenu().add(6, 1, 6, R.string.brush_kit);
        popupMenu.getMenu().add(7, 1, 7, R.string.analog_kit);
        popupMenu.setOnMenuItemClickListener(this::onDrumKitSelected);
        popupMenu.show();

    }

    /**
     * Shows the source menu through MenuBuilder and MenuPopupHelper so its icons are drawn; the
     * lint annotation allows these restricted appcompat classes. Each choice calls the matching
     * source method with the same anchor view.
     */
    @SuppressLint("RestrictedApi")
    public void setPlaylist(View view) {
        hideSystemUi();
        stopAll();

        // Creating the instance of PopupMenu
        MenuBuilder popup = new MenuBuilder(DrumsActivity.this);

        // Inflating the Popup using xml file
        MenuInflater inflater = new MenuInflater(DrumsActivity.this);
        inflater.inflate(R.menu.popup_playlist, popup);

        // Force icons to show
        final MenuPopupHelper menuHelper = new MenuPopupHelper(this, popup , view);
        // Without this call the helper would leave the menu icons out.
        menuHelper.setForceShowIcon(true);

        // registering popup with OnMenuItemClickListener
        popup.setCallback(new MenuBuilder.Callback() {
            @Override
            public void onMenuModeChange(MenuBuilder menu) {
            }


            @Override
            @SuppressLint("NonConstantResourceId")
            public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {

                // Each handled item returns true to mark the selection as consumed, and any other
                // item returns false.
                switch (item.getItemId()){
                    case R.id.music_dir:
                        setMusicPlaylist(view);
                        return true;
                    case R.id.my_records:
                        setMyRecordsPlaylist(view);
                        return true;
                    case R.id.drumloops:
                        setDrumLoopPlaylist(view);
                        return true;
                    default:
                        return false;
                }

            }
        });
        menuHelper.show();
    }


    /**
     * Lists the device library in a popup and plays the chosen title. stopAll has just cleared
     * musicLoaded, so the library is queried again on every call.
     */
    public void setMusicPlaylist(View view){

        stopAll();
        if (!musicLoaded){
        loadMusicLibrary();}
        //New Popup
        popupMenu = new PopupMenu(this, view);
        popupMenu.inflate(R.menu.popup_menu);
        if (musicList != null && !musicList.isEmpty()) {
            for (int i = 0; i <= musicList.size()-1; i++) {
                songTitleTemp = musicList.get(i);
                popupMenu.getMenu().add(songIdTemp, 1, i, songTitleTemp);
            }
        }

        // A choice makes musicList the playlist, finds the id from the title's position and starts
        // there, so skips continue through the library order.
        popupMenu.setOnMenuItemClickListener(item -> {
            currentSongName = (String) item.getTitle();
            currentSongIndex = musicList.indexOf(currentSongName);
            currentSongId =  musicIds.get(currentSongIndex);
            System.out.println("Selected File: " + currentSongName);
            playlistSource = recordsPlaylist;
            playlistIndex = musicList.indexOf(currentSongName);
            playlist = musicList;
            musicLibrary = true;
            Log.d("SONG", "SONG ID: " + currentSongId);
            startPlaying();
            return false;
        });
        popupMenu.show();

        hideSystemUi();
    }

    /**
     * Lists recordings. From API 29 these are the MediaStore rows found by loadMusicLibrary; below
     * that they are the files in recordDir in reverse listing order. The chosen name sets the
     * playlist and index and starts playback.
     */
    public void setMyRecordsPlaylist(View view){
        stopAll();
        //below sdk 30 walk the cached records directory
        if(sdkVersion<Build.VERSION_CODES.R) {
            copyFiles(getExternalCacheDir().getAbsolutePath() + "/MyRecords", "null");
        }

        //New Popup
        popupMenu = new PopupMenu(this, view);
        popupMenu.inflate(R.menu.popup_menu);
        // From API 29 recordings are MediaStore rows, so the lists are rebuilt and isMyRecords is
        // set so that skips look up ids.
        if (sdkVersion > Build.VERSION_CODES.P) {
            loadMusicLibrary();
                if (recordNames != null && !recordNames.isEmpty()) {
                        for (int i = 0; i <= recordNames.size()-1; i++) {
                            songTitleTemp = recordNames.get(i);
                            popupMenu.getMenu().add(songIdTemp, 1, i, songTitleTemp);
                            Log.d("SONG", "Song Index: " + i);
                            isMyRecords=true;
                        }
                    }

        }else{ //android less than sdk 29 load local dir to menu
            // Below API 29 no ids are needed, because startPlaying builds a path from the file
            // name. isMyRecords stays false, so skips do no id lookup.
            isMyRecords=false;
            File[] files = recordDir.listFiles();
            recordFileNames.clear();
        if (files != null) {
            if (files.length>0) {
            for (int i = 0; i <= files.length-1; i++) { //add in descending order so newest files get played first
                String item = files[files.length - 1 - i].getName();
                System.out.println("Index: " + i + " - Item: " + item);
                popupMenu.getMenu().add(0, 1, i, item);
                recordFileNames.add(item);
            }} else{
                Toast.makeText(this, R.string.no_record_found, Toast.LENGTH_SHORT).show();
            }
        }}
        popupMenu.setOnMenuItemClickListener(item -> {
            if (sdkVersion > Build.VERSION_CODES.P) {
                currentSongName = (String) item.getTitle();
                currentSongIndex = recordNames.indexOf(currentSongName);
                currentSongId = recordIds.get(currentSongIndex);
                System.out.println("Selected File: " + currentSongName);
                playlistSource = recordsPlaylist;
                playlist = recordNames;
            }else {
                currentSongName = (String) item.getTitle();
                playlist = recordFileNames;
            }
            // playlistIndex comes from the list used for playback; below API 29 that list was
            // filled above with the menu's files, in the menu's order.
            playlistIndex = playlist.indexOf(currentSongName);
            System.out.println("Selected File: " + currentSongName);
            playlistSource = recordsPlaylist;

            Log.d("SONG", "SONG ID: " + currentSongId);
            startPlaying();
            return false;
            });
        popupMenu.show();

        hideSystemUi();
    }

    public void copyFiles(String currentFilePath, String newFilePath) {
        try {
            File currentFile = new File(currentFilePath);
            File newFile = new File(newFilePath, currentFile.getName());

                String files[] = currentFile.list();
                if (files != null) {
                for (String currFile : files) {
                    copyFiles(new File(currentFile, currFile).getPath(),
                            newFile.getPath());
                }
                }
            }
         catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The list is filled only once. stopAll has just cleared drumLoopsLoaded, so the emptiness
     * check alone keeps the names from being added twice.
     */
    public void setDrumLoopPlaylist(View view) {
        stopAll();
        if (!drumLoopsLoaded && drumLoopList.isEmpty()) {
            //New List & Popup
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

        //New Popup
        popupMenu = new PopupMenu(this, view);
        popupMenu.inflate(R.menu.popup_main);
        if (drumLoopList != null) {
            for (int i = 0; i <= drumLoopList.size()-1; i++) {
                System.out.println("Index: " + i + " - Item: " + drumLoopList.get(i));
                popupMenu.getMenu().add(0, 1, i, drumLoopList.get(i));
            }
        } else {
            try {
                Toast.makeText(this, R.string.empty_playlist, Toast.LENGTH_SHORT).show();
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }
        }

        // A choice points both playlist and playlistSource at drumLoopList, so startPlaying uses
        // raw resources and lights the local icon.
        popupMenu.setOnMenuItemClickListener(item -> {
            currentSongName = (String) item.getTitle();
            System.out.println("Selected File: " + currentSongName);
            playlist = drumLoopList;
            playlistSource = drumLoopList;
            playlistIndex = playlist.indexOf(currentSongName);
            drumLoopsLoaded=true;
            startPlaying();
            hideSystemUi();
        return false;
        });
        popupMenu.show();
    }

    /**
     * Offers streams only when hasNetwork is true. stopAll has just cleared isWebSource, so the
     * list is filled on the first call that finds it empty and kept after that.
     */
    public void setWebPlaylist(View view) {
        stopAll();
        if (hasNetwork) {
            if (!isWebSource && webList.isEmpty()) {
                //New List & Popup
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

             //New Popup
                popupMenu = new PopupMenu(this, view);
                popupMenu.inflate(R.menu.popup_menu);
                if (webList != null) {
                    for (int i = 0; i <= webList.size()-1; i++) {
                        System.out.println("Index: " + i + " - Item: " + webList.get(i));
                        popupMenu.getMenu().add(0, 1, i, webList.get(i));
                    }
                } else {
                    try {
                        Toast.makeText(this, R.string.empty_playlist, Toast.LENGTH_SHORT).show();
                    } catch (WindowManager.BadTokenException e) {
                        e.printStackTrace();
                    }
                }
                popupMenu.setOnMenuItemClickListener(item -> {
                    currentSongName = (String) item.getTitle();
                    System.out.println("Selected File: " + currentSongName);
                    playlist = webList;
                    playlistSource = webList;
                    // Repeated names are separate menu items, but indexOf returns the first match,
                    // so choosing any of the repeats sets the index to the first one.
                    playlistIndex = playlist.indexOf(currentSongName);
                    isWebSource = true;
                    startPlaying();
                    hideSystemUi();
                    return false;
                });
                popupMenu.show();
            } else {
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
        }
        hideSystemUi();
    }

    // Check required run time permission status
    public boolean hasRecordPermissions(){
        // True only when all three permissions are granted. If any is missing, the record button
        // asks for all of them again.
        int write = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int record = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO);
        int readStorage = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        return  write== PackageManager.PERMISSION_GRANTED && record==PackageManager.PERMISSION_GRANTED && readStorage==PackageManager.PERMISSION_GRANTED;
    }

    //request permission for record locations
    public final void requestRecordPermissions() {

        // Need Audio Recording & Read/Write External storage permissions
        ActivityCompat.requestPermissions(
                this,
                new String[]{
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                },
                PERMISSION_REQUEST_CODE
        );
    }

    /**
     * For this activity's request only the first result decides the message; that result is record
     * audio, the first permission in the requested array. An empty result array, as after a
     * cancelled request, shows nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Toast toast;
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0) {
                    boolean recordAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (recordAccepted){
                        toast = Toast.makeText(getApplicationContext(), R.string.permission_granted, Toast.LENGTH_LONG);
                    }else toast = Toast.makeText(getApplicationContext(), R.string.permission_denied, Toast.LENGTH_LONG);
                    toast.show();
                }
                break;

            case REQUEST_PERMISSIONS_REQUEST_CODE:
                if (grantResults.length > 0) {
                    boolean firstAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean secondAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    if (!firstAccepted || !secondAccepted) {
                        toast = Toast.makeText(getApplicationContext(), R.string.permission_denied, Toast.LENGTH_LONG);
                    } else {
                        toast = Toast.makeText(getApplicationContext(), R.string.permission_granted, Toast.LENGTH_LONG);
                    }
                    toast.show();
                }
                break;
        }
    }


    /**
     * Rebuilds the four library lists from one MediaStore query over all external audio. Rows
     * whose title contains Rec_ or Drums_ become recordings and the rest become music entries,
     * each name kept in step with its id.
     */
    public void loadMusicLibrary(){

        if (musicList != null && !musicList.isEmpty()) {
            musicList.clear();
        }
        if (musicIds != null && !musicIds.isEmpty()) {
            musicIds.clear();
        }

        if (recordNames != null && !recordNames.isEmpty()) {
            recordNames.clear();
        }
        if (recordIds != null && !recordIds.isEmpty()) {
            recordIds.clear();
        }

        ContentResolver musicResolver = getContentResolver();
        //query external audio files on device
        Cursor musicCursor = musicResolver.query(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null);

        // A null cursor or an empty result leaves all four lists empty.
        if(musicCursor!=null && musicCursor.moveToFirst()){
            //get columns
            int idColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media._ID);
            int titleColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.TITLE);
            int artistColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.ARTIST);
            //add songs to list
            do {
                songIdTemp = musicCursor.getInt(idColumn);
                songTitleTemp = musicCursor.getString(titleColumn);
                songArtistTemp = musicCursor.getString(artistColumn);

                Log.d("SONG", "Song id: " + songIdTemp);
                Log.d("SONG", "Song Title: " + songTitleTemp + " - " + songArtistTemp);

                // Titles starting with Drums_ and the time stamp, as the record button creates
                // them, fall into the recordings lists.
                if (songTitleTemp.contains("Rec_")||songTitleTemp.contains("Drums_")) {
                    recordNames.add(songTitleTemp);
                    recordIds.add(songIdTemp) ;
                    isMyRecords=true;
                } else {
                    // Music entries read as title - artist, for example Song - Band, and menu
                    // choices are later matched against this exact string with indexOf.
                    musicList.add(songTitleTemp + " - " + songArtistTemp);
                    musicIds.add(songIdTemp);
                    musicLoaded=true;
                }
                Log.d("SONG", "musicList SIZE: " + musicList.size());

            } while (musicCursor.moveToNext());

        }
        // The cursor is closed after the loop, and also when it held no rows.
        if (musicCursor != null) musicCursor.close();
    }

}
