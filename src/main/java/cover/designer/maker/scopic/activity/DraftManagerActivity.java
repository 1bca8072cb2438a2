/*
 * Lists saved drafts in a two-column grid and lets the user reopen or delete them. LoadDraftsTask
 * scans the draft folder on a pool thread into its own list. On the main thread it then moves the
 * results into draftList, which the DraftAdapter displays. Tapping an item opens MainActivity with
 * the draft's config path and name and waits for a result; an OK result reloads the list if no
 * load is running. Deleting asks for confirmation, then removes the draft's folder and its row.
 */
package cover.designer.maker.scopic.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cover.designer.maker.scopic.R;
import cover.designer.maker.scopic.adapter.DraftAdapter;
import cover.designer.maker.scopic.model.RecordItem;
import cover.designer.maker.scopic.other.DepthComparator;
import cover.designer.maker.scopic.view.Constants;
import cover.designer.maker.scopic.view.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DraftManagerActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The list handed to DraftAdapter. After onCreate it is only cleared, refilled and trimmed in
     * place, never reassigned.
     */
    private List<RecordItem> draftList;

    private DraftAdapter adapter;

    /**
     * Set when a load starts and cleared in onPostExecute; onActivityResult and onDestroy both
     * check it.
     */
    private LoadDraftsTask loadTask;

    private FrameLayout loadingLayout;
    
    /**
     * Grid callbacks pass a position into draftList.
     */
    private DraftAdapter.DraftClickListener itemListener = new DraftAdapter.DraftClickListener() {
        @Override
        public void onItemSelected(int position) {
            Intent intent = new Intent(DraftManagerActivity.this, MainActivity.class);
            intent.putExtra("continue", true);
            intent.putExtra("path", DraftManagerActivity.this.draftList.get(position).getConfigPath());
            intent.putExtra("name", DraftManagerActivity.this.draftList.get(position).getName());
            // onActivityResult matches 6536 to decide whether to reload after the editor returns.
            DraftManagerActivity.this.startActivityForResult(intent, 6536);
            DraftManagerActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }

        @Override
        public void onItemDelete(final int position) {
            String msg = "Do you want to delete the draft '" + DraftManagerActivity.this.draftList.get(position).getName() + "'?";
            AlertDialog.Builder confirmDialog = new AlertDialog.Builder(DraftManagerActivity.this);
            confirmDialog.setTitle("Confirm");
            confirmDialog.setMessage(msg);
            confirmDialog.setNegativeButton("No", null);
            confirmDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The position is the one captured when the dialog opened; deleteDraft checks
                    // it against the current list size.
                    DraftManagerActivity.this.deleteDraft(position);
                }
            });
            confirmDialog.show();
        }
    };

    private class LoadDraftsTask extends AsyncTask<Void, Void, Void> {
        // Filled in the background and handed to draftList, which the grid reads, on the main
        // thread.
        private final List<RecordItem> loaded = new ArrayList<>();

        private LoadDraftsTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (DraftManagerActivity.this.loadingLayout != null) {
                DraftManagerActivity.this.loadingLayout.setVisibility(View.VISIBLE);
            }
            // The list is cleared on the main thread; onPostExecute refills it with what
            // loadDrafts found in the background.
            DraftManagerActivity.this.draftList.clear();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs on a pool thread and only adds to this task's own list, never to draftList.
            DraftManagerActivity.this.loadDrafts(this.loaded);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            DraftManagerActivity.this.draftList.addAll(this.loaded);
            if (DraftManagerActivity.this.adapter != null) {
                DraftManagerActivity.this.adapter.notifyDataSetChanged();
            }
            if (DraftManagerActivity.this.loadingLayout != null) {
                DraftManagerActivity.this.loadingLayout.setVisibility(View.GONE);
            }
            // Clearing this lets onActivityResult start the next reload.
            DraftManagerActivity.this.loadTask = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Items share the screen width in two columns, so a screen 1080 pixels wide gives 540
        // pixels per item. On small screens, where system UI is hidden, the navigation bar height
        // is added before dividing.
        int spanCount = 2;
        int itemWidth;
        if(StartActivity.smallScreen){
            Utils.hideSystemUi(this);
            itemWidth = (getResources().getDisplayMetrics().widthPixels + Utils.getNavigationBarHeight(this))/spanCount;
        } else{
            itemWidth = getResources().getDisplayMetrics().widthPixels/spanCount;
        }

        setContentView(R.layout.activity_draft_manager);

        findViewById(R.id.btnBack).setOnClickListener(this);

        RecyclerView rv = findViewById(R.id.rvListDraft);
        rv.setLayoutManager(new GridLayoutManager(this, spanCount));
        this.draftList = new ArrayList<>();
        // The load starts before the adapter exists. Its onPostExecute can only run on the main
        // thread after onCreate returns, and by then adapter and loadingLayout are set.
        this.loadTask = new LoadDraftsTask();
        this.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        this.adapter = new DraftAdapter(this, this.draftList, itemWidth);
        this.adapter.setListener(this.itemListener);
        rv.setAdapter(this.adapter);
        this.loadingLayout = findViewById(R.id.layout_loading);
        ImageView imgvLoading = findViewById(R.id.imgvLoading);
        imgvLoading.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_rotate_loading));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Constants.draftFolderPath == null) {
            // Built only while the shared constant is still null, as external
            // storage/Android/data/<package>/my_draft.
            String appFolder = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data").getPath() + File.separator + getPackageName();
            Constants.draftFolderPath = appFolder + "/my_draft";
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // No reload starts while another load is still running.
        if (requestCode == 6536 && resultCode == RESULT_OK && this.loadTask == null) {
            this.loadTask = new LoadDraftsTask();
            this.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    private void deleteDraft(int index) {
        // An index outside the current list does nothing.
        if (!this.draftList.isEmpty() && index < this.draftList.size()) {
            deleteFolder(new File(this.draftList.get(index).getFolderPath()));
            this.draftList.remove(index);
            // Notifying after the removal keeps the adapter's rows in step with draftList.
            this.adapter.notifyItemRemoved(index);
        }
    }

    // Deletes the plain files directly inside dir, then dir itself
    private void deleteFolder(File dir) {
        File[] files;
        if (dir.isDirectory()) {
            files = dir.listFiles();
            for (File file : files) {
                if (!file.isDirectory()) {
                    deleteFolder(file);
                }
            }
        }
        dir.delete();
    }

    private void loadDrafts(List<RecordItem> drafts) {
        // A single my_draft.json at the folder root appears as one extra item with a bundled
        // placeholder thumbnail.
        if (Utils.fileExists(Constants.draftFolderPath + "/my_draft.json")) {
            RecordItem item = new RecordItem();
            item.setThumbPath("file:///android_asset/draft/img_draft.jpg");
            item.setName("draft in old version");
            item.setConfigPath(Constants.draftFolderPath + "/my_draft.json");
            item.setFolderPath(Constants.draftFolderPath);
            item.setLastModified(Utils.lastModifiedTime(item.getConfigPath()));
            drafts.add(item);
        }

        String[] files = new File(Constants.draftFolderPath).list();
        // Every subfolder counts as a draft named after the folder, with config.json and an
        // optional thumb.jpg inside; plain files at the root are skipped. No folder yet (no draft
        // ever saved) lists nothing.
        for (String fileName : files == null ? new String[0] : files) {
            if (Utils.isDirectoryPath(Constants.draftFolderPath + File.separator + fileName)) {
                RecordItem item = new RecordItem();
                item.setName(fileName);
                if (Utils.fileExists(Constants.draftFolderPath + File.separator + fileName + File.separator + "thumb.jpg")) {
                    item.setThumbPath(Constants.draftFolderPath + File.separator + fileName + File.separator + "thumb.jpg");
                } else {
                    item.setThumbPath("file:///android_asset/draft/img_draft.jpg");
                }
                item.setFolderPath(Constants.draftFolderPath + File.separator + fileName);
                item.setConfigPath(Constants.draftFolderPath + File.separator + fileName + "/config.json");
                item.setLastModified(Utils.lastModifiedTime(item.getConfigPath()));
                drafts.add(item);
            }
        }
        // Sorting happens in the background before the handoff, so the grid receives the final
        // order in a single update.
        Collections.sort(drafts, new DepthComparator());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnBack) {
            exitScreen();
        }
    }

    /**
     * Both btnBack and the back key end here; the slide runs opposite to the one used when a draft
     * is opened.
     */
    private void exitScreen() {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onBackPressed() {
        exitScreen();
    }

    @Override
    protected void onDestroy() {
        // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so a load that is
        // still running never hands its results to this destroyed activity.
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
        }
        super.onDestroy();
    }
}
