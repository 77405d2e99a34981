// Stand-in for Firebase Cloud Messaging's service: on a phone the SDK delivers pushes and new
// tokens to these two methods; here the host (the start class, the tests) calls them.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null here, unlike the SDK's service, which returns a binder.
        return null;
    }
}
