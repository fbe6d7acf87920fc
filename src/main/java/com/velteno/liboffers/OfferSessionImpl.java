/*
 * Forwards each public session call to a private session object that is obtained once through
 * reflection, adding public API logging and argument checks around it. The constructor stores the
 * context first, because getPrivateSession needs it to load the private session class; after that,
 * every call reuses the cached instance. Each delegating call is wrapped in a try that catches any
 * Throwable, logs it and prints the stack trace instead of passing it to the caller. closeSession
 * clears both the context and the cached instance, so any later lookup on the same object fails
 * with IllegalStateException.
 */
package com.velteno.liboffers;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import com.velteno.liboffers.session.OfferPrivateSession;
import com.velteno.liboffers.utils.DeviceUtils;
import com.velteno.liboffers.utils.OffersLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The implementation of our API 
 */
public class OfferSessionImpl implements OfferSession {
	
	/**
	 * Held only so getPrivateSession can pass it to the reflective factory; closeSession sets it
	 * back to null.
	 */
	private Context context = null;
	
	/**Construct a session*/
	OfferSessionImpl(OfferSessionListener listener, String theme, OfferSession.StoreType ostoreType, Context context) throws IllegalArgumentException {
		// The log line is built before any argument check, so a null store type fails here with
		// NullPointerException from ostoreType.toString().
		OffersLog.publicAPI("Offers", "initialiseSession [listener " + listener + "][theme " + theme + "][app " + DeviceUtils.getApplicationName(context) + "][store " + ostoreType.toString() + "]");

		// This must be set before the first getPrivateSession call, which throws
		// IllegalStateException while the context is null.
		this.context = context;
		
		if(listener == null) {
			throw new IllegalArgumentException("Offers Error: invalid listener specified");
		}
		
		if(theme == null) {
			throw new IllegalArgumentException("Offers Error: invalid theme specified");
		}
		
		// An empty theme gets its own message, separate from the null case above.
		if(theme.isEmpty()) {
			throw new IllegalArgumentException("Offers Error: empty theme specified");
		}
		
		// A failure in the lookup or in init is logged and swallowed, so construction still
		// completes. If the reflective lookup itself failed, the getPrivateSession call in the
		// catch block tries again and its IllegalStateException leaves the constructor.
		try {
			getPrivateSession().init(listener, theme, ostoreType);			
		} catch (Throwable t) {
			OffersLog.e("Offers", "Error: " + t.getLocalizedMessage());
			t.printStackTrace();
			getPrivateSession().annotationsClosedown(); 
		}
	}

	/**
	 * Close this session
	 */
	@Override
	public void closeSession() {
		OffersLog.publicAPI("Offers", "closeSession");

		try {
			getPrivateSession().closeSession();			
		} catch (Throwable t) {
			OffersLog.e("Offers", "Error: " + t.getLocalizedMessage());
			t.printStackTrace();
		} finally {
			// This runs even when closeSession threw; clearing the two fields afterwards means the
			// next call on this object finds no context and fails the lookup.
			getPrivateSession().annotationsClosedown(); 
			
			context = null;
			privateSession = null;
		}
	}

	/**
	 * Activate the UI for this session over a specific activity, in a specific corner of the screen using a specific update frame interval
	 * @param activity the activity to attach the UI to
	 * @param corner The corner of the screen to show the UI in
	 */
	@Override
	public void activateUIOverActivity(Activity activity, OffersCorner corner, OffersFrameInterval interval) throws IllegalArgumentException{
		OffersLog.publicAPI("Offers", "activateUIOverActviity [" + activity + "][" + corner + "][" + interval + "]");

		if(activity == null) {
			throw new IllegalArgumentException("Offers Error: invalid activity specified");
		}

		// A second activation while the UI is active is only logged and is not forwarded.
		// isUIActive sits outside the try, so a lookup failure here reaches the caller.
		if(getPrivateSession().isUIActive()) {
			OffersLog.publicAPI("Offers", "Offer UI already active");
		} else {
			try {
				getPrivateSession().activateUIOverActivity(activity, corner, interval);
			} catch (Throwable t) {
				OffersLog.e("Offers", "Error: " + t.getLocalizedMessage());
				t.printStackTrace();
			}	
		}
	}		

	/**
	 * Deactivate the UI for this session
	 */
	@Override
	public void deactivateUI() {
		OffersLog.publicAPI("Offers", "deactivateUI");

		// Deactivating a UI that is not active is only logged; here too the isUIActive check is
		// not covered by the try.
		if(!getPrivateSession().isUIActive()) {
			OffersLog.publicAPI("Offers", "Offer UI is not active");
		} else {
			try {
				getPrivateSession().deactivateUI();	
				
			} catch (Throwable t) {
				OffersLog.e("Offers", "Error: " + t.getLocalizedMessage());
				t.printStackTrace();
			}	
		}
	}

	/**For the Activity onSaveInstanceState */
	@Override
	public void onSaveInstanceState(Activity activity, Bundle outState) {		
		OffersLog.publicAPI("Offers", "onSaveInstanceState");

		try {
			getPrivateSession().onSaveInstanceState(activity, outState);	
			
		} catch (Throwable t) {
			OffersLog.e("Offers", "Error: " + t.getLocalizedMessage());
			t.printStackTrace();
		}
	}
	
	/**For the Activity onRestoreInstanceState */
	@Override
	public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
		OffersLog.publicAPI("Offers", "onRestoreInstanceState");

		try {
			getPrivateSession().onRestoreInstanceState(activity, savedInstanceState);	
			
		} catch (Throwable t) {
			OffersLog.e("Offers", "Error: " + t.getLocalizedMessage());
			t.printStackTrace();
		}
	}

	/**For the Activity onConfigChanged */
	@Override
	public void onConfigurationChanged(Activity activity, Configuration newConfig) {
		OffersLog.publicAPI("Offers", "onConfigurationChanged");

		try {
			getPrivateSession().onConfigurationChanged(activity, newConfig);	
			
		} catch (Throwable t) {
			OffersLog.e("Offers", "Error: " + t.getLocalizedMessage());
			t.printStackTrace();
		}
	}

	/**For the Activity onPause */
	@Override
	public void onPause() {
		OffersLog.publicAPI("Offers", "onPause");

		try {
			getPrivateSession().onPause();	
			
		} catch (Throwable t) {
			OffersLog.e("Offers", "Error: " + t.getLocalizedMessage());
			t.printStackTrace();
		}
	}
	
	/**For the Activity onResume */
	@Override
	public void onResume() {
		OffersLog.publicAPI("Offers", "onResume");

		try {
			getPrivateSession().onResume();	
			
		} catch (Throwable t) {
			OffersLog.e("Offers", "Error: " + t.getLocalizedMessage());
			t.printStackTrace();
		}
	}
	
	/** The private session, looked up through reflection */
	private OfferPrivateSession privateSession = null;
	
	/**
	 * Get the private session, loading it lazily through reflection
	 */
	private OfferPrivateSession getPrivateSession() {
		// Once a lookup succeeds, its instance is returned on every later call without reflection.
		if(privateSession != null) {
			return privateSession;
		}

		if(context != null) {
			try {
				// The implementation class is named only as a string, so it is bound at run time
				// through its static getInstance_(Context) factory. The factory is invoked with a
				// null receiver because it is static.
				Class<?> c = Class.forName("com.velteno.liboffers.session.OfferPrivateSession_");
				Class<?> paramTypes[] = { Context.class };
				Method m = c.getMethod("getInstance_", paramTypes);

				Object arglist[] = { context };
				privateSession = (OfferPrivateSession) m.invoke(null, arglist);
			} catch (ClassNotFoundException e) {
				// Each reflection failure is rethrown as an unchecked IllegalStateException with
				// the cause attached.
				throw new IllegalStateException("Offers Error: Unable to get the private session class", e);
			} catch (NoSuchMethodException e) {
				throw new IllegalStateException("Offers Error: Unable to get the getInstance() method", e);
			} catch (InvocationTargetException e) {
				throw new IllegalStateException("Offers Error: Unable to call method", e);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException("Offers Error: Unable to call method", e);
			}     
		}  else {
			// This is reached when the object was built with a null context or after closeSession
			// cleared it.
			throw new IllegalStateException("Offers Error: No static context set yet");
		}

		return privateSession;
	}	
}
