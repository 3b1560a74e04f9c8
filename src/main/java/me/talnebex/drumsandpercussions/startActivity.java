/*
 * Runs the start menu of a drum app and sits between the user's choice of instrument and the ad
 * networks. On create it reads stored privacy answers from the "myPref" preferences and passes
 * them to the ad SDKs. It then begins loading an MREC and interstitials through a fallback chain:
 * MAX, then ironSource, then Vungle, then StartApp. Kit buttons and popup menus set
 * selectedCategory and layoutVariant and call showInterstitialThenNavigate, which shows the first
 * interstitial whose ready flag is true. When that ad closes, or when none is ready,
 * startNextActivity opens the screen for the category. The ready flags are set only by
 * asynchronous SDK callbacks, so an ad can be shown only if its load finished before the button
 * press.
 */
package me.talnebex.drumsandpercussions;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.adcolony.sdk.AdColonyAppOptions;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkUtils;
import com.facebook.ads.AdSettings;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.safedk.android.utils.Logger;
import com.startapp.sdk.ads.banner.Mrec;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class startActivity extends AppCompatActivity {
    /**
     * Created again on every loadMaxInterstitial call, and shown from showInterstitialThenNavigate
     * only while maxInterstitialReadyFlag is true.
     */
    public MaxInterstitialAd maxInterstitial;
    public MaxAdView maxMrecView;

    /**
     * Turned on by the MAX load callback and off by its display-failure callback; it is the first
     * flag checked in showInterstitialThenNavigate, so MAX always wins when it is ready.
     */
    boolean maxInterstitialReadyFlag;
    /**
     * One editor, taken from prefs in onCreate, is shared by every dialog; each write path ends in
     * apply(), so the values persist asynchronously.
     */
    SharedPreferences.Editor prefsEditor;
    /**
     * Assigned only on API 30 and above, inside hideSystemBars; on older devices it stays null.
     */
    WindowInsetsController insetsController;

    /**
     * The privacy policy panel: made visible on first launch or by showPrivacyPage, and hidden
     * when its checkbox becomes checked.
     */
    ConstraintLayout privacyPolicyLayout;

    /**
     * Set by the ironSource interstitial listener; it is the second flag checked when choosing
     * which ad to show.
     */
    boolean ironSourceInterstitialReady = false;
    /**
     * The key passed to IronSource.init in loadIronSourceInterstitial; initIronSource passes the
     * same text as a literal, so both must be changed together.
     */
    String ironSourceAppKey = "YOUR_IRONSOURCE_APP_KEY";

    /**
     * Set by the StartApp MREC listener on receive and on failure.
     */
    boolean startAppMrecReady = false;

    /**
     * Set by the callbacks of the latest loadStartAppInterstitial; it gates both
     * showStartAppInterstitial and the StartApp handling in onBackPressed.
     */
    boolean startAppInterstitialReady;

    /**
     * Container for whichever MREC loads (MAX, StartApp or the ironSource rectangle banner). It is
     * looked up in onCreate before loadMaxMrec, because both loaders add views to it straight
     * away.
     */
    RelativeLayout mrecLayout;

    StartAppAd startAppInterstitial;

    Mrec startAppMrec;
    /**
     * Created only when the StartApp MREC fails, and destroyed in onDestroy.
     */
    IronSourceBannerLayout ironSourceBanner;

    boolean ironSourceBannerReady;

    MaxAdViewAdListener maxMrecListener;

    /**
     * Set by the MAX MREC load and display-failure callbacks.
     */
    boolean maxMrecLoaded;

    SharedPreferences prefs; // Private shared prefernce

    /**
     * A snapshot taken once in onCreate by checkNetworkConnection; nothing refreshes it later, so
     * a connection that changes while this screen is open is not seen.
     */
    private boolean hasNetworkConnection;

    boolean vungleInitialized;

    /**
     * One counter drives the backoff of both MAX retry loops and is reset to 0 only when the MAX
     * interstitial loads, so failures of either ad lengthen the delay of the other.
     */
    private int maxRetryCount;
    /**
     * Created without a Looper argument, so it posts to the thread that builds the activity;
     * onDestroy removes all pending retries.
     */
    private final Handler retryHandler = new Handler();

    /**
     * The most recent consent answer, shared by the GDPR, CCPA and LGPD flows; whichever flow ran
     * last decides its value.
     */
    boolean userConsent;
    boolean vungleInterstitialReady = false;
    /**
     * Kit variant for the next screen. The code sets 1, 12, 2, 22, 3, 4, 42, 5, 52, 6, 62, 7 or 72
     * for drum kits and 11 or 10 for timpani, and onCreate sets 0. showInterstitialThenNavigate
     * stores it before leaving.
     */
    private int layoutVariant;
    /**
     * Chooses the destination in startNextActivity: 1 drums, 2 percussions, 3 drum pads, 4
     * timpani. The default 0 leads to no launch.
     */
    private int selectedCategory;
    String languageCode;
    /**
     * Language and country joined by a hyphen, for example "de-DE" or "en-US"; showPrivacyIfNeeded
     * compares it with exact strings.
     */
    String localeCode;
    boolean applovinInitialized;
    /**
     * Loaded from "ccpaAdsPer" with a default of true, and read by the CCPA dialog to decide
     * whether to open the system ads-privacy settings when the answer changes.
     */
    boolean ccpaAdsPersonalized;
    /**
     * Mirrors stored "gpdrPref": 0 means never answered, 1 agreed, 2 declined.
     */
    private int gdprPref = 0;
    /**
     * Mirrors stored "ccpaPref": 0 means never answered; otherwise it keeps the first answer given
     * (1 agree, 2 opt out).
     */
    private int ccpaPref = 0;
    /**
     * Mirrors stored "locationID": 0 means not asked, 1 yes, 2 no.
     */
    private int locationId = 0;
    /**
     * Mirrors stored "age": 0 means not answered, 16 for the older choice, 15 for the younger one;
     * onCreate treats anything above 15 as not child-directed.
     */
    private int userAge;

    /**
     * Final MREC fallback, reached when the StartApp MREC fails. It creates a RECTANGLE banner
     * that fills mrecLayout at child index 0, so it sits behind any view added later, then
     * attaches the listener and starts the load.
     */
    private void initIronSourceBanner() {
        ironSourceBanner = IronSource.createBanner(this, ISBannerSize.RECTANGLE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mrecLayout.addView(ironSourceBanner, 0, layoutParams);
        if (ironSourceBanner != null) {
            ironSourceBanner.setBannerListener(new BannerListener() {

                @Override
                public void onBannerAdClicked() {
                    Log.d("IS-MREC", "MRECBannerAdClicked");
                }

                @Override
                public void onBannerAdLeftApplication() {
                    Log.d("IS-MREC", "MRECBannerAdLeftApplication");
                }

                @Override
                public void onBannerAdLoadFailed(IronSourceError error) {
                    Log.d("IS-MREC", "MRECBannerAdLoadFailed " + error);
                    ironSourceBannerReady = false;
                }

                @Override
                public void onBannerAdLoaded() {
                    Log.d("IS-MREC", "MRECBannerAdLoaded");
                    // The container is made visible only once this banner has content.
                    mrecLayout.setVisibility(View.VISIBLE);
                    ironSourceBannerReady = true;
                }

                @Override
                public void onBannerAdScreenDismissed() {
                    Log.d("IS-MREC", "MRECBannerAdScreenDismissed");
                }

                @Override
                public void onBannerAdScreenPresented() {
                    Log.d("IS-MREC", "MRECBannerAdScreenPresented");
                }
            });
            // Loading starts after the listener is set, so no load callback is missed.
            IronSource.loadBanner(ironSourceBanner);
        } else {
            Log.d("IS-MREC", "IronSource.createBanner returned null");

        }

    }

    /**
     * Asks for READ_EXTERNAL_STORAGE with request code 1; onCreate calls it only when
     * hasStoragePermission returns false.
     */
    private void requestStoragePermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                1);
    }

    /**
     * Called from onDestroy to release the ironSource banner and detach it from the container when
     * the container exists.
     */
    private void removeIronSourceBanner() {
        IronSource.destroyBanner(ironSourceBanner);
        if (mrecLayout != null) {
            mrecLayout.removeView(ironSourceBanner);
        }
    }

    /**
     * Initializes ironSource for the interstitial and banner units in two separate calls; onCreate
     * makes them before it passes the stored consent values.
     */
    private void initIronSource() {

        IronSource.init(this, "YOUR_IRONSOURCE_APP_KEY", IronSource.AD_UNIT.INTERSTITIAL);
        IronSource.init(this, "YOUR_IRONSOURCE_APP_KEY", IronSource.AD_UNIT.BANNER);
    }

    /**
     * Starts the asynchronous Vungle initialization with the application context. On success it
     * loads the interstitial; on error it only clears vungleInitialized, and no retry is
     * scheduled.
     */
    private void initVungle() {
        Log.d("VUNGLEINIT", "Initialize Vungle SDK...");

        Vungle.init("YOUR_VUNGLE_APP_ID", getApplicationContext(), new InitCallback() {
            @Override
            public void onSuccess() {
                Log.d("VUNGLEINIT", "Vungle SDK is Initialized");
                // loadVungleInterstitial checks Vungle.isInitialized() rather than this flag, so
                // the flag is informational only. A load made before init completed did nothing,
                // so the interstitial is loaded here.
                vungleInitialized = true;
                loadVungleInterstitial();
            }

            @Override
            public void onError(VungleException exception) {
                Log.d("VUNGLEINIT", "Vungle SDK is Not Initialized");
                vungleInitialized = false;
            }

            @Override
            public void onAutoCacheAdAvailable(String placementId) {
                // Callback notifying that an auto-cached ad is available
            }
        });
    }

    /**
     * Builds a fresh MAX interstitial, wires its listener, then loads it. A hidden ad leads to
     * navigation, a failed display hands over to the next network, and a failed load retries with
     * backoff.
     */
    public void loadMaxInterstitial() {

        maxInterstitial = new MaxInterstitialAd("YOUR_MAX_INTERSTITIAL_AD_UNIT_ID", this);
        maxInterstitial.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                // A successful load resets the backoff shared with the MREC retries.
                maxRetryCount = 0;
                Log.d("MAXAD", "Interstitial Ad from " + ad.getNetworkName() + "loaded");
                maxInterstitialReadyFlag = true;
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                maxRetryCount++;
                // Delay is 2^min(8, count) seconds. Failures 1, 2 and 3 wait 2 s, 4 s and 8 s;
                // from the eighth failure on, the wait stays at 256 s.
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(8, maxRetryCount)));

                retryHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Retries reload the same MaxInterstitialAd instead of building a new one,
                        // so the listener stays attached.
                        maxInterstitial.loadAd();
                    }
                }, delayMillis);
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                // Leaving the screen waits until the user closes the ad.
                startNextActivity();
            }


            @Override
            public void onAdClicked(MaxAd ad) {
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                // The flag is cleared before re-entering showInterstitialThenNavigate, so that
                // call moves on to ironSource, Vungle, StartApp or direct navigation instead of
                // trying MAX again.
                maxInterstitialReadyFlag = false;
                Log.d("MAXAD", "Interstitial Ad from " + ad.getNetworkName() + "failed to load");
                // The ironSource load is asynchronous, so the re-entry below uses it only if an
                // earlier ironSource load had already finished.
                loadIronSourceInterstitial();
                showInterstitialThenNavigate();
            }
        });

        // Load the first ad
        maxInterstitial.loadAd();
    }

    /**
     * Creates a 300×250 dp MAX MREC view, adds it to mrecLayout at once, then loads it. Load
     * failures retry with backoff, and a display failure hands over to the StartApp MREC.
     */
    public void loadMaxMrec() {
        // MREC ad view in the MAX MREC format
        maxMrecView = new MaxAdView("YOUR_MAX_MREC_AD_UNIT_ID", MaxAdFormat.MREC, this);

        // MREC width and height are 300 and 250 respectively, on phones and tablets
        int width = AppLovinSdkUtils.dpToPx(this, 300);
        int height = AppLovinSdkUtils.dpToPx(this, 250);

        maxMrecView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        mrecLayout.addView(maxMrecView);

        maxMrecListener = new MaxAdViewAdListener() {

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                maxRetryCount++;
                // The cap here is 4, so the delays are 2, 4, 8, 16 s and then stay at 16 s. The
                // count is shared with the interstitial, so after earlier interstitial failures
                // the first MREC retry may already wait 16 s.
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(4, maxRetryCount)));

                // The pending lambda keeps a reference to maxMrecView; onDestroy clears the
                // handler so it cannot fire after the activity is gone.
                retryHandler.postDelayed(() -> maxMrecView.loadAd(), delayMillis);
                Log.d("MAXMREC", "MREC Ad from Max Mediation failed to loaded ");

            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                Log.d("MAXAD", "Mrec Ad from " + ad.getNetworkName() + "loaded");
                // The MAX MREC load and display-failure callbacks both update
                // maxMrecLoaded.
                maxMrecLoaded = true;
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                // A display failure moves to the next MREC source: StartApp, whose own failure
                // leads on to the ironSource banner.
                maxMrecLoaded = false;
                loadStartAppMrec();
            }

            @Override
            public void onAdClicked(MaxAd ad) {
            }

            @Override
            public void onAdCollapsed(MaxAd ad) {
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
            }

            @Override
            public void onAdExpanded(MaxAd ad) {
            }

            @Override
            public void onAdHidden(MaxAd ad) {
            }
        };
        maxMrecView.setListener(maxMrecListener);
        // Load the ad.
        maxMrecView.loadAd();
    }

    /**
     * Replaces startAppInterstitial with a new StartAppAd and loads it in AUTOMATIC mode; only the
     * callbacks change startAppInterstitialReady, so until one arrives the flag keeps its previous
     * value.
     */
    public void loadStartAppInterstitial() {
        startAppInterstitial = new StartAppAd(this);

        Log.d("STARTAPPAD", "Start initStartAppAds");
        startAppInterstitial.loadAd(StartAppAd.AdMode.AUTOMATIC, new AdEventListener() {
            @Override
            public void onReceiveAd(@NonNull Ad ad) {
                Log.d("STARTAPPAD", "Succesfully received StartApp Interstitial video ad");
                startAppInterstitialReady = true;
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                Log.d("STARTAPPAD", "Failed to receive StartApp Interstitial video ad");
                startAppInterstitialReady = false;
            }
        });
    }

    /**
     * Second MREC source. On failure it falls back to the ironSource banner; on success it adds
     * the StartApp view to mrecLayout, centred at the bottom.
     */
    public void loadStartAppMrec() {
        // Create new StartAppMrec and assign it to the class variable
        startAppMrec = new Mrec(this, new com.startapp.sdk.ads.banner.BannerListener() {
            @Override
            public void onFailedToReceiveAd(View view) {
                startAppMrecReady = false;
                initIronSourceBanner();
            }

            // Called when an ad should be shown (i.e its content loaded successfully)
            @Override
            public void onReceiveAd(View view) {

                // Layout rules that center the StartAppMrec horizontally at the bottom
                RelativeLayout.LayoutParams MrecRules = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                MrecRules.addRule(RelativeLayout.CENTER_HORIZONTAL);
                MrecRules.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                // Add the MREC element to the layout with these rules
                mrecLayout.addView(startAppMrec, MrecRules);
                Log.d("STARTAPPAD", "StartApp Mrec Received");
                startAppMrecReady = true;
            }

            @Override
            public void onClick(View view) {
                // called when an ad is clicked
            }

            @Override
            public void onImpression(View view) {
                // called when an ad impression occurs

            }
        });
        // Loads the MREC
        startAppMrec.loadAd(600, 50);
    }

    /**
     * Does nothing until the Vungle SDK reports initialized; initVungle's success callback calls
     * this again, so a call made too early is made good there.
     */
    public void loadVungleInterstitial() {
        Log.d("VUNGLE", "Start to load Vungle interstitial ad");
        if (Vungle.isInitialized()) {
            Vungle.loadAd("YOUR_VUNGLE_PLACEMENT_ID", new LoadAdCallback() {
                @Override
                public void onAdLoad(String id) {

                    // Ad has been successfully cached and is ready to be played
                    vungleInterstitialReady = true;
                    Log.d("VUNGLE", "Vungle interstitial ad loaded");
                }

                @Override
                public void onError(String id, VungleException cause) {
                    // Indicates that the ad has caught an error on load
                    vungleInterstitialReady = false;
                    Log.d("VUNGLE", "Vungle interstitial ad not loaded");
                    vungleInterstitialReady = false;
                }
            });
        }
    }

    /**
     * Opens the activity for selectedCategory and finishes this one, so Back does not return to
     * the menu. For any other value, such as the default 0, nothing launches and the activity
     * stays, yet the slide transition below is still applied.
     */
    public void startNextActivity() {
        if (selectedCategory == 1) {
            launchActivity(startActivity.this, new Intent(startActivity.this,
                    DrumsActivity.class));
            finish();
        } else if (selectedCategory == 2) {
            launchActivity(startActivity.this, new Intent(startActivity.this,
                    PercussionsActivity.class));
            finish();
        } else if (selectedCategory == 3) {
            launchActivity(startActivity.this, new Intent(startActivity.this,
                    DrumPadsActivity.class));
            finish();
        } else if (selectedCategory == 4) {
            launchActivity(startActivity.this, new Intent(startActivity.this,
                    TimpaniActivity.class));
            finish();
        }
        // Sets the animation for the transition just started; it has to follow the startActivity
        // call to apply to it.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Plays the cached Vungle interstitial with a callback that navigates when the ad ends, or on
     * error tries StartApp and re-runs the ad choice.
     */
    public void playVungleInterstitial() {
        // Play interstitial placement
        PlayAdCallback playAdCallback = new PlayAdCallback() {
            @Override
            public void onAdStart(String id) {
                // Called before playing an ad.
                Log.d("VUNGLE", "Vungle interstitial ad Started");
            }

            @Override
            public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {
                // Called when a user has finished viewing an ad.
                Log.d("VUNGLE", "Vungle interstitial ad ended");
            }

            @Override
            public void onAdEnd(String placementId) {
                // Called when the was played in it's entirety.
                startNextActivity();
                Log.d("VUNGLE", "Vungle interstitial ad ended");
            }

            @Override
            public void onAdViewed(String id) {
                // Called every time the ad was successfully viewed.
                Log.d("VUNGLE", "Vungle interstitial ad viewed");
            }

            @Override
            public void onAdClick(String id) {
                // Called when a user has clicked on a CTA (call to action) on the ad.
            }

            @Override
            public void creativeId(String id) {
                // Called when the SDK has download the creative ID of an ad.
            }


            @Override
            public void onAdLeftApplication(String id) {
                // Called when the user left the application
            }

            @Override
            public void onAdRewarded(String id) {
                // Called when the user has viewed the ad for a sufficient amount of time to be rewarded for watching
            }

            // With vungleInterstitialReady now false, the re-entry skips Vungle. The StartApp load
            // started here is asynchronous, so only an interstitial already loaded can be shown;
            // otherwise the chain ends in direct navigation.
            @Override
            public void onError(String id, VungleException cause) {
                // Called when an ad is not played
                vungleInterstitialReady = false;
                loadStartAppInterstitial();
                showInterstitialThenNavigate();
            }
        };
        // A null config means the ad plays with the SDK's default settings.
        Vungle.playAd("YOUR_VUNGLE_PLACEMENT_ID", null, playAdCallback);
    }

    /**
     * Offline notice that cannot be cancelled by Back or by tapping outside. The positive button
     * opens Wi-Fi settings; the negative one just closes the dialog and stays on this screen
     * without navigating.
     */
    public void showNoNetworkDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("No Network!")
                .setMessage("Please connect to the INTERNET to enjoy the app's full feature!")
                .setCancelable(false)
                .setPositiveButton("Open Dialog to Connect to WIFI",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int idx) {
                                launchActivity(startActivity.this, new Intent(Settings.ACTION_WIFI_SETTINGS));
                            }
                        })
                .setNegativeButton("Quit and Connect from Pull Down Menu",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int idx) {
                                noAction();
                            }

                            private void noAction() {
                            }
                        });
        final Dialog dialog = builder.create();
        // Showing a dialog for a finishing activity is skipped, since its window is being torn
        // down.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Builds AdColony options with the CCPA framework flag equal to userConsent and the consent
     * string "true" or "false" taken from it; for example userConsent false gives flag false and
     * string "false".
     */
    public void applyCcpaPrivacy() {
        AdColonyAppOptions adColony_Settings = new AdColonyAppOptions();
        adColony_Settings.setPrivacyFrameworkRequired(AdColonyAppOptions.CCPA, userConsent)
                .setPrivacyConsentString(AdColonyAppOptions.CCPA, String.valueOf(userConsent));
    }

    /**
     * Same as applyCcpaPrivacy but for the GDPR framework, driven by the same userConsent field.
     */
    public void applyGdprPrivacy() {
        AdColonyAppOptions adColony_Settings = new AdColonyAppOptions();
        adColony_Settings.setPrivacyFrameworkRequired(AdColonyAppOptions.GDPR, userConsent)
                .setPrivacyConsentString(AdColonyAppOptions.GDPR, String.valueOf(userConsent));
    }

    /**
     * The setLayout methods are called by popup menu items. Each records a kit variant and runs
     * the ad-then-navigate flow; selectedCategory is already 1 because the select method that
     * opened the menu set it.
     */
    public void setLayout1(){
        layoutVariant = 1;
        showInterstitialThenNavigate();
    }
    public void setLayout12(){
        layoutVariant = 12;
        showInterstitialThenNavigate();
    }

    public void setLayout4(){
        layoutVariant = 4;
        showInterstitialThenNavigate();
    }
    public void setLayout42(){
        layoutVariant = 42;
        showInterstitialThenNavigate();
    }

    public void setLayout2(){
        layoutVariant = 2;
        showInterstitialThenNavigate();
    }

    public void setLayout22(){
        layoutVariant = 22;
        showInterstitialThenNavigate();
    }

    public void setLayout5(){
        layoutVariant = 5;
        showInterstitialThenNavigate();
    }
    public void setLayout52(){
        layoutVariant = 52;
        showInterstitialThenNavigate();
    }

    public void setLayout6(){
        layoutVariant = 6;
        showInterstitialThenNavigate();
    }
    public void setLayout62(){
        layoutVariant = 62;
        showInterstitialThenNavigate();
    }
    public void setLayout7(){
        layoutVariant = 7;
        showInterstitialThenNavigate();
    }

    public void setLayout72(){
        layoutVariant = 72;
        showInterstitialThenNavigate();
    }

    /**
     * Chooses the consent flow from the device locale. The listed EU languages and locales get the
     * age dialog when age is unknown, followed by the GDPR dialog. "en-US" and "es-US" get the
     * location question first, and the CCPA dialog only after a yes. "pt-BR" gets the LGPD dialog.
     */
    public void showPrivacyIfNeeded(){

            // Most tests use only the language, so for example "de-AT" matches through
            // languageCode "de" even though the explicit locale entry differs in case.
            if (languageCode.equals("cs") || languageCode.equals("da") || localeCode.equals("da-DK")
                    || localeCode.equals("es-ES") || localeCode.equals("fr-FR") || languageCode.equals("hu")
                    || languageCode.equals("it") || languageCode.equals("nl") || languageCode.equals("pl")
                    || localeCode.equals("pt-PT") || languageCode.equals("sv") || languageCode.equals("lt")
                    || languageCode.equals("fi") || languageCode.equals("hr")
                    || localeCode.equals("nl-be") || languageCode.equals("lv") || localeCode.equals("en-IE")
                    || languageCode.equals("mt") || languageCode.equals("sk") || languageCode.equals("sl")
                    || languageCode.equals("el") || languageCode.equals("et") || languageCode.equals("ro")
                    || localeCode.equals("ro-RO") || localeCode.equals("de-at") || languageCode.equals("de")
                    || localeCode.equals("de-DE") || localeCode.equals("de-LU") || languageCode.equals("lb")) {
                if (userAge == 0) {
                    // Dialogs do not block, so the age dialog and the GDPR dialog are both put on
                    // screen in this same call.
                    showAgeDialog();
                }
                showGdprDialog();
            } else {
                if (localeCode.equals("en-US") || localeCode.equals("es-US")) {

                    // 0 means never asked. A stored 2 (answered no) falls through to the else
                    // branch and shows nothing, because only 1 opens the CCPA dialog.
                    if (locationId == 0) {
                        showLocationDialog();
                    } else {
                        // Reads the stored value rather than locationId; both hold the same number
                        // here, since locationId was loaded from this key in onCreate.
                        if (prefs.getInt("locationID", 0) == 1) {
                            Log.d("locationID", "locationID =" + prefs.getInt("locationID", 0));
                            showCcpaDialog();
                        }
                    }
                } else {
                    if (localeCode.equals("pt-BR")) {
                        showLgpdDialog();
                    }
                }
            }
    }

    /**
     * Drum pads keep whatever layoutVariant was last set (0 on a fresh screen); only the category
     * changes.
     */
    public void selectDrumpads(View view) {
        selectedCategory = 3;
        showInterstitialThenNavigate();
    }

    public void selectPercussions(View view) {
        selectedCategory = 2;
        showInterstitialThenNavigate();
    }

    /**
     * Timpani has two variants, 11 for this button and 10 for selectTimpaniUS; both set category
     * 4.
     */
    public void selectTimpaniDE(View view) {
        layoutVariant = 11;
        selectedCategory = 4;
        showInterstitialThenNavigate();
    }

    public void selectTimpaniUS(View view) {
        layoutVariant = 10;
        selectedCategory = 4;
        showInterstitialThenNavigate();
    }

    /**
     * Shared exit path for every kit choice and ad failure. It saves layoutVariant to the app
     * object and to "dptPref" under "layoutVar" first, so the value is stored whichever branch
     * follows. Offline it either shows the network dialog or navigates. Online it shows the first
     * ready ad in the order MAX, ironSource, Vungle, StartApp, or navigates if none is ready.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void showInterstitialThenNavigate() {
        ((app) this.getApplication()).setLayoutVariant(layoutVariant);
        getSharedPreferences("dptPref", MODE_PRIVATE).edit().putInt("layoutVar", layoutVariant).apply();
        Log.d("LAYOUTVAR", "LAYOUTVAR = " + layoutVariant);

        if (!hasNetworkConnection) {
            Random random = new Random();
            // nextInt(3) returns 0, 1 or 2, so about one offline tap in three shows the dialog;
            // the other two open the next screen with no ad.
            if (random.nextInt(3) == 1) {
                showNoNetworkDialog();
            } else {
                startNextActivity();
            }
        } else if (maxInterstitialReadyFlag) {
            // Navigation then happens in the ad's close or failure callback, not here; the same
            // holds for the three branches that follow.
            maxInterstitial.showAd();
        } else if (ironSourceInterstitialReady) {
            IronSource.showInterstitial("DefaultInterstitial");
        } else if (vungleInterstitialReady) {
            playVungleInterstitial();
        } else if (startAppInterstitialReady) {
            showStartAppInterstitial();
        } else {
            startNextActivity();
        }
        // Runs after every branch, including ad display, to put the window back in immersive mode.
        hideSystemBars();
    }

    /**
     * Lets the user reopen the privacy panel that onCreate shows only on first launch.
     */
    public void showPrivacyPage(View view){
        privacyPolicyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * CCPA choice dialog. The title says "set" on the first visit (ccpaPref 0) and "update"
     * afterwards. Agree or opt-out stores the answer and updates every SDK; the neutral button
     * changes nothing in storage.
     */
    public void showCcpaDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        String ccpaMessage = getString(R.string.ccpa_dialog);
        String consentBtn = getString(R.string.agree);
        String nonConsentBtn = getString(R.string.opt_out);
        String neutralBtn = getString(R.string.neutral);
        ccpaPref = prefs.getInt("ccpaPref", 0);
        String ccpaTitle;
        if (ccpaPref == 0) {
            ccpaTitle = getString(R.string.setconsent);
        } else {
            ccpaTitle = getString(R.string.updateconsent);
        }

        builder.setTitle(ccpaTitle)
                .setMessage(ccpaMessage)
                .setCancelable(false)
                .setPositiveButton(consentBtn, (dialog, id) -> {
                    userConsent = true;
                    // ccpaPref is written only on the first answer, so it keeps that choice while
                    // "ccpaConsent" keeps the latest one. For example, opting out first and
                    // agreeing later leaves ccpaPref 2 and ccpaConsent true; onCreate applies
                    // ccpaConsent.
                    if (ccpaPref == 0) {
                        prefsEditor.putInt("ccpaPref", 1);
                    }
                    prefsEditor.putBoolean("ccpaConsent", userConsent);
                    prefsEditor.apply();

                    Vungle.updateCCPAStatus(Vungle.Consent.OPTED_IN);
                    IronSource.setMetaData("do_not_sell", "false");
                    applyCcpaPrivacy();
                    AppLovinPrivacySettings.setDoNotSell(false, getApplicationContext());
                    // Sets the StartApp US privacy string that goes with consent; the opt-out path
                    // and onCreate use the other value.
                    StartAppSDK.getExtras(getApplicationContext()).edit().putString("IABUSPrivacy_String", "1YNN").apply();
                    if (!isFinishing()) {
                        dialog.dismiss();
                    }

                    // Opens the system ads-privacy settings only when the stored personalization
                    // flag disagrees with the new answer, then records the new state. Only the
                    // stored flag changes; the field keeps its onCreate value until the activity
                    // is created again.
                    if (!ccpaAdsPersonalized) {
                        launchActivity(startActivity.this, new Intent(
                                "com.google.android.gms.settings.ADS_PRIVACY"));
                        prefsEditor.putBoolean("ccpaAdsPer", true);
                        prefsEditor.apply();
                    }
                })

                .setNegativeButton(nonConsentBtn, new DialogInterface.OnClickListener() {
                    // Opt-out path: records the refusal, opens the ads-privacy settings when
                    // personalization was on, and marks do-not-sell for Vungle, Facebook Audience
                    // Network (limited data use), ironSource, AppLovin and AdColony.
                    private void applyOptOut() {
                        userConsent = false;
                        if (ccpaPref == 0) {
                            prefsEditor.putInt("ccpaPref", 2);
                        }
                        prefsEditor.putBoolean("ccpaConsent", userConsent);
                        prefsEditor.apply();
                        StartAppSDK.getExtras(getApplicationContext()).edit().putString("IABUSPrivacy_String", "1YYN").apply();

                        if (ccpaAdsPersonalized) {
                            Intent intent = new
                                    Intent("com.google.android.gms.settings.ADS_PRIVACY");
                            launchActivity(startActivity.this, intent);
                            prefsEditor.putBoolean("ccpaAdsPer", false);
                            prefsEditor.apply();
                        }
                        Vungle.updateCCPAStatus(Vungle.Consent.OPTED_OUT);

                        AdSettings.setDataProcessingOptions(new String[]{"LDU"}, 1,
                                1000);//Facebook Audience Network
                        IronSource.setMetaData("do_not_sell", "true");
                        AppLovinPrivacySettings.setDoNotSell(true, getApplicationContext());

                        applyCcpaPrivacy();

                    }

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        applyOptOut();
                        if (!isFinishing()) {
                            dialog.dismiss();
                        }
                    }
                })
                .setNeutralButton(neutralBtn, (dialog, id) -> {
                    // The neutral choice puts back the stored CCPA answer, falling back to the
                    // current value, and sends nothing to the SDKs.
                    userConsent = prefs.getBoolean("ccpaConsent", userConsent);
                    if (!isFinishing()) {
                        dialog.dismiss();
                    }
                });
        final Dialog dialog = builder.create();
        if (!isFinishing()) {
            dialog.show();
        }
        // The dialog is not modal to this code, so immersive mode is set again straight after it
        // appears.
        hideSystemBars();
    }

    /**
     * Returns whether READ_EXTERNAL_STORAGE is already granted, checked against the application
     * context.
     */
    public boolean hasStoragePermission() {
        int res = ContextCompat.checkSelfPermission(this.getApplicationContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE);
        return res == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * GDPR choice dialog. Its preference key is spelled "gpdrPref", and onCreate reads the same
     * spelling, so both must change together. Unlike CCPA, every answer overwrites gpdrPref (1
     * agree, 2 decline) along with gpdrConsent.
     */
    public void showGdprDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        gdprPref = prefs.getInt("gpdrPref", 0);

        String gpdrMessage = getString(R.string.gpdr_dialog);
        String consentBtn = getString(R.string.yestotargetedads);
        String nonConsentBtn = getString(R.string.nototargetedads);
        String neutralBtn = getString(R.string.neutral);

        String gpdrTitle;
        if (gdprPref == 0) {
            gpdrTitle = getString(R.string.setconsent);
        } else {
            gpdrTitle = getString(R.string.updateconsent);
        }

        builder.setTitle(gpdrTitle)
                .setMessage(gpdrMessage)
                .setCancelable(false)
                .setPositiveButton(consentBtn, (dialog, id) -> {
                    userConsent = true;

                    prefsEditor.putInt("gpdrPref", 1);
                    prefsEditor.putBoolean("gpdrConsent", userConsent);
                    prefsEditor.apply();

                    // Vungle takes the consent together with a message version string, here
                    // "1.0.0", the same value onCreate passes when it reapplies the status.
                    Vungle.updateConsentStatus(Vungle.Consent.OPTED_IN, "1.0.0");

                    IronSource.setConsent(userConsent);
                    AppLovinPrivacySettings.setHasUserConsent(userConsent, getApplicationContext());
                    StartAppSDK.setUserConsent(getApplicationContext(),
                            "pas", System.currentTimeMillis(), userConsent);
                    applyGdprPrivacy();
                    if (!isFinishing()) {
                        dialog.dismiss();
                    }

                })
                .setNegativeButton(nonConsentBtn, new DialogInterface.OnClickListener() {
                    private void applyOptOut() {
                        userConsent = false;
                        prefsEditor.putInt("gpdrPref", 2);
                        prefsEditor.putBoolean("gpdrConsent", userConsent);
                        prefsEditor.apply();

                        Vungle.updateConsentStatus(Vungle.Consent.OPTED_OUT, "1.0.0");
                        IronSource.setConsent(userConsent);
                        AppLovinPrivacySettings.setHasUserConsent(userConsent, getApplicationContext());
                        StartAppSDK.setUserConsent(getApplicationContext(),
                                "pas", System.currentTimeMillis(), userConsent);
                        applyGdprPrivacy();

                    }

                    public void onClick(DialogInterface dialog, int id) {
                        applyOptOut();
                        if (!isFinishing()) {
                            dialog.dismiss();
                        }
                    }
                })
                .setNeutralButton(neutralBtn,
                        (dialog, id) -> {
                            if (!isFinishing()) {
                                dialog.dismiss();
                            }
                        });
        final Dialog dialog = builder.create();
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * LGPD choice dialog, shown for "pt-BR". Its stored values are read only here; onCreate
     * applies just the GDPR and CCPA answers at startup.
     */
    public void showLgpdDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        String lgpdMessage = getString(R.string.lgpd_dialog);
        String consentBtn = getString(R.string.agree);
        String nonConsentBtn = getString(R.string.opt_out);
        String neutralBtn = getString(R.string.neutral);

        int lgpdPref = prefs.getInt("lgpdPref", 0);
        Log.d("lgpdPref", "lgpdPref: " + lgpdPref);
        String lgpdTitle;
        if (lgpdPref == 0) {
            lgpdTitle = getString(R.string.setconsent);
        } else {
            lgpdTitle = getString(R.string.updateconsent);
        }

        builder.setTitle(lgpdTitle)
                .setMessage(lgpdMessage)
                .setCancelable(false)
                .setPositiveButton(consentBtn, (dialog, id) -> {
                    userConsent = true;

                    // Agreeing stores 1, so the next visit shows the "update" title.
                    prefsEditor.putInt("lgpdPref", 1);
                    prefsEditor.putBoolean("lgpdConsent", userConsent);
                    prefsEditor.apply();


                    // LGPD consent is passed to Vungle through its CCPA status call, and to the
                    // other SDKs through their general consent calls.
                    Vungle.updateCCPAStatus(Vungle.Consent.OPTED_IN);
                    IronSource.setConsent(userConsent);
                    AppLovinPrivacySettings.setHasUserConsent(userConsent, getApplicationContext());
                    StartAppSDK.setUserConsent(getApplicationContext(),
                            "pas", System.currentTimeMillis(), userConsent);

                    if (!isFinishing()) {
                        dialog.dismiss();
                    }

                })
                .setNegativeButton(nonConsentBtn, new DialogInterface.OnClickListener() {
                    private void applyOptOut() {
                        userConsent = false;
                        // Opt-out stores 0, the same as never answered, so the next visit shows
                        // the "set consent" title again.
                        prefsEditor.putInt("lgpdPref", 0);
                        prefsEditor.putBoolean("lgpdConsent", userConsent);
                        prefsEditor.apply();

                        Vungle.updateCCPAStatus(Vungle.Consent.OPTED_OUT);
                        IronSource.setConsent(userConsent);
                        AppLovinPrivacySettings.setHasUserConsent(userConsent, getApplicationContext());
                        StartAppSDK.setUserConsent(getApplicationContext(),
                                "pas", System.currentTimeMillis(), userConsent);
                    }

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        applyOptOut();
                        if (!isFinishing()) {
                            dialog.dismiss();
                        }
                    }
                })
                .setNeutralButton(neutralBtn, (dialog, id) -> {
                    // The neutral choice puts back the stored LGPD answer without notifying any
                    // SDK.
                    userConsent = prefs.getBoolean("lgpdConsent", userConsent);
                    if (!isFinishing()) {
                        dialog.dismiss();
                    }
                });
        final Dialog dialog = builder.create();
        if (!isFinishing()) {
            dialog.show();
        }
        hideSystemBars();
    }

    /**
     * Shows the loaded StartApp interstitial, and does nothing when it is not ready;
     * showInterstitialThenNavigate calls it only after checking the same flag.
     */
    public void showStartAppInterstitial() {
        if (startAppInterstitialReady) {
            // Disable the automatic displaying of the ad, since we
            // will display it manually.
            StartAppAd.disableAutoInterstitial();
            // Show the ad without manual loading.
            startAppInterstitial.showAd(new AdDisplayListener() {
                @Override
                public void adHidden(Ad ad) {
                    Log.d("STARTAPPAD", "StartApp Interstitial ad Hidden");
                    startNextActivity();
                }

                @Override
                public void adDisplayed(Ad ad) {
                    Log.d("STARTAPPAD", "StartApp Interstitial ad displayed");
                }

                @Override
                public void adClicked(Ad ad) {
                    Log.d("STARTAPPAD", "StartApp Interstitial ad clicked");
                }

                @Override
                public void adNotDisplayed(Ad ad) {
                    Log.d("STARTAPPAD", "StartApp Interstitial not displayed");
                    // Called if the ad is not yet loaded or if the ad
                    // is already showing right now, but not for other reasons.
                    startNextActivity();
                }
            });
        }
    }

    /**
     * Asks whether the user is in the region the CCPA flow covers. Yes stores locationID 1 and
     * opens the CCPA dialog at once; no stores 2 and shows nothing more. The locationId field is
     * not updated, so the stored value matters from the next launch.
     */
    public void showLocationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        String LocationTitle = getString(R.string.location_permission);
        String LocationMessage = getString(R.string.cali_or_not);

        builder.setTitle(LocationTitle)
                .setMessage(LocationMessage)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        prefsEditor.putInt("locationID", 1);
                        prefsEditor.apply();
                        showCcpaDialog();

                        if (!isFinishing()) {
                            dialog.dismiss();
                        }
                    }

                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    private void saveNoLocation() {
                        prefsEditor.putInt("locationID", 2);
                        prefsEditor.apply();

                    }

                    public void onClick(DialogInterface dialog, int id) {
                        saveNoLocation();
                        if (!isFinishing()) {
                            dialog.dismiss();
                        }
                    }
                });
        final Dialog dialog = builder.create();
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Sets hasNetworkConnection from the active network: no active network (null) gives false,
     * otherwise its connected state.
     */
    public void checkNetworkConnection() {
        // Check for network
        Log.d("ISCONNECTED", "Connection check using CONNECTIVITY_SERVICE");

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null.
        // other wise check if we are connected
        hasNetworkConnection = (networkInfo != null && networkInfo.isConnected());

        Log.d("ISCONNECTED", "Internet is connected =" + hasNetworkConnection);
    }

    /**
     * Applies a StrictMode thread policy to the calling thread; detectAll already includes disk
     * reads and writes, and penaltyLog only logs violations instead of crashing.
     */
    public void enableStrictMode() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads()
                .detectDiskWrites()
                .detectAll()
                .penaltyLog()
                .build());
    }

    /**
     * Age question. The older choice stores 16 and tells AppLovin the user is not age-restricted;
     * the younger stores 15 and marks restricted. Neutral leaves userAge 0, so showPrivacyIfNeeded
     * asks again on the next launch.
     */
    public void showAgeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        String ageWarning = getString(R.string.whatAgeMessage);
        String adtAgree = getString(R.string.above15);
        String childDisagree = getString(R.string.below16);
        String neutralBtn = getString(R.string.neutral);

        builder.setTitle(R.string.whatAgeTitle)
                .setMessage(ageWarning)
                .setCancelable(false)
                .setPositiveButton(adtAgree, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        userAge = 16;
                        prefsEditor.putInt("age", userAge);
                        prefsEditor.apply();
                        AppLovinPrivacySettings.setIsAgeRestrictedUser(false, getApplicationContext());

                        if (!isFinishing()) {
                            dialog.dismiss();
                        }
                    }

                })
                .setNegativeButton(childDisagree, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        userAge = 15;
                        prefsEditor.putInt("age", userAge);
                        prefsEditor.apply();
                        AppLovinPrivacySettings.setIsAgeRestrictedUser(true, getApplicationContext());
                        if (!isFinishing()) {
                            dialog.dismiss();
                        }
                    }
                })
                .setNeutralButton(neutralBtn,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                if (!isFinishing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
        final Dialog dialog = builder.create();
        if (!isFinishing()) {
            dialog.show();
        }
        // The dialog does not block, so this logs the age held before the user answers: 0 on a
        // first ask.
        Log.d("USERAGE", "getUserAge: " + userAge);
    }


    /**
     * When a StartApp interstitial is loaded, StartApp gets the Back event first, then the default
     * handling closes or backs out of this activity.
     */
    @Override
    public void onBackPressed() {

        if (startAppInterstitialReady) {
            startAppInterstitial.onBackPressed();
        }
        super.onBackPressed();
    }

    /**
     * Startup order matters here. Preferences come before any stored value is read, mrecLayout
     * before the MREC load, and stored consent goes to the SDKs before ads load. The privacy panel
     * or the consent dialogs come last.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_menu);
        // The more-games button is hidden at every start.
        findViewById(R.id.button_more_games).setVisibility(View.GONE);

        enableStrictMode();

        View rootView = findViewById(android.R.id.content);
        rootView.setKeepScreenOn(true);

        // Reset so that a category chosen without a variant (drum pads, percussions) stores 0.
        layoutVariant = 0;

        hideSystemBars();
        // Check for network
        checkNetworkConnection();

        // Private Shared Preference
        prefs = getSharedPreferences("myPref", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // A missing key reads as 0, which the rest of the class treats as not yet asked.
        userAge = prefs.getInt("age", 0);
        locationId = prefs.getInt("locationID", 0);
        gdprPref = prefs.getInt("gpdrPref", 0);
        ccpaPref = prefs.getInt("ccpaPref", 0);

        ccpaAdsPersonalized = prefs.getBoolean("ccpaAdsPer", true);
        Log.d("CCPADS", "ccpaAdsPer: " + ccpaAdsPersonalized);

        hasStoragePermission();

        // Check to see if we have read permission
        if ((!hasStoragePermission())) {
            requestStoragePermission();
        }

        languageCode = Locale.getDefault().getLanguage();
        String countryCode = Locale.getDefault().getCountry();

        // Combine both language and country codes to get the device locale, e.g., "en-US", "es-US" etc.
        localeCode = languageCode + "-" + countryCode;

        Log.d("Lang", "Device Language: =" + localeCode);

        TextView textView = findViewById(R.id.textView_pp);
        // The flags overload of Html.fromHtml exists only from API 24; older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView.setText(Html.fromHtml(getString(R.string.spk_pp), Html.FROM_HTML_MODE_COMPACT));
        } else {
            textView.setText(Html.fromHtml(getString(R.string.spk_pp)));
        }

        mrecLayout = findViewById(R.id.layout_mrec);

        // Consent defaults to true when the "consent" key is absent; the GDPR and CCPA blocks
        // below replace it when those answers are stored.
        userConsent = prefs.getBoolean("consent", true);

        initIronSource();

        // Runs only when a GDPR answer is stored (1 or 2), so first-time users send no GDPR
        // consent until they answer the dialog.
        if (gdprPref == 1 || gdprPref == 2) {
            userConsent = prefs.getBoolean("gpdrConsent", userConsent);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Re-sends Vungle's own stored consent status on API 21 and above, instead of one
                // derived from userConsent.
                Vungle.Consent vungleGdprConsent = Vungle.getConsentStatus();
                if (vungleGdprConsent != null) {
                    Vungle.updateConsentStatus(vungleGdprConsent, "1.0.0");
                }
            }

            IronSource.setConsent(userConsent);
            AppLovinPrivacySettings.setHasUserConsent(userConsent, getApplicationContext());
            // Child-directed is decided by the stored age: 16 gives "false", while 15 or an
            // unanswered 0 gives "true".
            if (userAge > 15) {
                IronSource.setMetaData("is_child_directed", "false");
            } else {
                IronSource.setMetaData("is_child_directed", "true");
            }
            StartAppSDK.setUserConsent(getApplicationContext(),
                    "pas", System.currentTimeMillis(), userConsent);
            applyGdprPrivacy();
        }

        // Runs after the GDPR block, so when both answers are stored userConsent ends up holding
        // the CCPA answer. Do-not-sell is the inverse of consent: consent false gives AppLovin
        // doNotSell true, ironSource "true", and the second StartApp privacy string.
        if (ccpaPref == 1 || ccpaPref == 2) {
            userConsent = prefs.getBoolean("ccpaConsent", userConsent);
            AppLovinPrivacySettings.setDoNotSell(!userConsent, getApplicationContext());
            Vungle.Consent vungleCcpaConsent = Vungle.getCCPAStatus();
            if (vungleCcpaConsent != null) {
                Vungle.updateCCPAStatus(vungleCcpaConsent);
            }

            IronSource.setMetaData("do_not_sell", String.valueOf(!userConsent));
            applyCcpaPrivacy();

            if (userConsent) {
                StartAppSDK.getExtras(getApplicationContext()).edit().putString("IABUSPrivacy_String", "1YNN").apply();
            } else {
                StartAppSDK.getExtras(getApplicationContext()).edit().putString("IABUSPrivacy_String", "1YYN").apply();
            }
        }

        // The app object remembers a finished AppLovin initialization, so returning to this screen
        // does not initialize the SDK again.
        applovinInitialized = ((app) this.getApplication()).getSdkInitialized();
        if (!applovinInitialized) {
            initAppLovin();
        }

        loadMaxMrec();
        loadMaxInterstitial();

        // Loads finish through listeners, so right after loadMaxInterstitial the flag is normally
        // still false and the fallback loads start as well.
        if (!maxInterstitialReadyFlag || !maxInterstitial.isReady()) {
            loadIronSourceInterstitial();

            // ironSourceInterstitialReady is normally still false just after its load starts, so
            // Vungle or StartApp loading usually begins too.
            if (!ironSourceInterstitialReady) {

                // Vungle is used only on API 21 and above; older devices go straight to StartApp.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (!Vungle.isInitialized()) {
                        initVungle();
                    }
                    // When initVungle was just called this load is skipped, because the SDK is not
                    // initialized yet; the init success callback loads the ad instead.
                    loadVungleInterstitial();
                    if (!vungleInterstitialReady) {
                        loadStartAppInterstitial();
                    }
                } else {
                    loadStartAppInterstitial();
                }
            }
        }

        //Privacy Policy Page
        textView.setClickable(true);
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        privacyPolicyLayout = findViewById(R.id.layout_privacy_policy);
        CheckBox closePrivacyPolicyBox = findViewById(R.id.checkBox);

        textView.setText(Html.fromHtml(getString(R.string.spk_pp)));
        textView.setClickable(true);
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        int ppViewed = prefs.getInt("ppViewed", 0);
        Log.d("PPVIEWED", "PPVIEWED = " + ppViewed);
        // On first launch only the policy panel appears and ppViewed is stored as 1; the consent
        // dialogs first appear on the next launch.
        if (ppViewed == 0) {
            privacyPolicyLayout.setVisibility(View.VISIBLE);
            prefsEditor.putInt("ppViewed", 1);
            prefsEditor.apply();
        } else {
           showPrivacyIfNeeded();
        }
        Log.d("PPVIEWED", "PPVIEWED = " + ppViewed);

        closePrivacyPolicyBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hide the privacy policy once the box is checked
                if (((CheckBox) view).isChecked()) {
                    privacyPolicyLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pending MAX retries are removed as well, so no reload runs against a destroyed activity.
        removeIronSourceBanner();
        retryHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Hides the status and navigation bars. On API 30 and above it uses the insets controller, and
     * a swipe shows the bars briefly. Older versions set the immersive-sticky system UI flags on
     * the decor view.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void hideSystemBars() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            insetsController = getWindow().getInsetsController();
            if (insetsController != null) {
                insetsController.hide(WindowInsets.Type.statusBars() | WindowInsetsCompat.Type.navigationBars());
                insetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            View decorView = getWindow().getDecorView();
            // Set the content to appear under the system bars so that the
            // content doesn't resize when the system bars hide and show.
            // Hide the nav bar and status bar
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Sets the mediation provider to "max" before starting initialization, then records success
     * both in the field and in the app object that onCreate checks.
     */
    public void initAppLovin() {
        // Make sure to set the mediation provider value to "max" to ensure proper functionality
        AppLovinSdk.getInstance(this).setMediationProvider("max");
        AppLovinSdk.initializeSdk(this, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                Log.d("APPLOVININIT", "Applovin SDK initialization suceeded");
                applovinInitialized = true;
                ((app) startActivity.this.getApplication()).setSdkInitialized(applovinInitialized);
            }
        });
    }

    /**
     * Opens a popup of the two first 5-piece kit variants with icons forced on. Choosing an item
     * sets the variant and runs the ad-then-navigate flow.
     */
    @SuppressLint("RestrictedApi")
    public void select5pcSet1(View view) {
        MenuBuilder menuBuilder = new MenuBuilder(this);
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.popup_drums_5pc_set1, menuBuilder);
        MenuPopupHelper optionsMenu = new MenuPopupHelper(this, menuBuilder, view);
        optionsMenu.setForceShowIcon(true);

        // Set Item Click Listener
        menuBuilder.setCallback(new MenuBuilder.Callback() {

                @Override
                @SuppressLint("NonConstantResourceId")
                public boolean onMenuItemSelected(@NonNull MenuBuilder menu, @NonNull MenuItem item) {
                    switch (item.getItemId()) {

                        case R.id.Kit_1_5pc:
                            setLayout1();
                            return true;

                        case R.id.Kit_1_5pc_var:
                            setLayout12();
                            return true;

                        default:
                            return false;
                    }
                }

                @Override
                public void onMenuModeChange(@NonNull MenuBuilder menu) {
                }
            });
            optionsMenu.show();
        // Assigned after show() but before any tap, since the menu callback runs later on the main
        // thread; by the time an item is chosen the category is already 1.
        selectedCategory = 1;
    }

    @SuppressLint("RestrictedApi")
    public void select5pcSet2(View view) {
        MenuBuilder menuBuilder = new MenuBuilder(this);
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.popup_drums_5pc_set2, menuBuilder);
        MenuPopupHelper optionsMenu = new MenuPopupHelper(this, menuBuilder, view);
        optionsMenu.setForceShowIcon(true);

        // Set Item Click Listener
        menuBuilder.setCallback(new MenuBuilder.Callback() {

            @Override
            @SuppressLint("NonConstantResourceId")
            public boolean onMenuItemSelected(@NonNull MenuBuilder menu, @NonNull MenuItem item) {
                switch (item.getItemId()) {

                    case R.id.Kit_2_5pc:
                        setLayout2();
                        return true;

                    case R.id.Kit_2_5pc_var:
                        setLayout22();
                        return true;

                    default:
                        return false;
                }
            }

            @Override
            public void onMenuModeChange(@NonNull MenuBuilder menu) {
            }
        });
        optionsMenu.show();
        selectedCategory = 1;
    }

    /**
     * This kit has no popup: it sets variant 3 and category 1 and goes straight to the
     * ad-then-navigate flow.
     */
    public void select5pcSet3(View view) {
        layoutVariant = 3;
        selectedCategory = 1;
        showInterstitialThenNavigate();
    }

    @SuppressLint("RestrictedApi")
    public void select6pcSet1(View view) {
        MenuBuilder menuBuilder = new MenuBuilder(this);
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.popup_drums_6pc_set1, menuBuilder);
        MenuPopupHelper optionsMenu = new MenuPopupHelper(this, menuBuilder, view);
        optionsMenu.setForceShowIcon(true);

        // Set Item Click Listener
        menuBuilder.setCallback(new MenuBuilder.Callback() {

            @Override
            @SuppressLint("NonConstantResourceId")
            public boolean onMenuItemSelected(@NonNull MenuBuilder menu, @NonNull MenuItem item) {
                // Any item other than Kit_1_6pc, the variant entry included, selects layout 42.
                if (item.getItemId() == R.id.Kit_1_6pc) {
                    setLayout4();
                } else {
                    setLayout42();
                }
                return false;
            }

            @Override
            public void onMenuModeChange(@NonNull MenuBuilder menu) {
            }
        });
        optionsMenu.show();
        selectedCategory = 1;
    }

    @SuppressLint("RestrictedApi")
    public void select6pcSet2(View view) {
        MenuBuilder menuBuilder = new MenuBuilder(this);
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.popup_drums_6pc_set2, menuBuilder);
        MenuPopupHelper optionsMenu = new MenuPopupHelper(this, menuBuilder, view);
        optionsMenu.setForceShowIcon(true);

        // Set Item Click Listener
        menuBuilder.setCallback(new MenuBuilder.Callback() {

            @Override
            @SuppressLint("NonConstantResourceId")
            public boolean onMenuItemSelected(@NonNull MenuBuilder menu, @NonNull MenuItem item) {
                switch (item.getItemId()) {

                    case R.id.Kit_2_6pc:
                        setLayout5();
                        return true;

                    case R.id.Kit_2_6pc_var:
                        setLayout52();
                        return true;

                    default:
                        return false;
                }
            }

            @Override
            public void onMenuModeChange(@NonNull MenuBuilder menu) {
            }
        });
        optionsMenu.show();
        selectedCategory = 1;
    }

    @SuppressLint("RestrictedApi")
    public void select7pcSet(View view) {
        MenuBuilder menuBuilder = new MenuBuilder(this);
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.popup_drums_7pc_set, menuBuilder);
        MenuPopupHelper optionsMenu = new MenuPopupHelper(this, menuBuilder, view);
        optionsMenu.setForceShowIcon(true);

        // Set Item Click Listener
        menuBuilder.setCallback(new MenuBuilder.Callback() {

            @Override
            @SuppressLint("NonConstantResourceId")
            public boolean onMenuItemSelected(@NonNull MenuBuilder menu, @NonNull MenuItem item) {
                switch (item.getItemId()) {

                    case R.id.Kit_7pc:
                        setLayout6();
                        return true;

                    case R.id.Kit_7pc_var:
                        setLayout62();
                        return true;

                    default:
                        return false;
                }
            }

            @Override
            public void onMenuModeChange(@NonNull MenuBuilder menu) {
            }
        });
        optionsMenu.show();
        selectedCategory = 1;
    }

    @SuppressLint("RestrictedApi")
    public void select8pcSet(View view) {
        MenuBuilder menuBuilder = new MenuBuilder(this);
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.popup_drums_8pc_set, menuBuilder);
        MenuPopupHelper optionsMenu = new MenuPopupHelper(this, menuBuilder, view);
        optionsMenu.setForceShowIcon(true);

        // Set Item Click Listener
        menuBuilder.setCallback(new MenuBuilder.Callback() {

            @Override
            @SuppressLint("NonConstantResourceId")
            public boolean onMenuItemSelected(@NonNull MenuBuilder menu, @NonNull MenuItem item) {
                switch (item.getItemId()) {

                    case R.id.Kit_8pc:
                        setLayout7();
                        return true;

                    case R.id.Kit_8pc_var:
                        setLayout72();
                        return true;

                    default:
                        return false;
                }
            }

            @Override
            public void onMenuModeChange(@NonNull MenuBuilder menu) {
            }
        });
        optionsMenu.show();
        selectedCategory = 1;
    }

    /**
     * Static helper used for every launch in this class. It logs the call through the SafeDK
     * Logger, ignores a null intent, and otherwise starts it from the given activity.
     */
    public static void launchActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;

        activity.startActivity(intent);

    }

    /**
     * Initializes the interstitial unit with ironSourceAppKey, sets the listener, then loads.
     * Closing the ad navigates. A show failure on API 21 and above starts Vungle and re-runs the
     * ad choice; below API 21 nothing further happens after the failure.
     */
    public void loadIronSourceInterstitial() {
        IronSource.init(this, ironSourceAppKey, IronSource.AD_UNIT.INTERSTITIAL);

        // Sets the Interstitial listener for the Interstitial to listen for Interstitial ads
        // and display the received ads
        IronSource.setInterstitialListener(new InterstitialListener() {
            //Invoked when Interstitial Ad is ready to be shown after load function was called
            @Override
            public void onInterstitialAdReady() {
                Log.d("IRONSOURCE", "onInterstitialAdReady");
                ironSourceInterstitialReady = true;
            }

            //Invoked when there is no Interstitial Ad available after calling load function
            @Override
            public void onInterstitialAdLoadFailed(IronSourceError error) {
                error.getErrorCode();
                error.getErrorMessage();
                Log.d("IRONSOURCE", "onInterstitialAdLoadFailed " + error);
                ironSourceInterstitialReady = false;
            }
            //Invoked when the Interstitial is Shown
            @Override
            public void onInterstitialAdOpened() {
                Log.d("IRONSOURCE", "onInterstitialAdOpened");
            }
            //Invoked when the Interstitial Ad Closes
            @Override
            public void onInterstitialAdClosed() {
                Log.d("IRONSOURCE", "onInterstitialAdClosed");
                startNextActivity();
            }
            //Invoked when the ad fails to show
            @Override
            public void onInterstitialAdShowFailed(final IronSourceError ironSourceError) {
                Log.d("IRONSOURCE", "onInterstitialAdShowFailed " + ironSourceError);
                // With this flag cleared, the re-entry below goes on to Vungle only if an earlier
                // Vungle load had finished, otherwise to StartApp or direct navigation.
                ironSourceInterstitialReady = false;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (!Vungle.isInitialized()) {
                        initVungle();
                    }
                    loadVungleInterstitial();
                    showInterstitialThenNavigate();
                }
            }
            //Invoked when the Interstitial is Clicked
            @Override
            public void onInterstitialAdClicked() {
                Log.d("IRONSOURCE", "onInterstitialAdClicked");
            }

            @Override
            public void onInterstitialAdShowSucceeded() {
                Log.d("IRONSOURCE", "onInterstitialAdShowSucceeded");
            }
        });
        // The load result arrives through the listener set above, as onInterstitialAdReady or
        // onInterstitialAdLoadFailed.
        IronSource.loadInterstitial();
    }
}
