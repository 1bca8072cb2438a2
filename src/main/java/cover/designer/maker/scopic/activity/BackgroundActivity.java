/*
 * Lets the user pick a background image, either from categories listed by BackgroundLoadTask or
 * from the device gallery, and hands the chosen path to CropActivity. Tapping a category slides in
 * a grid panel; when that slide animation ends, the grid is rebuilt from bundled assets,
 * downloaded files or remote URLs, and a bottom action button offers to buy or download. Billing
 * setup on billingHelper starts only after the categories finish loading, and its inventory query
 * unlocks categories in PrefsManager. A download is one DownloadService start per image, and
 * DownloadReceiver counts the replies to drive the progress dialog. selectedCategory is the shared
 * state that every step branches on, with null meaning gallery mode.
 */
package cover.designer.maker.scopic.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.a.d;
import com.google.android.a.e;
import com.google.android.a.f;
import com.google.android.a.g;

import cover.designer.maker.scopic.R;
import cover.designer.maker.scopic.adapter.BackgroundAdapter;
import cover.designer.maker.scopic.adapter.BackgroundCategoryAdapter;
import cover.designer.maker.scopic.customview.DownloadingDialog;
import cover.designer.maker.scopic.task.BackgroundLoadTask;
import cover.designer.maker.scopic.model.DownloadRequest;
import cover.designer.maker.scopic.model.FileItem;
import cover.designer.maker.scopic.model.TextItem;
import cover.designer.maker.scopic.other.DownloadService;
import cover.designer.maker.scopic.other.PrefsManager;
import cover.designer.maker.scopic.other.ProgressCallback;
import cover.designer.maker.scopic.view.Constants;
import cover.designer.maker.scopic.view.HeightAnimation;
import cover.designer.maker.scopic.view.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class BackgroundActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView backIcon;
    private TextView noInternetText;
    private TextView actionButton, buyAllButton;
    private View backgroundsLayout;
    private FrameLayout backToCategoryButton, loadingLayout;
    private RecyclerView backgroundList;
    /**
     * Filled by BackgroundLoadTask and shared by reference with categoryAdapter, so it is cleared
     * and refilled in place rather than replaced.
     */
    private List<TextItem> categories;
    /**
     * The same list instance is handed to every BackgroundAdapter built here; refreshBackgrounds
     * and loadLocalBackgrounds clear and refill it before swapping adapters.
     */
    private List<FileItem> backgrounds;
    private BackgroundCategoryAdapter categoryAdapter;
    private BackgroundAdapter backgroundAdapter;
    private PrefsManager purchaseManager;
    /**
     * Null means the gallery panel is showing; the pick button sets it to null, and the slide,
     * click and download handlers all branch on it.
     */
    private TextItem selectedCategory;
    private int screenWidth;
    /**
     * Set false only when a purchase request is actually sent and reset in onActivityResult, so a
     * second purchase cannot start while one is in progress.
     */
    private boolean clickEnabled = true;
    private DownloadingDialog progressDialog;
    private DownloadReceiver downloadReceiver;
    /**
     * Reset and sized in downloadCategory, then advanced by DownloadReceiver; the two together
     * give the progress percentage.
     */
    private int downloadedCount, totalDownloads;
    private d billingHelper;
    /**
     * Kept so purchaseListener can tell whether a returned purchase matches the single-category
     * request that was made.
     */
    private String pendingSku;

    /**
     * Records the tapped category and slides the panel in only when it is hidden; if the panel is
     * already visible, only selectedCategory changes and neither the grid nor the button is
     * rebuilt here.
     */
    private BackgroundCategoryAdapter.BackgroundCategoryClickListener categoryClickListener = new BackgroundCategoryAdapter.BackgroundCategoryClickListener() {
        @Override
        public void onItemClick(int position) {
            if (StartActivity.smallScreen)
                Utils.hideSystemUi(BackgroundActivity.this);
            selectedCategory = categories.get(position);

            if (!Utils.isVisible(backgroundsLayout)) {
                // Show background panel
                Animation slideAnimation = AnimationUtils.loadAnimation(BackgroundActivity.this, R.anim.slide_in_right);
                slideAnimation.setAnimationListener(slideAnimationListener);
                backgroundsLayout.setVisibility(View.VISIBLE);
                backgroundsLayout.startAnimation(slideAnimation);
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse,
                // so each category's color must be in a format it accepts.
                backToCategoryButton.setBackgroundColor(Color.parseColor(selectedCategory.getColor()));
            }
        }
    };

    private Animation.AnimationListener slideAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (selectedCategory != null) {
                // Show or hide the action button at the bottom
                if (selectedCategory.getType() == 66 || purchaseManager.isOwned(selectedCategory.getGroup(), selectedCategory.getName())) {
                    if (Utils.isVisible(actionButton)) {
                        Animation outAnim = AnimationUtils.loadAnimation(BackgroundActivity.this, R.anim.out_to_bottom);
                        actionButton.setVisibility(View.GONE);
                        actionButton.startAnimation(outAnim);
                    }
                } else {
                    if (!Utils.isVisible(actionButton)) {
                        Animation buttonAnimation = AnimationUtils.loadAnimation(BackgroundActivity.this, R.anim.in_from_bottom);
                        actionButton.setVisibility(View.VISIBLE);
                        actionButton.startAnimation(buttonAnimation);
                    }
                    if (selectedCategory.getType() == 67) {
                        // Free category
                        actionButton.setText(getString(R.string.free_download));
                    } else {
                        // A paid category counts as unlocked when it was bought on its own or when
                        // the buy-all product was bought; unlocked but not yet owned means the
                        // label becomes Download.
                        if (!purchaseManager.isUnlocked(selectedCategory.getGroup(), selectedCategory.getName()) && !purchaseManager.isAllPurchased()) {
                            // Paid category but not purchased
                            actionButton.setText(getString(R.string.buy));
                        } else {
                            // Paid category but purchased, need to download
                            actionButton.setText(getString(R.string.download));
                        }
                    }
                }

                refreshBackgrounds();
            } else {
                // A null selection comes from the pick-from-library button, so the grid shows
                // gallery images instead of category items.
                loadLocalBackgrounds();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * Asset images open the cropper with the assets flag true, while owned downloads and gallery
     * images pass false; a tap on a remote item that is not owned only flashes the action button
     * to point the user at buying or downloading.
     */
    private BackgroundAdapter.BackgroundClickListener backgroundClickListener = new BackgroundAdapter.BackgroundClickListener() {
        @Override
        public void onItemClick(int position) {
            if (StartActivity.smallScreen)
                Utils.hideSystemUi(BackgroundActivity.this);

            FileItem item = backgrounds.get(position);
            if (selectedCategory != null) {
                if (selectedCategory.getType() == 66 || purchaseManager.isOwned(selectedCategory.getGroup(), selectedCategory.getName())) {
                    if (selectedCategory.getType() == 66) {
                        openCropper(item.getPath(), true);
                    } else {
                        openCropper(item.getPath(), false);
                    }
                } else {
                    Animation buttonAnimation = AnimationUtils.loadAnimation(BackgroundActivity.this, R.anim.twinkling);
                    actionButton.startAnimation(buttonAnimation);
                }
            } else {
                openCropper(item.getPath(), false);
            }
        }
    };

    /**
     * Reads purchaseManager, so onCreate must assign it before calling this method.
     */
    private void initViews() {
        if (StartActivity.smallScreen)
            Utils.hideSystemUi(this);

        loadingLayout = findViewById(R.id.layout_loading);
        ImageView imgvLoading = findViewById(R.id.imgvLoading);
        Animation animationLoading = AnimationUtils.loadAnimation(this, R.anim.anim_rotate_loading);
        imgvLoading.startAnimation(animationLoading);

        RecyclerView categoryList = findViewById(R.id.rvBackgroundCategory);
        // Use a Linear layout
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        categoryList.setLayoutManager(layoutManager);

        // In small-screen mode the reported width is increased by the navigation bar height,
        // because hideSystemUi is applied in that mode.
        if (StartActivity.smallScreen)
            screenWidth = getResources().getDisplayMetrics().widthPixels + Utils.getNavigationBarHeight(this);
        else
            screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Five category tiles span the width; for example, 1080 px gives 216 px tiles.
        int itemSize = screenWidth / 5;

        categories = new ArrayList<>();
        categoryAdapter = new BackgroundCategoryAdapter(this, categories, itemSize);
        categoryAdapter.setListener(categoryClickListener);
        categoryList.setAdapter(categoryAdapter);
        // Pick from image library button
        FrameLayout pickButton = findViewById(R.id.btnPickFromLibrary);
        pickButton.setOnClickListener(this);
        ImageView imvAdd = findViewById(R.id.imgvAdd);
        pickButton.getLayoutParams().width = itemSize;

        int padding = (int) getResources().getDimension(R.dimen.padding_icon);
        // The add icon is inset by the padding on both sides; with 216 px tiles and 16 px padding
        // it becomes 184 px square.
        imvAdd.getLayoutParams().width = itemSize - 2 * padding;
        imvAdd.getLayoutParams().height = itemSize - 2 * padding;
        Glide.with(this)
                .load("file:///android_asset/background/add.png")
                .into(imvAdd);

        backgroundsLayout = findViewById(R.id.layoutListBackground);
        backToCategoryButton = findViewById(R.id.btnBackToListCategory);
        backToCategoryButton.setOnClickListener(this);
        actionButton = findViewById(R.id.btnActionCategory);
        actionButton.setOnClickListener(this);
        backIcon = findViewById(R.id.imgvBackToListCategory);

        backgrounds = new ArrayList<>();
        backgroundList = findViewById(R.id.rvBackground);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        backgroundList.setLayoutManager(gridLayoutManager);
        // Item size 0 is only a placeholder; refreshBackgrounds or loadLocalBackgrounds swaps in a
        // sized adapter before any items are added.
        backgroundAdapter = new BackgroundAdapter(this, backgrounds, 0);
        backgroundList.setAdapter(backgroundAdapter);

        noInternetText = findViewById(R.id.tvNoInternet);

        progressDialog = new DownloadingDialog(this);
        progressDialog.setListener(cancelProgressListener);

        // Created here but not set up yet; setup is started in loadListener.onComplete so the
        // inventory check can see the full category list.
        billingHelper = new d(this, Constants.billingPublicKey);
        buyAllButton = findViewById(R.id.btnBuyAll);
        buyAllButton.setOnClickListener(this);
        if (purchaseManager.isAllPurchased())
            buyAllButton.setVisibility(View.GONE);

        // This action string must match the "response" extra that downloadCategory gives each
        // DownloadService request, or the replies are never received.
        IntentFilter filter = new IntentFilter("download.BackgroundActivity");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        downloadReceiver = new DownloadReceiver();
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(downloadReceiver, filter);

        // The task fills the shared categories list, and loadListener reacts to its start,
        // completion and error.
        BackgroundLoadTask backgroundLoadTask = new BackgroundLoadTask(this, categories);
        backgroundLoadTask.setListener(loadListener);
        backgroundLoadTask.execute();
    }

    // Rebuild the background list for the selected category
    private void refreshBackgrounds() {
        backgrounds.clear();
        // Items are numbered from 1 to getCount(), and each number is also the image file name, so
        // a count of 12 gives 1.jpg through 12.jpg.
        for (int i = 1; i <= selectedCategory.getCount(); i++) {
            FileItem fileItem = new FileItem();
            fileItem.setId(i);
            if (selectedCategory.getType() == 66) {
                noInternetText.setVisibility(View.GONE);
                // The thumbnail is an android_asset URL for image loading, while the path stays
                // relative to assets, which matches the assets flag that openCropper passes for
                // this type.
                fileItem.setThumbnail("file:///android_asset/background/" + selectedCategory.getName() + "/" + i + ".jpg");
                fileItem.setPath("background/" + selectedCategory.getName() + "/" + i + ".jpg");
            } else if (purchaseManager.isOwned(selectedCategory.getGroup(), selectedCategory.getName())) {
                noInternetText.setVisibility(View.GONE);
                // Owned images are read from the download folder using the same group/name/i.jpg
                // layout that downloadCategory writes.
                fileItem.setThumbnail(Constants.downloadFolderPath + "/" + selectedCategory.getGroup() + "/" + selectedCategory.getName() + "/" + i + ".jpg");
                fileItem.setPath(Constants.downloadFolderPath + "/" + selectedCategory.getGroup() + "/" + selectedCategory.getName() + "/" + i + ".jpg");
            } else {
                try {
                    // Remote thumbnails come from a sibling "<name>_thumb" folder and full images
                    // from the "<name>" folder under a decoded base URL; if decoding throws, the
                    // item is still added but without a thumbnail or path.
                    fileItem.setThumbnail(Utils.base64Decode("aHR0cDovL2NvdmVybWFrZXIubGlmb3J0ZS5jb20vYXBwcy9jb3Zlci8=") + selectedCategory.getGroup() + "/" + selectedCategory.getName() + "_thumb/" + i + ".jpg");
                    fileItem.setPath(Utils.base64Decode("aHR0cDovL2NvdmVybWFrZXIubGlmb3J0ZS5jb20vYXBwcy9jb3Zlci8=") + selectedCategory.getGroup() + "/" + selectedCategory.getName() + "/" + i + ".jpg");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The no-internet notice is shown only for remote categories, and only while the
                // network check fails.
                if (Utils.isNetworkAvailable(this))
                    noInternetText.setVisibility(View.GONE);
                else
                    noInternetText.setVisibility(View.VISIBLE);
            }
            backgrounds.add(fileItem);
        }
        // Three columns share the width left beside the back-to-category button; with a 1080 px
        // screen and a 216 px button, each item is 288 px.
        int itemSize = (screenWidth - backToCategoryButton.getWidth()) / 3;
        backgroundAdapter = new BackgroundAdapter(this, backgrounds, itemSize);
        backgroundAdapter.setListener(backgroundClickListener);
        // Passing true discards recycled views that were sized for the previous adapter.
        backgroundList.swapAdapter(backgroundAdapter, true);
    }

    // Download all backgrounds of the selected category
    private void downloadCategory() {
        // Resetting the counter here lets DownloadReceiver count this batch from zero.
        downloadedCount = 0;

        // Create parent directory for downloads
        Utils.createDirectory(Constants.downloadFolderPath);

        // Initialize and show progress bar
        progressDialog.show();

        String baseUrl = "";
        try {
            baseUrl = Utils.base64Decode("aHR0cDovL2NvdmVybWFrZXIubGlmb3J0ZS5jb20vYXBwcy9jb3Zlci8=");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // DownloadReceiver compares its count with this total to know when the whole category has
        // arrived.
        totalDownloads = selectedCategory.getCount();
        for (int j = 1; j <= selectedCategory.getCount(); j++) {
            // Create sub-directory for category items
            Utils.createDirectory(Constants.downloadFolderPath + "/" +
                    selectedCategory.getGroup() + "/" +
                    selectedCategory.getName() + "/" + j);
            String path, url, destination;
            // The relative path is shared by the URL and the destination, so the local folder
            // mirrors the remote layout that refreshBackgrounds reads for owned categories.
            path = selectedCategory.getGroup() + "/" +
                    selectedCategory.getName() + "/" + j +
                    ".jpg";
            url = baseUrl + path;
            destination = Constants.downloadFolderPath + "/" + path;

            // Every image is a separate service request, and each one replies on the
            // "download.BackgroundActivity" action registered in initViews.
            DownloadRequest downloadRequest = new DownloadRequest(url, destination);
            Intent downloadIntent = new Intent(BackgroundActivity.this, DownloadService.class);
            downloadIntent.putExtra("in_msg", downloadRequest);
            downloadIntent.putExtra("cancel_msg", false);
            downloadIntent.putExtra("response", "download.BackgroundActivity");
            startService(downloadIntent);
        }
    }

    /**
     * The path and the assets flag tell CropActivity whether to open the file from assets or from
     * a path or URL.
     */
    private void openCropper(String path, boolean isAssets) {
        Intent intent = new Intent(BackgroundActivity.this, CropActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("assets", isAssets);
        BackgroundActivity.this.startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * pendingSku is stored before the early returns, so it is overwritten even when no request is
     * sent.
     */
    private void startPurchase(String sku) {
        pendingSku = sku;
        if (billingHelper == null || !billingHelper.d() || billingHelper.c()) {
            return;
        }
        if (sku == null)
            return;
        // Blocks further purchase clicks until onActivityResult runs.
        clickEnabled = false;
        try {
            billingHelper.a(this, sku, Constants.purchaseRequestCode, purchaseListener, Constants.billingMerchantId);
        } catch (d.a_2 e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the category unlocked, not owned; it becomes owned only after all of its images finish
     * downloading, which is why the button label switches to Download.
     */
    private void onCategoryPurchased(TextItem category) {
        purchaseManager.markUnlocked(category.getGroup(), category.getName());
        actionButton.setText(getString(R.string.download));

    }

    /**
     * After markAllPurchased, the isAllPurchased checks treat every paid category as unlocked; the
     * button's height animates from its current value to 0 over 500 ms.
     */
    private void hideBuyButton() {
        purchaseManager.markAllPurchased();
        HeightAnimation heightAnimation = new HeightAnimation(buyAllButton, buyAllButton.getHeight(), 0);
        heightAnimation.setDuration(500);
        buyAllButton.startAnimation(heightAnimation);
    }

    /**
     * Always resets the back icon and panel color to the black category-mode look, undoing the
     * white style that the gallery branch of onClick applies.
     */
    private void hideBackgroundPanel(boolean hasAnimation) {
        if (Utils.isVisible(backgroundsLayout)) {
            if (hasAnimation) {
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
                backgroundsLayout.startAnimation(animation);
            }
            backgroundsLayout.setVisibility(View.GONE);
        }

        backIcon.setImageResource(R.drawable.ic_back_big_black);
        backgroundsLayout.setBackgroundColor(Color.BLACK);
    }

    /**
     * Compares purchase.c() with Constants.billingMerchantId, the same value startPurchase passes
     * with each request.
     */
    private boolean isPurchaseValid(g purchase) {
        return purchase.c().equals(Constants.billingMerchantId);
    }

    private void logError(String errorMessage) {
        Log.e("In-App", "In-App error: " + errorMessage);
    }

    /**
     * Checks the buy-all product first and, if it is found and valid, skips the per-category
     * checks; otherwise each type 68 category's decoded product id is looked up and unlocked when
     * a valid purchase exists.
     */
    d.d_2 inventoryListener = new d.d_2() {
        @Override
        public void a(e result, f inventory) {
            if (billingHelper == null)
                return;
            if (result.c()) {
                logError("Failed to query inventory: " + result);
                return;
            }

            g purchased = inventory.a(Constants.buyAllProductId);
            // If user already purchased buy-all -> no further queries
            if (purchased != null && isPurchaseValid(purchased)) {
                hideBuyButton();
            } else {
                for (TextItem category : categories) {
                    if (category.getType() == 68) {
                        try {
                            purchased = inventory.a(Utils.base64Decode(category.getProductId()));
                            if (purchased != null && isPurchaseValid(purchased)) {
                                onCategoryPurchased(category);
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    };

    /**
     * A buy-all result hides the buy-all button, and a result matching pendingSku unlocks
     * selectedCategory as it stands when the result arrives; any other SKU is ignored.
     */
    d.b purchaseListener = new d.b() {
        @Override
        public void a(e result, g purchase) {
            if (billingHelper == null)
                return;

            if (result.c()) {
                logError("Error purchasing: " + result);
                return;
            }
            if (!isPurchaseValid(purchase)) {
                logError("Error purchasing. Authenticity verification failed.");
                return;
            }

            if (purchase.b().equals(Constants.buyAllProductId)) {
                // Successfully bought all
                hideBuyButton();
            } else if (purchase.b().equals(pendingSku)) {
                // Successfully bought a single category
                onCategoryPurchased(selectedCategory);
            }
        }
    };

    /**
     * Sends the same cancel broadcast as onDestroy; the dialog itself is closed by
     * DownloadReceiver when a 119 reply arrives.
     */
    private DownloadingDialog.DownloadingListener cancelProgressListener = new DownloadingDialog.DownloadingListener() {
        @Override
        public void onCancel() {
            Intent cancelIntent = new Intent("cancel_flag");
            cancelIntent.putExtra("cancel_msg", 119);
            LocalBroadcastManager.getInstance(BackgroundActivity.this).sendBroadcast(cancelIntent);
        }
    };

    /**
     * onStart clears the shared list before the task fills it, and onComplete refreshes the
     * adapter, then starts billing setup; the inventory query runs only if that setup succeeds.
     */
    private ProgressCallback loadListener = new ProgressCallback() {
        @Override
        public void onStart() {
            categories.clear();
            if (loadingLayout != null)
                loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onComplete() {
            if (categoryAdapter != null) {
                // The adapter holds the same list the task filled, so a data-set notification is
                // enough to show the new categories.
                categoryAdapter.notifyDataSetChanged();
            }
            if (loadingLayout != null)
                loadingLayout.setVisibility(View.GONE);

            billingHelper.a(new d.c() {
                public void a(e result) {
                    if (!result.b()) {
                        logError("Problem checking your activated status");
                        return;
                    }

                    if (billingHelper == null)
                        return;

                    Log.d("In-App", "Setup successful. Querying inventory.");
                    try {
                        billingHelper.a(inventoryListener);
                    } catch (d.a_2 e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onError() {
            if (loadingLayout != null)
                loadingLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Gallery mode has no purchases, so the action button and no-internet notice are hidden before
     * the grid is filled from Utils.loadGalleryImages.
     */
    private void loadLocalBackgrounds() {
        // Revert to local background images
        noInternetText.setVisibility(View.GONE);

        if (Utils.isVisible(actionButton)) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.out_to_bottom);
            actionButton.setVisibility(View.GONE);
            actionButton.startAnimation(animation);
        }

        backgrounds.clear();
        backgrounds.addAll(Utils.loadGalleryImages(this));
        // Uses the same three-column sizing as refreshBackgrounds.
        int itemSize = (screenWidth - backToCategoryButton.getWidth()) / 3;
        backgroundAdapter = new BackgroundAdapter(this, backgrounds, itemSize);
        backgroundAdapter.setListener(backgroundClickListener);
        backgroundList.swapAdapter(backgroundAdapter, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_background);

        findViewById(R.id.btnBack).setOnClickListener(this);

        purchaseManager = PrefsManager.getInstance(this);

        // Change items size based on navigation bar availability
        initViews();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (StartActivity.smallScreen)
            Utils.hideSystemUi(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                closeActivity();
                break;
            case R.id.btnBuyAll:
                if (clickEnabled)
                    startPurchase(Constants.buyAllProductId);
                break;
            case R.id.btnActionCategory:
                // Uses the same conditions as the button label: a free or unlocked category
                // downloads, otherwise a purchase starts using the category's decoded product id.
                if (selectedCategory.getType() == 67 || purchaseManager.isUnlocked(selectedCategory.getGroup(), selectedCategory.getName()) || purchaseManager.isAllPurchased()) {
                    downloadCategory();
                } else {
                    if (clickEnabled) {
                        try {
                            startPurchase(Utils.base64Decode(selectedCategory.getProductId()));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case R.id.btnPickFromLibrary:
                // On API 23 and later, a missing storage permission shows a dialog that points to
                // app settings, and the break skips opening the gallery; the permission is not
                // requested here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(null);
                        builder.setMessage(getString(R.string.no_permission_read_message));
                        builder.setNegativeButton(getString(R.string.cancel), null);
                        builder.setPositiveButton(getString(R.string.setting), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Utils.openAppSettings(BackgroundActivity.this);
                            }
                        });
                        builder.show();
                        break;
                    }
                }

                // Switches to gallery mode, so the slide listener loads gallery images and the
                // click listener opens them without the assets flag.
                selectedCategory = null;

                if (!Utils.isVisible(backgroundsLayout)) {
                    // Show background panel
                    backIcon.setImageResource(R.drawable.ic_back_big_white);
                    backgroundsLayout.setBackgroundColor(Color.WHITE);
                    Animation slideAnimation = AnimationUtils.loadAnimation(BackgroundActivity.this, R.anim.slide_in_right);
                    slideAnimation.setAnimationListener(slideAnimationListener);
                    backgroundsLayout.setVisibility(View.VISIBLE);
                    backgroundsLayout.startAnimation(slideAnimation);
                    backToCategoryButton.setBackgroundColor(Color.BLACK);
                }
                break;
            case R.id.btnBackToListCategory:
                hideBackgroundPanel(true);
                break;
            default:
                break;
        }
        if (StartActivity.smallScreen)
            Utils.hideSystemUi(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        clickEnabled = true;
        if (billingHelper == null)
            return;

        // Pass on the activity result to the helper for handling
        if (!billingHelper.a(requestCode, resultCode, intent)) {
            // Not handled, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    /**
     * Shared by the back button and the system Back key so both use the same slide-out transition.
     */
    private void closeActivity() {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onDestroy() {
        // Immediately cancel all download
        Intent cancelIntent = new Intent("cancel_flag");
        cancelIntent.putExtra("cancel_msg", 119);
        LocalBroadcastManager.getInstance(BackgroundActivity.this).sendBroadcast(cancelIntent);

        // Unregister receivers
        unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    /**
     * Receives one reply per DownloadService request, with the result code in the "out_msg" extra.
     */
    public class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int resultCode = intent.getIntExtra("out_msg", 0);

            // Code 120 counts one finished image, code 119 (the value this activity sends to
            // cancel) closes the dialog, and code 121 closes it and shows a connection toast.
            if (resultCode == 120) {
                downloadedCount++;
                // The float cast keeps integer division from giving 0 before the last image; for
                // example, 3 of 12 done gives 25 percent.
                int percent = (int) (((float) downloadedCount / totalDownloads) * 100);
                if (progressDialog != null)
                    progressDialog.setProgress(percent);
                if (downloadedCount == totalDownloads) {
                    // Dismiss progress dialog
                    if (progressDialog != null)
                        progressDialog.close();

                    // The category becomes owned only when every image has arrived, and it is
                    // recorded against selectedCategory as it stands at that moment.
                    purchaseManager.markOwned(selectedCategory.getGroup(), selectedCategory.getName());
                    // Hide action button at the bottom
                    if (Utils.isVisible(actionButton)) {
                        Animation animation = AnimationUtils.loadAnimation(BackgroundActivity.this, R.anim.out_to_bottom);
                        actionButton.setVisibility(View.GONE);
                        actionButton.startAnimation(animation);
                    }

                    // Rebuilding the grid now points each item at the local files that were just
                    // downloaded.
                    refreshBackgrounds();
                }
            } else if (resultCode == 119) {
                // Dismiss progress dialog
                if (progressDialog != null) {
                    progressDialog.close();
                }
            } else if (resultCode == 121) {
                // Dismiss progress dialog
                if (progressDialog != null) {
                    progressDialog.close();
                }
                Utils.showToast(BackgroundActivity.this, "Connection Failed!");
            }
        }
    }
}
