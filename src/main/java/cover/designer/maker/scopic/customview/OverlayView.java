package cover.designer.maker.scopic.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A plain view laid over the canvas while a layer is touched. EditViewController only shows and
 * hides it.
 */
public class OverlayView extends View {

    public OverlayView(Context context) {
        super(context);
    }

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
