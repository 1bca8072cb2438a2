// Stand-in for the Firebase FirebaseRemoteConfig: values come from the defaults XML resource
// (<defaultsMap><entry><key>..</key><value>..</value></entry>..</defaultsMap>) given to
// setDefaults. There is no config server, so fetch completes unsuccessfully and nothing is ever
// activated over the defaults.
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * One shared instance keeps the defaults from the last XML read that succeeded. A read that fails
 * is logged and leaves the earlier defaults in place.
 */
public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public synchronized FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(settings);
    }

    public synchronized void setDefaults(int resourceId) {
        Map<String, String> read = new HashMap<>();
        XmlResourceParser parser = FirebaseApp.getInstance().getApplicationContext().getResources().getXml(resourceId);
        try {
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("entry".equals(tag)) {
                        key = null;
                        value = null;
                    }
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) {
                        key = parser.getText().trim();
                    } else if ("value".equals(tag)) {
                        value = parser.getText().trim();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        read.put(key, value == null ? "" : value);
                    }
                    tag = null;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e("FirebaseRemoteConfig", "Cannot read the defaults", e);
            return;
        } finally {
            parser.close();
        }
        defaults.clear();
        defaults.putAll(read);
    }

    /**
     * This always returns a task that has already failed and never contacts a server. The Firebase
     * class fetches values from its backend.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        return new Task<>(new IOException("No remote config server"));
    }

    public boolean activateFetched() {
        return false;
    }

    public synchronized boolean getBoolean(String key) {
        // Only true, 1, yes and on, in any letter case, count as true here. Firebase also takes t
        // and y as true.
        String value = defaults.containsKey(key) ? defaults.get(key).toLowerCase() : "";
        return value.equals("true") || value.equals("1") || value.equals("yes") || value.equals("on");
    }
}
