/*
 * Receives a refreshed Firebase Instance ID token, logs it and hands it to RegisterTokenTask,
 * which posts it to a server off the main thread. The attached RequestCallback only logs start,
 * success or failure, so the outcome changes no state here.
 */
package cover.designer.maker.scopic.messaging;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import cover.designer.maker.scopic.other.RequestCallback;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        // The token is read from FirebaseInstanceId and forwarded as is, null included.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("FCM_TOKEN", "Refreshed token: " + refreshedToken);
        sendTokenToServer(refreshedToken);
    }

    private void sendTokenToServer(String token) {
        RegisterTokenTask task = new RegisterTokenTask(this, token);
        task.setCallback(new RequestCallback() {
            @Override
            public void onStart() {
                Log.d("FCM_TOKEN", "Start");
            }

            @Override
            public void onSuccess() {
                Log.d("FCM_TOKEN", "Success");
            }

            @Override
            public void onFailure() {
                Log.d("FCM_TOKEN", "Failed");
            }
        });
        task.execute();
    }
}
