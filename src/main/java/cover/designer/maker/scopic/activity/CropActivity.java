/*
 * Lets the user crop a picture handed over by intent and passes the result on to MainActivity.
 * onCreate builds the views and starts LoadBitmapTask, which decodes the picture named by the
 * "path" extra into the shared bitmap field and then shows it in the crop view; it reads from
 * assets when "assets" is true. Rotate and flip buttons replace that field with a transformed copy
 * and show it again. The ratio buttons switch the crop view between a fixed 851:315 ratio, five
 * preset ratios and free cropping. OK starts an asynchronous crop whose result arrives in
 * onCropImageComplete, and CropTask then writes it as JPEG to a fixed file in app storage and
 * opens MainActivity with that file's path before finishing.
 */
package cover.designer.maker.scopic.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.theartofdev.edmodo.cropper.CropImageView;

import cover.designer.maker.scopic.R;
import cover.designer.maker.scopic.view.Utils;

import java.io.File;

/**
 * Acts as its own click listener for the toolbar and ratio menu and as the crop view's completion
 * listener, so both the editing flow and the save flow meet in this instance.
 */
public class CropActivity extends AppCompatActivity implements OnClickListener, CropImageView.OnCropImageCompleteListener {
    private CropImageView cropView;

    private ImageView okButton;

    private View presetRatioLayout;

    private LinearLayout ratioLayout;

    private TextView ratioButton;

    private TextView coverRatioButton;

    private TextView presetRatioButton;

    private FrameLayout loadingLayout;

    /**
     * The picture currently shown. LoadBitmapTask writes it on a background thread, and each
     * rotate or flip replaces it. It is null until loading finishes or when decoding gives
     * nothing.
     */
    private Bitmap bitmap;

    /**
     * Set once in onCreate; every successful crop overwrites this file, and its path is what
     * MainActivity receives.
     */
    private File tempFile;

    /**
     * Shared by the five preset ratio buttons; it is built in the constructor and attached in
     * initViews.
     */
    private OnClickListener ratioClickListener;

    /**
     * The preset buttons, which the shared listener walks so that only the tapped one is
     * highlighted.
     */
    private TextView[] ratioButtons;

    private TextView freeRatioButton;

    /**
     * Saves a finished crop off the main thread and then moves on to MainActivity. OK stays
     * unclickable from onPreExecute until onPostExecute, so it can't be tapped again during the
     * save.
     */
    private class CropTask extends AsyncTask<CropImageView.CropResult, Void, Void> {
        private CropTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CropActivity.this.okButton.setClickable(false);
        }

        @Override
        protected Void doInBackground(CropImageView.CropResult... cropResults) {
            // Only the first result is used; its bitmap holds the cropped pixels that are written
            // to tempFile.
            Utils.saveJpg(CropActivity.this.tempFile.getAbsolutePath(), cropResults[0].getBitmap());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (CropActivity.this.loadingLayout != null) {
                // cropImage showed this layout before the crop started.
                CropActivity.this.loadingLayout.setVisibility(View.GONE);
            }
            CropActivity.this.okButton.setClickable(true);
            // The output path goes out under "path", the same extra name this activity reads for
            // its input.
            Intent intent = new Intent(CropActivity.this, MainActivity.class);
            intent.putExtra("path", CropActivity.this.tempFile.getAbsolutePath());
            CropActivity.this.startActivity(intent);
            CropActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            // finish removes the crop screen, so going back from MainActivity does not return
            // here.
            CropActivity.this.finish();
        }
    }

    /**
     * Decodes the picture off the main thread. The crop view receives it, and the loading layout
     * is hidden, only in onPostExecute on the main thread.
     */
    private class LoadBitmapTask extends AsyncTask<Void, Void, Void> {
        private LoadBitmapTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            CropActivity.this.loadBitmap();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (CropActivity.this.loadingLayout != null) {
                CropActivity.this.loadingLayout.setVisibility(View.GONE);
            }
            // Reads the bitmap field that doInBackground set, which AsyncTask runs to completion
            // before this callback.
            CropActivity.this.cropView.setImageBitmap(CropActivity.this.bitmap);
        }
    }

    public CropActivity() {
        this.ratioClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Highlights the tapped button and resets the other four to the plain background.
                for (TextView btn : CropActivity.this.ratioButtons) {
                    if (btn.getId() == v.getId()) {
                        btn.setBackgroundResource(R.color.color_action_clicked);
                    } else {
                        btn.setBackgroundResource(R.drawable.bg_clicked);
                    }
                }
                // Every preset is a fixed ratio, so fixing is switched on before the ratio is set.
                // For example, btnRatio169 gives width:height 16:9, so a frame 1600 pixels wide is
                // 900 tall.
                CropActivity.this.cropView.setFixedAspectRatio(true);
                switch (v.getId()) {
                    case R.id.btnRatio34:
                        CropActivity.this.cropView.setAspectRatio(3, 4);
                        break;
                    case R.id.btnRatio43:
                        CropActivity.this.cropView.setAspectRatio(4, 3);
                        break;
                    case R.id.btnRatio916:
                        CropActivity.this.cropView.setAspectRatio(9, 16);
                        break;
                    case R.id.btnRatio169:
                        CropActivity.this.cropView.setAspectRatio(16, 9);
                        break;
                    case R.id.btnRatio11:
                        CropActivity.this.cropView.setAspectRatio(1, 1);
                        break;
                }
                // Both menus close after a choice; each hide call does nothing if its layout is
                // already hidden.
                CropActivity.this.hidePresetRatio();
                CropActivity.this.hideRatioLayout();
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        // The file name is the same every time, so each crop replaces the previous output.
        this.tempFile = new File(getFilesDir(), "temp_photo_2.jpg");
        initViews();
    }

    private void initViews() {
        if (StartActivity.smallScreen) {
            Utils.hideSystemUi(this);
        }
        this.loadingLayout = findViewById(R.id.layout_loading);
        ImageView imgvLoading = findViewById(R.id.imgvLoading);
        imgvLoading.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_rotate_loading));
        findViewById(R.id.btnBack).setOnClickListener(this);
        this.okButton = findViewById(R.id.btnOK);
        this.okButton.setOnClickListener(this);
        findViewById(R.id.btnRotateLeft).setOnClickListener(this);
        findViewById(R.id.btnRotateRight).setOnClickListener(this);
        findViewById(R.id.btnFlipH).setOnClickListener(this);
        findViewById(R.id.btnFlipV).setOnClickListener(this);
        this.cropView = findViewById(R.id.imgvCrop);
        this.cropView.setFixedAspectRatio(true);
        // Cover aspect ratio
        this.cropView.setAspectRatio(851, 315);
        this.cropView.setOnCropImageCompleteListener(this);
        // The load starts before the remaining views are looked up. Its onPostExecute runs on the
        // main thread, so it can only run after initViews has returned.
        new LoadBitmapTask().execute(new Void[0]);
        this.ratioLayout = findViewById(R.id.layoutRatio);
        this.ratioButton = findViewById(R.id.btnRatio);
        this.ratioButton.setOnClickListener(this);
        this.coverRatioButton = findViewById(R.id.btnCoverRatio);
        this.coverRatioButton.setOnClickListener(this);
        this.freeRatioButton = findViewById(R.id.btnFreeRatio);
        this.freeRatioButton.setOnClickListener(this);
        this.presetRatioButton = findViewById(R.id.btnPresetRatio);
        this.presetRatioButton.setOnClickListener(this);
        this.presetRatioLayout = findViewById(R.id.layoutPresetRatio);
        this.ratioButtons = new TextView[]{findViewById(R.id.btnRatio11), findViewById(R.id.btnRatio43), findViewById(R.id.btnRatio34), findViewById(R.id.btnRatio169), findViewById(R.id.btnRatio916)};
        for (TextView btn : this.ratioButtons) {
            btn.setOnClickListener(this.ratioClickListener);
        }
    }

    /**
     * Runs on the background thread. With "assets" true the "path" extra is treated as an asset
     * name; otherwise it is a file path decoded through Utils.decodeSampledFile. Either way the
     * result lands in bitmap.
     */
    private void loadBitmap() {
        if (getIntent() != null) {
            String imagePath = getIntent().getStringExtra("path");
            if (getIntent().getBooleanExtra("assets", false)) {
                this.bitmap = Utils.decodeAsset(getAssets(), imagePath);
            } else {
                this.bitmap = Utils.decodeSampledFile(new File(imagePath));
            }
        }
    }

    /**
     * CropImageView calls this once getCroppedImageAsync has finished.
     */
    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        handleCropResult(result);
    }

    private void handleCropResult(CropImageView.CropResult result) {
        // Only a null getError() leads to saving; otherwise the loading layout cropImage showed is
        // hidden, the value goes to the log and a long toast, and nothing is written.
        if (result.getError() == null) {
            new CropTask().execute(new CropImageView.CropResult[]{result});
            return;
        }
        this.loadingLayout.setVisibility(View.GONE);
        Log.e("AIC", "Failed to crop image", result.getError());
        Toast.makeText(this, "Image crop failed: " + result.getError().getMessage(), Toast.LENGTH_LONG).show();
    }

    private void cropImage() {
        // CropTask hides it again when the save finishes.
        this.loadingLayout.setVisibility(View.VISIBLE);
        // The result comes back through onCropImageComplete, which initViews registered.
        this.cropView.getCroppedImageAsync();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnRatio:
                // The first tap slides the ratio menu in from the bottom and highlights btnRatio.
                // A tap while the menu is open closes the preset submenu and the menu.
                if (!Utils.isVisible(this.ratioLayout)) {
                    Animation animIn = AnimationUtils.loadAnimation(this, R.anim.in_from_bottom);
                    this.ratioLayout.setVisibility(View.VISIBLE);
                    this.ratioLayout.startAnimation(animIn);
                    this.ratioButton.setBackgroundResource(R.color.color_action_clicked);
                    return;
                }
                hidePresetRatio();
                hideRatioLayout();
                return;
            case R.id.btnPresetRatio:
                // Preset takes the highlight from cover and free, even when this tap closes its
                // submenu; repeated taps toggle the submenu.
                this.coverRatioButton.setBackgroundResource(R.drawable.bg_clicked);
                this.freeRatioButton.setBackgroundResource(R.drawable.bg_clicked);
                this.presetRatioButton.setBackgroundResource(R.color.color_action_clicked);
                if (Utils.isVisible(this.presetRatioLayout)) {
                    hidePresetRatio();
                    return;
                }
                this.presetRatioLayout.setVisibility(View.VISIBLE);
                this.presetRatioLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_right));
                return;
            case R.id.btnCoverRatio:
                // Restores the same 851:315 ratio that initViews set.
                this.cropView.setFixedAspectRatio(true);
                this.cropView.setAspectRatio(851, 315);
                hideRatioLayout();
                this.coverRatioButton.setBackgroundResource(R.color.color_action_clicked);
                this.freeRatioButton.setBackgroundResource(R.drawable.bg_clicked);
                this.presetRatioButton.setBackgroundResource(R.drawable.bg_clicked);
                return;
            case R.id.btnFreeRatio:
                // With the ratio unfixed, the crop window can be dragged to any shape.
                this.cropView.setFixedAspectRatio(false);
                hideRatioLayout();
                this.coverRatioButton.setBackgroundResource(R.drawable.bg_clicked);
                this.freeRatioButton.setBackgroundResource(R.color.color_action_clicked);
                this.presetRatioButton.setBackgroundResource(R.drawable.bg_clicked);
                return;
            case R.id.btnOK:
                cropImage();
                return;
            case R.id.btnRotateLeft:
                // Each rotation replaces the stored bitmap, so turns add up: two left taps give
                // 180 degrees.
                this.bitmap = rotate(this.bitmap, -90.0f);
                this.cropView.setImageBitmap(this.bitmap);
                return;
            case R.id.btnRotateRight:
                this.bitmap = rotate(this.bitmap, 90.0f);
                this.cropView.setImageBitmap(this.bitmap);
                return;
            case R.id.btnFlipH:
                // Flips also replace the stored bitmap, so a second horizontal flip restores the
                // original orientation.
                this.bitmap = flipHorizontal(this.bitmap);
                this.cropView.setImageBitmap(this.bitmap);
                return;
            case R.id.btnFlipV:
                this.bitmap = flipVertical(this.bitmap);
                this.cropView.setImageBitmap(this.bitmap);
                return;
            case R.id.btnBack:
                exitScreen();
                return;
            default:
                return;
        }
    }

    /**
     * Resets btnRatio's highlight in the same way that hideRatioLayout does.
     */
    private void hidePresetRatio() {
        if (Utils.isVisible(this.presetRatioLayout)) {
            Animation slideOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
            this.presetRatioLayout.setVisibility(View.GONE);
            this.presetRatioLayout.startAnimation(slideOut);
            this.ratioButton.setBackgroundResource(R.drawable.bg_clicked);
        }
    }

    private void hideRatioLayout() {
        if (Utils.isVisible(this.ratioLayout)) {
            Animation slideOut = AnimationUtils.loadAnimation(this, R.anim.out_to_bottom);
            this.ratioLayout.setVisibility(View.GONE);
            this.ratioLayout.startAnimation(slideOut);
            this.ratioButton.setBackgroundResource(R.drawable.bg_clicked);
        }
    }

    /**
     * Mirrors across the vertical axis, so the size is unchanged (800x600 stays 800x600) and
     * filtering is not needed for a pure mirror. No picture (still loading, or it failed to decode)
     * gives null, here and in flipVertical and rotate.
     */
    private Bitmap flipHorizontal(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.preScale(-1.0f, 1.0f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }

    /**
     * Mirrors top to bottom. As with flipHorizontal, the size is unchanged and no filtering is
     * used.
     */
    private Bitmap flipVertical(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.preScale(1.0f, -1.0f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }

    /**
     * createBitmap sizes the result to the rotated bounds, so a turn of 90 or -90 degrees makes an
     * 800x600 picture 600x800. Unlike the flips, filtering is requested here.
     */
    private Bitmap rotate(Bitmap source, float angle) {
        if (source == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Puts the picture back after onPause cleared it from the view. This is skipped while
        // loading hasn't finished, because bitmap is still null then.
        if (this.bitmap != null && this.cropView != null) {
            this.cropView.setImageBitmap(this.bitmap);
        }
    }

    @Override
    protected void onPause() {
        // Detaches the picture from the view while paused; the field keeps it so onResume can put
        // it back.
        this.cropView.setImageBitmap(null);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        exitScreen();
    }

    /**
     * Leaves without saving. Both btnBack and the back key end here, and the slide runs opposite
     * to the transition used when entering MainActivity.
     */
    private void exitScreen() {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
