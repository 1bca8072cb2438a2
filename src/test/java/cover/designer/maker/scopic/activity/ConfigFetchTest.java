/*
 * Tests how StartActivity reacts to the config answer for its package. setUp starts LocalServices
 * and turns ads on. launchWith can plant a config holding Active, CurrentCodeVersion, NewPackageID
 * and WelcomeMsg, then builds the activity and blocks until its background task has finished.
 * tearDown clears the planted config so later tests get the services' own data. The four tests
 * cover a moved inactive app, a newer version, the default config and an inactive app under its
 * own package.
 */
package cover.designer.maker.scopic.activity;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;

import cover.designer.maker.scopic.R;
import stubs.server.LocalServices;

/** StartActivity's ConfigFetchTask against the config service (the local stand-in). */
@RunWith(RobolectricTestRunner.class)
public class ConfigFetchTest {
    /**
     * The key the config is planted under, and the package in this app's expected store link.
     */
    private static final String PACKAGE = "cover.designer.maker.scopic";

    @Before
    public void setUp() {
        LocalServices.start();
        // adsEnabled is static and outlives each activity, so every test starts with it on
        // whatever an earlier test left.
        StartActivity.adsEnabled = true;
    }

    @After
    public void tearDown() {
        LocalServices.setConfig(PACKAGE, null);
    }

    /** The config service answers this for the app's package; null keeps the services' own data. */
    private static StartActivity launchWith(int active, int version, String newPackage) throws Exception {
        // A null newPackage skips planting, so active and version are then ignored.
        if (newPackage != null) {
            LocalServices.setConfig(PACKAGE, new JSONObject().put("Active", active).put("CurrentCodeVersion", version)
                    .put("NewPackageID", newPackage).put("WelcomeMsg", "We have moved"));
        }
        StartActivity activity = Robolectric.setupActivity(StartActivity.class);
        // The task runs on AsyncTask's serial executor: a marker queued behind it runs once it is done.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // Fails after 30 seconds instead of hanging if the queue never drains.
        assertTrue(done.await(30, SECONDS));
        // Runs any main-thread work the finished task posted, so the dialog and the ads'
        // visibility are in place before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Clicks a button inside the dialog, runs the resulting main-thread work, and returns the next
     * activity StartActivity started, or null if none.
     */
    private static Intent clickIn(StartActivity activity, Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void inactiveAppWithAnotherPackageShowsFakeAppDialogOpeningThatStorePageAndHidesAds() throws Exception {
        StartActivity activity = launchWith(0, 1, "example.cover.moved");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("We have moved", ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutAds).getVisibility());

        Intent store = clickIn(activity, dialog, R.id.tvGo);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The market URI is built from NewPackageID.
        assertEquals("market://details?id=example.cover.moved", store.getDataString());
        assertTrue(dialog.isShowing()); // the user cannot get past it
    }

    @Test
    public void newerVersionShowsUpdateDialogOpeningThisAppsStorePage() throws Exception {
        StartActivity activity = launchWith(1, 2, PACKAGE);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The update dialog has no tvGo button, which tells it apart from the moved-app dialog.
        assertNull(dialog.findViewById(R.id.tvGo));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutAds).getVisibility());

        Intent store = clickIn(activity, dialog, R.id.tvUpdate);
        assertEquals("market://details?id=" + PACKAGE, store.getDataString());
        // Unlike the moved-app dialog, this one closes once the store page is opened.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void currentActiveAppShowsNoDialogAndTheDefaultsPickTheNativeAd() throws Exception {
        StartActivity activity = launchWith(0, 0, null); // the services' own config: active, version 1
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(StartActivity.adsEnabled);
        ViewGroup ads = activity.findViewById(R.id.layoutAds);
        assertEquals(View.VISIBLE, ads.getVisibility());
        // remote_config_defaults.xml says show_native_advance: no banner is put in the container
        assertTrue(ads.getWidth() > 0 && ads.getHeight() > 0);
        // Besides the nonzero size, none of the container's children may be an AdView.
        for (int i = 0; i < ads.getChildCount(); i++) {
            assertFalse(ads.getChildAt(i) instanceof AdView);
        }
    }

    @Test
    public void inactiveAppUnderItsOwnPackageOnlyHidesAds() throws Exception {
        StartActivity activity = launchWith(0, 1, PACKAGE);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutAds).getVisibility());
    }
}
