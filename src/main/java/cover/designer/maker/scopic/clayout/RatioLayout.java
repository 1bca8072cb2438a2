/*
 * Sizes and centers every child inside the largest box that fits the available space with width
 * divided by height equal to ratio. onMeasure gets the box from computeFitSize on the incoming
 * spec sizes and measures each child at exactly that size. onLayout derives the box again from the
 * group's measured size, and layoutChildren puts every child on the same centered rectangle, so
 * children overlap. setLayoutRatio changes the shared ratio and forces a new measure and layout.
 */
package cover.designer.maker.scopic.clayout;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class RatioLayout extends ViewGroup {

    /**
     * Width divided by height of the children's box; 1 after init gives a square, and values above
     * 1 give a wide box.
     */
    private float ratio;

    public RatioLayout( final Context c, final AttributeSet attrs ) {
        super(c, attrs);
        init();
    }

    private void init() {
        this.ratio = 1;
        this.setWillNotDraw(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sets the group's own measured size from the specs, so the group keeps the full space and
        // only its children shrink to the box.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = getChildCount();
        int originalWidth = MeasureSpec.getSize(widthMeasureSpec);
        int originalHeight = MeasureSpec.getSize(heightMeasureSpec);
        int[] inSize = computeFitSize(originalWidth, originalHeight);
        int newWidth = inSize[0];
        int newHeight = inSize[1];
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                final View v = getChildAt(i);
                final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY);
                final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY);
                v.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Uses the measured size rather than left..bottom, so the box matches the one from
        // onMeasure when the measured size equals the spec sizes.
        int[] inSize = computeFitSize(getMeasuredWidth(), getMeasuredHeight());
        layoutChildren(inSize);
    }

    protected void layoutChildren(int[] inSize) {
        // Offsets that center the box. For a 600x600 box in 1000x600, left is 200 and top is 0.
        int left = (getMeasuredWidth() - inSize[0]) / 2;
        int top = (getMeasuredHeight() - inSize[1]) / 2;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            child.layout(left, top, left + inSize[0], top + inSize[1]);
        }
    }

    public void setLayoutRatio(float ratio) {
        // Exact float comparison; setting the current value again skips the remeasure.
        if (ratio != this.ratio) {
            this.ratio = ratio;
            remeasureChildren();
        }
    }

    public float getLayoutRatio() {
        return this.ratio;
    }

    private void remeasureChildren() {
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            getChildAt(i);
        }
        // Measures with the current laid-out size as exact specs, then requests layout so onLayout
        // places the children in the new box.
        measure(widthSpec, heightSpec);
        requestLayout();
    }

    protected int[] computeFitSize(int width, int height) {
        int newWidth;
        int newHeight;
        // A ratio wider than the space means width limits. Ratio 2 in 600x600: 2 > 1, so the box
        // is 600x300. Height 0 gives infinity or NaN here, the test fails and the box becomes 0x0.
        if (ratio > width / (float) height) {
            newWidth = width;
            newHeight = Math.round(width / ratio);
        } else {
            newHeight = height;
            newWidth = Math.round(height * ratio);
        }
        return new int[]{newWidth, newHeight};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

}
