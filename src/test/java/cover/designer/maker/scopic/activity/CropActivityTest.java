/*
 * Exercises CropActivity from an intent carrying a picture path and an assets flag. open builds
 * the activity and waits until the crop view has a drawable. tap clicks a button and drains the
 * main looper, and ok presses OK, waits for MainActivity to be started and decodes the file named
 * in its path extra. The tests check the saved size for the cover and 9:16 ratios, where pixels
 * land after rotations and flips, and how a file that cannot be decoded is handled.
 */
package cover.designer.maker.scopic.activity;

import static cover.designer.maker.scopic.activity.EditorSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import cover.designer.maker.scopic.R;
import cover.designer.maker.scopic.view.Utils;

@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {
    private CropActivity activity;

    /** Opens the crop screen as BackgroundActivity does and waits for the picture to show. */
    private void open(String path, boolean assets) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class)
                .putExtra("path", path).putExtra("assets", assets);
        activity = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        ImageView cropView = activity.findViewById(R.id.imgvCrop);
        // The picture is shown asynchronously; waiting for a drawable keeps later taps from acting
        // on an empty crop view.
        waitFor(() -> cropView.getDrawable() != null);
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps OK, waits for the editor to be opened and returns the saved crop it is given. */
    private Bitmap ok() throws InterruptedException {
        tap(R.id.btnOK);
        // Saving finishes later. peekNextStartedActivity polls without removing the intent, and
        // getNextStartedActivity then takes it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The path extra names the saved crop, so decoding it gives the bitmap the editor
        // receives.
        return BitmapFactory.decodeFile(next.getStringExtra("path"));
    }

    @Test
    public void okSavesACoverRatioCropAndOpensTheEditor() throws Exception {
        open("background/plain/1.jpg", true);
        // Free, then back to the cover ratio.
        tap(R.id.btnRatio);
        tap(R.id.btnFreeRatio);
        tap(R.id.btnRatio);
        tap(R.id.btnCoverRatio);
        Bitmap saved = ok();
        // 640x400 source: the widest 851:315 window is 640 wide.
        assertEquals(640, saved.getWidth());
        // Integer division: 640 * 315 = 201600, and 201600 / 851 = 236 after truncation.
        assertEquals(640 * 315 / 851, saved.getHeight());
    }

    @Test
    public void presetRatioCrops() throws Exception {
        open("background/plain/1.jpg", true);
        tap(R.id.btnRatio);
        tap(R.id.btnPresetRatio);
        assertTrue(activity.findViewById(R.id.layoutPresetRatio).isShown());
        tap(R.id.btnRatio916);
        // Picking a preset closes the ratio bar again.
        assertFalse(activity.findViewById(R.id.layoutRatio).isShown());
        Bitmap saved = ok();
        // 9:16 is taller than wide, so the full 400 px height limits it, giving a width of 400 * 9
        // / 16 = 225.
        assertEquals(400, saved.getHeight());
        assertEquals(400 * 9 / 16, saved.getWidth());
    }

    @Test
    public void rotateAndFlipWithAFreeRatioKeepTheWholeTurnedPicture() throws Exception {
        // A library picture: blue with a red top left quarter.
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.BLUE);
        // The clip limits the second fill to the top-left 100x50 quarter.
        canvas.clipRect(0, 0, 100, 50);
        canvas.drawColor(Color.RED);
        File file = new File(Environment.getExternalStorageDirectory(), "picture.png");
        Utils.savePng(file.getPath(), picture);
        // assets false makes the activity read the picture from this file path instead of the
        // bundled assets.
        open(file.getPath(), false);

        tap(R.id.btnRatio);
        tap(R.id.btnFreeRatio);
        tap(R.id.btnRotateRight);
        tap(R.id.btnFlipH);
        tap(R.id.btnFlipV);
        tap(R.id.btnRotateLeft);
        Bitmap saved = ok();
        // The red quarter went top right, top left, bottom left, then bottom right.
        assertEquals(200, saved.getWidth());
        assertEquals(100, saved.getHeight());
        // (150, 75) is the centre of the bottom-right quarter and (50, 25) of the top-left.
        // Thresholds instead of exact values allow small colour changes in the saved file.
        assertTrue(Color.red(saved.getPixel(150, 75)) > 200 && Color.blue(saved.getPixel(150, 75)) < 60);
        assertTrue(Color.blue(saved.getPixel(50, 25)) > 200 && Color.red(saved.getPixel(50, 25)) < 60);
    }

    @Test
    public void aPictureThatFailsToDecodeIsNotTurnedAndOkTellsTheFailureAndHidesTheSpinner() throws Exception {
        File broken = new File(Environment.getExternalStorageDirectory(), "broken.jpg");
        // Three bytes that are not a valid image.
        Files.write(broken.toPath(), new byte[]{1, 2, 3});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class).putExtra("path", broken.getPath());
        activity = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        View loading = activity.findViewById(R.id.layout_loading);
        // The spinner going away marks the load attempt as finished, even though no picture
        // appeared.
        waitFor(() -> loading.getVisibility() == View.GONE);

        tap(R.id.btnRotateLeft);
        tap(R.id.btnFlipH);
        tap(R.id.btnOK);
        // Rotating and flipping with no picture must not bring the spinner back. OK reports the
        // failure in a toast and the screen stays open.
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals("Image crop failed: No image to crop", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
