/*
 * The home screen. Every button listed in onCreate sends its click to the single onClick, which
 * maps the view id to the target screen and starts it. The About entry also carries the stored
 * text and the button label as extras.
 */
package com.norrovik.school.ACTIVITIES;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import res.R;

/**
 * The main screen: one button for each screen that opens without extras.
 */
public class AC_MAIN extends BaseActivity implements View.OnClickListener {

    @Override
    protected int getLayoutResource() {
        return R.layout.ac_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only these six ids are registered, so onClick never sees any other view.
        for (int id : new int[]{R.id.btn_branches, R.id.btn_vision, R.id.btn_about, R.id.btn_programs,
                R.id.btn_managers, R.id.btn_send_note}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent;
        if (id == R.id.btn_branches) {
            // The has_branches boolean resource chooses between the branch list and going straight
            // to the single branch's detail screen.
            intent = new Intent(this, getResources().getBoolean(R.bool.has_branches) ? AC_BRAN_MAIN.class : AC_BRAN_DETAIL.class);
        } else if (id == R.id.btn_vision) {
            intent = new Intent(this, AC_CONTENT_RR.class);
        } else if (id == R.id.btn_about) {
            // The title comes from the button's own label, so the screen heading matches what was
            // tapped.
            intent = new Intent(this, AC_CONTENT.class)
                    .putExtra("content_code", "about")
                    .putExtra("ac_title", ((Button) v).getText().toString());
            // APP_CONTENT_WORKER stores the server's text under the content code.
            if (preferences.contains("about")) {
                // The extra is added only when text is stored; otherwise AC_CONTENT gets no
                // "content" extra at all.
                intent.putExtra("content", preferences.getString("about", ""));
            }
        } else if (id == R.id.btn_programs) {
            intent = new Intent(this, AC_SCHOOL_PROGRAMS.class);
        } else if (id == R.id.btn_managers) {
            intent = new Intent(this, AC_SCHOOL_MANAGERS.class);
        } else {
            intent = new Intent(this, AC_SEND_NOTES.class);
        }
        startActivity(intent);
    }
}
