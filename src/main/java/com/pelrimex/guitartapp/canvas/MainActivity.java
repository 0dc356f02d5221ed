/*
 * Launches the app's Cordova web view, loading the configured launch page once the base activity's
 * onCreate has set everything up.
 */
package com.pelrimex.guitartapp.canvas;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * The app's launcher activity: Cordova's web view, with the plug-ins that config.xml registers.
 */
public class MainActivity extends CordovaActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
    }
}
