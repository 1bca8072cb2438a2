/*
 * Registers a push token with a remote endpoint as an AsyncTask. onPreExecute fires the callback's
 * onStart on the UI thread. doInBackground builds a JSON body with the device ID, token and
 * package name and POSTs it. onPostExecute then reports onSuccess or onFailure. The outcome passes
 * between threads through the success field, not the returned Void, so it stays false unless the
 * server's JSON reply has success set to true. setCallback must be called before execute for
 * onStart to be seen.
 */
package cover.designer.maker.scopic.messaging;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import cover.designer.maker.scopic.other.RequestCallback;
import cover.designer.maker.scopic.view.Utils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterTokenTask extends AsyncTask<Void, Void, Void> {
    private Context context;
    private String notificationId;
    private RequestCallback callback;
    /**
     * Written only in the background step and read in onPostExecute. It stays false on a network
     * error, a non-JSON reply or a missing key.
     */
    private boolean success;

    public void setCallback(RequestCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (callback != null) {
            callback.onStart();
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return postRegistration(voids);
    }

    @Override
    protected void onPostExecute(Void result) {
        notifyCallback(result);
    }

    public RegisterTokenTask(Context context, String notificationId) {
        this.context = context;
        this.notificationId = notificationId;
    }

    /**
     * Returns null whenever it returns normally; the result is stored in success instead.
     */
    protected Void postRegistration(Void... params) {
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("deviceID", Utils.getAndroidId(context));
            jsonObject.put("NotificationID", notificationId);
            jsonObject.put("PackageID", context.getPackageName());
        } catch (JSONException e) {
            // A failed put is only logged, and the request still goes out with whatever fields
            // were added.
            e.printStackTrace();
        }
        Log.d("FCM", jsonObject.toString());

        HttpURLConnection conn = null;
        try {
            URL url = new URL("https://ads.vendor.example/public/api/notification");
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.connect();

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(jsonObject.toString());
            writer.flush();
            writer.close();
            os.close();

            conn.connect();

            // An HTTP error status makes getInputStream throw IOException, which lands in the
            // outer catch and leaves success false.
            String response = Utils.readStream(conn.getInputStream());
            try {
                JSONObject result = new JSONObject(response);
                this.success = result.getBoolean("success");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    protected void notifyCallback(Void result) {
        // The base onPostExecute is called here, because the override delegates to this method
        // instead of calling super itself.
        super.onPostExecute(result);
        if (callback != null)
            if (success) {
                callback.onSuccess();
            } else {
                callback.onFailure();
            }
    }
}
