/*
 * Holds one effect preview as plain mutable fields that are set and read one by one; nothing ties
 * the bitmap to the curve path, so callers keep them matched.
 */
package cover.designer.maker.scopic.model;

import android.graphics.Bitmap;

/**
 * One effect preview: the curve file's asset path, its number and the previewed bitmap.
 */
public class Thumbnail {

    private String curvePath;
    private int index;
    private Bitmap bitmap;
    /**
     * False until setSelected(true) is called.
     */
    private boolean selected;

    public void setCurvePath(String curvePath) {
        this.curvePath = curvePath;
    }

    public String getCurvePath() {
        return curvePath;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Keeps the caller's bitmap by reference, not a copy, so recycling it elsewhere also empties
     * this preview.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }
}
