/*
 * Tests whether a parent-coordinate point falls on a view as it is drawn after translation.
 */
package cover.designer.maker.scopic.view;

import android.support.v4.view.ViewCompat;
import android.view.View;

/**
 * Hit test against a view's layout box, shifted by its rounded translation.
 */
public class ViewHitTester {
    public static boolean isPointInside(View view, int x, int y) {
        // Adding 0.5 before the cast rounds positive values, so 2.6 gives 3. Negative values
        // truncate toward zero after the shift, so -2.6 gives -2.
        int translationX = (int) (ViewCompat.getTranslationX(view) + 0.5f);
        int translationY = (int) (ViewCompat.getTranslationY(view) + 0.5f);

        int left = view.getLeft() + translationX;
        int right = view.getRight() + translationX;
        int top = view.getTop() + translationY;
        int bottom = view.getBottom() + translationY;

        // All four edges count as inside.
        return x >= left && x <= right && y >= top && y <= bottom;
    }
}
