package cover.designer.maker.scopic.clayout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * A RatioLayout whose children are built at scale times the on-screen box and drawn at 1/scale,
 * so the layers keep full detail for export while the preview fits the screen. Each child is
 * shrunk about its top-left corner, and the ViewGroup maps touches back through that transform.
 * Example: a 1080x720 box at scale 2 gives children of 2160x1440 shown in 1080x720.
 */
public class ExportLayout extends RatioLayout {

    private float scale = 1f;

    public ExportLayout(final Context c, final AttributeSet attrs) {
        super(c, attrs);
    }

    public void setScale(float scale) {
        this.scale = scale;
        requestLayout();
    }

    /**
     * The children's size: the fitted box times scale.
     */
    @Override
    protected int[] computeFitSize(int width, int height) {
        int[] size = super.computeFitSize(width, height);
        return new int[]{Math.round(size[0] * scale), Math.round(size[1] * scale)};
    }

    @Override
    protected void layoutChildren(int[] inSize) {
        // Centered by the box they show on screen, which is inSize / scale.
        int left = Math.round((getMeasuredWidth() - inSize[0] / scale) / 2);
        int top = Math.round((getMeasuredHeight() - inSize[1] / scale) / 2);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            child.layout(left, top, left + inSize[0], top + inSize[1]);
            child.setPivotX(0);
            child.setPivotY(0);
            child.setScaleX(1 / scale);
            child.setScaleY(1 / scale);
        }
    }

    /**
     * A new bitmap of the visible children, in stacking order, at full scale. The caller recycles
     * it.
     */
    public Bitmap getDrawingBitmap() {
        int[] size = computeFitSize(getWidth(), getHeight());
        Bitmap bitmap = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE) {
                // View.draw leaves out the child's own position and 1/scale shrink.
                child.draw(canvas);
            }
        }
        return bitmap;
    }
}
