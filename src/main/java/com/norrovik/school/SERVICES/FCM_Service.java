/*
 * Reacts to Firebase Cloud Messaging callbacks by scheduling background work rather than making
 * network calls itself. An incoming message's content is not read; the message only triggers
 * ONLINE_NOTIFICATION_WORKER to pull new messages from the server. A new token is saved to default
 * SharedPreferences and three flags are reset to false. FCM_TOKEN_REFRESH_WORKER then re-registers
 * the token and the notification worker runs too, and all of this work waits for a connected
 * network.
 */
package com.norrovik.school.SERVICES;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.norrovik.school.WORKERS.FCM_TOKEN_REFRESH_WORKER;
import com.norrovik.school.WORKERS.ONLINE_NOTIFICATION_WORKER;

public class FCM_Service extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        super.onMessageReceived(remoteMessage);
        Constraints networkConstraint = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
        OneTimeWorkRequest onlineNotification = new OneTimeWorkRequest.Builder(ONLINE_NOTIFICATION_WORKER.class).setConstraints(networkConstraint).build();
        WorkManager workManager = WorkManager.getInstance(getApplicationContext());
        // KEEP drops this request while a job named ONLINE_NOTIFICATION_WORKER is still pending or
        // running, so a burst of pushes leads to one fetch rather than many.
        workManager.beginUniqueWork("ONLINE_NOTIFICATION_WORKER", ExistingWorkPolicy.KEEP, onlineNotification).enqueue();
    }
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        preferences.edit().putString("TOKEN_ID",token).apply();
        // Clearing these flags makes the refresh worker redo the topic unsubscribe, the topic
        // subscribe and the server registration for the new token. apply updates the in-memory
        // values at once, so the worker sees them.
        preferences.edit().putBoolean("REF_IS_TOKEN_SENT",false).apply();
        preferences.edit().putBoolean("REF_IS_ALL_TOPIC_UNSUBSCRIBE",false).apply();
        preferences.edit().putBoolean("REF_IS_ALL2_TOPIC_SUBSCRIBE",false).apply();
        // refresh token id by executing FCM_TOKEN_REFRESH_WORKER
        Constraints networkConstraint = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
        OneTimeWorkRequest tokenRefresher = new OneTimeWorkRequest.Builder(FCM_TOKEN_REFRESH_WORKER.class).setConstraints(networkConstraint).build();
        WorkManager workManager = WorkManager.getInstance(getApplicationContext());
        // REPLACE cancels any older pending refresh, so the run that goes ahead reads the newest
        // TOKEN_ID.
        workManager.beginUniqueWork("FCM_TOKEN_WORKER", ExistingWorkPolicy.REPLACE, tokenRefresher).enqueue();

        OneTimeWorkRequest receiverWorker = new OneTimeWorkRequest.Builder(ONLINE_NOTIFICATION_WORKER.class).setConstraints(networkConstraint).build();
        WorkManager workManager2 = WorkManager.getInstance(getApplicationContext());
        workManager2.beginUniqueWork("ONLINE_NOTIFICATION_WORKER", ExistingWorkPolicy.KEEP, receiverWorker).enqueue();

    }




}
