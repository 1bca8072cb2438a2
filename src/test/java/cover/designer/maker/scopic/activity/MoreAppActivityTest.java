/*
 * Checks the more-apps screen against the services started by LocalServices. The app list loads in
 * the background and is shown without this app's own entry. Each row's icon is fetched from the
 * service, and tapping a row opens that app's store page through a market URI.
 */
package cover.designer.maker.scopic.activity;

import static cover.designer.maker.scopic.activity.EditorSupport.waitFor;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import cover.designer.maker.scopic.R;
import stubs.server.LocalServices;

@RunWith(RobolectricTestRunner.class)
public class MoreAppActivityTest {

    @Test
    public void listsTheOtherAppsFromTheServiceAndATapOpensItsStorePage() throws Exception {
        LocalServices.start();
        MoreAppActivity activity = Robolectric.setupActivity(MoreAppActivity.class);
        // The load runs on AsyncTask's serial executor: a marker queued behind it runs once it is done.
        CountDownLatch done = new CountDownLatch(1);
        // This marker is queued only after setupActivity, so it runs after the load task, provided
        // the load was queued during setup.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(30, SECONDS));
        // Idling the main looper for 100 ms lets any result the background work posted to the main
        // thread run, so the list gets bound.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        RecyclerView list = activity.findViewById(R.id.rvApps);
        // services.json lists this app first, then two others
        assertEquals(2, list.getChildCount());
        assertEquals("Photo Frames", ((TextView) list.getChildAt(0).findViewById(R.id.tvNameApp)).getText().toString());
        assertEquals("Put your photos in frames.", ((TextView) list.getChildAt(0).findViewById(R.id.tvDes)).getText().toString());
        assertEquals("Quote Maker", ((TextView) list.getChildAt(1).findViewById(R.id.tvNameApp)).getText().toString());

        ImageView icon = list.getChildAt(0).findViewById(R.id.imgvIcon); // fetched from the service too
        waitFor(() -> icon.getDrawable() != null);

        // The second row is the one whose expected store URI names the quote app's package.
        list.getChildAt(1).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=example.quote.maker", store.getDataString());
    }
}
