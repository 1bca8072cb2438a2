/*
 * Draws an HSV color picker and edits the shared hsv array (hue in degrees, saturation and value
 * from 0 to 1) from touches. The centre disc picks hue by angle and saturation by distance. The
 * left half of the outer band is filled with the current color; the right half shades from black
 * at the top to the full-value color at the bottom and picks value. onSizeChanged derives every
 * radius, the disc bitmap, the rotation matrix and both band paths from the width, so it must run
 * before onDraw. onMeasure keeps the view square, and hsv is saved and restored in a Bundle.
 */
package cover.designer.maker.scopic.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPicker extends View {

    private Paint wheelPaint;
    private Paint colorFillPaint;
    private Paint valuePaint;
    private Paint strokePaint;
    private Paint linePaint;
    private Paint trianglePaint;

    private RectF outerRect;
    private RectF innerRect;
    private Path colorRingPath;
    private Path valueRingPath;
    private Path trianglePath;
    private RectF handleRect;

    private Matrix rotationMatrix;

    private Bitmap wheelBitmap;

    private int outerRadius;
    private int innerRadius;
    private int wheelRadius;
    private int gapWidth;
    private int markerWidth;
    private int padding;
    private int arrowLength;

    /**
     * Current color as {hue, saturation, value}, starting at white; onDraw and getColor read it,
     * while touches, setColor and state restore write it.
     */
    private float[] hsv = new float[] {0f, 0f, 1f};

    /**
     * Percentages of the view width, applied in onSizeChanged. defaultStroke sets padding and
     * defaultArrowLength sets arrowLength.
     */
    private final int defaultStroke = 2;
    private final int defaultMargin = 5;
    private final int defaultGap = 10;
    private final int defaultArrowLength = 4;

    public ColorPicker(Context context) {
        super(context);
        initPaints();
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public ColorPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    private void initPaints(){
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        // Here the same constant serves as a width in pixels, unlike its percentage use for
        // padding.
        strokePaint.setStrokeWidth(defaultStroke);
        strokePaint.setARGB(128, 0, 0, 0);

        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(defaultStroke);

        trianglePaint = new Paint();

        wheelPaint = new Paint();
        wheelPaint.setAntiAlias(true);
        wheelPaint.setDither(true);

        valuePaint = new Paint();
        valuePaint.setAntiAlias(true);
        valuePaint.setDither(true);

        colorFillPaint = new Paint();
        colorFillPaint.setAntiAlias(true);

        colorRingPath = new Path();
        valueRingPath = new Path();
        trianglePath = new Path();

        outerRect = new RectF();
        innerRect = new RectF();
        handleRect = new RectF();
    }

    @Override
    protected void onMeasure( final int aWidthMeasureSpec, final int aHeightMeasureSpec ) {
        final int widthSize = MeasureSpec.getSize( aWidthMeasureSpec );
        final int heightSize = MeasureSpec.getSize( aHeightMeasureSpec );

        // Takes the smaller of the two spec sizes for both sides, whatever the spec modes.
        final int width = Math.min( widthSize, heightSize );
        setMeasuredDimension( width, width );
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(final Canvas canvas) {
        final int xc = getWidth()/2;
        final int yc = getHeight()/2;

        canvas.drawBitmap(wheelBitmap, xc - wheelRadius, yc - wheelRadius, null);

        colorFillPaint.setColor(Color.HSVToColor(hsv));
        canvas.drawPath(colorRingPath, colorFillPaint);

        // Value is forced to 1, so the band always ends in the full-brightness version of the
        // current hue and saturation.
        final float[] fullValueHsv = new float[] { hsv[0], hsv[1], 1.f };

        final SweepGradient sweepGradient = new SweepGradient( xc, yc, new int[]{Color.BLACK, Color.HSVToColor(fullValueHsv), Color.WHITE}, null);
        sweepGradient.setLocalMatrix(rotationMatrix);
        valuePaint.setShader(sweepGradient);
        canvas.drawPath(valueRingPath, valuePaint);

        // The handle position inverts the touch mapping: hue h sits at angle h - 180, whose cosine
        // and sine are the negatives of those of h. Saturation 0.5 at hue 180 puts the handle half
        // a wheel radius right of centre.
        double rad = (float )Math.toRadians(hsv[0]);
        int color_point_x = (int) (-Math.cos(rad) * hsv[1] * wheelRadius) + xc;
        int color_point_y = (int) (-Math.sin(rad) * hsv[1] * wheelRadius) + yc;
        // Handle diameter is 7.5% of the wheel radius; its corner is truncated to whole pixels.
        float handleSize = 0.075f * wheelRadius;
        float halfHandleSize = handleSize / 2.f;
        handleRect.set((int)(color_point_x - halfHandleSize), (int)(color_point_y - halfHandleSize), (int)(color_point_x - halfHandleSize) + handleSize, (int)(color_point_y - halfHandleSize) + handleSize);
        canvas.drawOval(handleRect, strokePaint);

        // Gray of brightness 1 - value, so the marker line is light on dark values and dark on
        // light ones.
        linePaint.setColor(Color.HSVToColor(new float[] {0f, 0f, 1f - hsv[2]}));
        // Value 0 maps to -pi/2 (top), 0.5 to 0 (3 o'clock) and 1 to pi/2 (bottom), matching the
        // band's shading.
        rad = (hsv[2] - 0.5f) * Math.PI;
        float lnStartX = innerRadius * (float )Math.cos(rad);
        float lnStartY = innerRadius * (float )Math.sin(rad);
        float lnStopX = outerRadius * (float )Math.cos(rad);
        float lnStopY = outerRadius * (float )Math.sin(rad);
        canvas.drawLine(xc + lnStartX, yc + lnStartY, xc + lnStopX, yc + lnStopY, linePaint);

        // For widths under 25 pixels, arrowLength rounds down to 0 and no arrow is drawn.
        if (arrowLength > 0) {
            drawSelector(canvas);
        }
    }

    /**
     * Draws a triangle pointing inward at the value angle, with its tip on the outer radius and
     * its base arrowLength further out. It is filled with the current color, then the same path is
     * stroked in black.
     */
    private void drawSelector(Canvas canvas) {
        final int xc = getWidth()/2;
        final int yc = getHeight()/2;

        double rad = (hsv[2] - 0.5f) * Math.PI;
        // half-angle of the arrow head, in radians
        double halfAngle = 0.032724923474893676;

        double angleA = rad + halfAngle;
        double angleB = rad - halfAngle;

        double tx = Math.cos(rad) * outerRadius;
        double ty = Math.sin(rad) * outerRadius;

        double ax = Math.cos(angleA) * (outerRadius + arrowLength);
        double ay = Math.sin(angleA) * (outerRadius + arrowLength);
        double bx = Math.cos(angleB) * (outerRadius + arrowLength);
        double by = Math.sin(angleB) * (outerRadius + arrowLength);

        trianglePath.reset();
        trianglePath.moveTo((float) tx + xc, (float) ty + yc);
        trianglePath.lineTo((float) ax + xc, (float) ay + yc);
        trianglePath.lineTo((float) bx + xc, (float) by + yc);
        trianglePath.lineTo((float) tx + xc, (float) ty + yc);
        trianglePaint.setColor(Color.HSVToColor(hsv));
        trianglePaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(trianglePath, trianglePaint);

        trianglePaint.setStyle(Paint.Style.STROKE);
        trianglePaint.setStrokeJoin(Paint.Join.ROUND);
        trianglePaint.setColor(Color.BLACK);
        canvas.drawPath(trianglePath, trianglePaint);
    }

    @Override protected void onSizeChanged(
            final int w, final int h, final int oldW, final int oldH) {
        final int xc = w / 2;
        final int yc = h / 2;

        markerWidth = defaultMargin * w / 100;
        padding = defaultStroke * w / 100;
        arrowLength = defaultArrowLength * w / 100;
        gapWidth = defaultGap * w / 100;

        // Worked for w = 1000: markerWidth 50, padding 20, arrowLength 40 and gapWidth 100, so
        // outerRadius = 500 - 20 - 40 = 440, innerRadius 340 and wheelRadius 290, giving a
        // 580-pixel disc bitmap. The arrow base then reaches radius 480, leaving padding as
        // margin.
        outerRadius = xc - padding - arrowLength;

        innerRadius = outerRadius - gapWidth;
        wheelRadius = innerRadius - markerWidth;

        outerRect.set(xc - outerRadius, yc - outerRadius, xc + outerRadius, yc + outerRadius);
        innerRect.set(xc - innerRadius, yc - innerRadius, xc + innerRadius, yc + innerRadius);

        wheelBitmap = createWheelBitmap(wheelRadius * 2, wheelRadius * 2);

        rotationMatrix = new Matrix();
        // Turns the value gradient so it starts at the top of the view instead of at 3 o'clock.
        rotationMatrix.preRotate(270, xc, yc);

        // Angles grow clockwise from 3 o'clock. colorRingPath spans the left half of the band
        // between the two radii, and valueRingPath the right half. Both start empty at each size.
        colorRingPath.reset();
        valueRingPath.reset();
        colorRingPath.arcTo(outerRect, 270, -180);
        colorRingPath.arcTo(innerRect, 90, 180);
        valueRingPath.arcTo(outerRect, 270, 180);
        valueRingPath.arcTo(innerRect, 90, -180);
    }

    /**
     * Renders the hue and saturation disc once per size. A sweep of twelve hues 30 degrees apart
     * starts at hue 180 at 3 o'clock, and the thirteenth stop repeats the first to close the
     * circle. A radial white, opaque at the centre and clear at wheelRadius, is drawn over it, so
     * colors grow more saturated outward.
     */
    private Bitmap createWheelBitmap(int w, int h) {
        final Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        final int[] colorWheel = new int[13];
        float[] hsvWheel = new float[] { 0f, 1f, 1f };
        int hueShift = 180;
        for (int i = 0; i < colorWheel.length; i++) {
            hsvWheel[0] = (float) ((i * 30 + hueShift) % 360);
            colorWheel[i] = Color.HSVToColor(hsvWheel);
        }
        colorWheel[colorWheel.length - 1] = colorWheel[0];
        final int xc = w / 2;
        final int yc = h / 2;
        SweepGradient sweep = new SweepGradient(xc, yc, colorWheel, null);
        RadialGradient shader = new RadialGradient(xc, yc, wheelRadius, 0xFFFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP);
        ComposeShader compose = new ComposeShader(sweep, shader, PorterDuff.Mode.SRC_OVER);

        wheelPaint.setShader(compose);

        Canvas c = new Canvas(result);
        c.drawCircle(xc, yc, wheelRadius, wheelPaint);

        return result;
    }

    @Override public boolean onTouchEvent(final MotionEvent aEvent) {
        switch( aEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                final int xPos = (int) aEvent.getX();
                final int yPos = (int) aEvent.getY();

                final int xc = getWidth() / 2;
                final int yc = getHeight() / 2;

                final int x = xPos - xc;
                final int y = yPos - yc;

                final double d = Math.sqrt(x * x + y * y);
                if (d <= wheelRadius) {
                    // At angle θ clockwise from 3 o'clock the hue is 180 + θ: a touch straight
                    // above centre gives atan2 = -90 and hue 90, and one straight left gives hue
                    // 360.
                    float h = (float) (180 + (Math.toDegrees(Math.atan2(y, x))));
                    float s = (float) (d / (float) (wheelRadius));

                    hsv[0] = h;
                    hsv[1] = Math.max(0.f, Math.min(1.f, s));
                    invalidate();
                }
                else if (xPos >= getWidth() / 2 && d >= innerRadius) {
                    // Reached for touches right of centre at or beyond innerRadius, with no outer
                    // limit. There atan2 lies in -pi/2..pi/2, so v runs from 0 at the top through
                    // 0.5 at 3 o'clock to 1 at the bottom. Touches between the disc and
                    // innerRadius, or left of centre outside the disc, change nothing but are
                    // still consumed.
                    double v = Math.atan2(y, x) / Math.PI + 0.5;
                    hsv[2] = (float) Math.max(0.0, Math.min(1.0, v));
                    invalidate();
                }
                break;
            default:
                // Up, cancel and other actions go to View's default handling.
                return super.onTouchEvent(aEvent);
        }
        return true;
    }

    public void setColor( final int aColor ) {
        // Overwrites hsv in place and drops the alpha of aColor; the new color appears at the next
        // draw.
        Color.colorToHSV(aColor, hsv);
    }

    public int getColor() {
        return Color.HSVToColor(hsv);
    }

    @Override protected Parcelable onSaveInstanceState() {
        final Bundle state = new Bundle();
        state.putFloatArray("color", hsv);
        state.putParcelable("super", super.onSaveInstanceState());
        return state;
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        if( state instanceof Bundle ) {
            final Bundle bundle = (Bundle) state;
            // Replaces hsv with the array saved under "color"; a state that is not a Bundle goes
            // straight to super.
            hsv = bundle.getFloatArray("color");
            super.onRestoreInstanceState(bundle.getParcelable("super"));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

}
