/*
 * Shows the images found in the app folder as a five-column grid. It adds a full-screen detail
 * view that can share the open image, and a selection mode that deletes the chosen files after a
 * confirmation. Grid setup waits until the action bar is laid out, then either starts
 * LoadImagesTask or first asks for storage permission; onRequestPermissionsResult starts the task
 * once permission is granted. adapter.selectionMode, selectedCount and each Option's chosen flag
 * form the shared selection state, which setSelectionMode and the delete path reset together.
 */
package cover.designer.maker.scopic.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import cover.designer.maker.scopic.R;
import cover.designer.maker.scopic.adapter.GalleryAdapter;
import cover.designer.maker.scopic.customview.PromptDialog;
import cover.designer.maker.scopic.model.Option;
import cover.designer.maker.scopic.other.NameComparator;
import cover.designer.maker.scopic.view.Constants;
import cover.designer.maker.scopic.view.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class GalleryActivity extends AppCompatActivity implements View.OnClickListener, GalleryAdapter.GalleryClickListener
{
    private TextView noCoverText;
    private GalleryAdapter adapter;
    /**
     * Backing list for the grid adapter. It is created in the posted layout runnable, or by
     * LoadImagesTask.onPreExecute if that runs first, and is only changed on the main thread.
     */
    private List<Option> items;
    /**
     * Kept so onDestroy can cancel a load that is still running.
     */
    private LoadImagesTask loadTask;
    private ImageView selectButton;
    private ImageView deleteButton;
    /**
     * Number of items whose chosen flag is set. onItemClick and onItemLongClick raise and lower
     * it, setSelectionMode(true) zeroes it, and the delete button and confirmation text read it.
     */
    private int selectedCount;

    private SubsamplingScaleImageView detailImage;
    private FrameLayout detailLayout;
    private ImageView shareButton;
    /**
     * Path shown in the detail view, or an empty string when the view is closed; the share button
     * does nothing while it is empty.
     */
    private String currentPath;
    /**
     * True while the detail overlay is visible; it decides whether back closes the overlay or
     * leaves the activity.
     */
    private boolean detailShown;
    private SharedPreferences prefs;
    /**
     * Set when the activity was launched with a path extra, so that leaving it returns to
     * StartActivity once.
     */
    private boolean openedFromStart;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

        ImageView backButton = findViewById(R.id.btnBack);
        backButton.setOnClickListener(this);

        noCoverText = findViewById(R.id.tvNoCoverCreated);
        noCoverText.setVisibility(View.INVISIBLE);

        final View actionBar = findViewById(R.id.myActionBar);
        // Posted so that the action bar has been measured first. Its width sets the grid item
        // size, so the list, the adapter and the image load are all set up inside this runnable.
        actionBar.post(new Runnable()
        {
            @Override
            public void run()
            {
                RecyclerView rvGallery = findViewById(R.id.rvGallery);

                rvGallery.setLayoutManager(new GridLayoutManager(GalleryActivity.this, 5));

                items = new ArrayList<>();

                // Five columns share the width left beside the action bar, minus six margins
                int screenWidth = getResources().getDisplayMetrics().widthPixels;
                // The int cast applies to the float difference, and then integer division by 5
                // truncates. For example, width 1080, an action bar of 120 and a margin of 8 give
                // (1080 - 120 - 48) / 5 = 182.
                int itemWidth = (int) (screenWidth - actionBar.getWidth() - 6 * getResources().getDimension(R.dimen.margin_item_grid)) / 5;

                adapter = new GalleryAdapter(GalleryActivity.this, items, itemWidth);
                adapter.selectionMode = false;

                rvGallery.setAdapter(adapter);
                adapter.setOnGalleryClickListener(GalleryActivity.this);

                // From API 23 the storage permission is checked at run time. If it is missing, the
                // load starts only from onRequestPermissionsResult, and a denial leaves the grid
                // empty with the no-cover text still hidden.
                if (Build.VERSION.SDK_INT >= 23)
                {
                    if (ContextCompat.checkSelfPermission(GalleryActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    {
                        // Request code 1000 must match the check in onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(GalleryActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
                    }
                    else
                    {
                        loadTask = new LoadImagesTask();
                        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
                else
                {
                    loadTask = new LoadImagesTask();
                    loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });

        selectButton = findViewById(R.id.imgvSelect);
        deleteButton = findViewById(R.id.imgvDelete);

        selectButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        selectedCount = 0;

        detailImage = findViewById(R.id.imgvDetail);

        shareButton = findViewById(R.id.imgvShare);
        shareButton.setOnClickListener(this);

        currentPath = "";
        detailShown = false;

        detailLayout = findViewById(R.id.flDetail);

        if (getIntent() != null)
        {
            String path = getIntent().getStringExtra("path");
            // A non-empty path extra opens that image in the detail view at once. The prompt
            // dialog follows 400 ms later unless the disable preference is set.
            if (path != null && !"".equals(path))
            {
                openedFromStart = true;

                showDetail(path);

                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        boolean disable = prefs.getBoolean("disable", false);

                        if (!disable)
                        {
                            new PromptDialog(GalleryActivity.this).show(1);
                        }
                    }
                }, 400);
            }
        }

        adView = findViewById(R.id.ad_view);
        FrameLayout flAd = findViewById(R.id.forAds);

        // The banner loads only when there is a network, ads are enabled in StartActivity and no
        // full purchase is recorded; otherwise the ad container is emptied.
        boolean enable = Utils.isNetworkAvailable(this) && StartActivity.adsEnabled;
        boolean purchased = prefs.getBoolean("is_purchased_all", false);

        if (enable && !purchased)
        {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
        else
        {
            flAd.removeAllViews();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (adView != null)
        {
            adView.resume();
        }

        // Hides the system bars again on small screens each time the activity returns to the
        // foreground; the click handlers repeat this after each interaction.
        if (StartActivity.smallScreen)
        {
            Utils.hideSystemUi(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only the first result is read, since a single permission was requested. An empty result
        // array starts nothing.
        if (requestCode == 1000 && grantResults.length > 0)
        {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                loadTask = new LoadImagesTask();
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    @Override
    public void onItemClick(int position)
    {
        // In selection mode a tap flips the item's chosen flag, moves selectedCount by one in the
        // matching direction and redraws only that row; otherwise the tap opens the image in the
        // detail view.
        Option option = items.get(position);

        if (adapter.selectionMode)
        {
            option.setChosen(!option.isChosen());

            if (option.isChosen())
            {
                selectedCount += 1;
            }
            else
            {
                selectedCount -= 1;
            }

            adapter.notifyItemChanged(position);
        }
        else
        {
            showDetail(option.getPath());
        }

        if (StartActivity.smallScreen)
        {
            Utils.hideSystemUi(this);
        }
    }

    /**
     * Slides in the detail overlay, swaps the select button for the share button and records the
     * path that share and goBack rely on. The image is loaded from the path as a URI.
     */
    private void showDetail(String path)
    {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);

        detailLayout.setVisibility(View.VISIBLE);
        detailLayout.startAnimation(animation);

        selectButton.setVisibility(View.INVISIBLE);
        shareButton.setVisibility(View.VISIBLE);

        detailShown = true;
        currentPath = path;

        detailImage.setImage(ImageSource.uri(currentPath));
    }

    @Override
    public void onItemLongClick(int position)
    {
        // A long press toggles selection mode. In selection mode it clears every chosen flag and
        // leaves, with selectedCount zeroed. Otherwise it marks the pressed item, counts it and
        // enters selection mode without zeroing the count.
        if (adapter.selectionMode)
        {
            for (Option option : items)
            {
                option.setChosen(false);
            }
            setSelectionMode(true);
        }
        else
        {
            items.get(position).setChosen(true);

            selectedCount += 1;
            setSelectionMode(false);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btnBack:
                goBack();
                break;

            case R.id.imgvSelect:
                setSelectionMode(true);
                break;

            case R.id.imgvDelete:
                // Delete asks for confirmation only when at least one item is chosen.
                if (selectedCount > 0)
                {
                    confirmDelete();
                }
                else
                {
                    Utils.showToast(this, "No files were selected!");
                }
                break;

            case R.id.imgvShare:
                // Share acts only while the detail view holds a path.
                if (!"".equals(currentPath))
                {
                    Uri uri;
                    File sharedFile = new File(currentPath);

                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    {
                        uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", sharedFile);

                        // Grant access to the shared file to every app that can handle the intent
                        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);

                        for (ResolveInfo resolveInfo : resInfoList)
                        {
                            String packageName = resolveInfo.activityInfo.packageName;
                            grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        }
                    }
                    else
                    {
                        // Below API 24 a plain file URI is passed, and no grant is needed.
                        uri = Uri.fromFile(sharedFile);
                    }

                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

                    startActivity(shareIntent);
                }
                break;
        }

        if (StartActivity.smallScreen)
        {
            Utils.hideSystemUi(this);
        }
    }

    /**
     * Flips adapter.selectionMode rather than setting it, so the argument only decides whether
     * selectedCount is zeroed. Entering shows the deselect icon and the delete button. Leaving
     * clears every chosen flag and hides the delete button. Either way the whole grid is redrawn
     * so rows show or hide their selection state.
     */
    private void setSelectionMode(boolean clearSelected)
    {
        if (clearSelected)
        {
            selectedCount = 0;
        }

        adapter.selectionMode = !adapter.selectionMode;

        if (adapter.selectionMode)
        {
            selectButton.setImageResource(R.drawable.ic_deselect);
            deleteButton.setVisibility(View.VISIBLE);
        }
        else
        {
            for (Option option : items)
            {
                option.setChosen(false);
            }

            selectButton.setImageResource(R.drawable.ic_select);
            deleteButton.setVisibility(View.INVISIBLE);
        }

        adapter.notifyDataSetChanged();
    }

    private void goBack()
    {
        // Back closes the detail overlay first and clears currentPath; only a second back finishes
        // the activity. When the activity was opened with a path, finishing also starts
        // StartActivity with CLEAR_TOP, and the flag is reset so this happens once.
        if (detailShown)
        {
            Animation animation = AnimationUtils.loadAnimation(GalleryActivity.this, R.anim.slide_out_right);

            detailLayout.setVisibility(View.GONE);
            detailLayout.startAnimation(animation);

            selectButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.INVISIBLE);

            detailShown = false;
            currentPath = "";
        }
        else
        {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

            if (openedFromStart)
            {
                openedFromStart = false;

                Intent start = new Intent(GalleryActivity.this, StartActivity.class);
                start.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(start);
            }
        }
    }

    private void confirmDelete()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Confirm");

        // Uses the singular wording only when exactly one file is selected.
        if (selectedCount == 1)
        {
            alert.setMessage("You want to delete " + selectedCount + " file?");
        }
        else
        {
            alert.setMessage("You want to delete " + selectedCount + " files?");
        }

        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if (items != null && !items.isEmpty())
                {
                    // Each chosen item's file is deleted and passed to Utils.scanMediaFile. The
                    // item is then dropped through the iterator, so the list can shrink during the
                    // walk.
                    Iterator<Option> iterator = items.iterator();

                    while (iterator.hasNext())
                    {
                        Option value = iterator.next();

                        if (value.isChosen())
                        {
                            Utils.deleteFile(value.getPath());
                            Utils.scanMediaFile(new File(value.getPath()), GalleryActivity.this);
                            iterator.remove();
                        }
                    }

                    // The toast reads selectedCount before setSelectionMode(true) zeroes it. That
                    // call also leaves selection mode, since it is on here.
                    if (selectedCount == 1)
                    {
                        Utils.showToast(GalleryActivity.this, "File has been deleted!");
                    }
                    else
                    {
                        Utils.showToast(GalleryActivity.this, "Files have been deleted!");
                    }

                    setSelectionMode(true);
                }
            }
        });

        // A null listener makes No simply dismiss the dialog.
        alert.setNegativeButton("No", null);
        alert.show();
    }

    @Override
    public void onBackPressed()
    {
        goBack();
    }

    @Override
    public void onPause()
    {
        // The ad view is paused before the superclass call, as it is destroyed before it in
        // onDestroy.
        if (adView != null)
        {
            adView.pause();
        }

        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        if (adView != null)
        {
            adView.destroy();
        }

        super.onDestroy();

        // cancel(true) may interrupt the background thread, and doInBackground also checks
        // isCancelled between paths. A cancelled task gets no onPostExecute, so items is not
        // touched after destruction.
        if (loadTask != null)
        {
            loadTask.cancel(true);
        }
    }

    /**
     * Lists the app folder's images off the main thread, sorted with NameComparator. onPostExecute
     * hands them to items, then shows the "no cover" text when nothing was found.
     */
    private class LoadImagesTask extends AsyncTask<Void, Option, Void>
    {
        // Filled in the background and handed to items, which the grid reads, on the main thread.
        private final List<Option> loaded = new ArrayList<>();

        protected Void doInBackground(Void... params)
        {
            // A null listing returns early with nothing loaded, which onPostExecute shows as the
            // empty state.
            List<String> paths = Utils.listImages(Constants.appFolderPath);

            if (paths == null)
            {
                return null;
            }

            for (String path : paths)
            {
                // Cancellation stops the walk but keeps the options built so far.
                if (isCancelled())
                {
                    break;
                }

                Option option = new Option();
                option.setPath(path);
                option.setChosen(false);

                loaded.add(option);
            }

            // Sorting happens here, off the main thread, so the main thread only has to append.
            if (!loaded.isEmpty())
            {
                Collections.sort(loaded, new NameComparator());
            }

            return null;
        }

        protected void onPreExecute()
        {
            super.onPreExecute();

            // Makes sure the list exists before onPostExecute adds to it; this runs on the main
            // thread first.
            if (items == null)
            {
                items = new ArrayList<>();
            }
        }

        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            // Runs on the main thread, the only thread that changes items; it appends rather than
            // replaces the list.
            items.addAll(loaded);

            if (items.isEmpty())
            {
                noCoverText.setVisibility(View.VISIBLE);
            }
            else
            {
                noCoverText.setVisibility(View.GONE);
            }

            if (adapter != null)
            {
                // A full refresh is used because any number of rows may have been added at once.
                adapter.notifyDataSetChanged();
            }
        }
    }
}
