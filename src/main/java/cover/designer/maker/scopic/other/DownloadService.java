/*
 * Downloads one file per queued intent on the IntentService worker thread and reports the outcome
 * by broadcast. Each intent names its reply action in the "response" extra and carries a
 * DownloadRequest with a URL and a target path in "in_msg". A local broadcast on "cancel_flag"
 * with cancel_msg 119 sets a flag, and intents handled after that are answered with 119 and not
 * downloaded. Otherwise the reply is 120 when downloadFile returns 0 and 121 for any other result.
 */
package cover.designer.maker.scopic.other;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import cover.designer.maker.scopic.model.DownloadRequest;
import cover.designer.maker.scopic.view.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

public class DownloadService extends IntentService {
    private String action;
    /**
     * Only ever set to true, so once a cancel arrives it affects every later intent this service
     * instance handles.
     */
    private boolean cancelled = false;
    private BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int cancelMsg = intent.getIntExtra("cancel_msg", -1);
            if (cancelMsg == 119) {
                cancelled = true;
            }
        }
    };

    public DownloadService() {
        super("SolDownloadService");
    }

    public DownloadService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The receiver is registered on each handled intent and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(cancelReceiver, new IntentFilter("cancel_flag"));
        // The reply action is taken from each intent's "response" extra. Callers must listen for
        // that action, because replies go out through the global sendBroadcast, not
        // LocalBroadcastManager.
        action = intent.getStringExtra("response");
        if (cancelled) {
            this.sendResult(119);
            this.stopService(intent);
        } else {
            DownloadRequest request = intent.getParcelableExtra("in_msg");
            // A missing "in_msg" extra gives a null request and a NullPointerException on the next
            // call.
            int result = downloadFile(request.getUrl(), request.getPath());
            if (result == 0) {
                sendResult(120);
            } else {
                sendResult(121);
                this.stopService(intent);
            }
        }
    }

    private void sendResult(int msg) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("out_msg", msg);
        sendBroadcast(intent);
    }

    /**
     * Returns 0 for a completed copy or an existing file, 1 for an unknown host and 2 for other
     * I/O errors.
     */
    private int downloadFile(String fileUrl, String destinationPath) {
        File file = new File(destinationPath);
        // Any existing file at the path counts as done, whatever its size, so it is never fetched
        // again.
        if (!file.exists()) {
            try {
                URL url = new URL(fileUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setDoOutput(false);
                connection.setConnectTimeout(15000);
                connection.connect();
                // Both streams are closed, and the connection let go, however the copy ends.
                try (FileOutputStream fileOutput = new FileOutputStream(file, true);
                     InputStream inputStream = connection.getInputStream()) {
                    // The output stream was opened for appending, but it starts empty because this
                    // point is reached only when the path did not exist.
                    byte[] buffer = new byte[1024];
                    int length = 0;
                    while ((length = inputStream.read(buffer)) > 0) {
                        fileOutput.write(buffer, 0, length);
                    }
                } finally {
                    connection.disconnect();
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
                // The partial file is deleted so that the exists check does not treat it as
                // complete on a later request.
                Utils.deleteFile(file.getAbsolutePath());
                return 1;
            } catch (IOException e) {
                e.printStackTrace();
                Utils.deleteFile(file.getAbsolutePath());
                return 2;
            }
            return 0;
        }
        Log.d("IMAGE", "Exist!");
        return 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cancelReceiver);
        Log.d("Download Service", "Destroy");
    }
}
