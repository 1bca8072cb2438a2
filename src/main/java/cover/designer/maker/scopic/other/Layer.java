/*
 * Base data holder for a design layer: stacking index, position, angle, scale, translation, alpha,
 * and lock and hide flags, each read through a getter. ImageLayer, StickerLayer and TextLayer
 * extend it. The first two override the lock and hide accessors with fields of their own, so those
 * calls on them never reach the fields here.
 */
package cover.designer.maker.scopic.other;

public class Layer {
    /**
     * Not checked for range or uniqueness here; how layers are ordered against each other is left
     * to callers.
     */
    private int zIndex;
    private int left;
    private int top;
    private int angle;
    /**
     * Like every numeric field here, the scales default to 0, not 1, when never set.
     */
    private float scaleX;
    private float scaleY;
    private float translateX;
    private float translateY;
    private int alpha;
    private boolean locked;
    private boolean hidden;

    public int getZIndex() {
        return zIndex;
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public float getTranslateX() {
        return translateX;
    }

    public void setTranslateX(float translateX) {
        this.translateX = translateX;
    }

    public float getTranslateY() {
        return translateY;
    }

    public void setTranslateY(float translateY) {
        this.translateY = translateY;
    }

    public int getAlpha() {
        return alpha;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
