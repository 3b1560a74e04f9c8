/*
 * Robolectric tests that build the start menu, click one of its buttons and then inspect the
 * activity's shadow for the screen it started, its enter animation and whether it is finishing.
 * Choices the menu stores are read back from the "dptPref" SharedPreferences key "layoutVar". The
 * kit buttons store 1 to 7, the timpani buttons store 11 and 10, and percussions and drum pads
 * leave the value as it was. The more-games button is checked through the log lines that the
 * ApptuttiSDK class writes, and back is checked through the confirmation dialog it opens.
 */
package me.talnebex.drumsandpercussions;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The menu that each play screen's Menu button opens. */
@RunWith(RobolectricTestRunner.class)
public class StartMenuActivityTest {

    /**
     * setup() drives the activity through create, start and resume to visible, so the buttons
     * exist and the started-activity queue is empty.
     */
    private static StartMenuActivity openMenu() {
        return Robolectric.buildActivity(StartMenuActivity.class).setup().get();
    }

    /**
     * Robolectric gives each test a new application with empty preferences, so a value stored here
     * lasts only within one test method.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("dptPref", Context.MODE_PRIVATE);
    }

    /** Clicks the button and checks that the menu opened the screen once, slid in and finished. */
    private static void clickOpens(int buttonId, Class<?> screen) {
        StartMenuActivity menu = openMenu();
        menu.findViewById(buttonId).performClick();
        // getNextStartedActivity removes the intent it returns, so the null check on the next line
        // proves the click started exactly one screen.
        assertEquals(screen.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(menu).getNextStartedActivity());
        // Only the enter animation is checked; the exit animation passed with it is not.
        assertEquals(R.anim.slide_in_left, shadowOf(menu).getPendingTransitionEnterAnimationResourceId());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void kitButtonsStoreTheirLayoutAndOpenTheDrums() {
        // Array order matches the stored values: index i must store i + 1, so button_6pc_set2 at
        // index 4 stores 5.
        int[] kitButtons = {R.id.button_5pc_set1, R.id.button_5pc_set2, R.id.button_5pc_set3,
                R.id.button_6pc_set1, R.id.button_6pc_set2, R.id.button_7pc_set, R.id.button_8pc_set};
        for (int i = 0; i < kitButtons.length; i++) {
            clickOpens(kitButtons[i], DrumsActivity.class);
            // The default 0 tells a missing key from a stored one; since the value stays across
            // iterations, each button must overwrite the one before it.
            assertEquals(i + 1, prefs().getInt("layoutVar", 0));
        }
    }

    @Test
    public void percussionsAndDrumpadsLeaveTheStoredLayout() {
        // commit writes synchronously, so the 3 is stored before the first click; 3 differs from
        // every value the two buttons could plausibly write.
        prefs().edit().putInt("layoutVar", 3).commit();
        clickOpens(R.id.button_percussions, PercussionsActivity.class);
        assertEquals(3, prefs().getInt("layoutVar", 0));
        clickOpens(R.id.button_drumpads, DrumPadsActivity.class);
        assertEquals(3, prefs().getInt("layoutVar", 0));
    }

    @Test
    public void timpaniButtonsStoreTheirOrderAndOpenTheTimpani() {
        // The German order is clicked first so that the second assert sees the value change from
        // 11 to 10.
        clickOpens(R.id.button_timpani_de, TimpaniActivity.class);
        assertEquals(11, prefs().getInt("layoutVar", 0));
        clickOpens(R.id.button_timpani_us, TimpaniActivity.class);
        assertEquals(10, prefs().getInt("layoutVar", 0));
    }

    @Test
    public void moreGamesReachesThePublisherSdk() {
        openMenu().findViewById(R.id.button_more_games).performClick();
        // ShadowLog keeps every Log call made during the test, so a "moreGame" entry under that
        // tag shows the click reached moreGame().
        assertTrue(ShadowLog.getLogsForTag("ApptuttiSDK").stream().anyMatch(log -> log.msg.equals("moreGame")));
    }

    @Test
    public void backAsksBeforeQuitting() {
        StartMenuActivity menu = openMenu();

        menu.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the work posted to the main looper, such as the dialog's dismissal, before the
        // checks.
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(menu.isFinishing());

        // The handler's extra back call through the dispatcher would finish the menu too; swallow it
        // so that only the quit itself can finish it.
        menu.getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
            }
        });
        // A new dialog opens, so the latest dialog is fetched again instead of reusing the
        // dismissed one.
        menu.onBackPressed();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(menu.isFinishing());
        assertFalse(dialog.isShowing());
        // "Yes" closes the app instead of asking again.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }
}
