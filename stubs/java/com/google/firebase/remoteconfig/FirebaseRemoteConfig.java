// Stand-in for Firebase Remote Config (its SDK is not served and its server is Google's): only the
// members the app calls. Values are the defaults the app sets; a fetch reaches no server, so
// nothing fetched is ever activated.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private final Map<String, Object> defaults = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> values) {
        synchronized (defaults) {
            defaults.clear();
            defaults.putAll(values);
        }
        return Tasks.forResult(null);
    }

    /**
     * Completes at once without contacting any server, unlike the SDK, whose fetch downloads
     * values and can fail.
     */
    public Task<Void> fetch() {
        return Tasks.forResult(null);
    }

    /** True when fetched values were activated: never, as nothing is fetched. */
    public Task<Boolean> activate() {
        return Tasks.forResult(false);
    }

    public String getString(String key) {
        synchronized (defaults) {
            Object value = defaults.get(key);
            return value == null ? "" : value.toString();
        }
    }
}
