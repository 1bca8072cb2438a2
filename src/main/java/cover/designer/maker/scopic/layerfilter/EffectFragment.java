/*
 * Shows the photo effect picker: effect categories read from a JSON asset fill a horizontal list,
 * and tapping an unlocked category slides in a second list of tone-curve thumbnails. Tapping a
 * thumbnail has EffectTask apply that curve file to the activity's preview bitmap, and
 * previewCallback drives the activity's loading and result display. Locked categories open a
 * purchase dialog, and purchase state lives in PrefsManager, keyed by group and folder name.
 * ConfigTask must finish before billing starts, because its onPostExecute creates billingHelper,
 * whose inventory check walks the filled effectList.
 */
package cover.designer.maker.scopic.layerfilter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.a.d;
import com.google.android.a.e;
import com.google.android.a.f;
import com.google.android.a.g;

import cover.designer.maker.scopic.R;
import cover.designer.maker.scopic.activity.MainActivity;
import cover.designer.maker.scopic.adapter.EffectAdapter;
import cover.designer.maker.scopic.adapter.EffectCategoryAdapter;
import cover.designer.maker.scopic.customview.AskActionDialog;
import cover.designer.maker.scopic.task.EffectTask;
import cover.designer.maker.scopic.model.FontItemExtended;
import cover.designer.maker.scopic.model.Thumbnail;
import cover.designer.maker.scopic.other.ExportCallback;
import cover.designer.maker.scopic.other.PrefsManager;
import cover.designer.maker.scopic.view.Constants;
import cover.designer.maker.scopic.view.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EffectFragment extends Fragment implements View.OnClickListener {
    /**
     * Set once in onCreate by casting getActivity(), so the host must be a MainActivity; every
     * callback and task below reads it.
     */
    private MainActivity activity;
    private ViewGroup effectPanel;
    private FrameLayout loadingView;
    /**
     * This same list instance is handed to categoryAdapter, which is why ConfigTask clears and
     * refills it in place instead of assigning a new list.
     */
    private List<FontItemExtended> effectList;
    private List<Thumbnail> previewList;
    private FontItemExtended currentEffect;
    private EffectCategoryAdapter categoryAdapter;
    private EffectAdapter previewAdapter;
    /**
     * Both indexes use -1 for no selection; effectIndex is also the row that markPurchased
     * refreshes after an unlock.
     */
    private int effectIndex = -1;
    private int previewIndex = -1;
    private AskActionDialog effectPopup;
    private PrefsManager billingStore;
    /**
     * Decoded SKU of the locked category last tapped; purchaseListener only unlocks currentEffect
     * when the finished purchase matches it.
     */
    private String pendingSku;
    private AskActionDialog.ConfirmListener popupListener = new AskActionDialog.ConfirmListener() {
        @Override
        public void onConfirmed() {
            // Type 68 marks an effect that is bought on its own
            if (currentEffect.getType() == 68) {
                // startPurchase stores the SKU in pendingSku again before running its own checks.
                startPurchase(pendingSku);
            }
        }
    };
    private d billingHelper;
    private EffectCategoryAdapter.EffectCategoryClickListener effectClickListener = new EffectCategoryAdapter.EffectCategoryClickListener() {
        @Override
        public void onItemClick(int index) {
            // The index is a position in the category adapter, which is backed by effectList, so
            // both refer to the same item.
            currentEffect = effectList.get(index);
            effectIndex = index;
            // Type 66 is free; other effects need to be unlocked first
            if (currentEffect.getType() == 66
                    || billingStore.isUnlocked(currentEffect.getGroupName(), currentEffect.getFolderName()) ||
                    billingStore.isAllPurchased()) {
                Animation slideIn = AnimationUtils.loadAnimation(activity, R.anim.slide_in_right);
                effectPanel.setVisibility(View.VISIBLE);
                effectPanel.startAnimation(slideIn);
                slideIn.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Previews are built only in onAnimationEnd, so loading starts after the
                        // panel has fully slid in.
                        loadEffectPreviews();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            } else {
                try {
                    // The config stores SKUs base64 encoded; if decoding throws, the exception is
                    // printed and no dialog is shown.
                    pendingSku = Utils.base64Decode(currentEffect.getSku());
                    effectPopup.setMessage("Get the " + currentEffect.getName().toUpperCase() + " effect with only 0.99$.");
                    effectPopup.show();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Resets the preview selection and attaches previewClickListener before PreviewTask clears and
     * rebuilds previewList for currentEffect.
     */
    private void loadEffectPreviews() {
        previewIndex = -1;
        previewAdapter.setListener(previewClickListener);
        new PreviewTask().execute();
    }

    EffectAdapter.EffectClickListener previewClickListener = new EffectAdapter.EffectClickListener() {
        @Override
        public void onItemClick(int index) {
            // Tapping the already selected thumbnail does nothing, so the same curve is not
            // applied twice in a row.
            if (previewIndex == index) return;
            // Must run before previewIndex is reassigned, because it needs the old index to clear
            // that item's highlight.
            updateSelection(index, previewList, previewIndex, previewAdapter);
            previewIndex = index;
            String path = previewList.get(index).getCurvePath();
            // The full curve is applied to getPreviewBitmap, not to the getThumbnailBitmap image
            // used for the small previews; the outcome reaches the activity through
            // previewCallback.
            EffectTask effectTask = new EffectTask(activity, path, activity.getPreviewBitmap());
            effectTask.setListener(previewCallback);
            effectTask.execute();
        }
    };

    d.d_2 inventoryListener = new d.d_2() {
        @Override
        public void a(e result, f inventory) {
            // billingHelper stays null until ConfigTask has finished, so a callback arriving
            // without it is dropped.
            if (billingHelper == null) return;

            if (result.c()) {
                logError("Failed to query inventory: " + result);
                return;
            }
            // Each type 68 effect is looked up by its decoded SKU, and any verified result is
            // recorded as unlocked in billingStore.
            for (FontItemExtended effect : effectList) {
                if (effect.getType() == 68) {
                    try {
                        g purchase = inventory.a(Utils.base64Decode(effect.getSku()));
                        if (purchase != null && verifyPurchase(purchase)) {
                            markPurchased(effect);
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    d.b purchaseListener = new d.b() {
        @Override
        public void a(e result, g purchase) {
            if (billingHelper == null) return;

            if (result.c()) {
                logError("Error purchasing: " + result);
                return;
            }
            if (!verifyPurchase(purchase)) {
                logError("Error purchasing. Authenticity verification failed.");
                return;
            }

            // Only a result for the SKU stored when the dialog was confirmed unlocks
            // currentEffect; any other result changes nothing.
            if (purchase.b().equals(pendingSku)) {
                markPurchased(currentEffect);
            }
        }
    };

    /**
     * Persists the unlock under the effect's group and folder names, which is what onItemClick
     * checks, then refreshes the category row at effectIndex.
     */
    private void markPurchased(FontItemExtended effect) {
        billingStore.markUnlocked(effect.getGroupName(), effect.getFolderName());
        if (categoryAdapter != null) categoryAdapter.notifyItemChanged(effectIndex);
    }

    ExportCallback previewCallback = new ExportCallback() {
        @Override
        public void onStart() {
            // Every onStart is paired with hideLoading in onSaved or onFailed, so the activity's
            // loading state always ends.
            activity.showLoading();
        }

        @Override
        public void onSaved(Bitmap result, String effectPath) {
            activity.setEffectPreview(result, effectPath);
            activity.hideLoading();
        }

        @Override
        public void onFailed() {
            activity.hideLoading();
            Toast.makeText(activity, "Failed!", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = (MainActivity) getActivity();
        // Read again in onItemClick on every tap, so unlocks recorded by the billing callbacks
        // take effect at once.
        billingStore = PrefsManager.getInstance(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_effect_controller, container, false);
        ImageView btnRemove = rootView.findViewById(R.id.btnRemove);
        btnRemove.setOnClickListener(this);
        ImageView btnApply = rootView.findViewById(R.id.btnApply);
        btnApply.setOnClickListener(this);
        final RelativeLayout categoryLayout = rootView.findViewById(R.id.layoutEffectCategory);
        ImageView btnBackToCategory = rootView.findViewById(R.id.btnBackToEffectCategory);
        btnBackToCategory.setOnClickListener(this);
        // New lists are made each time the view is created, so the adapters built in the posted
        // runnable below bind to these instances.
        effectList = new ArrayList<>();
        previewList = new ArrayList<>();
        effectPanel = rootView.findViewById(R.id.layoutEffects);
        final RecyclerView rvCategory = rootView.findViewById(R.id.rvEffectCategories);
        final RecyclerView rvPreviews = rootView.findViewById(R.id.rvEffects);
        rvCategory.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        rvPreviews.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // Posting defers the work until after layout, so categoryLayout.getHeight() returns the
        // measured height that both adapters receive.
        categoryLayout.post(new Runnable() {
            @Override
            public void run() {
                // Run after this layout is displayed
                new ConfigTask().execute();
                // execute() runs onPreExecute at once, clearing effectList before this adapter
                // exists; onPostExecute comes later on the main thread, after this runnable
                // returns, so categoryAdapter is set by then.
                categoryAdapter = new EffectCategoryAdapter(activity, effectList, categoryLayout.getHeight());
                categoryAdapter.setListener(effectClickListener);
                previewAdapter = new EffectAdapter(activity, previewList, categoryLayout.getHeight());
                // Thumbnails ignore taps until loadEffectPreviews attaches previewClickListener.
                previewAdapter.setListener(null);
                rvCategory.setAdapter(categoryAdapter);
                rvPreviews.setAdapter(previewAdapter);
            }
        });

        effectPopup = new AskActionDialog(activity);
        effectPopup.setListener(popupListener);
        loadingView = rootView.findViewById(R.id.layout_loading);
        ImageView loadingIcon = rootView.findViewById(R.id.imgvLoading);
        Animation rotateAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_rotate_loading);
        loadingIcon.startAnimation(rotateAnim);
        // The spinner keeps rotating while the overlay is hidden; PreviewTask only toggles the
        // overlay's visibility.
        loadingView.setVisibility(View.INVISIBLE);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBackToEffectCategory:
                // Going back only slides the panel out; previewList and previewIndex stay as they
                // were until another category is opened.
                effectPanel.setVisibility(View.INVISIBLE);
                Animation slideOut = AnimationUtils.loadAnimation(activity, R.anim.slide_out_right);
                effectPanel.startAnimation(slideOut);
                break;
            case R.id.btnRemove:
                removeEffect();
                break;
            case R.id.btnApply:
                closeEffectPanel();
                break;
        }
    }

    private void removeEffect() {
        // The activity drops the applied effect first, and then the panel closes the same way the
        // apply button closes it.
        activity.resetPreview();
        closeEffectPanel();
    }

    private void closeEffectPanel() {
        // Passing -1 clears only the old highlight, since updateSelection skips a -1 current
        // index.
        updateSelection(-1, previewList, previewIndex, previewAdapter);
        previewIndex = -1;
        // The hide transaction runs only when this fragment is registered under the tag "effect";
        // hiding keeps its views and lists for the next time it is shown.
        if (activity.getSupportFragmentManager().findFragmentByTag("effect") != null) {
            activity.getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.in_from_bottom, R.anim.out_to_bottom)
                    .hide(this)
                    .commit();
        }
    }

    private void startPurchase(String purchaseSKU) {
        pendingSku = purchaseSKU;
        // Returns without starting a purchase when billingHelper is missing, any of its checks
        // fails or the SKU is null; pendingSku has already been updated either way.
        if (billingHelper == null || !billingHelper.d() ||
                billingHelper.c() || purchaseSKU == null) return;
        try {
            billingHelper.a(activity, purchaseSKU, Constants.purchaseRequestCode, purchaseListener, Constants.billingMerchantId);
        } catch (d.a_2 e) {
            e.printStackTrace();
        }
    }

    // A purchase counts as genuine when it carries our developer payload
    private boolean verifyPurchase(g purchase) {
        return purchase.c().equals(Constants.billingMerchantId);
    }

    private void logError(String msg) {
        Log.e("In-App", "In-App error: " + msg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to billingHelper first, and super receives them only when billingHelper.a
        // returns false; with no billingHelper, neither is called.
        if (billingHelper == null) return;
        if (!billingHelper.a(requestCode, resultCode, data)) {
            // Not handled by the billing helper, so pass it on
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Parses the asset config into effectList and then creates billingHelper, so the inventory
     * check always runs against a filled list.
     */
    private class ConfigTask extends AsyncTask<Void, Void, Void> {
        // Filled in the background and handed to effectList, which the list reads, on the main
        // thread.
        private final List<FontItemExtended> loaded = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            effectList.clear();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                String text = readConfigText();
                JSONObject json = new JSONObject(text);
                // The value is read and discarded, but a missing key still throws JSONException
                // and stops all parsing.
                json.getInt("number_categories");
                JSONArray categories = json.getJSONObject("content").getJSONArray("models");
                for (int i = 0; i < categories.length(); i++) {
                    // On cancellation the loop stops, and the categories parsed so far are kept.
                    if(isCancelled()) break;
                    JSONObject category = categories.getJSONObject(i);
                    FontItemExtended effect = new FontItemExtended();
                    effect.setKey(category.getString("key"));
                    effect.setName(category.getString("name"));
                    effect.setFullName(category.getString("fullName"));
                    effect.setIcon("file:///android_asset/" + category.getString("icon"));
                    effect.setNumber(category.getInt("number"));
                    effect.setType(category.getInt("type"));
                    effect.setBelongTo(category.getString("belongTo"));
                    effect.setSku(category.getString("sku"));

                    loaded.add(effect);
                }
            } catch (JSONException e) {
                // Categories parsed before the failing entry stay in loaded and are still shown.
                e.printStackTrace();
            }
            return null;
        }

        String readConfigText() {
            try {
                InputStream is = activity.getAssets().open("effect/effect_config.json");
                // The buffer is sized from available() and filled with a single read call.
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                return new String(buffer, "UTF-8");
            } catch (IOException ex) {
                ex.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Adds into the list instance the adapter already holds, then notifies it to redraw.
            effectList.addAll(loaded);
            if (categoryAdapter != null) categoryAdapter.notifyDataSetChanged();
            // Created only here, which is why every billing callback and startPurchase first check
            // it for null.
            billingHelper = new d(activity, Constants.billingPublicKey);
            billingHelper.a(new d.c() {
                @Override
                public void a(e result) {
                    // When setup reports failure, the error is logged and no inventory query is
                    // made, so earlier unlocks come only from billingStore.
                    if (!result.b()) {
                        logError("Problem checking your activated status");
                        return;
                    }
                    if (billingHelper == null) return;

                    Log.d("In-App", "Setup successful. Querying inventory.");
                    try {
                        billingHelper.a(inventoryListener);
                    } catch (d.a_2 e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Moves the highlight between items: with 8 items, oldIndex 2 and currentIndex 5 clear item 2
     * and mark item 5, notifying both rows. Equal indexes or an empty list change nothing.
     */
    public void updateSelection(int currentIndex, List<Thumbnail> subjects, int oldIndex, RecyclerView.Adapter adapter) {
        if (subjects.isEmpty() || oldIndex == currentIndex) return;
        // An index of -1 or one past the list's end is skipped, so either side can be absent.
        if (oldIndex < subjects.size() && oldIndex != -1) {
            subjects.get(oldIndex).setSelected(false);
            adapter.notifyItemChanged(oldIndex);
        }
        if (currentIndex < subjects.size() && currentIndex != -1) {
            subjects.get(currentIndex).setSelected(true);
            adapter.notifyItemChanged(currentIndex);
        }
    }

    private class PreviewTask extends AsyncTask<Void, Void, Void> {
        // Filled in the background and handed to previewList, which the list reads, on the main
        // thread.
        private final List<Thumbnail> loaded = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Emptied at once, so the previous category's thumbnails vanish while the overlay
            // shows the new ones loading.
            previewList.clear();
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Bitmap previewBitmap = activity.getThumbnailBitmap();

            // Curve files are numbered from 1, so a category with number 3 reads
            // effect/<folder>/1.acv, 2.acv and 3.acv, in that order.
            for (int j = 1; j <= currentEffect.getNumber(); j++) {
                Thumbnail thumbnail = new Thumbnail();
                // A fresh GPUImage and filter are built for each curve, so each thumbnail is
                // filtered from the unchanged previewBitmap.
                GPUImage gpuImage = new GPUImage(activity);
                GPUImageToneCurveFilter toneCurveFilter = new GPUImageToneCurveFilter();
                try {
                    String effectPath = "effect/" + currentEffect.getFolderName() + "/" + j + ".acv";
                    toneCurveFilter.setFromCurveFileInputStream(activity.getAssets().open(effectPath));
                    gpuImage.setFilter(toneCurveFilter);
                    Bitmap processedBitmap = gpuImage.getBitmapWithFilterApplied(previewBitmap);
                    thumbnail.setCurvePath(effectPath);
                    thumbnail.setIndex(j);
                    thumbnail.setBitmap(processedBitmap);
                    loaded.add(thumbnail);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Returning early still leads to onPostExecute, which shows the thumbnails
                    // built before the missing curve file.
                    return null;
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            previewList.addAll(loaded);
            if (previewAdapter != null) {
                previewAdapter.notifyDataSetChanged();
            }
            // The overlay is hidden even when no thumbnails were produced.
            loadingView.setVisibility(View.GONE);
        }
    }
}
