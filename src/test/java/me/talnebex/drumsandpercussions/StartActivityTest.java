/*
 * Robolectric tests that start the launcher activity from the app's own launch intent, as a user
 * would, and check what appears on screen, what is stored, and which screen opens next. The
 * helpers build and launch the activity and drain the main looper after each click so that posted
 * work runs. Others read the shared preference files "myPref" and "dptPref", where the screen
 * keeps privacy and consent answers and the chosen drum layout. Within one test, preferences and
 * ad SDK static state carry over between launches, so a later launch sees the answers given on an
 * earlier one. The tests cover the first-launch privacy policy, the consent dialogs chosen by
 * locale, saved consent being reapplied to the SDKs on relaunch, and navigation from each button.
 */
package me.talnebex.drumsandpercussions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.ironsource.mediationsdk.IronSource;
import com.startapp.sdk.adsbase.StartAppSDK;
import com.vungle.warren.Vungle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The launcher's jobs, started from the manifest's launch intent as a user starts the app. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /**
     * The Robolectric application, used to read preferences, grant permissions and find the latest
     * popup window.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test, so each launch starts with storage access granted.
     */
    @Before
    public void storageGrantedAndNoSdkConsentYet() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The Vungle SDK keeps consent in static state that can outlive a test, so it is cleared
        // here and each test begins with no recorded GDPR or CCPA answer.
        Vungle.updateConsentStatus(null, null);
        Vungle.updateCCPAStatus(null);
    }

    /**
     * Builds the activity without creating it, so a test can change system services first; the
     * offline test uses this.
     */
    private ActivityController<startActivity> controller() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(startActivity.class, launch);
    }

    /**
     * setup() drives the activity through create, start and resume, so its dialogs and views exist
     * when this returns.
     */
    private startActivity launch() {
        return controller().setup().get();
    }

    /** A launch after the first one: the privacy policy has been seen. */
    private startActivity laterLaunch() {
        // commit() writes synchronously, so the launch that follows already reads ppViewed as 1
        // and skips the privacy policy.
        myPref().edit().putInt("ppViewed", 1).commit();
        return launch();
    }

    private SharedPreferences myPref() {
        return app.getSharedPreferences("myPref", Context.MODE_PRIVATE);
    }

    private int layoutVar() {
        // Returns -1 when no drum layout has been stored yet.
        return app.getSharedPreferences("dptPref", Context.MODE_PRIVATE).getInt("layoutVar", -1);
    }

    private static void idle() {
        // Runs every task queued on the main looper, such as posted click results and dialog
        // dismissals, before the test checks state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static AlertDialog latestDialog() {
        // Throws ClassCastException if the newest dialog is not an appcompat AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * which is a button constant such as BUTTON_POSITIVE or BUTTON_NEGATIVE.
     */
    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    /** A value a stand-in SDK keeps in a static field. */
    private static Object kept(Class<?> sdk, String field) throws ReflectiveOperationException {
        Field f = sdk.getDeclaredField(field);
        // The field is private and static, so access is forced and get() takes a null receiver.
        f.setAccessible(true);
        return f.get(null);
    }

    /** The one activity the start screen started, or null; fails if it started a second one. */
    private static Intent onlyStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // A second read must find the queue empty, which proves that exactly zero or one activity
        // was started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        return next;
    }

    private static void assertOpens(Activity activity, Class<?> screen) {
        Intent next = onlyStarted(activity);
        assertNotNull(next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // A successful navigation also requires the start screen to finish itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstLaunchShowsPrivacyPolicyUntilTickedAndPrivacyButtonShowsItAgain() {
        startActivity activity = launch();
        View policy = activity.findViewById(R.id.layout_privacy_policy);
        assertTrue(policy.isShown());
        TextView text = activity.findViewById(R.id.textView_pp);
        // links[0] throws if the policy text has no link at all, which also fails the test.
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        assertEquals("https://example.com/privacy", links[0].getURL());
        assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
        // The first launch records the policy as viewed itself, which is why the relaunch on the
        // last line no longer shows it.
        assertEquals(1, myPref().getInt("ppViewed", 0));
        // While the policy is shown, no consent dialog appears, even under the default en-US
        // locale that later asks for the location.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        click(activity, R.id.checkBox);
        assertFalse(policy.isShown());
        click(activity, R.id.button_privacy);
        assertTrue(policy.isShown());

        assertFalse(launch().findViewById(R.id.layout_privacy_policy).isShown());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void gdprLocaleAsksAgeAndGdprConsentAndStoresTheAnswers() {
        laterLaunch();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Under de-DE the age question comes first and the GDPR dialog second.
        assertEquals(2, shown.size());
        AlertDialog age = (AlertDialog) shown.get(0);
        AlertDialog gdpr = (AlertDialog) shown.get(1);
        assertEquals(app.getString(R.string.whatAgeMessage), text(age, android.R.id.message));
        assertEquals(app.getString(R.string.gpdr_dialog), text(gdpr, android.R.id.message));
        assertEquals(app.getString(R.string.setconsent), text(gdpr, R.id.alertTitle));

        // Pressing the negative button of the age dialog stores an age of 15.
        press(age, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(15, myPref().getInt("age", 0));
        // Refusing GDPR stores gpdrPref 2 with gpdrConsent false and opts Vungle out.
        press(gdpr, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, myPref().getInt("gpdrPref", 0));
        assertFalse(myPref().getBoolean("gpdrConsent", true));
        assertEquals(Vungle.Consent.OPTED_OUT, Vungle.getConsentStatus());
        assertFalse(age.isShowing() || gdpr.isShowing());

        // The next launch knows the age and offers to update the consent.
        launch();
        // Three dialogs in total: the two from the first launch plus one "update consent" dialog,
        // with no new age question because the age is stored.
        assertEquals(3, ShadowDialog.getShownDialogs().size());
        gdpr = latestDialog();
        assertEquals(app.getString(R.string.updateconsent), text(gdpr, R.id.alertTitle));
        press(gdpr, AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, myPref().getInt("gpdrPref", 0));
        assertTrue(myPref().getBoolean("gpdrConsent", false));
        assertEquals(Vungle.Consent.OPTED_IN, Vungle.getConsentStatus());
    }

    @Test
    public void usLocalesAskForLocationAndCaliforniaGetsCcpaConsent() {
        // Locale.setDefault changes the JVM-wide locale; the finally block restores it so later
        // launches use the default en-US again.
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("es", "US"));
            laterLaunch();
            assertEquals(app.getString(R.string.cali_or_not), text(latestDialog(), android.R.id.message));
        } finally {
            Locale.setDefault(saved);
        }

        launch(); // en-US
        AlertDialog location = latestDialog();
        assertEquals(app.getString(R.string.cali_or_not), text(location, android.R.id.message));
        // The positive answer marks the user as Californian and stores locationID 1.
        press(location, AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, myPref().getInt("locationID", 0));
        assertFalse(location.isShowing());

        // The CCPA dialog follows straight away once the location is answered.
        AlertDialog ccpa = latestDialog();
        assertEquals(app.getString(R.string.ccpa_dialog), text(ccpa, android.R.id.message));
        press(ccpa, AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, myPref().getInt("ccpaPref", 0));
        assertTrue(myPref().getBoolean("ccpaConsent", false));
        assertEquals(Vungle.Consent.OPTED_IN, Vungle.getCCPAStatus());
        // Agreeing writes "1YNN" into the StartApp extras under IABUSPrivacy_String.
        assertEquals("1YNN", StartAppSDK.getExtras(app).getString("IABUSPrivacy_String", null));

        // A Californian is not asked the location again: the CCPA dialog comes at once.
        startActivity again = launch();
        ccpa = latestDialog();
        assertEquals(app.getString(R.string.ccpa_dialog), text(ccpa, android.R.id.message));
        // Refusing on relaunch flips the stored choice, the Vungle status and the privacy string
        // to "1YYN".
        press(ccpa, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(myPref().getBoolean("ccpaConsent", true));
        assertFalse(myPref().getBoolean("ccpaAdsPer", true));
        assertEquals(Vungle.Consent.OPTED_OUT, Vungle.getCCPAStatus());
        assertEquals("1YYN", StartAppSDK.getExtras(app).getString("IABUSPrivacy_String", null));
        // Refusing also opens the system ads privacy settings from the start screen.
        assertEquals("com.google.android.gms.settings.ADS_PRIVACY",
                shadowOf(again).getNextStartedActivity().getAction());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void relaunchReappliesTheSavedGdprRefusal() throws Exception {
        // Each SDK is first set to consent, so the assertions below can only pass if the relaunch
        // overwrites it with the saved refusal.
        IronSource.setConsent(true);
        AppLovinPrivacySettings.setHasUserConsent(true, app);
        StartAppSDK.setUserConsent(app, "pas", 0, true);
        myPref().edit().putInt("gpdrPref", 2).putBoolean("gpdrConsent", false).commit();

        laterLaunch();
        assertEquals(false, kept(IronSource.class, "consent"));
        assertEquals(false, kept(AppLovinPrivacySettings.class, "hasUserConsent"));
        assertEquals(false, kept(StartAppSDK.class, "consentEnabled"));
    }

    @Test
    public void relaunchReappliesTheSavedCcpaChoiceWithDoNotSellOnlyForOptOut() throws Exception {
        // Runs once with consent and once without, as separate launches within this test.
        boolean[] agreed = {true, false};
        for (boolean consent : agreed) {
            // The SDK values are preset to the opposite of the expected result, and the extras are
            // cleared, so the relaunch has to write every one of them again.
            AppLovinPrivacySettings.setDoNotSell(consent, app);
            IronSource.setMetaData("do_not_sell", String.valueOf(consent));
            StartAppSDK.getExtras(app).edit().clear().commit();
            // locationID 2 is stored alongside the saved CCPA answer.
            myPref().edit().putInt("locationID", 2).putInt("ccpaPref", consent ? 1 : 2)
                    .putBoolean("ccpaConsent", consent).commit();

            laterLaunch();
            // Worked case: a saved consent of true gives doNotSell false, do_not_sell "false" and
            // "1YNN"; a saved consent of false gives true, "true" and "1YYN".
            assertEquals(!consent, kept(AppLovinPrivacySettings.class, "doNotSell"));
            assertEquals(String.valueOf(!consent),
                    ((Map<?, ?>) kept(IronSource.class, "metaData")).get("do_not_sell"));
            assertEquals(consent ? "1YNN" : "1YYN",
                    StartAppSDK.getExtras(app).getString("IABUSPrivacy_String", null));
        }
    }

    @Test
    public void answeringNoToCaliforniaIsNotAskedAgain() {
        laterLaunch();
        // Under the default en-US locale the only dialog is the location question; the negative
        // answer stores locationID 2.
        press(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, myPref().getInt("locationID", 0));

        launch();
        // The count stays at the one dialog from the first launch, so the second launch asks
        // nothing.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    @Config(qualifiers = "pt-rBR")
    public void brazilGetsLgpdConsentAndItsAnswersAreStored() {
        laterLaunch();
        // Under pt-BR only the LGPD dialog appears, with no age or location question.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog lgpd = latestDialog();
        assertEquals(app.getString(R.string.lgpd_dialog), text(lgpd, android.R.id.message));
        press(lgpd, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(0, myPref().getInt("lgpdPref", -1));
        assertFalse(myPref().getBoolean("lgpdConsent", true));
        // The LGPD answer is passed to Vungle through its CCPA status.
        assertEquals(Vungle.Consent.OPTED_OUT, Vungle.getCCPAStatus());

        // An opt-out leaves lgpdPref at 0, so the next launch asks again.
        launch();
        lgpd = latestDialog();
        assertEquals(app.getString(R.string.setconsent), text(lgpd, R.id.alertTitle));
        press(lgpd, AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, myPref().getInt("lgpdPref", 0));
        assertTrue(myPref().getBoolean("lgpdConsent", false));
        assertEquals(Vungle.Consent.OPTED_IN, Vungle.getCCPAStatus());
    }

    @Test
    @Config(qualifiers = "en-rGB")
    public void otherLocalesAreNotAskedForConsent() {
        laterLaunch();
        // Under en-GB no consent dialog is shown at all.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void eachKitPopupItemOpensTheDrumScreenWithItsLayout() {
        // buttons and layouts are parallel arrays: button i must store layouts[i]. Layout 3 is
        // absent because set3 opens without a popup, as checked further down.
        int[] buttons = {R.id.button_5pc_set1, R.id.button_5pc_set2, R.id.button_6pc_set1,
                R.id.button_6pc_set2, R.id.button_7pc_set, R.id.button_8pc_set};
        int[] layouts = {1, 2, 4, 5, 6, 7};
        for (int i = 0; i < buttons.length; i++) {
            startActivity activity = launch();
            click(activity, buttons[i]);
            PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            ListView items = (ListView) popup.getContentView();
            assertEquals(2, items.getAdapter().getCount());
            // Clicking a kit button only shows a two-item popup; nothing starts until an item is
            // picked.
            assertNull(shadowOf(activity).getNextStartedActivity());

            // Picks the first popup item, position 0.
            items.performItemClick(null, 0, 0);
            idle();
            assertEquals(layouts[i], layoutVar());
            assertOpens(activity, DrumsActivity.class);
        }

        startActivity activity = launch();
        click(activity, R.id.button_5pc_set3);
        assertEquals(3, layoutVar());
        // The intent is peeked before assertOpens consumes it, so it can be used to build the drum
        // screen.
        Intent drums = shadowOf(activity).peekNextStartedActivity();
        assertOpens(activity, DrumsActivity.class);
        // The drum screen opens from the started intent.
        assertTrue(Robolectric.buildActivity(DrumsActivity.class, drums).setup().get()
                .findViewById(R.id.button_basshead).isShown());
    }

    @Test
    public void otherSelectionsOpenTheirScreensAndTimpaniGetsItsOrder() {
        startActivity activity = launch();
        click(activity, R.id.button_percussions);
        assertOpens(activity, PercussionsActivity.class);

        activity = launch();
        click(activity, R.id.button_drumpads);
        assertOpens(activity, DrumPadsActivity.class);

        int[] buttons = {R.id.button_timpani_de, R.id.button_timpani_us};
        // Each Timpani button must deliver its layout constant to the started TimpaniActivity.
        int[] orders = {TimpaniActivity.LAYOUT_DE, TimpaniActivity.LAYOUT_US};
        for (int i = 0; i < buttons.length; i++) {
            activity = launch();
            click(activity, buttons[i]);
            Intent timpani = shadowOf(activity).peekNextStartedActivity();
            assertOpens(activity, TimpaniActivity.class);
            TimpaniActivity screen = Robolectric.buildActivity(TimpaniActivity.class, timpani).setup().get();
            assertEquals(orders[i], screen.layoutVar);
        }
    }

    @Test
    public void offlineSelectionShowsNoNetworkDialogOrOpensTheScreenOnce() {
        // Offline, a percussions click either shows the no-network dialog or opens the screen, and
        // which one happens can differ between launches. The test therefore relaunches up to 200
        // times until it has seen both outcomes.
        boolean sawDialog = false;
        boolean sawScreen = false;
        for (int tries = 0; tries < 200 && !(sawDialog && sawScreen); tries++) {
            ActivityController<startActivity> controller = controller();
            ConnectivityManager cm = (ConnectivityManager)
                    controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
            // The network is removed before setup(), so the activity has no connection from
            // creation onward; that is why controller() is used instead of launch().
            shadowOf(cm).setActiveNetworkInfo(null);
            startActivity activity = controller.setup().get();
            // The dialog count is taken before the click, so any growth afterwards means the click
            // showed a new dialog.
            int dialogs = ShadowDialog.getShownDialogs().size();

            click(activity, R.id.button_percussions);
            Intent next = onlyStarted(activity);
            if (ShadowDialog.getShownDialogs().size() > dialogs) {
                assertNull(next);
                AlertDialog noNetwork = latestDialog();
                assertTrue(noNetwork.isShowing());
                assertEquals("No Network!", text(noNetwork, R.id.alertTitle));
                // The positive button is pressed only the first time the dialog appears, and it
                // must open the Wi-Fi settings.
                if (!sawDialog) {
                    press(noNetwork, AlertDialog.BUTTON_POSITIVE);
                    assertEquals(Settings.ACTION_WIFI_SETTINGS, onlyStarted(activity).getAction());
                }
                sawDialog = true;
            } else {
                assertEquals(PercussionsActivity.class.getName(), next.getComponent().getClassName());
                sawScreen = true;
            }
        }
        assertTrue(sawDialog && sawScreen);
    }

    @Test
    public void noMenuButtonOfEitherStartScreenThrows() {
        startActivity launcher = launch();
        // The more-games button is hidden on the launcher, so the sweep below never clicks it.
        assertFalse(launcher.findViewById(R.id.button_more_games).isShown());
        clickEveryShownButton(launcher.findViewById(android.R.id.content));

        // StartMenuActivity hides the privacy button, and each of its shown buttons is clicked the
        // same way.
        StartMenuActivity menu = Robolectric.buildActivity(StartMenuActivity.class).setup().get();
        assertFalse(menu.findViewById(R.id.button_privacy).isShown());
        clickEveryShownButton(menu.findViewById(android.R.id.content));
    }

    private static void clickEveryShownButton(View view) {
        // A shown Button is clicked and the looper drained. A hidden Button is skipped, because it
        // is not a ViewGroup either.
        if (view instanceof Button && view.isShown()) {
            view.performClick();
            idle();
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first walk that visits every child of each group in index order.
            for (int i = 0; i < group.getChildCount(); i++) {
                clickEveryShownButton(group.getChildAt(i));
            }
        }
    }
}
