/*
 * Builds one TextItem per entry of the config's content.models array into a private list on a
 * worker thread, then appends that list to the caller's shared list on the main thread. A null
 * result from doInBackground is the only failure signal onPostExecute reads. The caller owns the
 * shared list; this task only ever appends to it.
 */
package cover.designer.maker.scopic.task;

import android.content.Context;
import android.os.AsyncTask;

import cover.designer.maker.scopic.model.TextItem;
import cover.designer.maker.scopic.other.ProgressCallback;
import cover.designer.maker.scopic.view.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the background categories from assets/background/background_config.json off the main
 * thread. The listener gets onStart, then the list is filled and onComplete follows, or onError
 * when the file cannot be read or parsed (the list then stays as onStart left it).
 */
public class BackgroundLoadTask extends AsyncTask<Void, Void, List<TextItem>> {
    private Context context;
    private List<TextItem> categories;
    private ProgressCallback listener;

    public BackgroundLoadTask(Context context, List<TextItem> categories) {
        this.context = context;
        // Kept by reference and appended to, not replaced, so entries already in it stay and
        // running a second task adds every category again.
        this.categories = categories;
    }

    public void setListener(ProgressCallback listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    protected List<TextItem> doInBackground(Void... voids) {
        try {
            JSONObject config = new JSONObject(readConfigJson());
            JSONArray models = config.getJSONObject("content").getJSONArray("models");
            List<TextItem> loaded = new ArrayList<>();
            // On cancellation the loop stops early, and AsyncTask then calls onCancelled instead
            // of onPostExecute, so the partial list is never added.
            for (int i = 0; i < models.length() && !isCancelled(); i++) {
                JSONObject model = models.getJSONObject(i);
                TextItem category = new TextItem();
                // Every key is read with a throwing getter, so one entry missing any field fails
                // the whole load rather than skipping that entry.
                category.setCategoryId(model.getString("key"));
                category.setCategoryName(model.getString("name"));
                // The icon is a path relative to the assets folder; the prefix turns it into an
                // address that loads it from the app's assets.
                category.setThumbUrl("file:///android_asset/" + model.getString("icon"));
                category.setItemCount(model.getInt("number"));
                category.setType(model.getInt("type"));
                category.setGroup(model.getString("belongTo"));
                category.setProductId(model.getString("sku"));
                category.setColor(model.getString("color"));
                loaded.add(category);
            }
            return loaded;
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private String readConfigJson() throws IOException {
        InputStream inputStream = context.getAssets().open("background/background_config.json");
        try {
            return Utils.readStream(inputStream);
        } finally {
            // Runs whether or not reading throws, so a parse of a broken stream never leaves the
            // asset open.
            inputStream.close();
        }
    }

    @Override
    protected void onPostExecute(List<TextItem> loaded) {
        super.onPostExecute(loaded);
        if (loaded == null) {
            if (listener != null) {
                listener.onError();
            }
            return;
        }
        // The shared list is filled here, on the main thread, where its adapter reads it.
        categories.addAll(loaded);
        if (listener != null) {
            listener.onComplete();
        }
    }
}
