/*
 * Edits a sticker's color tint in a dialog with red, green, blue and alpha bars. The bars start
 * from the sticker's stored channel values, and moving one recolors a preview made from the
 * sticker's source bitmap through Utils.applyColorMatrix. Done writes the bar values back to the
 * sticker, reports the channels as fractions of 255 to a ColorChangeListener, and closes the
 * dialog. show reloads the bars, the channel values and the preview from the sticker each time it
 * opens the dialog.
 */
package cover.designer.maker.scopic.customview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;

import cover.designer.maker.scopic.R;
import cover.designer.maker.scopic.activity.MainActivity;
import cover.designer.maker.scopic.view.Utils;

public class StickerColorDialog implements View.OnClickListener {
    private Dialog dialog;
    private MainActivity activity;

    private SeekBar sbRed, sbGreen, sbBlue, sbAlpha;
    private ImageView previewImage;
    /**
     * Channel fractions, each a bar value divided by 255, so 255 gives 1 and 128 gives about 0.5;
     * Done passes these to the listener.
     */
    private float red, green, blue, alpha;

    private StickerView sticker;

    private ColorChangeListener listener;

    public StickerColorDialog(MainActivity activity, StickerView sticker) {
        this.activity = activity;
        this.sticker = sticker;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_sticker_color, null);

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        // The dialog is three quarters of the screen width and full height, on a transparent
        // window background so that the layout draws its own frame.
        int width = (activity.getResources().getDisplayMetrics().widthPixels * 3) / 4;
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        layout.findViewById(R.id.imgvCloseDialog).setOnClickListener(this);
        layout.findViewById(R.id.tvDone).setOnClickListener(this);
        previewImage = layout.findViewById(R.id.imgvPreview);
        previewImage.setImageBitmap(sticker.getColorBitmap());

        sbRed = layout.findViewById(R.id.sbRed);
        sbRed.setOnSeekBarChangeListener(progressListener);
        sbGreen = layout.findViewById(R.id.sbGreen);
        sbGreen.setOnSeekBarChangeListener(progressListener);
        sbBlue = layout.findViewById(R.id.sbBlue);
        sbBlue.setOnSeekBarChangeListener(progressListener);
        sbAlpha = layout.findViewById(R.id.sbAlpha);
        sbAlpha.setOnSeekBarChangeListener(progressListener);

        // Set after the listener is attached, but these calls do not come from the user, so the
        // preview keeps the sticker's color bitmap.
        sbRed.setProgress(sticker.getRed());
        sbGreen.setProgress(sticker.getGreen());
        sbBlue.setProgress(sticker.getBlue());
        sbAlpha.setProgress(sticker.getMyAlpha());

        red = (float) sticker.getRed() / 255;
        green = (float) sticker.getGreen() / 255;
        blue = (float) sticker.getBlue() / 255;
        alpha = (float) sticker.getMyAlpha() / 255;
    }

    public void setColorListener(ColorChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgvCloseDialog:
                dismiss();
                break;
            // Without a listener, Done only closes the dialog and the sticker's channels are not
            // updated.
            case R.id.tvDone:
                if (listener != null) {
                    sticker.setRed(sbRed.getProgress());
                    sticker.setGreen(sbGreen.getProgress());
                    sticker.setBlue(sbBlue.getProgress());
                    sticker.setMyAlpha(sbAlpha.getProgress());
                    // The floats were last set from the bars, either by a user move or by show, so
                    // they match the bar values written just above.
                    listener.onColorChanged(red, green, blue, alpha);
                }
                dismiss();
                break;
        }
    }

    public void show() {
        // Bars, the channel values Done reports and the preview are reset from the sticker each
        // time the dialog opens.
        sbRed.setProgress(sticker.getRed());
        sbGreen.setProgress(sticker.getGreen());
        sbBlue.setProgress(sticker.getBlue());
        sbAlpha.setProgress(sticker.getMyAlpha());
        red = (float) sticker.getRed() / 255;
        green = (float) sticker.getGreen() / 255;
        blue = (float) sticker.getBlue() / 255;
        alpha = (float) sticker.getMyAlpha() / 255;
        previewImage.setImageBitmap(sticker.getColorBitmap());
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }

    private SeekBar.OnSeekBarChangeListener progressListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // fromUser is true only for user changes, so the setProgress calls in show do not
            // redraw the preview. The tint is always applied to the sticker's source bitmap, so
            // changes do not accumulate.
            if (fromUser && sticker != null) {
                // All four channels are read again, whichever bar moved, so the preview always
                // shows the full current tint.
                red = (float) sbRed.getProgress() / 255;
                green = (float) sbGreen.getProgress() / 255;
                blue = (float) sbBlue.getProgress() / 255;
                alpha = (float) sbAlpha.getProgress() / 255;

                previewImage.setImageBitmap(Utils.applyColorMatrix(sticker.getBitmap(), red, green, blue, alpha));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    public interface ColorChangeListener {
        void onColorChanged(float red, float green, float blue, float alpha);
    }
}
