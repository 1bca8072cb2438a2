/*
 * Shows one movable sticker bitmap on the design canvas, drawn through a Matrix that touch
 * gestures edit. Dragging the body translates it, and dragging the bottom-right handle rotates and
 * scales it around a computed pivot. The other three corner icons select the sticker and report a
 * flip, color edit or bring-to-front request through OperationListener, and every handled touch
 * also reports onChanged. setPreviewSize should come before setImage, which centers on the preview
 * size, and setEditor before any touch, since touch handling calls the editor directly; getDraft
 * and getMatrixValues export state that restoreImage can rebuild.
 */
package cover.designer.maker.scopic.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.v4.view.MotionEventCompat;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import cover.designer.maker.scopic.R;
import cover.designer.maker.scopic.activity.MainActivity;
import cover.designer.maker.scopic.other.EditViewController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerView extends android.support.v7.widget.AppCompatImageView
{

    /**
     * Maps bitmap pixels to view coordinates; gestures edit it in place with post operations, and
     * drawing, hit testing and the saved draft all read it.
     */
    private Matrix matrix;
    /**
     * bitmap supplies the size used for corners and hit tests, while colorBitmap is what is
     * actually drawn; they start as the same object and differ once a recolored copy is set.
     */
    private Bitmap bitmap, colorBitmap, bringToFrontIcon, resizeIcon, flipIcon, editColorIcon;
    /**
     * Touch targets for the four corner icons, recomputed on every onDraw, so touches are tested
     * against the last drawn position.
     */
    private Rect editColorBounds, resizeBounds, flipBounds, frontBounds;
    // flip
    private boolean flipHorizontal, flipVertical;
    // move, rotate & resize
    private boolean dragging, rotating;
    private boolean showControls;
    private final long lastTime;
    // rotate & resize
    private PointF center = new PointF();
    /**
     * startAngle is the touch angle at the previous move, so each move rotates only by the change
     * since then.
     */
    private float startAngle, lastAngle;
    // move
    private float dragStartX, dragStartY;
    // position, updated while moving
    private float offsetX, offsetY;
    /**
     * Half the unscaled bitmap diagonal; a touch's distance from the pivot divided by this
     * approximates the current scale for the min and max checks.
     */
    private double halfDiagonal;
    /**
     * lastDistance is the touch-to-pivot distance at the last accepted resize step and is the
     * denominator of the next step's scale factor.
     */
    private float lastDistance, pinchStartDistance;
    private int flipIconWidth, flipIconHeight, editIconWidth, editIconHeight, resizeIconWidth, resizeIconHeight, frontIconWidth, frontIconHeight;
    private float[] matrixValues;
    private Paint borderPaint;

    private int previewWidth, previewHeight;
    private EditViewController editor;
    private OperationListener listener;


    private boolean pinching = false;
    /**
     * Extra pixels added on each side of the resize icon's box so the handle is easier to grab.
     */
    private final float hitSlop = 20;
    private final float edgeRatio = 0.09f;
    /**
     * Limits on the ratio of touch distance to halfDiagonal, not on the matrix scale values
     * themselves.
     */
    private float minScale = 0.1f, maxScale = 4.5f;
    private DisplayMetrics displayMetrics;
    private float bitmapButtonScale = 1.0f;
    // color
    private int red, green, blue, myAlpha;

    private float bitmapWidth = 0;

    private String path;
    private boolean assets;
    private int type;

    private boolean locked = false;
    private MainActivity activity;

    public StickerView(Context context)
    {
        super(context);
        lastTime = 0;
        init();

    }

    /**
     * Defaults give an opaque white tint, no flips and visible controls; icons are loaded later by
     * setImage or restoreImage, not here.
     */
    private void init()
    {
        assets = true;
        blue = 255;
        green = 255;
        red = 255;
        myAlpha = 255;
        flipVertical = false;
        flipHorizontal = false;
        flipBounds = new Rect();
        editColorBounds = new Rect();
        resizeBounds = new Rect();
        frontBounds = new Rect();

        matrix = new Matrix();
        showControls = true;

        borderPaint = new Paint();
        borderPaint.setColor(getResources().getColor(R.color.colorBuy));
        borderPaint.setAntiAlias(true);
        borderPaint.setDither(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);
        displayMetrics = getResources().getDisplayMetrics();

        matrixValues = new float[9];

        type = 200;
    }

    public void setPreviewSize(int width, int height)
    {
        previewWidth = width;
        previewHeight = height;
    }


    @Override
    protected void onDraw(Canvas canvas)
    {
        // Nothing is drawn until a bitmap is set.
        if (bitmap == null)
        {
            return;
        }
        float topLeftX, topLeftY, topRightX, topRightY, bottomLeftX, bottomLeftY, bottomRightX, bottomRightY;
        matrix.getValues(matrixValues);
        // Maps bitmap corners through the affine part of the matrix, ignoring perspective terms.
        // Example: scale 0.5, translate (100, 50) and width 200 put the top-right corner at
        // x = 0.5 * 200 + 100 = 200.
        topLeftX = matrixValues[Matrix.MSCALE_X] * 0f + matrixValues[Matrix.MSKEW_X] * 0f + matrixValues[Matrix.MTRANS_X];
        topLeftY = matrixValues[Matrix.MSKEW_Y] * 0f + matrixValues[Matrix.MSCALE_Y] * 0f + matrixValues[Matrix.MTRANS_Y];
        topRightX = matrixValues[Matrix.MSCALE_X] * bitmap.getWidth() + matrixValues[Matrix.MSKEW_X] * 0f + matrixValues[Matrix.MTRANS_X];
        topRightY = matrixValues[Matrix.MSKEW_Y] * bitmap.getWidth() + matrixValues[Matrix.MSCALE_Y] * 0f + matrixValues[Matrix.MTRANS_Y];
        bottomLeftX = matrixValues[Matrix.MSCALE_X] * 0f + matrixValues[Matrix.MSKEW_X] * bitmap.getHeight() + matrixValues[Matrix.MTRANS_X];
        bottomLeftY = matrixValues[Matrix.MSKEW_Y] * 0f + matrixValues[Matrix.MSCALE_Y] * bitmap.getHeight() + matrixValues[Matrix.MTRANS_Y];
        bottomRightX = matrixValues[Matrix.MSCALE_X] * bitmap.getWidth() + matrixValues[Matrix.MSKEW_X] * bitmap.getHeight() + matrixValues[Matrix.MTRANS_X];
        bottomRightY = matrixValues[Matrix.MSKEW_Y] * bitmap.getWidth() + matrixValues[Matrix.MSCALE_Y] * bitmap.getHeight() + matrixValues[Matrix.MTRANS_Y];
        canvas.save();
        // The corners come from bitmap's size, so the frame and icons line up with the drawn image
        // only when colorBitmap has the same dimensions.
        canvas.drawBitmap(colorBitmap, matrix, null);

        //get pos for all corners

        frontBounds.left = (int) (topRightX - (frontIconWidth/2));
        // Each icon box is centered on its corner: bring-to-front at top-right, resize at
        // bottom-right, flip at top-left, edit color at bottom-left. Integer halving trims odd
        // sizes, e.g. a 45-pixel icon gives a box from x-22 to x+22.
        frontBounds.right = (int) (topRightX + (frontIconWidth/2));
        frontBounds.top = (int) (topRightY - (frontIconHeight/2));
        frontBounds.bottom = (int) (topRightY + (frontIconHeight/2));

        resizeBounds.left = (int) (bottomRightX - (resizeIconWidth/2));
        resizeBounds.right = (int) (bottomRightX + (resizeIconWidth/2));
        resizeBounds.top = (int) (bottomRightY - (resizeIconHeight/2));
        resizeBounds.bottom = (int) (bottomRightY + (resizeIconHeight/2));

        flipBounds.left = (int) (topLeftX - (flipIconWidth/2));
        flipBounds.right = (int) (topLeftX + (flipIconWidth/2));
        flipBounds.top = (int) (topLeftY - (flipIconHeight/2));
        flipBounds.bottom = (int) (topLeftY + (flipIconHeight/2));

        editColorBounds.left = (int) (bottomLeftX - (editIconWidth/2));
        editColorBounds.right = (int) (bottomLeftX + (editIconWidth/2));
        editColorBounds.top = (int) (bottomLeftY - (editIconHeight/2));
        editColorBounds.bottom = (int) (bottomLeftY + (editIconHeight/2));


        // border in view if controls are showing
        if (showControls)
        {

            // The frame joins the transformed corners, so it turns with the sticker instead of
            // being an axis-aligned box.
            canvas.drawLine(topLeftX, topLeftY, topRightX, topRightY, borderPaint);
            canvas.drawLine(topRightX, topRightY, bottomRightX, bottomRightY, borderPaint);
            canvas.drawLine(bottomLeftX, bottomLeftY, bottomRightX, bottomRightY, borderPaint);
            canvas.drawLine(bottomLeftX, bottomLeftY, topLeftX, topLeftY, borderPaint);

            canvas.drawBitmap(bringToFrontIcon, null, frontBounds, null);
            canvas.drawBitmap(resizeIcon, null, resizeBounds, null);
            canvas.drawBitmap(flipIcon, null, flipBounds, null);
            canvas.drawBitmap(editColorIcon, null, editColorBounds, null);
        }
        canvas.restore();
    }

    /**
     * Replaces the image and discards any earlier transform; unlike resetImage, the tint fields
     * are left as they are.
     */
    public void setImage(Bitmap bitmap, String path)
    {
        this.path = path;
        matrix.reset();
        this.bitmap = bitmap;
        colorBitmap = bitmap;
        updateDiagonal();
        loadIcons();
        int w = this.bitmap.getWidth();
        int h = this.bitmap.getHeight();
        bitmapWidth = w;
        // Example: a 400-pixel-wide bitmap scaled 0.5 about x 200 spans 100 to 300; with
        // previewWidth 1000 the translate adds 500 - 200 = 300, putting its center at 500. Both
        // halves use integer division.
        matrix.postScale(0.5f, 0.5f, w/2, h/2);
        matrix.postTranslate(previewWidth / 2 - (w / 2), previewHeight / 2 - (h / 2));
        offsetX = previewWidth / 2;
        offsetY = previewHeight / 2;

        lastAngle = 0f;
        invalidate();
    }

    /**
     * values must hold nine entries in Matrix index order, as getMatrixValues returns, and they
     * replace the whole transform, so the reset only clears it first.
     */
    public void restoreImage(Bitmap bitmap, String path,  float[] values)
    {
        this.path = path;
        matrix.reset();
        this.bitmap = bitmap;
        colorBitmap = bitmap;
        updateDiagonal();
        loadIcons();
        int w = this.bitmap.getWidth();
        int h = this.bitmap.getHeight();
        bitmapWidth = w;

        offsetX = previewWidth / 2 - (w / 2);
        offsetY = previewHeight / 2 - (h / 2);

        lastAngle = 0f;
        matrix.setValues(values);
        invalidate();
    }

    /**
     * Swaps both images without changing the transform or halfDiagonal, so the new bitmap keeps
     * the old placement and the old scale limits.
     */
    public void setBitmaps(Bitmap bitmap, Bitmap colorBitmap)
    {
        this.bitmap = bitmap;
        this.colorBitmap = colorBitmap;
        invalidate();
    }

    /**
     * Restores a plain image: the tint goes back to opaque white and halfDiagonal is recomputed,
     * while the transform and flip flags stay.
     */
    public void resetImage(Bitmap bitmap, String path)
    {
        this.path = path;
        myAlpha = 255;
        blue = 255;
        green = 255;
        red = 255;
        this.bitmap = bitmap;
        colorBitmap = bitmap;
        updateDiagonal();
        invalidate();
    }

    /**
     * Only the drawn image changes; geometry still comes from bitmap.
     */
    public void setColorBitmap(Bitmap bitmap)
    {
        this.colorBitmap = bitmap;
        invalidate();
    }

    /**
     * Example: a 300 by 400 bitmap has diagonal 500, so halfDiagonal is 250.
     */
    private void updateDiagonal()
    {
        halfDiagonal = Math.hypot(bitmap.getWidth(), bitmap.getHeight()) / 2.0;
    }

    /**
     * Icons are decoded again on each setImage or restoreImage; their box sizes include
     * bitmapButtonScale, so that scale must be set before these calls to take effect.
     */
    private void loadIcons()
    {
        bringToFrontIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_bring_to_front_sticker);
        flipIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_flip_h_sticker);
        editColorIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_edit_color);
        resizeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_resize);


        flipIconWidth = (int) (flipIcon.getWidth() * bitmapButtonScale);
        flipIconHeight = (int) (flipIcon.getHeight() * bitmapButtonScale);
        editIconWidth = (int) (editColorIcon.getWidth() * bitmapButtonScale);
        editIconHeight = (int) (editColorIcon.getHeight() * bitmapButtonScale);
        resizeIconWidth = (int) (resizeIcon.getWidth() * bitmapButtonScale);
        resizeIconHeight = (int) (resizeIcon.getHeight() * bitmapButtonScale);
        frontIconWidth = (int) (bringToFrontIcon.getWidth() * bitmapButtonScale);
        frontIconHeight = (int) (bringToFrontIcon.getHeight() * bitmapButtonScale);

    }

    /**
     * Returns false only for an ACTION_DOWN that hits neither an icon nor the body, letting the
     * touch reach views underneath; Android then sends this view no more events of that gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean allowUpdate = true;
        switch (MotionEventCompat.getActionMasked(event))
        {
            case MotionEvent.ACTION_DOWN:
                // Boxes are tested in a fixed order, flip, edit color, resize, bring to front,
                // then the body, so where boxes overlap the earlier one wins; the resize box is
                // enlarged by hitSlop.
                if (isInRect(event, flipBounds))
                {
                    selectSticker();

                    if (listener != null)
                    {
                        listener.onFlip();
                    }
                }
                else if (isInRect(event, editColorBounds))
                {
                    selectSticker();

                    if (listener != null)
                    {
                        listener.onEditColor();
                    }
                }
                else if (isOnResizeHandle(event))
                {
                    selectSticker();

                    // Resize mode records the starting angle, the pivot and the distance to it,
                    // which each move compares against.
                    rotating = true;
                    startAngle = angleTo(event);
                    updateCenter(event);
                    lastDistance = distanceFromCenter(event);
                }
                else if (isInRect(event, frontBounds))
                {
                    selectSticker();

                    if (listener != null)
                    {
                        listener.onBringToFront();
                    }
                }
                else
                {
                    // The body test uses the transformed outline, so a rotated sticker is hit only
                    // inside its drawn shape.
                    if (hitTest(event))
                    {
                        dragging = true;
                        dragStartX = event.getX(0);
                        dragStartY = event.getY(0);
                        selectSticker();
                    }
                    else
                    {
                        allowUpdate = false;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger starts a pinch only when the two are more than 20 pixels apart;
                // either way any drag or resize ends, and a pinch only blocks further moves.
                if (pinchDistance(event) > 20f)
                {
                    pinchStartDistance = pinchDistance(event);
                    pinching = true;
                    updateCenter(event);
                } else
                {
                    pinching = false;
                }
                dragging = false;
                rotating = false;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                rotating = false;
                dragging = false;
                pinching = false;
                // Lifting or cancelling ends every mode and hides the editor overlay that
                // selectSticker showed.
                editor.hideOverlay();
                break;
            case MotionEvent.ACTION_MOVE:
                if (pinching)
                {
                    // moves are ignored while a second pointer is down
                }
                else if (rotating)
                {
                    //change for rotation
                    matrix.postRotate((angleTo(event) - startAngle) *2, center.x, center.y);
                    // The rotation applies twice the change in the touch's angle, measured from
                    // the top-left corner, around the pivot; resetting startAngle keeps it
                    // incremental. Example: moving from 30 to 35 degrees turns the sticker by 10.
                    startAngle = angleTo(event);
                    lastAngle = angleTo(event);

                    float newDist = distanceFromCenter(event);
                    // Example: a distance of 110 after 100 gives 1.1, growing the sticker by ten
                    // percent about the pivot.
                    float scale = newDist / lastDistance;

                    // At a limit a step that would go further becomes scale 1 and lastDistance
                    // keeps its last accepted value, while the rotation still applies; leaving the
                    // handle's box there ends resize mode. Example: with halfDiagonal 250, a
                    // distance of 20 gives 0.08, at or below minScale, so shrinking stops.
                    if ((distanceFromCenter(event) / halfDiagonal) <= minScale &&  scale < 1)
                    {
                        if (!isOnResizeHandle(event))
                        {
                            rotating = false;
                        }
                        scale = 1;
                    }
                    else if ((distanceFromCenter(event) / halfDiagonal) >= maxScale &&  scale > 1)
                    {
                        if (!isOnResizeHandle(event))
                        {
                            rotating = false;
                        }
                        scale = 1;
                    }
                    else
                    {
                        lastDistance = distanceFromCenter(event);
                    }
                    matrix.postScale(scale, scale, center.x, center.y);
                    invalidate();
                }
                else if (dragging)
                {
                    float toX = event.getX(0);
                    float toY = event.getY(0);

                    // The matrix moves by each step's delta and the start point is reset after it,
                    // so steps never add up twice: a finger going 100, 110, 125 moves the sticker
                    // 10 then 15.
                    offsetX += (toX - dragStartX);
                    offsetY += (toY - dragStartY);
                    //change for move
                    matrix.postTranslate(toX - dragStartX, toY - dragStartY);
                    dragStartX = toX;
                    dragStartY = toY;
                    invalidate();
                }
                break;
            default:
                break;
        }
        // The listener hears onChanged for every handled event, including icon taps and the final
        // up.
        if (allowUpdate)
        {
            if (listener != null)
            {
                listener.onChanged(this);
            }
        }
        return allowUpdate;
    }

    /**
     * Runs on every icon tap or body hit; setInEdit comes last, so this view's controls end up
     * shown whatever deselectAll did to it.
     */
    private void selectSticker()
    {
        editor.showOverlay();
        editor.deselectAll();
        // The image layer subclass is made current through its own listener instead.
        if (!(this instanceof EditableTextView)) editor.setStickerView(this);
        editor.showStickerPanel();
        editor.addViewToOrder(this);
        setInEdit(true);
    }

    /**
     * Must be called before the first touch, since selection and ACTION_UP call editor methods
     * directly.
     */
    public void setEditor(EditViewController editor, MainActivity activity)
    {
        this.editor = editor;
        this.activity = activity;

    }

    /**
     * Maps the bitmap corners as onDraw does and lists them in order around the outline, as
     * isPointInQuad expects, then tests the first pointer.
     */
    private boolean hitTest(MotionEvent event)
    {
        float[] vals = new float[9];
        matrix.getValues(vals);

        // points
        float topLeftX = vals[Matrix.MSCALE_X] * 0f + vals[Matrix.MSKEW_X] * 0f + vals[Matrix.MTRANS_X];
        float topLeftY = vals[Matrix.MSKEW_Y] * 0f + vals[Matrix.MSCALE_Y] * 0f + vals[Matrix.MTRANS_Y];
        float topRightX = vals[Matrix.MSCALE_X] * bitmap.getWidth() + vals[Matrix.MSKEW_X] * 0f + vals[Matrix.MTRANS_X];
        float topRightY = vals[Matrix.MSKEW_Y] * bitmap.getWidth() + vals[Matrix.MSCALE_Y] * 0f + vals[Matrix.MTRANS_Y];
        float bottomLeftX = vals[Matrix.MSCALE_X] * 0f + vals[Matrix.MSKEW_X] * bitmap.getHeight() + vals[Matrix.MTRANS_X];
        float bottomLeftY = vals[Matrix.MSKEW_Y] * 0f + vals[Matrix.MSCALE_Y] * bitmap.getHeight() + vals[Matrix.MTRANS_Y];
        float bottomRightX = vals[Matrix.MSCALE_X] * bitmap.getWidth() + vals[Matrix.MSKEW_X] * bitmap.getHeight() + vals[Matrix.MTRANS_X];
        float bottomRightY = vals[Matrix.MSKEW_Y] * bitmap.getWidth() + vals[Matrix.MSCALE_Y] * bitmap.getHeight() + vals[Matrix.MTRANS_Y];

        float[] cornersX = new float[]{topLeftX, topRightX, bottomRightX, bottomLeftX};
        float[] cornersY = new float[]{topLeftY, topRightY, bottomRightY, bottomLeftY};

        return isPointInQuad(cornersX, cornersY, event.getX(0), event.getY(0));
    }

    // the point is inside when the four triangles it forms with the edges add up to the quad's area
    private boolean isPointInQuad(float[] x, float[] y, float targetX, float targetY)
    {

        // Each triangle's area comes from Heron's formula on its three sides; the outline's area
        // is taken as AB times BC, which holds when the corners form a rectangle, as rotation and
        // uniform scaling keep them.
        double AB = Math.hypot(x[0] - x[1], y[0] - y[1]);
        double BC = Math.hypot(x[1] - x[2], y[1] - y[2]);
        double CD = Math.hypot(x[3] - x[2], y[3] - y[2]);
        double DA = Math.hypot(x[0] - x[3], y[0] - y[3]);

        double PA = Math.hypot(targetX - x[0], targetY - y[0]);
        double PB = Math.hypot(targetX - x[1], targetY - y[1]);
        double PC = Math.hypot(targetX - x[2], targetY - y[2]);
        double PD = Math.hypot(targetX - x[3], targetY - y[3]);

        double s1 = (AB + PA + PB) / 2.0;
        double s2 = (BC + PB + PC) / 2.0;
        double s3 = (CD + PC + PD) / 2.0;
        double s4 = (DA + PD + PA) / 2.0;

        // Example: for a 100 by 100 square and a point at its center, each triangle has area 2500
        // and they sum to the 10000 of AB * BC; a point outside makes the sum larger.
        double ss1 = Math.sqrt(s1 * (s1 - AB) * (s1 - PA) * (s1 - PB));
        double ss2 = Math.sqrt(s2 * (s2 - BC) * (s2 - PB) * (s2 - PC));
        double ss3 = Math.sqrt(s3 * (s3 - CD) * (s3 - PC) * (s3 - PD));
        double ss4 = Math.sqrt(s4 * (s4 - DA) * (s4 - PD) * (s4 - PA));

        double pArea = ss1 + ss2 + ss3 + ss4;

        // The half-square-pixel tolerance absorbs rounding for points inside.
        return Math.abs(AB * BC - pArea) < 0.5;
    }

    /**
     * Inclusive on every side and uses only the first pointer.
     */
    private boolean isInRect(MotionEvent event, Rect rect)
    {
        int left = rect.left;
        int right = rect.right;
        int top = rect.top;
        int bottom = rect.bottom;

        float x = event.getX(0);
        float y = event.getY(0);
        return x >= left && x <= right && y >= top && y <= bottom;
    }

    /**
     * Example: a 48-pixel icon box widened by 20 on each side becomes an 88-pixel square target.
     */
    private boolean isOnResizeHandle(MotionEvent event)
    {
        int left = resizeBounds.left - (int) hitSlop;
        int top = resizeBounds.top - (int) hitSlop;
        int right = resizeBounds.right + (int) hitSlop;
        int bottom = resizeBounds.bottom + (int) hitSlop;

        float x = event.getX(0);
        float y = event.getY(0);
        return x >= left && x <= right && y >= top && y <= bottom;
    }

    /**
     * The pivot is the midpoint between the top-left corner and the first pointer; at a resize
     * start the touch is near the opposite corner, so this lands near the sticker's middle.
     * Example: corner (100, 100) and touch (300, 400) give (200, 250).
     */
    private void updateCenter(MotionEvent event)
    {
        float[] vals = new float[9];
        matrix.getValues(vals);

        float topLeftX = vals[Matrix.MSCALE_X] * 0f + vals[Matrix.MSKEW_X] * 0f + vals[Matrix.MTRANS_X];
        float topLeftY = vals[Matrix.MSKEW_Y] * 0f + vals[Matrix.MSCALE_Y] * 0f + vals[Matrix.MTRANS_Y];

        float x = topLeftX + event.getX(0);
        float y = topLeftY + event.getY(0);

        center.set(x / 2, y / 2);
    }

    /**
     * Returns the first pointer's direction from the top-left corner in degrees, from -180 to 180;
     * with y growing downward, larger angles turn clockwise on screen.
     */
    private float angleTo(MotionEvent event)
    {
        float[] vals = new float[9];
        matrix.getValues(vals);

        float topLeftX = vals[Matrix.MSCALE_X] * 0f + vals[Matrix.MSKEW_X] * 0f + vals[Matrix.MTRANS_X];
        float topLeftY = vals[Matrix.MSKEW_Y] * 0f + vals[Matrix.MSCALE_Y] * 0f + vals[Matrix.MTRANS_Y];

        return (float) Math.toDegrees(Math.atan2(event.getY(0) - topLeftY, event.getX(0) - topLeftX));

    }

    /**
     * Relies on center set by updateCenter at the start of the gesture.
     */
    private float distanceFromCenter(MotionEvent event)
    {
        return (float) Math.hypot(event.getX(0) - center.x, event.getY(0) - center.y);
    }

    /**
     * Returns 0 unless exactly two pointers are down, so a third finger never starts a pinch.
     */
    private float pinchDistance(MotionEvent event)
    {
        if (event.getPointerCount() == 2)
        {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);

            return (float) Math
                    .sqrt(x * x + y * y);
        }
        return 0f;
    }

    public void setOperationListener(OperationListener operationListener)
    {
        this.listener = operationListener;
    }

    /**
     * Only drawing changes; onDraw keeps updating the icon boxes and touches are tested against
     * them even while they are hidden.
     */
    public void setInEdit(boolean inEdit)
    {
        showControls = inEdit;
        invalidate();
    }

    public Bitmap getBitmap()
    {
        return bitmap;
    }

    public void setRed(int red)
    {
        this.red = red;
    }

    public int getRed()
    {
        return red;
    }

    public int getGreen()
    {
        return green;
    }

    public void setGreen(int green)
    {
        this.green = green;
    }

    public int getBlue()
    {
        return blue;
    }

    public void setBlue(int blue)
    {
        this.blue = blue;
    }

    public int getMyAlpha()
    {
        return myAlpha;
    }

    public void setMyAlpha(int alpha)
    {
        this.myAlpha = alpha;
    }

    public Bitmap getColorBitmap()
    {
        return colorBitmap;
    }

    public void setFlipHorizontal(boolean flipHorizontal)
    {
        this.flipHorizontal = flipHorizontal;
    }

    public void setFlipVertical(boolean flipVertical)
    {
        this.flipVertical = flipVertical;
    }

    public boolean isFlipHorizontal()
    {
        return flipHorizontal;
    }

    public boolean isFlipVertical()
    {
        return flipVertical;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public boolean isAssets()
    {
        return assets;
    }

    public void setAssets(boolean assets)
    {
        this.assets = assets;
    }

    public String getPath()
    {
        return path;
    }


    /**
     * Takes effect at the next icon load, which setImage and restoreImage perform.
     */
    public void setBitmapButtonScale(float bitmapButtonScale)
    {
        this.bitmapButtonScale = bitmapButtonScale;
    }

    /**
     * Returns a fresh array in Matrix index order, usable with restoreImage.
     */
    public float[] getMatrixValues()
    {
        float[] mValues = new float[9];
        matrix.getValues(mValues);
        return mValues;
    }

    /**
     * Same nine values as a JSONArray; org.json rejects NaN or infinite numbers with
     * JSONException, and such a value is left out after its trace is printed.
     */
    public JSONArray getValues()
    {
        JSONArray jsonValues = new JSONArray();
        float[] values = new float[9];
        matrix.getValues(values);
        for (float value : values)
        {
            try {
                jsonValues.put(value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonValues;
    }

    /**
     * Collects what restoreImage and the setters need to rebuild the sticker; org.json drops a key
     * whose value is null, so path is absent before an image is set, and an exception leaves only
     * the keys added before it.
     */
    public JSONObject getDraft() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("path", path);
            jsonObject.put("assets", assets);
            jsonObject.put("type", type);
            jsonObject.put("opacity", myAlpha);
            jsonObject.put("red", red);
            jsonObject.put("green", green);
            jsonObject.put("blue", blue);
            jsonObject.put("flip_horizontal", flipHorizontal);
            jsonObject.put("flip_vertical", flipVertical);
            jsonObject.put("matrix", getValues());
            jsonObject.put("preview_w", previewWidth);
            jsonObject.put("preview_h", previewHeight);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Callbacks from onTouchEvent: the three action callbacks fire on ACTION_DOWN over their icon
     * after the sticker is selected, and onChanged after each handled event.
     */
    public interface OperationListener
    {
        void onFlip();

        void onChanged(StickerView stickerView);

        void onBringToFront();

        void onEditColor();
    }
}
