/*
 * Tests the sticker layer in the editor through the shared helpers of EditorTextTest, which click
 * buttons, draw frames and dispatch touches straight to a view. A sticker is added with
 * btnActionSticker, and its four bitmap corners act as controls: (1, 1) resizes, (0, 0) flips, (0,
 * 1) opens the colour dialog and (1, 0) brings it to the front. The tests also cover the "sticker"
 * panel's category and sticker lists, duplicating and removing, and which sticker the
 * EditViewController treats as current. Corner positions are worked out from the sticker's matrix,
 * so a frame is drawn before each tap.
 */
package cover.designer.maker.scopic.activity;

import static android.os.Looper.getMainLooper;
import static cover.designer.maker.scopic.activity.EditorTextTest.click;
import static cover.designer.maker.scopic.activity.EditorTextTest.controller;
import static cover.designer.maker.scopic.activity.EditorTextTest.frame;
import static cover.designer.maker.scopic.activity.EditorTextTest.key;
import static cover.designer.maker.scopic.activity.EditorTextTest.startEditor;
import static cover.designer.maker.scopic.activity.EditorTextTest.tap;
import static cover.designer.maker.scopic.activity.EditorTextTest.touch;
import static cover.designer.maker.scopic.activity.EditorSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cover.designer.maker.scopic.R;
import cover.designer.maker.scopic.customview.StickerView;

@RunWith(RobolectricTestRunner.class)
public class EditorStickerTest {

    /**
     * A frame is drawn after the click so the new sticker is laid out and its corner controls are
     * placed. The sticker is read back as the last child of the preview.
     */
    private static StickerView addSticker(MainActivity activity) throws Exception {
        click(activity, R.id.btnActionSticker);
        ViewGroup preview = activity.findViewById(R.id.layoutPreview);
        frame(activity);
        return (StickerView) preview.getChildAt(preview.getChildCount() - 1);
    }

    /** The bitmap corner (0|1, 0|1) of a sticker, in its view's coordinates. */
    private static float[] corner(StickerView sticker, int right, int bottom) {
        // Each coordinate is 0 or the full bitmap size, and the sticker's matrix values then move
        // it to where the bitmap is drawn.
        float[] point = {right * sticker.getBitmap().getWidth(), bottom * sticker.getBitmap().getHeight()};
        Matrix matrix = new Matrix();
        matrix.setValues(sticker.getMatrixValues());
        matrix.mapPoints(point);
        return point;
    }

    /**
     * The touch goes straight to the sticker, not through the window, so the point stays in the
     * sticker's own coordinates.
     */
    private static void tapCorner(StickerView sticker, int right, int bottom) {
        float[] point = corner(sticker, right, bottom);
        tap(sticker, point[0], point[1]);
    }

    /**
     * Returns false both when the fragment was never added or was removed and when it exists but
     * is hidden.
     */
    private static boolean panelShown(MainActivity activity, String tag) {
        Fragment panel = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return panel != null && panel.isVisible();
    }

    @Test
    public void stickerIsAddedReplacedFromThePanelAndEditedFromItsCorners() throws Exception {
        MainActivity activity = startEditor();
        ViewGroup preview = activity.findViewById(R.id.layoutPreview);
        StickerView sticker = addSticker(activity);
        // A new sticker starts with this bundled image.
        assertEquals("sticker/emotion1.png", sticker.getPath());
        assertTrue(panelShown(activity, "sticker"));

        // A bundled category slides its stickers in; a tap replaces the sticker's image
        RecyclerView categories = activity.findViewById(R.id.rvStickerCategories);
        // The category list fills in asynchronously, so the test waits until it has at least three
        // entries.
        waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getItemCount() >= 3);
        categories.findViewHolderForAdapterPosition(0).itemView.performClick();
        frame(activity);
        // Moving the looper on by a second and drawing again lets the slide-in run to its end
        // before the sticker list is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        frame(activity);
        RecyclerView stickers = activity.findViewById(R.id.rvStickers);
        // The category at position 0 holds three stickers. Position 1 is the second one, which the
        // sticker's path now names.
        assertEquals(3, stickers.getAdapter().getItemCount());
        stickers.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("sticker/shapes/2.png", sticker.getPath());

        // Resize handle: dragging it away from the centre enlarges the sticker
        frame(activity);
        // The width is the horizontal distance between the two top corners in view coordinates,
        // taken before the drag.
        float[] handle = corner(sticker, 1, 1);
        float width = corner(sticker, 1, 0)[0] - corner(sticker, 0, 0)[0];
        long time = SystemClock.uptimeMillis();
        // Down on the handle, a move of 60 px right and 60 px down after 50 ms, then up at the
        // same point after 60 ms.
        touch(sticker, MotionEvent.ACTION_DOWN, handle[0], handle[1], time);
        touch(sticker, MotionEvent.ACTION_MOVE, handle[0] + 60, handle[1] + 60, time + 50);
        touch(sticker, MotionEvent.ACTION_UP, handle[0] + 60, handle[1] + 60, time + 60);
        frame(activity);
        assertTrue(corner(sticker, 1, 0)[0] - corner(sticker, 0, 0)[0] > width);

        // Flip corner
        Bitmap before = sticker.getBitmap();
        tapCorner(sticker, 0, 0);
        assertTrue(sticker.isFlipHorizontal());
        assertNotSame(before, sticker.getBitmap());

        // Colour corner: less opacity tints the shown bitmap
        tapCorner(sticker, 0, 1);
        Dialog colorDialog = ShadowDialog.getLatestDialog();
        // One left key step lowers the alpha seek bar.
        key(colorDialog.findViewById(R.id.sbAlpha), KeyEvent.KEYCODE_DPAD_LEFT);
        colorDialog.findViewById(R.id.tvDone).performClick();
        assertTrue(sticker.getMyAlpha() < 255);
        int middle = sticker.getBitmap().getWidth() / 2;
        // The colour bitmap carries the lower alpha, while the base bitmap keeps the original
        // pixels.
        assertTrue(Color.alpha(sticker.getColorBitmap().getPixel(middle, middle)) < Color.alpha(sticker.getBitmap().getPixel(middle, middle)));

        // Duplicate puts a copy on top; the original's front corner brings it back up
        click(activity, R.id.btnDuplicateSticker);
        StickerView copy = (StickerView) preview.getChildAt(preview.getChildCount() - 1);
        assertNotSame(sticker, copy);
        assertEquals("sticker/shapes/2.png", copy.getPath());
        assertEquals(sticker.getMyAlpha(), copy.getMyAlpha());
        // The original moved down in the stack, so a frame is drawn again before its front corner
        // is tapped.
        frame(activity);
        tapCorner(sticker, 1, 0);
        assertSame(sticker, preview.getChildAt(preview.getChildCount() - 1));
        assertEquals("View is on top!", ShadowToast.getTextOfLatestToast());

        // Remove asks, then removes the current sticker and hides the panel
        click(activity, R.id.btnActionSticker);
        StickerView third = (StickerView) preview.getChildAt(preview.getChildCount() - 1);
        click(activity, R.id.btnRemove);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the looper applies the removal that the positive button posted.
        shadowOf(getMainLooper()).idle();
        assertEquals(-1, preview.indexOfChild(third));
        assertTrue(preview.indexOfChild(copy) >= 0);
        assertFalse(panelShown(activity, "sticker"));

        // Touching a sticker shows the panel again; apply hides it
        tap(copy, (corner(copy, 0, 0)[0] + corner(copy, 1, 1)[0]) / 2, (corner(copy, 0, 0)[1] + corner(copy, 1, 1)[1]) / 2);
        assertTrue(panelShown(activity, "sticker"));
        click(activity, R.id.btnApply);
        assertFalse(panelShown(activity, "sticker"));
    }

    @Test
    public void aTouchedStickerBecomesCurrentAndIsListedOnce() throws Exception {
        MainActivity activity = startEditor();
        StickerView first = addSticker(activity);
        StickerView second = addSticker(activity);
        assertSame(second, controller(activity).getStickerView());
        // Three taps on the same sticker must still leave two entries in the view order, one per
        // sticker.
        for (int i = 0; i < 3; i++) {
            tapCorner(first, 1, 1);
        }
        assertSame(first, controller(activity).getStickerView());
        assertEquals(2, controller(activity).getViewOrder().size());
        // The flip corner flips the touched sticker, not the newest one
        tapCorner(first, 0, 0);
        assertTrue(first.isFlipHorizontal());
        assertFalse(second.isFlipHorizontal());
    }

    @Test
    public void lockKeepsPanelsClosedAndStickersUnchanged() throws Exception {
        MainActivity activity = startEditor();
        // btnSwitchMode turns off editing. In this mode adding still works, but no panel or dialog
        // opens and corners do nothing.
        click(activity, R.id.btnSwitchMode);
        assertFalse(activity.editable);
        click(activity, R.id.btnActionText);
        StickerView sticker = addSticker(activity);
        assertFalse(panelShown(activity, "text"));
        assertFalse(panelShown(activity, "sticker"));
        tapCorner(sticker, 0, 0);
        tapCorner(sticker, 0, 1);
        assertFalse(sticker.isFlipHorizontal());
        // No dialog has been shown in this test, so the latest dialog is null.
        assertNull(ShadowDialog.getLatestDialog());

        // Switching again turns editing back on, and the same corner taps now flip the sticker,
        // show the panel and open the colour dialog.
        click(activity, R.id.btnSwitchMode);
        tapCorner(sticker, 0, 0);
        assertTrue(sticker.isFlipHorizontal());
        assertTrue(panelShown(activity, "sticker"));
        tapCorner(sticker, 0, 1);
        assertNotNull(ShadowDialog.getLatestDialog());
    }
}
