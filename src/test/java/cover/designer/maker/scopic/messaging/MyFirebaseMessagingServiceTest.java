/*
 * Starts the messaging service and the instance-ID service with the intents the push host would
 * send. Each intent is resolved through the package manager first, so the manifest routing is
 * checked too. The message tests read the notifications posted to NotificationManager. The token
 * test waits for the background registration and then looks for a matching entry in
 * LocalServices.registrations().
 */
package cover.designer.maker.scopic.messaging;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;

import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;

import cover.designer.maker.scopic.activity.StartActivity;
import stubs.server.LocalServices;

/** The two messaging services, started with the intents the push host sends them. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    /**
     * Read per test instance; JUnit makes a new instance for each test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The intent the host sends for action, checked to reach service through the manifest. */
    private Intent hostIntent(String action, Class<?> service) {
        Intent intent = new Intent(action).setPackage(app.getPackageName());
        // resolveService gives null when no service in the package declares the action, so a
        // missing manifest entry fails here.
        assertEquals(service.getName(), app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
        return intent;
    }

    private Notification[] deliver(Intent message) {
        // startCommand(0, 1) passes flags 0 and start ID 1. The notifications are read straight
        // afterwards, so any posting must happen during that call.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications().toArray(new Notification[0]);
    }

    @Test
    public void aMessageWithANotificationPartPostsANotificationThatOpensTheStartScreen() throws Exception {
        Intent message = hostIntent("com.google.firebase.MESSAGING_EVENT", MyFirebaseMessagingService.class)
                .putExtra("from", "sender").putExtra("title", "New frames").putExtra("body", "Try them now");
        // The title and body extras give the message a notification part, and exactly one
        // notification must carry them as its title and text.
        Notification[] posted = deliver(message);
        assertEquals(1, posted.length);
        assertEquals("New frames", posted[0].extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Try them now", posted[0].extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Firing the PendingIntent records the started activity on the application's shadow, where
        // the next line reads it.
        posted[0].contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void aDataOnlyMessagePostsNothing() {
        Intent message = hostIntent("com.google.firebase.MESSAGING_EVENT", MyFirebaseMessagingService.class)
                .putExtra("from", "sender").putExtra("offer", "frames");
        // A message with only a data key and no title or body must post no notification.
        assertEquals(0, deliver(message).length);
    }

    @Test
    public void aTokenRefreshRegistersTheTokenWithTheTokenService() throws Exception {
        LocalServices.start();
        String device = "3f2a9c1e5b7d4e60"; // a device has one; Robolectric's starts empty
        // ANDROID_ID is set before the service starts, because the registration must carry it as
        // deviceID.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, device);
        Intent refresh = hostIntent("com.google.firebase.INSTANCE_ID_EVENT", MyFirebaseInstanceIDService.class);
        Robolectric.buildService(MyFirebaseInstanceIDService.class, refresh).create().startCommand(0, 1);
        // The registration runs on AsyncTask's serial executor: a marker queued behind it runs once it is done.
        CountDownLatch done = new CountDownLatch(1);
        // This marker is queued only after startCommand, so it runs after the registration task,
        // provided that task was queued during the start.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(30, SECONDS));
        // idle() runs anything the background work posted back to the main thread before the
        // registrations are checked.
        shadowOf(Looper.getMainLooper()).idle();

        String token = FirebaseInstanceId.getInstance().getToken();
        boolean registered = false;
        for (JSONObject registration : LocalServices.registrations()) {
            // The loop accepts any one registration whose token, device ID and package ID all
            // match, so other entries may be present.
            registered |= registration.getString("NotificationID").equals(token)
                    && registration.getString("deviceID").equals(device)
                    && registration.getString("PackageID").equals(app.getPackageName());
        }
        assertTrue(registered);
    }
}
