/*
 * Opens the help screen and checks that its guide list holds nine items and that the first item's
 * image gets loaded. It then checks that the About button shows a dialog and that the dialog's
 * close icon dismisses it.
 */
package cover.designer.maker.scopic.activity;

import static cover.designer.maker.scopic.activity.EditorSupport.settle;
import static cover.designer.maker.scopic.activity.EditorSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cover.designer.maker.scopic.R;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void showsTheGuideImagesAndAboutOpensTheAboutDialog() throws Exception {
        HelpActivity help = Robolectric.setupActivity(HelpActivity.class);
        settle();
        RecyclerView guide = help.findViewById(R.id.rvGuide);
        assertEquals(9, guide.getAdapter().getItemCount());
        ImageView first = guide.getChildAt(0).findViewById(R.id.imgvIcon);
        // The icon's drawable is set after the list is laid out, so the test waits for it instead
        // of asserting at once.
        waitFor(() -> first.getDrawable() != null);

        help.findViewById(R.id.btnAbout).performClick();
        settle();
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        about.findViewById(R.id.imgvCloseDialog).performClick();
        // No settle runs between the click and this check, so the close icon must dismiss the
        // dialog synchronously.
        assertFalse(about.isShowing());
    }
}
