package me.talnebex.drumsandpercussions;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Four timpani pads. The start menus store layoutVar 10 (US order, lowest drum on the left) or 11
 * (German order, lowest drum on the right) in the "dptPref" preferences before opening this screen.
 */
public class TimpaniActivity extends AppCompatActivity {

    // Layout variants written by the start menus
    public static final int LAYOUT_US = 10;
    public static final int LAYOUT_DE = 11;

    // Drum labels and backgrounds, drum 0 lowest (32") to drum 3 highest (23")
    public static final int[] DRUM_LABELS = {R.string.timpani_size_32, R.string.timpani_size_29,
            R.string.timpani_size_26, R.string.timpani_size_23};
    public static final int[] DRUM_BACKGROUNDS = {R.drawable.timpani_head_1, R.drawable.timpani_head_2,
            R.drawable.timpani_head_3, R.drawable.timpani_head_4};

    // Pads, left to right
    public Button timpaniButton1, timpaniButton2, timpaniButton3, timpaniButton4;
    public Button[] padButtons;

    public int layoutVar;

    // Initialize soundPool
    public SoundPool soundPool;
    public float touchVolume = 1;

    // Sample IDs loaded into the sound pool, timpani1 lowest to timpani4 highest
    public int timpani1SoundId, timpani2SoundId, timpani3SoundId, timpani4SoundId;

    // Drum (0 lowest .. 3 highest) and sample ID of each pad, left to right
    public int[] padDrums = new int[4];
    public int[] padSoundIds = new int[4];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timpani);
        hideSystemUi();

        SharedPreferences settings = getSharedPreferences("dptPref", 0);
        layoutVar = settings.getInt("layoutVar", LAYOUT_US);

        // Access widgets in timpani layout
        timpaniButton1 = (Button) findViewById(R.id.button_timpani1);
        timpaniButton2 = (Button) findViewById(R.id.button_timpani2);
        timpaniButton3 = (Button) findViewById(R.id.button_timpani3);
        timpaniButton4 = (Button) findViewById(R.id.button_timpani4);
        padButtons = new Button[]{timpaniButton1, timpaniButton2, timpaniButton3, timpaniButton4};

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            soundPool = new SoundPool.Builder()
                    .setAudioAttributes(audioAttributes)
                    .setMaxStreams(4)
                    .build();
        } else {
            soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        }
        loadSounds();

        // 11 (German) puts the lowest drum on the right; 10 (US) and any other value put it on
        // the left.
        int[] drumSoundIds = {timpani1SoundId, timpani2SoundId, timpani3SoundId, timpani4SoundId};
        for (int pad = 0; pad < 4; pad++) {
            int drum = (layoutVar == LAYOUT_DE) ? 3 - pad : pad;
            padDrums[pad] = drum;
            padSoundIds[pad] = drumSoundIds[drum];
            padButtons[pad].setText(DRUM_LABELS[drum]);
            padButtons[pad].setBackgroundResource(DRUM_BACKGROUNDS[drum]);
            setPadTouchListener(pad);
        }
    }

    /**
     * SoundPool loads asynchronously, so a pad hit right after start may play nothing.
     */
    public void loadSounds() {
        timpani1SoundId = soundPool.load(getApplicationContext(), R.raw.timpani_1, 1);
        timpani2SoundId = soundPool.load(getApplicationContext(), R.raw.timpani_2, 1);
        timpani3SoundId = soundPool.load(getApplicationContext(), R.raw.timpani_3, 1);
        timpani4SoundId = soundPool.load(getApplicationContext(), R.raw.timpani_4, 1);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void setPadTouchListener(final int pad) {
        final Button padButton = padButtons[pad];
        padButton.setOnTouchListener((v, event) -> {
            final int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN: {
                    soundPool.play(padSoundIds[pad], touchVolume, touchVolume, 0, 0, 1);
                    padButton.setBackgroundResource(R.drawable.timpani_head_lit);
                    break;
                }

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    padButton.setBackgroundResource(DRUM_BACKGROUNDS[padDrums[pad]]);
                    break;
                }
            }
            return false;
        });
    }

    @Override
    public void onResume() {
        hideSystemUi();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        super.onDestroy();
    }

    public void hideSystemUi() {
        // The immersive sticky flags need API 19.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
    }
}
