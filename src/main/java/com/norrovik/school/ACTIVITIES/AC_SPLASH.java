/*
 * A splash screen that registers Firebase Remote Config defaults taken from the app's color and
 * string resources. It then fetches remote values, plays a logo fade-in and opens AC_MAIN after
 * three seconds. The steps are chained by completion listeners: setDefaultsAsync, then fetch, then
 * the animation. The animation runs whether or not the fetch succeeded. Fetched values are
 * activated only when the first_startup boolean resource is true. Before closing, it enqueues a
 * one-time notification worker under a unique name, constrained to run only with a network
 * connection.
 */
package com.norrovik.school.ACTIVITIES;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.norrovik.school.WORKERS.ONLINE_NOTIFICATION_WORKER;

import java.util.HashMap;
import java.util.Map;

import res.R;

public class AC_SPLASH extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_splash);

        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

        // The keys are the Remote Config parameter names, and each color default is stored as a
        // "#" followed by six hex digits.
        Map defaults = new HashMap<>();

        // The mask drops alpha and keeps RGB, written as six hex digits: 0x0A1B2C gives "#0a1b2c".
        String tmpHex = String.format("%06x", ContextCompat.getColor(this, R.color.colorPrimary) & 0xffffff);
        defaults.put("RC_ColorPrimary", (tmpHex.length() == 6 ? "#" : "#0") + tmpHex);

        tmpHex = String.format("%06x", ContextCompat.getColor(this, R.color.colorPrimaryDark) & 0xffffff);
        defaults.put("RC_ColorPrimaryDark", (tmpHex.length()==6 ? "#" : "#0") + tmpHex);

        tmpHex = String.format("%06x", ContextCompat.getColor(this, R.color.colorAccent) & 0xffffff);
        defaults.put("RC_ColorAccent", (tmpHex.length()==6 ? "#" : "#0") + tmpHex);

        tmpHex = String.format("%06x", ContextCompat.getColor(this, R.color.tab_bg_color) & 0xffffff);
        defaults.put("RC_TabBgColor", (tmpHex.length()==6 ? "#" : "#0") + tmpHex);

        tmpHex = String.format("%06x", ContextCompat.getColor(this, R.color.tab_not_selected_color) & 0xffffff);
        defaults.put("RC_TabNotSelectedColor", (tmpHex.length() == 6 ? "#" : "#0") + tmpHex);

        tmpHex = String.format("%06x", ContextCompat.getColor(this, R.color.tab_selected_color) & 0xffffff);
        defaults.put("RC_TabSelectedColor", (tmpHex.length()==6 ? "#" : "#0") + tmpHex);

        tmpHex = String.format("%06x", ContextCompat.getColor(this, R.color.tab_indicator_color) & 0xffffff);
        defaults.put("RC_TabIndicatorColor", (tmpHex.length()==6 ? "#" : "#0") + tmpHex);

        tmpHex = String.format("%06x", ContextCompat.getColor(this, R.color.tb_text_color) & 0xffffff);
        // The three toolbar colors build their string with a plain "#" prefix, with no length
        // check.
        defaults.put("RC_TB_TextColor", "#" + tmpHex);

        tmpHex = String.format("%06x", ContextCompat.getColor(this, R.color.tb_navigation_icon_color) & 0xffffff);
        defaults.put("RC_TB_NavigationIconColor", "#" + tmpHex);

        tmpHex = String.format("%06x", ContextCompat.getColor(this, R.color.tb_menu_icon_color) & 0xffffff);
        defaults.put("RC_TB_MenuIconColor", "#" + tmpHex);

        // The link and page-id defaults are copied as-is from string resources.
        defaults.put("RC_whatsApp_link", getResources().getString(R.string.whatsapp_link));
        defaults.put("RC_facebook_page_id", getResources().getString(R.string.facebook_page_id));


        remoteConfig.setDefaultsAsync(defaults).addOnCompleteListener(task -> this.onDefaultsSet(remoteConfig, task));
    }

    /**
     * The task result is not checked, so the fetch starts even if setting the defaults failed.
     */
    private void onDefaultsSet(FirebaseRemoteConfig remoteConfig, Task task){
        remoteConfig.fetch().addOnCompleteListener(fetchTask -> this.onConfigFetched(remoteConfig, fetchTask));
    }

    /**
     * The animation is started before the activate decision, and the fetch task is not checked.
     * activate() returns a task that is not awaited here.
     */
    private void onConfigFetched(FirebaseRemoteConfig remoteConfig, Task task){
        startLogoAnimation();

        boolean firstStartup = getResources().getBoolean(R.bool.first_startup);
        // When first_startup is false, nothing in this class activates the fetched values.
        if (firstStartup) {
            remoteConfig.activate();
        }
    }



    void startLogoAnimation() {
        //start image animation
        ImageView avi = findViewById(R.id.img_logo);
        Animation fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        avi.startAnimation(fadeInAnimation);
        avi.setVisibility(View.VISIBLE);
        // The 3000 ms delay is counted from the moment the fade-in starts.
        new Handler().postDelayed(() -> {
                goToMainAndSchedule(); }, 3000);
    }

    private void goToMainAndSchedule(){
        startActivity(new Intent(AC_SPLASH.this, AC_MAIN.class));

        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(ONLINE_NOTIFICATION_WORKER.class)
                .setConstraints(constraints)
                .build();

        // With ExistingWorkPolicy.KEEP, if unfinished work with this name already exists, the new
        // request is dropped. Repeated launches therefore do not queue duplicates.
        WorkManager.getInstance(getApplicationContext())
                .beginUniqueWork(
                        "ONLINE_NOTIFICATION_WORKER",
                        ExistingWorkPolicy.KEEP,
                        oneTimeWorkRequest)
                .enqueue();
        // Finishing keeps the splash out of the back stack behind AC_MAIN.
        finish();
    }

    /**
     * An empty override, so the back button does nothing while the splash is showing.
     */
    @Override
    public void onBackPressed() {}
}
