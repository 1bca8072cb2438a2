/*
 * Tests of the start screen. On launch it asks for storage permission, each main button starts its
 * own screen, and the continue button is clickable only when a draft folder exists.
 * StartActivity.hasDrafts is a static field that outlives any one activity, so each test sets it
 * to false before building the activity.
 */
package cover.designer.maker.scopic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import cover.designer.maker.scopic.R;
import cover.designer.maker.scopic.view.Constants;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /**
     * Clicks the button, returns the class name of the activity it started, and makes the button
     * clickable again. This keeps a later click on the same activity working if the click turned
     * it off.
     */
    private String opened(StartActivity activity, int button) {
        activity.findViewById(button).performClick();
        String name = shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
        activity.findViewById(button).setClickable(true);
        return name;
    }

    @Test
    public void buttonsOpenTheirScreensAndStoragePermissionIsAsked() {
        StartActivity.hasDrafts = false;
        StartActivity activity = Robolectric.setupActivity(StartActivity.class);
        // Launching alone must request WRITE_EXTERNAL_STORAGE as the first permission.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(BackgroundActivity.class.getName(), opened(activity, R.id.btnCreate));
        assertEquals(GalleryActivity.class.getName(), opened(activity, R.id.btnGallery));
        assertEquals(MoreAppActivity.class.getName(), opened(activity, R.id.btnMoreApp));
        assertEquals(HelpActivity.class.getName(), opened(activity, R.id.btnHelp));
    }

    @Test
    public void continueIsEnabledOnlyWhenDraftsExist() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StartActivity.hasDrafts = false;
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        assertFalse(controller.get().findViewById(R.id.btnContinueEdit).isClickable());

        assertTrue(new File(Constants.draftFolderPath, "my cover").mkdirs());
        // Confirms the draft folder lies under Robolectric's external storage directory.
        assertTrue(Constants.draftFolderPath.startsWith(Environment.getExternalStorageDirectory().getPath()));
        // Pausing and resuming the same controller is enough for the activity to see the new draft
        // folder; no new activity is built.
        controller.pause().resume();
        StartActivity activity = controller.get();
        assertTrue(activity.findViewById(R.id.btnContinueEdit).isClickable());
        assertEquals(DraftManagerActivity.class.getName(), opened(activity, R.id.btnContinueEdit));
    }
}
