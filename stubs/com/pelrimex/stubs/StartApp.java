/*
 * Starts MainActivity under Robolectric with tracks inserted into the registered media store. It
 * then calls a registered plug-in's execute directly and idles the main looper, so queued results
 * arrive before it returns.
 */
package com.pelrimex.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;

import com.pelrimex.guitartapp.canvas.MainActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.Consumer;

/**
 * The README's start command, left out of the plain test run: starts the app under Robolectric
 * with the media store stand-in filled from a tracks file (-Dtracks, tab-separated artist, title,
 * duration, path, album, album id), then plays the web page's part for each line of a calls file
 * (-Dcalls: service, action, JSON arguments) and prints what the plug-in sends and returns.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void run() throws Exception {
        Activity activity = start(Files.readAllLines(Paths.get(System.getProperty("tracks", "stubs/tracks.tsv"))));
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "stubs/calls.txt")))) {
            String[] call = line.split(" ", 3);
            System.out.println(line);
            boolean returned = call(activity, call[0], call[1], call[2], result -> System.out.println(
                    "  sent " + PluginResult.Status.values()[result.getStatus()] + " " + result.getMessage()));
            System.out.println("  returned " + returned);
        }
    }

    /** Registers the media store stand-in, starts MainActivity as the app starts and adds the tracks. */
    public static Activity start(List<String> tracks) {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] columns = {Media.ARTIST, Media.TITLE, Media.DURATION, Media.DATA, Media.ALBUM, Media.ALBUM_ID};
        for (String track : tracks) {
            String[] fields = track.split("\t");
            ContentValues values = new ContentValues();
            for (int i = 0; i < columns.length; i++) {
                values.put(columns[i], fields[i]);
            }
            activity.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
        }
        return activity;
    }

    /** Calls the plug-in that the app registers as service, as cordova.exec does, and runs the main looper. */
    public static boolean call(Activity activity, String service, String action, String rawArgs,
            Consumer<PluginResult> results) throws JSONException {
        CordovaWebView webView = ((SystemWebView) activity.findViewById(100)).getCordovaWebView();
        // A false return sends nothing here, unlike Cordova's PluginManager.exec, which then sends
        // INVALID_ACTION; a JSONException also propagates instead of becoming a JSON_EXCEPTION
        // result.
        boolean returned = webView.getPluginManager().getPlugin(service).execute(action, rawArgs,
                new CallbackContext(service + "." + action, webView) {
                    @Override
                    public void sendPluginResult(PluginResult result) {
                        results.accept(result);
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
        return returned;
    }
}
