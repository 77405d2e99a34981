/*
 * Static page that fills the vision, mission and goals text views from string resources, under a
 * fixed title and the logo.
 */
package com.norrovik.school.ACTIVITIES;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import res.R;

public class AC_CONTENT_RR extends BaseActivity {

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_content_rr;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fixed title is assigned before super.onCreate, as in the other screens here.
        activityTitle="الرؤية والرسالة والأهداف";
        super.onCreate(savedInstanceState);
        Glide.with(getBaseContext()).load(R.drawable.logo).into(((ImageView) findViewById(R.id.logo_image)));
        ((TextView) findViewById(R.id.vision_text)).setText(this.getString(R.string.vision));
        ((TextView) findViewById(R.id.mission_text)).setText(this.getString(R.string.mission));
        ((TextView) findViewById(R.id.goals_text)).setText(this.getString(R.string.goals));

    }

}
