/*
 * Lets the user crop a picture whose file path arrives in the fragment arguments under "path",
 * then gives the result to MainActivity as a new image layer. onCreateView sets up the
 * CropImageView with a fixed 851:315 frame and starts LoadBitmapTask, which decodes the file off
 * the UI thread into the shared bitmap field and then shows it. The rotate and flip buttons
 * replace that field with transformed copies, while the ratio buttons and the shape switch change
 * only the crop frame. Pressing OK shows the loading overlay and asks for an asynchronous crop.
 * onCropImageComplete hands a successful result to CropSaveTask, which writes temp_photo.png in
 * the app's files directory, closes the fragment and calls addImageLayer with that path.
 */
package cover.designer.maker.scopic.layerfilter;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.theartofdev.edmodo.cropper.CropImageView;

import cover.designer.maker.scopic.R;
import cover.designer.maker.scopic.activity.MainActivity;
import cover.designer.maker.scopic.activity.StartActivity;
import cover.designer.maker.scopic.view.Utils;

import java.io.File;

public class CropFragment extends Fragment implements View.OnClickListener, CropImageView.OnCropImageCompleteListener {
    /**
     * The six ratio buttons, in the order Free, 1:1, 4:3, 3:4, 16:9, 9:16. ratioClickListener
     * walks this array to highlight the pressed button and reset the rest.
     */
    private TextView[] ratioButtons;
    private MainActivity activity;
    /**
     * A single fixed file, so each save overwrites the previous crop before its path is passed on.
     */
    private File tempFile;
    private CropImageView cropView;
    /**
     * Written by LoadBitmapTask on a background thread and read on the UI thread afterwards. It
     * stays null until loading finishes, or for good if decoding gives null or no path was passed.
     */
    private Bitmap bitmap;
    private FrameLayout loadingLayout;
    private int displayWidth;
    /**
     * Matches buttons by view id. Any view whose id is not one of the six cases still updates the
     * highlights and leaves the frame fixed.
     */
    private View.OnClickListener ratioClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            for (TextView tv : ratioButtons) {
                if (tv.getId() == v.getId()) {
                    tv.setBackgroundResource(R.color.color_action_clicked);
                } else {
                    tv.setBackgroundResource(R.drawable.bg_clicked);
                }
            }
            // Turning the fixed ratio on first means each preset case only has to set its ratio.
            // For example, 16:9 gives fixed=true and then 16,9. Only the Free case switches fixing
            // back off.
            cropView.setFixedAspectRatio(true);
            switch (v.getId()) {
                case R.id.btnRatioFree:
                    cropView.setFixedAspectRatio(false);
                    return;
                case R.id.btnRatio11:
                    cropView.setAspectRatio(1, 1);
                    return;
                case R.id.btnRatio43:
                    cropView.setAspectRatio(4, 3);
                    return;
                case R.id.btnRatio34:
                    cropView.setAspectRatio(3, 4);
                    return;
                case R.id.btnRatio169:
                    cropView.setAspectRatio(16, 9);
                    return;
                case R.id.btnRatio916:
                    cropView.setAspectRatio(9, 16);
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * Decodes the argument file in doInBackground and shows it in onPostExecute, which runs on the
     * UI thread after cropView has been assigned in onCreateView.
     */
    private class LoadBitmapTask extends AsyncTask<Void, Void, Void> {

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Void doInBackground(Void... params) {
            CropFragment.this.loadImageFromArguments();
            return null;
        }

        protected void onPostExecute(Void s) {
            super.onPostExecute(s);
            if (CropFragment.this.loadingLayout != null) {
                CropFragment.this.loadingLayout.setVisibility(View.GONE);
            }
            // If decoding left bitmap null, the view is given null and the overlay is still
            // hidden.
            CropFragment.this.cropView.setImageBitmap(CropFragment.this.bitmap);
        }
    }

    /**
     * Saves a finished crop to tempFile off the UI thread, then on the UI thread closes the
     * fragment and adds the saved file as a layer.
     */
    private class CropSaveTask extends AsyncTask<CropImageView.CropResult, Void, Void> {
        // Crop shape read on the UI thread before saving in the background
        boolean ovalCrop;

        protected void onPreExecute() {
            super.onPreExecute();
            boolean isOval = CropFragment.this.cropView.getCropShape() == CropImageView.CropShape.OVAL;
            this.ovalCrop = isOval;
        }

        protected Void doInBackground(CropImageView.CropResult... params) {
            CropImageView.CropResult result = params[0];
            // Oval crops go through CropImage.toOvalBitmap before saving; rectangles are saved as returned.
            if (this.ovalCrop) {
                Utils.savePng(tempFile.getAbsolutePath(), com.theartofdev.edmodo.cropper.CropImage.toOvalBitmap(result.getBitmap()));
            } else {
                Utils.savePng(tempFile.getAbsolutePath(), result.getBitmap());
            }
            return null;
        }

        protected void onPostExecute(Void s) {
            super.onPostExecute(s);
            if (CropFragment.this.loadingLayout != null) {
                CropFragment.this.loadingLayout.setVisibility(View.GONE);
            }
            // The fragment is removed before addImageLayer runs. Both calls use the same tempFile
            // path, which the background step has already written.
            closeFragment();
            CropFragment.this.activity.addImageLayer(tempFile.getAbsolutePath());
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = (MainActivity) getActivity();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_crop_import, container, false);
        // The same name is used on every open, so an earlier crop left in the file is overwritten
        // by the next save.
        this.tempFile = new File(this.activity.getFilesDir(), "temp_photo.png");
        if (StartActivity.smallScreen) {
            Utils.hideSystemUi(this.activity);
        }
        this.loadingLayout = view.findViewById(R.id.layout_loading);
        // The spinner animation starts at once, because the overlay stays visible until
        // LoadBitmapTask finishes.
        view.findViewById(R.id.imgvLoading).startAnimation(AnimationUtils.loadAnimation(this.activity, R.anim.anim_rotate_loading));
        view.findViewById(R.id.btnCancel).setOnClickListener(this);
        view.findViewById(R.id.btnOK).setOnClickListener(this);
        view.findViewById(R.id.btnRotateLeft).setOnClickListener(this);
        view.findViewById(R.id.btnRotateRight).setOnClickListener(this);
        view.findViewById(R.id.btnFlipH).setOnClickListener(this);
        view.findViewById(R.id.btnFlipV).setOnClickListener(this);
        this.cropView = view.findViewById(R.id.imgvCrop);
        this.cropView.setFixedAspectRatio(true);
        // Until a ratio button is pressed, the frame is locked to 851:315.
        this.cropView.setAspectRatio(851, 315);
        this.cropView.setOnCropImageCompleteListener(this);
        // Started only after cropView exists, because onPostExecute writes the decoded bitmap into
        // it.
        new LoadBitmapTask().execute(new Void[0]);
        view.findViewById(R.id.btnSwitchCrop).setOnClickListener(this);
        this.ratioButtons = new TextView[]{view.findViewById(R.id.btnRatioFree), view.findViewById(R.id.btnRatio11), view.findViewById(R.id.btnRatio43), view.findViewById(R.id.btnRatio34), view.findViewById(R.id.btnRatio169), view.findViewById(R.id.btnRatio916)};
        for (TextView ratioButton : this.ratioButtons) {
            ratioButton.setOnClickListener(this.ratioClickListener);
        }
        // Include the navigation bar when the system UI is hidden
        if (StartActivity.smallScreen) {
            // For example, a 1080-pixel-wide display with a 126-pixel navigation bar gives
            // displayWidth 1206.
            this.displayWidth = getResources().getDisplayMetrics().widthPixels + Utils.getNavigationBarHeight(this.activity);
        } else {
            this.displayWidth = getResources().getDisplayMetrics().widthPixels;
        }
        return view;
    }

    /**
     * Runs on the background thread. bitmap is left unchanged when getArguments() is null or has no "path"
     * entry.
     */
    private void loadImageFromArguments() {
        if (getArguments() != null) {
            String path = getArguments().getString("path");
            if (path != null) {
                this.bitmap = Utils.decodeSampledFile(new File(path));
            }
        }
    }

    /**
     * Called by CropImageView after getCroppedImageAsync, through the listener registered in
     * onCreateView.
     */
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        handleCropResult(result);
    }

    private void handleCropResult(CropImageView.CropResult result) {
        // Only a null getError() starts the save. Otherwise the overlay is hidden, and getError() is
        // logged and its message shown in a long toast.
        if (result.getError() == null) {
            new CropSaveTask().execute(new CropImageView.CropResult[]{result});
            return;
        }
        // Hides the overlay that startCrop showed, since no save task will run to hide it.
        this.loadingLayout.setVisibility(View.GONE);
        Log.e("AIC", "Failed to crop image", result.getError());
        Toast.makeText(this.activity, "Image crop failed: " + result.getError().getMessage(), Toast.LENGTH_LONG).show();
    }

    private void startCrop() {
        // The overlay is shown before the asynchronous crop, and the save task, or a failed crop,
        // hides it. The result arrives through onCropImageComplete.
        this.loadingLayout.setVisibility(View.VISIBLE);
        this.cropView.getCroppedImageAsync();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                // closeFragment removes the fragment only when one tagged "crop_import" is found,
                // so Cancel can do nothing.
                closeFragment();
                return;
            case R.id.btnRotateLeft:
                // Each rotate or flip replaces bitmap with a new one and shows it, so later edits
                // and onResume() work on the transformed image.
                this.bitmap = rotate(this.bitmap, -90.0f);
                this.cropView.setImageBitmap(this.bitmap);
                return;
            case R.id.btnFlipH:
                this.bitmap = flipHorizontal(this.bitmap);
                this.cropView.setImageBitmap(this.bitmap);
                return;
            case R.id.btnFlipV:
                this.bitmap = flipVertical(this.bitmap);
                this.cropView.setImageBitmap(this.bitmap);
                return;
            case R.id.btnOK:
                startCrop();
                return;
            case R.id.btnRotateRight:
                this.bitmap = rotate(this.bitmap, 90.0f);
                this.cropView.setImageBitmap(this.bitmap);
                return;
            case R.id.btnSwitchCrop:
                // Toggles between the two shapes. CropSaveTask later reads this shape to decide
                // whether to make the bitmap oval.
                if (this.cropView.getCropShape() == CropImageView.CropShape.OVAL) {
                    this.cropView.setCropShape(CropImageView.CropShape.RECTANGLE);
                    return;
                } else {
                    this.cropView.setCropShape(CropImageView.CropShape.OVAL);
                    return;
                }
            default:
                return;
        }
    }

    public void onResume() {
        super.onResume();
        // onResume can run before LoadBitmapTask has set bitmap, so a null bitmap is skipped
        // rather than shown.
        if (this.bitmap != null && this.cropView != null) {
            this.cropView.setImageBitmap(this.bitmap);
        }
    }

    public void onPause() {
        // The image is removed from the view on pause. onResume puts it back from the bitmap
        // field, including any rotations or flips.
        this.cropView.setImageBitmap(null);
        super.onPause();
    }

    /**
     * No picture (still loading, or it failed to decode) gives null, here and in flipVertical and
     * rotate.
     */
    private Bitmap flipHorizontal(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.preScale(-1.0f, 1.0f);
        // Mirrors across the vertical axis. The size stays the same, for example 800x600 stays
        // 800x600. Filtering is off because a mirror needs no resampling.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }

    private Bitmap flipVertical(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.preScale(1.0f, -1.0f);
        // Mirrors across the horizontal axis in the same way, with the size unchanged.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }

    private Bitmap rotate(Bitmap bitmap, float degree) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // createBitmap applies the matrix and sizes the result to its bounds, so a 90 or -90
        // degree turn of 800x600 gives 600x800. Filtering is on here.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private void closeFragment() {
        // Removes this fragment with the slide-down animation only when a fragment tagged
        // "crop_import" is present. Otherwise nothing happens.
        if (this.activity.getSupportFragmentManager().findFragmentByTag("crop_import") != null) {
            this.activity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.in_from_bottom, R.anim.out_to_bottom).remove(this).commit();
        }
    }
}
