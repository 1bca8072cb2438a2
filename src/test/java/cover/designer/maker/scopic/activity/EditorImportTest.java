/*
 * Drives the editor's image import from start to end under Robolectric. The Import button starts a
 * pick activity for a result, and the test answers it with a one-colour picture. The crop fragment
 * tagged "crop_import" then loads that picture, and its OK button adds a new child to
 * layoutPreview. The tests check the crop size, the stacking order, the front and delete corners
 * of an imported layer, a cancelled pick and a file that cannot be decoded. Time is moved forward
 * with EditorSupport's settle and waitFor, which run the main looper.
 */
package cover.designer.maker.scopic.activity;

import static cover.designer.maker.scopic.activity.EditorSupport.settle;
import static cover.designer.maker.scopic.activity.EditorSupport.openEditor;
import static cover.designer.maker.scopic.activity.EditorSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import cover.designer.maker.scopic.R;
import cover.designer.maker.scopic.customview.EditableTextView;

/** Job 9: an image picked from the device becomes a layer through the crop panel. */
@RunWith(RobolectricTestRunner.class)
public class EditorImportTest {

    /** Image button, the picker answers with a file of one colour, the crop panel's OK. */
    private static EditableTextView importImage(MainActivity activity, int width, int height, int color) throws Exception {
        activity.findViewById(R.id.btnActionImport).performClick();
        // Robolectric records the activity started for a result. The test checks its action and
        // its request code of 17, then later hands the same intent back to receiveResult so the
        // result reaches the handler that started it.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(17, pick.requestCode);
        // The picture is written as a PNG, which is lossless, so every pixel keeps exactly the
        // given colour. The pixel check in the first test relies on this.
        File file = new File(activity.getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers as a picker would: RESULT_OK with the file's Uri as the data.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Runs the looper so the crop fragment is committed before it is looked up by its tag.
        settle();
        View crop = activity.getSupportFragmentManager().findFragmentByTag("crop_import").getView();
        // OK is pressed only after the crop image shows a drawable, so the crop works on the
        // loaded picture.
        waitFor(() -> ((android.widget.ImageView) crop.findViewById(R.id.imgvCrop)).getDrawable() != null);
        crop.findViewById(R.id.btnOK).performClick();
        ViewGroup preview = activity.findViewById(R.id.layoutPreview);
        // The child count is taken before OK is pressed, so the wait looks for exactly one new
        // child, and that child sits at index layers, on top of the stack.
        int layers = preview.getChildCount();
        waitFor(() -> preview.getChildCount() == layers + 1);
        // Once the layer has been added, the crop panel's fragment is gone, not just hidden.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("crop_import"));
        return (EditableTextView) preview.getChildAt(layers);
    }

    /** A tap on the layer's corner (bitmap corner x, y), through the window as a finger would. */
    private static void tapCorner(MainActivity activity, EditableTextView layer, float x, float y) {
        // x and y are 0 or 1 and pick a bitmap corner, which the layer's own matrix maps into view
        // space. For example, (1, 0) on a 400x148 bitmap starts as the point (400, 0).
        float[] point = {x * layer.getBitmap().getWidth(), y * layer.getBitmap().getHeight()};
        Matrix matrix = new Matrix();
        matrix.setValues(layer.getMatrixValues());
        matrix.mapPoints(point);
        int[] at = new int[2];
        layer.getLocationInWindow(at);
        // Window position is the view's window origin plus the mapped point times the view's
        // scale.
        float screenX = at[0] + point[0] * layer.getScaleX();
        float screenY = at[1] + point[1] * layer.getScaleY();
        View window = activity.getWindow().getDecorView();
        // A frame is drawn first: the corner controls are placed where they were last drawn.
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        // Down and up are sent at the same time and the same place, so the window sees a tap with
        // no movement.
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, screenX, screenY, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, screenX, screenY, 0));
        settle();
    }

    @Test
    public void pickedImageIsCroppedIntoALayerBroughtToFrontAndRemoved() throws Exception {
        MainActivity activity = openEditor(Color.rgb(40, 120, 200));
        ViewGroup preview = activity.findViewById(R.id.layoutPreview);
        // A 400x300 picture is wider than 4:3 but narrower than 851:315, which is about 2.7.
        EditableTextView first = importImage(activity, 400, 300, Color.RED);
        // The panel crops to the cover ratio 851:315, centred.
        assertEquals(400, first.getBitmap().getWidth());
        // The full width of 400 is kept and only the height is cut: 400 * 315 / 851 = 126000 /
        // 851, which is 148 in integer division.
        assertEquals(400 * 315 / 851, first.getBitmap().getHeight());
        // The point (200, 70) lies inside the 400x148 crop, so it must still be red.
        assertEquals(Color.RED, first.getBitmap().getPixel(200, 70));
        EditableTextView second = importImage(activity, 100, 80, Color.GREEN);
        // The newest import is the last child, drawn on top.
        assertEquals(second, preview.getChildAt(preview.getChildCount() - 1));

        // The top-right corner (1, 0) brings the layer to the front and shows a toast.
        tapCorner(activity, first, 1, 0);
        assertEquals("View is on top!", ShadowToast.getTextOfLatestToast());
        assertEquals(first, preview.getChildAt(preview.getChildCount() - 1));

        // The top-left corner (0, 0) asks for confirmation first, and the positive button removes
        // the layer.
        tapCorner(activity, first, 0, 0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // An index of -1 means the layer has left the preview, and the other import is on top
        // again.
        assertEquals(-1, preview.indexOfChild(first));
        assertEquals(second, preview.getChildAt(preview.getChildCount() - 1));
    }

    @Test
    public void cancelledPickOpensNoCropPanel() throws Exception {
        MainActivity activity = openEditor(Color.rgb(40, 120, 200));
        activity.findViewById(R.id.btnActionImport).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled pick comes back with no data intent at all.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        settle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("crop_import"));
    }

    @Test
    public void aPickedFileThatFailsToDecodeIsNotTurnedAndOkTellsTheFailureAndHidesTheSpinner() throws Exception {
        MainActivity activity = openEditor(Color.rgb(40, 120, 200));
        activity.findViewById(R.id.btnActionImport).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        File file = new File(activity.getCacheDir(), "broken.png");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        settle();
        View crop = activity.getSupportFragmentManager().findFragmentByTag("crop_import").getView();
        View loading = crop.findViewById(R.id.layout_loading);
        // The loading spinner hides once the failed load has finished.
        waitFor(() -> loading.getVisibility() == View.GONE);

        // Rotating and flipping with no image must not throw. OK must then report the failure and
        // leave the spinner hidden.
        crop.findViewById(R.id.btnRotateRight).performClick();
        crop.findViewById(R.id.btnFlipV).performClick();
        crop.findViewById(R.id.btnOK).performClick();
        settle();
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals("Image crop failed: No image to crop", ShadowToast.getTextOfLatestToast());
    }
}
