/*
 * Start menu that routes the user to one of four playing screens. Each drum or timpani select
 * method stores a layout code under "layoutVar" in the "dptPref" preferences, sets
 * selectedActivity and calls openSelectedActivity, which starts the matching activity and finishes
 * this one. Every lifecycle, result and permission callback calls super first, then forwards to
 * the ApptuttiSDK singleton. A back press asks for confirmation, through the SDK's exit flow or
 * this class's dialog, before the task is closed.
 */
package me.talnebex.drumsandpercussions;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.multidex.MultiDex;

import com.apptutti.sdk.ApptuttiSDK;
import com.apptutti.sdk.InitListener;
import com.apptutti.sdk.UserInfo;

import java.util.Locale;

public class StartMenuActivity extends AppCompatActivity {
    /**
     * Stays false until Yes is tapped in the quit dialog; onBackPressed reads it to choose between
     * asking and closing the task.
     */
    public boolean exitConfirmed;
    /**
     * Assigned in onCreate, so the select methods, which write through it, only work after
     * onCreate has run.
     */
    public SharedPreferences myPreferences;

    /**
     * Screen to open: 1 drums, 2 percussions, 3 drum pads, 4 timpani; any other value makes
     * openSelectedActivity start nothing.
     */
    public int selectedActivity;
    /**
     * Set in onCreate from the default locale and only logged in this class.
     */
    public String language;
    public UserInfo userInfo;

    /**
     * Read only in onCreate, where it decides whether the more-games button is hidden.
     */
    public boolean adsHideMoreGames = false; //keep that false, if you don't need it

    /**
     * Hands a back press to the activity's OnBackPressedDispatcher instead of calling
     * onBackPressed directly.
     */
    public static void dispatchBackPressed(StartMenuActivity activity) {
        activity.getOnBackPressedDispatcher().onBackPressed();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // MultiDex must be installed right after the base context is attached, before classes from
        // secondary dex files are needed.
        super.attachBaseContext(newBase);
        MultiDex.install(this);
    }

    public void moreGames(View view) {
        ApptuttiSDK.getInstance().moreGame();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ApptuttiSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The SDK is told about every back press, whether or not the exit is confirmed yet.
        ApptuttiSDK.getInstance().onBackPressed();
        if (!exitConfirmed) {
            // When the SDK supports "exit", its own flow replaces the dialog below, and
            // exitConfirmed is not set on that path.
            if (ApptuttiSDK.getInstance().isSupport("exit")) {
                ApptuttiSDK.getInstance().exit();
            } else {
                String quitappMessage = getString(R.string.quitapp_message);
                String quitappYes = getString(R.string.yes);
                String quitappNo = getString(R.string.no);
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setTitle(R.string.quitapp_title);
                dialogBuilder.setMessage(quitappMessage);
                // Not cancelable, so only Yes or No closes it; back presses and outside touches do
                // not.
                dialogBuilder.setCancelable(false);
                dialogBuilder.setPositiveButton(quitappYes, (dialog, which) -> {
                    // The flag is set before re-entering onBackPressed, so that call takes the
                    // closing branch instead of showing the dialog again.
                    exitConfirmed = true;
                    StartMenuActivity.this.onBackPressed();
                    StartMenuActivity.dispatchBackPressed(this);
                });
                // No leaves exitConfirmed false, so the next back press asks again.
                dialogBuilder.setNegativeButton(quitappNo, (dialog, which) -> dialog.cancel());
                //show dialog
                dialogBuilder.create().show();

            }
        } else {
            // finishAndRemoveTask needs API 21, so older devices use finishAffinity; the two
            // version checks exclude each other, so exactly one runs.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                finishAffinity();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAndRemoveTask();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ApptuttiSDK.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_menu);
        findViewById(R.id.button_privacy).setVisibility(View.GONE);
        myPreferences = getSharedPreferences("dptPref", MODE_PRIVATE);

        // Both InitListener callbacks are empty, so init and login results are ignored here.
        ApptuttiSDK.getInstance().onCreate();
        ApptuttiSDK.getInstance().init(this, new InitListener() {
            @Override
            public void onInit(String code, String Codemsg) {

            }

            @Override
            public void onLogin(String code, String Codemsg, UserInfo userInfo) {

            }
        });
        // Immersive sticky mode needs API 19. It hides the navigation and status bars until a
        // swipe brings them back for a while. The layout flags let content sit under the bars so
        // it does not shift when they appear.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                    View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        // The language code, such as "en", is only written to the debug log.
        language = Locale.getDefault().getLanguage();
        Log.d("Lang", "Device Language: =" + language);
        Button moreGamesButton = (Button) findViewById(R.id.button_more_games);
        // With adsHideMoreGames at its default of false this condition is always false, so the
        // button stays visible.
        if (adsHideMoreGames && !ApptuttiSDK.getInstance().isAdsEnabled()) {
            moreGamesButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ApptuttiSDK.getInstance().onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ApptuttiSDK.getInstance().onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        ApptuttiSDK.getInstance().onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ApptuttiSDK.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        ApptuttiSDK.getInstance().onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        ApptuttiSDK.getInstance().onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        ApptuttiSDK.getInstance().onStop();
    }

    public void select5pcSet1(View view) {
        // set variable to 1 for 5 pieces drumset
        SharedPreferences.Editor editor = myPreferences.edit();
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the screen opened next sees the new value.
        editor.putInt("layoutVar", 1);
        editor.apply();
        // All drum kits share screen 1; the stored layoutVar (1 to 7) picks the kit.
        selectedActivity = 1;
        openSelectedActivity();
    }

    public void select5pcSet2(View view) {
        // set variable to 2 for 5 pieces drumset
        SharedPreferences.Editor editor = myPreferences.edit();
        editor.putInt("layoutVar", 2);
        editor.apply();
        selectedActivity = 1;
        openSelectedActivity();
    }

    public void select5pcSet3(View view) {
        // set variable to 3 for 5 pieces drumset
        SharedPreferences.Editor editor = myPreferences.edit();
        editor.putInt("layoutVar", 3);
        editor.apply();
        selectedActivity = 1;
        openSelectedActivity();
    }

    public void select6pcSet1(View view) {
        // set variable to 4 for 6 pieces drumset
        SharedPreferences.Editor editor = myPreferences.edit();
        editor.putInt("layoutVar", 4);
        editor.apply();
        selectedActivity = 1;
        openSelectedActivity();
    }

    public void select6pcSet2(View view) {
        // set variable to 5 for 6 pieces drumset
        SharedPreferences.Editor editor = myPreferences.edit();
        editor.putInt("layoutVar", 5);
        editor.apply();
        selectedActivity = 1;
        openSelectedActivity();
    }


    public void select7pcSet(View view) {
        // set variable to 6 for 7 pieces drumset
        SharedPreferences.Editor editor = myPreferences.edit();
        editor.putInt("layoutVar", 6);
        editor.apply();
        selectedActivity = 1;
        openSelectedActivity();
    }

    public void select8pcSet(View view) {
        // set variable to 7 for 8 pieces drumset
        SharedPreferences.Editor editor = myPreferences.edit();
        editor.putInt("layoutVar", 7);
        editor.apply();
        selectedActivity = 1;
        openSelectedActivity();
    }

    /**
     * Drum pads and percussions write no layoutVar, so any earlier stored value remains.
     */
    public void selectDrumpads(View view) {
        selectedActivity = 3;
        openSelectedActivity();
    }

    public void selectPercussions(View view) {
        selectedActivity = 2;
        openSelectedActivity();
    }

    public void selectTimpaniDE(View view) {
        // set variable to 11 for timpani
        SharedPreferences.Editor editor = myPreferences.edit();
        editor.putInt("layoutVar", 11);
        editor.apply();
        // Both timpani variants open screen 4; only layoutVar, 11 here and 10 for US, tells them
        // apart.
        selectedActivity = 4;
        openSelectedActivity();
    }

    public void selectTimpaniUS(View view) {
        // set variable to 10 for timpani
        SharedPreferences.Editor editor = myPreferences.edit();
        editor.putInt("layoutVar", 10);
        editor.apply();
        selectedActivity = 4;
        openSelectedActivity();
    }

    /**
     * Each branch finishes this activity after starting the next one, so backing out of the
     * playing screen does not return to this menu.
     */
    public void openSelectedActivity() {
        Intent intent;
        if (selectedActivity == 1) {
            intent = new Intent(this, DrumsActivity.class);
            startActivity(intent);
            finish();
        } else if (selectedActivity == 2) {
            intent = new Intent(this, PercussionsActivity.class);
            startActivity(intent);
            finish();
        } else if (selectedActivity == 3) {
            intent = new Intent(this, DrumPadsActivity.class);
            startActivity(intent);
            finish();
        } else if (selectedActivity == 4) {
            intent = new Intent(this, TimpaniActivity.class);
            startActivity(intent);
            finish();
        }
        // Runs after every branch, even when selectedActivity matches none and no activity was
        // started.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
