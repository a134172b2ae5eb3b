// Stand-in for Firebase Remote Config (not served on Maven Central). The values live on a server
// of this machine: the system property "remoteconfig.url" names a URL that answers a JSON object
// of keys and string values. fetchAndActivate() fetches it on a background thread and activates
// the values; it fails when the setting is absent or the server cannot be read.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class FirebaseRemoteConfig {
    public static final String URL_PROPERTY = "remoteconfig.url";
    private static FirebaseRemoteConfig instance;
    private final Map<String, String> activated = new ConcurrentHashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    public Task<Boolean> fetchAndActivate() {
        return Tasks.call(Executors.newSingleThreadExecutor(), () -> {
            String url = System.getProperty(URL_PROPERTY);
            if (url == null) {
                throw new IOException("No remote config server: set " + URL_PROPERTY);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = new URL(url).openStream()) {
                in.transferTo(body);
            }
            JSONObject values = new JSONObject(body.toString("UTF-8"));
            boolean changed = false;
            for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                String key = keys.next();
                changed |= !values.getString(key).equals(activated.put(key, values.getString(key)));
            }
            return changed;
        });
    }

    public String getString(String key) {
        String value = activated.get(key);
        return value == null ? "" : value;
    }
}
