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

import b1.b_2;
import b1.d_2;
import b1.j_2;
import b1.k_2;
import b1.s_2;

import com.bumptech.glide.Glide;
import com.norrovik.school.WORKERS.APP_CONTENT_WORKER;

import core.Drawables;
import core.Ids;
import core.Layouts;
import core.Strings;

/**
 * Shows an optional title, HTML body and image from intent extras, then enqueues
 * APP_CONTENT_WORKER for the given content code.
 */
public class AC_CONTENT extends BaseActivity {

    @Override
    protected int getLayoutResource() {

        return Layouts.activity_content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Glide.with(getBaseContext()).load(Drawables.logo).into(((ImageView) findViewById(Ids.logo_image)));
        String code = intent.getStringExtra("content_code");
        Data.Builder data = new Data.Builder();
        // The worker gets the content code only through this input data.
        data.putString("content_code", code);

        if (intent.hasExtra("ac_title")) {
            Y().x(intent.getStringExtra("ac_title"));
        }

        // "img" holds a drawable resource id. The caption texts come from fixed string resources,
        // not from the intent.
        if (intent.hasExtra("img")) {
            findViewById(Ids.image_container).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(Ids.content_image)).setImageResource(intent.getIntExtra("img", 0));
            findViewById(Ids.caption_title).setVisibility(View.VISIBLE);
            findViewById(Ids.caption_text).setVisibility(View.VISIBLE);
            ((TextView) findViewById(Ids.caption_title)).setText(Strings.image_title);
            ((TextView) findViewById(Ids.caption_text)).setText(Strings.image_description);
        } else {
            findViewById(Ids.image_container).setVisibility(View.GONE);
            findViewById(Ids.caption_title).setVisibility(View.GONE);
            findViewById(Ids.caption_text).setVisibility(View.GONE);
        }
        if (intent.hasExtra("title")) {

            findViewById(Ids.content_title).setVisibility(View.VISIBLE);
            ((TextView) findViewById(Ids.content_title)).setText(intent.getStringExtra("title"));
        } else {
            findViewById(Ids.content_title).setVisibility(View.GONE);
        }


        if (intent.hasExtra("content")) {
            findViewById(Ids.content_text).setVisibility(View.VISIBLE);
            // In compact mode, block elements are separated by single line breaks.
            Spanned description = HtmlCompat.fromHtml(intent.getStringExtra("content"), Html.FROM_HTML_MODE_COMPACT);
            ((TextView) findViewById(Ids.content_text)).setText(description);
        } else {
            findViewById(Ids.content_text).setVisibility(View.GONE);
        }


        b_2 constraints = new b_2.a_2()
                .b(j_2.CONNECTED)
                .a();

        k_2 workRequest = new k_2.a_2(APP_CONTENT_WORKER.class).h(constraints)
                .j(data.build())
                .a();

        // The work name joins the worker name and the content code, so a missing code gives the
        // suffix "null".
        s_2.e(getApplicationContext()).a("APP_CONTENT_WORKER_" + code, d_2.KEEP, workRequest).a();


    }
}
