/*
 * Drives BackgroundActivity through its category and background lists, the library picker,
 * category downloads and the purchase buttons. setUp points Constants.downloadFolderPath under
 * external storage, grants the storage permission and builds a fresh activity for each test. list
 * waits until a RecyclerView has both adapter items and laid-out rows, and tap builds on it to
 * click a row and advance the main looper by a second. Downloads are checked by popping the
 * service intents the activity started, then answering through reply with broadcasts on the
 * response action each request carries.
 */
package cover.designer.maker.scopic.activity;

import static cover.designer.maker.scopic.activity.EditorSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cover.designer.maker.scopic.R;
import cover.designer.maker.scopic.model.DownloadRequest;
import cover.designer.maker.scopic.other.DownloadService;
import cover.designer.maker.scopic.view.Constants;

@RunWith(RobolectricTestRunner.class)
public class BackgroundActivityTest {
    /**
     * Rebuilt in setUp before each test and once more inside the purchase test, so the helpers
     * always act on the latest instance.
     */
    private BackgroundActivity activity;

    @Before
    public void setUp() {
        // Set before the activity is built, because the download test expects request paths under
        // this folder.
        Constants.downloadFolderPath = Environment.getExternalStorageDirectory() + "/Android/data/cover.designer.maker.scopic/files";
        // Granted up front. The library test revokes it to reach the settings prompt, then grants
        // it again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.setupActivity(BackgroundActivity.class);
    }

    private RecyclerView list(int id) throws InterruptedException {
        RecyclerView list = activity.findViewById(id);
        // Both counts are needed: the adapter can hold items before any row is laid out, and
        // findViewHolderForAdapterPosition returns null until it is.
        waitFor(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        return list;
    }

    private void tap(int listId, int position) throws InterruptedException {
        // Only positions already laid out as children have a view holder here.
        list(listId).findViewHolderForAdapterPosition(position).itemView.performClick();
        // A second of looper time lets delayed main-thread work posted by the click run before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aBundledBackgroundOpensTheCropScreen() throws Exception {
        // Three categories are expected. The first one lists three backgrounds, and its second
        // entry (position 1) must map to the asset path background/plain/2.jpg.
        assertEquals(3, list(R.id.rvBackgroundCategory).getAdapter().getItemCount());
        tap(R.id.rvBackgroundCategory, 0);
        assertEquals(3, list(R.id.rvBackground).getAdapter().getItemCount());
        tap(R.id.rvBackground, 1);
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals("background/plain/2.jpg", crop.getStringExtra("path"));
        assertTrue(crop.getBooleanExtra("assets", false));
    }

    @Test
    public void pickFromLibraryListsTheDeviceImages() throws Exception {
        // Without the storage permission it offers the app's settings instead.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.btnPickFromLibrary).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The prompt's positive button has to lead to the app-details settings action, with the
        // background list panel still hidden.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(activity.findViewById(R.id.layoutListBackground).isShown());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Each inserted MediaStore row gets a file path in its DATA column. The paths are
        // collected so the crop intent's path can be matched against one of them.
        ContentResolver resolver = activity.getContentResolver();
        List<String> paths = new ArrayList<>();
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            ContentValues image = new ContentValues();
            image.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
            try (Cursor row = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                row.moveToFirst();
                paths.add(row.getString(0));
            }
        }
        // With the permission back, the same button now lists the two inserted images.
        activity.findViewById(R.id.btnPickFromLibrary).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, list(R.id.rvBackground).getAdapter().getItemCount());
        tap(R.id.rvBackground, 1);
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        // The order of the listed images is not asserted, so the tapped path only has to be one of
        // the inserted ones. assets false marks it as a file rather than a bundled asset.
        assertTrue(paths.contains(crop.getStringExtra("path")));
        assertFalse(crop.getBooleanExtra("assets", true));
    }

    /**
     * Sends the answer a DownloadService request names: a broadcast on download.BackgroundActivity
     * with the result code in out_msg. Idling the looper delivers it to the activity.
     */
    private void reply(int code) {
        Intent reply = new Intent("download.BackgroundActivity").addCategory(Intent.CATEGORY_DEFAULT).putExtra("out_msg", code);
        activity.sendBroadcast(reply);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the download button: a progress dialog and one DownloadService request per image. */
    private void download(TextView action, String folder) {
        action.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Four requests are expected, numbered 1 to 4. For example, i = 2 must target folder +
        // "2.jpg" and a URL ending in background/city/2.jpg.
        for (int i = 1; i <= 4; i++) {
            // getNextStartedService removes the intent from the queue, so the retry later sees
            // only its own four requests.
            Intent request = shadowOf(activity).getNextStartedService();
            assertEquals(DownloadService.class.getName(), request.getComponent().getClassName());
            DownloadRequest download = request.getParcelableExtra("in_msg");
            assertEquals(folder + i + ".jpg", download.getPath());
            assertTrue(download.getUrl().endsWith("background/city/" + i + ".jpg"));
            assertEquals("download.BackgroundActivity", request.getStringExtra("response"));
        }
    }

    @Test
    public void aFreeCategoryDownloadsThroughTheDownloadService() throws Exception {
        tap(R.id.rvBackgroundCategory, 1);
        TextView action = activity.findViewById(R.id.btnActionCategory);
        assertEquals("Free download", action.getText().toString());
        // Category position 1 is the one whose request URLs end in background/city/.
        String folder = Constants.downloadFolderPath + "/background/city/";
        // The first attempt fails: the category stays to be downloaded.
        download(action, folder);
        // One reply with code 121 ends the attempt: the dialog is dismissed, a toast reports the
        // failure and the button stays for a retry.
        reply(121);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Connection Failed!", ShadowToast.getTextOfLatestToast());
        assertTrue(action.isShown());

        download(action, folder);
        // One reply per requested image. Only after all four does the dialog close and the
        // download button go away.
        for (int i = 0; i < 4; i++) {
            reply(120);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(action.isShown());
        // The first background now comes from the downloaded file, not from assets.
        tap(R.id.rvBackground, 0);
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(folder + "1.jpg", crop.getStringExtra("path"));
        assertFalse(crop.getBooleanExtra("assets", true));
    }

    @Test
    public void buyAndBuyAllAnswerUnpaidAndTheCategoryStaysLocked() throws Exception {
        // Position 2 is offered for purchase. After the click the label is still Buy, and tapping
        // a background starts no activity.
        tap(R.id.rvBackgroundCategory, 2);
        TextView action = activity.findViewById(R.id.btnActionCategory);
        assertEquals("Buy", action.getText().toString());
        action.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Buy", action.getText().toString());
        tap(R.id.rvBackground, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A fresh activity for the buy-all button. Waiting on the category list lets it finish
        // loading before the click.
        activity = Robolectric.setupActivity(BackgroundActivity.class);
        list(R.id.rvBackgroundCategory);
        activity.findViewById(R.id.btnBuyAll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.btnBuyAll).isShown());
        // ShadowLog collects Log output by tag. The log text is passed as the assertion message,
        // so a failure shows all of it.
        String log = ShadowLog.getLogsForTag("In-App").toString();
        assertTrue(log, log.contains("background_space was not bought"));
        assertTrue(log, log.contains("buy_all was not bought"));
    }
}
