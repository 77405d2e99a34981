package com.norrovik.school.ACTIVITIES;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.Objects;

import core.Bools;
import core.Drawables;
import core.Ids;
import core.Layouts;
import core.Strings;

/**
 * Shows the address, image and map button for the whole school or for one branch. The branch comes
 * from the "id" extra, which is the id of the view clicked in AC_BRAN_MAIN.
 */
public class AC_BRAN_DETAIL extends BaseActivity implements View.OnClickListener {
    Intent mapIntent;
    int branchId=0;
    TextView titleView;

    @Override
    protected int getLayoutResource() {
        return Layouts.activity_branch_detail;
    }

    @Override
    public void onClick(View v) {


        // The URI is read at click time. Any failure to launch is swallowed, so the click then
        // does nothing.
        try{
            Uri gmmIntentUri = Uri.parse(getString(Strings.map_location_uri));
            mapIntent.setData(gmmIntentUri);
            startActivity(mapIntent);
        }catch(Exception e){}


    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try{
        super.onCreate(savedInstanceState);
        Glide.with(getBaseContext()).load(Drawables.logo).into(((ImageView) findViewById(Ids.logo_image)));

         mapIntent = new Intent(Intent.ACTION_VIEW);
        // With the package fixed, resolveActivity below returns null when that app is not
        // installed, and the map button is hidden instead.
        mapIntent.setPackage("com.google.android.apps.maps");

       // A missing extra gives 0, which matches neither branch id.
       branchId =getIntent().getIntExtra("id",0);
        titleView = findViewById(Ids.map_title);
        String title="";
        int resourceInt =0;
        int resourceImage = 0;

        // Without branches the title and image are the school's own. With branches the title
        // depends on which branch id arrived.
        if(!getResources().getBoolean(Bools.has_branches)){
            title="عنواننا";
           getString(Strings.school_address);
            resourceInt=Strings.branch_address;
            resourceImage = Drawables.school_location;
            titleView.setText("موقع المدرسة على الخريطة");
        }else {
            titleView.setText("موقع الفرع على الخريطة");
           if (branchId == Ids.boys_branch) {
               title = "فرع البنين ";
                 resourceInt = Strings.branch_address;
            }
            else   if (branchId == Ids.girls_branch) {
                title ="فرع البنات ";
            }
        }
        Objects.requireNonNull(Y()).x(title);


        findViewById(Ids.branch_extra).setVisibility(View.GONE);
        ((TextView) findViewById(Ids.address_text)).setText(resourceInt);
        ((ImageView) findViewById(Ids.branch_image)).setImageResource(resourceImage);
        if (mapIntent.resolveActivity(getPackageManager()) == null) {
            findViewById(Ids.map_button).setVisibility(View.GONE);
        } else {
            // A URI string of 5 characters or fewer counts as unset, so the button keeps its
            // layout visibility and gets no listener.
            if(getResources().getString(Strings.map_location_uri).length()>5) {
                findViewById(Ids.map_button).setVisibility(View.VISIBLE);
                findViewById(Ids.map_button).setOnClickListener(this);
            }
        }
    }catch(Exception e){
        }
    }
}
