/*
 * Shows the address, picture and map button for the school or for one of its branches. When the
 * has_branches flag is off it always shows the school address; otherwise the "id" extra, which
 * AC_BRAN_MAIN fills with the tapped view's id, picks the boys' or girls' address string. onCreate
 * prepares a view intent bound to a maps package and keeps it in mapIntent. onClick adds the
 * location URI and launches it, so the button only works after onCreate has run.
 */
package com.norrovik.school.ACTIVITIES;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.Objects;

import res.R;

public class AC_BRAN_DETAIL extends BaseActivity implements View.OnClickListener {
    Intent mapIntent;
    int branchId=0;
    TextView titleView;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_branch_detail;
    }

    @Override
    public void onClick(View v) {


        try{
            Uri gmmIntentUri = Uri.parse(getString(R.string.map_location_uri));
            mapIntent.setData(gmmIntentUri);
            startActivity(mapIntent);
        }catch(Exception e){}


    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try{
        super.onCreate(savedInstanceState);
        Glide.with(getBaseContext()).load(R.drawable.logo).into(((ImageView) findViewById(R.id.logo_image)));

         mapIntent = new Intent(Intent.ACTION_VIEW);
        mapIntent.setPackage("com.google.android.apps.maps");

       // With no extra the id is 0, which matches neither branch id, so the title stays empty.
       branchId =getIntent().getIntExtra("id",0);
        titleView = findViewById(R.id.map_title);
        String title="";
        int resourceInt =0;
        int resourceImage = 0;

        // Without branches the incoming id is ignored and the school address and school image are
        // used.
        if(!getResources().getBoolean(R.bool.has_branches)){
            title="عنواننا";
            resourceInt=R.string.branch_address;
            resourceImage = R.drawable.school_location;
            titleView.setText("موقع المدرسة على الخريطة");
        }else {
            titleView.setText("موقع الفرع على الخريطة");
           if (branchId == R.id.boys_branch) {
               title = "فرع البنين ";
                 resourceInt = R.string.branch_address;
            }
            else   if (branchId == R.id.girls_branch) {
                title ="فرع البنات ";
                resourceInt = R.string.girls_branch_address;
            }
        }
        Objects.requireNonNull(getSupportActionBar()).setTitle(title);


        findViewById(R.id.branch_extra).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.address_text)).setText(resourceInt);
        ((ImageView) findViewById(R.id.branch_image)).setImageResource(resourceImage);
        // The location URI is added only in onClick, so this check resolves the action and package
        // alone; when no app matches, the button is hidden.
        if (mapIntent.resolveActivity(getPackageManager()) == null) {
            findViewById(R.id.map_button).setVisibility(View.GONE);
        } else {
            // The button is shown and wired only when the URI string is longer than five
            // characters; a shorter string leaves its visibility as the layout sets it.
            if(getResources().getString(R.string.map_location_uri).length()>5) {
                findViewById(R.id.map_button).setVisibility(View.VISIBLE);
                findViewById(R.id.map_button).setOnClickListener(this);
            }
        }
    }catch(Exception e){
        }
    }
}
