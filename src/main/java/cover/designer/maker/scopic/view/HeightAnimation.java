/*
 * Animates a view's layout height from startHeight to endHeight along the animation's interpolated
 * time. Each frame it writes the new height into the view's LayoutParams and requests layout.
 * willChangeBounds returns true, which tells the framework that the view's size changes during the
 * run.
 */
package cover.designer.maker.scopic.view;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class HeightAnimation extends Animation {
    private final int startHeight;
    private final int endHeight;
    private final View target;

    public HeightAnimation(View target, int startHeight, int endHeight) {
        this.target = target;
        this.startHeight = startHeight;
        this.endHeight = endHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        // Example: from 0 to 300 at time 0.5 this gives 150, and the int cast truncates toward
        // zero.
        int newHeight = (int) ((endHeight - startHeight) * interpolatedTime) + startHeight;
        target.getLayoutParams().height = newHeight;
        target.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
