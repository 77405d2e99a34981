/*
 * Shows one content page built from intent extras and asks a background worker to fetch that
 * content. The action bar title, the image with its caption, the heading and the HTML body each
 * appear only when their extra is present. At the end a one-time APP_CONTENT_WORKER job, given the
 * "content_code" extra and allowed to run only with a network connection, is queued under a name
 * derived from that code.
 */
package com.norrovik.school.ACTIVITIES;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.work.Data;

import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.bumptech.glide.Glide;
import com.norrovik.school.WORKERS.APP_CONTENT_WORKER;

import res.R;

public class AC_CONTENT extends BaseActivity {

    @Override
    protected int getLayoutResource() {

        return R.layout.activity_content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Glide.with(getBaseContext()).load(R.drawable.logo).into(((ImageView) findViewById(R.id.logo_image)));
        String code = intent.getStringExtra("content_code");
        Data.Builder data = new Data.Builder();
        // The content code is the worker's only input.
        data.putString("content_code", code);

        if (intent.hasExtra("ac_title")) {
            getSupportActionBar().setTitle(intent.getStringExtra("ac_title"));
        }

        // Each section is set visible or gone in both branches, so what shows depends only on the
        // extras and not on layout defaults.
        if (intent.hasExtra("img")) {
            findViewById(R.id.image_container).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.content_image)).setImageResource(intent.getIntExtra("img", 0));
            findViewById(R.id.caption_title).setVisibility(View.VISIBLE);
            findViewById(R.id.caption_text).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.caption_title)).setText(R.string.image_title);
            ((TextView) findViewById(R.id.caption_text)).setText(R.string.image_description);
        } else {
            findViewById(R.id.image_container).setVisibility(View.GONE);
            findViewById(R.id.caption_title).setVisibility(View.GONE);
            findViewById(R.id.caption_text).setVisibility(View.GONE);
        }
        if (intent.hasExtra("title")) {

            findViewById(R.id.content_title).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.content_title)).setText(intent.getStringExtra("title"));
        } else {
            findViewById(R.id.content_title).setVisibility(View.GONE);
        }


        if (intent.hasExtra("content")) {
            findViewById(R.id.content_text).setVisibility(View.VISIBLE);
            // The body is HTML, rendered in compact mode, which separates block elements with
            // single line breaks.
            Spanned description = HtmlCompat.fromHtml(intent.getStringExtra("content"), Html.FROM_HTML_MODE_COMPACT);
            ((TextView) findViewById(R.id.content_text)).setText(description);
        } else {
            findViewById(R.id.content_text).setVisibility(View.GONE);
        }


        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(APP_CONTENT_WORKER.class).setConstraints(constraints)
                .setInputData(data.build())
                .build();

        // KEEP drops a new request while work of the same name is still queued or running; for
        // example code "about" gives the name APP_CONTENT_WORKER_about, and a missing code gives
        // APP_CONTENT_WORKER_null.
        WorkManager.getInstance(getApplicationContext()).beginUniqueWork("APP_CONTENT_WORKER_" + code, ExistingWorkPolicy.KEEP, workRequest).enqueue();


    }
}
