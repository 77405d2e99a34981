/*
 * Downloads one piece of app content by its code and caches it in default SharedPreferences under
 * that same code as key. doWork reads content_code from the input data, and fetchAppContent posts
 * to the server and blocks until a reply comes. doWork then stores the reply's content field. A
 * reply without that field, or any exception, ends in failure.
 */
package com.norrovik.school.WORKERS;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;

import res.R;

import network.VolleySingleton;

import org.json.JSONObject;

public class APP_CONTENT_WORKER extends Worker {


    public APP_CONTENT_WORKER(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        try {
            Data getInputData = getInputData();
            String contentCode = getInputData.getString("content_code");
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // fetchAppContent does not throw; on error it returns a result ERROR JSON, which has
            // no content key and so takes the failure branch.
            String apiUrl = fetchAppContent(getApplicationContext(), contentCode);
            JSONObject objectResult = new JSONObject(apiUrl);
            if (objectResult.has("content")) {
                preferences.edit().putString(contentCode, objectResult.getString("content")).apply();
                return Result.success();
            } else {
                return Result.failure();
            }
        } catch (Exception e) {
            return Result.failure();
        }
    }

    private String fetchAppContent(Context context, String contentCode) {
        String url = context.getString(R.string.base_url) + "json/app_content.php?code=" + contentCode;
        // Requests queued here carry the APP_CONTENT tag set below, and each new run passes that
        // tag to cancelPendingRequests before it queues its own.
        VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests("APP_CONTENT");
        try {
            PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            JSONObject dataToSend = new JSONObject();

            dataToSend.put("na", "API_KEY_PLACEHOLDER");
            dataToSend.put("app_version", pInfo.versionCode);
            RequestFuture<JSONObject> future = RequestFuture.newFuture();
            // With a 10000 ms timeout, one retry and multiplier 1.0, Volley waits 10000 ms and
            // then 20000 ms on the retry, so about 30 s at most before the error.
            JsonObjectRequest requestForData = new JsonObjectRequest(Request.Method.POST, url, dataToSend, future, future);
            // if server is slow, retry 1 time again
            requestForData.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
            requestForData.setTag("APP_CONTENT");
            requestForData.setShouldCache(false);
            VolleySingleton.getInstance(context.getApplicationContext()).addToRequestQueue(requestForData);
            // Blocking is allowed here because doWork runs off the main thread. get returns once
            // Volley delivers the response, or throws an ExecutionException on error, which the
            // catch turns into the ERROR JSON.
            JSONObject response = future.get();
            return response.toString();
        } catch (Exception e) {
            return "{'result':'ERROR','message':'" + e.getMessage() + "'}";
        }
    }

}
