/*
 * Shows one text layer of a design as a frame that wraps an inflated TextView and places it by
 * drawing rather than by layout. dispatchDraw translates the canvas to posX/posY and rotates it
 * about the text's center before drawing the child. The same pass refreshes the hit rectangle and
 * an inverse rotation matrix, which onTouchEvent uses to test touches in the unrotated frame
 * before it drags the text by adding pointer deltas to the position. Style setters change the
 * inner TextView and mirror each value in a field, so getDraft can write every setting to JSON and
 * setup can restore the same values. The first draw centers the text in the parent size given
 * through setParentSize, unless setup ran before it.
 */
package cover.designer.maker.scopic.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cover.designer.maker.scopic.R;
import cover.designer.maker.scopic.activity.MainActivity;
import cover.designer.maker.scopic.adapter.FontGridAdapter;
import cover.designer.maker.scopic.other.EditViewController;

import org.json.JSONException;
import org.json.JSONObject;

public class DraggableTextView extends FrameLayout {

    private static final int INVALID_POINTER_ID = -1;
    /**
     * Text case codes stored in textCase; init starts with 900, which matches neither code, so no
     * case change is applied.
     */
    private static final int LETTER_UPPERCASE = 901;
    private static final int LETTER_LOWERCASE = 902;

    private EditViewController subViewController;
    /**
     * False until the first draw has centered the text; setup sets it to true so that a restored
     * position is kept instead.
     */
    private boolean initialized;
    private TextView textView;
    /**
     * Half the inner text's measured width and height, used as the rotation center in the canvas's
     * translated frame.
     */
    public int centerX, centerY;
    float pivotX, pivotY;
    private float rotationDegrees;
    private int width, height, parentW, parentH;
    /**
     * posX/posY is where the canvas is translated for drawing, and myLeft/myTop is the
     * hit-rectangle corner in parent coordinates. Each draw sets the two pairs equal, and drags
     * add the same delta to both.
     */
    private float posX, posY, myTop, myLeft;
    /**
     * Unrotated hit rectangle in parent coordinates: myLeft/myTop plus the text's width and
     * height.
     */
    private RectF bounds;
    /**
     * Rotation by minus rotationDegrees about the bounds center, which undoes the drawn rotation
     * on a touch point before the bounds test.
     */
    private Matrix transformMatrix;
    private GestureDetector gestureDetector;

    /**
     * True from an accepted down until up or cancel; while it is set, every event is handled even
     * when it lands outside the bounds.
     */
    private boolean touching;
    private int pointerId;

    private float downX, downY;

    /**
     * Scale percent. The text size becomes baseTextSize times (scale/100 + 0.2), so 400 gives 4.2
     * times the base size and 100 gives 1.2 times.
     */
    private int scale;
    private float baseTextSize;
    private float scaleFactor = 4f;

    private MainActivity activity;

    private int textColor;
    private int opacity;
    private int currentGravity;

    private int shadowColor;
    private int shadowRadius;
    private int shadowX;
    private int shadowY;

    private int posInParent;
    private int type;
    private String fontPath;
    private String keyOfFont;

    private int textCase;

    public boolean bold, italic, underline;
    /**
     * Text size at the previous draw, used to keep the center fixed when the size changes.
     */
    private int oldW, oldH;

    private int belongTo;

    private int posOfTextColor = 0;
    private int posOfShadowColor = 0;

    public DraggableTextView(Context context) {
        this(context, null, 0);
    }

    @SuppressLint("InflateParams")
    public DraggableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        rotationDegrees = 0f;
        pointerId = INVALID_POINTER_ID;
        touching = false;

        // Inflated with no parent and then added to fill this frame.
        View v = inflate(context, R.layout.sol_text_view, null);
        addView(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        textView = v.findViewById(R.id.tvSol);
        textView.setText("DOUBLE TAP TO EDIT TEXT");

        // init runs after the TextView exists because it reads the starting text size from it.
        init(context);
    }

    private void init(Context context) {
        gestureDetector = new GestureDetector(context, new DoubleTapGestureListener());
        bounds = new RectF(0f, 0f, 0f, 0f);
        transformMatrix = new Matrix();
        initialized = false;

        scale = 400;

        // Captured once, before the first resize, in pixels. Every later scale then multiplies
        // this layout size instead of compounding on the enlarged one.
        baseTextSize = textView.getTextSize();
        // The default scale of 400 gives a factor of 4.2, so the placeholder text starts at 4.2
        // times its layout size.
        scaleFactor = (float) scale / 100 + 0.2f;

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize * scaleFactor);

        opacity = 255;

        fontPath = "fonts/0.ttf";


        textColor = Color.BLACK;
        shadowColor = Color.BLACK;


        textCase = 900;

        type = 300;

        keyOfFont = "0";

    }

    /**
     * Restores a saved layer from the same values getDraft writes. It relies on baseTextSize,
     * which init captured during construction.
     */
    public void setup(Context context, String content, int textColor, String keyOfFont, String fontPath, int textCase,
                      int gravity, boolean bold, boolean italic, boolean underline,
                      int shadowColor, int shadowRadius, int shadowX, int shadowY,
                      int rotation, int scale, int opacity,
                      float left, float top, float posX, float posY, int oldW, int oldH) {

        gestureDetector = new GestureDetector(context, new DoubleTapGestureListener());
        bounds = new RectF(0f, 0f, 0f, 0f);
        transformMatrix = new Matrix();
        // Marks the layer as placed, so dispatchDraw keeps posX/posY and only shifts them by the
        // size change measured against oldW/oldH.
        initialized = true;


        textView.setText(content); //set content

        this.textColor = textColor;
        textView.setTextColor(textColor);//set text color

        currentGravity = gravity;
        textView.setGravity(gravity); //set gravity


        // Runs before the styles because it replaces the text with a plain cased string.
        if (textCase == LETTER_UPPERCASE) {   //UPPERCASE == 901 LOWERCASE == 902
            applyUppercase();
        } else if (textCase == LETTER_LOWERCASE) {
            applyLowercase();
        }

        this.bold = bold;
        this.italic = italic;
        this.underline = underline;
        // Underline wins over bold and italic because each style call replaces all spans. When
        // both bold and italic are set, the combined style is used, since applyBold followed by
        // applyItalic would leave only italic.
        if (underline)
            applyUnderline();
        else {
            if (bold && italic) applyBoldItalic();
            else {
                if (bold) applyBold();
                if (italic) applyItalic();
            }
        }

        //shadow
        this.shadowColor = shadowColor;
        this.shadowRadius = shadowRadius;
        this.shadowX = shadowX;
        this.shadowY = shadowY;
        setShadow(shadowRadius, shadowX, shadowY, shadowColor);

        //rotation
        rotationDegrees = rotation;

        //scale
        this.scale = scale;
        // Same formula as init; a scale of 150 gives 1.7 times baseTextSize.
        scaleFactor = (float) scale / 100 + 0.2f;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize * scaleFactor);

        //opacity
        this.opacity = opacity;
        // Opacity runs from 0 to 255 and becomes an alpha from 0 to 1; 128 gives about 0.5.
        textView.setAlpha((float) opacity / 255);

        //position and size
        myLeft = left;
        myTop = top;
        this.posX = posX;
        this.posY = posY;
        this.oldW = oldW;
        this.oldH = oldH;

        this.fontPath = fontPath;

        this.keyOfFont = keyOfFont;

        // The typeface is loaded by path through the adapter's cache; keyOfFont is only stored.
        Typeface typeface = FontGridAdapter.TypefaceCache.loadTypeface(context, fontPath);
        textView.setTypeface(typeface);

        invalidate();
    }

    /**
     * Used by the first draw and by the centering methods. Until this is called both sizes are 0,
     * and centering puts the text at minus half its own size.
     */
    public void setParentSize(int parentW, int parentH) {
        this.parentW = parentW;
        this.parentH = parentH;
    }

    public void setActivity(MainActivity activity) {
        this.activity = activity;
    }

    public void setText(String content) {
        textView.setText(content);
    }

    public void setFont(Typeface typeface) {
        textView.setTypeface(typeface);
    }

    public void setTextColor(int color) {
        textColor = color;
        textView.setTextColor(color);
    }

    public void setSubViewController(EditViewController subViewController) {
        this.subViewController = subViewController;
    }

    public int getPosInParent() {
        return posInParent;
    }

    public void setPosInParent(int posInParent) {
        this.posInParent = posInParent;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A copy of the point is mapped, so the event itself is left unchanged.
        float[] mapPoint = new float[]{event.getX(), event.getY()};

        // map the touch point back into the unrotated frame of the text
        transformMatrix.mapPoints(mapPoint);

        // A down, up or pointer change is taken only inside the rotated text, and a move only
        // while a drag is active, so a drag that starts elsewhere never moves this layer.
        // Returning false leaves the touch unconsumed.
        if ((bounds.contains(mapPoint[0], mapPoint[1]) && event.getAction() != MotionEvent.ACTION_MOVE) || touching) {
            // The detector sees every accepted event, including drag moves, so double taps reach
            // DoubleTapGestureListener.
            gestureDetector.onTouchEvent(event);
            int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_CANCEL:
                    pointerId = INVALID_POINTER_ID;
                    touching = false;
                    break;

                case MotionEvent.ACTION_DOWN:
                    // The selection calls run only when a controller is set; the drag still starts
                    // without one.
                    if (subViewController != null) {
                        subViewController.showOverlay();
                        subViewController.deselectAll();
                        subViewController.setTextView(this);
                        subViewController.addViewToOrder(this);
                        setTextBackground();
                        subViewController.showTextPanel();
                    }

                    final float x = event.getX();
                    final float y = event.getY();

                    downX = x;
                    downY = y;

                    // On a first down the only pointer is at index 0, so its id becomes the
                    // tracked pointer.
                    pointerId = event.getPointerId(0);

                    touching = true;
                    break;
                case MotionEvent.ACTION_UP:
                    if (subViewController != null) {
                        subViewController.hideOverlay();
                    }

                    pointerId = INVALID_POINTER_ID;

                    // Bounds are refreshed from the dragged myLeft/myTop so the next hit test uses
                    // the final position; every draw refreshes them as well.
                    bounds.set(myLeft, myTop, myLeft + width, myTop + height);

                    touching = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int pointerIndex = event.findPointerIndex(pointerId);
                    float thisX = event.getX(pointerIndex);
                    float thisY = event.getY(pointerIndex);

                    // Deltas are measured from the last move rather than from the down point,
                    // because downX/downY advance after each move; a move from 50 to 58 adds 8 to
                    // both posX and myLeft.
                    float dx = thisX - downX;
                    float dy = thisY - downY;

                    posX += dx;
                    posY += dy;

                    myLeft += dx;
                    myTop += dy;

                    downX = thisX;
                    downY = thisY;

                    invalidate();
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // The masked bits of the action hold the index of the pointer that went up.
                    pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    final int pointerId = event.getPointerId(pointerIndex);

                    if (pointerId == this.pointerId) {
                        // This was our active pointer going up. Choose a new
                        // active pointer and adjust accordingly.
                        final int newPointerIndex = pointerIndex == 0 ? 1 : 0;

                        downX = event.getX(newPointerIndex);
                        downY = event.getY(newPointerIndex);

                        this.pointerId = event.getPointerId(newPointerIndex);
                    }
                    break;
            }

            return true;
        }

        return false;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // By the first draw the TextView has been measured, so the text can be centered in the
        // parent; a 300 by 100 text in a 1000 by 800 parent gets left 350 and top 350.
        if (!initialized) {
            width = textView.getWidth();
            height = textView.getHeight();
            oldW = width;
            oldH = height;


            myLeft = (parentW - textView.getWidth()) / 2;
            myTop = (parentH - textView.getHeight()) / 2;
            posX = myLeft;
            posY = myTop;

            bounds.set(myLeft, myTop, myLeft + width, myTop + height);

            centerX = width / 2;
            centerY = height / 2;
            initialized = true;
        } else {
            width = textView.getWidth();
            height = textView.getHeight();
            // Later draws keep the center fixed while the size changes, as after setScale or new
            // text. With posX 100, oldW 200 and width 260, left becomes 100 - 30 = 70. The halving
            // is integer division, so an odd change loses half a pixel.
            myLeft = posX - (width - oldW) / 2;
            myTop = posY - (height - oldH) / 2;
            oldW = width;
            oldH = height;
            posX = myLeft;
            posY = myTop;

            centerX = width / 2;
            centerY = height / 2;
            bounds.set(myLeft, myTop, myLeft + width, myTop + height);
        }

        // The pivot is the bounds center in parent coordinates. Because posX equals myLeft here,
        // it is the same point as the canvas rotation center after the translate, to within half a
        // pixel.
        pivotX = bounds.width() / 2 + bounds.left;
        pivotY = bounds.height() / 2 + bounds.top;

        // The angle is negated so that mapPoints in onTouchEvent turns a touch back by the drawn
        // rotation.
        transformMatrix.setRotate(-rotationDegrees, pivotX, pivotY);

        // save and restore keep the translate and rotate from affecting later drawing on the same
        // canvas.
        canvas.save();
        canvas.translate(posX, posY);
        canvas.rotate(rotationDegrees, centerX, centerY);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    public void setScale(int scale) {
        // The size before the change is saved so the next draw can shift the position by half the
        // growth and keep the center in place.
        oldW = textView.getWidth();
        oldH = textView.getHeight();
        this.scale = scale;
        scaleFactor = (float) scale / 100 + 0.2f;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize * scaleFactor);

        invalidate();
    }

    /**
     * Overrides the View rotation: only the stored angle changes, and dispatchDraw and the touch
     * matrix apply it instead of the view property.
     */
    @Override
    public void setRotation(float degrees) {
        rotationDegrees = degrees;
        invalidate();
    }

    public int getScale() {
        return scale;
    }

    public float getRotationDegrees() {
        return rotationDegrees;
    }

    public void setListener(TextTapListener listener) {
        this.listener = listener;
    }

    private TextTapListener listener;

    public void setClearBackground() {
        textView.setBackgroundResource(R.drawable.box_clear);
    }

    public void setTextBackground() {
        textView.setBackgroundResource(R.drawable.box_text);
    }

    public void setTextAlign(int typeAlign) {
        currentGravity = typeAlign;
        textView.setGravity(typeAlign);
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
        textView.setAlpha((float) opacity / 255);
    }

    public int getOpacity() {
        return opacity;
    }

    public int getPosOfShadowColor() {
        return posOfShadowColor;
    }

    public void setPosOfShadowColor(int posOfShadowColor) {
        this.posOfShadowColor = posOfShadowColor;
    }

    public int getPosOfTextColor() {
        return posOfTextColor;
    }

    public void setPosOfTextColor(int posOfTextColor) {
        this.posOfTextColor = posOfTextColor;
    }

    public String getKeyOfFont() {
        return keyOfFont;
    }

    public void setKeyOfFont(String keyOfFont) {
        this.keyOfFont = keyOfFont;
    }

    /**
     * The values are stored for getDraft and passed to the TextView's shadow layer.
     */
    public void setShadow(int radius, int dx, int dy, int shadowColor) {
        shadowRadius = radius;
        shadowX = dx;
        shadowY = dy;
        this.shadowColor = shadowColor;
        textView.setShadowLayer(radius, dx, dy, shadowColor);
    }

    public int getShadowY() {
        return shadowY;
    }

    public int getShadowX() {
        return shadowX;
    }

    public int getShadowRadius() {
        return shadowRadius;
    }

    /**
     * String.valueOf flattens the text to plain characters, so any earlier style span is dropped
     * and only the underline remains; the flags are set to match, leaving one style on.
     */
    public void applyUnderline() {
        String line = String.valueOf(textView.getText());
        SpannableString spanString = new SpannableString(line);
        spanString.setSpan(new UnderlineSpan(), 0, line.length(), 0);
        textView.setText(spanString);

        underline = true;
        bold = false;
        italic = false;
    }

    public void removeUnderline() {
        // The selection ends may come back in either order, so they are swapped to keep start no
        // greater than stop before the span lookup.
        int start = textView.getSelectionStart();
        int stop = textView.getSelectionEnd();
        if (start > stop) {
            int temp = start;
            start = stop;
            stop = temp;
        }
        String line = String.valueOf(textView.getText());
        SpannableString spanString = new SpannableString(line);
        UnderlineSpan[] underlineSpans = spanString.getSpans(start, stop, UnderlineSpan.class);
        for (UnderlineSpan span : underlineSpans) {
            spanString.removeSpan(span);
        }
        textView.setText(spanString);
        underline = false;
    }

    /**
     * Like applyUnderline, this replaces every span with one bold span over the whole text and
     * clears the other flags.
     */
    public void applyBold() {
        String line = String.valueOf(textView.getText());
        SpannableString spanString = new SpannableString(line);
        spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, line.length(), 0);
        textView.setText(spanString);

        bold = true;
        italic = false;
        underline = false;
    }

    public void applyItalic() {
        String line = String.valueOf(textView.getText());
        SpannableString spanString = new SpannableString(line);
        spanString.setSpan(new StyleSpan(Typeface.ITALIC), 0, line.length(), 0);
        textView.setText(spanString);

        italic = true;
        bold = false;
        underline = false;
    }

    public void applyBoldItalic() {
        String line = String.valueOf(textView.getText());
        SpannableString spanString = new SpannableString(line);
        spanString.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, line.length(), 0);
        textView.setText(spanString);

        bold = true;
        italic = true;
        underline = false;
    }

    /**
     * Puts a NORMAL style span over the flattened text, which leaves plain text and sets all three
     * flags to false.
     */
    public void clearStyles() {
        String line = String.valueOf(textView.getText());
        SpannableString spanString = new SpannableString(line);
        spanString.setSpan(new StyleSpan(Typeface.NORMAL), 0, line.length(), 0);
        textView.setText(spanString);

        bold = false;
        italic = false;
        underline = false;
    }

    public Typeface getFont() {
        return textView.getTypeface();
    }

    public String getText() {
        return textView.getText().toString();
    }

    /**
     * Bounds, pivot and touch matrix are rebuilt at once, so hit testing matches the moved text
     * before the next draw; downX moves by the same amount as the text.
     */
    public void translateX(int dx) {
        posX += dx;
        myLeft += dx;
        downX += dx;
        invalidate();

        bounds.set(myLeft, myTop, myLeft + width, myTop + height);
        pivotX = bounds.width() / 2 + bounds.left;
        pivotY = bounds.height() / 2 + bounds.top;
        transformMatrix.setRotate(-rotationDegrees, pivotX, pivotY);
    }

    /**
     * Same as translateX, on the vertical axis.
     */
    public void translateY(int dy) {
        posY += dy;
        myTop += dy;
        downY += dy;
        invalidate();

        bounds.set(myLeft, myTop, myLeft + width, myTop + height);
        pivotX = bounds.width() / 2 + bounds.left;
        pivotY = bounds.height() / 2 + bounds.top;
        transformMatrix.setRotate(-rotationDegrees, pivotX, pivotY);
    }

    /**
     * Only posX changes, and the next draw derives myLeft and the bounds from it. The division is
     * on integers, so a parent width of 1000 and a text width of 301 give 349.
     */
    public void centerHorizontally() {
        posX = (parentW - textView.getWidth()) / 2;
        invalidate();
    }

    public void centerVertically() {
        posY = (parentH - textView.getHeight()) / 2;
        invalidate();
    }

    /**
     * Converts using the default locale's rules; textCase records the choice for getDraft.
     */
    public void applyUppercase() {
        textCase = LETTER_UPPERCASE;
        textView.setText(textView.getText().toString().toUpperCase());
    }

    public void applyLowercase() {
        textCase = LETTER_LOWERCASE;
        textView.setText(textView.getText().toString().toLowerCase());
    }

    public int getBelongTo() {
        return belongTo;
    }

    public void setBelongTo(int belongTo) {
        this.belongTo = belongTo;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    public float getPosX() {
        return posX;
    }

    public float getPosY() {
        return posY;
    }

    public float getMyLeft() {
        return myLeft;
    }

    public float getMyTop() {
        return myTop;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public boolean isUnderline() {
        return underline;
    }

    public int getOldW() {
        return oldW;
    }

    public int getOldH() {
        return oldH;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public int getCurrentGravity() {
        return currentGravity;
    }

    public String getFontPath() {
        return fontPath;
    }

    public int getTextCase() {
        return textCase;
    }

    /**
     * Reports a double tap inside the text to the listener set through setListener; with no
     * listener set, the tap is still consumed.
     */
    private class DoubleTapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            if (listener != null) {
                listener.showEditTextPanel(event);
            }

            return true;
        }

        @Override
        public boolean onDown(MotionEvent event) {
            return true;
        }
    }

    public interface TextTapListener {
        void showEditTextPanel(MotionEvent e);
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Writes every stored setting under keys that match setup's parameters. On a JSONException the
     * trace is printed, and the keys added before the failure are still returned. The text is
     * written after case conversion but without its spans; the bold, italic and underline flags
     * carry the style.
     */
    public JSONObject getDraft() {
        JSONObject result = new JSONObject();
        try {
            result.put("text", textView.getText().toString());
            result.put("type", type);
            result.put("rotation", rotationDegrees);
            result.put("scale", scale);
            result.put("opacity", opacity);
            result.put("text_color", textColor);
            result.put("text_font", fontPath);
            result.put("font_key", keyOfFont);
            result.put("text_case", textCase);
            result.put("gravity", currentGravity);
            result.put("bold", bold);
            result.put("italic", italic);
            result.put("underline", underline);
            result.put("shadow_color", shadowColor);
            result.put("shadow_radius", shadowRadius);
            result.put("shadow_x", shadowX);
            result.put("shadow_y", shadowY);
            result.put("left", myLeft);
            result.put("top", myTop);
            result.put("pos_x", posX);
            result.put("pos_y", posY);
            result.put("old_width", oldW);
            result.put("old_height", oldH);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }
}
