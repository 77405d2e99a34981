/*
 * Shows one program's details, all taken from intent extras: a drawable resource image and up to
 * six text lines. Each TextView is made visible only when its extra is non-empty. Extras are read
 * before super.onCreate so the title from p_title can be assigned first.
 */
package com.norrovik.school.ACTIVITIES;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import res.R;

import utils.ViewUtils;

public class AC_SCHOOL_PROGRAM extends BaseActivity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int p_id = getIntent().getIntExtra("p_id",0);
        int p_res_id = getIntent().getIntExtra("p_res_id",0);
        String p_title = getIntent().getStringExtra("p_title");
        String p_T11 = getIntent().getStringExtra("p_T11");
        String p_T12 = getIntent().getStringExtra("p_T12");
        String p_T21 = getIntent().getStringExtra("p_T21");
        String p_T22 = getIntent().getStringExtra("p_T22");
        String p_T31 = getIntent().getStringExtra("p_T31");
        String p_T32 = getIntent().getStringExtra("p_T32");
        this.activityTitle = p_title;
        super.onCreate(savedInstanceState);
        // A text extra missing from the intent is null, so its length() call throws. The empty
        // catch then ends setup, and that field and every later one stay hidden.
        try{
            Glide.with(getBaseContext())
                    .load(R.drawable.ic_baseline_image_24)
                    .into(((ImageView) this.findViewById(R.id.img_background)));
            ImageView imageView = findViewById(R.id.img_program);
            // p_id 3 gets a fixed 200 × 200 dp box with padding. Every other id loads with
            // fitCenter and no animation.
            if(p_id==3){
                Glide.with(this).asBitmap().load(p_res_id).into(imageView);
                // The existing layout params are changed in place with pixel values converted from
                // 200 dp. The padding of 20 is in raw pixels, not dp.
                imageView.getLayoutParams().height = ViewUtils.dpToPx(this,200);
                imageView.getLayoutParams().width = ViewUtils.dpToPx(this,200);
                imageView.setPadding(20, 20, 20, 20);
            }else{
                Glide.with(this).asBitmap().load(p_res_id).apply(RequestOptions.fitCenterTransform().dontAnimate()).into(imageView);
            }
            // 1
            if(p_T11.length()>0) {
                this.findViewById(R.id.txt_t11).setVisibility(View.VISIBLE);
                ((TextView)this.findViewById(R.id.txt_t11)).setText(p_T11);
            }
            // The same rule repeats for each pair: an empty string leaves the view at its layout
            // visibility, and a non-empty one shows it with that text.
            if(p_T12.length()>0){
                this.findViewById(R.id.txt_t12).setVisibility(View.VISIBLE);
                ((TextView)this.findViewById(R.id.txt_t12)).setText(p_T12); }
            //2
            if(p_T21.length()>0) {
                this.findViewById(R.id.txt_t21).setVisibility(View.VISIBLE);
                ((TextView)this.findViewById(R.id.txt_t21)).setText(p_T21);
            }
            if(p_T22.length()>0){
                this.findViewById(R.id.txt_t22).setVisibility(View.VISIBLE);
                ((TextView)this.findViewById(R.id.txt_t22)).setText(p_T22); }
            if(p_T31.length()>0) {
                this.findViewById(R.id.txt_t31).setVisibility(View.VISIBLE);
                ((TextView)this.findViewById(R.id.txt_t31)).setText(p_T31);
            }
            if(p_T32.length()>0){
                this.findViewById(R.id.txt_t32).setVisibility(View.VISIBLE);
                ((TextView)this.findViewById(R.id.txt_t32)).setText(p_T32); }
        }catch (Exception e){}
    }

    @Override
    protected int getLayoutResource(){
        return R.layout.ac_school_program; }
}
