/*
 * Runs the app's start screen: it prepares the app and draft folders, asks for storage write
 * access on Android M and later, and sends each menu button to its own activity with a slide
 * transition. Two background paths start from onCreate. A Firebase Remote Config fetch, when it
 * completes, chooses between a native ad and a banner in the ad container. A ConfigFetchTask posts
 * the package name to a config endpoint and may show a redirect or update dialog, or turn ads off.
 * The static adsEnabled, hasDrafts and versionCode fields carry state between these paths. Each
 * tap disables the buttons, and onResume enables them again.
 */
package cover.designer.maker.scopic.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import cover.designer.maker.scopic.R;
import cover.designer.maker.scopic.customview.FakeAppDialog;
import cover.designer.maker.scopic.customview.UpdateDialog;
import cover.designer.maker.scopic.other.PrefsManager;
import cover.designer.maker.scopic.view.Constants;
import cover.designer.maker.scopic.view.Utils;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own button clicks; every button looked up in onCreate registers this activity as its
 * listener.
 */
public class StartActivity extends AppCompatActivity implements OnClickListener {
    /**
     * Holds the installed versionCode once onCreate reads it, and stays 1 if the package lookup
     * throws. ConfigFetchTask compares the server's CurrentCodeVersion against it.
     */
    public static int versionCode = 1;
    /**
     * Set to true once in onCreate when the screen width is at most 640 dp. It then makes onClick
     * and onResume hide the system UI again.
     */
    public static boolean smallScreen = false;

    /**
     * True when the draft folder held at least one entry at the last refreshDraftState.
     * enableButtons only re-enables the continue button when it is set.
     */
    public static boolean hasDrafts = false;

    /**
     * Starts true and is switched by ConfigFetchTask from the server's Active flag. It is written
     * on the background thread and read on the main thread by the ad runnable and by
     * onPostExecute.
     */
    public static boolean adsEnabled = true;

    private View createButton;
    private View continueButton;
    private View galleryButton;
    private View moreAppButton;
    private View helpButton;

    /**
     * Its background shows whether continuing is possible: bg_continue when there are drafts,
     * color_disable when there are none.
     */
    private FrameLayout continueLayout;
    private AdView bannerAd;
    /**
     * Receives either the banner or one native ad view. It is hidden with GONE when ads are off or
     * purchased, and made visible by showNativeAd.
     */
    private FrameLayout adContainer;

    private FirebaseRemoteConfig remoteConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        Utils.createDirectory(Constants.appFolderPath);

        // Converts the pixel width to dp. For example, 1080 px at density 3.0 is 360 dp, which is
        // at most 640, so the system UI is hidden and smallScreen is set. A 1920 px screen at
        // density 2.0 gives 960 dp and keeps the UI.
        if (getResources().getDisplayMetrics().widthPixels / getResources().getDisplayMetrics().density <= 640) {
            Utils.hideSystemUi(this);
            smallScreen = true;
        }

        createButton = findViewById(R.id.btnCreate);
        createButton.setOnClickListener(this);

        galleryButton = findViewById(R.id.btnGallery);
        galleryButton.setOnClickListener(this);

        moreAppButton = findViewById(R.id.btnMoreApp);
        moreAppButton.setOnClickListener(this);

        helpButton = findViewById(R.id.btnHelp);
        helpButton.setOnClickListener(this);

        continueLayout = findViewById(R.id.layoutContinueEdit);
        continueButton = findViewById(R.id.btnContinueEdit);
        continueButton.setOnClickListener(this);


        // Builds the draft path as external storage/Android/data/<package>/my_draft. It is set
        // before the permission check, so the path exists whether or not refreshDraftState runs
        // now.
        File appDataDir = new File(Environment.getExternalStorageDirectory(), "Android");
        appDataDir = new File(appDataDir, "data");
        Constants.draftFolderPath = appDataDir.getPath() + File.separator + getPackageName() + "/my_draft";
        // Before M the write permission is granted at install, so drafts are read directly. From M
        // on, refreshDraftState waits for the grant, and onRequestPermissionsResult calls it for
        // request code 1000.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(StartActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(StartActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
            } else {
                refreshDraftState();
            }
        } else {
            refreshDraftState();
        }

        // Must run before ConfigFetchTask executes below, since the task compares the server
        // version against versionCode.
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        adContainer = findViewById(R.id.layoutAds);
        // Initialises the Mobile Ads SDK before any AdView or AdLoader in this activity is
        // created.
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");

        // finish() does not return from onCreate; the remaining setup below, including the fetches
        // and ad requests, still runs.
        finishIfWrongPackage();

        // The server config is only fetched when the device is online and not everything is
        // purchased. Otherwise the container is hidden at once and adsEnabled keeps its current
        // value.
        if (Utils.isNetworkAvailable(this) && !PrefsManager.getInstance(this).isAllPurchased()) {
            new ConfigFetchTask().execute();
        } else {
            hideAdContainer();
        }

        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        remoteConfig.setConfigSettings(configSettings);
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
        // With developer mode off, the check below leaves the expiry at 3600 seconds, so a fetch
        // within an hour of the last one is served from the cache.
        long cacheExpiration = 3600; // 1 hour in seconds.
        // In developer mode, fetch without caching.
        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }
        remoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // Values are only activated on success. On failure, getBoolean below still
                        // answers from remote_config_defaults or from the last activated values.
                        if (task.isSuccessful()) {
                            Log.d("START", "Fetch Succeeded" + remoteConfig.getBoolean("show_native_advance"));
                            remoteConfig.activateFetched();
                        } else {
                            Log.d("START", "Fetch Failed");
                        }

                        // loadBannerAd and showNativeAd read the container's width and height,
                        // which are 0 before layout. Posting queues the ad choice on the
                        // container's message queue instead of running it inside this callback.
                        adContainer.post(new Runnable() {
                            @Override
                            public void run() {

                                // Re-checks purchase, network and adsEnabled here, because
                                // ConfigFetchTask may already have cleared adsEnabled. If the task
                                // finishes later, its onPostExecute hides the container instead.
                                if (!PrefsManager.getInstance(StartActivity.this).isAllPurchased() &&
                                        Utils.isNetworkAvailable(StartActivity.this) && adsEnabled) {
                                    // The show_native_advance flag picks the ad type: true loads a
                                    // native ad, false loads a banner sized to the container.
                                    if (remoteConfig.getBoolean("show_native_advance")) {
                                        showNativeAd();
                                    } else {
                                        loadBannerAd();
                                    }
                                }
                            }
                        });
                    }
                });


        // Crash reporting is switched on through a CrashlyticsCore built with disabled(false),
        // after all other setup.
        Fabric.with(this, new Crashlytics.Builder()
            .core(new CrashlyticsCore.Builder().disabled(false).build())
            .build());
    }

    /**
     * Compares the running package name with a fixed string and ends the activity on any mismatch.
     */
    private void finishIfWrongPackage() {
        if (!getPackageName().equals("cover.designer.maker.scopic")) { // must be the original package name
            finish();
        }
    }

    /**
     * Creates the draft folder if needed, counts its entries to set hasDrafts and styles the
     * continue button. It then sets downloadFolderPath under the same Android/data/<package> base
     * with a files suffix. It runs on every onResume and after the storage permission is granted.
     */
    private void refreshDraftState() {
        Utils.createDirectory(Constants.draftFolderPath);
        File draftFolder = new File(Constants.draftFolderPath);
        // list() returns null when the path is not a readable directory; hasDrafts then keeps the
        // value from the previous call.
        if (draftFolder.list() != null) {
            hasDrafts = new File(Constants.draftFolderPath).list().length > 0;
        }
        if (hasDrafts) {
            continueButton.setClickable(true);
            continueLayout.setBackgroundResource(R.color.bg_continue);
        } else {
            continueButton.setClickable(false);
            continueLayout.setBackgroundResource(R.color.color_disable);
        }

        File pendingDir = new File(Environment.getExternalStorageDirectory(), "Android");
        pendingDir = new File(pendingDir, "data");
        Constants.downloadFolderPath = pendingDir.getPath() + File.separator + getPackageName() + "/files";
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 1000 matches the request code passed in onCreate.
        if (requestCode == 1000) {
            // Only an explicit denial of the single requested permission shows the toast. An empty
            // grant array falls to the else branch and refreshes the drafts.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Utils.showToast(StartActivity.this, "You won't be able to save your work!");
            } else {
                refreshDraftState();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each case disables every button first, so a second tap cannot start another activity
        // while this one opens. onResume turns them back on when the user returns.
        switch (v.getId()) {
            case R.id.btnCreate:
                disableButtons();
                startActivity(new Intent(StartActivity.this, BackgroundActivity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            case R.id.btnGallery:
                disableButtons();
                startActivity(new Intent(StartActivity.this, GalleryActivity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            case R.id.btnMoreApp:
                disableButtons();
                startActivity(new Intent(StartActivity.this, MoreAppActivity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            case R.id.btnHelp:
                disableButtons();
                startActivity(new Intent(StartActivity.this, HelpActivity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            case R.id.btnContinueEdit:
                disableButtons();
                startActivity(new Intent(StartActivity.this, DraftManagerActivity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
        }

        // On small screens the system UI is hidden again after every click, matching onCreate and
        // onResume.
        if (smallScreen) {
            Utils.hideSystemUi(this);
        }
    }

    /**
     * Each view is null-checked, so a button that has not been found yet is simply skipped.
     */
    private void disableButtons() {
        if (createButton != null) {
            createButton.setClickable(false);
        }
        if (continueButton != null) {
            continueButton.setClickable(false);
        }
        if (galleryButton != null) {
            galleryButton.setClickable(false);
        }
        if (moreAppButton != null) {
            moreAppButton.setClickable(false);
        }
        if (helpButton != null) {
            helpButton.setClickable(false);
        }
    }

    /**
     * Mirrors disableButtons, except that continueButton stays unclickable unless hasDrafts is
     * true, so it is only enabled when there is a draft to open.
     */
    private void enableButtons() {
        if (createButton != null) {
            createButton.setClickable(true);
        }
        if (continueButton != null && hasDrafts) {
            continueButton.setClickable(true);
        }
        if (galleryButton != null) {
            galleryButton.setClickable(true);
        }
        if (moreAppButton != null) {
            moreAppButton.setClickable(true);
        }
        if (helpButton != null) {
            helpButton.setClickable(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Must run before enableButtons, so that hasDrafts reflects the draft folder as it is now
        // when the continue button is re-enabled.
        refreshDraftState();

        if (smallScreen) {
            Utils.hideSystemUi(this);
        }

        enableButtons();
    }

    private void hideAdContainer() {
        adContainer.setVisibility(View.GONE);
    }

    /**
     * Shared listener for the banner. Only load failures do anything, logging the error code's
     * name under the BUSINESS tag; the other callbacks just call the superclass.
     */
    private AdListener adListener = new AdListener() {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            // Codes other than these four constants are not logged.
            switch (errorCode) {
                case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                    Log.d("BUSINESS", "Error: ERROR_CODE_INTERNAL_ERROR :" + errorCode);
                    break;
                case AdRequest.ERROR_CODE_INVALID_REQUEST:
                    Log.d("BUSINESS", "Error: ERROR_CODE_INVALID_REQUEST :" + errorCode);
                    break;
                case AdRequest.ERROR_CODE_NETWORK_ERROR:
                    Log.d("BUSINESS", "Error: ERROR_CODE_NETWORK_ERROR :" + errorCode);
                    break;
                case AdRequest.ERROR_CODE_NO_FILL:
                    Log.d("BUSINESS", "Error: ERROR_CODE_NO_FILL :" + errorCode);
                    break;
            }
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
        }
    };



    /**
     * Sizes the banner in dp from the container's measured size and picks one of two ad units by
     * height. For example, a 1080 x 600 px container at density 3.0 gives 360 x 200 dp, which
     * passes the bounds and, being between 132 and 249, uses the first unit. A 1080 x 900 px
     * container gives 300 dp and uses the second unit.
     */
    private void loadBannerAd() {
        bannerAd = new AdView(this);
        getResources().getDimension(R.dimen.padding_icon);
        float density = getResources().getDisplayMetrics().density;
        int adWidth = (int) (adContainer.getWidth() / getResources().getDisplayMetrics().density);
        int adHeight = (int) (adContainer.getHeight() / getResources().getDisplayMetrics().density);

        // Widths below 280 dp or above 1200 dp, and heights above 1200 dp, return without adding
        // the AdView to the container.
        if (adWidth < 280 || adWidth > 1200 || adHeight > 1200) {
            return;
        }

        // Heights below 132 dp match neither branch, so no banner is added.
        if (adHeight >= 132 && adHeight < 250) {
            addBannerAd("ca-app-pub-0000000000000000/0000000001", adWidth, adHeight);
        } else if (adHeight >= 250) {
            addBannerAd("ca-app-pub-0000000000000000/0000000002", adWidth, adHeight);
        }
    }

    /**
     * Uses a custom AdSize equal to the container's dp size, centres the view, and requests the ad
     * only after the view is attached.
     */
    private void addBannerAd(String adID, int width, int height) {
        bannerAd.setAdSize(new AdSize(width, height));
        bannerAd.setAdUnitId(adID);
        bannerAd.setAdListener(adListener);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        adContainer.addView(bannerAd, layoutParams);
        AdRequest request = new AdRequest.Builder()
                .build();
        bannerAd.loadAd(request);
    }

    /**
     * Makes the container visible, then builds an AdLoader for one native ad whose format is
     * chosen at random: a content ad or an app-install ad, each with its own layout. The load
     * listener replaces whatever the container holds with the inflated view.
     */
    private void showNativeAd() {
        adContainer.setVisibility(View.VISIBLE);
        Log.d("START", (int) (adContainer.getWidth() / getResources().getDisplayMetrics().density) + " - "
                + (int) (adContainer.getHeight() / getResources().getDisplayMetrics().density));

        final AdLoader.Builder builder = new AdLoader.Builder(this, "ca-app-pub-0000000000000000/0000000003");

        Random random = new Random();
        // nextBoolean gives each format an equal chance on every call.
        boolean isExpandAd = random.nextBoolean();
        if (isExpandAd) {
            builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd ad) {
                    NativeContentAdView adView = (NativeContentAdView) getLayoutInflater().inflate(R.layout.ad_content, null);
                    populateContentAd(ad, adView);
                    // Calling removeAllViews before addView leaves the new ad view as the
                    // container's only child.
                    adContainer.removeAllViews();
                    adContainer.addView(adView);
                }
            });
        } else {
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd nativeAd) {
                    NativeAppInstallAdView adView = (NativeAppInstallAdView)
                            getLayoutInflater().inflate(R.layout.ad_app_install_large, null);
                    populateAppInstallAd(nativeAd, adView);
                    adContainer.removeAllViews();
                    adContainer.addView(adView);
                }
            });
        }

        // Video ads start muted.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true).build();

        NativeAdOptions options = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(options);
        // Failures are only logged; the container stays visible and empty.
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("START", errorCode + "");
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Registers each asset view with the NativeContentAdView before filling it. setNativeAd is
     * called last, after every view is registered and populated.
     */
    private void populateContentAd(NativeContentAd ad, NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
        ((TextView) adView.getBodyView()).setText(ad.getBody());
        ((TextView) adView.getCallToActionView()).setText(ad.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(ad.getAdvertiser());


        List<NativeAd.Image> images = ad.getImages();
        // Only the first image is used; with no images, the image view keeps whatever its layout
        // gives it.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // Logo might not exist.
        NativeAd.Image logoImage = ad.getLogo();
        // INVISIBLE rather than GONE keeps the logo's space in the layout.
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }
        // Assign native ad object to the native view.
        adView.setNativeAd(ad);
    }

    /**
     * Fills the app-install layout, choosing assets by the container's dp height and by whether
     * the ad carries video. For example, a container 600 px tall at density 3.0 is 200 dp, below
     * 250, so the body text is hidden and not registered.
     */
    private void populateAppInstallAd(NativeAppInstallAd nativeAd, NativeAppInstallAdView adView) {
        int adHeight = (int) (adContainer.getHeight() / getResources().getDisplayMetrics().density);
        VideoController vc = nativeAd.getVideoController();
        // The callback only forwards onVideoEnd to the superclass.
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        TextView headlineView = adView.findViewById(R.id.appinstall_headline);
        TextView bodyView = adView.findViewById(R.id.appinstall_body);
        TextView callToAction = adView.findViewById(R.id.appinstall_call_to_action);
        RatingBar starRating = adView.findViewById(R.id.appinstall_stars);
        ImageView iconView = adView.findViewById(R.id.appinstall_app_icon);

        adView.setHeadlineView(headlineView);
        headlineView.setText(nativeAd.getHeadline());

        MediaView mediaView = adView.findViewById(R.id.appinstall_media);
        ImageView mainImageView = adView.findViewById(R.id.appinstall_image);

        // only get body text if ad height large enough
        if (adHeight >= 250) {
            bodyView.setVisibility(View.VISIBLE);
            adView.setBodyView(bodyView);
            bodyView.setText(nativeAd.getBody());
        } else {
            bodyView.setVisibility(View.GONE);
        }

        // Video ads show in the MediaView and hide the image. Other ads register the ImageView and
        // show the first image, if there is one.
        if (vc.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mediaView.setVisibility(View.VISIBLE);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mainImageView.setVisibility(View.VISIBLE);
            mediaView.setVisibility(View.GONE);

            List<NativeAd.Image> images = nativeAd.getImages();

            if (images.size() > 0) {
                mainImageView.setImageDrawable(images.get(0).getDrawable());
            }
        }

        adView.setCallToActionView(callToAction);
        callToAction.setText(nativeAd.getCallToAction());

        adView.setIconView(iconView);
        iconView.setImageDrawable(nativeAd.getIcon().getDrawable());

        adView.setStarRatingView(starRating);
        // Star rating, price and store are optional; each is set INVISIBLE when null, so the
        // layout keeps its space.
        if (nativeAd.getStarRating() == null) {
            starRating.setVisibility(View.INVISIBLE);
        } else {
            starRating.setRating(nativeAd.getStarRating().floatValue());
            starRating.setVisibility(View.VISIBLE);
        }

        TextView priceView = adView.findViewById(R.id.appinstall_price);
        TextView storeView = adView.findViewById(R.id.appinstall_store);
        adView.setPriceView(priceView);
        adView.setStoreView(storeView);

        if (nativeAd.getPrice() == null) {
            priceView.setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            priceView.setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            storeView.setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            storeView.setText(nativeAd.getStore());
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // bannerAd is only created by loadBannerAd, so it stays null when a native ad or no ad was
        // shown.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
    }

    /**
     * Posts {"PackageID": package name} as JSON to the config endpoint off the main thread and
     * reads the Active, CurrentCodeVersion, NewPackageID and WelcomeMsg fields. onPostExecute then
     * acts on them on the main thread.
     */
    private class ConfigFetchTask extends AsyncTask<Void, Void, Void> {
        /**
         * Stays 0 if the request or parsing fails before Active is read. With newPackageId still
         * null, onPostExecute then shows no redirect dialog.
         */
        int active;
        String newPackageId;
        String welcomeMsg;
        private boolean updateAvailable = false; // update to newest version

        @Override
        protected Void doInBackground(Void... params) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("PackageID", getPackageName());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HttpURLConnection connection = null;
            try {
                URL url = new URL("https://appconfig.example/api/app/v1/AppGetConfig");
                connection = (HttpURLConnection) url.openConnection();
                // Reads time out after 10 s and connecting after 15 s. Either throws an
                // IOException that is caught below, leaving every field at its default.
                connection.setReadTimeout(10000);
                connection.setConnectTimeout(15000);
                connection.setUseCaches(false);
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);

                OutputStream outputStream = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(outputStream, "UTF-8"));
                writer.write(jsonObject.toString());
                writer.flush();
                writer.close();
                outputStream.close();
                // getOutputStream has already opened the connection, so this connect() call does
                // nothing further.
                connection.connect();

                // Get the response
                String response = Utils.readStream(connection.getInputStream());
                try {
                    // Fields are read in order, so a missing or mistyped key stops parsing there.
                    // For example, if NewPackageID is absent, active, adsEnabled and
                    // updateAvailable are already set, but newPackageId and welcomeMsg stay null.
                    JSONObject data = new JSONObject(response);
                    active = data.getInt("Active");
                    adsEnabled = active == 1;
                    // For example, a server CurrentCodeVersion of 12 against an installed
                    // versionCode of 11 sets updateAvailable.
                    updateAvailable = data.getInt("CurrentCodeVersion") > versionCode;
                    newPackageId = data.getString("NewPackageID");
                    welcomeMsg = data.getString("WelcomeMsg");
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }


            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Disconnect runs after success and failure alike, once a connection object
                // exists.
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The redirect dialog needs Active to be 0 and a NewPackageID different from this
            // package. Its onGo handler passes that id to Utils.openMarketFromContext.
            if (active == 0 && newPackageId != null && !newPackageId.equals(getPackageName())) {
                FakeAppDialog dialog = new FakeAppDialog(StartActivity.this);
                dialog.setMessage(welcomeMsg);
                dialog.setListener(new FakeAppDialog.FakeAppListener() {
                    @Override
                    public void onGo() {
                        // open new id
                        Utils.openMarketFromContext(StartActivity.this, newPackageId);
                    }
                });
                dialog.show();
            }

            // The update dialog is given a count of 1 through showAfterCount rather than being
            // shown directly.
            if (updateAvailable) { // show update dialog
                UpdateDialog dialog = new UpdateDialog(StartActivity.this);
                dialog.showAfterCount(1);
            }

            // An Active value other than 1 hides the container, even if the remote-config path has
            // already placed an ad in it.
            if (!adsEnabled) {
                hideAdContainer();
            }
        }
    }
}
