/*
 * Runs a bottom panel for picking an image filter for a layer. It shows a horizontal list of
 * filter categories parsed from a bundled JSON asset and, once a category is opened, a list of its
 * numbered images with an opacity slider. Tapping a category either slides its images in, when
 * they are bundled or already owned, or asks the user to download or buy them. Confirmed downloads
 * start one DownloadService request per image, and a broadcast receiver counts the replies to
 * drive a progress dialog and mark the category owned. The fields selectedCategory,
 * selectedCategoryIndex and pendingSku hold the most recently tapped category and are read later
 * by the dialog, purchase, unlock and download callbacks.
 */
package cover.designer.maker.scopic.layerfilter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.google.android.a.d;
import com.google.android.a.e;
import com.google.android.a.f;
import com.google.android.a.g;

import cover.designer.maker.scopic.R;
import cover.designer.maker.scopic.activity.MainActivity;
import cover.designer.maker.scopic.adapter.FilterAdapter;
import cover.designer.maker.scopic.adapter.FilterCategoryAdapter;
import cover.designer.maker.scopic.customview.AskActionDialog;
import cover.designer.maker.scopic.customview.DownloadingDialog;
import cover.designer.maker.scopic.model.Category;
import cover.designer.maker.scopic.model.DownloadRequest;
import cover.designer.maker.scopic.model.FontRecord;
import cover.designer.maker.scopic.other.DownloadService;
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

/**
 * Hosted by MainActivity and shown or hidden through the fragment manager under the "layer_filter"
 * tag, which the Apply and Remove buttons look up.
 */
public class LayerFilterFragment extends Fragment implements View.OnClickListener{
    /**
     * Taken from the "height" argument; while it stays 0, neither list gets an adapter and the
     * category JSON is not loaded.
     */
    private int panelHeight;

    private FilterCategoryAdapter categoryAdapter;
    private FilterAdapter filterAdapter;
    /**
     * The categories parsed by LoadFiltersTask; the category adapter is bound to this same list
     * instance, so it is mutated in place rather than replaced.
     */
    private List<FontRecord> filterCategories;
    /**
     * The images of the open category, rebuilt by loadFilterItems each time a category slides in.
     */
    private List<Category> filterItems;

    private DownloadReceiver downloadReceiver;

    private DownloadingDialog progressDialog;
    private AskActionDialog messageDialog;
    private com.google.android.a.d billingHelper;

    private LinearLayout filtersLayout;
    private SeekBar seekBarOpacity;

    /**
     * totalCount is the number of images requested by the last downloadAllFilters call, and
     * downloadedCount is how many success replies have arrived since then.
     */
    private int totalCount;
    private int downloadedCount;

    private MainActivity mainActivity;
    private PrefsManager filterStore;

    private FontRecord selectedCategory;
    /**
     * Last filter handed to MainActivity.applyFilter, kept so the opacity slider can re-apply it
     * at a new opacity.
     */
    private String currentFilterPath;
    private int currentFilterType;
    /**
     * Decoded SKU of the tapped category, compared with the SKU reported back when a purchase
     * completes.
     */
    private String pendingSku;
    /**
     * -1 means no image is highlighted; it is compared with the tapped position so a repeat tap is
     * ignored.
     */
    private int selectedFilterIndex = -1;
    private int selectedCategoryIndex = -1;
    /**
     * Seek bar progress value, starting at fully opaque (100); a new filter pick sets it to 80.
     */
    private int opacity = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host activity to be MainActivity, whose applyFilter and asset
        // access the rest of the class depends on.
        mainActivity = (MainActivity)getActivity();
        if(getArguments() != null)
            panelHeight = getArguments().getInt("height");
        filterStore = PrefsManager.getInstance(mainActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_layer_filter, container, false);

        view.findViewById(R.id.btnRemove).setOnClickListener(this);
        view.findViewById(R.id.btnApply).setOnClickListener(this);
        view.findViewById(R.id.btnBackToFilterCategory).setOnClickListener(this);

        // Created before the adapters that bind them, so the adapters and the background loader
        // share the same list objects.
        filterCategories = new ArrayList<>();
        filterItems = new ArrayList<>();

        filtersLayout = view.findViewById(R.id.layoutFilters);

        RecyclerView rvFilterCategories = view.findViewById(R.id.rvFilterCategories);
        final RecyclerView rvFilters = view.findViewById(R.id.rvFilters);

        rvFilterCategories.setLayoutManager(new LinearLayoutManager(mainActivity, LinearLayoutManager.HORIZONTAL, false));
        rvFilters.setLayoutManager(new LinearLayoutManager(mainActivity, LinearLayoutManager.HORIZONTAL, false));

        seekBarOpacity = view.findViewById(R.id.sbFilterOpacity);
        seekBarOpacity.setOnSeekBarChangeListener(opacityChangeListener);
        // Setting progress here does not apply a filter, because the listener acts only in
        // onStopTrackingTouch; it shows an opacity stored earlier by applyFilterState.
        seekBarOpacity.setProgress(opacity);

        if(panelHeight != 0){
            categoryAdapter = new FilterCategoryAdapter(mainActivity, filterCategories, panelHeight);
            categoryAdapter.setListener(categoryClickListener);
            rvFilterCategories.setAdapter(categoryAdapter);

            // Started after the category adapter is set, so the notifyDataSetChanged in
            // onPostExecute reaches a bound adapter.
            new LoadFiltersTask().execute();

            // Posted so the seek bar has been measured first; the image rows get the panel height
            // minus the slider height, e.g. a 300 px panel with a 60 px slider leaves 240 px.
            seekBarOpacity.post(new Runnable() {
                @Override
                public void run() {
                    filterAdapter = new FilterAdapter(mainActivity, filterItems, panelHeight - seekBarOpacity.getHeight());
                    filterAdapter.setListener(filterClickListener);
                    rvFilters.setAdapter(filterAdapter);
                }
            });
        }

        messageDialog = new AskActionDialog(mainActivity);
        messageDialog.setListener(dialogCancelListener);

        // Sets up the helper with the public key and, in the callback, checks the result's b(); on
        // failure it logs and stops, otherwise it passes inventoryListener to the helper's a(). A
        // thrown d.a_2 is only printed.
        billingHelper = new d(mainActivity, Constants.billingPublicKey);
        billingHelper.a(new d.c() {
            public void a(e result) {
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

        progressDialog = new DownloadingDialog(mainActivity);
        progressDialog.setListener(progressCancelListener);

        // The action matches the "response" extra set in downloadAllFilters, so the download
        // service's replies for this panel reach DownloadReceiver.
        IntentFilter filter = new IntentFilter("download.LayerFilter");
        filter.addCategory(Intent.CATEGORY_DEFAULT);

        downloadReceiver = new DownloadReceiver();
        // Registered on the activity here and unregistered in onDestroy; the two calls must stay
        // paired.
        mainActivity.registerReceiver(downloadReceiver, filter);

        return view;
    }

    /**
     * Lets the caller load a layer's existing filter state; if the view is not created yet, only
     * the fields change and onCreateView later shows the stored opacity.
     */
    public void applyFilterState(String filterPath, int filterType, int opacity){
        this.currentFilterPath = filterPath;
        this.currentFilterType = filterType;
        this.opacity = opacity;

        if(seekBarOpacity != null)
            seekBarOpacity.setProgress(opacity);
    }

    private FilterCategoryAdapter.FilterCategoryClickListener categoryClickListener = new FilterCategoryAdapter.FilterCategoryClickListener() {
        @Override
        public void onItemClick(int position) {
            // Also read by onCategoryUnlocked and DownloadReceiver to refresh this category's row
            // after it is unlocked or downloaded.
            selectedCategoryIndex = position;

            String lastCategoryName = (selectedCategory == null) ? "" : selectedCategory.getKey();
            selectedCategory = filterCategories.get(position);

            // Reopening the same category keeps its highlighted image; switching to a different
            // key drops the highlight index.
            if(!lastCategoryName.equals(selectedCategory.getKey())){
                selectedFilterIndex = -1;
            }

            try {
                // On a decoding error pendingSku keeps its previous value.
                pendingSku = Utils.base64Decode(selectedCategory.getSku());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Category types: 66 bundled in the assets, 67 free download, 68 paid download
            if(selectedCategory.getType() == 66 || filterStore.isOwned(selectedCategory.getBelongTo(), selectedCategory.getKey())){
                // Images are loaded only in onAnimationEnd, so the list is filled after the panel
                // has slid in rather than during the animation.
                final Animation animSlideInRight = AnimationUtils.loadAnimation(mainActivity, R.anim.slide_in_right);

                animSlideInRight.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation paramAnimation) {}

                    @Override
                    public void onAnimationRepeat(Animation paramAnimation) {}

                    @Override
                    public void onAnimationEnd(Animation paramAnimation) {
                        loadFilterItems(selectedCategory.getKey(), selectedCategory.getNumber(), selectedCategory.getType());
                    }
                });

                filtersLayout.setVisibility(View.VISIBLE);
                filtersLayout.startAnimation(animSlideInRight);
            }
            else{
                // Categories that are neither bundled nor owned need a download, so without a
                // network only a toast is shown.
                if(!Utils.isNetworkAvailable(mainActivity))
                    Utils.showToast(mainActivity, "No Internet Connection!");
                else{
                    if(selectedCategory.getType() == 67){
                        messageDialog.setMessage("Download the " + selectedCategory.getName().toUpperCase() + " filter. It's free.");
                        messageDialog.show();
                    }
                    else if(!filterStore.isAllPurchased() && !filterStore.isUnlocked(selectedCategory.getBelongTo(), selectedCategory.getKey())){
                        messageDialog.setMessage("Get the " + selectedCategory.getName().toUpperCase() + " filter with only 0.99$.");
                        messageDialog.show();
                    }
                    else{
                        messageDialog.setMessage("Download the " + selectedCategory.getName().toUpperCase() + " filter?");
                        messageDialog.show();
                    }
                }
            }
        }
    };

    private FilterAdapter.FilterClickListener filterClickListener = new FilterAdapter.FilterClickListener() {
        @Override
        public void onItemClick(int position) {
            // Tapping the highlighted image again does nothing; updateItemSelection runs before
            // the index is overwritten so it can still clear the old row.
            if(selectedFilterIndex != position){
                updateItemSelection(position, filterItems, selectedFilterIndex, filterAdapter);
                selectedFilterIndex = position;

                String filterPath = filterItems.get(position).getFilterPath();
                currentFilterPath = filterPath;
                // Each new image starts at opacity 80, whatever the slider showed before, and the
                // slider is moved to match.
                opacity = 80;
                currentFilterType = selectedCategory.getType();

                seekBarOpacity.setProgress(opacity);

                // Passes true here, while the slider and Remove calls pass false.
                mainActivity.applyFilter(filterPath, selectedCategory.getType(), opacity, true);
            }
        }
    };

    // Listener that's called when we finish querying the items and subscriptions we own
    d.d_2 inventoryListener = new d.d_2() {
        // Checks only the categories already loaded into filterCategories: each type 68 entry is
        // looked up in the inventory by its decoded SKU and unlocked when a matching record passes
        // isPurchaseValid. A failed result's c() check ends the pass with a log entry.
        public void a(e result, f inventory) {

            if (billingHelper == null) return;

            if (result.c()) {
                logError("Failed to query inventory: " + result);
                return;
            }

            for(FontRecord category : filterCategories){
                if(category.getType() == 68){
                    try {
                        g purchase = inventory.a(Utils.base64Decode(category.getSku()));
                        if (purchase != null && isPurchaseValid(purchase))
                            onCategoryUnlocked(category);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    // Callback for when a purchase is finished
    d.b purchaseListener = new d.b() {
        @Override
        public void a(e result, g purchase) {
            if (billingHelper == null) return;

            if (result.c()) {
                logError("Error purchasing: " + result);
                return;
            }
            if (!isPurchaseValid(purchase)) {
                logError("Error purchasing. Authenticity verification failed.");
                return;
            }

            if (purchase.b().equals(pendingSku)) {
                onCategoryUnlocked(selectedCategory);
            }
        }
    };

    private DownloadingDialog.DownloadingListener progressCancelListener = new DownloadingDialog.DownloadingListener() {
        @Override
        public void onCancel() {
            // Sent through LocalBroadcastManager with the "cancel_flag" action and code 119 in
            // "cancel_msg"; the service's cancel reply then closes the dialog in DownloadReceiver.
            Intent cancelIntent = new Intent("cancel_flag");
            cancelIntent.putExtra("cancel_msg", 119);
            LocalBroadcastManager.getInstance(mainActivity).sendBroadcast(cancelIntent);
        }
    };

    private AskActionDialog.ConfirmListener dialogCancelListener = new AskActionDialog.ConfirmListener() {
        @Override
        public void onConfirmed() {
            // Paid categories download directly when already unlocked or covered by the
            // all-purchased flag, otherwise a purchase starts; other types download only if not
            // yet owned.
            if(selectedCategory.getType() == 68) {
                if(filterStore.isAllPurchased() || filterStore.isUnlocked(selectedCategory.getBelongTo(), selectedCategory.getKey())){
                    downloadAllFilters();
                }
                else{
                    purchaseFilter(pendingSku);
                }
            }
            else {
                if(!filterStore.isOwned(selectedCategory.getBelongTo(), selectedCategory.getKey()))
                    downloadAllFilters();
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener opacityChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The filter is re-applied only when the drag ends, not on each progress step, so
            // dragging costs one applyFilter call.
            opacity = seekBar.getProgress();
            mainActivity.applyFilter(currentFilterPath, currentFilterType, opacity, false);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {}

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // The filter is already applied live, so Apply only hides the panel, and only when it
            // is registered under the "layer_filter" tag.
            case R.id.btnApply:
                if(mainActivity.getSupportFragmentManager().findFragmentByTag("layer_filter") != null) {
                    mainActivity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.in_from_bottom,
                            R.anim.out_to_bottom).hide(this)
                            .commit();
                }
                break;

            case R.id.btnRemove:
                // Clears the layer's filter with a null path, type -1 and full opacity, then
                // resets the local state to match before hiding the panel.
                mainActivity.applyFilter(null, -1, 100, false);

                selectedFilterIndex = -1;
                opacity = 100;
                currentFilterPath = null;

                seekBarOpacity.setProgress(opacity);
                filtersLayout.setVisibility(View.INVISIBLE);

                if(mainActivity.getSupportFragmentManager().findFragmentByTag("layer_filter") != null) {
                    mainActivity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.in_from_bottom,
                            R.anim.out_to_bottom).hide(this)
                            .commit();
                }
                break;

            case R.id.btnBackToFilterCategory:
                // Returns from the image list to the category list; the selected category and
                // highlight index are kept.
                filtersLayout.setVisibility(View.INVISIBLE);

                Animation animSlideOutRight = AnimationUtils.loadAnimation(mainActivity, R.anim.slide_out_right);
                filtersLayout.startAnimation(animSlideOutRight);
                break;
        }
    }

    /**
     * Builds number entries named 1.jpg to number.jpg under belongTo/folderName, e.g. number 3
     * gives 1.jpg, 2.jpg and 3.jpg. Bundled categories use asset paths; others always use the
     * download folder for the filter path but show remote thumbnails until owned.
     */
    private void loadFilterItems(String folderName, int number, int type){
        filterItems.clear();

        for(int i = 1; i <= number; i++){
            Category category = new Category();
            category.setFolderName(folderName);

            if(type == 66) {
                // The thumbnail needs the asset URL prefix, while the filter path stays relative
                // to the assets root.
                category.setThumbnailUrl("file:///android_asset/"+ selectedCategory.getBelongTo() + "/" + folderName + "/" + i + ".jpg");
                category.setFilterPath(selectedCategory.getBelongTo()  + "/" + folderName + "/" + i + ".jpg");
            }
            else{
                if(filterStore.isOwned(selectedCategory.getBelongTo(), selectedCategory.getKey()))
                    category.setThumbnailUrl(Constants.downloadFolderPath + "/" + selectedCategory.getBelongTo() + "/" + folderName + "/" + i + ".jpg");
                else{
                    try {
                        category.setThumbnailUrl(Utils.base64Decode("aHR0cDovL2NvdmVybWFrZXIubGlmb3J0ZS5jb20vYXBwcy9jb3Zlci8=") + selectedCategory.getBelongTo() + "/" + folderName + "/" + i + ".jpg");
                    } catch (UnsupportedEncodingException e) {}
                }

                category.setFilterPath(Constants.downloadFolderPath + "/" + selectedCategory.getBelongTo() + "/" + folderName + "/" + i + ".jpg");
            }

            filterItems.add(category);
        }
        // Needs filterAdapter, which is only created in the runnable posted from onCreateView.
        filterAdapter.notifyDataSetChanged();
    }

    /**
     * Records the SKU first, then returns without launching when the helper is missing or its d()
     * or c() checks block it; the merchant id passed here is the value isPurchaseValid later
     * compares.
     */
    private void purchaseFilter(String sku) {
        pendingSku = sku;
        if (billingHelper == null || !billingHelper.d() || billingHelper.c()) {
            return;
        }

        if(sku != null){
            try {
                billingHelper.a(mainActivity, sku, Constants.purchaseRequestCode, purchaseListener, Constants.billingMerchantId);
            } catch (d.a_2 e) {
                e.printStackTrace();
            }
        }
    }

    private class LoadFiltersTask extends AsyncTask<Void, Void, Void>{
        // Filled in the background and handed to filterCategories, which the list reads, on the
        // main thread.
        private final List<FontRecord> loaded = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Cleared on the main thread before the background work runs, so the adapter never
            // sees a half-filled list.
            filterCategories.clear();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                JSONObject obj = new JSONObject(readConfigJson());
                obj.getInt("number_categories");
                JSONArray models = obj.getJSONObject("content").getJSONArray("models");

                // A JSONException stops the loop, but categories parsed before the bad entry are
                // still kept in loaded and shown.
                for (int i = 0; i < models.length() && !isCancelled(); i++) {
                    JSONObject modelJson = models.getJSONObject(i);

                    FontRecord category = new FontRecord();
                    category.setKey(modelJson.getString("key"));
                    category.setName(modelJson.getString("name"));
                    category.setFullName(modelJson.getString("fullName"));
                    // Icons are resolved as asset URLs, so the JSON holds paths relative to the
                    // assets root.
                    category.setIcon("file:///android_asset/" + modelJson.getString("icon"));
                    category.setNumber(modelJson.getInt("number"));
                    category.setType(modelJson.getInt("type"));
                    category.setBelongTo(modelJson.getString("belongTo"));
                    category.setSku(modelJson.getString("sku"));

                    loaded.add(category);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            filterCategories.addAll(loaded);

            if(categoryAdapter != null)
                categoryAdapter.notifyDataSetChanged();
        }

        /**
         * Reads the whole config asset into a UTF-8 string, returning null when the asset cannot
         * be opened or read.
         */
        String readConfigJson() {
            try {
                InputStream is = mainActivity.getAssets().open("filter/filter_config.json");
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
    }

    /**
     * Stores the unlock, refreshes the row at selectedCategoryIndex, and starts the image download
     * unless the category is already owned.
     */
    private void onCategoryUnlocked(FontRecord category) {
        filterStore.markUnlocked(category.getBelongTo(), category.getKey());
        if(categoryAdapter != null)
            categoryAdapter.notifyItemChanged(selectedCategoryIndex);

        if(!filterStore.isOwned(category.getBelongTo(), category.getKey())){
            downloadAllFilters();
        }
    }

    /**
     * Starts one DownloadService request per image of selectedCategory, e.g. number 4 gives four
     * requests and totalCount 4. The target paths match the ones loadFilterItems builds, so owned
     * images resolve to these files.
     */
    private void downloadAllFilters(){
        downloadedCount = 0;

        Utils.createDirectory(Constants.downloadFolderPath);

        progressDialog.setProgress(0);
        progressDialog.show();

        String sourcePrefix = "";
        try {
            sourcePrefix = Utils.base64Decode("aHR0cDovL2NvdmVybWFrZXIubGlmb3J0ZS5jb20vYXBwcy9jb3Zlci8=");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        totalCount = selectedCategory.getNumber();

        for(int i = 1; i <= selectedCategory.getNumber(); i++){
            // The same category folder is created on each pass; the service writes into it.
            Utils.createDirectory(Constants.downloadFolderPath + "/" + selectedCategory.getBelongTo() + "/" + selectedCategory.getKey());

            String path = selectedCategory.getBelongTo() + "/" + selectedCategory.getKey() + "/" + i + ".jpg";

            // Each request carries the remote source and the local target, with "response" naming
            // the broadcast action this fragment's receiver listens for.
            DownloadRequest request = new DownloadRequest(sourcePrefix + path, Constants.downloadFolderPath + "/" + path);
            Intent intent = new Intent(mainActivity, DownloadService.class);
            intent.putExtra("in_msg", request);
            intent.putExtra("cancel_msg", false);
            intent.putExtra("response", "download.LayerFilter");

            mainActivity.startService(intent);
        }
    }

    /**
     * Accepts a purchase only when its c() equals Constants.billingMerchantId.
     */
    private boolean isPurchaseValid(g purchase) {
        return (purchase.c().equals(Constants.billingMerchantId));
    }

    private void logError(String msg) {
        Log.e("In-App", "In-App error: " + msg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Gives the billing helper first claim on activity results; the default handling runs only
        // if the helper's a() returns false.
        if (billingHelper == null) return;

        if (!billingHelper.a(requestCode, resultCode, data)){
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Clears the old row's flag and sets the new one, refreshing just those two rows; an index of
     * -1 or past the end is skipped, and an empty list changes nothing.
     */
    private void updateItemSelection(int selectedIndex, List<Category> data, int lastIndex, RecyclerView.Adapter adapter){
        if(!data.isEmpty()) {
            if (lastIndex != selectedIndex) {
                if(lastIndex < data.size() && lastIndex != -1) {
                    data.get(lastIndex).setSelected(false);
                    adapter.notifyItemChanged(lastIndex);
                }
                if(selectedIndex < data.size() && selectedIndex != -1) {
                    data.get(selectedIndex).setSelected(true);
                    adapter.notifyItemChanged(selectedIndex);
                }
            }
        }
    }

    public class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int message = intent.getIntExtra("out_msg", 0);
            // 120: one image downloaded, 119: download cancelled, 121: connection failed
            if(message == 120){
                downloadedCount++;

                // Float division keeps partial progress, e.g. 3 of 4 images gives 75; integer
                // division would stay at 0 until the end.
                int progress = (int) (((float) downloadedCount / (float) totalCount) * 100);

                if(progressDialog != null)
                    progressDialog.setProgress(progress);

                // When the last image arrives, the dialog closes and the category is marked owned,
                // so later taps open it directly without a prompt.
                if(downloadedCount == totalCount){
                    if(progressDialog != null)
                        progressDialog.close();

                    // Uses selectedCategory at the time the last reply arrives.
                    filterStore.markOwned(selectedCategory.getBelongTo(), selectedCategory.getKey());

                    if(categoryAdapter != null)
                        categoryAdapter.notifyItemChanged(selectedCategoryIndex);
                }
            }
            else if(message == 119){
                if(progressDialog != null)
                    progressDialog.close();
            }
            else if(message == 121){
                if(progressDialog != null)
                    progressDialog.close();

                Utils.showToast(mainActivity, "Connection Failed!");
            }
        }

    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreateView so the activity no longer delivers download
        // replies to this fragment.
        mainActivity.unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

}
