/*
 * Bridges a Unity game to an offers session. Unity calls the public OnUIThread methods, which
 * convert int arguments to OfferSession enums by position, store them in fields, and post a
 * package-private worker to the activity's UI thread that reads those fields. The session is held
 * in one static field, so every instance and the static lifecycle forwarders act on the same
 * session. Unity registers a target object and method name per event; when the session calls a
 * listener method, the matching pair is looked up and a message is sent to Unity by reflection.
 */
package com.velteno.offersunityplugin;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.OfferSessionFactory;
import com.velteno.liboffers.OfferSessionListener;
import com.velteno.liboffers.utils.OffersLog;

import java.lang.reflect.Method;
import java.util.HashMap;

public class OffersUnity implements OfferSessionListener {
    private static final String LOG_TAG = "OffersUnity";
    
    private static final boolean ENABLE_NATIVE_LOGGING  = false; 

    
    /**
     * One map per callback identifier, indexed by enum ordinal, each holding the Unity target
     * under the key "object" and the method name under "method".
     */
    private HashMap callbacksArray[];
    
    /**
     * Written by initialiseOffersSessionOnUIThread on the caller thread and read by
     * initialiseOffersSession on the UI thread, so the default is replaced before it is read
     * through that path.
     */
    private String theme = "universal";

    private String resourcePackageName = null; // Not used - just nulled out

    private OfferSession.StoreType storeType;
    private OfferSession.OffersCorner cornerToDisplayFrom;
    private OfferSession.OffersFrameInterval frameInterval;
    private OfferSession.OffersUpdateMethod updateMethod;

    /**
     * Static, so the session outlives any one OffersUnity and is shared with the static lifecycle
     * methods; it is null before initialisation and after a successful close.
     */
    private static OfferSession offersession = null;

    private Activity mActivity = null;

    //-------------------------------------------------------------------------------------
	 // Public - Constructor
	// -------------------------------------------------------------------------------------
    public OffersUnity (Activity mActivity) {

    	OffersLog.publicAPI(LOG_TAG, "Constructor called with currentActivity = " + mActivity);

        this.mActivity = mActivity;
        // The array has a slot for every constant, five here, but the loop fills only ordinals
        // below OFFERS_CALLBACK_LAST_ITEM, zero to three; those empty maps let the listener
        // methods call get before anything is registered and find null.
        callbacksArray = new HashMap[OffersCallbackIdentifier.values().length];
        
        for( int i = 0; i < OffersCallbackIdentifier.OFFERS_CALLBACK_LAST_ITEM.ordinal(); i++ )
        {
        	callbacksArray[i] = new HashMap();
        }
    	
    }
     
    //-------------------------------------------------------------------------------------
	// Public - Called from Unity; runs the work on the UI thread
	// -------------------------------------------------------------------------------------
	public void initialiseOffersSessionOnUIThread(String offersTheme, int i_storeType ) {

    	OffersLog.publicAPI(LOG_TAG, "initialiseOffersSessionOnUIThread");

        theme = offersTheme;
    	// Maps the Unity int to a StoreType by position, so 0 is the first constant; an
    	// out-of-range value throws ArrayIndexOutOfBoundsException here on the caller thread,
    	// after theme is already updated and before anything is posted.
    	storeType = OfferSession.StoreType.values()[i_storeType];

		// runOnUiThread runs the task at once when already on the UI thread and otherwise queues
		// it; the task reads the fields when it runs, so a later call made before then changes
		// what it sees.
		mActivity.runOnUiThread( new Runnable() {
			public void run() {

				initialiseOffersSession();

			}
		});
    }

	// -------------------------------------------------------------------------------------
	// Public - Called from Unity; runs the work on the UI thread
	// -------------------------------------------------------------------------------------
	public void closeOffersSessionOnUIThread() {

    	OffersLog.publicAPI(LOG_TAG, "closeOffersSessionOnUIThread");

		mActivity.runOnUiThread( new Runnable() {
			public void run() {

				closeOffersSession();
			}
		});
    }

	// -------------------------------------------------------------------------------------
	// Public - Called from Unity; runs the work on the UI thread
	// -------------------------------------------------------------------------------------
	public void activateOffersUIOnUIThread( int i_cornerToDisplayFrom, int i_frameInterval ) {

    	OffersLog.publicAPI(LOG_TAG, "activateOffersUIOnUIThread");
		
    	cornerToDisplayFrom = OfferSession.OffersCorner.values()[i_cornerToDisplayFrom];
    	frameInterval = OfferSession.OffersFrameInterval.values()[i_frameInterval];
    	
		mActivity.runOnUiThread( new Runnable() {
			public void run() {

				activateOffersUI();
			}
		});
    }

	// -------------------------------------------------------------------------------------
	// Public - Called from Unity; runs the work on the UI thread
	// -------------------------------------------------------------------------------------
	public void deactivateOffersUIOnUIThread() {

    	OffersLog.publicAPI(LOG_TAG, "deactivateOffersUIOnUIThread");

    	mActivity.runOnUiThread( new Runnable() {
			public void run() {

				deactivateOffersUI();
			}
		});
    }
    
	// -------------------------------------------------------------------------------------
	// Public - Called from Unity; runs the work on the UI thread
	// -------------------------------------------------------------------------------------
	public void setFrameIntervalOnUIThread( int i_frameInterval ) {

    	OffersLog.publicAPI(LOG_TAG, "setFrameIntervalOnUIThread");
		
    	// The new interval is only stored; setFrameInterval itself only logs, so the value reaches
    	// the session through the next activateOffersUI call.
    	frameInterval = OfferSession.OffersFrameInterval.values()[i_frameInterval];
    	
		mActivity.runOnUiThread( new Runnable() {
			public void run() {

				setFrameInterval();
			}
		});
    }

	// -------------------------------------------------------------------------------------
	// Public - Called from Unity; runs the work on the UI thread
	// -------------------------------------------------------------------------------------
	public void setUpdateMethodOnUIThread( int i_updateMethod ) {

    	OffersLog.publicAPI(LOG_TAG, "setUpdateMethodOnUIThread");
		
    	updateMethod = OfferSession.OffersUpdateMethod.values()[i_updateMethod];
    	
		mActivity.runOnUiThread( new Runnable() {
			public void run() {

				setUpdateMethod();
			}
		});
    }

	// -------------------------------------------------------------------------------------
	// Create the OfferSession object (runs on UI thread)
	// -------------------------------------------------------------------------------------
	void initialiseOffersSession() {

		OffersLog.d(LOG_TAG, "initialiseOffersSession", ENABLE_NATIVE_LOGGING);

		try {
            // Creates the session only once; while one exists, further calls keep it with the
            // theme, store type and listener it was created with, even from a different
            // OffersUnity instance.
            if (offersession == null) {
                offersession = OfferSessionFactory.getInstance(this, theme, storeType, mActivity.getApplicationContext());
            }

		} catch( Throwable t ) {
			OffersLog.e(LOG_TAG, "Failed to initialise terms session");
		}

	}

	// -------------------------------------------------------------------------------------
	// Close the OfferSession object (runs on UI thread)
	// -------------------------------------------------------------------------------------
	void closeOffersSession() {

		OffersLog.d(LOG_TAG, "closeOffersSession", ENABLE_NATIVE_LOGGING );

		try {           

            if (offersession != null) {
                // The reference is cleared only after closeSession returns; if it throws, the
                // failure is logged and the old session stays, so a later initialise will not
                // create a new one.
                offersession.closeSession();
                offersession = null;
            }

		} catch( Throwable t ) {
			OffersLog.e(LOG_TAG, "Failed to close offers session");
		}

	}    

    /**
     * Stores the Unity object name and method name for one callback identifier, replacing any
     * earlier pair. Only 0 to 3 are accepted, so OFFERS_CALLBACK_LAST_ITEM's own ordinal is
     * rejected and only logged; e.g. 2 with "Menu" and "OnReleased" makes offersReleased send to
     * that pair. A null or empty obj turns dispatch off for that event.
     */
    void registerForOffersNotification(int i_identifier, String obj, String method) {

		OffersLog.d(LOG_TAG, "registerForOffersNotification", ENABLE_NATIVE_LOGGING);
		
		OffersLog.d(LOG_TAG, "id = " + i_identifier);
		OffersLog.d(LOG_TAG, "obj = " + obj);
		OffersLog.d(LOG_TAG, "method = " + method);
        if (i_identifier >= 0 && i_identifier < OffersCallbackIdentifier.OFFERS_CALLBACK_LAST_ITEM.ordinal()) {
        	HashMap callbacksDictionary = new HashMap(2);
        	callbacksDictionary.put("object", obj);
        	callbacksDictionary.put("method", method);
        	
            callbacksArray[i_identifier] = callbacksDictionary;
        } else {
        	OffersLog.d(LOG_TAG, "Identifier not valid");
        }
        
    }
    
	/**
	 * Shows the offers UI over the activity using the corner and interval stored by
	 * activateOffersUIOnUIThread; does nothing without a session and logs any failure.
	 */
	void activateOffersUI() {
		
		OffersLog.d(LOG_TAG, "activateOffersUI", ENABLE_NATIVE_LOGGING);
	
		if( offersession != null ) {
			try {
				offersession.activateUIOverActivity(mActivity, cornerToDisplayFrom, frameInterval);
			} catch( Throwable t ) {
				OffersLog.e(LOG_TAG, "Failed to activate Offers UI");
				t.printStackTrace();
			}
		}
		
	}

	void deactivateOffersUI() {
		
		OffersLog.d(LOG_TAG, "deactivateOffersUI", ENABLE_NATIVE_LOGGING);

        if( offersession != null ) {
			try {
				offersession.deactivateUI();
			} catch( Throwable t ) {
				OffersLog.e(LOG_TAG, "Failed to deactivate Offers UI");
				t.printStackTrace();
			}
		}
        
	}    

	/**
	 * Only logs; the stored frameInterval is not passed to the session here.
	 */
	void setFrameInterval() {
		
		OffersLog.d(LOG_TAG, "setFrameInterval", ENABLE_NATIVE_LOGGING);
		
	}

	void setUpdateMethod() {

		OffersLog.d(LOG_TAG, "setUpdateMethod", ENABLE_NATIVE_LOGGING);
		
	}

	/**
	 * These static forwarders pass activity events to the shared session when one exists, do
	 * nothing otherwise, and log failures instead of throwing, so they may be called before
	 * initialisation or after close.
	 */
	public static void onSaveInstanceState(Activity activity, Bundle outState) {

		OffersLog.publicAPI(LOG_TAG, "onSaveInstanceState");

		if( offersession != null ) {
			try {
				offersession.onSaveInstanceState(activity, outState);
			} catch( Throwable t ) {
				OffersLog.e(LOG_TAG, "Failed to call onSaveInstanceState");
				t.printStackTrace();
			}
		}

	}
	
	public static void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {

		OffersLog.publicAPI(LOG_TAG, "onRestoreInstanceState");

		if( offersession != null ) {
			try {
				offersession.onRestoreInstanceState(activity, savedInstanceState);
			} catch( Throwable t ) {
				OffersLog.e(LOG_TAG, "Failed to call onRestoreInstanceState");
				t.printStackTrace();
			}
		}

	}
	
	public static void onConfigurationChanged(Activity activity, Configuration newConfig) {

		OffersLog.publicAPI(LOG_TAG, "onConfigurationChanged");

		if( offersession != null ) {
			try {
				offersession.onConfigurationChanged(activity, newConfig);
			} catch( Throwable t ) {
				OffersLog.e(LOG_TAG, "Failed to call onConfigurationChanged");
				t.printStackTrace();
			}
		}
	}
	
	public static void onPause() {
		
		OffersLog.publicAPI(LOG_TAG, "onPause");

		if( offersession != null ) {
			try {
				offersession.onPause();
			} catch( Throwable t ) {
				OffersLog.e(LOG_TAG, "Failed to call onPause");
				t.printStackTrace();
			}
		}

	}
	
	public static void onResume() {

		OffersLog.publicAPI(LOG_TAG, "onResume");

		if( offersession != null ) {
			try {
				offersession.onResume();
			} catch( Throwable t ) {
				OffersLog.e(LOG_TAG, "Failed to call onResume");
				t.printStackTrace();
			}
		}

	}
	

    /**
     * Called by the session through the listener interface; e.g. after
     * registerForOffersNotification(0, "Game", "OnPause") it sends an empty message to method
     * OnPause on object Game, and with nothing registered get returns null and nothing is sent.
     */
    public void pauseDrawing() {
        OffersLog.i(LOG_TAG, "pauseDrawing", ENABLE_NATIVE_LOGGING);
        
        
		int id = OffersCallbackIdentifier.PAUSEDRAWING.ordinal();
		HashMap callbacksDictionary = callbacksArray[id];
		String repop = (String) callbacksDictionary.get("object");
		String responseMethod = (String) callbacksDictionary.get("method");
		

		// An object name with a null method name still passes this check and is forwarded to Unity
		// as is.
		if( repop != null && repop.length() > 0 ) { 
            sendMessageViaUnity("", repop, responseMethod); 
        }
    }
    
    public void restartDrawing() {
        OffersLog.i(LOG_TAG, "restartDrawing", ENABLE_NATIVE_LOGGING);
        
		int id = OffersCallbackIdentifier.RESTARTDRAWING.ordinal();
		HashMap callbacksDictionary = callbacksArray[id];
		String repop = (String) callbacksDictionary.get("object");
		String responseMethod = (String) callbacksDictionary.get("method");
		

		if( repop != null && repop.length() > 0 ) { 
            sendMessageViaUnity("", repop, responseMethod); 
        }
        
    }

    public void offersReleased() {
        OffersLog.i(LOG_TAG, "offersReleased", ENABLE_NATIVE_LOGGING);
        
		int id = OffersCallbackIdentifier.OFFERSRELEASED.ordinal();
		HashMap callbacksDictionary = callbacksArray[id];
		String repop = (String) callbacksDictionary.get("object");
		String responseMethod = (String) callbacksDictionary.get("method");
		

		if( repop != null && repop.length() > 0 ) { 
            sendMessageViaUnity("", repop, responseMethod); 
        }
        
    }
    
    public void offersClosed() {
        OffersLog.i(LOG_TAG, "offersClosed", ENABLE_NATIVE_LOGGING);
        
		int id = OffersCallbackIdentifier.OFFERSCLOSED.ordinal();
		HashMap callbacksDictionary = callbacksArray[id];
		String repop = (String) callbacksDictionary.get("object");
		String responseMethod = (String) callbacksDictionary.get("method");
		

		if( repop != null && repop.length() > 0 ) { 
            sendMessageViaUnity("", repop, responseMethod); 
        }
        
    }

	/**
	 * Finds UnityPlayer by name at run time and calls UnitySendMessage through reflection; if the
	 * class or method is missing or the call fails, the Throwable is logged and printed and
	 * nothing reaches the caller.
	 */
	void sendMessageViaUnity(String msg, String repop, String callback) {
		if (msg == null) msg = "";

		try {
			Class<?> unity = Class.forName("com.unity3d.player.UnityPlayer"); 
			Method unitySendMessage = unity.getMethod("UnitySendMessage", new Class<?>[]{String.class, String.class, String.class});
			OffersLog.d(LOG_TAG, "Sending message " + msg + " to " + repop + " via " + callback, true);
			// The static method is invoked with a null receiver, and its argument order is object,
			// method, message, unlike this method's parameter order.
			unitySendMessage.invoke(null, repop, callback, msg);
		} catch (Throwable t) {
			OffersLog.e(LOG_TAG, "Failed to send message to Unity");
			t.printStackTrace();
		}
	}
}
