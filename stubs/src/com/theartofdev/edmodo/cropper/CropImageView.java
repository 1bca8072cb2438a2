// Stand-in for the Android-Image-Cropper CropImageView: an ImageView showing the bitmap with a
// crop window drawn over it. The window is the largest one of the set aspect ratio centred on the
// image (the whole image when the ratio is free); it is not dragged. getCroppedImageAsync cuts that
// window into a new bitmap and hands it to the listener on the main thread.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * This stub extends ImageView, while the library's CropImageView is a FrameLayout that holds its
 * own image and overlay child views. The crop state kept in these fields is read both by onDraw
 * and by the crop.
 */
public class CropImageView extends ImageView {
    private Bitmap bitmap;
    private boolean fixedAspectRatio;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private CropShape cropShape = CropShape.RECTANGLE;
    private OnCropImageCompleteListener listener;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public enum CropShape {
        RECTANGLE,
        OVAL
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    public static class CropResult {
        private final Bitmap bitmap;
        private final Exception error;

        CropResult(Bitmap bitmap, Exception error) {
            this.bitmap = bitmap;
            this.error = error;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public Exception getError() {
            return error;
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        super.setImageBitmap(bitmap);
    }

    public void setFixedAspectRatio(boolean fixed) {
        fixedAspectRatio = fixed;
        invalidate();
    }

    /** Sets the window's ratio and fixes it. */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        if (aspectRatioX <= 0 || aspectRatioY <= 0) {
            throw new IllegalArgumentException("Aspect ratio values must be positive");
        }
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        fixedAspectRatio = true;
        invalidate();
    }

    public CropShape getCropShape() {
        return cropShape;
    }

    public void setCropShape(CropShape cropShape) {
        this.cropShape = cropShape;
        invalidate();
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * The crop runs on the calling thread, and only the listener call is posted to the main
     * thread. The library does the crop on a background task instead.
     */
    public void getCroppedImageAsync() {
        CropResult result;
        Rect window = cropWindow();
        if (window == null) {
            result = new CropResult(null, new IllegalStateException("No image to crop"));
        } else {
            Bitmap cropped = Bitmap.createBitmap(window.width(), window.height(), Bitmap.Config.ARGB_8888);
            new Canvas(cropped).drawBitmap(bitmap, window, new Rect(0, 0, window.width(), window.height()), null);
            result = new CropResult(cropped, null);
        }
        final CropResult delivered = result;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onCropImageComplete(CropImageView.this, delivered);
                }
            }
        });
    }

    /** The crop window in bitmap pixels, or null when there is no image. */
    private Rect cropWindow() {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (!fixedAspectRatio) {
            return new Rect(0, 0, width, height);
        }
        int cropWidth = width;
        int cropHeight = (int) ((long) width * aspectRatioY / aspectRatioX);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = (int) ((long) height * aspectRatioX / aspectRatioY);
        }
        cropWidth = Math.max(1, cropWidth);
        cropHeight = Math.max(1, cropHeight);
        int left = (width - cropWidth) / 2;
        int top = (height - cropHeight) / 2;
        return new Rect(left, top, left + cropWidth, top + cropHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect window = cropWindow();
        if (window == null) {
            return;
        }
        // The drawable may be scaled for screen density: bitmap pixels to drawable units first.
        float density = getDrawable() != null ? getDrawable().getIntrinsicWidth() / (float) bitmap.getWidth() : 1f;
        Matrix matrix = new Matrix(getImageMatrix());
        matrix.preScale(density, density);
        matrix.postTranslate(getPaddingLeft(), getPaddingTop());
        RectF onScreen = new RectF(window);
        matrix.mapRect(onScreen);
        if (cropShape == CropShape.OVAL) {
            canvas.drawOval(onScreen, borderPaint);
        } else {
            canvas.drawRect(onScreen, borderPaint);
        }
    }
}
