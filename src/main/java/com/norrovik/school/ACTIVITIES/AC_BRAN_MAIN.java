/*
 * Branch menu screen: tapping the boys' or girls' branch view opens AC_BRAN_DETAIL with that
 * view's id as the "id" extra.
 */
package com.norrovik.school.ACTIVITIES;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import res.R;

public class AC_BRAN_MAIN extends BaseActivity implements View.OnClickListener {

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_branch_main;
    }

    @Override
    public void onClick(View v) {
        Intent intent =new Intent(this, AC_BRAN_DETAIL.class);
        // The clicked view's own id is sent as the branch id. AC_BRAN_DETAIL compares it with
        // R.id.boys_branch and R.id.girls_branch.
        intent.putExtra("id",v.getId());
        startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      // The title is assigned before super.onCreate, the same order the other screens here use.
      try{  activityTitle="فروعنا";
        super.onCreate(savedInstanceState);
        Glide.with(getBaseContext()).load(R.drawable.logo).into(((ImageView) findViewById(R.id.logo_image)));
        findViewById(R.id.boys_branch).setOnClickListener(this);
        findViewById(R.id.girls_branch).setOnClickListener(this);
    }catch (Exception e) {
          // Any failure during setup is shown as a short toast, since duration 0 is
          // Toast.LENGTH_SHORT.
          Toast.makeText(this,e.getMessage(),0).show();
      }}


}
