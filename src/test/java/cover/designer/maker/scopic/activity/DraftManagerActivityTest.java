/*
 * Checks the draft list against one draft saved by the editor and others made by hand. The first
 * test edits a picture with an effect, a filter, an image layer and bold lower-case text, saves it
 * as a draft and adds an older hand-made folder. It then reopens the newest draft and compares
 * layers, colour, text properties and height. shownPixel and near compare the preview by one pixel
 * within a tolerance, and layers lists the views stacked over the preview's first child.
 * draftFolder writes a minimal config.json with a chosen timestamp, and openDrafts waits for an
 * exact row count. The other tests cover a missing drafts folder and deleting after confirmation.
 */
package cover.designer.maker.scopic.activity;

import static cover.designer.maker.scopic.activity.EditorSupport.settle;
import static cover.designer.maker.scopic.activity.EditorSupport.tapItem;
import static cover.designer.maker.scopic.activity.EditorSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import cover.designer.maker.scopic.R;
import cover.designer.maker.scopic.customview.DraggableTextView;
import cover.designer.maker.scopic.customview.EditableTextView;
import cover.designer.maker.scopic.view.Constants;
import cover.designer.maker.scopic.view.Utils;

@RunWith(RobolectricTestRunner.class)
public class DraftManagerActivityTest {

    private static int shownPixel(MainActivity activity) {
        ImageView preview = activity.findViewById(R.id.imgvPreview);
        // Samples point (10, 10) of the preview's bitmap; the cast requires the drawable to be a
        // BitmapDrawable.
        return ((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(10, 10);
    }

    /**
     * Each colour channel must differ by less than 12; alpha is not compared.
     */
    private static boolean near(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) < 12 && Math.abs(Color.green(a) - Color.green(b)) < 12
                && Math.abs(Color.blue(a) - Color.blue(b)) < 12;
    }

    private static List<String> layers(MainActivity activity) {
        ViewGroup preview = activity.findViewById(R.id.layoutPreview);
        List<String> layers = new ArrayList<>();
        // Starts at 1, skipping the first child, and keeps the order, so comparing two lists also
        // checks the stacking order.
        for (int i = 1; i < preview.getChildCount(); i++) {
            layers.add(preview.getChildAt(i).getClass().getSimpleName());
        }
        return layers;
    }

    private static File draftFolder(String name, long modified) {
        File folder = new File(Constants.draftFolderPath, name);
        folder.mkdirs();
        Utils.writeText("{}", new File(folder, "config.json").getPath());
        // The timestamp goes on config.json; the first test uses it to make this draft older than
        // the saved one.
        new File(folder, "config.json").setLastModified(modified);
        return folder;
    }

    private static DraftManagerActivity openDrafts(int count) throws InterruptedException {
        DraftManagerActivity drafts = Robolectric.buildActivity(DraftManagerActivity.class).setup().get();
        RecyclerView list = drafts.findViewById(R.id.rvListDraft);
        // Both counts must equal count exactly, so a list that is still filling or only partly
        // laid out keeps the wait going.
        waitFor(() -> list.getAdapter().getItemCount() == count && list.getChildCount() == count);
        return drafts;
    }

    @Test
    public void theNewestDraftIsListedFirstAndReopensWithEveryPart() throws Exception {
        MainActivity editor = EditorSupport.openEditor(Color.rgb(40, 120, 200));
        editor.findViewById(R.id.btnActionEffect).performClick();
        settle();
        tapItem(editor, R.id.rvEffectCategories, 0);
        tapItem(editor, R.id.rvEffects, 1);
        // Each edit waits until the sampled colour moves away from the previous one, so the next
        // edit starts from a finished preview.
        waitFor(() -> !near(shownPixel(editor), Color.rgb(40, 120, 200)));
        int withEffect = shownPixel(editor);
        editor.findViewById(R.id.btnActionLayer).performClick();
        settle();
        tapItem(editor, R.id.rvFilterCategories, 0);
        tapItem(editor, R.id.rvFilters, 0);
        waitFor(() -> !near(shownPixel(editor), withEffect));
        int edited = shownPixel(editor);
        editor.findViewById(R.id.btnActionSticker).performClick();
        settle();
        // The image layer is added directly from a generated 100x100 green file, not through the
        // sticker panel.
        editor.addImageLayer(EditorSupport.picture("layer.jpg", Color.GREEN, 100, 100).getPath());
        editor.findViewById(R.id.btnActionText).performClick();
        settle();
        editor.findViewById(R.id.btnAdjustText).performClick();
        settle();
        // Lower case, then bold, on the text layer; the reopened draft must show exactly one bold
        // span.
        editor.findViewById(R.id.imgvLowerCase).performClick();
        editor.findViewById(R.id.imgvBold).performClick();
        List<String> editedLayers = layers(editor);
        // Three views stacked above the preview's base, kept to compare with the reopened draft.
        assertEquals(3, editedLayers.size());
        EditorSupport.saveDraftAs(editor, "layered");
        // Saving is done once config.json exists and the loading overlay is no longer visible.
        waitFor(() -> new File(Constants.draftFolderPath, "layered/config.json").exists()
                && editor.findViewById(R.id.layout_loading).getVisibility() != View.VISIBLE);
        // Thirty days apart: more than an int of milliseconds
        draftFolder("older", System.currentTimeMillis() - 30L * 24 * 3600 * 1000);

        DraftManagerActivity drafts = openDrafts(2);
        RecyclerView list = drafts.findViewById(R.id.rvListDraft);
        assertEquals("layered", ((TextView) list.getChildAt(0).findViewById(R.id.tvDraftName)).getText().toString());
        assertEquals("older", ((TextView) list.getChildAt(1).findViewById(R.id.tvDraftName)).getText().toString());
        // The first row is the newest draft. Its tap starts MainActivity, and that intent is used
        // to build the reopened editor.
        tapItem(drafts, R.id.rvListDraft, 0);
        Intent open = shadowOf(drafts).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

        MainActivity reopened = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        // Waits until all three layers are rebuilt and the stored edits give the same preview
        // colour.
        waitFor(() -> layers(reopened).size() == 3 && near(shownPixel(reopened), edited));
        assertEquals(editedLayers, layers(reopened));
        // Child 2 is cast to the image layer and child 3 to the text layer, the order in which
        // they were added.
        EditableTextView image = (EditableTextView) ((ViewGroup) reopened.findViewById(R.id.layoutPreview)).getChildAt(2);
        Bitmap imageBitmap = image.getBitmap();
        assertTrue(near(Color.GREEN, imageBitmap.getPixel(50, 50)));
        DraggableTextView text = (DraggableTextView) ((ViewGroup) reopened.findViewById(R.id.layoutPreview)).getChildAt(3);
        // No font was picked in the editor, so these are the values the text layer had when added.
        assertEquals("0", text.getKeyOfFont());
        assertEquals("fonts/0.ttf", text.getFontPath());
        assertEquals("double tap to edit text", text.getText());
        CharSequence shown = ((TextView) text.findViewById(R.id.tvSol)).getText();
        StyleSpan[] styles = new SpannableString(shown).getSpans(0, shown.length(), StyleSpan.class);
        assertEquals(1, styles.length);
        assertEquals(Typeface.BOLD, styles[0].getStyle());
        // An equal tvSol height in the original and reopened layers shows the text size survived
        // the round trip.
        assertEquals(((ViewGroup) editor.findViewById(R.id.layoutPreview)).getChildAt(3).findViewById(R.id.tvSol).getHeight(),
                text.findViewById(R.id.tvSol).getHeight());
    }

    @Test
    public void withNoDraftsFolderYetTheLoadEndsWithAnEmptyList() throws Exception {
        EditorSupport.grantStorage();
        // File.delete removes only an empty directory and returns false otherwise, so this asserts
        // the folder exists and is empty after grantStorage.
        assertTrue(new File(Constants.draftFolderPath).delete());
        DraftManagerActivity drafts = openDrafts(0);
        // The load reaches onPostExecute, which clears loadTask, instead of failing on its thread
        Field loadTask = DraftManagerActivity.class.getDeclaredField("loadTask");
        // loadTask is private, so it is read by reflection.
        loadTask.setAccessible(true);
        waitFor(() -> {
            try {
                return loadTask.get(drafts) == null;
            } catch (IllegalAccessException e) {
                // IllegalAccessException cannot leave the lambda, so it is wrapped in an
                // AssertionError that fails the test.
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void deleteAsksFirstThenRemovesTheFolder() throws Exception {
        EditorSupport.grantStorage();
        File folder = draftFolder("to delete", System.currentTimeMillis());
        // A second file makes the folder non-empty, so the delete has to remove its contents too.
        Utils.writeText("x", new File(folder, "thumb.jpg").getPath());
        DraftManagerActivity drafts = openDrafts(1);
        RecyclerView list = drafts.findViewById(R.id.rvListDraft);

        list.getChildAt(0).findViewById(R.id.imgvDelete).performClick();
        settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Nothing is removed while the dialog waits for an answer.
        assertTrue(folder.exists());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(folder.exists());
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
