/*
 * Bridges a Unity game to a terms and age verification session. Unity calls the public OnUIThread
 * methods, which store their arguments in fields and post the matching worker to the activity's UI
 * thread. The session is an instance field created by initialiseTermsSession and dropped by
 * closeTermsSession; showTermsUI and the URL getters read it. Unity registers a target object and
 * method name per event, and the listener methods look up that pair and send a message to Unity by
 * reflection.
 */
package com.velteno.termsunityplugin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.velteno.libterms.Terms;
import com.velteno.libterms.TermsFactory;
import com.velteno.libterms.TermsListener;
import com.velteno.libterms.TermsUIConfig;

import java.lang.reflect.Method;
import java.util.HashMap;

public class TermsUnity implements TermsListener {
    private static final String LOG_TAG = "TermsUnity";

	/**
	 * One map per callback identifier, indexed by ordinal, with the keys "object" and "method".
	 */
	private HashMap callbacksArray[];
	private Terms.TermsComplianceLevel complianceLevel;
	
	private TermsUIConfig termsConfig;
	
	private boolean preCOPPA = false;
	
	private boolean useCustomSkin = false;
	private String resourcePackageName = null;

	
	private Terms terms;
	
    private Activity mActivity = null;


	//-------------------------------------------------------------------------------------
	 // Public - Constructor
	// -------------------------------------------------------------------------------------
    public TermsUnity (Activity c) {
        Log.i(LOG_TAG, "Constructor called with currentActivity = " + c);
        this.mActivity = c;
        
        // Sized by TERMS_CALLBACK_LAST_ITEM's ordinal, three, so the terminator has no slot and
        // each real identifier gets an empty map the listener methods can query before
        // registration.
        callbacksArray = new HashMap[AgeVerificationCallbackIdentifier.TERMS_CALLBACK_LAST_ITEM.ordinal()];
        
        for( int i = 0; i < AgeVerificationCallbackIdentifier.TERMS_CALLBACK_LAST_ITEM.ordinal(); i++ )
        {
        	callbacksArray[i] = new HashMap();
        }
        
    }
     
    
	// -------------------------------------------------------------------------------------
	// Public - Called from Unity; runs the work on the UI thread
	// -------------------------------------------------------------------------------------
	public void initialiseTermsSessionOnUIThread(boolean isPreCOPPA, boolean isCustomSkin, int i_complianceLevelValue, String resourcePackageName ) {

    	Log.d(LOG_TAG, "initialiseTermsSessionOnUIThread");
		
    	/* Java enums are not ints, so this only works if caller passes unity enum value in correct order */
    	
		preCOPPA = isPreCOPPA;
		useCustomSkin = isCustomSkin;
		// An out-of-range value throws here on the caller thread after preCOPPA and useCustomSkin
		// are already set, before resourcePackageName is stored, and nothing is posted.
		complianceLevel = Terms.TermsComplianceLevel.values()[i_complianceLevelValue];
		
		this.resourcePackageName = resourcePackageName;
        //  and run the initialise terms session method on the UI thread
		mActivity.runOnUiThread( new Runnable() {
			public void run() {
				initialiseTermsSession();
			}
		});
    }

	// -------------------------------------------------------------------------------------
	// Public - Called from Unity; runs the work on the UI thread
	// -------------------------------------------------------------------------------------
	public void closeTermsSessionOnUIThread() {

    	Log.d(LOG_TAG, "closeTermsSessionOnUIThread");
		
    	// and run the close terms session method on the UI thread
		mActivity.runOnUiThread( new Runnable() {
			public void run() {
				closeTermsSession();
			}
		});
    }

	// -------------------------------------------------------------------------------------
	// Public - Called from Unity; runs the work on the UI thread
	// -------------------------------------------------------------------------------------
	public void showTermsUIOnUIThread() {

    	Log.d(LOG_TAG, "showTermsUIOnUIThread");
		
    	// and run the show terms ui method on the UI thread
		mActivity.runOnUiThread( new Runnable() {
			public void run() {
				showTermsUI();
			}
		});
    }

	// -------------------------------------------------------------------------------------
	// Public - Create a TermsSession object (runs on UI thread)
	// -------------------------------------------------------------------------------------
	public void initialiseTermsSession() {

		Log.d(LOG_TAG, "initialiseTermsSession");
		
		if( useCustomSkin ) {
		}
		
		try {
			
			// Both branches pass the same arguments, since termsConfig is null in the first; each
			// call replaces terms even when a session already exists.
			if( termsConfig == null ) {
				terms = TermsFactory.getInstance(mActivity, this, preCOPPA, complianceLevel, null, resourcePackageName);
			} else {				
				terms = TermsFactory.getInstance(mActivity, this, preCOPPA, complianceLevel, termsConfig, resourcePackageName);
			}
			
		} catch( Throwable t ) {
			// On failure terms keeps its previous value, which is null before any successful
			// initialise.
			Log.e(LOG_TAG, "Failed to initialise terms session");
			t.printStackTrace();
		}

	}

    public void registerForTermsNotification(int i_identifier, String obj, String method) {
		
		Log.d(LOG_TAG, "registerForTermsNotification");
		Log.d(LOG_TAG, "id = " + i_identifier);
		Log.d(LOG_TAG, "obj = " + obj);
		Log.d(LOG_TAG, "method = " + method);
        // Accepts 0 to 2; anything else, including TERMS_CALLBACK_LAST_ITEM's ordinal, is only
        // logged. A new pair replaces the old one, and a null or empty obj turns that event's
        // dispatch off.
        if (i_identifier >= 0 && i_identifier < AgeVerificationCallbackIdentifier.TERMS_CALLBACK_LAST_ITEM.ordinal()) {
        	HashMap callbacksDictionary = new HashMap(2);
        	callbacksDictionary.put("object", obj);
        	callbacksDictionary.put("method", method);
        	
            callbacksArray[i_identifier] = callbacksDictionary;
        } else {
        	Log.d(LOG_TAG, "Identifier not valid");
        }
        
    }
    
	// -------------------------------------------------------------------------------------
	// Public - Close the TermsSession object (runs on UI thread)
	// -------------------------------------------------------------------------------------
	public void closeTermsSession() {

		Log.d(LOG_TAG, "closeTermsSession");
		
		try {
			
			// Only drops the reference; nothing is called on the Terms object, and afterwards the
			// URL getters return null.
			terms = null;
			
		} catch( Throwable t ) {
			Log.e(LOG_TAG, "Failed to close terms session");
			t.printStackTrace();
		}

	}    
	
    // -------------------------------------------------------------------------------------
	// Public - Show the terms UI, by starting the terms Activity (runs on UI thread)
	// -------------------------------------------------------------------------------------
    public void showTermsUI() {
    	
    	Log.d(LOG_TAG, "showTermsUI");
    	
    	try {
			// With no session, terms is null and the NullPointerException lands in the catch
			// below, which logs the manifest message; a null intent starts nothing.
			Intent intent = terms.intentForTermsDialogActivity();
			if( intent != null ) {
				Log.d(LOG_TAG, "Starting Terms activity intent");
				mActivity.startActivity(intent);
			}
		} catch( Throwable t ) {
			Log.e(LOG_TAG, "Failed to get intent for terms Activity - is this set in the manifest?");
			t.printStackTrace();
		}
    }

    // -------------------------------------------------------------------------------------
 	// Public - return URLs
 	// -------------------------------------------------------------------------------------
     public String urlForEULA() {
 		// Returns null without a session; otherwise the data string of the intent Terms builds for
 		// the agreement.
 		return terms != null ? terms.intentForEndUserLicenseAgreement().getDataString() : null;
 	}
     
     public String urlForTOS() {
 		return terms != null ? terms.intentForTermsOfService().getDataString() : null;
 	}
     
     public String urlForPrivacyPolicy() {
 		return terms != null ? terms.intentForPrivacyPolicy().getDataString() : null;
 	}
     
	// -------------------------------------------------------------------------------------
    // Notification methods (how callbacks are returned to Unity)
	// -------------------------------------------------------------------------------------
    public void ageVerificationCriteriaMet() {
        Log.i(LOG_TAG, "ageVerificationCriteriaMet");

		int id = AgeVerificationCallbackIdentifier.CRITERIAMET.ordinal();
		HashMap callbacksDictionary = callbacksArray[id];
		String repop = (String) callbacksDictionary.get("object");
		String responseMethod = (String) callbacksDictionary.get("method");
		

		if( repop != null && repop.length() > 0 ) { 
            sendMessageViaUnity("", repop, responseMethod); 
        }
    }  

    /**
     * Same lookup for the CRITERIANOTMET slot, ordinal 1.
     */
    public void ageVerificationCriteriaNotMet() {
        Log.i(LOG_TAG, "ageVerificationCriteriaNotMet");

		int id = AgeVerificationCallbackIdentifier.CRITERIANOTMET.ordinal();
		HashMap callbacksDictionary = callbacksArray[id];
		String repop = (String) callbacksDictionary.get("object");
		String responseMethod = (String) callbacksDictionary.get("method");
		

		if( repop != null && repop.length() > 0 ) { 
            sendMessageViaUnity("", repop, responseMethod); 
        }
    }
    
    /**
     * Same lookup for the PENDINGDIALOGDISPLAY slot, ordinal 2.
     */
    public void ageVerificationPendingDialogDisplay() {
        Log.i(LOG_TAG, "ageVerificationPendingDialogDisplay");

		int id = AgeVerificationCallbackIdentifier.PENDINGDIALOGDISPLAY.ordinal();
		HashMap callbacksDictionary = callbacksArray[id];
		String repop = (String) callbacksDictionary.get("object");
		String responseMethod = (String) callbacksDictionary.get("method");
		

		if( repop != null && repop.length() > 0 ) { 
            sendMessageViaUnity("", repop, responseMethod); 
        }
    }
 
	/**
	 * Calls UnityPlayer.UnitySendMessage by reflection with a null receiver and arguments in the
	 * order object, method, message; a missing class or method or a failing call is logged and
	 * printed, not thrown.
	 */
	void sendMessageViaUnity(String msg, String repop, String callback) {
		if (msg == null) msg = "";

		try {
			Class<?> c = Class.forName("com.unity3d.player.UnityPlayer"); 
			Method unitySendMessage = c.getMethod("UnitySendMessage", new Class<?>[]{String.class, String.class, String.class});
			Log.d(LOG_TAG, "Sending message " + msg + " to " + repop + " via " + callback);
			unitySendMessage.invoke(null, repop, callback, msg);
		} catch (Throwable t) {
			Log.e(LOG_TAG, "Failed to send message to Unity");
			t.printStackTrace();
		}
	}

    
}
