/*
 * Tests the editor's filter panel (fragment tag layer_filter) and effect panel (tag effect),
 * judging each change by the preview's pixel at (10, 10). item waits for a list row to be bound,
 * and tap clicks its root and settles. applyFilter and applyEffect open a panel, pick the first
 * category and first entry, and wait for the preview colour to change. Colours expected after an
 * opacity change or a removal are worked out by linear blending and compared per channel within 3.
 */
package cover.designer.maker.scopic.activity;

import static cover.designer.maker.scopic.activity.EditorSupport.openEditor;
import static cover.designer.maker.scopic.activity.EditorSupport.settle;
import static cover.designer.maker.scopic.activity.EditorSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cover.designer.maker.scopic.R;
import cover.designer.maker.scopic.other.PrefsManager;

/** Jobs 7 and 8: the filter and effect panels of the editor, and how the two combine. */
@RunWith(RobolectricTestRunner.class)
public class EditorFilterTest {

    private static int pixel(ImageView view) {
        // The cast requires a BitmapDrawable, and only the point (10, 10) is read.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(10, 10);
    }

    private static int shown(MainActivity activity) {
        return pixel(activity.findViewById(R.id.imgvPreview));
    }

    private static View inPanel(MainActivity activity, String tag, int id) {
        // Views are looked up inside the fragment found by tag, so both panels can use the same
        // ids, such as btnRemove.
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(id);
    }

    private static View item(MainActivity activity, String tag, int listId, int position) throws InterruptedException {
        RecyclerView list = (RecyclerView) inPanel(activity, tag, listId);
        // The row may not be bound yet; the wait ends once a view holder exists for that position.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(View view) {
        // The click goes to rlItemRoot inside the row, not to the row view itself.
        view.findViewById(R.id.rlItemRoot).performClick();
        settle();
    }

    private static void click(MainActivity activity, String tag, int id) {
        inPanel(activity, tag, id).performClick();
        settle();
    }

    /** Filter panel, bundled category, first filter: the picture changes and becomes current. */
    private static int applyFilter(MainActivity activity, int before) throws InterruptedException {
        activity.findViewById(R.id.btnActionLayer).performClick();
        settle();
        tap(item(activity, "layer_filter", R.id.rvFilterCategories, 0));
        tap(item(activity, "layer_filter", R.id.rvFilters, 0));
        // The new colour must differ from before, and it is returned as the filtered reference.
        waitFor(() -> shown(activity) != before);
        return shown(activity);
    }

    /** Effect panel, bundled category, first curve: returns the preview tile's pixel. */
    private static int applyEffect(MainActivity activity, int before) throws InterruptedException {
        activity.findViewById(R.id.btnActionEffect).performClick();
        settle();
        tap(item(activity, "effect", R.id.rvEffectCategories, 0));
        View preview = item(activity, "effect", R.id.rvEffects, 0);
        // Read before the tap, so the tile reflects the preview made from the unchanged picture.
        int tile = pixel(preview.findViewById(R.id.imgvItem));
        tap(preview);
        waitFor(() -> shown(activity) != before);
        return tile;
    }

    private static void assertNear(int expected, int actual) {
        assertEquals(Color.red(expected), Color.red(actual), 3);
        assertEquals(Color.green(expected), Color.green(actual), 3);
        assertEquals(Color.blue(expected), Color.blue(actual), 3);
    }

    @Test
    public void bundledFilterIsLaidAtOpacity80ChangedByTheBarAndRemoved() throws Exception {
        MainActivity activity = openEditor(Color.rgb(40, 120, 200));
        int plain = shown(activity);
        int at80 = applyFilter(activity, plain);
        SeekBar bar = (SeekBar) inPanel(activity, "layer_filter", R.id.sbFilterOpacity);
        assertEquals(80, bar.getProgress());

        // A finger put down and lifted at 30% of the bar's track.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.3f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        int opacity = bar.getProgress();
        // A tolerance of 2 allows for the touch position rounding to a neighbouring progress step.
        assertEquals(30, opacity, 2);
        waitFor(() -> shown(activity) != at80);
        // Alpha blending: the change from the plain picture scales with the opacity.
        int expected = Color.rgb(Color.red(plain) + (Color.red(at80) - Color.red(plain)) * opacity / 80,
                Color.green(plain) + (Color.green(at80) - Color.green(plain)) * opacity / 80,
                Color.blue(plain) + (Color.blue(at80) - Color.blue(plain)) * opacity / 80);
        assertNear(expected, shown(activity));

        click(activity, "layer_filter", R.id.btnRemove);
        // Remove restores the exact plain pixel on screen and in getPreviewBitmap, and hides the
        // filter list.
        assertEquals(plain, shown(activity));
        assertEquals(plain, activity.getPreviewBitmap().getPixel(10, 10));
        assertEquals(View.INVISIBLE, inPanel(activity, "layer_filter", R.id.layoutFilters).getVisibility());
    }

    @Test
    public void effectPreviewsAreMadeFromThePictureAndATapAppliesThatCurve() throws Exception {
        MainActivity activity = openEditor(Color.rgb(40, 120, 200));
        int plain = shown(activity);
        int tile = applyEffect(activity, plain);
        // The tile must differ from the plain picture and match the preview after the tap.
        assertNotEquals(plain, tile);
        assertNear(tile, shown(activity));

        click(activity, "effect", R.id.btnRemove);
        assertEquals(plain, shown(activity));
    }

    @Test
    public void removingOneOfFilterAndEffectKeepsTheOther() throws Exception {
        MainActivity activity = openEditor(Color.rgb(40, 120, 200));
        int plain = shown(activity);
        applyEffect(activity, plain);
        int effect = shown(activity);
        // Apply keeps the effect before the filter panel is opened.
        click(activity, "effect", R.id.btnApply);
        int both = applyFilter(activity, effect);
        click(activity, "layer_filter", R.id.btnRemove);
        waitFor(() -> shown(activity) != both);
        // Removing the filter leaves the effect alone in the preview.
        assertNear(effect, shown(activity));

        // Laying the filter over the effect again must give the same combined colour.
        assertNear(both, applyFilter(activity, effect));
        activity.findViewById(R.id.btnActionEffect).performClick();
        click(activity, "effect", R.id.btnRemove);
        waitFor(() -> shown(activity) != both);
        // The filter alone at opacity 80 over the plain picture: 20% of the picture shows through.
        assertNear(Color.rgb(Color.red(both) + (Color.red(plain) - Color.red(effect)) / 5,
                Color.green(both) + (Color.green(plain) - Color.green(effect)) / 5,
                Color.blue(both) + (Color.blue(plain) - Color.blue(effect)) / 5), shown(activity));
    }

    @Test
    public void unpaidCategoriesStayLocked() throws Exception {
        MainActivity activity = openEditor(Color.rgb(40, 120, 200));
        activity.findViewById(R.id.btnActionLayer).performClick();
        settle();
        // Position 2 is a category shown with imgvOver visible.
        View retro = item(activity, "layer_filter", R.id.rvFilterCategories, 2);
        assertEquals(View.VISIBLE, retro.findViewById(R.id.imgvOver).getVisibility());
        tap(retro);
        // After OK in the offer dialog the row keeps imgvOver and the filter list stays hidden.
        confirmOffer("Get the RETRO filter with only 0.99$.");
        assertEquals(View.VISIBLE, item(activity, "layer_filter", R.id.rvFilterCategories, 2).findViewById(R.id.imgvOver).getVisibility());
        assertEquals(View.INVISIBLE, inPanel(activity, "layer_filter", R.id.layoutFilters).getVisibility());

        activity.findViewById(R.id.btnActionEffect).performClick();
        settle();
        tap(item(activity, "effect", R.id.rvEffectCategories, 1));
        confirmOffer("Get the FILM effect with only 0.99$.");
        assertEquals(View.INVISIBLE, inPanel(activity, "effect", R.id.layoutEffects).getVisibility());
        // Neither the filter category nor the effect category is recorded as unlocked.
        assertFalse(PrefsManager.getInstance(activity).isUnlocked("filter", "retro"));
        assertFalse(PrefsManager.getInstance(activity).isUnlocked("effect", "film"));
    }

    /**
     * Compares the offer text exactly, presses tvOK, settles, and expects the dialog to have
     * closed.
     */
    private static void confirmOffer(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(R.id.tvContent)).getText().toString());
        dialog.findViewById(R.id.tvOK).performClick();
        settle();
        assertFalse(dialog.isShowing());
    }
}
