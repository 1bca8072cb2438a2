/*
 * Shows sticker categories read from a bundled JSON config, opens a category's stickers, and
 * applies the tapped sticker to the editor's StickerView. Categories of type 66 ship in the assets
 * and open at once; other categories must first be downloaded, and some must be bought. A confirm
 * dialog chooses between startDownload and buySku. startDownload sends one DownloadService request
 * per file, and StickerReceiver counts the replies until the category can be marked owned. The
 * category list loads first; only then is billingHelper created and each paid category checked, so
 * that it can be unlocked.
 */
package cover.designer.maker.scopic.layerfilter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cover.designer.maker.scopic.R;
import cover.designer.maker.scopic.adapter.StickerAdapter;
import cover.designer.maker.scopic.adapter.StickerCategoryAdapter;
import cover.designer.maker.scopic.activity.MainActivity;
import cover.designer.maker.scopic.customview.AskActionDialog;
import cover.designer.maker.scopic.customview.DownloadingDialog;
import cover.designer.maker.scopic.customview.StickerView;
import cover.designer.maker.scopic.model.DownloadRequest;
import cover.designer.maker.scopic.model.Preset;
import cover.designer.maker.scopic.model.Settings2;
import cover.designer.maker.scopic.other.DownloadService;
import cover.designer.maker.scopic.other.EditViewController;
import cover.designer.maker.scopic.other.PrefsManager;
import cover.designer.maker.scopic.view.Constants;
import cover.designer.maker.scopic.view.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerFragment extends Fragment implements View.OnClickListener {
    private MainActivity activity;
    /**
     * Filled in place and never replaced, because the same list instance is handed to
     * categoryAdapter.
     */
    private List<Settings2> stickerCategories;
    private StickerCategoryAdapter categoryAdapter;
    private StickerAdapter stickerAdapter;
    private LinearLayout stickersLayout;
    /**
     * Shared with stickerAdapter the same way; loadStickers clears and refills it in place.
     */
    private List<Preset> stickers;
    /**
     * Position of the highlighted sticker in stickers, or -1 when none is chosen; stickerListener
     * uses it to skip a repeat tap on the same item.
     */
    private int selectedStickerIndex = -1;
    private StickerView stickerView;
    private EditViewController stickerEditor;
    private Settings2 currentCategory;
    /**
     * Position last tapped in the category list, or -1; unlockCategory and StickerReceiver refresh
     * this row after a state change.
     */
    private int selectedCategoryIndex = -1;
    private PrefsManager purchaseManager;
    /**
     * Null until onConfigLoaded runs, which is why every billing callback and onActivityResult
     * check it first.
     */
    private com.google.android.a.d billingHelper;
    /**
     * Decoded key of the category that was tapped; purchaseListener compares it with the returned
     * purchase before unlocking currentCategory.
     */
    private String pendingSku;
    private DownloadingDialog progressDialog;
    /**
     * downloadedCount and downloadTotal are reset by startDownload and advanced by StickerReceiver
     * to compute progress and detect completion.
     */
    private int downloadedCount;
    private int downloadTotal;
    private StickerReceiver downloadReceiver;
    private AskActionDialog confirmDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
        purchaseManager = PrefsManager.getInstance(activity);
        progressDialog = new DownloadingDialog(activity);
        progressDialog.setListener(cancelListener);
        // The action must match the "response" extra put on each download request in
        // startDownload, or the service's replies would never reach StickerReceiver; onDestroy
        // undoes this registration.
        IntentFilter intentFilter = new IntentFilter("download.Sticker");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        downloadReceiver = new StickerReceiver();
        activity.registerReceiver(downloadReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_sticker_controller, container, false);
        final ImageView btnRemove = view.findViewById(R.id.btnRemove);
        btnRemove.setOnClickListener(this);
        ImageView btnApply = view.findViewById(R.id.btnApply);
        btnApply.setOnClickListener(this);
        final TextView btnDuplicate = view.findViewById(R.id.btnDuplicateSticker);
        btnDuplicate.setOnClickListener(this);
        final RelativeLayout categoryLayout = view.findViewById(R.id.layoutStickerCategory);
        ImageView backToCategory = view.findViewById(R.id.btnBackToStickerCategory);
        backToCategory.setOnClickListener(this);
        stickerCategories = new ArrayList<>();
        stickers = new ArrayList<>();
        stickersLayout = view.findViewById(R.id.layoutStickers);
        final RecyclerView rvStickerCategories = view.findViewById(R.id.rvStickerCategories);
        final RecyclerView rvStickers = view.findViewById(R.id.rvStickers);
        rvStickerCategories.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        rvStickers.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // Posting delays the work until layout has run, so categoryLayout.getHeight() and
        // btnRemove.getWidth() return measured sizes instead of zero. execute() runs onPreExecute
        // at once, but onPostExecute is queued for a later turn of the main thread, so the
        // adapters below already exist when results arrive.
        categoryLayout.post(new Runnable() {
            @Override
            public void run() {
                new ConfigLoadTask().execute();
                categoryAdapter = new StickerCategoryAdapter(activity, stickerCategories, categoryLayout.getHeight());
                categoryAdapter.setOnStickerCategoryClickListener(categoryListener);
                stickerAdapter = new StickerAdapter(activity, stickers, categoryLayout.getHeight());
                stickerAdapter.setOnStickerClickListener(stickerListener);
                rvStickerCategories.setAdapter(categoryAdapter);
                rvStickers.setAdapter(stickerAdapter);
                // Gives the duplicate button the remove button's measured width.
                btnDuplicate.getLayoutParams().width = btnRemove.getWidth();
            }
        });
        confirmDialog = new AskActionDialog(activity);
        confirmDialog.setListener(confirmListener);
        return view;
    }

    private class ConfigLoadTask extends AsyncTask<Void, Void, Void> {
        // Filled in the background and handed to stickerCategories, which the list reads, on the
        // main thread.
        private final List<Settings2> loaded = new ArrayList<>();

        /**
         * Reads the whole asset in one read sized by available(), decodes it as UTF-8, and returns
         * null when opening or reading fails.
         */
        String readConfigJson() {
            String json = null;
            try {
                InputStream is = activity.getAssets().open("sticker/sticker_config.json");
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                json = new String(buffer, "UTF-8");
            } catch (IOException ex) {
                ex.printStackTrace();
                return null;
            }
            return json;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the background work, so the visible list is emptied
            // before it is refilled.
            stickerCategories.clear();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                JSONObject configObj = new JSONObject(readConfigJson());
                // The value is discarded, but a config without this key throws here and no
                // category is loaded.
                configObj.getInt("number_categories");
                JSONObject contentObj = configObj.getJSONObject("content");
                JSONArray modelArr = contentObj.getJSONArray("models");
                // Any missing field throws JSONException and ends the loop; models added before
                // that point stay in loaded and are still shown.
                for (int i = 0; i < modelArr.length() && !isCancelled(); i++) {
                    JSONObject modelObj = modelArr.getJSONObject(i);
                    Settings2 model = new Settings2();
                    model.setKey(modelObj.getString("key"));
                    model.setName(modelObj.getString("name"));
                    model.setIcon("file:///android_asset/" + modelObj.getString("icon"));
                    model.setNumber(modelObj.getInt("number"));
                    model.setType(modelObj.getInt("type"));
                    model.setBelongTo(modelObj.getString("belongTo"));
                    model.setSku(modelObj.getString("sku"));
                    // Only the exact value 1 counts as new; any other number is false.
                    boolean isNew = modelObj.getInt("is_new") == 1;
                    model.setNew(isNew);
                    loaded.add(model);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onConfigLoaded(aVoid);
        }

        /**
         * Runs on the main thread. It publishes the parsed categories and only then creates
         * billingHelper, so that inventoryListener later walks a filled list.
         */
        protected void onConfigLoaded(Void aVoid) {
            super.onPostExecute(aVoid);
            stickerCategories.addAll(loaded);
            if (categoryAdapter != null)
                categoryAdapter.notifyDataSetChanged();
            // Create the helper, passing it our context and the public key to verify signatures with
            String pubKey = Constants.billingPublicKey;
            billingHelper = new com.google.android.a.d(activity, pubKey);

            billingHelper.a(new com.google.android.a.d.c() {
                @Override
                public void a(com.google.android.a.e result) {
                    if (!result.b()) {
                        logError("Problem checking your activated status");
                        return;
                    }
                    // Have we been disposed of in the meantime? If so, quit.
                    if (billingHelper == null) return;
                    // IAB is fully set up. Now, let's get an inventory of stuff we own.
                    Log.d("In-App", "Setup successful. Querying inventory.");
                    try {
                        billingHelper.a(inventoryListener);
                    } catch (com.google.android.a.d.a_2 ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    private void loadStickers(String category, int number, int type) {
        stickers.clear();
        for (int i = 1; i <= number; i++) {
            Preset model = new Preset();
            model.setFolder(category);
            // type 66: stickers bundled in the assets
            if (type == 66) {
                model.setUrl("file:///android_asset/" + currentCategory.getBelongTo() + "/" + category + "/" + i + ".png");
                model.setFilePath(currentCategory.getBelongTo() + "/" + category + "/" + i + ".png");
            } else {
                // Owned categories display their images from the download folder; others display
                // from a URL built on the decoded prefix. In both cases the file path points into
                // the download folder, where startDownload writes.
                if (purchaseManager.isOwned(currentCategory.getBelongTo(), currentCategory.getSku()))
                    model.setUrl(Constants.downloadFolderPath + "/" + currentCategory.getBelongTo() + "/" + category + "/" + i + ".png");
                else {
                    try {
                        String prefix = Utils.base64Decode("aHR0cDovL2NvdmVybWFrZXIubGlmb3J0ZS5jb20vYXBwcy9jb3Zlci8=");
                        model.setUrl(prefix + currentCategory.getBelongTo() + "/" + category + "/" + i + ".png");
                    } catch (UnsupportedEncodingException e) {
                        // the url stays unset
                    }
                }
                model.setFilePath(Constants.downloadFolderPath + "/" + currentCategory.getBelongTo() + "/" + category + "/" + i + ".png");
            }
            stickers.add(model);
        }
        // The click listener is restored here because categoryListener removes it while the
        // slide-in animation plays, so taps cannot hit a half-rebuilt list.
        stickerAdapter.notifyDataSetChanged();
        stickerAdapter.setOnStickerClickListener(stickerListener);
    }

    private StickerCategoryAdapter.StickerCategoryClickListener categoryListener = new StickerCategoryAdapter.StickerCategoryClickListener() {
        @Override
        public void onItemClick(final int position) {
            selectedCategoryIndex = position;
            // The selection is kept only when the same category is tapped again, compared by sku;
            // a different category starts with no sticker highlighted.
            String previousCategory = currentCategory != null ? currentCategory.getSku() : "";
            currentCategory = stickerCategories.get(position);
            if (!previousCategory.equals(currentCategory.getSku())) {
                selectedStickerIndex = -1;
            }
            try {
                // Set on every tap, so a later confirm or purchase refers to this category. If
                // decoding fails, the previous value stays.
                pendingSku = Utils.base64Decode(currentCategory.getKey());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Asset categories and owned downloads open straight into the sticker list; the
            // stickers load only when the slide-in ends.
            if (currentCategory.getType() == 66 || purchaseManager.isOwned(currentCategory.getBelongTo(), currentCategory.getSku())) {
                final Animation slideIn = AnimationUtils.loadAnimation(activity, R.anim.slide_in_right);
                stickerAdapter.setOnStickerClickListener(null);
                slideIn.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        loadStickers(currentCategory.getSku(), currentCategory.getNumber(), currentCategory.getType());
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                stickersLayout.setVisibility(View.VISIBLE);
                stickersLayout.startAnimation(slideIn);
            } else {
                // Only categories that still need a download or purchase require a network
                // connection.
                if (!Utils.isNetworkAvailable(activity)) {
                    Utils.showToast(activity, "No Internet Connection!");
                    return;
                }
                // type 67: free download
                if (currentCategory.getType() == 67) {
                    confirmDialog.setMessage("Download the " + currentCategory.getName().toUpperCase() + ". It's free.");
                    confirmDialog.show();
                } else if (!purchaseManager.isAllPurchased() && !purchaseManager.isUnlocked(currentCategory.getBelongTo(), currentCategory.getSku())) {
                    confirmDialog.setMessage("Get the " + currentCategory.getName().toUpperCase() + " with only 0.99$.");
                    confirmDialog.show();
                } else {
                    confirmDialog.setMessage("Download the " + currentCategory.getName().toUpperCase() + "?");
                    confirmDialog.show();
                }
            }
        }
    };
    private StickerAdapter.StickerClickListener stickerListener = new StickerAdapter.StickerClickListener() {
        @Override
        public void onItemClick(final int position) {
            // Tapping the already selected sticker does nothing, so the editor's image is not
            // reloaded.
            if (selectedStickerIndex != position) {
                updateSelection(position, stickers, selectedStickerIndex, stickerAdapter);
                selectedStickerIndex = position;
                String filePath = stickers.get(position).getFilePath();
                // Without an editor the highlight still moves but nothing is drawn. Bitmaps are
                // scaled to the activity's content size, and the assets flag tells the StickerView
                // whether filePath is an asset path or a file in the download folder.
                if (stickerEditor != null) {
                    StickerView stickerView = stickerEditor.getStickerView();
                    Bitmap bitmap;
                    if (currentCategory.getType() == 66) {
                        bitmap = Utils.loadScaledBitmap(activity, filePath, true, activity.getContentWidth(), activity.getContentHeight());
                        stickerView.setAssets(true);
                    } else {
                        bitmap = Utils.loadScaledBitmap(activity, filePath, false, activity.getContentWidth(), activity.getContentHeight());
                        stickerView.setAssets(false);
                    }
                    stickerView.resetImage(bitmap, filePath);
                }
            }
        }
    };

    com.google.android.a.d.d_2 inventoryListener = new com.google.android.a.d.d_2() {
        @Override
        public void a(com.google.android.a.e result, com.google.android.a.f inventory) {
            // Runs only after setup succeeded. Every category of type 68 is looked up by its
            // decoded key, and a result that passes verifyPurchase unlocks it.
            if (billingHelper == null) return;
            if (result.c()) {
                logError("Failed to query inventory: " + result);
                return;
            }
            for (Settings2 category : stickerCategories) {
                // type 68: paid category
                if (category.getType() == 68) {
                    try {
                        com.google.android.a.g nonConsumablePurchase = inventory.a(Utils.base64Decode(category.getKey()));
                        if (nonConsumablePurchase != null && verifyPurchase(nonConsumablePurchase)) {
                            unlockCategory(category);
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Stores the id before the checks, so purchaseListener can match it. The purchase flow starts
     * only when billingHelper exists, d() returns true, c() returns false and the id is non-null;
     * otherwise the tap does nothing.
     */
    private void buySku(String productId) {
        pendingSku = productId;
        if (billingHelper != null && billingHelper.d() && !billingHelper.c() && productId != null) {
            try {
                billingHelper.a(activity, productId, Constants.purchaseRequestCode, purchaseListener, Constants.billingMerchantId);
            } catch (com.google.android.a.d.a_2 ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Records the unlock in PrefsManager so confirmListener then takes the download branch; the
     * row refreshed is selectedCategoryIndex, not the position of the category passed in.
     */
    private void unlockCategory(Settings2 category) {
        purchaseManager.markUnlocked(category.getBelongTo(), category.getSku());
        if (categoryAdapter != null)
            categoryAdapter.notifyItemChanged(selectedCategoryIndex);
    }

    // Callback for when a purchase is finished
    com.google.android.a.d.b purchaseListener = new com.google.android.a.d.b() {
        @Override
        public void a(com.google.android.a.e result, com.google.android.a.g purchase) {
            // A purchase counts only if its check passes and its b() value equals pendingSku; the
            // category unlocked is currentCategory, the one most recently tapped.
            if (billingHelper == null) return;
            if (result.c()) {
                logError("Error purchasing: " + result);
                return;
            }
            if (!verifyPurchase(purchase)) {
                logError("Error purchasing. Authenticity verification failed.");
                return;
            }
            if (purchase.b().equals(pendingSku)) {
                unlockCategory(currentCategory);
            }
        }
    };

    /**
     * Compares the purchase's c() value with the same merchant id that buySku passes when it
     * starts the purchase.
     */
    private boolean verifyPurchase(com.google.android.a.g purchase) {
        return purchase.c().equals(Constants.billingMerchantId);
    }

    private void logError(String msg) {
        Log.e("In-App", "In-App error: " + msg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are offered to billingHelper first; super gets only those it reports as not
        // handled. Before billingHelper exists, nothing is forwarded.
        if (billingHelper == null) return;
        if (!billingHelper.a(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnApply:
                this.hidePanel();
                break;
            case R.id.btnRemove:
                confirmRemove();
                break;
            case R.id.btnDuplicateSticker:
                activity.duplicateStickerView();
                break;
            // Hides the sticker list and slides it out, returning to the category row; the missing
            // break only falls into the empty default.
            case R.id.btnBackToStickerCategory:
                stickersLayout.setVisibility(View.INVISIBLE);
                Animation slideOut = AnimationUtils.loadAnimation(activity, R.anim.slide_out_right);
                stickersLayout.startAnimation(slideOut);
            default:
                break;
        }
    }

    /**
     * Starts one DownloadService request per image; progress and completion come back through
     * StickerReceiver. For a category with 20 images, downloadTotal becomes 20 and downloadedCount
     * starts from 0. If decoding the prefix fails, each source is just the relative path.
     */
    private void startDownload() {
        downloadedCount = 0;
        Utils.createDirectory(Constants.downloadFolderPath);
        progressDialog.setProgress(0);
        progressDialog.show();
        String prefix = "";
        try {
            prefix = Utils.base64Decode("aHR0cDovL2NvdmVybWFrZXIubGlmb3J0ZS5jb20vYXBwcy9jb3Zlci8=");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        downloadTotal = currentCategory.getNumber();
        for (int i = 1; i <= currentCategory.getNumber(); i++) {
            Utils.createDirectory(Constants.downloadFolderPath + "/" + currentCategory.getBelongTo() + "/" + currentCategory.getSku());
            // Source and destination share this relative path, so item 3 of belongTo "sticker",
            // sku "cats" is saved as downloadFolderPath + "/sticker/cats/3.png", the path
            // loadStickers later uses.
            String relativePath = currentCategory.getBelongTo() + "/" + currentCategory.getSku() + "/" + i + ".png";
            String source = prefix + relativePath;
            String destPath = Constants.downloadFolderPath + "/" + relativePath;
            DownloadRequest request = new DownloadRequest(source, destPath);
            Intent intent = new Intent(activity, DownloadService.class);
            intent.putExtra("in_msg", request);
            intent.putExtra("cancel_msg", false);
            intent.putExtra("response", "download.Sticker");
            activity.startService(intent);
        }
    }

    /**
     * Asks before removing; on "Yes" the editor's sticker view is removed, if an editor is set,
     * and the panel closes either way.
     */
    private void confirmRemove() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
        builder.setTitle("Confirm");
        builder.setMessage("Do you want to remove this?");
        builder.setNegativeButton("No", null);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (stickerEditor != null)
                    stickerEditor.removeStickerView();
                hidePanel();
            }
        });
        builder.show();
    }

    private DownloadingDialog.DownloadingListener cancelListener = new DownloadingDialog.DownloadingListener() {
        @Override
        public void onCancel() {
            // Sent locally on the "cancel_flag" action with code 119, the same code
            // StickerReceiver treats as a cancellation.
            Intent cancelIntent = new Intent("cancel_flag");
            cancelIntent.putExtra("cancel_msg", 119);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(cancelIntent);
        }
    };

    /**
     * The hide transaction runs only while the fragment is registered under the tag "sticker";
     * deselecting editor items happens regardless.
     */
    private void hidePanel() {
        if (activity.getSupportFragmentManager().findFragmentByTag("sticker") != null) {
            activity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.in_from_bottom, R.anim.out_to_bottom)
                    .hide(this).commit();
        }
        if (stickerEditor != null)
            stickerEditor.deselectAll();
    }

    /**
     * The argument must not be null, because its StickerView is read at once; until this is
     * called, sticker taps only move the highlight.
     */
    public void setEditor(EditViewController stickerEditor) {
        this.stickerEditor = stickerEditor;
        this.stickerView = stickerEditor.getStickerView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activity.unregisterReceiver(downloadReceiver);
    }

    public class StickerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Replies without "out_msg" read as 0 and are ignored.
            int msg = intent.getIntExtra("out_msg", 0);
            // 120: one file done, 119: cancelled, 121: failed
            if (msg == 120) {
                // Progress is the share of files done; 7 of 20 gives 0.35, which becomes 35.
                downloadedCount++;
                float value = (float) downloadedCount / (float) downloadTotal;
                int progression = (int) (value * 100);
                if (progressDialog != null) {
                    progressDialog.setProgress(progression);
                }
                // The category is marked owned only when every requested file has reported; after
                // that, categoryListener opens it directly and loadStickers reads from the
                // download folder.
                if (downloadedCount == downloadTotal) {
                    if (progressDialog != null)
                        progressDialog.close();
                    purchaseManager.markOwned(currentCategory.getBelongTo(), currentCategory.getSku());
                    if (categoryAdapter != null)
                        categoryAdapter.notifyItemChanged(selectedCategoryIndex);
                }
            } else if (msg == 119) {
                if (progressDialog != null)
                    progressDialog.close();
            } else if (msg == 121) {
                if (progressDialog != null)
                    progressDialog.close();
                Utils.showToast(activity, "Connection Failed!");
            }
        }
    }

    private AskActionDialog.ConfirmListener confirmListener = new AskActionDialog.ConfirmListener() {
        @Override
        public void onConfirmed() {
            // Free categories, and paid ones already unlocked or covered by isAllPurchased, go
            // straight to download; all others start a purchase for pendingSku.
            if (currentCategory.getType() == 67) {
                startDownload();
            } else if (purchaseManager.isAllPurchased() || purchaseManager.isUnlocked(currentCategory.getBelongTo(), currentCategory.getSku())) {
                startDownload();
            } else {
                buySku(pendingSku);
            }
        }
    };

    /**
     * Clears the old highlight and sets the new one, refreshing just those two rows; moving from 2
     * to 5 updates items 2 and 5. An empty list or an unchanged index does nothing, and indexes
     * past the end are skipped.
     */
    public void updateSelection(int selectedIndex, List<Preset> stickers, int oldIndex, RecyclerView.Adapter adapter) {
        if (!stickers.isEmpty() && oldIndex != selectedIndex) {
            if (oldIndex < stickers.size() && oldIndex != -1) {
                stickers.get(oldIndex).setSelected(false);
                adapter.notifyItemChanged(oldIndex);
            }
            if (selectedIndex < stickers.size()) {
                stickers.get(selectedIndex).setSelected(true);
                adapter.notifyItemChanged(selectedIndex);
            }
        }
    }

    public void reset() {
    }
}
