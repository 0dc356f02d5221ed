/*
 * Answers two Cordova actions by reading the device's external audio media store and sending the
 * tracks back to JavaScript as a JSON array. "query" keeps rows whose artist and title contain the
 * given strings, while "getAll" takes every row and adds album fields. Both sort by title and turn
 * each cursor row into one JSON object. Any exception goes to the callback's error path, and the
 * method then returns false.
 */
package com.pelrimex;

import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicLibraryPlugin extends CordovaPlugin {
    private static final String TAG = "MusicLibraryPlugin";

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext)
    throws JSONException {
		// The value Cordova gets back: true for a handled action, false for an unknown action or a
		// caught exception.
		boolean retval = true;

        Log.d(TAG, "Plugin called with action " + action);

        try {
        	if(action.equals("query")) {
                String artistname = args.getString(0);
                String songname = args.getString(1);

                JSONArray r = new JSONArray();
                
                // Both placeholders are bound with % on each side, so LIKE does a substring match;
                // an empty artist becomes "%%" and matches any artist that is not NULL.
                String selection = MediaStore.Audio.Media.ARTIST + " LIKE ? AND " + 
                				   MediaStore.Audio.Media.TITLE + " LIKE ?";
                
                // The order here fixes the indices read below: 0 id (never copied into the JSON),
                // 1 artist, 2 title, 3 duration, 4 data.
                String[] projection = {
                		MediaStore.Audio.Media._ID,
                		MediaStore.Audio.Media.ARTIST,
                		MediaStore.Audio.Media.TITLE,
                		MediaStore.Audio.Media.DURATION,
                		MediaStore.Audio.Media.DATA,
                };

                Cursor cursor = cordova.getActivity().getContentResolver().query(
                		MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
                		projection,
                		selection,
                		new String[] { 
                				"%"+artistname+"%", 
                				"%"+songname+"%" 
                		},
                		MediaStore.Audio.Media.TITLE);
 
                // The loop moves the cursor getCount times, one step per row, so an empty result
                // gives an empty array.
                cursor.moveToFirst();
                for(int i=0; i<cursor.getCount(); i++) {
                	JSONObject item = new JSONObject();

                	item.put("artist", cursor.getString(1));
                	item.put("title", cursor.getString(2));
                	// Read as a long; MediaStore stores duration in milliseconds.
                	item.put("duration", cursor.getLong(3));
                	// The "uri" key holds the DATA column, a file path, not a content URI.
                	item.put("uri", cursor.getString(4));
                	
                	r.put(item);
                	cursor.moveToNext();
                }
                cursor.close();
                
                // The whole array is sent in a single success call once the cursor is closed.
                callbackContext.success(r);
                retval = true;
            }
            else if(action.equals("getAll")) {
                JSONArray r = new JSONArray();
                
                // Same columns as query plus album and album id at indices 5 and 6.
                String[] projection = {
                		MediaStore.Audio.Media._ID,
                		MediaStore.Audio.Media.ARTIST,
                		MediaStore.Audio.Media.TITLE,
                		MediaStore.Audio.Media.DURATION,
                		MediaStore.Audio.Media.DATA,
                		MediaStore.Audio.Media.ALBUM,
                		MediaStore.Audio.Media.ALBUM_ID,
                };

                // A null selection and null arguments return every row of the external audio
                // table.
                Cursor cursor = cordova.getActivity().getContentResolver().query(
                		MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
                		projection,
                		null,
                		null, 
                		MediaStore.Audio.Media.TITLE);
 
                cursor.moveToFirst();
                for(int i=0; i<cursor.getCount(); i++) {
                	JSONObject item = new JSONObject();

                	item.put("artist", cursor.getString(1));
                	item.put("title", cursor.getString(2));
                	item.put("duration", cursor.getLong(3));
                	item.put("uri", cursor.getString(4));
                	item.put("album", cursor.getString(5));
                	// Read with getString, so albumId reaches JSON as a string.
                	item.put("albumId", cursor.getString(6));
                	
                	r.put(item);
                	cursor.moveToNext();
                }
                cursor.close();
                
                callbackContext.success(r);
                retval = true;
            }
            else {
				retval = false;
                callbackContext.error("Unknown action " + action);
            }
        } catch (Exception e) {
            // Catches any Exception, not only JSON errors; its message is both logged and passed
            // to the error callback.
            Log.d(TAG, "Got JSON exception: " + e.getMessage());
            callbackContext.error("Got exception '" + e.getMessage() + "' while executing action " + action);
			retval = false;
        }

        return retval;
    }
}
