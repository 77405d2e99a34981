/*
 * Shows a confirmation screen whose text comes from the "message" extra of the intent that started
 * it.
 */
package com.norrovik.school.ACTIVITIES;

import android.os.Bundle;
import android.widget.TextView;

import res.R;

/**
 * Tells the user that an operation went through, with the "message" extra.
 */
public class AC_OK extends BaseActivity {

    @Override
    protected int getLayoutResource() {
        return R.layout.ac_ok;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first, because BaseActivity.onCreate sets the layout that ok_message is looked
        // up in.
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.ok_message)).setText(getIntent().getStringExtra("message"));
    }
}
