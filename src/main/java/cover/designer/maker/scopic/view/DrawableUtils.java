package cover.designer.maker.scopic.view;

import android.graphics.drawable.Drawable;

/**
 * Drawable helpers.
 */
public class DrawableUtils {

    private static final int[] EMPTY_STATE = new int[]{};

    /**
     * Drops every state (pressed, focused, ...) from the drawable, so a recycled view does not
     * keep the look of the state it had. Does nothing for null.
     */
    public static void clearState(Drawable drawable) {
        if (drawable != null) {
            drawable.setState(EMPTY_STATE);
        }
    }
}
