/*
 * Robolectric tests of the gallery screen, which lists the covers found in
 * Constants.appFolderPath. Each test first writes cover pictures into that folder through cover(),
 * then opens the gallery with openGallery(), which waits until the list adapter reports the
 * expected item count. The tests then drive the screen through its views and dialogs: a tap shows
 * and shares a cover, a long press selects a cover for deletion, and opening with a saved path
 * shows a prompt.
 */
package cover.designer.maker.scopic.activity;

import static android.os.Looper.getMainLooper;
import static cover.designer.maker.scopic.activity.EditorSupport.settle;
import static cover.designer.maker.scopic.activity.EditorSupport.tapInDialog;
import static cover.designer.maker.scopic.activity.EditorSupport.tapItem;
import static cover.designer.maker.scopic.activity.EditorSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;

import cover.designer.maker.scopic.R;
import cover.designer.maker.scopic.view.Constants;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    /**
     * Makes a 60 by 40 magenta picture through EditorSupport.picture and moves it into the covers
     * folder under the given name. The assertion fails the test if renameTo cannot move it, and
     * the share test later reads the width of 60 back through the provider.
     */
    private static File cover(String name) throws Exception {
        File file = EditorSupport.picture(name, Color.MAGENTA, 60, 40);
        File cover = new File(Constants.appFolderPath, name);
        // renameTo does not create parent folders, so the covers folder is made first when it is
        // missing.
        cover.getParentFile().mkdirs();
        assertTrue(file.renameTo(cover));
        return cover;
    }

    /**
     * count is the number of covers the caller placed in the folder. The intent may be null for a
     * plain launch, as in the first two tests.
     */
    private static GalleryActivity openGallery(Intent intent, int count) throws InterruptedException {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        settle();
        RecyclerView list = gallery.findViewById(R.id.rvGallery);
        // The adapter may be set or filled after setup returns, so the test waits for both the
        // adapter and its item count before touching the list.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return gallery;
    }

    @Test
    public void tapShowsACoverAndShareSendsItThroughTheFileProvider() throws Exception {
        EditorSupport.grantStorage();
        cover("CoverMaker-1.jpg");
        File newest = cover("CoverMaker-2.jpg");
        GalleryActivity gallery = openGallery(null, 2);

        // Position 0 is expected to hold the newest cover, because the shared URI's path below
        // must end with CoverMaker-2.jpg, the second file written.
        tapItem(gallery, R.id.rvGallery, 0);
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.flDetail).getVisibility());
        gallery.findViewById(R.id.imgvShare).performClick();

        Intent share = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI must use the app's FileProvider authority, and opening it through the content
        // resolver must give back the same 60-pixel-wide picture.
        assertEquals("cover.designer.maker.scopic.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith(newest.getName()));
        try (InputStream in = gallery.getContentResolver().openInputStream(uri)) {
            assertEquals(60, BitmapFactory.decodeStream(in).getWidth());
        }
    }

    @Test
    public void selectModeDeletesTheChosenCovers() throws Exception {
        EditorSupport.grantStorage();
        File kept = cover("CoverMaker-1.jpg");
        File chosen = cover("CoverMaker-2.jpg");
        GalleryActivity gallery = openGallery(null, 2);

        // A long press chooses the cover and starts select mode; lifting the finger keeps it chosen
        View item = ((RecyclerView) gallery.findViewById(R.id.rvGallery)).findViewHolderForAdapterPosition(0).itemView;
        long down = SystemClock.uptimeMillis();
        item.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Advancing the main looper past the long-press timeout, with 100 ms to spare, lets the
        // view's pending long-press callback run before ACTION_UP is sent.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        item.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        settle();
        gallery.findViewById(R.id.imgvDelete).performClick();
        settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The file must still exist while the confirm dialog is open, so deletion waits for the
        // positive button.
        assertTrue(chosen.exists());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        assertFalse(chosen.exists());
        assertTrue(kept.exists());
        assertEquals(1, ((RecyclerView) gallery.findViewById(R.id.rvGallery)).getAdapter().getItemCount());
    }

    @Test
    public void afterASaveThePromptShowsUntilTurnedOff() throws Exception {
        EditorSupport.grantStorage();
        File saved = cover("CoverMaker-1.jpg");
        // The path extra marks a launch that follows a save, and this kind of launch shows the
        // prompt.
        Intent afterSave = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class).putExtra("path", saved.getPath());
        openGallery(afterSave, 1);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tvDontShowAgain));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Tapping this view must store true under the key disable in the preferences file named
        // after the package.
        tapInDialog(R.id.tvDontShowAgain);
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), Context.MODE_PRIVATE).getBoolean("disable", false));

        // The prompt is kept for comparison: if the latest dialog is still this same object after
        // the second launch, that launch showed no new prompt.
        android.app.Dialog prompt = ShadowDialog.getLatestDialog();
        openGallery(afterSave, 1);
        assertSame(prompt, ShadowDialog.getLatestDialog());
    }
}
