/*
 * Shows the school's administrative staff as a RecyclerView list. The list is filled first from a
 * JSON array cached in preferences, then refreshed by a POST to the server. loadManagers cancels
 * any earlier request with the same tag and sends a new one. onManagersResponse rewrites the
 * cached copy and the items. onRequestError picks a snackbar, the retry view or silence, depending
 * on whether rows are already shown. The adapter and both loaders share one items list, so each
 * loader clears and refills it before notifying the adapter.
 */
package com.norrovik.school.ACTIVITIES;

import models.ManagerItem;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;

import utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import res.R;

import adapters.ManagersAdapter;

import helpers.ListDividerDecoration;
import network.VolleySingleton;

public class AC_SCHOOL_MANAGERS extends BaseActivity {

    private      CardView ll_empty_view;
    private      View retryView;
    private RecyclerView list;
    private ContentLoadingProgressBar progressBar;
    /**
     * The reference is final, so both loaders clear and refill this same list. Its size decides
     * whether the spinner, the retry view or the empty view appears.
     */
    private final List items = new ArrayList();
        private ManagersAdapter adapter;
            /**
             * Gates the connection and timeout snackbars in onRequestError. It starts true, and a
             * retry tap sets it true again.
             */
            private boolean show_errors=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already in place when the base class's
        // onCreate runs.
        this.activityTitle = "الطاقم الاداري للمدرسة";
        super.onCreate(savedInstanceState);
        // Any exception during setup is swallowed. A failing step leaves every later view
        // unassigned and no request sent.
        try {

            Glide.with(getBaseContext())
                    .load(R.drawable.ic_baseline_image_24)
                    .into(
                            ((ImageView) this.findViewById(R.id.img_background)));
                            ll_empty_view=(CardView)findViewById(R.id.empty_view);
                            retryView = findViewById(R.id.retry_view);
                            this.list = findViewById(R.id.recycler_view);
                            LinearLayoutManager llm = new LinearLayoutManager(this);
                            this.list.setLayoutManager(llm);
                            // The second argument is 5 dp converted to pixels for the current
                            // screen density.
                            RecyclerView.ItemDecoration mDividerItemDecoration =  new ListDividerDecoration(0, ViewUtils.dpToPx(this,5));
                            this.list.addItemDecoration(mDividerItemDecoration);
                            adapter = new ManagersAdapter(Glide.with(this),items,this);
                            this.list.setAdapter(adapter);
                            this.progressBar = findViewById(R.id.progress_bar);
                            this.progressBar.show();
                            setupRetryListener();
                            // show the cached list first, then refresh it from the server
                            if(preferences.getString("REF_SCHOOL_MANAGERS","").length()>0) {
                                loadCachedManagers();
                                progressBar.hide();
                            }else{
                                // With no cache the spinner stays up until onManagersResponse or
                                // onRequestError hides it.
                                progressBar.show(); }
                            loadManagers();
        } catch (Exception e) { }
    }


    // ==================== Data Loading ====================

    private void loadCachedManagers() {
        // Reads the array written by onManagersResponse. Each element needs string fields ID,
        // TITLE, DESC and IMG, and ID must parse as an int. A bad element throws, and the catch
        // skips the adapter update. For example, if the third element's ID is "x", items ends up
        // holding only the first two while the adapter is not notified.
        try {
            String cached = preferences.getString("REF_SCHOOL_MANAGERS", "");
            if (cached.length() > 0) {
                JSONArray arr = new JSONArray(cached);
                items.clear();
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject o = arr.getJSONObject(i);
                    ManagerItem item = new ManagerItem(
                            Integer.parseInt(o.getString("ID")),
                            o.getString("TITLE"),
                            o.getString("DESC"),
                            o.getString("IMG"));
                    items.add(item);
                }
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception ignored) {}
    }

    /**
     * A tap re-enables snackbars and reruns the full load, which first hides the retry view.
     */
    private void setupRetryListener() {
        retryView.setOnClickListener(v -> {
            show_errors = true;
            loadManagers();
        });
    }

    /**
     * The spinner is shown only when no rows are on screen, so a refresh over cached rows runs
     * without it. Cancelling pending GET_MANAGERS_AC requests first means repeated taps leave only
     * the newest request to deliver a callback.
     */
    private void loadManagers() {
        retryView.setVisibility(View.GONE);
        if (items.size() == 0) {
            progressBar.setVisibility(View.VISIBLE);
        }
        String url = getString(R.string.base_url) + "json/managers_list.php";
        VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests("GET_MANAGERS_AC");
        sendManagersRequest(url);
    }

    /**
     * No connection with rows shown gives a snackbar, and only while show_errors is true. No
     * connection with no rows gives the retry view. Parse, auth and server errors only hide the
     * spinner. A timeout gives a snackbar when show_errors is true, whether or not rows exist. Any
     * other error type only hides the spinner.
     */
    private void onRequestError(VolleyError volleyError) {
        progressBar.setVisibility(View.GONE);
        if (volleyError instanceof NoConnectionError) {
            if (items.size() > 0) {
                if (show_errors) {
                    Snackbar.make(this.list, "جهازك غير متصل بشبكة الانترنت", Snackbar.LENGTH_LONG).show();
                }
            } else {
                retryView.setVisibility(View.VISIBLE);
            }
        } else if (volleyError instanceof ParseError
                || volleyError instanceof AuthFailureError
                || volleyError instanceof ServerError) {
            // silent
        } else if (volleyError instanceof TimeoutError && show_errors) {
            Snackbar.make(this.list, "انتهى وقت الطلب يرجى إعادة المحاولة", Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * The body holds a fixed "na" value and the app's versionCode. DefaultRetryPolicy(10000, 1,
     * 1.0f) allows one retry, and its timeout grows to 10000 + 10000 × 1.0 = 20000 ms. If the
     * package lookup or body building throws, no request is queued and no callback ever runs.
     */
    private void sendManagersRequest(String url) {
        try {
            PackageInfo pInfo = getApplicationContext().getPackageManager()
                    .getPackageInfo(getApplicationContext().getPackageName(), 0);
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("na", "YOUR_API_KEY");
            jsonBody.put("app_version", pInfo.versionCode);

            JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST, url, jsonBody,
                    response -> onManagersResponse((JSONObject) response),
                    error -> onRequestError(error));
            jr.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
            // The same tag is cancelled in loadManagers and onDestroy, which is how earlier
            // requests are found.
            jr.setTag("GET_MANAGERS_AC");
            // Volley's own cache is skipped; the last good list is kept in preferences instead.
            jr.setShouldCache(false);
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(jr);
        } catch (Exception ignored) {}
    }

    /**
     * Only a JSONArray under "result" replaces the cache and the items. Any other value leaves
     * items unchanged, so cached rows stay, and the empty view appears only when nothing was shown
     * before. The cache is written before parsing, so a malformed element is stored and will fail
     * again in loadCachedManagers. A reply with no "result" key throws in get, and none of the
     * view updates run. Example: result [] caches "[]", empties items and shows the empty view.
     */
    private void onManagersResponse(JSONObject data) {
        try {
            if (data.get("result") instanceof JSONArray) {
                JSONArray array = data.getJSONArray("result");
                preferences.edit().putString("REF_SCHOOL_MANAGERS", array.toString()).apply();
                items.clear();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    ManagerItem item = new ManagerItem(
                            Integer.parseInt(o.getString("ID")),
                            o.getString("TITLE"),
                            o.getString("DESC"),
                            o.getString("IMG"));
                    items.add(item);
                }
            }
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
            if(items.size()==0) {
                ll_empty_view.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE); }else{
                ll_empty_view.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE); }
            retryView.setVisibility(View.GONE);
        } catch (Exception ignored) {}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling by tag stops a late reply from calling back into this destroyed activity.
        VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests("GET_MANAGERS_AC");
    }

    @Override protected int getLayoutResource() { return R.layout.ac_school_managers; }
}
