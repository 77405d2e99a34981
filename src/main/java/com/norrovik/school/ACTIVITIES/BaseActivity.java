/*
 * In onCreate it sets the subclass's layout, loads the default preferences, and reads the menu
 * icon colour from remote config. It also prepares a progress dialog that cannot be cancelled and
 * applies activityTitle. Subclasses call super.onCreate before touching views, and then use the
 * helpers for progress, snackbar and toast messages.
 */
package com.norrovik.school.ACTIVITIES;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import res.R;

/**
 * The screens' common base: the layout from getLayoutResource, activityTitle in the action bar,
 * the default preferences that the workers read too, a progress dialog and short messages.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /** Shown in the action bar when set before super.onCreate. */
    protected String activityTitle;
    /**
     * Null until onCreate runs.
     */
    protected SharedPreferences preferences;
    protected ProgressDialog progressDialog;
    /**
     * Filled in during onCreate, so subclasses can read it once super.onCreate has returned.
     */
    protected final Colors colors = new Colors();

    protected abstract int getLayoutResource();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so that findViewById in subclasses works as soon as super.onCreate returns.
        setContentView(getLayoutResource());
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The splash sets this key's default; a screen opened without it keeps the resource colour.
        String menuIcon = FirebaseRemoteConfig.getInstance().getString("RC_TB_MenuIconColor");
        // An empty value falls back to the colour resource. Otherwise the text must be in a form
        // Color.parseColor accepts, such as "#FF0000" or "#80FF0000", or it throws
        // IllegalArgumentException.
        colors.menuIcon = menuIcon.isEmpty() ? ContextCompat.getColor(this, R.color.tb_menu_icon_color) : Color.parseColor(menuIcon);
        progressDialog = new ProgressDialog(this);
        // The back key cannot dismiss the dialog, so every showProgress needs a matching dismiss
        // from the caller.
        progressDialog.setCancelable(false);
        if (activityTitle != null && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(activityTitle);
        }
    }

    protected void showProgress(String message) {
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    protected void showWarning(String message) {
        // android.R.id.content is the root of every activity's content, so the snackbar works
        // whatever the layout is.
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
    }

    protected void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /** Colours taken from remote config. */
    public static class Colors {
        public int menuIcon;
    }
}
