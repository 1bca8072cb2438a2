/*
 * Adds image state to Layer's geometry: text, a bitmap, a nine-float transform, and flip, lock and
 * hide flags. Its lock and hide overrides use their own fields, separate from Layer's.
 */
package cover.designer.maker.scopic.other;

import android.graphics.Bitmap;

public class ImageLayer extends Layer {
    private String text;
    private Bitmap bitmap;
    private float[] matrix;
    private boolean flipped;
    private boolean locked;
    private boolean hidden;

    public ImageLayer() {
        matrix = new float[9];
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public boolean isLocked() {
        return locked;
    }

    @Override
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    @Override
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public float[] getMatrix() {
        return matrix;
    }

    public void setMatrix(float[] matrix) {
        // Copies into the fixed nine-element array instead of keeping the caller's. A longer input
        // throws ArrayIndexOutOfBoundsException, and a shorter one leaves the later entries as
        // they were.
        System.arraycopy(matrix, 0, this.matrix, 0, matrix.length);
    }

    public boolean isFlipped() {
        return flipped;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }
}
