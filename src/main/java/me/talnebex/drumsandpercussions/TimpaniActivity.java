package me.talnebex.drumsandpercussions;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.MotionEvent;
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

    // Label, background and sample of each drum, lowest (32") to highest (23")
    public static final int[] DRUM_LABELS = {R.string.timpani_size_32, R.string.timpani_size_29,
            R.string.timpani_size_26, R.string.timpani_size_23};
    public static final int[] DRUM_BACKGROUNDS = {R.drawable.timpani_head_1, R.drawable.timpani_head_2,
            R.drawable.timpani_head_3, R.drawable.timpani_head_4};
    public static final int[] DRUM_SAMPLES = {R.raw.timpani_1, R.raw.timpani_2, R.raw.timpani_3,
            R.raw.timpani_4};

    // Pads, left to right
    public Button[] padButtons;

    public int layoutVar;

    public SoundPool soundPool;

    // Sample ID of each pad, left to right
    public int[] padSoundIds = new int[4];

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timpani);

        SharedPreferences settings = getSharedPreferences("dptPref", MODE_PRIVATE);
        // With no stored choice the US order is used.
        layoutVar = settings.getInt("layoutVar", LAYOUT_US);

        // This order must stay left to right, because the loop below maps drums to pads by
        // position.
        padButtons = new Button[]{findViewById(R.id.button_timpani1), findViewById(R.id.button_timpani2),
                findViewById(R.id.button_timpani3), findViewById(R.id.button_timpani4)};

        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        // Four streams, one per drum: a fifth sound while four still ring makes SoundPool stop one
        // of them.
        soundPool = new SoundPool.Builder()
                .setAudioAttributes(audioAttributes)
                .setMaxStreams(4)
                .build();

        // 11 (German) puts the lowest drum on the right; 10 (US) and any other value put it on
        // the left. A pad plays its drum on touch down.
        for (int pad = 0; pad < 4; pad++) {
            // For example, on the German layout pad 0 gets drum 3 (23") and pad 3 gets drum 0
            // (32").
            int drum = (layoutVar == LAYOUT_DE) ? 3 - pad : pad;
            // A copy of the loop variable for the lambda, which needs an effectively final value.
            final int padIndex = pad;
            padButtons[pad].setText(DRUM_LABELS[drum]);
            padButtons[pad].setBackgroundResource(DRUM_BACKGROUNDS[drum]);
            // load is asynchronous, so a touch before the sample has loaded plays nothing.
            padSoundIds[pad] = soundPool.load(this, DRUM_SAMPLES[drum], 1);
            padButtons[pad].setOnTouchListener((v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    soundPool.play(padSoundIds[padIndex], 1.0F, 1.0F, 0, 0, 1.0F);
                }
                // Returning false leaves the touch to the button, so its pressed state and clicks
                // still work.
                return false;
            });
        }
    }

    @Override
    public void onDestroy() {
        // Frees the loaded samples; the pool must not be used after this.
        soundPool.release();
        super.onDestroy();
    }
}
