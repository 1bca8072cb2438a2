// Stand-in for the Firebase FirebaseApp: gives the other Firebase stand-ins the application
// context to read their data with. The real library is handed it at process start; here it is
// the process's running application, looked up on each use.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static FirebaseApp getInstance() {
        Context application = null;
        try {
            application = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            // Reported below.
        }
        if (application == null) {
            throw new IllegalStateException("No running application for FirebaseApp");
        }
        return new FirebaseApp(application);
    }

    public Context getApplicationContext() {
        return context;
    }
}
