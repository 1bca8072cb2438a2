/*
 * Fetches a JSON list of apps in the background on creation and shows each entry in a vertical
 * list as soon as it is parsed. The entry whose package matches this app is skipped. LoadAppsTask
 * publishes items one at a time, onProgressUpdate appends each to apps and announces it as a
 * single insertion, and onDestroy cancels a fetch that is still running.
 */
package cover.designer.maker.scopic.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import cover.designer.maker.scopic.R;
import cover.designer.maker.scopic.adapter.AppAdapter;
import cover.designer.maker.scopic.model.TextInfo;
import cover.designer.maker.scopic.view.Utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists other apps fetched as JSON. Tapping one passes the package name, held in the item's color
 * field, to Utils.openMarketFromContext.
 */
public class MoreAppActivity extends AppCompatActivity implements View.OnClickListener, AppAdapter.AppClickListener
{
    private AppAdapter adapter;
    /**
     * Filled only from onProgressUpdate on the main thread, so row positions follow the order in
     * which entries were published.
     */
    private List<TextInfo> apps;

    private LoadAppsTask loadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_app);

        ImageView btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        RecyclerView rvApps = findViewById(R.id.rvApps);

        rvApps.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        apps = new ArrayList<>();
        adapter = new AppAdapter(this, apps);
        rvApps.setAdapter(adapter);
        adapter.setListener(this);

        loadTask = new LoadAppsTask();
        // The single argument is the endpoint address, which doInBackground reads as params[0].
        loadTask.execute("https://ads.moreapps.example/api/ads/v1/GetAllActiveForMoreApps");

        if (StartActivity.smallScreen)
        {
            Utils.hideSystemUi(this);
        }
    }

    @Override
    public void onItemClick(int position)
    {
        // position indexes apps directly, since rows are added in the same order as the list.
        TextInfo app = apps.get(position);
        Utils.openMarketFromContext(this, app.getPackageName());
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btnBack:
                goBack();
                break;
        }
    }

    private void goBack()
    {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onBackPressed()
    {
        goBack();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (loadTask != null)
        {
            loadTask.cancel(true);
        }
    }

    private class LoadAppsTask extends AsyncTask<String, TextInfo, Void>
    {
        /**
         * An IOException while connecting or reading, or a JSONException while parsing, is printed
         * and ends the fetch. Items published before a JSON error stay in the list.
         */
        protected Void doInBackground(String... params)
        {
            HttpURLConnection connection = null;

            try
            {
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(10000);
                connection.setUseCaches(false);
                connection.setRequestProperty("Content-Type", "application/json");

                // Reads the whole response body into one string before parsing.
                String response = Utils.readStream(connection.getInputStream());

                try
                {
                    // The body must be a top-level JSON array.
                    JSONArray appArray = new JSONArray(response);

                    for (int i = 0; i < appArray.length(); i += 1)
                    {
                        // Checked for each element, so cancel stops the loop between entries.
                        if (isCancelled())
                        {
                            break;
                        }

                        // Each object must carry Name, Icon, Description and Package strings,
                        // because getString throws when one is missing and that ends the loop.
                        JSONObject app = appArray.getJSONObject(i);

                        TextInfo item = new TextInfo();
                        item.setAppName(app.getString("Name"));
                        item.setIconUrl(app.getString("Icon"));
                        item.setDescription(app.getString("Description"));
                        item.setPackageName(app.getString("Package"));

                        // The app itself is not listed
                        if (!item.getPackageName().equals(getPackageName()))
                        {
                            publishProgress(item);
                        }
                    }
                }
                catch (JSONException ex)
                {
                    ex.printStackTrace();
                }
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
            }
            finally
            {
                // Runs in finally, so the connection is released on success and after either
                // exception.
                if (connection != null)
                {
                    connection.disconnect();
                }
            }

            // The one-second pause runs after every outcome, failures included, and delays
            // onPostExecute by that much.
            SystemClock.sleep(1000);
            return null;
        }

        protected void onProgressUpdate(TextInfo... values)
        {
            super.onProgressUpdate(values);

            // Appends one item and announces only the new last row as inserted.
            if (apps != null)
            {
                apps.add(values[0]);

                if (apps.size() > 0)
                {
                    if (adapter != null)
                    {
                        adapter.notifyItemInserted(apps.size() - 1);
                    }
                }
            }
        }

        /**
         * Nothing is left to do here, since each item was already shown in onProgressUpdate.
         */
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
        }
    }
}
