package cover.designer.maker.scopic.activity;

import static cover.designer.maker.scopic.activity.EditorSupport.settle;
import static cover.designer.maker.scopic.activity.EditorSupport.tapInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cover.designer.maker.scopic.R;
import cover.designer.maker.scopic.view.Constants;

@RunWith(RobolectricTestRunner.class)
public class SaveImageTest {

    /**
     * A pixel check that allows for JPEG loss. Red, green and blue must each be within 15 of the
     * expected value, alpha is not compared, and the failure message is the actual colour in hex.
     */
    private static void assertNear(int expected, int actual) {
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 16
                && Math.abs(Color.green(expected) - Color.green(actual)) < 16
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 16);
    }

    @Test
    public void saveWritesTheFullScaleCoverWithItsLayersAndOpensTheGalleryOnIt() throws Exception {
        MainActivity activity = EditorSupport.openEditor(Color.RED);
        activity.addImageLayer(EditorSupport.picture("layer.jpg", Color.BLUE, 100, 100).getPath());
        settle();

        activity.findViewById(R.id.btnSave).performClick();
        settle();
        tapInDialog(R.id.tvSave);
        // The gallery is started only after the save, so its pending intent is the signal to go
        // on.
        EditorSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        File saved = new File(gallery.getStringExtra("path"));
        assertEquals(new File(Constants.appFolderPath), saved.getParentFile());
        assertTrue(saved.getName().endsWith(".jpg"));
        Bitmap cover = BitmapFactory.decodeFile(saved.getPath());
        int shownWidth = activity.findViewById(R.id.layoutPreview).getWidth();
        assertTrue(shownWidth > 0);
        // The saved cover is twice the size of the on-screen preview. For a preview 300 wide, the
        // file must be 600 wide and 400 high, give or take 2 pixels.
        assertEquals(2 * shownWidth, cover.getWidth());
        assertEquals(cover.getWidth() * 2 / 3, cover.getHeight(), 2);
        assertNear(Color.RED, cover.getPixel(5, 5));
        // The corner pixel must come from the red background and the centre from the blue layer,
        // so layers are included in the full-scale output.
        assertNear(Color.BLUE, cover.getPixel(cover.getWidth() / 2, cover.getHeight() / 2));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCoverThatCannotBeWrittenIsToldAndTheEditorStays() throws Exception {
        MainActivity activity = EditorSupport.openEditor(Color.RED);
        // A plain file stands where the covers folder goes
        File folder = new File(Constants.appFolderPath);
        folder.getParentFile().mkdirs();
        // A file at the folder's path means the cover cannot be written inside it.
        assertTrue(folder.createNewFile());

        activity.findViewById(R.id.btnSave).performClick();
        settle();
        tapInDialog(R.id.tvSave);
        View loading = activity.findViewById(R.id.layout_loading);
        EditorSupport.waitFor(() -> loading.getVisibility() != View.VISIBLE);
        assertEquals("Failed!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // After the failure the save button must be clickable again, so another save can be tried.
        assertTrue(activity.findViewById(R.id.btnSave).isClickable());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withoutStoragePermissionNothingIsSaved() throws Exception {
        MainActivity activity = EditorSupport.openEditor(Color.RED);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        activity.findViewById(R.id.btnSave).performClick();
        settle();
        tapInDialog(R.id.tvSave);
        // A refused save gives no completion signal to wait on, so the test sleeps briefly and
        // settles before checking.
        Thread.sleep(700);
        settle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        String[] files = new File(Constants.appFolderPath).list();
        // list() gives null when the folder was never made; null and empty both mean no cover was
        // written.
        assertTrue(files == null || files.length == 0);
    }
}
