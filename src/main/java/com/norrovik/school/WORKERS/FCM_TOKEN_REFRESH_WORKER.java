/*
 * Brings Firebase topics and the server in line with the FCM token stored in default
 * SharedPreferences. FCM_Service saves TOKEN_ID and clears the REF_IS_* flags. doWork then moves
 * the device from topic ALL to ALL2 and posts the token to the server. Each step sets its flag
 * only after it succeeds, so later runs skip work that is already done. Registration is also
 * repeated whenever the installed versionCode differs from REF_ONLINE_APP_VERSION.
 */
package com.norrovik.school.WORKERS;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.google.firebase.messaging.FirebaseMessaging;

import res.R;

import network.VolleySingleton;

import org.json.JSONObject;

import utils.ViewUtils;

public class FCM_TOKEN_REFRESH_WORKER extends Worker {
    public FCM_TOKEN_REFRESH_WORKER(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        try {
            PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String tokenId = preferences.getString("TOKEN_ID", "");
            // Without a saved token there is nothing to register, so the run fails before it
            // touches the topics.
            if (tokenId.equals("")) return Result.failure();
            if (!preferences.getBoolean("REF_IS_ALL_TOPIC_UNSUBSCRIBE", false)) {
                // The topic calls are asynchronous and doWork does not wait for them. The flag is
                // written only by the success listener, so a failed call leaves it false and the
                // next run tries again.
                FirebaseMessaging.getInstance().unsubscribeFromTopic("ALL").addOnSuccessListener(aVoid -> markAllTopicUnsubscribed(preferences, aVoid));
            }
            if (!preferences.getBoolean("REF_IS_ALL2_TOPIC_SUBSCRIBE", false)) {
                FirebaseMessaging.getInstance().subscribeToTopic("ALL2").addOnSuccessListener(aVoid -> markAllTopic2Subscribed(preferences, aVoid));
            }
            int onlineAppVersion = preferences.getInt("REF_ONLINE_APP_VERSION", 0);
            // Sends when the token was never confirmed or the app version changed. For example, a
            // stored 0 (the default before any success) against versionCode 12 triggers a send
            // even when REF_IS_TOKEN_SENT is true.
            if (!preferences.getBoolean("REF_IS_TOKEN_SENT", false) || onlineAppVersion != pInfo.versionCode) {
                String result = requestTokenRegistration(getApplicationContext(), preferences.getString("TOKEN_ID", ""));
                Log.d("Resp of refresh token", result);
                JSONObject objectResult = new JSONObject(result);
                // The reply is compared case-insensitively, so ok and OK both count. The ERROR
                // JSON from a failed request fails the run and leaves both preferences unchanged.
                if (objectResult.get("result").toString().equalsIgnoreCase("ok")) {
                    preferences.edit().putBoolean("REF_IS_TOKEN_SENT", true).apply();
                    preferences.edit().putInt("REF_ONLINE_APP_VERSION", pInfo.versionCode).apply();
                    return Result.success();
                } else {
                    return Result.failure();
                }
            }
            return Result.success();
        } catch (Exception e) {
            return Result.failure();
        }
    }

    /**
     * Posts the token to the server with the user id, the Android id and the app version, and
     * blocks on a RequestFuture for the reply, which it returns as a string. An error of any kind
     * comes back as a result ERROR JSON rather than an exception.
     */
    private String requestTokenRegistration(Context context, String tokenId) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String url = context.getString(R.string.base_url) + "fcm/refresh_token.php";
        VolleySingleton.getInstance(context.getApplicationContext()).cancelPendingRequests("FCM_TOKEN");
        // -1 is sent when no REF_USER_ID has been saved.
        String userId = preferences.getString("REF_USER_ID", "-1");
        JSONObject dataToSend = new JSONObject();
        try {
            PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            dataToSend.put("app_version", pInfo.versionCode);
            dataToSend.put("USER_ID", userId);
            dataToSend.put("ANDROID_ID", ViewUtils.getAndroidId(context));
            dataToSend.put("TOKEN_ID", tokenId);
            dataToSend.put("TYPE", "android");
            dataToSend.put("CAN_PULL", "Y");


            RequestFuture<JSONObject> future = RequestFuture.newFuture();
            JsonObjectRequest requestForData = new JsonObjectRequest(Request.Method.POST, url, dataToSend, future, future);
            // if server is slow, retry 1 time again
            requestForData.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
            requestForData.setTag("FCM_TOKEN");
            requestForData.setShouldCache(false);
            VolleySingleton.getInstance(context.getApplicationContext()).addToRequestQueue(requestForData);
            JSONObject response = future.get();
            return response.toString();
        } catch (Exception e) {
            return "{'result':'ERROR'}";
        }
    }

    /**
     * The Void argument only matches the success listener's signature and is not used.
     */
    private static void markAllTopicUnsubscribed(SharedPreferences preferences, Void aVoid) {
        preferences.edit().putBoolean("REF_IS_ALL_TOPIC_UNSUBSCRIBE", true).apply();
    }

    private static void markAllTopic2Subscribed(SharedPreferences preferences, Void aVoid) {
        preferences.edit().putBoolean("REF_IS_ALL2_TOPIC_SUBSCRIBE", true).apply();
    }

}
