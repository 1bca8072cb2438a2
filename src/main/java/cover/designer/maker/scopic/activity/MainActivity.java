/*
 * Runs the cover editor: a background bitmap is fitted into previewLayout, and text, sticker and
 * imported-image layers are added to it as child views that an EditViewController, created in
 * initPreview, tracks for selection, stacking order and per-kind counts. Bottom panels are
 * fragments added once under a tag and later shown or hidden in the controller area. The preview
 * image shows the background, an effect result or a filter overlay, chosen from the shared filter
 * and effect fields. SaveImageTask and SaveDraftTask capture the preview on the main thread, write
 * files in the background, then leave through the ad or gallery path, while LoadDraftTask rebuilds
 * a saved draft from its config.json.
 */
package cover.designer.maker.scopic.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import cover.designer.maker.scopic.R;
import cover.designer.maker.scopic.clayout.ExportLayout;
import cover.designer.maker.scopic.customview.AskActionDialog;
import cover.designer.maker.scopic.customview.BackWarningDialog;
import cover.designer.maker.scopic.customview.DraggableTextView;
import cover.designer.maker.scopic.customview.EditableTextView;
import cover.designer.maker.scopic.customview.NameDialog;
import cover.designer.maker.scopic.customview.SaveOptionsDialog;
import cover.designer.maker.scopic.customview.StickerColorDialog;
import cover.designer.maker.scopic.customview.StickerView;
import cover.designer.maker.scopic.layerfilter.CropFragment;
import cover.designer.maker.scopic.layerfilter.EditTextFragment;
import cover.designer.maker.scopic.layerfilter.EffectFragment;
import cover.designer.maker.scopic.layerfilter.LayerFilterFragment;
import cover.designer.maker.scopic.layerfilter.StickerFragment;
import cover.designer.maker.scopic.layerfilter.TextFragment;
import cover.designer.maker.scopic.other.EditViewController;
import cover.designer.maker.scopic.other.ExportCallback;
import cover.designer.maker.scopic.other.ImageLayer;
import cover.designer.maker.scopic.other.Layer;
import cover.designer.maker.scopic.other.PrefsManager;
import cover.designer.maker.scopic.other.StickerLayer;
import cover.designer.maker.scopic.other.TextLayer;
import cover.designer.maker.scopic.task.EffectTask;
import cover.designer.maker.scopic.view.Constants;
import cover.designer.maker.scopic.view.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, EditTextFragment.EditTextCallback, DraggableTextView.TextTapListener {
    /**
     * Toggled by the lock button. When false, sticker flip and color edit do nothing, the text and
     * sticker panels are not shown, and a tap on the empty content area deselects every layer; new
     * layers are still created in that state.
     */
    public boolean editable = true;
    private ExportLayout previewLayout;
    private RelativeLayout contentLayout;
    private ImageView previewImage, switchModeButton, saveButton;
    private String savedImagePath, draftName;
    private LayerFilterFragment layerPanel;
    private StickerFragment stickerPanel;
    private TextFragment textPanel;
    private EditTextFragment editTextPanel;
    private EffectFragment effectPanel;
    private FrameLayout loadingLayout;
    // Filter and effect
    private boolean hasFilter = false;
    /**
     * filterOpacity is a percentage: applyFilter resets it to 100 when clearing, and FilterTask
     * divides it by 100 to get the overlay alpha factor. filterType picks the decode source, with
     * 66 meaning an asset path, and -1 clears the filter.
     */
    private int filterType, filterOpacity;
    /**
     * effectPath holds the effect name handed to setEffectPreview; drafts save it as effect_src,
     * and LoadDraftTask later opens it from assets as a tone-curve file.
     */
    private String filterPath, effectPath;
    /**
     * filterBitmap is the decoded overlay, kept so resetPreview can reapply it without decoding
     * again; filteredBitmap is the result FilterTask writes on a worker thread; previewBitmap is
     * the effect result, which FilterTask uses as its base whenever it is set.
     */
    private Bitmap filterBitmap, filteredBitmap, previewBitmap;
    /**
     * savingDraft tells exitAfterAd and adListener where to go after an ad: true finishes back to
     * the caller, false opens the gallery. saveDraft sets it true and the plain save sets it
     * false. hasEffect follows whether effectPath is non-null.
     */
    private boolean savingDraft = false, hasEffect = false;

    /**
     * Size of the fitted preview in pixels, computed by initPreview and zero before it runs; new
     * layer views receive these values times defaultScale as their parent size.
     */
    private int contentWidth, contentHeight;

    // Background
    private Bitmap backgroundBitmap;

    // Picked image -> crop
    private File tempImageFile;
    /**
     * Draft folder of the current save, set by saveDraft on the main thread and read by
     * SaveDraftTask's background work for every file it writes.
     */
    private String draftPath;
    /**
     * Source file of the background: the launching intent's path for a new cover, or
     * background_source when a draft loads.
     */
    private String backgroundPath;
    /**
     * One Animation instance is started on each newly created or duplicated text and sticker view;
     * restored draft layers and imported images are added without it.
     */
    private Animation popEnterAnim;
    /**
     * Created only in initPreview, so it stays null until the background has been decoded and laid
     * out; several callers check for null before using it, and each call to initPreview replaces
     * it with a new controller.
     */
    private EditViewController viewController;
    /**
     * Factor applied to contentWidth and contentHeight when sizing layer views and passed to
     * previewLayout.setScale; with a 540 by 960 preview a new layer gets a 1080 by 1920 parent
     * size.
     */
    private final float defaultScale = 2f;
    /**
     * Non-null while a save is running, so a second tap on save starts no second task;
     * SaveImageTask.onPostExecute clears it on both the failure and the success path.
     */
    private SaveImageTask saveTask;
    private InterstitialAd interstitialAd;
    /**
     * Queried through isAllPurchased before any ad is loaded or shown.
     */
    private PrefsManager billingHelper;
    /**
     * Callbacks from StickerView buttons; each acts on the sticker the controller currently holds.
     */
    private StickerView.OperationListener stickerOperationListener = new StickerView.OperationListener() {
        @Override
        public void onFlip() {
            // Both the plain and the tinted bitmap are flipped so the color layer keeps matching
            // the shape, and the flip flag is toggled to match the new orientation.
            if (editable) {
                StickerView stickerView = (StickerView) viewController.getActiveView();
                stickerView.setBitmaps(Utils.flipHorizontal(stickerView.getBitmap()), Utils.flipHorizontal(stickerView.getColorBitmap()));
                stickerView.setFlipHorizontal(!stickerView.isFlipHorizontal());
            }
        }

        @Override
        public void onBringToFront() {
            // Both calls are needed: bringToFront reorders the preview's children for drawing, and
            // moveViewToFront hands the same view to the controller, whose getViewOrder list
            // SaveDraftTask walks when writing layers.
            viewController.getStickerView().bringToFront();
            viewController.moveViewToFront(viewController.getStickerView());
            Utils.showToast(MainActivity.this, "View is on top!");
        }

        @Override
        public void onEditColor() {
            if (editable) {
                StickerColorDialog dialog = new StickerColorDialog(MainActivity.this, viewController.getStickerView());
                dialog.show();
                // The listener is set after show; each color change rebuilds the color bitmap from
                // the sticker's base bitmap with the chosen factors, so successive changes replace
                // the tint instead of stacking on top of it.
                dialog.setColorListener((float r, float g, float b, float a) -> viewController.getStickerView().setColorBitmap(Utils.applyColorMatrix(viewController.getStickerView().getBitmap(), r, g, b, a)));
            }
        }

        @Override
        public void onChanged(StickerView stickerView) {

        }
    };
    /**
     * Callbacks for imported-image layers, which are EditableTextView instances; they act on the
     * controller's current image view.
     */
    private EditableTextView.OperationListener textOperationListener = new EditableTextView.OperationListener() {
        @Override
        public void onDeselect() {
            if (viewController != null) {
                viewController.deselectAll();
            }
        }

        @Override
        public void onBringToFront() {
            viewController.getImageView().bringToFront();
            viewController.moveViewToFront(viewController.getImageView());
            Utils.showToast(MainActivity.this, "View is on top!");
        }

        @Override
        public void onRemove() {
            // Removal waits for a confirmation dialog; "No" has no listener and only closes it.
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle("Confirm");
            builder.setMessage("Do you want to remove this image?");
            builder.setNegativeButton("No", null);
            builder.setPositiveButton("Yes", (dialogInterface, i) -> {
                if (viewController != null) {
                    viewController.removeImageView();
                }
            });
            builder.show();
        }

        @Override
        public void onChanged(EditableTextView editableTextView) {

        }
    };
    /**
     * Runs when an interstitial shown by exitAfterAd closes and takes the same exit that
     * exitAfterAd takes when no ad is ready.
     */
    private AdListener adListener = new AdListener() {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
            if (savingDraft) {
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            } else {
                goToGallery();
            }
        }
    };
    /**
     * Receives EffectTask progress: the loading overlay covers the run, and a finished bitmap
     * becomes the effect preview through setEffectPreview.
     */
    private ExportCallback effectTaskListener = new ExportCallback() {
        @Override
        public void onStart() {
            showLoading();
        }

        @Override
        public void onSaved(Bitmap bitmap, String effect) {
            setEffectPreview(bitmap, effect);
            hideLoading();
        }

        @Override
        public void onFailed() {
            hideLoading();
            Toast.makeText(MainActivity.this, "Failed!", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Two entry modes come from the intent: with the "continue" extra, "path" names a draft config
     * and "name" the draft's name; otherwise "path" is an image file used as the new background.
     * If that image fails to decode, no preview is fitted and viewController stays null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        billingHelper = PrefsManager.getInstance(this);
        bindViews();
        if (getIntent() != null) {
            if (getIntent().getBooleanExtra("continue", false)) {
                // Continue drawing
                String configPath = getIntent().getStringExtra("path");
                draftName = getIntent().getStringExtra("name");
                // Posting delays the load until contentLayout has been laid out, since
                // LoadDraftTask.onPostExecute calls initPreview, which reads the container's width
                // and height.
                contentLayout.post(() -> {
                    new LoadDraftTask().execute(configPath);
                });
            } else {
                // New background
                backgroundPath = getIntent().getStringExtra("path");
                backgroundBitmap = BitmapFactory.decodeFile(backgroundPath);
                if (backgroundBitmap != null) {
                    scheduleContentFit();
                }
            }
        }
    }

    /**
     * Finds the views, wires every button to onClick, creates the panel fragments once for the
     * life of the activity and prepares the interstitial.
     */
    private void bindViews() {
        if (StartActivity.smallScreen) {
            Utils.hideSystemUi(this);
        }
        loadingLayout = findViewById(R.id.layout_loading);
        ImageView imgvLoading = findViewById(R.id.imgvLoading);
        imgvLoading.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_rotate_loading));
        // The loading overlay starts hidden but keeps its spinning animation; showLoading makes it
        // visible and hideLoading sets it to GONE.
        loadingLayout.setVisibility(View.INVISIBLE);

        textPanel = new TextFragment();
        layerPanel = new LayerFilterFragment();
        stickerPanel = new StickerFragment();
        effectPanel = new EffectFragment();
        editTextPanel = new EditTextFragment();
        editTextPanel.setCallback(this);

        popEnterAnim = AnimationUtils.loadAnimation(this, R.anim.pop_enter);

        ImageView backButton = findViewById(R.id.btnBack);
        backButton.setOnClickListener(this);

        saveButton = findViewById(R.id.btnSave);
        saveButton.setOnClickListener(this);

        TextView addTextButton = findViewById(R.id.btnActionText);
        addTextButton.setOnClickListener(this);

        TextView addStickerButton = findViewById(R.id.btnActionSticker);
        addStickerButton.setOnClickListener(this);

        TextView effectButton = findViewById(R.id.btnActionLayer);
        effectButton.setOnClickListener(this);

        TextView filterButton = findViewById(R.id.btnActionEffect);
        filterButton.setOnClickListener(this);

        TextView importButton = findViewById(R.id.btnActionImport);
        importButton.setOnClickListener(this);

        switchModeButton = findViewById(R.id.btnSwitchMode);
        switchModeButton.setOnClickListener(this);

        previewLayout = findViewById(R.id.layoutPreview);
        previewImage = findViewById(R.id.imgvPreview);

        contentLayout = findViewById(R.id.rlContentEdit);
        contentLayout.setOnClickListener(this);

        // Controller area is twice the height of the navigation bar
        ViewGroup navBar = findViewById(R.id.navBar);
        FrameLayout controllerLayout = findViewById(R.id.layoutForController);
        // The navigation bar's height is known only after layout, so the controller area is sized
        // in a posted runnable; for a 90 pixel bar it becomes 180 pixels, and layerPanel receives
        // the same value as its "height" argument.
        navBar.post(() -> {
            int controllerHeight = navBar.getHeight() * 2;
            controllerLayout.getLayoutParams().height = controllerHeight;
            Bundle bundle = new Bundle();
            bundle.putInt("height", controllerHeight);
            layerPanel.setArguments(bundle);
        });

        // A single fixed file receives every imported image, so each pick overwrites the previous
        // copy before the crop screen opens.
        tempImageFile = new File(getFilesDir(), "temp_image.png");
        // The ad is only created here; onResume decides whether to load it and exitAfterAd shows
        // it.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitialAd.setAdListener(adListener);
    }

    /**
     * Posting defers the fit until contentLayout has a measured size; run directly from onCreate,
     * getWidth and getHeight would still return zero.
     */
    private void scheduleContentFit() {
        contentLayout.post(() -> initPreview(contentLayout));
    }

    /**
     * Fits the background into the container keeping its aspect ratio: the longer side fills its
     * dimension first, and if the other side then overflows, that side is pinned instead. A 2000
     * by 1900 image in a 1080 by 900 container gives 1080 by 1026, too tall, so it becomes 947 by
     * 900. Integer division truncates each result. It needs backgroundBitmap set and the container
     * laid out.
     */
    private void initPreview(final View container) {
        int containerWidth = container.getWidth();
        int containerHeight = container.getHeight();
        int drawableWidth = backgroundBitmap.getWidth();
        int drawableHeight = backgroundBitmap.getHeight();
        if (drawableWidth >= drawableHeight) {
            contentWidth = containerWidth;
            contentHeight = containerWidth * drawableHeight / drawableWidth;
            if (contentHeight > containerHeight) {
                contentHeight = containerHeight;
                contentWidth = containerHeight * drawableWidth / drawableHeight;
            }
        } else {
            contentHeight = containerHeight;
            contentWidth = containerHeight * drawableWidth / drawableHeight;
            if (contentWidth > containerWidth) {
                contentWidth = containerWidth;
                contentHeight = containerWidth * drawableHeight / drawableWidth;
            }
        }

        // previewLayout takes the fitted size, and a new EditViewController replaces any earlier
        // one before the ratio and scale are applied.
        RelativeLayout.LayoutParams previewParams = (RelativeLayout.LayoutParams) previewLayout.getLayoutParams();
        previewParams.width = contentWidth;
        previewParams.height = contentHeight;
        previewImage.setImageBitmap(backgroundBitmap);
        viewController = new EditViewController(this, previewLayout, null);
        previewLayout.setLayoutRatio((float) contentWidth / (float) contentHeight);
        previewLayout.setScale(defaultScale);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * On small screens the system UI is hidden again on each resume, as in bindViews.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (StartActivity.smallScreen) {
            Utils.hideSystemUi(this);
        }
        // An interstitial is requested only when ads are enabled, not everything is purchased, the
        // "disable" preference is true, and interstitialAd.isLoading() and isLoaded() are both
        // false.
        if (StartActivity.adsEnabled && !billingHelper.isAllPurchased()) {
            if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("disable", false)) {
                if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    interstitialAd.loadAd(adRequest);
                }
            }
        }
    }

    /**
     * Every click, whatever view it came from, ends by hiding the system UI again on small
     * screens.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSave:
                saveImage();
                break;
            case R.id.btnBack:
                confirmExit();
                break;
            case R.id.btnSwitchMode:
                // The icon shows the new state: unlock while layers are editable, lock otherwise.
                editable = !editable;
                if (editable) {
                    switchModeButton.setImageResource(R.drawable.ic_unlock);
                } else {
                    switchModeButton.setImageResource(R.drawable.ic_lock);
                }
                break;
            case R.id.btnActionText:
                showTextPanel(true);
                break;
            case R.id.btnActionSticker:
                showStickerPanel(true);
                break;
            case R.id.btnActionLayer:
                showLayerPanel();
                break;
            case R.id.btnActionEffect:
                showEffectPanel();
                break;
            case R.id.btnActionImport:
                pickImage();
                break;
            case R.id.rlContentEdit:
                // A tap on the empty content area clears the selection only in locked mode.
                if (viewController != null && !editable) {
                    viewController.deselectAll();
                }
                break;
            default:
                break;
        }
        if (StartActivity.smallScreen) {
            Utils.hideSystemUi(this);
        }
    }

    /**
     * 800 is the text panel's code in hidePanelsExcept, so every other panel is hidden first. With
     * create true a new text layer is added, selected and counted; with false the panel just opens
     * on the current text. The panel is bound to the controller in both cases, even when no view
     * was created.
     */
    public void showTextPanel(boolean create) {
        hidePanelsExcept(800);
        // textCount counts text views. The check runs before the increment, so a count of 40 still
        // lets one more through and 41 is refused.
        if (create && viewController != null
                && viewController.textCount <= 40) {
            viewController.deselectAll();
            DraggableTextView textView = new DraggableTextView(this);
            textView.setParentSize((int) (contentWidth * defaultScale), (int) (contentHeight * defaultScale));
            textView.setListener(this);
            textView.setActivity(this);
            previewLayout.addView(textView);
            textView.startAnimation(popEnterAnim);
            textView.setSubViewController(viewController);
            // 300 is the type code for text, the value LoadDraftTask dispatches restored text
            // layers on.
            textView.setType(300);
            // setTextView makes the new view the one the panel and onTextApplied edit;
            // addViewToOrder appends it to the order drafts are saved in.
            viewController.setTextView(textView);
            viewController.addViewToOrder(textView);
            viewController.textCount++;
        }
        textPanel.bindText(viewController);
        // In locked mode the layer is still created but no panel appears.
        if (editable) {
            // The fragment is added under its tag the first time; later it is only shown again and
            // its controls resynced to the current text.
            if (getSupportFragmentManager().findFragmentByTag("text") == null) {
                getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.in_from_bottom, R.anim.out_to_bottom).add(R.id.layoutForController, textPanel, "text").commit();
            } else {
                getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.in_from_bottom, R.anim.out_to_bottom).show(textPanel).commit();
                textPanel.syncControls();
            }
        }
    }

    /**
     * 801 is the sticker panel's code. A new sticker starts from the bundled emotion1 asset,
     * decoded scaled to the preview size at defaultScale, and counts toward stickerCount.
     */
    public void showStickerPanel(boolean create) {
        hidePanelsExcept(801);
        // stickerCount is shared by stickers, duplicated stickers and image layers. At 30 one more is
        // allowed; at 31 creation is refused.
        if (create && viewController != null
                && viewController.stickerCount <= 30) {
            viewController.deselectAll();
            StickerView stickerView = new StickerView(this);
            stickerView.setPreviewSize((int) (contentWidth * defaultScale), (int) (contentHeight * defaultScale));
            stickerView.setBitmapButtonScale(defaultScale);
            stickerView.setScaleType(ImageView.ScaleType.MATRIX);
            stickerView.setImage(Utils.loadScaledBitmap(this, "sticker/emotion1.png", true, (int) (contentWidth * defaultScale), (int) (contentHeight * defaultScale)), "sticker/emotion1.png");
            previewLayout.addView(stickerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            stickerView.startAnimation(popEnterAnim);
            stickerView.setEditor(viewController, this);
            // 200 is the sticker type code that LoadDraftTask dispatches restored stickers on.
            stickerView.setType(200);
            viewController.setStickerView(stickerView);
            viewController.addViewToOrder(stickerView);
            viewController.stickerCount++;
            stickerView.setOperationListener(stickerOperationListener);
        }
        stickerPanel.setEditor(viewController);
        if (editable) {
            if (getSupportFragmentManager().findFragmentByTag("sticker") == null) {
                getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.in_from_bottom, R.anim.out_to_bottom)
                        .add(R.id.layoutForController, stickerPanel, "sticker").commit();
            } else {
                getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.in_from_bottom, R.anim.out_to_bottom).show(stickerPanel).commit();
                stickerPanel.reset();
            }
        }
    }

    /**
     * Unlike the text and sticker panels, the layer and effect panels are shown without hiding the
     * others first; each is added under its tag once and shown again on later calls.
     */
    public void showLayerPanel() {
        if (getSupportFragmentManager().findFragmentByTag("layer_filter") == null) {
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.in_from_bottom, R.anim.out_to_bottom)
                    .add(R.id.layoutForController, layerPanel, "layer_filter").commit();
        } else {
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.in_from_bottom, R.anim.out_to_bottom).show(layerPanel).commit();
        }
    }

    private void showEffectPanel() {
        if (getSupportFragmentManager().findFragmentByTag("effect") == null) {
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.in_from_bottom, R.anim.out_to_bottom)
                    .add(R.id.layoutForController, effectPanel, "effect").commit();
        } else {
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.in_from_bottom, R.anim.out_to_bottom).show(effectPanel).commit();
        }
    }

    /**
     * 17 is the request code onActivityResult matches to copy and crop the picked image.
     */
    private void pickImage() {
        Intent getImageIntent = new Intent(Intent.ACTION_PICK);
        getImageIntent.setType("image/*");
        startActivityForResult(getImageIntent, 17);
    }

    /**
     * -1 matches none of the panel codes, so every visible panel is hidden.
     */
    public void hideAllPanels() {
        hidePanelsExcept(-1);
    }

    /**
     * Codes are 800 text, 801 sticker, 802 layer_filter and 803 effect; each panel other than the
     * one passed is hidden if it is currently visible. The "adjustment" fragment is removed, not
     * hidden, whenever the text panel is not the one kept.
     */
    public void hidePanelsExcept(int panel) {
        if (panel != 800) {
            if (getSupportFragmentManager().findFragmentByTag("text") != null && getSupportFragmentManager().findFragmentByTag("text").isVisible()) {
                getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.in_from_bottom, R.anim.out_to_bottom).hide(textPanel).commit();
            }
            if (getSupportFragmentManager().findFragmentByTag("adjustment") != null) {
                getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.in_from_bottom, R.anim.out_to_bottom).remove(getSupportFragmentManager().findFragmentByTag("adjustment")).commit();
            }
        }
        if (panel != 801
                && getSupportFragmentManager().findFragmentByTag("sticker") != null && getSupportFragmentManager().findFragmentByTag("sticker").isVisible()) {
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.in_from_bottom, R.anim.out_to_bottom).hide(stickerPanel).commit();
        }
        if (panel != 802
                && getSupportFragmentManager().findFragmentByTag("layer_filter") != null && getSupportFragmentManager().findFragmentByTag("layer_filter").isVisible()) {
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.in_from_bottom, R.anim.out_to_bottom).hide(layerPanel).commit();
        }
        if (panel != 803
                && getSupportFragmentManager().findFragmentByTag("effect") != null && getSupportFragmentManager().findFragmentByTag("effect").isVisible()) {
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.in_from_bottom, R.anim.out_to_bottom).hide(effectPanel).commit();
        }
    }

    /**
     * Offers a plain save or a draft save; the listener is attached after the dialog is shown.
     */
    private void saveImage() {
        SaveOptionsDialog dialog = new SaveOptionsDialog(this);
        dialog.show();
        dialog.setListener(new SaveOptionsDialog.SaveOptionsListener() {
            @Override
            public void onSave() {
                // From API 23 on, storage write permission is checked at run time; without it a
                // dialog points to the app settings and nothing is saved.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int result = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setTitle((CharSequence) null);
                        builder.setMessage(getString(R.string.no_permission_write_message));
                        builder.setNegativeButton(getString(R.string.cancel), null);
                        builder.setPositiveButton(getString(R.string.setting), (dialogInterface, i) -> Utils.openAppSettings(MainActivity.this));
                        builder.show();
                        return;
                    }
                }
                // Clearing savingDraft sends the exit after this save to the gallery instead of
                // finishing back to the caller.
                savingDraft = false;
                // Save to storage
                if (saveTask == null) {
                    saveTask = new SaveImageTask();
                    saveTask.execute();
                }
            }

            @Override
            public void onSaveAsDraft() {
                askDraftName(false);
            }
        });
    }

    /**
     * A null path or type -1 clears the filter, resets opacity to 100 and redraws the base: an
     * active effect is rebuilt from the background by an EffectTask, otherwise the plain
     * background is shown. Otherwise the settings are stored and FilterTask overlays the filter on
     * getCurrentBitmap. With refresh false the already decoded filterBitmap is reused, which
     * resetPreview relies on.
     */
    public void applyFilter(String filterPath, int type, int opacity, boolean refresh) {
        if (filterPath == null || type == -1) {
            hasFilter = false;
            this.filterPath = null;
            this.filterType = type;
            this.filterOpacity = 100;
            filteredBitmap = null;
            if (hasEffect) {
                EffectTask effectTask = new EffectTask(this, effectPath, backgroundBitmap);
                effectTask.setListener(effectTaskListener);
                effectTask.execute();
            } else {
                previewImage.setImageBitmap(backgroundBitmap);
            }
        } else {
            hasFilter = true;
            this.filterPath = filterPath;
            this.filterType = type;
            this.filterOpacity = opacity;
            if (refresh) {
                // Type 66 filters are decoded from the app's assets; any other type is read as a
                // file path.
                if (type == 66) {
                    filterBitmap = Utils.decodeAsset(getAssets(), filterPath);
                } else {
                    filterBitmap = BitmapFactory.decodeFile(filterPath);
                }
            }
            new FilterTask().execute();
        }
    }

    /**
     * Every result is passed to the three panels whatever its request code, before the activity
     * handles its own code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        layerPanel.onActivityResult(requestCode, resultCode, data);
        stickerPanel.onActivityResult(requestCode, resultCode, data);
        effectPanel.onActivityResult(requestCode, resultCode, data);
        // 17 is the request code pickImage uses. The picked content is copied into temp_image.png
        // in the files dir, overwriting the previous import, and the crop screen opens on that
        // copy. Any failure, including a cancelled pick with null data, ends in the empty catch
        // and nothing opens; both streams are closed either way.
        if (requestCode == 17) {
            try {
                try (InputStream inputStream = getContentResolver().openInputStream(data.getData());
                     FileOutputStream fileOutputStream = new FileOutputStream(tempImageFile)) {
                    Utils.copyStream(inputStream, fileOutputStream);
                }
                // Open crop
                openCrop(tempImageFile.getPath());
            } catch (Exception e) {
                // Ignore failed import
            }
        }
    }

    /**
     * Opens the crop screen on the copied image, over the whole activity rather than the
     * controller area. If a crop fragment is already attached under its tag, the new one is
     * dropped.
     */
    private void openCrop(String imagePath) {
        CropFragment cropFragment = new CropFragment();
        Bundle bundle = new Bundle();
        bundle.putString("path", imagePath);
        cropFragment.setArguments(bundle);
        if (getSupportFragmentManager().findFragmentByTag("crop_import") == null) {
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.in_from_bottom, R.anim.out_to_bottom)
                    .add(R.id.activity_main, cropFragment, "crop_import").commit();
        }
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * Discard finishes with RESULT_OK and a slide-out; saving a draft asks for a name and leaves
     * once the draft is written.
     */
    private void confirmExit() {
        BackWarningDialog dialog = new BackWarningDialog(this);
        dialog.show();
        dialog.setListener(new BackWarningDialog.BackWarningListener() {
            @Override
            public void onDiscard() {
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }

            @Override
            public void onSaveDraft() {
                askDraftName(true);
            }
        });
    }

    /**
     * savingDraft is set before the path is checked. The folder is created, then SaveDraftTask
     * runs with exitAfter as its only parameter.
     */
    private void saveDraft(boolean exitAfter, String path) {
        savingDraft = true;
        draftPath = path;
        if (draftPath == null || draftPath.isEmpty()) {
            Utils.showToast(MainActivity.this, "Name is empty!");
            return;
        }
        Utils.createDirectory(draftPath);
        new SaveDraftTask().execute(exitAfter);
    }

    private void askDraftName(final boolean exitAfter) {
        String initText;
        // The dialog starts with the loaded draft's name, or with the current time in milliseconds
        // for a cover that has no draft name yet.
        if (draftName == null) {
            initText = "" + System.currentTimeMillis();
        } else {
            initText = draftName;
        }
        NameDialog nameDialog = new NameDialog(this);
        nameDialog.setName(initText);
        nameDialog.show();
        nameDialog.setListener(new NameDialog.NameListener() {
            @Override
            public void onNameEntered(String name) {
                // An empty name gives an empty path, which saveDraft refuses.
                String path = name.isEmpty() ? "" : Constants.draftFolderPath + File.separator + name;

                // Ask before overwriting an existing draft
                draftName = name;
                // Asks when the folder exists or when the name is "draft in old version";
                // draftName already holds the entered name, so declining still changes the name
                // offered next time.
                if (Utils.fileExists(path) || (draftName != null && draftName.equals("draft in old version"))) {
                    AskActionDialog dialog = new AskActionDialog(MainActivity.this);
                    dialog.setMessage("A draft with this name exists. Overwrite it?");
                    // Confirming reuses the same folder; SaveDraftTask removes its old png and jpg
                    // files before writing.
                    dialog.setListener(() -> saveDraft(exitAfter, path));
                    dialog.show();
                } else {
                    saveDraft(exitAfter, path);
                }
            }
        });
    }

    /**
     * Called from a text view tap; the edit panel sits over the whole activity, and save stays
     * unclickable until onTextApplied or onCancelEdit turns it back on.
     */
    @Override
    public void showEditTextPanel(MotionEvent motionEvent) {
        editTextPanel.setTextHolder(viewController);
        if (getSupportFragmentManager().findFragmentByTag("edit_text") == null) {
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.in_from_bottom, R.anim.out_to_bottom)
                    .add(R.id.activity_main, editTextPanel, "edit_text").commit();
        } else {
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.in_from_bottom, R.anim.out_to_bottom)
                    .show(editTextPanel).commit();
        }
        saveButton.setClickable(false);
    }

    @Override
    public void onTextApplied(String rawText) {
        saveButton.setClickable(true);
        // The text goes to the controller's current text view.
        viewController.getTextView().setText(rawText);
    }

    @Override
    public void onCancelEdit() {
        saveButton.setClickable(true);
    }

    /**
     * Copies the current text view's text, color, font, case, gravity, style flags, shadow,
     * rotation, scale, opacity and position into a new view on top, which becomes current. The
     * limit works as in showTextPanel; with no current text nothing happens and no toast appears.
     */
    public void duplicateTextView() {
        if (viewController != null && viewController.textCount <= 40) {
            if (viewController.getTextView() != null) {
                viewController.deselectAll();
                DraggableTextView primaryTextView = viewController.getTextView();
                DraggableTextView newTextView = new DraggableTextView(MainActivity.this);
                newTextView.setParentSize((int) (contentWidth * defaultScale), (int) (contentHeight * defaultScale));
                newTextView.setActivity(MainActivity.this);
                newTextView.setListener(MainActivity.this);
                // setup takes its arguments in this order; LoadDraftTask passes the saved values
                // to it in the same positions.
                newTextView.setup(MainActivity.this, primaryTextView.getText(), primaryTextView.getTextColor(), primaryTextView.getKeyOfFont(),
                        primaryTextView.getFontPath(), primaryTextView.getTextCase(), primaryTextView.getCurrentGravity(),
                        primaryTextView.isBold(), primaryTextView.isItalic(), primaryTextView.isUnderline(),
                        primaryTextView.getShadowColor(), primaryTextView.getShadowRadius(),
                        primaryTextView.getShadowX(), primaryTextView.getShadowY(),
                        (int) primaryTextView.getRotationDegrees(),
                        primaryTextView.getScale(), primaryTextView.getOpacity(),
                        primaryTextView.getMyLeft(), primaryTextView.getMyTop(),
                        primaryTextView.getPosX(), primaryTextView.getPosY(),
                        primaryTextView.getOldW(), primaryTextView.getOldH());
                previewLayout.addView(newTextView);
                newTextView.startAnimation(popEnterAnim);
                // belongTo is copied separately, after the view has been added to the preview.
                newTextView.setBelongTo(primaryTextView.getBelongTo());
                newTextView.setSubViewController(viewController);
                newTextView.setType(300);
                viewController.addViewToOrder(newTextView);
                viewController.setTextView(newTextView);
                viewController.textCount++;
            }
        } else {
            Utils.showToast(MainActivity.this, "Too much text!");
        }
    }

    /**
     * Copies the current sticker's bitmap, path, matrix, color factors, asset flag and color
     * bitmap into a new StickerView on top, which becomes current and counts toward stickerCount.
     */
    public void duplicateStickerView() {
        if (viewController != null && viewController.stickerCount <= 30) {
            StickerView primaryStickerView = viewController.getStickerView();
            viewController.deselectAll();
            StickerView stickerView = new StickerView(MainActivity.this);
            stickerView.setPreviewSize((int) (contentWidth * defaultScale), (int) (contentHeight * defaultScale));
            stickerView.setBitmapButtonScale(defaultScale);
            stickerView.setScaleType(ImageView.ScaleType.MATRIX);
            // The copy starts from the original's matrix values, so it takes the same transform
            // until moved.
            stickerView.restoreImage(primaryStickerView.getBitmap(), primaryStickerView.getPath(), primaryStickerView.getMatrixValues());
            previewLayout.addView(stickerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            stickerView.startAnimation(popEnterAnim);
            stickerView.setEditor(viewController, MainActivity.this);
            stickerView.setType(200);
            stickerView.setRed(primaryStickerView.getRed());
            stickerView.setGreen(primaryStickerView.getGreen());
            stickerView.setBlue(primaryStickerView.getBlue());
            stickerView.setMyAlpha(primaryStickerView.getMyAlpha());
            stickerView.setAssets(primaryStickerView.isAssets());
            viewController.setStickerView(stickerView);
            viewController.addViewToOrder(stickerView);
            viewController.stickerCount++;
            stickerView.setColorBitmap(primaryStickerView.getColorBitmap());
            stickerView.setOperationListener(stickerOperationListener);
        } else {
            Utils.showToast(MainActivity.this, "Too much view!");
        }
    }

    /**
     * Adds an image file as an EditableTextView layer of type 100, decoded scaled to the preview
     * size at defaultScale. It shares stickerCount's limit with stickers and, unlike them, starts
     * without the pop animation. viewController must already exist.
     */
    public void addImageLayer(final String filePath) {
        if (viewController.stickerCount <= 30) {
            viewController.deselectAll();
            EditableTextView editableTextView = new EditableTextView(MainActivity.this);
            editableTextView.setPreviewSize((int) (contentWidth * defaultScale), (int) (contentHeight * defaultScale));
            editableTextView.setBitmapButtonScale(defaultScale);
            editableTextView.setScaleType(ImageView.ScaleType.MATRIX);
            editableTextView.setImage(Utils.decodeScaledFile(filePath, (int) (contentWidth * defaultScale), (int) (contentHeight * defaultScale)), filePath);
            previewLayout.addView(editableTextView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            editableTextView.setEditor(viewController, MainActivity.this);
            editableTextView.setType(100);
            viewController.setImageView(editableTextView);
            viewController.addViewToOrder(editableTextView);
            viewController.stickerCount++;
            editableTextView.setOperationListener(textOperationListener);
        } else {
            Utils.showToast(MainActivity.this, "Too much!");
        }
    }

    public int getContentWidth() {
        return contentWidth;
    }

    public int getContentHeight() {
        return contentHeight;
    }

    /**
     * Returns a 200 pixel wide copy with the height kept in proportion, from the filtered image if
     * there is one, otherwise from the background, or null with neither; a 1000 by 1500 image
     * gives 200 by 300. The effect preview is not used.
     */
    public Bitmap getThumbnailBitmap() {
        if (filteredBitmap != null) {
            return Bitmap.createScaledBitmap(filteredBitmap, 200, 200 * filteredBitmap.getHeight() / filteredBitmap.getWidth(), false);
        } else if (backgroundBitmap != null) {
            return Bitmap.createScaledBitmap(backgroundBitmap, 200, 200 * backgroundBitmap.getHeight() / backgroundBitmap.getWidth(), false);
        }
        return null;
    }

    /**
     * Prefers the filtered result over the background and does not look at the effect preview.
     */
    public synchronized Bitmap getPreviewBitmap() {
        if (filteredBitmap != null) {
            return filteredBitmap;
        } else {
            return backgroundBitmap;
        }
    }

    /**
     * A null effect name marks the effect as gone while still showing the given bitmap.
     */
    public void setEffectPreview(Bitmap previewBitmap, String effectName) {
        this.previewBitmap = previewBitmap;
        previewImage.setImageBitmap(previewBitmap);
        this.effectPath = effectName;
        hasEffect = (effectPath != null);
    }

    /**
     * Drops the effect and shows the filtered image or the background; when a filter bitmap has
     * been decoded, applyFilter runs again without decoding, and since previewBitmap is now null,
     * the filter is laid over the plain background.
     */
    public void resetPreview() {
        previewBitmap = null;
        previewImage.setImageBitmap(getPreviewBitmap());
        effectPath = null;
        hasEffect = false;
        if (filterBitmap != null) {
            applyFilter(filterPath, filterType, filterOpacity, false);
        }
    }

    /**
     * Base image for filters: the effect result if one is set, otherwise the background.
     */
    public Bitmap getCurrentBitmap() {
        if (previewBitmap != null) {
            return previewBitmap;
        } else {
            return backgroundBitmap;
        }
    }

    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Opens the gallery on the saved file and finishes, so going back from the gallery does not
     * return to the editor.
     */
    private void goToGallery() {
        Intent gallery = new Intent(this, GalleryActivity.class);
        gallery.putExtra("path", savedImagePath);
        startActivity(gallery);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }

    /**
     * When interstitialAd.isLoaded() is true, interstitialAd.show() runs and navigation is left to
     * adListener's onAdClosed(), which repeats the two branches below. Keep them in step.
     */
    private void exitAfterAd() {
        // isLoaded is checked first, so a ready ad takes precedence and navigation then waits
        // until it closes.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else if (savingDraft) {
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            goToGallery();
        }
    }

    /**
     * drawing is previewLayout's picture, taken on the main thread; it is recycled here.
     */
    private void exportPreview(String destination, Bitmap drawing) {
        // The thumbnail is 300 pixels wide with the preview's aspect: a 540 by 960 preview gives
        // 300 by 533.
        int thumbWidth = 300;
        int thumbHeight = contentHeight * thumbWidth / contentWidth;
        Bitmap thumbnail = Bitmap.createScaledBitmap(drawing, thumbWidth, thumbHeight, false);
        drawing.recycle();
        Utils.saveJpg(destination, thumbnail);
    }

    // Runs on async task
    private class SaveImageTask extends AsyncTask<Void, Void, Void> {
        // Image
        private Bitmap bitmapToSave;
        /**
         * Left null after a failed write; onPostExecute reads that as failure.
         */
        private File imageFile;

        /**
         * <p>Runs on the UI thread before {@link #doInBackground}.</p>
         * Main thread operation
         *
         * @see #onPostExecute
         * @see #doInBackground
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Deselection and capture run on the UI thread before the background work, so the
            // saved bitmap is taken with nothing selected. Save stays unclickable unless the save
            // fails.
            if (viewController != null) {
                viewController.deselectAll();
            }
            showLoading();
            if (previewLayout != null) {
                bitmapToSave = previewLayout.getDrawingBitmap();
            }
            if (saveButton != null) {
                saveButton.setClickable(false);
            }
        }

        /**
         * Override this method to perform a computation on a background thread. The
         * specified parameters are the parameters passed to {@link #execute}
         * by the caller of this task.
         * <p>
         * This method can call {@link #publishProgress} to publish updates
         * on the UI thread.
         *
         * @param params The parameters of the task.
         * @return A result, defined by the subclass of this task.
         * @see #onPreExecute()
         * @see #onPostExecute
         * @see #publishProgress
         */
        @Override
        protected Void doInBackground(Void... params) {
            // Save to storage
            File appFolder = new File(Constants.appFolderPath);
            // The app folder is created on demand; file names carry the current time in
            // milliseconds, and if that name is taken a "_2" suffix is tried once.
            if (!appFolder.exists()) {
                appFolder.mkdirs();
            }
            String newName = "CoverMaker-" + System.currentTimeMillis() + ".jpg";
            imageFile = new File(appFolder, newName);
            if (imageFile.exists()) {
                newName = "CoverMaker-" + System.currentTimeMillis() + "_2.jpg";
                imageFile = new File(appFolder, newName);
            }
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
                // The image is saved as JPEG at quality 100. A write failure is logged, leaves no
                // file and clears imageFile, so onPostExecute tells it and stays in the editor.
                boolean written = bitmapToSave.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                // A false return from compress is turned into an exception so it goes through the
                // same cleanup as a write error.
                if (!written) {
                    throw new IOException("JPEG not written");
                }
            } catch (Exception e) {
                e.printStackTrace();
                imageFile.delete();
                imageFile = null;
            }
            try {
                // Pauses half a second before finishing; the loading overlay stays up for that
                // time.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * <p>Runs on the UI thread after {@link #doInBackground}. The
         * specified result is the value returned by {@link #doInBackground}.</p>
         * <p>
         * <p>This method won't be invoked if the task was cancelled.</p>
         *
         * @param result The result of the operation computed by {@link #doInBackground}.
         * @see #onPreExecute
         * @see #doInBackground
         * @see #onCancelled(Object)
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The captured bitmap is recycled and the drawing cache freed on both outcomes, before
            // the result is checked.
            bitmapToSave.recycle();
            previewLayout.destroyDrawingCache();
            hideLoading();
            // On failure the task is cleared and save is made clickable again so it can be
            // retried.
            if (imageFile == null) {
                saveTask = null;
                saveButton.setClickable(true);
                Toast.makeText(MainActivity.this, "Failed!", Toast.LENGTH_SHORT).show();
                return;
            }
            Utils.scanMediaFile(imageFile, MainActivity.this);
            savedImagePath = imageFile.getAbsolutePath();
            saveTask = null;
            // An ad is offered only when not everything is purchased, the network is available and
            // the "disable" preference is true; otherwise the gallery opens directly.
            if (!billingHelper.isAllPurchased() && Utils.isNetworkAvailable(MainActivity.this)) {
                if (getSharedPreferences(getPackageName(), MODE_PRIVATE)
                        .getBoolean("disable", false)) {
                    exitAfterAd();
                } else {
                    goToGallery();
                }
            } else {
                goToGallery();
            }
        }
    }

    /**
     * Lays the filter overlay over the current base on a worker thread and shows the result. Tasks
     * started with execute run one at a time on AsyncTask's default serial executor, so quick
     * filter changes finish in the order they were made.
     */
    private class FilterTask extends AsyncTask<Void, Void, Void> {
        /**
         * MAin thread operation
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        /**
         * Background operation
         *
         * @return null (because we don't need a return value for this operation)
         */
        @Override
        protected Void doInBackground(Void... params) {
            // filterOpacity 60 becomes 0.6, the alpha factor applied to the overlay before it is
            // drawn over the base.
            float opacityValue = (float) filterOpacity / 100 * 1f;
            // The base comes from getCurrentBitmap, so an active effect preview is filtered rather
            // than the raw background.
            filteredBitmap = Utils.overlay(getCurrentBitmap(), Utils.applyColorMatrix(filterBitmap, 1f, 1f, 1f, opacityValue));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            previewImage.setImageBitmap(filteredBitmap);
            hideLoading();
        }
    }

    /**
     * Its filter and effect fields shadow the activity's fields of the same names, so parsing
     * leaves the live state alone; they reach the activity through applyFilter and
     * setEffectPreview in onPostExecute. The background path and bitmap, by contrast, are written
     * straight to the activity's fields.
     */
    private class LoadDraftTask extends AsyncTask<String, Void, Void> {
        // Filter
        boolean hasFilter;
        String filterPath;
        int filterType;
        int filterOpacity;
        // Effect
        boolean hasEffect;
        String effectPath;
        Bitmap effectBitmap;
        // Layers
        List<Layer> layers;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            layers = new ArrayList<>();
            showLoading();
        }

        /**
         * Background operation
         *
         * @return null (because we don't need a return value for this operation)
         */
        @Override
        protected Void doInBackground(String... params) {
            // Read config file
            String content = Utils.readFile(params[0]);
            // A JSONException stops parsing where it occurs; layers read before it are still added
            // in onPostExecute.
            try {
                JSONObject draftObject = new JSONObject(content);
                // Get background
                JSONObject backgroundObject = draftObject.getJSONObject("background");
                backgroundPath = backgroundObject.getString("background_source");
                backgroundBitmap = BitmapFactory.decodeFile(backgroundPath);
                // Get filter
                JSONObject filterObject = draftObject.getJSONObject("filter");
                hasFilter = filterObject.getBoolean("has_filter");
                // Filter keys are read only when has_filter is true, matching how SaveDraftTask
                // writes them.
                if (hasFilter) {
                    filterPath = filterObject.getString("filter_src");
                    filterType = filterObject.getInt("filter_type");
                    filterOpacity = filterObject.getInt("filter_opacity");
                }
                // Get effect
                JSONObject effectObject = draftObject.getJSONObject("effect");
                hasEffect = effectObject.getBoolean("has_effect");
                // The effect is rendered again from the background with GPUImage's tone-curve
                // filter, opened from assets by its saved name; if the asset cannot be opened,
                // effectBitmap stays null.
                if (hasEffect) {
                    effectPath = effectObject.getString("effect_src");
                    // Create filter
                    GPUImage gpuImage = new GPUImage(MainActivity.this);
                    GPUImageToneCurveFilter filter = new GPUImageToneCurveFilter();
                    try {
                        filter.setFromCurveFileInputStream(getAssets().open(effectPath));
                        gpuImage.setFilter(filter);
                        effectBitmap = gpuImage.getBitmapWithFilterApplied(backgroundBitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Get layers
                JSONArray layersArray = draftObject.getJSONArray("child");
                for (int i = 0; i < layersArray.length(); i++) {
                    // Get layer
                    JSONObject jsonObject = layersArray.getJSONObject(i);
                    // 300 is text, 100 an imported image and 200 a sticker; entries with any other
                    // type are skipped.
                    if (jsonObject.getInt("type") == 300) {
                        // Text layer
                        TextLayer textLayer = new TextLayer();
                        // The layer setters here only carry values to onPostExecute: each key goes
                        // in through one setter and comes back through its paired getter, in the
                        // argument order DraggableTextView.setup expects, so changing a key means
                        // changing both ends. setZIndex holds the type code used for dispatch.
                        textLayer.setText(jsonObject.getString("text"));
                        textLayer.setZIndex(jsonObject.getInt("type"));
                        textLayer.setLeft(jsonObject.getInt("rotation"));
                        textLayer.setTop(jsonObject.getInt("scale"));
                        textLayer.setAngle(jsonObject.getInt("opacity"));
                        textLayer.setFontSize(jsonObject.getInt("text_color"));
                        textLayer.setFontName(jsonObject.getString("font_key"));
                        textLayer.setFontPath(jsonObject.getString("text_font"));
                        textLayer.setShadowRadius(jsonObject.getInt("text_case"));
                        textLayer.setStyle(jsonObject.getInt("gravity"));
                        textLayer.setBold(jsonObject.getBoolean("bold"));
                        textLayer.setItalic(jsonObject.getBoolean("italic"));
                        textLayer.setUnderline(jsonObject.getBoolean("underline"));
                        textLayer.setLineSpacing(jsonObject.getInt("shadow_color"));
                        textLayer.setLetterSpacing(jsonObject.getInt("shadow_radius"));
                        textLayer.setShadowColor(jsonObject.getInt("shadow_x"));
                        textLayer.setStrokeWidth(jsonObject.getInt("shadow_y"));
                        textLayer.setScaleX((float) jsonObject.getDouble("left"));
                        textLayer.setScaleY((float) jsonObject.getDouble("top"));
                        textLayer.setTranslateX((float) jsonObject.getDouble("pos_x"));
                        textLayer.setTranslateY((float) jsonObject.getDouble("pos_y"));
                        textLayer.setColor(jsonObject.getInt("old_width"));
                        textLayer.setAlignment(jsonObject.getInt("old_height"));
                        layers.add(textLayer);
                    } else if (jsonObject.getInt("type") == 100) {
                        // Image layer
                        ImageLayer imageLayer = new ImageLayer();
                        // The same carrying applies here: the path is held in text, the assets
                        // flag in flipped, flip_vertical in locked and flip_horizontal in hidden.
                        imageLayer.setText(jsonObject.getString("path"));
                        imageLayer.setFlipped(jsonObject.getBoolean("assets"));
                        imageLayer.setZIndex(jsonObject.getInt("type"));
                        imageLayer.setLocked(jsonObject.getBoolean("flip_vertical"));
                        imageLayer.setHidden(jsonObject.getBoolean("flip_horizontal"));
                        JSONArray matrixArray = jsonObject.getJSONArray("matrix");
                        // The matrix is stored as nine floats; entries missing from the array stay
                        // zero.
                        float[] matrix = new float[9];
                        for (int j = 0; j < matrixArray.length(); j++) {
                            matrix[j] = (float) matrixArray.getDouble(j);
                        }
                        imageLayer.setMatrix(matrix);
                        Bitmap bitmap;
                        // Asset images are decoded from the app's assets, others from a file; the
                        // bitmap is then flipped to the saved orientation, horizontally before
                        // vertically.
                        if (imageLayer.isFlipped()) {
                            bitmap = Utils.decodeAsset(getAssets(), imageLayer.getText());
                        } else {
                            bitmap = BitmapFactory.decodeFile(imageLayer.getText());
                        }
                        if (imageLayer.isHidden()) {
                            bitmap = Utils.flipHorizontal(bitmap);
                        }
                        if (imageLayer.isLocked()) {
                            bitmap = Utils.flipVertical(bitmap);
                        }
                        imageLayer.setBitmap(bitmap);
                        layers.add(imageLayer);
                    } else if (jsonObject.getInt("type") == 200) {
                        StickerLayer stickerLayer = new StickerLayer();
                        // Values are carried again: path in label, assets in flipped, opacity in
                        // angle, red, green and blue in width, height and cropX, flips in hidden
                        // and locked, and preview_w and preview_h in border width and color, which
                        // serve as the decode size.
                        stickerLayer.setLabel(jsonObject.getString("path"));
                        stickerLayer.setFlipped(jsonObject.getBoolean("assets"));
                        stickerLayer.setZIndex(jsonObject.getInt("type"));
                        stickerLayer.setAngle(jsonObject.getInt("opacity"));
                        stickerLayer.setWidth(jsonObject.getInt("red"));
                        stickerLayer.setHeight(jsonObject.getInt("green"));
                        stickerLayer.setCropX(jsonObject.getInt("blue"));
                        stickerLayer.setLocked(jsonObject.getBoolean("flip_vertical"));
                        stickerLayer.setHidden(jsonObject.getBoolean("flip_horizontal"));
                        JSONArray matrixArray = jsonObject.getJSONArray("matrix");
                        float[] matrix = new float[9];
                        for (int j = 0; j < matrixArray.length(); j++) {
                            matrix[j] = (float) matrixArray.getDouble(j);
                        }
                        stickerLayer.setMatrix(matrix);
                        stickerLayer.setBorderWidth(jsonObject.getInt("preview_w"));
                        stickerLayer.setBorderColor(jsonObject.getInt("preview_h"));
                        Bitmap bitmap = Utils.loadScaledBitmap(MainActivity.this, stickerLayer.getLabel(),
                                stickerLayer.isFlipped(), stickerLayer.getBorderWidth(), stickerLayer.getBorderColor());
                        if (stickerLayer.isHidden()) {
                            bitmap = Utils.flipHorizontal(bitmap);
                        }
                        if (stickerLayer.isLocked()) {
                            bitmap = Utils.flipVertical(bitmap);
                        }
                        stickerLayer.setImage(bitmap);
                        // Channel values 0 to 255 become tint factors 0 to 1: red 128 gives about
                        // 0.502, and opacity 255 gives 1.
                        float redRate = (float) stickerLayer.getWidth() / 255;
                        float greenRate = (float) stickerLayer.getHeight() / 255;
                        float blueRate = (float) stickerLayer.getCropX() / 255;
                        float alphaRate = (float) stickerLayer.getAngle() / 255;
                        stickerLayer.setMask(Utils.applyColorMatrix(stickerLayer.getImage(), redRate, greenRate, blueRate, alphaRate));
                        layers.add(stickerLayer);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The preview is fitted only now that the background is decoded, and that creates the
            // controller every restored layer is registered with.
            super.onPostExecute(aVoid);
            // Size the preview for the loaded background
            initPreview(contentLayout);
            // Handle effect, first: the filter task lays the filter over the effect preview
            if (hasEffect) {
                setEffectPreview(effectBitmap, effectPath);
            }
            // Handle filter panel
            if (hasFilter) {
                // refresh true decodes the filter overlay again from its saved source, and
                // layerPanel receives the same settings so its controls match.
                applyFilter(filterPath, filterType, filterOpacity, true);
                if (layerPanel != null) {
                    layerPanel.applyFilterState(filterPath, filterType, filterOpacity);
                }
            }
            // Handle layers
            for (Layer layer : layers) {
                // Layers are added in array order, which is the saved view order, so stacking is
                // restored. Each kind bumps the same counter its creation path uses: stickerCount for
                // stickers and images, textCount for text.
                if (layer.getZIndex() == 200) {
                    // Add sticker layer
                    StickerLayer stickerLayer = (StickerLayer) layer;
                    // Restored stickers are built like new ones but start unselected and without
                    // animation; color factors, flips, asset flag and tinted bitmap are taken from
                    // the loaded layer.
                    StickerView stickerView = new StickerView(MainActivity.this);
                    stickerView.setPreviewSize((int) (contentWidth * defaultScale), (int) (contentHeight * defaultScale));
                    stickerView.setBitmapButtonScale(defaultScale);
                    stickerView.setScaleType(ImageView.ScaleType.MATRIX);
                    stickerView.restoreImage(stickerLayer.getImage(), stickerLayer.getLabel(), stickerLayer.getMatrix());
                    previewLayout.addView(stickerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    stickerView.setEditor(viewController, MainActivity.this);
                    stickerView.setInEdit(false);
                    stickerView.setOperationListener(stickerOperationListener);
                    stickerView.setType(stickerLayer.getZIndex());
                    stickerView.setFlipHorizontal(stickerLayer.isHidden());
                    stickerView.setFlipVertical(stickerLayer.isLocked());
                    stickerView.setAssets(stickerLayer.isFlipped());
                    stickerView.setColorBitmap(stickerLayer.getMask());
                    stickerView.setRed(stickerLayer.getWidth());
                    stickerView.setGreen(stickerLayer.getHeight());
                    stickerView.setBlue(stickerLayer.getCropX());
                    stickerView.setMyAlpha(stickerLayer.getAngle());
                    viewController.setStickerView(stickerView);
                    viewController.addViewToOrder(stickerView);
                    viewController.stickerCount++;
                } else if (layer.getZIndex() == 300) {
                    // Add text layer
                    TextLayer textLayer = (TextLayer) layer;
                    DraggableTextView textView = new DraggableTextView(MainActivity.this);
                    textView.setType(layer.getZIndex());
                    textView.setParentSize((int) (contentWidth * defaultScale), (int) (contentHeight * defaultScale));
                    textView.setActivity(MainActivity.this);
                    textView.setListener(MainActivity.this);
                    textView.setup(MainActivity.this, textLayer.getText(), textLayer.getFontSize(), textLayer.getFontName(),
                            textLayer.getFontPath(), textLayer.getShadowRadius(), textLayer.getStyle(), textLayer.isBold(), textLayer.isItalic(), textLayer.isUnderline(),
                            textLayer.getLineSpacing(), textLayer.getLetterSpacing(), textLayer.getShadowColor(), textLayer.getStrokeWidth(),
                            textLayer.getLeft(), textLayer.getTop(),
                            textLayer.getAngle(), textLayer.getScaleX(), textLayer.getScaleY(),
                            textLayer.getTranslateX(), textLayer.getTranslateY(), textLayer.getColor(), textLayer.getAlignment());
                    previewLayout.addView(textView);
                    textView.setBelongTo(layer.getAlpha());
                    textView.setSubViewController(viewController);
                    textView.setClearBackground();
                    viewController.addViewToOrder(textView);
                    viewController.setTextView(textView);
                    viewController.textCount++;
                } else {
                    // Add image layer
                    ImageLayer imageLayer = (ImageLayer) layer;
                    // Any layer that is neither 200 nor 300 is treated as an image, which holds
                    // because the parser creates only those three kinds.
                    EditableTextView editableTextView = new EditableTextView(MainActivity.this);
                    editableTextView.setPreviewSize((int) (contentWidth * defaultScale), (int) (contentHeight * defaultScale));
                    editableTextView.setBitmapButtonScale(defaultScale);
                    editableTextView.setScaleType(ImageView.ScaleType.MATRIX);
                    editableTextView.restoreImage(imageLayer.getBitmap(), imageLayer.getText(), imageLayer.getMatrix());
                    previewLayout.addView(editableTextView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    editableTextView.setEditor(viewController, MainActivity.this);
                    editableTextView.setInEdit(false);
                    editableTextView.setOperationListener(textOperationListener);
                    editableTextView.setType(imageLayer.getZIndex());
                    editableTextView.setFlipHorizontal(imageLayer.isHidden());
                    editableTextView.setFlipVertical(imageLayer.isLocked());
                    editableTextView.setAssets(imageLayer.isFlipped());
                    viewController.setImageView(editableTextView);
                    viewController.addViewToOrder(editableTextView);
                    viewController.stickerCount++;
                }
            }
            // End of operation
            hideLoading();
        }
    }

    private class SaveDraftTask extends AsyncTask<Boolean, Void, Void> {
        /**
         * Copied from the execute parameter so onPostExecute knows whether to leave after writing.
         */
        boolean exitAfterSave = false;
        private Bitmap drawing;

        /**
         * <p>Runs on the UI thread before {@link #doInBackground}.</p>
         * Main thread operation
         *
         * @see #onPostExecute
         * @see #doInBackground
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (viewController != null) {
                viewController.deselectAll();
            }
            showLoading();
            // The thumbnail's picture is drawn here, on the main thread, with nothing selected.
            drawing = previewLayout.getDrawingBitmap();
        }

        /**
         * Override this method to perform a computation on a background thread. The
         * specified parameters are the parameters passed to {@link #execute}
         * by the caller of this task.
         * <p>
         * This method can call {@link #publishProgress} to publish updates
         * on the UI thread.
         *
         * @param params The parameters of the task.
         * @return A result, defined by the subclass of this task.
         * @see #onPreExecute()
         * @see #onPostExecute
         * @see #publishProgress
         */
        @Override
        protected Void doInBackground(Boolean... params) {
            // Remove old files
            Utils.deletePngFiles(draftPath);
            // Old images are deleted first so a reused folder keeps none from an earlier save.
            Utils.deleteJpgFiles(draftPath);
            // Resize and export preview image
            exportPreview(draftPath + File.separator + "thumb.jpg", drawing);
            // Check if exit after saving completed
            exitAfterSave = params[0];
            // JSON object
            JSONObject productObject = new JSONObject();
            // A JSONException leaves the object partly built; config.json is still written with
            // whatever was put before it.
            try {
                // Background
                JSONObject backgroundObject = new JSONObject();
                // The background is saved again as bg.jpg in the draft folder and the config
                // points to that copy, so loading the draft reads the folder's own image.
                String backgroundPath = draftPath + "/bg.jpg";
                // Save background image
                Utils.saveJpg(backgroundPath, backgroundBitmap);
                backgroundObject.put("background_source", backgroundPath);
                productObject.put("background", backgroundObject);
                // Filter
                JSONObject filterObject = new JSONObject();
                // Filter and effect keys mirror what LoadDraftTask reads: source, type and opacity
                // only when has_filter is true, and effect_src only when has_effect is true.
                filterObject.put("has_filter", hasFilter);
                if (hasFilter) {
                    filterObject.put("filter_src", filterPath);
                    filterObject.put("filter_opacity", filterOpacity);
                    filterObject.put("filter_type", filterType);
                }
                productObject.put("filter", filterObject);
                // Effect
                JSONObject effectObject = new JSONObject();
                effectObject.put("has_effect", hasEffect);
                if (hasEffect) {
                    effectObject.put("effect_src", effectPath);
                }
                productObject.put("effect", effectObject);
                // All layers
                JSONArray childArray = new JSONArray();
                // Layers are written in the controller's view order, which LoadDraftTask re-adds
                // in the same order. Image views receive the folder path in getDraft and are
                // tested first; each view takes the first matching branch, and views of any other
                // class are left out.
                if (viewController.getViewOrder() != null && !viewController.getViewOrder().isEmpty()) {
                    for (View v : viewController.getViewOrder()) {
                        if (v instanceof EditableTextView) {
                            childArray.put(((EditableTextView) v).getDraft(draftPath));
                        } else if (v instanceof StickerView) {
                            childArray.put(((StickerView) v).getDraft());
                        } else if (v instanceof DraggableTextView) {
                            childArray.put(((DraggableTextView) v).getDraft());
                        }
                    }
                }
                // Add layers to file
                productObject.put("child", childArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // config.json is written last, after the thumbnail and the background.
            Utils.writeText(productObject.toString(), draftPath + "/config.json");
            return null;
        }

        /**
         * <p>Runs on the UI thread after {@link #doInBackground}. The
         * specified result is the value returned by {@link #doInBackground}.</p>
         * <p>
         * <p>This method won't be invoked if the task was cancelled.</p>
         *
         * @param result The result of the operation computed by {@link #doInBackground}.
         * @see #onPreExecute
         * @see #doInBackground
         * @see #onCancelled(Object)
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            hideLoading();
            // Without the exit flag the editor stays open after the draft is written.
            if (exitAfterSave) {
                exitAfterAd();
            }
        }
    }
}
