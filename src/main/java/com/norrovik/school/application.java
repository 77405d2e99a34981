/*
 * Application class whose static initializer enables AppCompat vector drawables from resources
 * once, when the class loads.
 */
package com.norrovik.school;

import android.app.Application;

import androidx.appcompat.app.AppCompatDelegate;

public class application extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
}
