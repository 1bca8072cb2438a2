/*
 * Tests the editor's text layer and supplies the shared helpers that EditorStickerTest imports.
 * frame draws the window at the current uptime, and touch, tap and key send synthetic input
 * straight to a view. The tests add a text with btnActionText, edit it by double tap, set its
 * font, colour and size from the "text" panel and its dialogs, and check the text limit. The
 * private EditViewController is read by reflection so the current text and the view order can be
 * checked.
 */
package cover.designer.maker.scopic.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import cover.designer.maker.scopic.R;
import cover.designer.maker.scopic.customview.DraggableTextView;
import cover.designer.maker.scopic.other.EditViewController;
import cover.designer.maker.scopic.other.PrefsManager;

@RunWith(RobolectricTestRunner.class)
public class EditorTextTest {

    /** Opens the editor on a new 300x200 background, laid out and fitted. */
    static MainActivity startEditor() throws Exception {
        MainActivity activity = EditorSupport.openEditor(Color.BLUE);
        assertNotNull(controller(activity));
        return activity;
    }

    static EditViewController controller(MainActivity activity) throws Exception {
        // The field is private, so it is read by reflection. startEditor checks that it is set
        // once the activity is running.
        Field field = MainActivity.class.getDeclaredField("viewController");
        field.setAccessible(true);
        return (EditViewController) field.get(activity);
    }

    /**
     * The screen draws a frame at the current time, as the window does on a device: views place
     * their touch areas and run their animations when drawn.
     */
    static void frame(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The drawing time kept in the window's attach info is set to now, so animations that read
        // it while drawing see the current uptime.
        Field attachInfo = View.class.getDeclaredField("mAttachInfo");
        attachInfo.setAccessible(true);
        Object info = attachInfo.get(decor);
        Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
        drawingTime.setAccessible(true);
        drawingTime.setLong(info, SystemClock.uptimeMillis());
        // The decor view is drawn into an off-screen bitmap of its own size. It must already be
        // laid out, because creating a bitmap with a zero size throws.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        // Running the looper afterwards handles any work that drawing posted.
        shadowOf(getMainLooper()).idle();
    }

    static void touch(View view, int action, float x, float y, long time) {
        // Down time and event time are the same and no meta keys are set. The event is recycled as
        // soon as it has been dispatched.
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void tap(View view, float x, float y) {
        long time = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, x, y, time);
        touch(view, MotionEvent.ACTION_UP, x, y, time + 10);
        shadowOf(getMainLooper()).idle();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    static void key(View view, int keyCode) {
        // Only a down event is sent, and that is enough for a seek bar to move by one key step.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    private static void doubleTap(DraggableTextView text) {
        // Moving on one second first keeps these taps from joining any earlier tap into a gesture.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        long time = SystemClock.uptimeMillis();
        float x = text.getWidth() / 2f, y = text.getHeight() / 2f;
        touch(text, MotionEvent.ACTION_DOWN, x, y, time);
        touch(text, MotionEvent.ACTION_UP, x, y, time + 10);
        // The second tap starts 100 ms after the first, inside the platform's double-tap timeout,
        // and both land in the view's centre.
        touch(text, MotionEvent.ACTION_DOWN, x, y, time + 100);
        touch(text, MotionEvent.ACTION_UP, x, y, time + 110);
        shadowOf(getMainLooper()).idle();
    }

    private static DraggableTextView addText(MainActivity activity) throws Exception {
        click(activity, R.id.btnActionText);
        ViewGroup preview = activity.findViewById(R.id.layoutPreview);
        frame(activity);
        return (DraggableTextView) preview.getChildAt(preview.getChildCount() - 1);
    }

    @Test
    public void textIsAddedThenEditedByDoubleTapWithApplyOrCancel() throws Exception {
        MainActivity activity = startEditor();
        DraggableTextView text = addText(activity);
        // A new text shows its prompt and opens the "text" panel.
        assertEquals("DOUBLE TAP TO EDIT TEXT", text.getText());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("text").isVisible());

        doubleTap(text);
        EditText input = activity.findViewById(R.id.edtInput);
        // The input starts empty even though the view shows its prompt, and Save stays disabled
        // while editing.
        assertEquals("", input.getText().toString());
        assertFalse(activity.findViewById(R.id.btnSave).isClickable());
        input.setText("Hello");
        click(activity, R.id.tvApply);
        assertEquals("Hello", text.getText());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("edit_text"));
        assertTrue(activity.findViewById(R.id.btnSave).isClickable());

        doubleTap(text);
        input = activity.findViewById(R.id.edtInput);
        // A later edit starts from the current text. Cancel leaves the text as it was and enables
        // Save again.
        assertEquals("Hello", input.getText().toString());
        input.setText("Bye");
        click(activity, R.id.tvCancel);
        assertEquals("Hello", text.getText());
        assertTrue(activity.findViewById(R.id.btnSave).isClickable());
    }

    @Test
    public void textPanelSetsFontColourSizeRotationOrderAndAdjustments() throws Exception {
        // The font order is saved before the editor opens, so the grid shows font "3" first.
        PrefsManager.getInstance(RuntimeEnvironment.getApplication()).setFontsOrder("3-1");
        MainActivity activity = startEditor();
        DraggableTextView text = addText(activity);

        // The font grid follows the saved order; a tap sets the font
        RecyclerView fonts = activity.findViewById(R.id.rvFonts);
        fonts.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("3", text.getKeyOfFont());
        assertEquals("fonts/3.ttf", text.getFontPath());
        key(activity.findViewById(R.id.sbTextSize), KeyEvent.KEYCODE_DPAD_RIGHT);
        // One right key step on the size bar raises the scale above 400.
        assertTrue(text.getScale() > 400);
        key(activity.findViewById(R.id.sbTextRotation), KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(text.getRotationDegrees() > 0);

        // Colour dialog: a colour from the brightness ring, less opacity, a shadow; Done applies
        click(activity, R.id.btnTextColor);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View picker = dialog.findViewById(R.id.textColorPicker);
        tap(picker, picker.getWidth() - 1, picker.getHeight() * 3 / 4f);
        // Sized anew (as when the screen turns), the picker draws one wheel, inside its new size
        int size = picker.getWidth();
        // Growing and then shrinking the picker fires two size changes, as when the screen turns.
        picker.layout(0, 0, size * 2, size * 2);
        picker.layout(0, 0, size, size);
        Bitmap drawn = Bitmap.createBitmap(size * 2, size * 2, Bitmap.Config.ARGB_8888);
        picker.draw(new Canvas(drawn));
        // The bottom half of the double-size bitmap (rows size to 2 * size, full width) must be
        // fully transparent, so the wheel is drawn only inside the new size.
        int[] below = new int[size * 2 * size];
        drawn.getPixels(below, 0, size * 2, 0, size, size * 2, size);
        for (int pixel : below) {
            assertEquals(0, Color.alpha(pixel));
        }
        key(dialog.findViewById(R.id.sbOpacity), KeyEvent.KEYCODE_DPAD_LEFT);
        key(dialog.findViewById(R.id.sbShadowRadius), KeyEvent.KEYCODE_DPAD_RIGHT);
        dialog.findViewById(R.id.tvDone).performClick();
        assertNotEquals(Color.BLACK, text.getTextColor());
        assertTrue(text.getOpacity() < 255);
        // One right key step sets the shadow radius to 1.
        assertEquals(1, text.getShadowRadius());

        // Arrange dialog: Done saves the order shown
        click(activity, R.id.btnArrangeFont);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDone).performClick();
        // The saved "3-1" comes first, followed by the remaining fonts in ascending order, for six
        // in all.
        assertEquals("3-1-0-2-4-5", PrefsManager.getInstance(activity).getFontsOrder());

        // Adjustment panel
        click(activity, R.id.btnAdjustText);
        float x = text.getPosX();
        View forward = activity.findViewById(R.id.imgvForwardX);
        // The forward arrow reacts to a raw down and up and moves the text 2 px to the right.
        touch(forward, MotionEvent.ACTION_DOWN, 1, 1, SystemClock.uptimeMillis());
        touch(forward, MotionEvent.ACTION_UP, 1, 1, SystemClock.uptimeMillis());
        assertEquals(x + 2, text.getPosX(), 0.01);
        click(activity, R.id.imgvCenterX);
        // Centred means the container's width minus the inner tvSol's width, halved.
        assertEquals((text.getWidth() - text.getChildAt(0).findViewById(R.id.tvSol).getWidth()) / 2, text.getPosX(), 0.01);
        click(activity, R.id.imgvAlignRight);
        assertEquals(Gravity.END, text.getCurrentGravity());
        click(activity, R.id.imgvBold);
        click(activity, R.id.imgvItalic);
        assertTrue(text.isBold() && text.isItalic());
        click(activity, R.id.imgvUnderline);
        assertTrue(text.isUnderline());
        click(activity, R.id.imgvLowerCase);
        // Lower case and upper case change the stored text itself, not just how it is shown.
        assertEquals("double tap to edit text", text.getText());
        click(activity, R.id.imgvUpperCase);
        assertEquals("DOUBLE TAP TO EDIT TEXT", text.getText());

        ViewGroup preview = activity.findViewById(R.id.layoutPreview);
        click(activity, R.id.imgvDuplicateText);
        // The copy keeps the text and the font, goes on top and becomes the current text.
        DraggableTextView copy = (DraggableTextView) preview.getChildAt(preview.getChildCount() - 1);
        assertNotEquals(text, copy);
        assertEquals("DOUBLE TAP TO EDIT TEXT", copy.getText());
        assertEquals("3", copy.getKeyOfFont());
        assertSame(copy, controller(activity).getTextView());
        // A frame is drawn so the original's touch area is placed before it is tapped.
        frame(activity);

        // A touched text becomes the current one, and bring to front puts it on top
        tap(text, text.getWidth() / 2f, text.getHeight() / 2f);
        assertSame(text, controller(activity).getTextView());
        click(activity, R.id.imgvBringToFront);
        assertSame(text, preview.getChildAt(preview.getChildCount() - 1));
        // The view order lists each text once, with the most recently brought forward last.
        List<View> order = controller(activity).getViewOrder();
        assertEquals(2, order.size());
        assertSame(text, order.get(1));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void onADenseScreenTheTextIsItsLayoutSizeTimesItsScale() throws Exception {
        MainActivity activity = startEditor();
        DraggableTextView text = addText(activity);
        TextView shown = text.findViewById(R.id.tvSol);
        // sol_text_view's 12sp, in pixels
        float layoutSize = 12 * activity.getResources().getDisplayMetrics().scaledDensity;
        // The layout size times 4.2 matches scale / 100 + 0.2 at a scale of 400. At xhdpi, with a
        // scaled density of 2, that is 24 px * 4.2 = 100.8 px.
        assertEquals(layoutSize * 4.2f, shown.getTextSize(), 0.5);
        key(activity.findViewById(R.id.sbTextSize), KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(layoutSize * (text.getScale() / 100f + 0.2f), shown.getTextSize(), 0.5);
    }

    @Test
    public void textAndItsCopiesStopAtTheTextLimit() throws Exception {
        MainActivity activity = startEditor();
        ViewGroup preview = activity.findViewById(R.id.layoutPreview);
        int before = preview.getChildCount();
        // Forty-two clicks add only 41 texts, because the last one is refused at the limit.
        for (int i = 0; i < 42; i++) {
            click(activity, R.id.btnActionText);
        }
        assertEquals(before + 41, preview.getChildCount());
        click(activity, R.id.btnAdjustText);
        // Duplicating at the limit is refused too, with a toast.
        click(activity, R.id.imgvDuplicateText);
        assertEquals(before + 41, preview.getChildCount());
        assertEquals("Too much text!", ShadowToast.getTextOfLatestToast());
    }
}
