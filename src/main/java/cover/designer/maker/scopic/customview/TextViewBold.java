/*
 * TextView whose constructors each set a typeface read from the asset fonts/0.ttf. It adds two
 * small wrappers: setOpacity over setAlpha and applyShadow over setShadowLayer.
 */
package cover.designer.maker.scopic.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewBold extends TextView {

    public TextViewBold(Context context) {
        super(context);
        applyFont(context);
    }

    public TextViewBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public TextViewBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont(context);
    }

    private void applyFont(Context context){
        // A new Typeface is created from assets for every instance constructed.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/0.ttf");
        setTypeface(typeface);
    }

    public void setOpacity(float alpha){
        setAlpha(alpha);
    }

    public void applyShadow(float shadowRadius, int shadowX, int shadowY, int shadowCol){
        // The integer offsets widen to setShadowLayer's float parameters; shadowCol is an ARGB
        // color.
        setShadowLayer(shadowRadius, shadowX, shadowY, shadowCol);
    }

}
