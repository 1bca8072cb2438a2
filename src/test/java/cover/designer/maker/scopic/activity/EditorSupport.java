/*
 * Setup and input helpers shared by the editor tests. grantStorage points the static folder paths
 * in Constants at Robolectric's external storage. openEditor calls it, writes a background picture
 * and starts MainActivity on that picture. settle and waitFor move the main looper forward and
 * poll for a condition, and the dialog helpers build on them to walk through the save flow.
 */
package cover.designer.maker.scopic.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import cover.designer.maker.scopic.R;
import cover.designer.maker.scopic.view.Constants;

/** Shared steps of the save, draft and gallery tests: storage set up as StartActivity does, the editor opened on a plain picture. */
final class EditorSupport {

    /**
     * Both storage permissions are granted on the shadow application. The static folder paths in
     * Constants are set again each time, so every test builds its activity with them.
     */
    static void grantStorage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        File storage = Environment.getExternalStorageDirectory();
        Constants.appFolderPath = new File(storage, "Pictures/Cover Designer").getPath();
        Constants.draftFolderPath = new File(storage, "Android/data/" + app.getPackageName() + "/my_draft").getPath();
        // Only the draft folder is created here.
        new File(Constants.draftFolderPath).mkdirs();
    }

    /**
     * The picture goes into the app's files folder as a JPEG, which is lossy, so its pixels are
     * close to the colour given but may not match it exactly.
     */
    static File picture(String name, int color, int width, int height) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /**
     * A 300x200 picture is passed to MainActivity as the "path" extra. setup() takes the activity
     * through create, start, resume and visible before the looper is settled.
     */
    static MainActivity openEditor(int color) throws IOException {
        grantStorage();
        File background = picture("bg.jpg", color, 300, 200);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("path", background.getPath());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    static void settle() {
        // Moves the looper's clock forward 500 ms and runs every task that falls due in that time.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds. Each one sleeps 20 ms of real time, so other threads can work, and
        // then settles 500 ms of looper time. The final assert fails the test if the condition
        // never came true.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            settle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Taps the item at this position of a list, once the list shows it. */
    static void tapItem(Activity activity, int listId, int position) throws InterruptedException {
        RecyclerView list = activity.findViewById(listId);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        // The click goes to the rlItemRoot view inside the item, not to the item view itself.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.rlItemRoot).performClick();
        settle();
    }

    /** Clicks the view with this id in the dialog shown last. */
    static void tapInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        settle();
    }

    /** Save → "save as draft" → the name typed → OK. */
    static void saveDraftAs(MainActivity activity, String name) {
        activity.findViewById(R.id.btnSave).performClick();
        settle();
        tapInDialog(R.id.tvSaveAsDraft);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edtName)).setText(name);
        tapInDialog(R.id.tvOK);
    }

    private EditorSupport() {
    }
}
