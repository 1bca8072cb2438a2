/*
 * Lets the user pick a text layer's color, opacity and shadow radius in a dialog with a live
 * preview. The starting values are read from the DraggableTextView once, in the constructor; after
 * that the color picker and the two bars update the held values and the preview. Done hands the
 * three values to a TextStyleListener and closes; the text layer itself is not changed here.
 */
package cover.designer.maker.scopic.customview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.SeekBar;

import cover.designer.maker.scopic.R;
import cover.designer.maker.scopic.activity.MainActivity;
import cover.designer.maker.scopic.activity.StartActivity;
import cover.designer.maker.scopic.view.Utils;

public class TextColorDialog implements View.OnClickListener {
    private Dialog dialog;
    private MainActivity activity;

    private int textColor;
    private int shadowRadius;

    private int opacity;

    private TextViewBold previewText;

    private SeekBar sbShadowRadius, sbOpacity;

    private DraggableTextView textNode;

    private TextStyleListener listener;


    public TextColorDialog(MainActivity activity, DraggableTextView textNode) {
        this.activity = activity;
        this.textNode = textNode;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_text_color, null);


        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        int width = (activity.getResources().getDisplayMetrics().widthPixels * 3) / 4;
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        layout.findViewById(R.id.imgvCloseDialog).setOnClickListener(this);
        layout.findViewById(R.id.tvDone).setOnClickListener(this);

        previewText = layout.findViewById(R.id.tvColorPreview);

        final ColorPicker colorPicker = layout.findViewById(R.id.textColorPicker);
        textColor = textNode.getTextColor();
        colorPicker.setColor(textColor);

        previewText.setTextColor(textColor);
        shadowRadius = textNode.getShadowRadius();
        // The preview shadow uses the text color with zero offset, as the picker and the radius
        // bar apply it later.
        previewText.applyShadow(shadowRadius, 0, 0, textColor);

        opacity = textNode.getOpacity();
        previewText.setAlpha((float) textNode.getOpacity() / 255);

        // The color is read on every touch of the picker, and returning false lets the picker
        // handle the touch itself.
        colorPicker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                textColor = colorPicker.getColor();
                previewText.setTextColor(textColor);
                previewText.applyShadow(shadowRadius, 0, 0, textColor);
                return false;
            }
        });
        sbOpacity = layout.findViewById(R.id.sbOpacity);
        // Opacity runs from 0 to 255, on the same scale as DraggableTextView's opacity; the shadow
        // radius is capped at 20.
        sbOpacity.setMax(255);
        sbShadowRadius = layout.findViewById(R.id.sbShadowRadius);
        sbShadowRadius.setMax(20);

        // Progress is set before the listeners are attached, so no preview update fires here.
        sbOpacity.setProgress(opacity);
        sbShadowRadius.setProgress(textNode.getShadowRadius());

        sbOpacity.setOnSeekBarChangeListener(progressListener);
        sbShadowRadius.setOnSeekBarChangeListener(progressListener);

    }

    public void setTextStyleListener(TextStyleListener listener) {
        this.listener = listener;
    }

    public void setFont(Typeface typeface) {
        previewText.setTypeface(typeface);
    }

    public void setText(String text) {
        previewText.setText(text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgvCloseDialog:
                dismiss();
                break;
            case R.id.tvDone:
                if (listener != null) {
                    listener.onStyleChanged(textColor, opacity, shadowRadius);
                }
                dismiss();
                break;
        }
    }

    /**
     * Values are not reloaded from the text node, so a reopened dialog keeps the last picked
     * values even if they were never confirmed with Done.
     */
    public void show() {
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
        // Whenever this method closes the dialog, the system bars are hidden again on small
        // screens.
        if (StartActivity.smallScreen) Utils.hideSystemUi(activity);
    }

    private SeekBar.OnSeekBarChangeListener progressListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser && previewText != null) {
                if (seekBar == sbOpacity) {
                    // Opacity is kept in the 0 to 255 range for the listener and converted to 0 to
                    // 1 for the preview, so 204 gives 0.8.
                    opacity = progress;
                    previewText.setOpacity((float) progress / 255);
                } else if (seekBar == sbShadowRadius) {
                    shadowRadius = progress;
                    previewText.applyShadow(shadowRadius, 0, 0, textColor);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    public interface TextStyleListener {
        void onStyleChanged(int textColor, int opacity, int shadowRadius);
    }
}
