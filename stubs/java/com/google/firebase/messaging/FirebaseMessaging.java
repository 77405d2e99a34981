// Stand-in for Firebase Cloud Messaging (its SDK is not served and its server is Google's): only the
// members the app calls. The token is one value generated per install of this process; topics are
// kept in a set.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final String token = UUID.randomUUID().toString();
    private final Set<String> topics = Collections.synchronizedSet(new HashSet<>());

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * Resolves at once with a random UUID, unlike the SDK, which obtains the token from Google's
     * servers.
     */
    public Task<String> getToken() {
        return Tasks.forResult(token);
    }

    /**
     * Only records the topic in memory; the SDK registers the subscription with the server.
     */
    public Task<Void> subscribeToTopic(String topic) {
        topics.add(topic);
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        topics.remove(topic);
        return Tasks.forResult(null);
    }
}
