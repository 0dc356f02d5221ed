/*
 * Runs Cordova actions on the host activity: window flags for keep-screen-on and fullscreen, the
 * screen DPI, showing and hiding the soft keyboard, and opening a URI in an outside viewer. Each
 * call first reloads mActivity from the cordova interface, and every branch then uses it.
 * Window-flag changes are posted to the UI thread and call success only once the flag is applied;
 * the other actions answer before execute returns. execute returns false only when no branch
 * matches the action name.
 */
package com.pelrimex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;

public class NativeServicesPlugin extends CordovaPlugin {
    private static final String TAG = "NativeServicesPlugin";
    /**
     * Turns on the debug log line at the start of each call.
     */
    private static final 	boolean D = true;
    
    private static final String KEEP_SCREEN_ON = "keepScreenOn";
    private static final String GET_SCREEN_DPI = "getScreenDpi";
    private static final String SHOW_SOFT_KEYBOARD = "showSoftKeyboard";
    private static final String HIDE_SOFT_KEYBOARD = "hideSoftKeyboard";
    private static final String HIDE_SOFT_KEYBOARD_SUGGESTIONS = "hideSoftKeyboardSuggestions";
    private static final String SET_FULLSCREEN = "setFullscreen";
    private static final String PLAY_MIDI = "playMidi";
    
    /**
     * Reassigned on every execute; posted runnables read it when they run.
     */
    private Activity mActivity = null;
    private CallbackContext mKeepScreenOnCallbackContext;
    private boolean         mKeepScreenOn = false;
    private boolean			mFullscreen = true;
    private CallbackContext mFullscreenCallbackContext;

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext)
    throws JSONException {
    	if(D) Log.d(TAG, "Plugin called with action " + action);
    	boolean validAction = true;
    	mActivity = cordova.getActivity();
    	
        if (action.equals(KEEP_SCREEN_ON)) { 
        	// Read before the try, so a missing or bad argument throws JSONException out of
        	// execute instead of reaching the catch.
        	final boolean keepScreenOn = args.getBoolean(0);
        	try { 
            	// Window flags must be changed on the UI thread. The runnable keeps this call's flag
            	// and callback, so two quick calls each get their own.
            	mKeepScreenOn = keepScreenOn;
            	mKeepScreenOnCallbackContext = callbackContext;        		
            	mActivity.runOnUiThread(new Runnable() {
            		@Override
            		public void run() {
                		if (keepScreenOn) {
                        	mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    		            } else {
    		            	mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    		            }	
                		callbackContext.success();
            		}
            	});
        	}
        	catch (Exception e) {
        		// Covers only failures while posting; an exception inside the runnable happens
        		// later on the UI thread, outside this catch.
        		e.printStackTrace();
        		callbackContext.error(e.getMessage());
        	}
        }
        else
        if (action.equalsIgnoreCase(GET_SCREEN_DPI)) {
        	DisplayMetrics dm = new DisplayMetrics();
        	mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        	// xdpi is the horizontal density as a float; the cast truncates, so 403.41 becomes
        	// 403.
        	int dpi = (int)dm.xdpi;
        	callbackContext.success(dpi);
        }
        else
        if (action.equals(SHOW_SOFT_KEYBOARD)) {
    		InputMethodManager mgr = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
    		// SHOW_FORCED keeps the keyboard up until it is hidden explicitly; the WebView's view
    		// is the target.
    		mgr.showSoftInput(webView.getView(), InputMethodManager.SHOW_FORCED);
    		callbackContext.success();
        }
        else
        if (action.equals(HIDE_SOFT_KEYBOARD)) {
    		InputMethodManager mgr = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
    		// No flags, so a keyboard opened with SHOW_FORCED is closed too.
    		mgr.hideSoftInputFromWindow(webView.getView().getWindowToken(), 0);
    		callbackContext.success();
        }
        else
        if (action.equals(SET_FULLSCREEN)) {
        	mFullscreen = args.getBoolean(0);
        	// Copied to a final local so the runnable applies this call's value even if another
        	// call changes mFullscreen first.
        	final boolean fullscreen = mFullscreen;
        	mFullscreenCallbackContext = callbackContext;
        	mActivity.runOnUiThread(new Runnable() {
        		@Override
        		public void run() {
        			if (fullscreen) {
        				// FORCE_NOT_FULLSCREEN overrides FULLSCREEN, so it is cleared first;
        				// setFlags with the same value and mask sets just that bit.
        				mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        				mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        						WindowManager.LayoutParams.FLAG_FULLSCREEN);
        			} else {
        				// The reverse order: drop FULLSCREEN, then force the status bar to show.
        				mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        				mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
        						WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        			}
        			callbackContext.success();
        		}
        	});
        }
        else
        if (action.equals("openUri")) {
            String uri = args.getString(0);
            // Uri.parse does no checking; if no app can handle the intent, startActivity throws
            // and the exception leaves execute.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));     
            cordova.getActivity().startActivity(browserIntent);
            // Success means the activity was started, not that the viewer finished.
            callbackContext.success();
        }
        else
        // playMidi is accepted as a valid action but does nothing here
        if (!action.equals(PLAY_MIDI))
        {
        	validAction = false;
        }
        
        // Every handled branch, playMidi included, returns true.
        return validAction;
	}
}
