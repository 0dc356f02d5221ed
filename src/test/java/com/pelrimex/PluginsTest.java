/*
 * Runs the MusicLibrary and NativeServices plug-ins under Robolectric the way Cordova calls them,
 * through StartApp. Before each test, start launches MainActivity with three tracks in the media
 * store. call runs one action and collects what it sends into results. sent then turns that single
 * result into "STATUS message" text, so each assertion compares one string.
 */
package com.pelrimex;

import static android.view.WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
import static android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.inputmethod.InputMethodManager;

import com.pelrimex.stubs.MediaStoreStandIn;
import com.pelrimex.stubs.StartApp;

import org.apache.cordova.PluginResult;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

/** Each job through the started app: the plug-in that config.xml registers, called as Cordova calls it. */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
    private Activity activity;
    /**
     * Filled by each call, which empties it first, so it only ever holds what the latest action
     * sent.
     */
    private final List<PluginResult> results = new ArrayList<>();

    @Before
    public void start() {
        // Each line is tab-separated artist, title, duration, path, album and album id; two
        // artists contain "beat" and one does not.
        activity = StartApp.start(List.of("Beatles\tYesterday\t125000\t/y.mp3\tHelp\t7",
                "Beat Club\tAmber\t187000\t/a.mp3\tJam\t8", "Miles\tSo What\t562000\t/s.mp3\tBlue\t9"));
    }

    private boolean call(String service, String action, String rawArgs) throws Exception {
        results.clear();
        // StartApp.call also runs work queued on the main looper, so results is complete when this
        // returns.
        return StartApp.call(activity, service, action, rawArgs, results::add);
    }

    private String sent() {
        assertEquals(1, results.size());
        // getStatus is the Status enum's ordinal, so values() maps it back to a name like OK. The
        // message is JSON text, which is why strings appear quoted.
        return PluginResult.Status.values()[results.get(0).getStatus()] + " " + results.get(0).getMessage();
    }

    private int windowFlags() {
        return activity.getWindow().getAttributes().flags;
    }

    @Test
    public void queryMatchesArtistAndTitleSortedByTitle() throws Exception {
        // Both capitalised artists match "beat", and the empty title filter excludes nothing.
        // Sorting by title puts Amber before Yesterday, and the JSON encoding escapes slashes as
        // \/.
        assertTrue(call("MusicLibrary", "query", "[\"beat\", \"\"]"));
        assertEquals("OK [{\"artist\":\"Beat Club\",\"title\":\"Amber\",\"duration\":187000,\"uri\":\"\\/a.mp3\"},"
                + "{\"artist\":\"Beatles\",\"title\":\"Yesterday\",\"duration\":125000,\"uri\":\"\\/y.mp3\"}]", sent());
        // With "yes" as the title filter only Yesterday is left, so both filters apply together.
        assertTrue(call("MusicLibrary", "query", "[\"beat\", \"yes\"]"));
        assertEquals("OK [{\"artist\":\"Beatles\",\"title\":\"Yesterday\",\"duration\":125000,\"uri\":\"\\/y.mp3\"}]",
                sent());
    }

    @Test
    public void getAllAnswersEveryTrackWithAlbum() throws Exception {
        // All tracks come back in title order (Amber, So What, Yesterday), each with album and
        // with albumId as a string.
        assertTrue(call("MusicLibrary", "getAll", "[]"));
        assertEquals("OK [{\"artist\":\"Beat Club\",\"title\":\"Amber\",\"duration\":187000,\"uri\":\"\\/a.mp3\","
                + "\"album\":\"Jam\",\"albumId\":\"8\"},{\"artist\":\"Miles\",\"title\":\"So What\",\"duration\":562000,"
                + "\"uri\":\"\\/s.mp3\",\"album\":\"Blue\",\"albumId\":\"9\"},{\"artist\":\"Beatles\",\"title\":\"Yesterday\","
                + "\"duration\":125000,\"uri\":\"\\/y.mp3\",\"album\":\"Help\",\"albumId\":\"7\"}]", sent());
    }

    @Test
    public void queryAndGetAllCloseTheirCursors() throws Exception {
        List<Cursor> cursors = new ArrayList<>();
        // Records every cursor the plug-in gets, so the test can check afterwards that it closed
        // them.
        MediaStoreStandIn store = new MediaStoreStandIn() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                cursors.add(super.query(uri, projection, selection, args, order));
                return cursors.get(cursors.size() - 1);
            }
        };
        store.onCreate();
        // Replaces the provider that start registered; this one is empty, but each call still
        // opens a cursor.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, store);
        call("MusicLibrary", "query", "[\"\", \"\"]");
        call("MusicLibrary", "getAll", "[]");
        // Cursor 0 comes from query and cursor 1 from getAll.
        assertTrue(cursors.get(0).isClosed() && cursors.get(1).isClosed());
    }

    @Test
    public void musicLibraryErrors() throws Exception {
        assertFalse(call("MusicLibrary", "shuffle", "[]"));
        assertEquals("ERROR \"Unknown action shuffle\"", sent());
        // With no arguments, query throws inside the plug-in, which sends the exception as an
        // error and returns false.
        assertFalse(call("MusicLibrary", "query", "[]"));
        assertTrue(sent().matches("ERROR \"Got exception '.+' while executing action query\""));
    }

    @Test
    public void keepScreenOnSetsThenClearsTheFlag() throws Exception {
        assertTrue(call("NativeServices", "keepScreenOn", "[true]"));
        assertEquals("OK \"OK\"", sent());
        // Masks out this one flag, so other flags the activity set do not matter.
        assertEquals(FLAG_KEEP_SCREEN_ON, windowFlags() & FLAG_KEEP_SCREEN_ON);
        assertTrue(call("NativeServices", "keepScreenOn", "[false]"));
        assertEquals("OK \"OK\"", sent());
        assertEquals(0, windowFlags() & FLAG_KEEP_SCREEN_ON);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void getScreenDpiAnswersTheHorizontalDpi() throws Exception {
        assertTrue(call("NativeServices", "getScreenDpi", "[]"));
        assertEquals("OK 320", sent());
    }

    @Test
    public void softKeyboardShownThenHidden() throws Exception {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(call("NativeServices", "showSoftKeyboard", "[]"));
        assertEquals("OK \"OK\"", sent());
        // Robolectric's shadow records show and hide requests, so no real keyboard is needed.
        assertTrue(shadowOf(imm).isSoftInputVisible());
        assertTrue(call("NativeServices", "hideSoftKeyboard", "[]"));
        assertEquals("OK \"OK\"", sent());
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void setFullscreenSwapsTheFlags() throws Exception {
        assertTrue(call("NativeServices", "setFullscreen", "[true]"));
        assertEquals("OK \"OK\"", sent());
        // Each state sets exactly one of the two flags and clears the other.
        assertEquals(FLAG_FULLSCREEN, windowFlags() & (FLAG_FULLSCREEN | FLAG_FORCE_NOT_FULLSCREEN));
        assertTrue(call("NativeServices", "setFullscreen", "[false]"));
        assertEquals("OK \"OK\"", sent());
        assertEquals(FLAG_FORCE_NOT_FULLSCREEN, windowFlags() & (FLAG_FULLSCREEN | FLAG_FORCE_NOT_FULLSCREEN));
    }

    @Test
    public void openUriStartsAViewIntent() throws Exception {
        assertTrue(call("NativeServices", "openUri", "[\"https://example.com/tabs\"]"));
        assertEquals("OK \"OK\"", sent());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.com/tabs", started.getDataString());
    }

    @Test
    public void nativeServicesUnknownActionAndPlayMidiSendNothing() throws Exception {
        assertFalse(call("NativeServices", "vibrate", "[]"));
        assertTrue(call("NativeServices", "playMidi", "[]"));
        // Only what playMidi sent is checked, since call empties results first; playMidi returns
        // true yet sends nothing.
        assertTrue(results.isEmpty());
    }
}
