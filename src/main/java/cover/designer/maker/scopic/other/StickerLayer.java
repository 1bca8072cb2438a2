/*
 * Adds sticker state to Layer: a label, width and height, cropX, an image and a mask bitmap, a
 * nine-float transform, a flip flag, and a border width and colour. Like ImageLayer it overrides
 * lock and hide with its own fields, so setLocked and setHidden here leave Layer's copies
 * untouched. Every member is a plain accessor except setMatrix, which copies.
 */
package cover.designer.maker.scopic.other;

import android.graphics.Bitmap;

public class StickerLayer extends Layer {
    private String label;
    private int width;
    private int height;
    private int cropX;
    private Bitmap image;
    private Bitmap mask;
    private float[] matrix;
    private boolean flipped;
    private int borderWidth;
    private int borderColor;
    private boolean locked;
    private boolean hidden;

    public StickerLayer() {
        // The array is created only here and later filled by setMatrix, so getMatrix always
        // returns this same instance.
        matrix = new float[9];
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getCropX() {
        return cropX;
    }

    public void setCropX(int cropX) {
        this.cropX = cropX;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public Bitmap getMask() {
        return mask;
    }

    public void setMask(Bitmap mask) {
        this.mask = mask;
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
        // Copies into the nine-element array. A longer input throws
        // ArrayIndexOutOfBoundsException, a shorter one overwrites only its own length, and null
        // throws NullPointerException.
        System.arraycopy(matrix, 0, this.matrix, 0, matrix.length);
    }

    public boolean isFlipped() {
        return flipped;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }
}
