/*
 * Two entry points reach the same test. main hands the class to JUnitCore, and either way start()
 * does the work: it starts LocalServices before the first activity is built, then pumps the main
 * looper before it reads the decor view's size and draws it.
 */
package cover.designer.maker.scopic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import stubs.server.LocalServices;

/**
 * The start: launches the activity the manifest marks MAIN/LAUNCHER, as a phone would, with the
 * local service stand-in running, lets it settle and writes its screen to target/screens/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    /**
     * The process exit status is 0 only when every test in the class passed, and 1 otherwise.
     */
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(LaunchApp.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        LocalServices.start();
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage resolves the manifest's launcher entry. Its component class is
        // loaded by name and must be an Activity subclass, or asSubclass throws
        // ClassCastException.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<?> controller = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(android.app.Activity.class), launch).setup();
        // Twenty rounds of a 100 ms sleep and a main-looper idle give about two seconds of wall
        // time. Work on other threads can post its results in that time, and those posts run
        // before the screen is drawn.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        View root = controller.get().getWindow().getDecorView();
        // The decor view's size comes from the layout done by setup(). createBitmap throws
        // IllegalArgumentException if either side is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screens/start.png");
        // mkdirs creates target/screens if it is missing. The quality value 100 has no effect for
        // PNG, which is lossless.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Start screen written to " + out.getPath());
    }
}
