/*
 * Sets up the educational programs screen by loading the background image and attaching a
 * ProgramsAdapter to a vertical RecyclerView.
 */
package com.norrovik.school.ACTIVITIES;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import res.R;

import adapters.ProgramsAdapter;

// البرامج التعليمية للمدرسة

public class AC_SCHOOL_PROGRAMS extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.activityTitle = "البرامج التعليمية للمدرسة";
        super.onCreate(savedInstanceState);
        Glide.with(getBaseContext())
                .load(R.drawable.ic_baseline_image_24)
                .into(((ImageView) this.findViewById(R.id.img_background)));
        // The list is local to onCreate, and nothing in this class adds items to it.
        final List items = new ArrayList();
        RecyclerView list = findViewById(R.id.recycler_view);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        list.setLayoutManager(llm);
        // The activity is passed as the adapter's third argument and implements
        // View.OnClickListener; its onClick has no body.
        ProgramsAdapter programsAdapter = new ProgramsAdapter(Glide.with(this), items, this);
        list.setAdapter(programsAdapter);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected int getLayoutResource(){
        return R.layout.ac_school_programs; }
}
