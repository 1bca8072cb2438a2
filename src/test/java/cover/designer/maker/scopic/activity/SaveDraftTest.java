package cover.designer.maker.scopic.activity;

import static cover.designer.maker.scopic.activity.EditorSupport.saveDraftAs;
import static cover.designer.maker.scopic.activity.EditorSupport.settle;
import static cover.designer.maker.scopic.activity.EditorSupport.tapInDialog;
import static cover.designer.maker.scopic.activity.EditorSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cover.designer.maker.scopic.R;
import cover.designer.maker.scopic.view.Constants;
import cover.designer.maker.scopic.view.Utils;

@RunWith(RobolectricTestRunner.class)
public class SaveDraftTest {

    private static File draft(String name) {
        return new File(Constants.draftFolderPath, name);
    }

    private static void waitForSave(MainActivity activity, String name) throws InterruptedException {
        View loading = activity.findViewById(R.id.layout_loading);
        // The two conditions are waited on together, so later checks see the overlay gone as well
        // as the config written.
        waitFor(() -> new File(draft(name), "config.json").exists() && loading.getVisibility() != View.VISIBLE);
    }

    @Test
    public void saveAsDraftWritesConfigBackgroundAndThumbnail() throws Exception {
        MainActivity activity = EditorSupport.openEditor(Color.RED);
        activity.addImageLayer(EditorSupport.picture("layer.jpg", Color.BLUE, 100, 100).getPath());
        settle();

        saveDraftAs(activity, "my cover");
        waitForSave(activity, "my cover");

        JSONObject config = new JSONObject(Utils.readFile(new File(draft("my cover"), "config.json").getPath()));
        // The stored background path points into the draft's own folder, at the bg.jpg written
        // there.
        assertEquals(new File(draft("my cover"), "bg.jpg").getPath(), config.getJSONObject("background").getString("background_source"));
        // The config records type 100 for the image layer added above, the first child.
        assertEquals(100, config.getJSONArray("child").getJSONObject(0).getInt("type"));
        Bitmap thumb = BitmapFactory.decodeFile(new File(draft("my cover"), "thumb.jpg").getPath());
        // The thumbnail is 300 pixels wide. The pixel at (5,5) must show the red background and
        // the one at (150,100) the blue 100 by 100 layer, so layers are drawn into the thumbnail
        // as well.
        assertEquals(300, thumb.getWidth());
        assertTrue(Color.red(thumb.getPixel(5, 5)) > 200 && Color.blue(thumb.getPixel(150, 100)) > 200);
        // The thumbnail's picture leaves no drawing cache behind
        assertNull(activity.findViewById(R.id.layoutPreview).getDrawingCache());
        // bg.jpg is written at the same 300-pixel width as the thumbnail.
        assertEquals(300, BitmapFactory.decodeFile(new File(draft("my cover"), "bg.jpg").getPath()).getWidth());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void emptyNameIsRefused() throws Exception {
        MainActivity activity = EditorSupport.openEditor(Color.RED);
        saveDraftAs(activity, "");
        assertEquals("Name is empty!", ShadowToast.getTextOfLatestToast());
        // A refused name must leave the drafts folder empty. list() returns null for a missing
        // folder, so this line also needs the folder itself to exist.
        assertEquals(0, new File(Constants.draftFolderPath).list().length);
    }

    @Test
    public void anExistingNameIsOverwrittenOnlyAfterAsking() throws Exception {
        MainActivity activity = EditorSupport.openEditor(Color.RED);
        // An empty folder under the name is enough to count as an existing draft.
        assertTrue(draft("old").mkdirs());

        saveDraftAs(activity, "old");
        String question = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvContent)).getText().toString();
        assertTrue(question, question.contains("Overwrite"));
        // Nothing is written while the overwrite question is open; the save starts only on tvOK.
        assertFalse(new File(draft("old"), "config.json").exists());

        tapInDialog(R.id.tvOK);
        waitForSave(activity, "old");
    }

    @Test
    public void backOffersToSaveTheDraftOrDiscardIt() throws Exception {
        MainActivity activity = EditorSupport.openEditor(Color.RED);
        // Back leads to a dialog where tvSaveDraft opens a second dialog confirmed with tvOK. No
        // name is typed, so the test finds the draft as the single folder present.
        activity.onBackPressed();
        settle();
        tapInDialog(R.id.tvSaveDraft);
        tapInDialog(R.id.tvOK);
        File[] drafts = new File(Constants.draftFolderPath).listFiles();
        assertEquals(1, drafts.length);
        waitFor(activity::isFinishing);
        assertTrue(new File(drafts[0], "config.json").exists());
        // Saving from the back dialog ends the editor with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // The second editor takes the discard path. It must finish right away, and the draft count
        // stays at one, so discarding writes no draft.
        MainActivity discarded = EditorSupport.openEditor(Color.RED);
        discarded.findViewById(R.id.btnBack).performClick();
        settle();
        tapInDialog(R.id.tvDiscard);
        assertTrue(discarded.isFinishing());
        assertEquals(1, new File(Constants.draftFolderPath).list().length);
    }
}
