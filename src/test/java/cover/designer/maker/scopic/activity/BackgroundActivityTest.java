package cover.designer.maker.scopic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import cover.designer.maker.scopic.R;
import cover.designer.maker.scopic.model.DownloadRequest;
import cover.designer.maker.scopic.other.DownloadService;
import cover.designer.maker.scopic.view.Constants;

@RunWith(RobolectricTestRunner.class)
public class BackgroundActivityTest {
    private BackgroundActivity activity;

    @Before
    public void setUp() {
        Constants.pendingPurchase = Environment.getExternalStorageDirectory() + "/Android/data/cover.designer.maker.scopic/files";
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.setupActivity(BackgroundActivity.class);
    }

    private RecyclerView list(int id) throws InterruptedException {
        RecyclerView list = activity.findViewById(id);
        for (int i = 0; i < 100 && (list.getAdapter().getItemCount() == 0 || list.getChildCount() == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return list;
    }

    private void tap(int listId, int position) throws InterruptedException {
        list(listId).findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aBundledBackgroundOpensTheCropScreen() throws Exception {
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
        RoboCursor images = new RoboCursor();
        images.setColumnNames(Arrays.asList(MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA));
        images.setResults(new Object[][]{{7, "/sdcard/DCIM/a.jpg"}, {8, "/sdcard/DCIM/b.jpg"}});
        shadowOf(activity.getContentResolver()).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, images);

        System.out.println("DBG " + cover.designer.maker.scopic.view.Utils.loadGalleryImages(activity).size());
        activity.findViewById(R.id.btnPickFromLibrary).performClick();
        System.out.println("DBG " + activity.findViewById(R.id.layoutListBackground).getVisibility()+" "+ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, list(R.id.rvBackground).getAdapter().getItemCount());
        tap(R.id.rvBackground, 1);
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals("/sdcard/DCIM/b.jpg", crop.getStringExtra("path"));
        assertFalse(crop.getBooleanExtra("assets", true));
    }

    private void reply(int code) {
        Intent reply = new Intent("download.BackgroundActivity").addCategory(Intent.CATEGORY_DEFAULT).putExtra("out_msg", code);
        activity.sendBroadcast(reply);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aFreeCategoryDownloadsThroughTheDownloadService() throws Exception {
        tap(R.id.rvBackgroundCategory, 1);
        TextView action = activity.findViewById(R.id.btnActionCategory);
        assertEquals("Free download", action.getText().toString());
        String folder = Constants.pendingPurchase + "/background/city/";
        for (int attempt = 0; attempt < 2; attempt++) {
            action.performClick();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            for (int i = 1; i <= 4; i++) {
                Intent request = shadowOf(activity).getNextStartedService();
                assertEquals(DownloadService.class.getName(), request.getComponent().getClassName());
                DownloadRequest download = request.getParcelableExtra("in_msg");
                assertEquals(folder + i + ".jpg", download.getPath());
                assertTrue(download.getUrl().endsWith("background/city/" + i + ".jpg"));
                assertEquals("download.BackgroundActivity", request.getStringExtra("response"));
            }
            // The first attempt fails: the category stays to be downloaded.
            reply(attempt == 0 ? 121 : 120);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        assertEquals("Connection Failed!", ShadowToast.getTextOfLatestToast());
        assertTrue(action.isShown());
        reply(120);
        reply(120);
        reply(120);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(action.isShown());
        tap(R.id.rvBackground, 0);
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(folder + "1.jpg", crop.getStringExtra("path"));
        assertFalse(crop.getBooleanExtra("assets", true));
    }

    @Test
    public void buyAndBuyAllAnswerUnpaidAndTheCategoryStaysLocked() throws Exception {
        tap(R.id.rvBackgroundCategory, 2);
        TextView action = activity.findViewById(R.id.btnActionCategory);
        assertEquals("Buy", action.getText().toString());
        action.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Buy", action.getText().toString());
        tap(R.id.rvBackground, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity = Robolectric.setupActivity(BackgroundActivity.class);
        list(R.id.rvBackgroundCategory);
        activity.findViewById(R.id.btnBuyAll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.btnBuyAll).isShown());
        String log = ShadowLog.getLogsForTag("In-App").toString();
        assertTrue(log, log.contains("background_space was not bought"));
        assertTrue(log, log.contains("buy_all was not bought"));
    }
}
