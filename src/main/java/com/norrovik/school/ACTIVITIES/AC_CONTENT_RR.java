package com.norrovik.school.ACTIVITIES;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import core.Drawables;
import core.Ids;
import core.Layouts;
import core.Strings;

/**
 * A fixed page whose texts all come from string resources. It reads no intent extras.
 */
public class AC_CONTENT_RR extends BaseActivity {

    @Override
    protected int getLayoutResource() {
        return Layouts.activity_content_rr;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, the same order the other activities here use.
        activityTitle="الرؤية والرسالة والأهداف";
        super.onCreate(savedInstanceState);
        Glide.with(getBaseContext()).load(Drawables.logo).into(((ImageView) findViewById(Ids.logo_image)));
        ((TextView) findViewById(Ids.vision_text)).setText(this.getString(Strings.vision));
        ((TextView) findViewById(Ids.mission_text)).setText(this.getString(Strings.mission));
        ((TextView) findViewById(Ids.goals_text)).setText(this.getString(Strings.goals));

    }

}
